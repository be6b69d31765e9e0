/*
 * Exercises FieldStringTokenizer's moving position: which calls advance it, which leave it where
 * it is, how marks and rewind interact, and how getNextElement reads one tag.
 */
package garrara.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FieldStringTokenizerTest {
	@Test
	void seeksMovePastMatchesAndFailuresStayPut() {
		FieldStringTokenizer t = new FieldStringTokenizer("<A HREF=\"http://x/2234567890?cmd=ViewItem\">a</A><b>c</b>");
		// With the second argument true, the lower-case pattern matches the upper-case HREF.
		assertTrue(t.seek("href=\"http", true));
		// a failed seek or getField leaves the position, so the next search starts from here
		assertFalse(t.seek("nowhere"));
		assertNull(t.getField("nowhere", "\""));
		assertNull(t.getField("?", "nowhere"));
		assertTrue(t.seek("?"));
		// seekBackwards stops at the start of the match, so getField finds that same "/"
		assertTrue(t.seekBackwards("/"));
		// The field between that "/" and the next "?" is the number in the link.
		assertEquals("2234567890", t.getField("/", "?"));
		// past the match: the "http" seen before is not found again
		assertFalse(t.seek("http"));
		// The result keeps the start delimiter and ends with the end delimiter's text, so the
		// tag's closing ">" is left out.
		assertEquals("<b>c</b", t.getFieldIncludingDelimiters("<b>", "</b"));
		assertFalse(t.seekBackwards("zzz"));
		assertFalse(t.containsMoreThanOnce("cmd"));
		// "b>" occurs in both "<b>" and "</b>", while "cmd" occurs only once.
		assertTrue(t.containsMoreThanOnce("b>"));
	}
	
	@Test
	void rewindGoesToTheStartAndGoToMarkToTheMark() {
		FieldStringTokenizer t = new FieldStringTokenizer("one two three two");
		t.seek("two");
		t.setMark();
		// From just after the first "two", the text between "three" and the next "two" is a single
		// space.
		assertEquals(" ", t.getField("three", "two"));
		t.goToMark();
		assertEquals("three", t.getField(" ", " "));
		t.rewind();
		assertTrue(t.seek("one"));
		// the mark is kept by rewind: from "one" this field would be "two"
		t.goToMark();
		assertEquals("three", t.getField(" ", " "));
	}
	
	@Test
	void nextElementReadsAttributesAndBody() {
		FieldStringTokenizer t = new FieldStringTokenizer("<abbr>x</abbr><a href=x title='&nbsp;Brass lamp'>New <b>Lamp</b></a>rest");
		// The <abbr> element is passed over, even though its name begins with "a".
		SimpleElement a = t.getNextElement("a");
		assertEquals("&nbsp;Brass lamp", a.getAttributeValue("TITLE"));
		// Attribute lookup ignores the case of the name, and an attribute that is not there gives
		// an empty string.
		assertEquals("", a.getAttributeValue("alt"));
		assertEquals("New <b>Lamp</b>", a.body);
		// The position is just after </a>; an empty start delimiter takes the field from there up
		// to the next "t".
		assertEquals("res", t.getField("", "t"));
		assertNull(t.getNextElement("a"));
	}
}
