/*
 * Keeps one process-wide ProxyManager whose current Proxy carries every page and file request.
 * initialise() reads the options and picks one of three: a direct connection, an authenticated
 * proxy when a user name is set, or a plain proxy. It then swaps that Proxy in, and the getRaw
 * methods forward to whichever Proxy is current at call time. Because the field is replaced rather
 * than changed, a request already under way keeps the Proxy it started with.
 */
package garrara.auctionsieve.net;

import garrara.auctionsieve.AuctionSieveOptions;
import garrara.ui.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.net.Authenticator;
import java.util.Properties;

/**
 * Holds the connection every request goes through: direct, or the proxy set in the options.
 */
public class ProxyManager
{
	private static ProxyManager instance;
	
	/**
	 * Volatile so a swap made by initialise() on one thread is seen by requests on others; it
	 * stays a direct connection until initialise() runs.
	 */
	private volatile Proxy proxy = new DirectConnection();
	
	/**
	 * Builds the connection from the options; call it again after they change.
	 */
	public static synchronized void initialise()
	{
		AuctionSieveOptions options = AuctionSieveOptions.getInstance();
		Proxy proxy;
		// A host of only spaces counts as no proxy even when useProxy is set.
		if (!options.useProxy || options.proxyHost == null || options.proxyHost.trim().length() == 0)
			proxy = new DirectConnection();
		else if (options.proxyUsername != null && options.proxyUsername.length() > 0)
			proxy = new UsernamePasswordStandardProxy(options.proxyHost.trim(), options.proxyPort.trim(), options.proxyIsSocks,
					options.proxyUsername, options.proxyPassword == null ? "" : options.proxyPassword);
		else
			proxy = new StandardProxy(options.proxyHost.trim(), options.proxyPort.trim(), options.proxyIsSocks);
		instance().proxy = proxy;
	}
	
	public static synchronized ProxyManager instance()
	{
		if (instance == null)
			instance = new ProxyManager();
		return instance;
	}
	
	public RawEbayResponse getRawHtml(String url) throws IOException
	{
		return getRawHtml(url, ForwardingHandler.NULL_HANDLER);
	}
	
	public RawEbayResponse getRawHtml(String url, ForwardingHandler handler) throws IOException
	{
		// A null handler is swapped for NULL_HANDLER, so the Proxy always receives one.
		return proxy.getRawHtml(url, handler == null ? ForwardingHandler.NULL_HANDLER : handler);
	}
	
	public File getRawFile(String url, String file, ProgressListener listener) throws IOException
	{
		return proxy.getRawFile(url, file, listener);
	}
	
	/**
	 * No proxy: clears every proxy and credential property.
	 */
	private static class DirectConnection extends Proxy
	{
		@Override
		public void setProxyProperties()
		{
			Properties props = System.getProperties();
			for (String key : new String[] {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort",
					"socksProxyHost", "socksProxyPort", "http.proxyUser", "http.proxyPassword",
					"java.net.socks.username", "java.net.socks.password"})
				props.remove(key);
			Authenticator.setDefault(null);
		}
	}
}
