/*
 * Builds paged listing URLs for one category on its site, 50 results per page, plus a redirect
 * handler that re-imposes the same page on any forwarded URL.
 */
package garrara.auctionsieve.sieve;

import garrara.auctionsieve.ebay.Category;
import garrara.auctionsieve.ebay.EbaySite;
import garrara.auctionsieve.ebay.EbayUrl;
import garrara.auctionsieve.net.ForwardingHandler;
import garrara.auctionsieve.sieve.searchgetter.AuctionEndingTime;

import java.util.ArrayList;

public class CategoryGetter implements Getter
{
	private final Category category;
	private String urlPrefix;

	public CategoryGetter(Category category)
	{
		this.category = category;
	}

	/**
	 * Must run before getURL, which otherwise prefixes with null; the ending-time filter adds its
	 * parameters before the fixed ones are set.
	 */
	public void calculateTheURLPrefix(AuctionEndingTime auctionEndingTime)
	{
		String startingUrl = "http://www." + category.ebaySite.getHostName() + "/sch/" + category.id + "/i.html";
		EbayUrl ebayUrl = new EbayUrl(startingUrl);
		ebayUrl.setOldStyle(true);
		auctionEndingTime.addNewCategoryURLParameters(ebayUrl);

		ebayUrl.setParameter("_dmd", "1");
		ebayUrl.setParameter("_skc", "");
		urlPrefix = ebayUrl.getUrlString();
	}

	public String getURL(int pageNumber)
	{
		// Appends the result offset to the prefix: page 1 gives 0, page 3 gives 100.
		return urlPrefix + ((pageNumber-1) * 50);
	}

	public String getGettingLabel()
	{
		return "Category " + category.getFullId();
	}

	public EbaySite getEbaySite() { return category.ebaySite; }

	public ForwardingHandler getForwardingHandler(final int pageNumber)
	{
		// Overwrites the paging parameters on the redirect target; for example, page 3 sets _pgn=3
		// and _skc=100, with 50 per page.
		return new ForwardingHandler() {
			public String rewriteURL(String originalURL)
			{
				EbayUrl redirectUrl = new EbayUrl(originalURL);
				redirectUrl.setParameter("_pgn", Integer.toString(pageNumber));
				redirectUrl.setParameter("_dmd", "1");
				redirectUrl.setParameter("_skc", String.valueOf((pageNumber-1)*50));
				redirectUrl.setParameter("_ipg", "50");
				redirectUrl.setParameter("frpp", "50");
				return redirectUrl.getUrlString();
			}
		};
	}

	public boolean includeStoreItems()
	{
		return false;
	}

	/**
	 * Creates one getter per category, in list order.
	 */
	public static ArrayList<CategoryGetter> getCategoryGetters(ArrayList<Category> categories)
	{
		ArrayList<CategoryGetter> results = new ArrayList<CategoryGetter>();
		for (Category category : categories)
			results.add(new CategoryGetter(category));
		return results;
	}
}
