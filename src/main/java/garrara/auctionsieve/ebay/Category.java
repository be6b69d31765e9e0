/*
 * Pairs an eBay category id with the site it belongs to and converts lists of them to and from
 * text separated by spaces; getFullId writes each entry and getCategories reads it back.
 */
package garrara.auctionsieve.ebay;

import java.util.ArrayList;

/**
 * An eBay category number on a given site. Lists of them are written as "11450 uk:267", where a
 * plain number is on the US site.
 */
public class Category {
	public final EbaySite ebaySite;
	public final String id;
	
	public Category(EbaySite ebaySite, String id) {
		// A null site falls back to the US site, so ebaySite is never null and getFullId can
		// always call it.
		this.ebaySite = (ebaySite == null) ? EbaySite.US : ebaySite;
		this.id = id;
	}
	
	/**
	 * The id, prefixed by the site's country code and ':' for any site but the US.
	 */
	public String getFullId() {
		String countryCode = ebaySite.getCountryCode();
		// An empty country code gives the bare id, such as "11450"; any other code gives a
		// prefixed id, such as "uk:267".
		return(countryCode.length() == 0 ? id : countryCode + ":" + id);
	}
	
	public String toString() {
		return(getFullId());
	}
	
	/**
	 * Splits on whitespace and commas. Never null.
	 */
	public static ArrayList<Category> getCategories(String list) {
		ArrayList<Category> categories = new ArrayList<Category>();
		if (list == null) {
			return(categories);
		}
		// For example, "11450, uk:267" gives two tokens; a leading separator produces an empty
		// first token, which is why empty tokens are skipped.
		for (String token : list.split("[\\s,]+")) {
			if (token.length() == 0) {
				continue;
			}
			int colon = token.indexOf(':');
			if (colon < 0) {
				categories.add(new Category(EbaySite.US, token));
			}
			else {
				// Only the first colon splits the token, so "uk:1:2" keeps the id "1:2"; the site
				// for the prefix comes from EbaySite.get.
				categories.add(new Category(EbaySite.get(token.substring(0, colon)), token.substring(colon + 1)));
			}
		}
		return(categories);
	}
	
	/**
	 * The full ids joined by spaces; getCategories reads it back.
	 */
	public static String categoryListToIdList(ArrayList<Category> categories) {
		StringBuilder list = new StringBuilder();
		if (categories != null) {
			for (Category category : categories) {
				if (list.length() > 0) {
					list.append(' ');
				}
				list.append(category.getFullId());
			}
		}
		return(list.toString());
	}
}
