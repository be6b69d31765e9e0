/*
 * Checks that UsernamePasswordStandardProxy.setConnectionStuff adds a Proxy-Authorization header
 * for an HTTP proxy and leaves it off for a SOCKS proxy.
 */
package garrara.auctionsieve.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import org.junit.jupiter.api.Test;

/** The credentials that a proxy with a user name puts on each request. */
class UsernamePasswordStandardProxyTest {
	/**
	 * The anonymous connection's connect does nothing, so request properties can be set and read
	 * back without any network traffic.
	 */
	private static URLConnection connection() throws IOException {
		return new URLConnection(new URL("http://www.ebay.com/sch/i.html?_nkw=lamp")) {
			public void connect() {
			}
		};
	}

	@Test
	void onlyAnHttpProxyGetsTheProxyAuthorizationHeader() throws IOException {
		URLConnection viaHttp = connection();
		// A third argument of false selects an HTTP proxy. The header value is compared exactly,
		// Basic scheme included.
		new UsernamePasswordStandardProxy("127.0.0.1", "8080", false, "ann", "pw").setConnectionStuff(viaHttp);
		assertEquals("Basic YW5uOnB3", viaHttp.getRequestProperty("Proxy-Authorization"));

		// a SOCKS proxy hands the request on to the web server: the credentials go in its handshake only
		URLConnection viaSocks = connection();
		new UsernamePasswordStandardProxy("127.0.0.1", "8080", true, "ann", "pw").setConnectionStuff(viaSocks);
		assertNull(viaSocks.getRequestProperty("Proxy-Authorization"));
	}
}
