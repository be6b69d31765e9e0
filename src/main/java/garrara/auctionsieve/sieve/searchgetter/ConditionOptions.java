/*
 * Holds three condition flags for a search, turns the ticked ones into a URL-ready list of
 * condition codes, and reads and writes them under a caller's key prefix in a properties store.
 */
package garrara.auctionsieve.sieve.searchgetter;

import garrara.io.HBProperties;

/**
 * The item conditions a search is limited to; none ticked means any condition.
 */
public class ConditionOptions
{
	public boolean conditionNew = false;
	public boolean conditionUsed = false;
	public boolean conditionUnspecified = false;
	
	public boolean beingUsed()
	{
		return conditionNew || conditionUsed || conditionUnspecified;
	}
	
	/**
	 * The condition codes of the ticked boxes joined by an encoded '|', e.g. "3%7C10" for new and
	 * unspecified.
	 */
	public String getOptionValues()
	{
		StringBuilder values = new StringBuilder();
		// A null entry marks an unticked box; the codes always come out in this fixed order.
		String[] codes = { conditionNew ? "3" : null, conditionUsed ? "4" : null, conditionUnspecified ? "10" : null };
		for ( String code: codes )
		{
			if ( code != null )
			{
				// The separator goes only between codes, so one ticked box gives a single code and
				// none gives an empty string.
				values.append(values.length() == 0 ? "" : "%7C").append(code);
			}
		}
		return values.toString();
	}
	
	public void readFromPropertiesWithPrefix(HBProperties props, String prefix)
	{
		// Each flag has its own key after the prefix, so several option sets can share one
		// properties store under different prefixes.
		this.conditionNew = props.getProperty(prefix + "conditionNew", false);
		this.conditionUsed = props.getProperty(prefix + "conditionUsed", false);
		this.conditionUnspecified = props.getProperty(prefix + "conditionUnspecified", false);
	}
	
	public void writeToPropertiesWithPrefix(HBProperties props, String prefix)
	{
		props.setProperty(prefix + "conditionNew", this.conditionNew);
		props.setProperty(prefix + "conditionUsed", this.conditionUsed);
		props.setProperty(prefix + "conditionUnspecified", this.conditionUnspecified);
	}
}
