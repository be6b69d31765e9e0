/*
 * Holds a four-part version number, built from ints or parsed from any text, and compares versions
 * part by part.
 */
package garrara.app;

import java.util.Arrays;

/**
 * A version number major.minor.revision.build; a non-zero build marks a beta.
 */
public class Version {
	/**
	 * Always exactly four ints (major, minor, revision, build), so both versions compared have the
	 * same length.
	 */
	private final int[] parts;
	
	public Version(int major, int minor, int revision, int build) {
		parts = new int[] {major, minor, revision, build};
	}
	
	/**
	 * Reads any version text without failing: the leading digits of each of the first four
	 * dot-separated parts, missing ones 0. E.g. "1.8.0_292" gives 1.8.0.0 and "21-ea" gives
	 * 21.0.0.0.
	 */
	public Version(String s) {
		parts = new int[4];
		if (s != null) {
			String[] texts = s.trim().split("\\.");
			for (int i = 0; i < texts.length && i < parts.length; i++) {
				parts[i] = leadingNumber(texts[i]);
			}
		}
	}
	
	/**
	 * Digits are read only from the start of the piece: "0_292" gives 0, "15-b2" gives 15, and a
	 * piece with no leading digit, such as "ea" or "", gives 0.
	 */
	private static int leadingNumber(String s) {
		int n = 0;
		// at most 9 digits, so the number fits an int
		for (int i = 0; i < s.length() && i < 9 && s.charAt(i) >= '0' && s.charAt(i) <= '9'; i++) {
			n = n * 10 + (s.charAt(i) - '0');
		}
		return n;
	}
	
	/**
	 * True if this version is the same as or later than other, part by part as numbers, e.g.
	 * 10.15.7 is at least 10.9.
	 */
	public boolean atLeast(Version other) {
		return Arrays.compare(parts, other.parts) >= 0;
	}
	
	public boolean moreRecentThan(Version other) {
		return Arrays.compare(parts, other.parts) > 0;
	}
	
	public boolean isBeta() {
		// The build is the fourth part, so any version built from text with fewer than four pieces
		// is never a beta.
		return parts[3] != 0;
	}
	
	/**
	 * "major.minor.revision", with ".build" only for a beta, e.g. "3.0.6" or "3.0.7.1". It has no
	 * spaces, as it goes into URLs as it is.
	 */
	public String toString() {
		String s = parts[0] + "." + parts[1] + "." + parts[2];
		return parts[3] != 0 ? s + "." + parts[3] : s;
	}
}
