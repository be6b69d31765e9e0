/*
 * Pulls fields and simple HTML elements out of scraped text with plain searches from one shared
 * position. seek, seekBackwards, getField and getNextElement all read and move that position, so a
 * caller seeks to a landmark and then reads fields in document order. setMark, goToMark and rewind
 * let it retry from a saved point, and getNextElement hands the tag's attribute text and body to
 * SimpleElement.
 */
package garrara.util;

/**
 * Walks through a text by plain string searches from a current position. A search that succeeds
 * moves the position past what it found; one that fails leaves the position where it was, so
 * alternatives can be tried in turn.
 */
public class FieldStringTokenizer {
	/** When set, a field whose start is found but whose end is not is reported on System.err. */
	public boolean complain = false;
	
	/**
	 * Never null: a null input is stored as "", so every search on it fails.
	 */
	private final String text;
	private int position = 0;
	private int mark = 0;
	
	public FieldStringTokenizer(String text) {
		this.text = StringUtils.ensureNotNull(text);
	}
	
	/**
	 * Moves the position just past the next occurrence of s.
	 */
	public boolean seek(String s) {
		return seek(s, false);
	}
	
	public boolean seek(String s, boolean ignoreCase) {
		int i = indexOf(s, position, ignoreCase);
		if (i < 0) {
			return false;
		}
		position = i + s.length();
		return true;
	}
	
	/**
	 * Moves the position to the start of the last occurrence of s that begins before it, so a
	 * following getField(s, ...) finds that very occurrence.
	 */
	public boolean seekBackwards(String s) {
		// Searching from position - 1 finds only matches that start before the position. At
		// position 0 the index is -1, and lastIndexOf then finds nothing.
		int i = text.lastIndexOf(s, position - 1);
		if (i < 0) {
			return false;
		}
		position = i;
		return true;
	}
	
	/**
	 * The text between the next start and the end that follows it, e.g. "itemZ", "QQ" on
	 * "QQitemZ2234567890QQcat" gives "2234567890". The position moves past the end; null if either
	 * is missing.
	 */
	public String getField(String start, String end) {
		int[] found = findField(start, end);
		return found == null ? null : text.substring(found[0] + start.length(), found[1]);
	}
	
	/**
	 * As getField, but the start and end are part of the result.
	 */
	public String getFieldIncludingDelimiters(String start, String end) {
		int[] found = findField(start, end);
		return found == null ? null : text.substring(found[0], found[1] + end.length());
	}
	
	/**
	 * Returns the indexes of start and of end, with end searched only after start's text so the
	 * two cannot overlap. The position moves only when both are found.
	 */
	private int[] findField(String start, String end) {
		int i = text.indexOf(start, position);
		if (i < 0) {
			return null;
		}
		int j = text.indexOf(end, i + start.length());
		if (j < 0) {
			if (complain) {
				System.err.println("Field start \"" + start + "\" found but not its end \"" + end + "\"");
			}
			return null;
		}
		position = j + end.length();
		return new int[] {i, j};
	}
	
	/**
	 * The next element with this tag name (any case), e.g. "a" finds "<A href=...>" but not
	 * "<abbr>". The position moves past its closing tag; null if there is no such element.
	 */
	public SimpleElement getNextElement(String tagName) {
		// Starts one before the position because the loop adds one before every search, so the
		// first search begins at the position itself.
		int lt = position - 1;
		int nameEnd;
		do {
			lt = indexOf("<" + tagName, lt + 1, true);
			if (lt < 0) {
				return null;
			}
			// A match counts only if the name is followed by whitespace, ">", "/" or the end of
			// text, which is what rejects "<abbr" when asking for "a".
			nameEnd = lt + 1 + tagName.length();
		} while (nameEnd < text.length() && !isTagNameEnd(text.charAt(nameEnd)));
		
		// the opening tag ends at the first ">" outside quotes
		int gt = -1;
		// Holds the open quote character, 0 outside quotes, so e.g. title='a>b' does not end the
		// tag at its inner ">".
		char quote = 0;
		for (int i = nameEnd; i < text.length() && gt < 0; i++) {
			char c = text.charAt(i);
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			}
			else if (c == '"' || c == '\'') {
				quote = c;
			}
			else if (c == '>') {
				gt = i;
			}
		}
		if (gt < 0) {
			return null;
		}
		
		String attributes = text.substring(nameEnd, gt);
		String body = "";
		position = gt + 1;
		// A tag ending in "/" is self-closing: it gets an empty body and the position stays just
		// past its ">". The same happens when no closing tag follows.
		if (!attributes.endsWith("/")) {
			int close = indexOf("</" + tagName, gt + 1, true);
			if (close >= 0) {
				body = text.substring(gt + 1, close);
				int closeEnd = text.indexOf('>', close);
				position = closeEnd < 0 ? text.length() : closeEnd + 1;
			}
		}
		return new SimpleElement(attributes, body);
	}
	
	private static boolean isTagNameEnd(char c) {
		return Character.isWhitespace(c) || c == '>' || c == '/';
	}
	
	/**
	 * True if s occurs at least twice anywhere in the whole text; the position is not used.
	 */
	public boolean containsMoreThanOnce(String s) {
		int first = text.indexOf(s);
		// Searching again from first + 1 lets overlapping matches count, e.g. "aa" occurs twice in
		// "aaa".
		return first >= 0 && text.indexOf(s, first + 1) >= 0;
	}
	
	/**
	 * Back to the start of the text; the mark stays.
	 */
	public void rewind() {
		position = 0;
	}
	
	public void setMark() {
		mark = position;
	}
	
	public void goToMark() {
		position = mark;
	}
	
	private int indexOf(String s, int from, boolean ignoreCase) {
		if (!ignoreCase) {
			return text.indexOf(s, from);
		}
		for (int i = from; i + s.length() <= text.length(); i++) {
			if (text.regionMatches(true, i, s, 0, s.length())) {
				return i;
			}
		}
		return -1;
	}
}
