/*
 * Checks how Version parses and compares. Whitespace and an "_" suffix are dropped, fewer than
 * three parts are padded with zeros, and "" gives 0.0.0. Parts compare as numbers.
 */
package garrara.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VersionTest {
	@Test
	void parsesLenientlyAndComparesNumerically() {
		assertEquals("1.8.0", new Version("1.8.0_292").toString());
		assertEquals("17.0.0", new Version(" 17 ").toString());
		assertEquals("10.15.7", new Version("10.15.7").toString());
		assertEquals("0.0.0", new Version("").toString());
		assertEquals("3.0.7.1", new Version("3.0.7.1").toString());
		
		assertTrue(new Version("10.15.7").atLeast(new Version("10.9")));
		// Comparison is numeric per part, so 17 beats 1.9 on its first part.
		assertTrue(new Version("17").atLeast(new Version("1.9")));
		assertFalse(new Version("1.8.0_292").atLeast(new Version("1.9")));
		assertTrue(new Version("1.9").atLeast(new Version("1.9")));
		
		Version current = new Version(3, 0, 6, 0);
		assertTrue(new Version("3.0.7").moreRecentThan(current));
		assertFalse(new Version("3.0.6").moreRecentThan(current));
		assertFalse(new Version("3.0.5.9").moreRecentThan(current));
		assertFalse(current.isBeta());
	}
}
