/*
 * Supplies one ascending comparator for each item table column. Each one maps missing or
 * non-numeric values to a fixed place, so sorting never throws on a null field. The helpers text
 * and number are the shared fallbacks: null becomes empty text, and text that isn't a whole number
 * becomes -1.
 */
package garrara.auctionsieve.ebay;

import java.util.Comparator;

/**
 * Ascending orders for the item table columns.
 */
public final class EbayItemComparator {
	private EbayItemComparator() {
	}
	
	public static Comparator<EbayItem> getTitleComparator() {
		return(new Comparator<EbayItem>() {
			public int compare(EbayItem a, EbayItem b) {
				// A null title compares as empty text, so it sorts before all other titles.
				return(text(a.title).compareToIgnoreCase(text(b.title)));
			}
		});
	}
	
	/**
	 * No bids or a non-number counts as -1.
	 */
	public static Comparator<EbayItem> getBidComparator() {
		return(new Comparator<EbayItem>() {
			public int compare(EbayItem a, EbayItem b) {
				// Bids of "3" against "" compare 3 with -1, so items without bids sort first.
				return(Long.compare(number(a.bids), number(b.bids)));
			}
		});
	}
	
	public static Comparator<EbayItem> getSellerComparator() {
		return(new Comparator<EbayItem>() {
			public int compare(EbayItem a, EbayItem b) {
				return(a.getSeller().compareToIgnoreCase(b.getSeller()));
			}
		});
	}
	
	public static Comparator<EbayItem> getHighBidderComparator() {
		return(new Comparator<EbayItem>() {
			public int compare(EbayItem a, EbayItem b) {
				return(a.getHighBidder().compareToIgnoreCase(b.getHighBidder()));
			}
		});
	}
	
	/**
	 * Items without a price go last.
	 */
	public static Comparator<EbayItem> getPriceComparator() {
		return(new Comparator<EbayItem>() {
			public int compare(EbayItem a, EbayItem b) {
				return(Double.compare(price(a), price(b)));
			}
			
			private double price(EbayItem item) {
				double value = item.priceInfo.getPriceValue();
				// Any negative value is treated as having no price and moved to the top of the
				// range.
				return(value < 0 ? Double.MAX_VALUE : value);
			}
		});
	}
	
	/**
	 * Numeric ids in number order, then any others by text.
	 */
	public static Comparator<EbayItem> getIDComparator() {
		return(new Comparator<EbayItem>() {
			public int compare(EbayItem a, EbayItem b) {
				// Non-numeric ids become -1, and an id such as "-5" is also negative, so it is
				// treated as text too.
				long x = number(a.id), y = number(b.id);
				if (x >= 0 && y >= 0) {
					return(Long.compare(x, y));
				}
				if (x >= 0 || y >= 0) {
					// When exactly one id is numeric, the numeric one sorts first.
					return(x >= 0 ? -1 : 1);
				}
				// A case-sensitive text order, with null ids treated as empty text.
				return(text(a.id).compareTo(text(b.id)));
			}
		});
	}
	
	public static Comparator<EbayItem> getLastUpdatedComparator() {
		return(new Comparator<EbayItem>() {
			public int compare(EbayItem a, EbayItem b) {
				return(Long.compare(a.lastUpdatedMillis, b.lastUpdatedMillis));
			}
		});
	}
	
	/**
	 * Soonest ending first; items with an unknown ending time go last.
	 */
	public static Comparator<EbayItem> getTimeLeftComparator() {
		return(new Comparator<EbayItem>() {
			public int compare(EbayItem a, EbayItem b) {
				return(Long.compare(ending(a), ending(b)));
			}
			
			private long ending(EbayItem item) {
				long ending = item.getEndingTimeInMillis();
				// Zero means unknown; mapping it to Long.MAX_VALUE puts it after every real ending
				// time.
				return(ending == 0 ? Long.MAX_VALUE : ending);
			}
		});
	}
	
	private static String text(String s) {
		return(s == null ? "" : s);
	}
	
	private static long number(String s) {
		try {
			// The trim makes " 12 " read as 12; only NumberFormatException is caught.
			return(Long.parseLong(text(s).trim()));
		} catch (NumberFormatException e) {
			return(-1);
		}
	}
}
