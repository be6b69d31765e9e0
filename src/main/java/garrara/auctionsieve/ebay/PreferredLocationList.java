/*
 * Builds one fixed list of location choices per site from three templates. Each list starts with
 * the country alone and ends with Worldwide, and the regional ones put North America or European
 * Union between them. Lookup by code walks the list and falls back to PreferredLocation.NONE, so
 * an unknown or stored code that no entry has never yields null. The same code means the same
 * scope in every list: 1 is the country entry, 3 the region entry and 2 Worldwide.
 */
package garrara.auctionsieve.ebay;

/**
 * The preferred locations each site offers. EbaySite's constants read these lists while they are
 * built, so nothing here may refer to EbaySite.
 */
public class PreferredLocationList {
	public static final PreferredLocationList PREFERRED_LOCATIONS_US = northAmerica("United States");
	public static final PreferredLocationList PREFERRED_LOCATIONS_UK = europe("UK");
	public static final PreferredLocationList PREFERRED_LOCATIONS_AU = countryOnly("Australia");
	public static final PreferredLocationList PREFERRED_LOCATIONS_AUSTRIA = europe("Austria");
	/**
	 * Both Belgian sites get equal but separate lists, so comparing entries by identity across
	 * them never matches.
	 */
	public static final PreferredLocationList PREFERRED_LOCATIONS_BEFR = europe("Belgium");
	public static final PreferredLocationList PREFERRED_LOCATIONS_BENL = europe("Belgium");
	public static final PreferredLocationList PREFERRED_LOCATIONS_CANADA = northAmerica("Canada");
	public static final PreferredLocationList PREFERRED_LOCATIONS_FRANCE = europe("France");
	public static final PreferredLocationList PREFERRED_LOCATIONS_GERMANY = europe("Germany");
	public static final PreferredLocationList PREFERRED_LOCATIONS_INDIA = countryOnly("India");
	public static final PreferredLocationList PREFERRED_LOCATIONS_IRELAND = europe("Ireland");
	public static final PreferredLocationList PREFERRED_LOCATIONS_ITALY = europe("Italy");
	public static final PreferredLocationList PREFERRED_LOCATIONS_NETHERLANDS = europe("Netherlands");
	public static final PreferredLocationList PREFERRED_LOCATIONS_POLAND = europe("Poland");
	public static final PreferredLocationList PREFERRED_LOCATIONS_SINGAPORE = countryOnly("Singapore");
	public static final PreferredLocationList PREFERRED_LOCATIONS_SPAIN = europe("Spain");
	public static final PreferredLocationList PREFERRED_LOCATIONS_SWITZERLAND = europe("Switzerland");
	
	/**
	 * Held without copying, so the array passed in is the one getPreferredLocations hands out.
	 */
	private final PreferredLocation[] preferredLocations;
	
	public PreferredLocationList(PreferredLocation... preferredLocations) {
		this.preferredLocations = preferredLocations;
	}
	
	/**
	 * The same instances on every call, so a combo can select them again by identity.
	 */
	public PreferredLocation[] getPreferredLocations() {
		return(preferredLocations);
	}
	
	/**
	 * The entry with this code, or PreferredLocation.NONE.
	 */
	public PreferredLocation getPreferredLocation(String code) {
		// Compares with equals on the entry's code, so a null code matches nothing and gives NONE;
		// the first entry with a matching code wins.
		for (PreferredLocation location : preferredLocations) {
			if (location.code.equals(code)) {
				return(location);
			}
		}
		return(PreferredLocation.NONE);
	}
	
	/**
	 * No region entry is added, so a stored code 3 from a regional list maps to NONE here, while 1
	 * and 2 keep their meaning.
	 */
	private static PreferredLocationList countryOnly(String country) {
		return(new PreferredLocationList(new PreferredLocation(country + " only", "1", false),
				new PreferredLocation("Worldwide", "2", true)));
	}
	
	private static PreferredLocationList northAmerica(String country) {
		return(new PreferredLocationList(new PreferredLocation(country + " only", "1", false),
				new PreferredLocation("North America", "3", false),
				new PreferredLocation("Worldwide", "2", true)));
	}
	
	private static PreferredLocationList europe(String country) {
		return(new PreferredLocationList(new PreferredLocation(country + " only", "1", false),
				new PreferredLocation("European Union", "3", false),
				new PreferredLocation("Worldwide", "2", true)));
	}
}
