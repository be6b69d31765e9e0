/*
 * Parses a URL into its base and its query pairs, lets callers set, add and read parameters, and
 * prints the URL back with getUrlString. Order is kept throughout: parsed pairs stay in place and
 * new names go at the end, so an unchanged URL prints back the same apart from empty pieces and an
 * empty query.
 */
package garrara.auctionsieve.ebay;

import java.util.ArrayList;

/**
 * A URL as a base plus an ordered list of query parameters. Names and values are kept and printed
 * exactly as given: nothing is encoded or decoded here, so callers pass values already encoded.
 */
public class EbayUrl {
	private final String base;
	/**
	 * Pairs of {name, value}; a bare name (no '=') has a null value.
	 */
	private final ArrayList<String[]> parameters = new ArrayList<String[]>();
	
	public EbayUrl(String url) {
		if (url == null) {
			url = "";
		}
		// Only the first '?' splits the URL; any later '?' stays inside a value.
		int q = url.indexOf('?');
		if (q < 0) {
			base = url;
			return;
		}
		base = url.substring(0, q);
		// Empty pieces, such as those between "&&", are skipped, so "a?x&&y" prints back as
		// "a?x&y".
		for (String piece : url.substring(q + 1).split("&")) {
			if (piece.length() == 0) {
				continue;
			}
			// The split is at the first '=', so "q=a=b" has the value "a=b", and "x=" has an empty
			// value rather than null.
			int eq = piece.indexOf('=');
			if (eq < 0) {
				parameters.add(new String[] {piece, null});
			}
			else {
				parameters.add(new String[] {piece.substring(0, eq), piece.substring(eq + 1)});
			}
		}
	}
	
	/**
	 * Kept for callers that build category URLs; the URL comes out the same either way.
	 */
	public void setOldStyle(boolean oldStyle) {
	}
	
	/**
	 * Replaces the value of the first pair with this name and drops any later ones; a new name
	 * goes at the end.
	 */
	public void setParameter(String name, String value) {
		// A null value is stored as empty text, so the pair prints as "name=".
		value = (value == null) ? "" : value;
		boolean found = false;
		for (int i = 0; i < parameters.size(); i++) {
			if (parameters.get(i)[0].equals(name)) {
				if (found) {
					// The i-- keeps the loop on the element that has moved into this slot.
					parameters.remove(i--);
				}
				else {
					parameters.get(i)[1] = value;
					found = true;
				}
			}
		}
		if (!found) {
			parameters.add(new String[] {name, value});
		}
	}
	
	/**
	 * Adds a pair even when the name is already there, unless the very same pair exists.
	 */
	public void addParameter(String name, String value) {
		value = (value == null) ? "" : value;
		for (String[] pair : parameters) {
			// A stored bare name never matches, because value has been made non-null above.
			if (pair[0].equals(name) && value.equals(pair[1])) {
				return;
			}
		}
		parameters.add(new String[] {name, value});
	}
	
	public boolean hasParameter(String name) {
		for (String[] pair : parameters) {
			if (pair[0].equals(name)) {
				return(true);
			}
		}
		return(false);
	}
	
	public String getParameter(String name) {
		for (String[] pair : parameters) {
			if (pair[0].equals(name)) {
				// A bare name returns null just as a missing name does; hasParameter tells the two
				// apart.
				return(pair[1]);
			}
		}
		return(null);
	}
	
	public String getUrlString() {
		StringBuilder url = new StringBuilder(base);
		for (int i = 0; i < parameters.size(); i++) {
			String[] pair = parameters.get(i);
			// The first pair gets '?' and the rest get '&'; with no pairs, only the base is
			// printed.
			url.append(i == 0 ? '?' : '&').append(pair[0]);
			if (pair[1] != null) {
				url.append('=').append(pair[1]);
			}
		}
		return(url.toString());
	}
}
