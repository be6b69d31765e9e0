/*
 * Lists the time frames a retrieval can be limited to, each with a display name and a duration in
 * milliseconds. isWithinTimeFrame tests an item against the frame, and category URLs get the
 * matching sort and page size.
 */
package garrara.auctionsieve.sieve.searchgetter;

import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.ebay.EbayUrl;

/**
 * The time frame of a retrieval: items ending within a duration, any item, or items listed today.
 * Results come sorted to suit it (ending soonest, or newly listed for NEW_TODAY).
 */
public enum AuctionEndingTime
{
	/**
	 * -1 means no duration limit.
	 */
	ALL(		"Any time",		-1),
	HOUR_1(		"1 hour",		60L * 60 * 1000),
	HOURS_5(	"5 hours",		5L * 60 * 60 * 1000),
	HOURS_24(	"24 hours",		24L * 60 * 60 * 1000),
	DAYS_3(		"3 days",		3L * 24 * 60 * 60 * 1000),
	/**
	 * Also -1, but isWithinTimeFrame tests NEW_TODAY by the item's isNew flag before the duration
	 * is read.
	 */
	NEW_TODAY(	"New today",	-1);
	
	private final String displayName;
	private final long durationMillis;
	
	private AuctionEndingTime(String theDisplayName, long theDurationMillis)
	{
		this.displayName = theDisplayName;
		this.durationMillis = theDurationMillis;
	}
	
	@Override
	public String toString()
	{
		return displayName;
	}
	
	/**
	 * By name(); an unknown or null name gives ALL.
	 */
	public static AuctionEndingTime fromName(String theName)
	{
		for ( AuctionEndingTime time: values() )
		{
			if ( time.name().equals(theName) )
			{
				return time;
			}
		}
		return ALL;
	}
	
	/**
	 * An item whose ending time is unknown counts as within every duration.
	 */
	public boolean isWithinTimeFrame(EbayItem item, long now)
	{
		if ( this == NEW_TODAY )
		{
			return item.isNew;
		}
		long ending = item.getEndingTimeInMillis();
		// An ending of 0 counts as unknown. For example HOUR_1 and an item ending 30 minutes from
		// now: 1,800,000 <= 3,600,000, so it is inside; an item already past its end gives a
		// negative difference and also passes.
		return durationMillis < 0 || ending == 0 || ending - now <= durationMillis;
	}
	
	/**
	 * The sort order and page size for a category URL (a search URL gets its own).
	 */
	public void addNewCategoryURLParameters(EbayUrl url)
	{
		url.setParameter("_sop", this == NEW_TODAY ? "10" : "1");
		url.setParameter("_ipg", "50");
	}
}
