/*
 * Checks that EbayResultsPage splits a results page into item rows and reads each row's id, title,
 * price, bid count, time left and ending time, plus the page count. Pages are assembled from rows
 * made by a helper in the s-item markup. The first test covers a repeated id, a highlighted "New
 * Listing" prefix, HTML entities, a Buy It Now row and an ended row. The second covers rows whose
 * title markup is unclosed, moved or empty, and expects every item to be kept.
 */
package garrara.auctionsieve.ebay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Splitting and scraping a results page in the s-item row markup. */
class EbayResultsPageTest {
	/**
	 * Builds one li row. A null bids value puts a Buy It Now purchase-options span where the bid
	 * count would go, so the same helper makes both auction and fixed-price rows. The id appears
	 * twice in the link, in the path and in the hash query.
	 */
	private static String row(String id, String title, String price, String bids, String timeLeft) {
		return "<li class=\"s-item\"><div class=\"s-item__info\"><a class=\"s-item__link\" href=\"http://www.ebay.de/itm/"
				+ id + "?hash=item" + id + "\"><h3 class=\"s-item__title\">" + title + "</h3></a>"
				+ "<div class=\"s-item__details\"><span class=\"s-item__price\">$" + price + "</span>"
				+ (bids == null ? "<span class=\"s-item__purchaseOptions\">Buy It Now</span>"
						: "<span class=\"s-item__bidCount\">" + bids + " bids</span>")
				+ "<span class=\"s-item__time-left\">" + timeLeft + "</span></div></div></li>\n";
	}
	
	@Test
	void splitsAndScrapesEveryRow() {
		// The heading claims 153 results, but the page count comes from the pagination text "Seite
		// 2 von 1.004". The dot is a thousands separator there, so the expected count is 1004.
		String html = "<html><body>\n<h1 class=\"srp-controls__count-heading\">153 results</h1>\n<ul class=\"srp-results\">\n"
				+ row("204100000050", "<span class=\"LIGHT_HIGHLIGHT\">New Listing</span>Brass desk lamp", "370.29", "2", "2d 3h")
				+ row("204100001715", "Lamp &amp; shade &quot;Rose&quot;", "104.58", null, "15m 10s")
				+ row("204100000050", "Brass desk lamp", "370.29", "2", "2d 3h")
				+ row("313500000545", "Barometer", "67.59", "0", "Ended")
				+ "</ul>\n<div class=\"s-pagination\">Seite 2 von 1.004</div>\n</body></html>\n";
		EbayResultsPage page = new EbayResultsPage(html, EbaySite.GERMANY);
		List<EbayItem> items = page.getItems();
		
		// the repeated id is dropped; the last row is kept
		assertEquals(3, items.size());
		assertEquals(1004, page.getPageCount());
		
		EbayItem auction = items.get(0);
		assertEquals("204100000050", auction.id);
		assertEquals("Brass desk lamp", auction.title);
		// The highlight span is not part of the title. Its presence sets isNew, and the title
		// reads "Brass desk lamp" alone.
		assertTrue(auction.isNew);
		assertEquals("2", auction.bids);
		assertEquals("$370.29", auction.priceInfo.displayPrice);
		assertEquals(EbaySite.GERMANY, auction.ebaySite);
		// "2d 3h" becomes an absolute ending time measured from now: (2 * 24 + 3) * 3600000 =
		// 183600000 ms. The one-minute tolerance absorbs the time that passes between parsing and
		// this check.
		long twoDays3h = (2 * 24 + 3) * 3600_000L;
		assertTrue(Math.abs(auction.getEndingTimeInMillis() - System.currentTimeMillis() - twoDays3h) < 60_000);
		
		EbayItem buyItNow = items.get(1);
		assertEquals("Lamp & shade \"Rose\"", buyItNow.title);
		assertFalse(buyItNow.isNew);
		assertEquals("", buyItNow.bids);
		// A Buy It Now price is shown in parentheses, yet getPriceValue still yields the plain
		// number 104.58.
		assertEquals("($104.58)", buyItNow.priceInfo.displayPrice);
		assertEquals(104.58, buyItNow.priceInfo.getPriceValue());
		
		EbayItem ended = items.get(2);
		assertEquals("313500000545", ended.id);
		// "Ended" gives an ending time of 0, and getTimeLeft turns that back into "Ended".
		assertEquals(0, ended.getEndingTimeInMillis());
		assertEquals("Ended", ended.getTimeLeft());
		
		EbayResultsPage empty = new EbayResultsPage("<html><body>\n<h1 class=\"srp-controls__count-heading\">0 results</h1>\n"
				+ "<ul class=\"srp-results\">\n</ul>\n</body></html>\n", EbaySite.US);
		assertTrue(empty.getItems().isEmpty());
		// A page with no pagination block reports -1, not 0 or 1.
		assertEquals(-1, empty.getPageCount());
	}
	
	@Test
	void rowsWhoseTitleIsNotFullyThereKeepTheirItems() {
		// Each row below breaks the title markup in a different way. None of them may lose its
		// item or shift the ids of the rows after it.
		String html = "<ul class=\"srp-results\">\n"
				// the title's h3 is not closed, in either title markup
				+ row("111", "Lamp", "10.00", "1", "1h").replace("</h3>", "")
				+ row("222", "Clock", "20.00", "1", "1h").replace("</h3>", "").replace("class=\"s-item__title\">", "class=s-item__title>")
				// the title inside the link, with no anchor after it; then with no text
				+ row("333", "Barometer", "30.00", "1", "1h").replace("<h3 class=\"s-item__title\">Barometer</h3>", "<div class=\"ttl\">Barometer</div>")
				+ row("444", "", "40.00", "1", "1h").replace("<h3 class=\"s-item__title\"></h3>", "<div class=\"ttl\"></div>")
				+ "</ul>\n";
		List<EbayItem> items = new EbayResultsPage(html, EbaySite.US).getItems();
		
		// The ids come out in page order, including the row whose title is empty.
		assertEquals(List.of("111", "222", "333", "444"), items.stream().map(item -> item.id).toList());
		assertEquals("Barometer", items.get(2).title);
		assertEquals("", items.get(3).title);
		// An empty title does not stop the rest of the row from being read: the price still parses
		// to 40.00.
		assertEquals(40.00, items.get(3).priceInfo.getPriceValue());
	}
}
