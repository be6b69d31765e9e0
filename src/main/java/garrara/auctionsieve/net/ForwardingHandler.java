/*
 * Maps a redirect target URL before it is followed; NULL_HANDLER returns it unchanged.
 */
package garrara.auctionsieve.net;

public interface ForwardingHandler
{
	static final ForwardingHandler NULL_HANDLER = new ForwardingHandler() {
		public String rewriteURL(String forwardURL)
		{
			return forwardURL;
		}
	};
	public String rewriteURL(String originalURL);
}
