/*
 * A fixed list of countries with the numeric codes used in search URLs; getCountry maps a stored
 * code back to its entry and falls back to NONE.
 */
package garrara.auctionsieve.ebay;

/**
 * A country for the "located in" and "available to" search options. The code is the number eBay
 * takes for it in the URL.
 */
public class Country {
	/**
	 * No country chosen; not in allCountries.
	 */
	public static final Country NONE = new Country("", "");
	
	/**
	 * Sorted by name.
	 */
	public static final Country[] allCountries = {
		new Country("Australia", "15"),
		new Country("Canada", "2"),
		new Country("France", "71"),
		new Country("Germany", "77"),
		new Country("United Kingdom", "3"),
		new Country("United States", "1"),
	};
	
	public final String name;
	public final String code;
	
	/**
	 * Private, so NONE and the entries in allCountries are the only instances.
	 */
	private Country(String name, String code) {
		this.name = name;
		this.code = code;
	}
	
	public String toString() {
		return(name);
	}
	
	/**
	 * The country with this code, or NONE.
	 */
	public static Country getCountry(String code) {
		for (Country country : allCountries) {
			// code.equals(null) is false, so a null code gives NONE instead of throwing, and so
			// does any code not in the list.
			if (country.code.equals(code)) {
				return(country);
			}
		}
		return(NONE);
	}
}
