/*
 * A named boolean setting with its checkbox text and tooltip; enabled starts false and is changed
 * in place.
 */
package garrara.auctionsieve.filter;

/**
 * One on/off filter of a sieve. An enabled filter removes items from the main results only.
 */
public class Filter
{
	public final String key;
	public final String label;
	public final String toolTip;
	public boolean enabled = false;

	public Filter(String key, String label, String toolTip)
	{
		this.key = key;
		this.label = label;
		this.toolTip = toolTip;
	}
}
