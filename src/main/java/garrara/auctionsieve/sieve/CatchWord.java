/*
 * Pairs a lowercase catch word with a weight that can change in place; CatchWordDB creates these
 * and keeps them ordered.
 */
package garrara.auctionsieve.sieve;

/**
 * One entry of a sieve's catch word list. Equality is identity: the results table finds a heading
 * row by the very object.
 */
public class CatchWord
{
	/** The lowercase word or phrase looked for in item titles. */
	public final String value;
	public Weight weight;

	public CatchWord(String value, Weight weight)
	{
		this.value = value;
		this.weight = weight;
	}

	public String toString()
	{
		return value;
	}
}
