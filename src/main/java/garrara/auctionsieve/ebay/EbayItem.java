/*
 * Holds one scraped listing and turns its time-left text into an absolute ending time, so the
 * remaining time shown by getTimeLeft stays current between scrapes. The setters turn null text
 * into empty text, and the getters build display strings and URLs from the fields on each call.
 * Equality and hashing use the id alone, so two scrapes of the same listing count as one item in
 * sets and maps.
 */
package garrara.auctionsieve.ebay;

import garrara.auctionsieve.sieve.ui.EbayImages;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One listing as scraped from a results page. Items are the same item when their ids are equal.
 */
public class EbayItem {
	/**
	 * Finds each number-and-unit pair anywhere in the text; the \b stops a unit matching the start
	 * of a longer word, so "5 months" gives no minutes.
	 */
	private static final Pattern DURATION_PART = Pattern.compile(
			"(\\d+)\\s*(d|days?|h|hrs?|hours?|m|mins?|minutes?|s|secs?|seconds?)\\b", Pattern.CASE_INSENSITIVE);
	/**
	 * These are longs so that a day count multiplied by DAY can't overflow an int.
	 */
	private static final long SECOND = 1000, MINUTE = 60 * SECOND, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
	
	public String id = null;
	public String categoryId = "";
	public String imageId = null;
	public EbayImages.Type imageType = null;
	public boolean hasPicture = false;
	public boolean isDefaultPicture = true;
	public boolean isNew = false;
	public final PriceInfo priceInfo = new PriceInfo();
	public String title = "";
	public String bids = "";
	/**
	 * The site the item came from; null means EbaySite.defaultEbaySite.
	 */
	public EbaySite ebaySite = null;
	public String seller = "";
	public String highBidder = "";
	/**
	 * Stamped when the object is created, which is when the listing is scraped.
	 */
	public long lastUpdatedMillis = System.currentTimeMillis();
	
	private String timeLeftText = "";
	/**
	 * Absolute ending time; 0 when unknown.
	 */
	private long endingTimeInMillis = 0;
	
	public void setTitle(String title) {
		this.title = (title == null) ? "" : title.trim();
	}
	
	public void setBids(String bids) {
		this.bids = (bids == null) ? "" : bids;
	}
	
	/**
	 * Keeps the text as shown. A duration such as "2d 3h" or "15m 10s" also sets the ending time
	 * from now; text with no known unit, such as "Ended", leaves the ending time as it was.
	 */
	public void setTimeLeft(String timeLeft) {
		timeLeftText = (timeLeft == null) ? "" : timeLeft.trim();
		
		long duration = 0;
		boolean found = false;
		Matcher m = DURATION_PART.matcher(timeLeftText);
		while (m.find()) {
			long unit;
			// Only the first letter of the unit decides: d is days, h is hours, m is minutes, and
			// anything else (s, sec, seconds) is seconds.
			switch (Character.toLowerCase(m.group(2).charAt(0))) {
			case 'd': unit = DAY; break;
			case 'h': unit = HOUR; break;
			case 'm': unit = MINUTE; break;
			default: unit = SECOND;
			}
			// For example, "2d 3h" gives 2 × 86400000 + 3 × 3600000 = 183600000 ms; a digit run
			// too long for a long throws NumberFormatException.
			duration += Long.parseLong(m.group(1)) * unit;
			found = true;
		}
		if (found) {
			endingTimeInMillis = System.currentTimeMillis() + duration;
		}
	}
	
	public void setEndingTimeInMillis(long endingTimeInMillis) {
		this.endingTimeInMillis = endingTimeInMillis;
	}
	
	public long getEndingTimeInMillis() {
		return(endingTimeInMillis);
	}
	
	/**
	 * Worked out afresh on each call from the ending time, e.g. "2d 3h", "15m 10s" or "Ended".
	 * Without a known ending time it is the text as scraped, or "-".
	 */
	public String getTimeLeft() {
		// A zero ending time means none is known, so the scraped text is shown as it was scraped.
		if (endingTimeInMillis == 0) {
			return(timeLeftText.length() == 0 ? "-" : timeLeftText);
		}
		long left = endingTimeInMillis - System.currentTimeMillis();
		if (left <= 0) {
			return("Ended");
		}
		// Splits the remaining milliseconds into whole days, hours, minutes and seconds; 183600000
		// ms gives {2, 3, 0, 0}.
		long[] values = {left / DAY, left % DAY / HOUR, left % HOUR / MINUTE, left % MINUTE / SECOND};
		String[] units = {"d", "h", "m", "s"};
		int i = 0;
		// Leading zero units are skipped, but the loop stops at seconds, so less than a second
		// left shows "0s".
		while (i < 3 && values[i] == 0) {
			i++;
		}
		String text = values[i] + units[i];
		// Only the next smaller unit is added, and only when it isn't zero: 2d 0h 5m shows "2d",
		// and 15m 10s shows "15m 10s".
		if (i < 3 && values[i + 1] != 0) {
			text += " " + values[i + 1] + units[i + 1];
		}
		return(text);
	}
	
	public boolean isEnded() {
		// An unknown ending time never counts as ended, even when the scraped text says "Ended".
		return(endingTimeInMillis != 0 && endingTimeInMillis <= System.currentTimeMillis());
	}
	
	public String getSeller() {
		return(seller == null ? "" : seller);
	}
	
	public String getHighBidder() {
		return(highBidder == null ? "" : highBidder);
	}
	
	/**
	 * Rounded down, so 59 s shows "just now" and 90 min shows "1 h ago".
	 */
	public String getLastUpdated() {
		long ago = System.currentTimeMillis() - lastUpdatedMillis;
		if (ago < MINUTE) {
			return("just now");
		}
		if (ago < HOUR) {
			return(ago / MINUTE + " min ago");
		}
		if (ago < DAY) {
			return(ago / HOUR + " h ago");
		}
		return(ago / DAY + " d ago");
	}
	
	public String getImageUrl() {
		// A scraped picture id gives the large picture URL; otherwise the small one is built from
		// the item id.
		if (imageId != null) {
			return(EbayImages.getBigImageUrl(imageId, imageType));
		}
		return(EbayImages.getSmallImageUrl(id));
	}
	
	public String getItemUrl() {
		EbaySite site = (ebaySite == null) ? EbaySite.defaultEbaySite : ebaySite;
		// The item id is appended as it is, after the site's prefix.
		return(site.getItemURLPrefix() + "&icep_item=" + id);
	}
	
	public boolean equals(Object o) {
		if (o == this) {
			return(true);
		}
		// Items with null ids are equal only when they are the same object, which matches the
		// identity fallback in hashCode.
		return(o instanceof EbayItem && id != null && id.equals(((EbayItem) o).id));
	}
	
	public int hashCode() {
		return(id == null ? System.identityHashCode(this) : id.hashCode());
	}
}
