/*
 * Checks the exact URLs that SearchGetter and CategoryGetter build, including parameter order,
 * keyword and condition encoding, and how a redirect target is rewritten. calculateTheURLPrefix
 * must be called with an ending-time choice before getURL. A search puts the page number last as
 * _pgn, while a category URL carries it as a skip offset.
 */
package garrara.auctionsieve.ebay;

import static org.junit.jupiter.api.Assertions.assertEquals;

import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.sieve.CategoryGetter;
import garrara.auctionsieve.sieve.searchgetter.AuctionEndingTime;
import garrara.auctionsieve.sieve.searchgetter.SearchGetter;
import garrara.auctionsieve.sieve.searchgetter.StoreOption;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The search and category URLs the getters build through EbayUrl. */
class EbayUrlTest {
	/**
	 * Makes sure the home directory exists and the options singleton is built before any getter is
	 * created.
	 */
	@BeforeAll
	static void setUp() {
		System.setProperty("java.awt.headless", "true");
		new File(System.getProperty("user.home")).mkdirs();
		AuctionSieveOptions.getInstance();
	}
	
	@Test
	void searchUrls() {
		SearchGetter plain = new SearchGetter();
		plain.searchTerm = "lamp";
		plain.calculateTheURLPrefix(AuctionEndingTime.ALL);
		// With ALL and no options, only the sort, display and page-size parameters come before the
		// keyword and page.
		assertEquals("http://www.ebay.com/sch/i.html?_sop=1&_dmd=1&jsoff=1&_ipg=50&_nkw=lamp&_pgn=3", plain.getURL(3));
		
		SearchGetter options = new SearchGetter();
		options.searchTerm = "brass lamp";
		// The second search-term type turns "brass lamp" into the group (brass, lamp), encoded as
		// %28brass%2C%20lamp%29. The excluded word is then appended as -oil.
		options.searchTermType = SearchGetter.searchTermTypes[1];
		options.excludeWords = "oil";
		options.minPrice = "10";
		options.maxPrice = "50";
		options.storeOption = StoreOption.AUCTIONS;
		options.categories = Category.getCategories("20697, 1234");
		// The two chosen conditions are joined by an encoded "|" (%7C) into one LH_ItemCondition
		// value.
		options.conditionOptions.conditionNew = true;
		options.conditionOptions.conditionUnspecified = true;
		options.searchOptionLocation.setLocatedIn(Country.getCountry("77"));
		// NEW_TODAY changes _sop from 1 to 10 and adds _arr=1.
		options.calculateTheURLPrefix(AuctionEndingTime.NEW_TODAY);
		assertEquals("http://www.ebay.com/sch/i.html?_sop=10&_udlo=10&_udhi=50&LH_ItemCondition=3%7C10"
				+ "&_sacat=20697&_sacat=1234&_arr=1&LH_Auction=1&_salic=77&LH_LocatedIn=1&_dmd=1&jsoff=1&_ipg=50"
				+ "&_nkw=%28brass%2C%20lamp%29%20-oil&_pgn=1", options.getURL(1));
		
		// a redirect target gets the filters and the page again, without a second _sacat pair
		assertEquals("http://www.ebay.com/sch/i.html?_nkw=x&_sacat=20697&_sop=10&_udlo=10&_udhi=50"
				+ "&LH_ItemCondition=3%7C10&_sacat=1234&_arr=1&LH_Auction=1&_salic=77&LH_LocatedIn=1&_dmd=1&jsoff=1&_ipg=50&_pgn=2",
				options.getForwardingHandler(2).rewriteURL("http://www.ebay.com/sch/i.html?_nkw=x&_sacat=20697"));
	}
	
	@Test
	void categoryUrls() {
		CategoryGetter us = new CategoryGetter(Category.getCategories("20697").get(0));
		us.calculateTheURLPrefix(AuctionEndingTime.HOUR_1);
		// The category id goes into the path. The page becomes an offset of 50 per page, so page 3
		// gives _skc = (3 - 1) * 50 = 100, and page 1 gives _skc=0.
		assertEquals("http://www.ebay.com/sch/20697/i.html?_sop=1&_ipg=50&_dmd=1&_skc=100", us.getURL(3));
		
		Category uk = Category.getCategories("uk:267").get(0);
		// A full id keeps its site prefix through a round trip. That prefix is also what selects
		// the ebay.co.uk host.
		assertEquals("uk:267", Category.categoryListToIdList(Category.getCategories(uk.getFullId())));
		CategoryGetter newToday = new CategoryGetter(uk);
		newToday.calculateTheURLPrefix(AuctionEndingTime.NEW_TODAY);
		assertEquals("http://www.ebay.co.uk/sch/267/i.html?_sop=10&_ipg=50&_dmd=1&_skc=0", newToday.getURL(1));
	}
}
