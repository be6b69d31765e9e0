/*
 * toString gives every added line followed by "\n", so an empty buffer gives "".
 */
package garrara.util;

/**
 * Collects text line by line; each line ends in "\n".
 */
public class LinedStringBuffer {
	private final StringBuilder text = new StringBuilder();
	
	public void addLine(String line) {
		text.append(line).append('\n');
	}
	
	public String toString() {
		return text.toString();
	}
}
