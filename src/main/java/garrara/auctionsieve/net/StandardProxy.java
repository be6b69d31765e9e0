/*
 * Routes requests through one host by writing JVM-wide proxy system properties, which belong to
 * the whole process rather than to this object.
 */
package garrara.auctionsieve.net;

import java.net.Authenticator;
import java.util.Properties;

/**
 * An HTTP or SOCKS proxy without credentials, set through the JVM's proxy properties.
 */
public class StandardProxy extends Proxy
{
	protected final String host;
	protected final String port;
	protected final boolean useSocks;
	
	public StandardProxy(String host, String port, boolean isSocks)
	{
		this.host = host;
		this.port = port;
		this.useSocks = isSocks;
	}
	
	/**
	 * Sets this proxy's properties and clears those of the other kind and any credentials; a
	 * subclass puts its own credentials back afterwards.
	 */
	@Override
	public void setProxyProperties()
	{
		Properties props = System.getProperties();
		// Only one kind is left set: SOCKS keys for a SOCKS proxy, otherwise the same host and
		// port for both HTTP and HTTPS. The other kind's keys are removed, so switching kinds
		// leaves nothing behind.
		if (useSocks)
		{
			props.put("socksProxyHost", host);
			putOrRemove(props, "socksProxyPort", port);
			for (String key : new String[] {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"})
				props.remove(key);
		} else
		{
			props.put("http.proxyHost", host);
			props.put("https.proxyHost", host);
			putOrRemove(props, "http.proxyPort", port);
			putOrRemove(props, "https.proxyPort", port);
			props.remove("socksProxyHost");
			props.remove("socksProxyPort");
		}
		for (String key : new String[] {"http.proxyUser", "http.proxyPassword", "java.net.socks.username", "java.net.socks.password"})
			props.remove(key);
		Authenticator.setDefault(null);
	}
	
	private static void putOrRemove(Properties props, String key, String value)
	{
		// An empty or null port removes the key instead of storing an empty value, so the JVM uses
		// its default port for that kind.
		if (value == null || value.length() == 0)
			props.remove(key);
		else
			props.put(key, value);
	}
}
