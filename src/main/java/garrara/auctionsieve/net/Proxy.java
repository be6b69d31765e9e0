/*
 * Downloads web content through proxy settings that subclasses supply, either streaming raw bytes
 * to a file or reading a page as text. Each public fetch first calls setProxyProperties, then
 * opens a connection and passes it through the setConnectionStuff hook. Page fetches follow 3xx
 * responses themselves, asking the ForwardingHandler to rewrite each Location and carrying an frts
 * parameter forward, then read the final body into a RawEbayResponse.
 */
package garrara.auctionsieve.net;

import garrara.auctionsieve.ebay.EbayUrl;
import garrara.ui.ProgressListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public abstract class Proxy
{
	/**
	 * Called before every fetch so the JVM-wide proxy system properties are in place before a
	 * connection opens.
	 */
	public abstract void setProxyProperties();
	
	public File getRawFile(String url, String file, ProgressListener listener)
																throws IOException
	{
		setProxyProperties();
		
		URL u = new URL(url);
		URLConnection connection = u.openConnection();
		setConnectionStuff(connection);
		
		File f = new File(file);
		// The file is created or truncated before the download starts, so a failed read leaves a
		// partial or empty file behind.
		BufferedOutputStream out = new BufferedOutputStream(new DataOutputStream(new FileOutputStream(f)));
		BufferedInputStream in = null;
		
		try
		{
			in = new BufferedInputStream(connection.getInputStream());
			int counter = 0;
			int count;
			byte[] buffer = new byte[8192];
			
			count = in.read(buffer);
			while (count != -1)
			{
				out.write(buffer, 0, count);
				counter += count;
				// Reports the running byte total, not the chunk size; listener must not be null.
				listener.update(counter, "");
				count = in.read(buffer);
			}
			out.flush();
		} finally
		{
			out.close();
			if (in != null)
				in.close();
		}
		return f;
	}
	
	public RawEbayResponse getRawHtml(String url, ForwardingHandler fHandler)
																throws IOException
	{
		setProxyProperties();
		return getHtml(url, fHandler);
	}
	
	protected void setConnectionStuff(URLConnection connection)
															throws IOException
	{
		// This should be overridden if needed.
	}
	
	private RawEbayResponse getHtml(String url, ForwardingHandler fHandler)
																throws IOException
	{
		URL u = new URL(url);
		// This static switch affects every later HttpURLConnection in the JVM; it is needed so 3xx
		// responses reach handleForwardsIfNecessary instead of being followed automatically.
		HttpURLConnection.setFollowRedirects(false);
		URLConnection connection = u.openConnection();
		
		setConnectionStuff(connection);
		setUserAgent(connection);
		connection = handleForwardsIfNecessary(fHandler, connection);
		RawEbayResponse response = new RawEbayResponse();
		
		BufferedReader in;
		// The cast means only http and https URLs work here. A 404 body comes from the error
		// stream; if there is none, the response is returned with no html set.
		if (((HttpURLConnection) connection).getResponseCode() == 404)
		{
			InputStream errStream = ((HttpURLConnection) connection).getErrorStream();
			if (errStream == null)
				return response;
			in = new BufferedReader(new InputStreamReader(errStream));
		} else
			in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
		
		StringBuilder buf = new StringBuilder();
		try {
			String str;
			while ((str = in.readLine()) != null)
			{
				buf.append(str);
				buf.append("\n");
			}
		} catch (IOException e)
		{
			// A premature end of stream keeps the text read so far and sets the flag instead of
			// failing.
			if (e.getMessage().contains("Premature EOF"))
				response.eofOccurred = true;
			else
				throw e;
		} finally
		{
			in.close();
		}
		response.html = buf.toString();
		return response;
	}
	
	private URLConnection handleForwardsIfNecessary(ForwardingHandler fHandler, URLConnection connection) throws IOException
	{
		String frts = null;
		int forwards = 0;
		
		while (hasMoved(connection)) 
		{
			// At most ten redirects are followed; on the eleventh the loop stops, and that 3xx
			// connection is returned and read as the page.
			if (forwards++ >= 10)
				break;
			
			String forwardUrl = fHandler.rewriteURL(connection.getHeaderField("Location"));
			URL newUrl;
			
			// Relative Location values resolve against the current URL and skip the frts and store
			// handling.
			if (!forwardUrl.startsWith("http://") && !forwardUrl.startsWith("https://"))
			{
				newUrl = new URL(connection.getURL(), forwardUrl);
			} else
			{
				EbayUrl ebayUrl = new EbayUrl(forwardUrl);
				// frts persists across hops: once an absolute target carries it, later absolute
				// targets that lack it get it added.
				boolean hasFrts = ebayUrl.hasParameter("frts");
				if (hasFrts)	
					frts = ebayUrl.getParameter("frts");
			
				String destinationUrl = forwardUrl;
				
				/*
				 * if this is a forward to a store page, rewrite it so that it
				 * points at a search result instead
				 */
				if (forwardUrl.contains("stores"))
				{
					// Drops the scheme and everything before the first non-leading 'search', turns
					// a leading 'search-desc' into 'search', then prefixes http again.
					String rest = forwardUrl.substring(forwardUrl.indexOf("://") + "://".length());
					int searchIndex = rest.indexOf("search");
					
					if (searchIndex > 0)
						rest = rest.substring(searchIndex);
					
					if (rest.startsWith("search-desc"))
						rest = "search" + rest.substring("search-desc".length());
					
					destinationUrl = "http://" + rest;
				}
				
				if (!hasFrts && frts != null)
				{
					EbayUrl destinationEbayUrl = new EbayUrl(destinationUrl);
					destinationEbayUrl.setParameter("frts", frts);
					destinationUrl = destinationEbayUrl.getUrlString();
				}
			
				newUrl = new URL(destinationUrl);
			}
			connection = newUrl.openConnection();
			// Each new hop gets the same hook and headers as the first request.
			setConnectionStuff(connection);
			setUserAgent(connection);
		}
		return connection;
	}

	private void setUserAgent(URLConnection connection)
	{
		connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.9.0.1) Gecko/2008070208 Firefox/3.0.1");
        connection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
	}
	
	private boolean hasMoved(URLConnection conn) throws IOException
	{
		int responseCode = ((HttpURLConnection) conn).getResponseCode();
		return (300 <= responseCode && responseCode <= 399);
	}
}
