package garrara.auctionsieve.net;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URLConnection;
import java.util.Properties;

public class UsernamePasswordStandardProxy extends StandardProxy
{
	private final String username;
	private final String password;
	
	public UsernamePasswordStandardProxy(String host, String port, boolean isSocks, String username, String password)
	{
		super(host, port, isSocks);
		this.username = username;
		this.password = password;
	}

	@Override
	public void setProxyProperties()
	{
		super.setProxyProperties();
		
		// Only the credential pair for the current proxy type is kept. The other pair is removed
		// so values from an earlier proxy setup do not linger.
		Properties props= System.getProperties();
		if (useSocks)
		{
			props.remove("http.proxyUser");
			props.remove("http.proxyPassword");
			props.put("java.net.socks.username", username);
			props.put("java.net.socks.password", password);
		} else
		{
			props.remove("java.net.socks.username");
			props.remove("java.net.socks.password");
			System.setProperty("http.proxyUser", username);
			System.setProperty("http.proxyPassword", password);
		}
	}
	
	@Override
	protected void setConnectionStuff(URLConnection connection)
	{
		if (username != null)
        {
        	// The default Authenticator is JVM-wide and is replaced on every connection. A null
        	// password is answered with an empty char array.
        	Authenticator.setDefault(new Authenticator()
            {
                protected PasswordAuthentication getPasswordAuthentication()
                {
                	return new PasswordAuthentication(username,password == null ? new char[] {} : password.toCharArray());
                }
            });

            // Sends Basic credentials up front to an HTTP proxy, as the Base64 form of
            // "username:password". A SOCKS proxy passes the request on to the web server, so it
            // gets the credentials in its own handshake only.
            if (!useSocks)
            {
            	String pwEncoded = new Base64Encoder(username + ':' + password).processString();
            	connection.setRequestProperty("Proxy-Authorization", "Basic " + pwEncoded);
            }
        }
	}

}
