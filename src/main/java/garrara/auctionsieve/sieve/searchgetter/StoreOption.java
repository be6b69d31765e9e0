/*
 * Fixed set of listing-format choices built through a private constructor, so instances are
 * compared by identity, as SearchGetter does; getValue turns a saved display string back into one
 * of them.
 */
package garrara.auctionsieve.sieve.searchgetter;

public class StoreOption
{
	public final String	displayString;
	public final String	urlCode;
	/**
	 * Same name on every instance; only the value differs, "1" for the insif options and empty for
	 * the rest.
	 */
	public final String	extraParameterName = "LH_IncludeSIF";
	public String		extraParameterValue = "";

	public static final StoreOption	CLASSIFIED = new StoreOption(
			"Classified ads", "classified", "");
	public static final StoreOption	SALE = new StoreOption(
			"Sale items", "pifs", "");
	public static final StoreOption	ALL_ITEMS = new StoreOption(
			"All items", "insif", "1");
	public static final StoreOption	AUCTIONS = new StoreOption(
			"Auction", "insif", "1");
	public static final StoreOption	BINS = new StoreOption(
			"Buy It Now", "insif", "1");
	public static final StoreOption	AUCTION_AND_BINS = new StoreOption(
			"Auction with a BIN", "insif", "1");
	
	/**
	 * ALL_ITEMS and SALE are left out, so getValue returns ALL_ITEMS for both of their display
	 * strings, which is how an old Sale items setting becomes ALL_ITEMS on loading.
	 */
	public static final StoreOption[]	allStoreOptions = {
		AUCTIONS, BINS, AUCTION_AND_BINS, CLASSIFIED
	};

	private StoreOption(String theDisplayString, String theUrlCode,
			String theExtraParameterValue)
	{
		this.displayString = theDisplayString;
		this.urlCode = theUrlCode;
		this.extraParameterValue = theExtraParameterValue;
	}

	@Override
	public String toString()
	{
		return displayString;
	}
	
	public boolean usesExtraParameter()
	{
		return this.extraParameterValue != "";
	}
	
	public static StoreOption getValue(String theDisplayString)
	{
		for ( StoreOption storeOption: StoreOption.allStoreOptions )
		{
			if ( storeOption.displayString.equals(theDisplayString) )
			{
				return storeOption;
			}
		}
		// Anything not in allStoreOptions falls back to ALL_ITEMS.
		return ALL_ITEMS;
	}
}
