/*
 * Cleans up fragments of scraped HTML by scanning strings rather than parsing them. removeTags,
 * decodeEntities and collapseWhitespace are building blocks that cleanupWithTagRemoval and
 * removeHTML chain in a fixed order. Tags go first, so a decoded "&lt;" can never be taken for a
 * tag. removeTagWithAttribute cuts whole elements, using tagName and closingTagEnd to find where
 * each one ends.
 */
package garrara.util;

/**
 * Text utilities for scraped HTML and user input. Every method that returns a String gives "" for a
 * null text, never null.
 */
public final class StringUtils {
	private StringUtils() {
	}
	
	/**
	 * Replaces each non-ASCII space character (e.g. a raw no-break space) by a plain space, so the
	 * length and every index stay the same. The text "&nbsp;" is left as it is.
	 */
	public static String convertHighSpaces(String s) {
		char[] chars = ensureNotNull(s).toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// Only chars above 0x7F are replaced, so ASCII stays as it is. Each char becomes
			// exactly one char, which keeps the length the same.
			if (chars[i] > 0x7F && Character.isSpaceChar(chars[i])) {
				chars[i] = ' ';
			}
		}
		return new String(chars);
	}
	
	/**
	 * The digits at the start of the text, e.g. "3 bids" gives "3" and "Buy It Now" gives "".
	 */
	public static String getLeadingDigits(String s) {
		s = ensureNotNull(s);
		int i = 0;
		while (i < s.length() && s.charAt(i) >= '0' && s.charAt(i) <= '9') {
			i++;
		}
		return s.substring(0, i);
	}
	
	/**
	 * Removes every element whose opening tag contains attrText (plain, case-sensitive), from its
	 * opening tag through its matching closing tag, content included. An element with no closing
	 * tag loses only its opening tag. E.g. "$12.00<span class=\"tfsp\">+$5.00</span>" with "tfsp"
	 * gives "$12.00".
	 */
	public static String removeTagWithAttribute(String html, String attrText) {
		String s = ensureNotNull(html);
		int lt = s.indexOf('<');
		while (lt >= 0) {
			int gt = s.indexOf('>', lt);
			if (gt < 0) {
				break;
			}
			String name = tagName(s, lt + 1);
			// A bare "<" or "</x" gives an empty name and is stepped over. attrText is searched in
			// the tag from "<" up to, but not including, its ">".
			if (name.length() > 0 && s.substring(lt, gt).contains(attrText)) {
				// A tag whose last char before ">" is "/" is self-closing, so only the tag itself
				// goes. Otherwise the cut runs through the matching close, e.g. "<span
				// class=x>a</span>b" with "x" leaves "b".
				int end = s.charAt(gt - 1) == '/' ? -1 : closingTagEnd(s, name, gt + 1);
				s = s.substring(0, lt) + s.substring(end < 0 ? gt + 1 : end);
				// The search restarts from lt, not gt, so the text that now follows the cut is
				// examined, and it may begin with another tag.
				lt = s.indexOf('<', lt);
			}
			else {
				lt = s.indexOf('<', gt);
			}
		}
		return s;
	}
	
	private static String tagName(String s, int from) {
		int i = from;
		while (i < s.length() && Character.isLetterOrDigit(s.charAt(i))) {
			i++;
		}
		return s.substring(from, i);
	}
	
	/**
	 * Index just past the ">" of the closing tag that matches an element opened before from,
	 * counting nested elements of the same name; -1 when there is none.
	 */
	private static int closingTagEnd(String s, String name, int from) {
		int depth = 1;
		int lt = s.indexOf('<', from);
		while (lt >= 0) {
			int gt = s.indexOf('>', lt);
			if (gt < 0) {
				return -1;
			}
			boolean closing = s.charAt(lt + 1) == '/';
			// Names match in any case, and a self-closing inner tag adds no depth. E.g. searching
			// from inside a div, "<div>x</div></div>" returns the index just past the second
			// "</div>".
			if (tagName(s, closing ? lt + 2 : lt + 1).equalsIgnoreCase(name)) {
				if (closing) {
					if (--depth == 0) {
						return gt + 1;
					}
				}
				else if (s.charAt(gt - 1) != '/') {
					depth++;
				}
			}
			lt = s.indexOf('<', gt);
		}
		return -1;
	}
	
	/**
	 * Tags removed, entities decoded, whitespace collapsed and trimmed, e.g. "\n <b>3</b> bids\n"
	 * gives "3 bids".
	 */
	public static String cleanupWithTagRemoval(String s) {
		return collapseWhitespace(decodeEntities(removeTags(s)));
	}
	
	public static String removeHTML(String s) {
		return removeHTML(s, false);
	}
	
	/**
	 * Tags removed, then entities decoded unless keepEntities is set, then trimmed. E.g.
	 * "&nbsp;<i>Lamp</i>" with keepEntities gives "&nbsp;Lamp".
	 */
	public static String removeHTML(String s, boolean keepEntities) {
		String text = removeTags(s);
		if (!keepEntities) {
			text = decodeEntities(text);
		}
		return text.trim();
	}
	
	/**
	 * Removes every run from "<" to the next ">"; an unclosed "<" removes the rest, and text
	 * up to a first ">" with no "<" before it is the tail of a cut tag and goes too. E.g.
	 * "<b>2d</b> 3h" gives "2d 3h".
	 */
	public static String removeTags(String s) {
		s = ensureNotNull(s);
		StringBuilder sb = new StringBuilder();
		int firstGt = s.indexOf('>');
		int firstLt = s.indexOf('<');
		// If the first ">" comes before any "<", the text starts inside a cut tag, and everything
		// through that ">" is dropped, e.g. "x\">A" gives "A".
		int i = (firstGt >= 0 && (firstLt < 0 || firstGt < firstLt)) ? firstGt + 1 : 0;
		while (i < s.length()) {
			int lt = s.indexOf('<', i);
			if (lt < 0) {
				sb.append(s, i, s.length());
				break;
			}
			sb.append(s, i, lt);
			int gt = s.indexOf('>', lt);
			i = gt < 0 ? s.length() : gt + 1;
		}
		return sb.toString();
	}
	
	/**
	 * Decodes the common named entities and numeric ones; &nbsp; becomes a plain space and unknown
	 * entities stay as written.
	 */
	private static String decodeEntities(String s) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < s.length()) {
			// The name runs to the next ";" anywhere later in the text. An unknown name copies
			// only the "&" and moves on one char, so "&&amp;" gives "&&".
			int semi = s.charAt(i) == '&' ? s.indexOf(';', i) : -1;
			String decoded = semi > i + 1 ? decodeEntity(s.substring(i + 1, semi)) : null;
			if (decoded == null) {
				sb.append(s.charAt(i));
				i++;
			}
			else {
				sb.append(decoded);
				i = semi + 1;
			}
		}
		return sb.toString();
	}
	
	private static String decodeEntity(String name) {
		switch (name) {
			case "amp": return "&";
			case "lt": return "<";
			case "gt": return ">";
			case "quot": return "\"";
			case "apos": return "'";
			case "nbsp": return " ";
		}
		if (name.startsWith("#")) {
			try {
				boolean hex = name.startsWith("#x") || name.startsWith("#X");
				// The number is decimal unless it starts with "#x" or "#X", e.g. "#65" and "#x41"
				// both give "A". A bad number or a code point out of range throws
				// IllegalArgumentException, which is caught below.
				int c = Integer.parseInt(name.substring(hex ? 2 : 1), hex ? 16 : 10);
				return new String(Character.toChars(c));
			}
			catch (IllegalArgumentException e) {
				// not a number or not a character: left as written
			}
		}
		return null;
	}
	
	/**
	 * False for a null text. True as soon as any candidate occurs, so an empty candidate matches
	 * any non-null text.
	 */
	public static boolean containsAtLeastOneOf(String s, String[] candidates) {
		if (s == null) {
			return false;
		}
		for (String candidate : candidates) {
			if (s.contains(candidate)) {
				return true;
			}
		}
		return false;
	}
	
	public static String ensureNotNull(String s) {
		return s == null ? "" : s;
	}
	
	/**
	 * True for null or ""; whitespace alone is not empty.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
	
	/**
	 * Every run of whitespace becomes one space, and the ends are trimmed, e.g. "a   b " gives
	 * "a b".
	 */
	public static String collapseWhitespace(String s) {
		return ensureNotNull(s).replaceAll("\\s+", " ").trim();
	}
}
