/*
 * Contract for a paged result source: the URL prefix is computed first, then pages are fetched by
 * number, each with its own redirect handler.
 */
package garrara.auctionsieve.sieve;

import garrara.auctionsieve.ebay.EbaySite;
import garrara.auctionsieve.net.ForwardingHandler;
import garrara.auctionsieve.sieve.searchgetter.AuctionEndingTime;

public interface Getter
{
	public static final Getter NULL = new NullGetter();
	
	public void calculateTheURLPrefix(AuctionEndingTime auctionEndingTime);
	public String getURL(int pageNumber);
	public String getGettingLabel() ;
	public EbaySite getEbaySite();
	public ForwardingHandler getForwardingHandler(int pageNumber);
	public boolean includeStoreItems();
	
	/**
	 * Inert implementation: the URL, label, site and handler come back null, so it yields nothing
	 * that can be fetched.
	 */
	public static class NullGetter implements Getter
	{
		public void calculateTheURLPrefix(AuctionEndingTime auctionEndingTime) {}
		public String getURL(int pageNumber) { return null; }
		public String getGettingLabel() { return null; }
		public EbaySite getEbaySite() { return null; }
		public ForwardingHandler getForwardingHandler(int pageNumber) { return null; }
		public boolean includeStoreItems() { return false; }
	}
}
