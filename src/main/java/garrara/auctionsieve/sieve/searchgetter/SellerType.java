/*
 * Seller-type choices, each pairing the value saved in properties and sent as LH_SellerType with
 * the label that toString shows.
 */
package garrara.auctionsieve.sieve.searchgetter;

public enum SellerType
{
	UNSPECIFIED(	"",		""),
	PRIVATE(	"1",	"Private"),
	BUSINESS(	"2",	"Business");
	
	String	parameterValue;
	private String displayName;

	private SellerType(String theParameterValue, String theDisplayName)
	{
		this.parameterValue = theParameterValue;
		this.displayName = theDisplayName;
	}
	
	/**
	 * Matches the parameter value exactly and returns null for anything unmatched, so callers must
	 * handle null.
	 */
	public static SellerType getFromValue(String theSellerTypeString)
	{
		for ( SellerType type: values() )
		{
			if ( type.parameterValue.equals(theSellerTypeString) )
			{
				return type;
			}
		}
		return null;
	}
	
	@Override
	public String toString()
	{
		return displayName;
	}
	
	public static final SellerType[] validSellerTypes = { PRIVATE, BUSINESS };
}
