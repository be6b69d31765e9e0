/*
 * A named location choice that pairs its display text with the code sent to the site. toString
 * returns the name so a combo can show it directly, and isWorldwide marks the unrestricted choice.
 */
package garrara.auctionsieve.ebay;

/**
 * A "from preferred location" choice of one site. The code is sent as the search's location value.
 */
public class PreferredLocation {
	/**
	 * No preferred location chosen.
	 */
	public static final PreferredLocation NONE = new PreferredLocation("", "", false);
	
	public final String name;
	public final String code;
	private final boolean worldwide;
	
	public PreferredLocation(String name, String code, boolean worldwide) {
		this.name = name;
		this.code = code;
		this.worldwide = worldwide;
	}
	
	public boolean isWorldwide() {
		return(worldwide);
	}
	
	public String toString() {
		return(name);
	}
}
