/*
 * Adapts URLEncoder's form encoding, which writes a space as "+", to plain percent-encoding for
 * places where a "+" would be read literally.
 */
package garrara.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class NetUtils {
	private NetUtils() {
	}
	
	/**
	 * UTF-8 percent-encoding with spaces as "%20" (a "+" is no space in a mailto body), e.g.
	 * "a b&c" gives "a%20b%26c". null gives "".
	 */
	public static String urlEncode(String s) {
		// URLEncoder turns a real "+" into "%2B", so every "+" left stands for a space
		return URLEncoder.encode(StringUtils.ensureNotNull(s), StandardCharsets.UTF_8).replace("+", "%20");
	}
}
