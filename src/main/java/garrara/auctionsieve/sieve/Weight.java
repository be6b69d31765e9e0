/*
 * Ranks how strongly a catch word claims an item and gives each rank the symbol shown in the
 * weight column.
 */
package garrara.auctionsieve.sieve;

/**
 * How strongly a catch word claims an item, lowest first. When several catch words match an item,
 * the highest weight owns it; on a tie the word higher in the list wins.
 */
public enum Weight
{
	/**
	 * Declaration order is the ranking, since AuctionResults compares weights with compareTo,
	 * which follows enum order; reordering these changes which word wins.
	 */
	VERY_LOW("--"), LOW("-"), NORMAL("0"), HIGH("+"), VERY_HIGH("++");

	private final String symbol;

	Weight(String symbol)
	{
		this.symbol = symbol;
	}

	/**
	 * The symbol shown in the weight column.
	 */
	public String toString()
	{
		return symbol;
	}

	/**
	 * Looks a weight up by its constant name; null or an unknown name gives NORMAL.
	 */
	public static Weight fromName(String name)
	{
		for (Weight weight : values())
			if (weight.name().equals(name)) return weight;
		return NORMAL;
	}
}
