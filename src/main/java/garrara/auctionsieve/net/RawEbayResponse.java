package garrara.auctionsieve.net;

/**
 * The body of one fetched page.
 */
public class RawEbayResponse
{
	/**
	 * The page text, or null when a 404 came without a body.
	 */
	public String html = null;
	/**
	 * True when the transfer was cut short; html then holds the lines read.
	 */
	public boolean eofOccurred = false;
}
