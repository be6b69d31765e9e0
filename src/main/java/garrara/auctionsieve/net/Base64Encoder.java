/*
 * Keeps one string, turning null into empty, and encodes it on each call; for example "Hi" becomes
 * "SGk=", padding included.
 */
package garrara.auctionsieve.net;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Standard Base64 of a text's UTF-8 bytes, with padding and no line breaks.
 */
public class Base64Encoder
{
	private final String text;
	
	public Base64Encoder(String text)
	{
		this.text = (text == null) ? "" : text;
	}
	
	public String processString()
	{
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}
}
