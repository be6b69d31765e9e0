/*
 * Keeps the two price strings as first found, cleaned of markup, and rebuilds the display text
 * after every change, so displayPrice always matches the two fields. getPriceValue turns whichever
 * string is set into a number, preferring the current price.
 */
package garrara.auctionsieve.ebay;

import garrara.util.StringUtils;

/**
 * The current price and the Buy It Now price of an item, as the page shows them.
 */
public class PriceInfo {
	/**
	 * "price", "(bin)" or "price (bin)"; "" while neither is known.
	 */
	public String displayPrice = "";
	private String price = null;
	private String buyItNowPrice = null;
	
	/**
	 * Tags are stripped. A null or empty value leaves the price as it was.
	 */
	public void setPrice(String text) {
		String cleaned = clean(text);
		if (cleaned != null) {
			price = cleaned;
			updateDisplayPrice();
		}
	}
	
	public String getPrice() {
		return(price);
	}
	
	/**
	 * Same rules as setPrice, so a later empty find cannot erase a price found earlier.
	 */
	public void setBuyItNowPrice(String text) {
		String cleaned = clean(text);
		if (cleaned != null) {
			buyItNowPrice = cleaned;
			updateDisplayPrice();
		}
	}
	
	public String getBuyItNowPrice() {
		return(buyItNowPrice);
	}
	
	/**
	 * A fixed-price row's price is its Buy It Now price.
	 */
	public void ensureBuyItNowFilled() {
		if (buyItNowPrice == null && price != null) {
			buyItNowPrice = price;
			updateDisplayPrice();
		}
	}
	
	/**
	 * The number in the price (or in the BIN price when there is no price); -1 when there is none.
	 * A separator followed by exactly two final digits is the decimal point, e.g. "EUR 1.234,50"
	 * gives 1234.5.
	 */
	public double getPriceValue() {
		String text = (price != null) ? price : buyItNowPrice;
		if (text == null) {
			return(-1);
		}
		int start = 0;
		// Skips any currency prefix, e.g. "EUR " in "EUR 1.234,50"; the number then runs up to the
		// first character that is neither a digit nor a separator.
		while (start < text.length() && !Character.isDigit(text.charAt(start))) {
			start++;
		}
		int end = start;
		while (end < text.length() && (Character.isDigit(text.charAt(end)) || text.charAt(end) == '.' || text.charAt(end) == ',')) {
			end++;
		}
		String number = text.substring(start, end);
		// The run is empty only when the text has no digit at all; otherwise it begins with a
		// digit, so the trimming loop below stops before it empties.
		if (number.length() == 0) {
			return(-1);
		}
		// Drop trailing separators, e.g. "12." from "12. EUR".
		while (!Character.isDigit(number.charAt(number.length() - 1))) {
			number = number.substring(0, number.length() - 1);
		}
		String fraction = "";
		int last = Math.max(number.lastIndexOf('.'), number.lastIndexOf(','));
		// Only the last separator can be the decimal point; e.g. "US $1,234" has three digits
		// after the comma, so the comma is dropped and the value is 1234.0.
		if (last >= 0 && number.length() - last - 1 == 2) {
			fraction = number.substring(last + 1);
			number = number.substring(0, last);
		}
		number = number.replace(".", "").replace(",", "");
		// A whole number gets ".0", so parseDouble always sees exactly one point.
		return(Double.parseDouble(number + "." + (fraction.length() == 0 ? "0" : fraction)));
	}
	
	private static String clean(String text) {
		if (text == null) {
			return(null);
		}
		// &nbsp; becomes a space before the trim, so a value that is only markup and spaces counts
		// as empty and gives null.
		String cleaned = StringUtils.removeHTML(text).replace("&nbsp;", " ").trim();
		return(cleaned.length() == 0 ? null : cleaned);
	}
	
	private void updateDisplayPrice() {
		if (price == null && buyItNowPrice == null) {
			displayPrice = "";
		}
		else if (buyItNowPrice == null) {
			displayPrice = price;
		}
		else if (price == null || price.equals(buyItNowPrice)) {
			displayPrice = "(" + buyItNowPrice + ")";
		}
		else {
			displayPrice = price + " (" + buyItNowPrice + ")";
		}
	}
}
