package garrara.auctionsieve.ebay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Scrapes rows in the markup the eBay stand-in serves: an auction, a Buy It Now and a new listing.
 */
class EbayResultsPageItemTest {
	private static final String NEW = "<span class=\"LIGHT_HIGHLIGHT\">New Listing</span>";
	private static final String BUY_IT_NOW = "<span class=\"s-item__purchaseOptions\">Buy It Now</span>";
	
	@BeforeAll
	static void headless() {
		System.setProperty("java.awt.headless", "true");
	}
	
	private static EbayItem scrape(String id, String newMark, String title, String price, String bids, String timeLeft) {
		String row = "<li class=\"s-item\"><div class=\"s-item__info\"><a class=\"s-item__link\" href=\"http://www.ebay.com/itm/"
				+ id + "?hash=item" + id + "\"><h3 class=\"s-item__title\">" + newMark + title
				+ "</h3></a><div class=\"s-item__details\"><span class=\"s-item__price\">$" + price + "</span>" + bids
				+ "<span class=\"s-item__time-left\">" + timeLeft + "</span></div></div></li>";
		return new EbayResultsPageItem(row).scrapeItem();
	}
	
	private static String bids(int k) {
		return "<span class=\"s-item__bidCount\">" + k + " bids</span>";
	}
	
	@Test
	void scrapesAuctionBuyItNowAndNewListingRows() {
		EbayItem auction = scrape("2234567890", "", "Brass lamp", "12.50", bids(3), "2d 3h");
		assertEquals("2234567890", auction.id);
		assertEquals("Brass lamp", auction.title);
		assertEquals("$12.50", auction.priceInfo.getPrice());
		assertNull(auction.priceInfo.getBuyItNowPrice());
		assertEquals("$12.50", auction.priceInfo.displayPrice);
		assertEquals("3", auction.bids);
		assertFalse(auction.isNew);
		assertTrue(auction.getEndingTimeInMillis() > System.currentTimeMillis() + 2 * 24 * 3600 * 1000L);
		
		EbayItem bin = scrape("2234567891", "", "Oak table", "80.00", BUY_IT_NOW, "3h 15m");
		assertEquals("2234567891", bin.id);
		assertEquals("Oak table", bin.title);
		assertEquals("$80.00", bin.priceInfo.getPrice());
		assertEquals("$80.00", bin.priceInfo.getBuyItNowPrice());
		assertTrue(bin.priceInfo.displayPrice.contains("$80.00"));
		assertEquals("", bin.bids);
		assertFalse(bin.isNew);
		
		EbayItem fresh = scrape("2234567892", NEW, "Lamp &amp; shade &quot;1950&quot;", "5.00", bids(0), "15m 10s");
		assertEquals("2234567892", fresh.id);
		assertEquals("Lamp & shade \"1950\"", fresh.title);
		assertEquals("$5.00", fresh.priceInfo.getPrice());
		assertEquals("0", fresh.bids);
		assertTrue(fresh.isNew);
	}
}
