/*
 * Keeps three independent location limits for a search; each setter turns null into the type's
 * NONE value, so the getters and code checks never meet null. A limit counts as set when its code
 * is non-empty. getLocationType reports which one the search describes, with located in taking
 * precedence.
 */
package garrara.auctionsieve.sieve.searchgetter;

import garrara.auctionsieve.ebay.Country;
import garrara.auctionsieve.ebay.PreferredLocation;

/**
 * The location limit of a search: items located in a country, available to a country, or from a
 * preferred location. The getters never return null; unset is Country.NONE or PreferredLocation.NONE.
 */
public class SearchOptionLocation
{
	/**
	 * The order is fixed: index 0 located in, 1 available to, 2 preferred location.
	 */
	public static final String[] locationTypes = { "located in", "available to", "from preferred location" };
	
	private Country locatedIn = Country.NONE;
	private Country availableTo = Country.NONE;
	private PreferredLocation preferredLocation = PreferredLocation.NONE;
	
	public void setLocatedIn(Country theCountry)
	{
		// Null resets the limit to Country.NONE instead of being stored.
		this.locatedIn = (theCountry == null) ? Country.NONE : theCountry;
	}
	
	public Country getLocatedIn()
	{
		return locatedIn;
	}
	
	public boolean isLocatedInSet()
	{
		return !locatedIn.code.isEmpty();
	}
	
	public void setAvailableTo(Country theCountry)
	{
		this.availableTo = (theCountry == null) ? Country.NONE : theCountry;
	}
	
	public Country getAvailableTo()
	{
		return availableTo;
	}
	
	public boolean isAvailableToSet()
	{
		return !availableTo.code.isEmpty();
	}
	
	public void setPreferredLocation(PreferredLocation thePreferredLocation)
	{
		this.preferredLocation = (thePreferredLocation == null) ? PreferredLocation.NONE : thePreferredLocation;
	}
	
	public PreferredLocation getPreferredLocation()
	{
		return preferredLocation;
	}
	
	public boolean isPreferredLocationSet()
	{
		return !preferredLocation.code.isEmpty();
	}
	
	/**
	 * True when any of the three limits is set; getLocationType alone cannot tell this, since
	 * nothing set also gives "located in".
	 */
	public boolean isOptionBeingUsed()
	{
		return isLocatedInSet() || isAvailableToSet() || isPreferredLocationSet();
	}
	
	/**
	 * The locationTypes entry of the first one set, in the order the search uses them.
	 */
	public String getLocationType()
	{
		// Located in wins whenever it is set; available to is reported only without it.
		if ( !isLocatedInSet() && isAvailableToSet() )
		{
			return locationTypes[1];
		}
		// Preferred location counts only when neither country limit is set.
		if ( !isLocatedInSet() && !isAvailableToSet() && isPreferredLocationSet() )
		{
			return locationTypes[2];
		}
		// Reached when located in is set, and also when nothing is set.
		return locationTypes[0];
	}
}
