/*
 * Drives one retrieval. For each getter it builds the URL prefix for the time frame, then requests
 * numbered result pages through ProxyManager and parses each with EbayResultsPage. It merges the
 * in-frame items into one map keyed by id, shared across getters, so an item found by an earlier
 * getter keeps its first entry and position. A network error ends only the current getter, and the
 * next one is still tried.
 */
package garrara.auctionsieve.sieve;

import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.ebay.EbayResultsPage;
import garrara.auctionsieve.net.ProxyManager;
import garrara.auctionsieve.net.RawEbayResponse;
import garrara.auctionsieve.sieve.searchgetter.AuctionEndingTime;
import garrara.auctionsieve.sieve.searchgetter.StoreOption;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Fetches the result pages of each getter in turn, one page after another, and collects the items
 * within the time frame. Runs on the caller's thread.
 */
public class AuctionRetriever
{
	public static final int MAX_PAGES = 200;
	
	public interface Listener
	{
		/**
		 * Called after each page with a new list of every item so far; pageCount is -1 when the page
		 * did not say.
		 */
		void pageDone(ArrayList<EbayItem> soFar, Getter getter, int page, int pageCount);
	}
	
	private final List<? extends Getter> getters;
	private final AuctionEndingTime auctionEndingTime;
	private final Listener listener;
	/**
	 * Insertion order gives run() its first-seen order, and the id key keeps each item once across
	 * all getters.
	 */
	private final LinkedHashMap<String, EbayItem> items = new LinkedHashMap<String, EbayItem>();
	private volatile boolean stopped = false;
	private IOException lastError = null;
	
	public AuctionRetriever(List<? extends Getter> getters, AuctionEndingTime auctionEndingTime, Listener listener)
	{
		this.getters = getters;
		this.auctionEndingTime = auctionEndingTime;
		this.listener = listener;
	}
	
	/**
	 * All items found, first seen first, each id once. After stop() it returns what it has.
	 */
	public ArrayList<EbayItem> run()
	{
		for (Getter getter : getters)
		{
			// Must run before getURL, which builds on the prefix set here.
			getter.calculateTheURLPrefix(auctionEndingTime);
			// A getter whose URL could not be built has a prefix of "null".
			String firstUrl = getter.getURL(1);
			if (!firstUrl.startsWith("http"))
				continue;
			retrieve(getter);
		}
		return new ArrayList<EbayItem>(items.values());
	}
	
	/**
	 * Stops before the next page request.
	 */
	public void stop()
	{
		stopped = true;
	}
	
	/**
	 * The last error that ended a getter's pages, or null.
	 */
	public IOException getLastError()
	{
		return lastError;
	}
	
	/**
	 * Stops on an empty page, a page with no id not seen before, an item past the time frame at
	 * the end of a page, the last page, or after MAX_PAGES.
	 */
	private void retrieve(Getter getter)
	{
		// Ids from this getter's earlier pages, in frame or not; for example, a page 2 listing
		// only ids a and b, already met on page 1, ends the loop.
		HashSet<String> getterIds = new HashSet<String>();
		for (int page = 1; page <= MAX_PAGES; page++)
		{
			if (stopped || Thread.currentThread().isInterrupted())
				return;
			
			String url = getter.getURL(page);
			if (getter.includeStoreItems())
				url += "&" + StoreOption.ALL_ITEMS.extraParameterName + "=1";
			RawEbayResponse response;
			try
			{
				response = ProxyManager.instance().getRawHtml(url, getter.getForwardingHandler(page));
			}
			catch (IOException e)
			{
				lastError = e;
				return;
			}
			
			EbayResultsPage resultsPage = new EbayResultsPage(response.html, getter.getEbaySite());
			List<EbayItem> pageItems = resultsPage.getItems();
			if (pageItems.isEmpty())
				return;
			
			// One instant per page, so every item on it is judged against the same time.
			long now = System.currentTimeMillis();
			boolean foundNewId = false;
			for (EbayItem item : pageItems)
			{
				foundNewId |= getterIds.add(item.id);
				if (auctionEndingTime.isWithinTimeFrame(item, now) && !items.containsKey(item.id))
					items.put(item.id, item);
			}
			int pageCount = resultsPage.getPageCount();
			if (listener != null)
				listener.pageDone(new ArrayList<EbayItem>(items.values()), getter, page, pageCount);
			
			EbayItem lastItem = pageItems.get(pageItems.size() - 1);
			// With pageCount 5, page 5 is the last one fetched; -1 leaves only the other stop
			// conditions and MAX_PAGES.
			if (!foundNewId || !auctionEndingTime.isWithinTimeFrame(lastItem, now)
					|| (pageCount != -1 && page >= pageCount))
				return;
		}
	}
}
