/*
 * Holds the seller-type filter of a search and persists it as the type's parameter value under the
 * prefix plus sellerType; an absent key reads as the empty string, which matches UNSPECIFIED.
 */
package garrara.auctionsieve.sieve.searchgetter;

import garrara.io.HBProperties;

public class SellerOptions
{
	public SellerType sellerType = SellerType.UNSPECIFIED;
	
	public void readFromPropertiesWithPrefix(HBProperties props, String prefix)
	{
		String sellerTypeString = props.getProperty(prefix + "sellerType", "");
		this.sellerType = SellerType.getFromValue(sellerTypeString);
		// Unknown stored values are reported on standard error and reset, so beingUsed stays
		// false.
		if ( sellerType == null )
		{
			System.err.println("Unknown sellerType " + sellerTypeString
					+ " in sieve (should be 1 or 2)");
			this.sellerType = SellerType.UNSPECIFIED;
		}
	}
	
	public void writeToPropertiesWithPrefix(HBProperties props, String thePrefix)
	{
		props.setProperty(thePrefix + "sellerType", sellerType.parameterValue); 
	}
	
	public boolean beingUsed()
	{
		return this.sellerType != SellerType.UNSPECIFIED;
	}
}
