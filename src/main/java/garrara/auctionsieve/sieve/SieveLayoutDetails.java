/*
 * Holds a sieve's panel sizes, table sort settings and options-panel visibility, with a properties
 * round trip. The write and read methods use the same key names under one prefix, which Sieve
 * passes as "layout.". Renaming a key on one side alone makes the stored value fall back to the
 * current one.
 */
package garrara.auctionsieve.sieve;

import garrara.io.HBProperties;

/**
 * Where a sieve's dividers sit and how its two result tables are sorted. The sieve panel writes
 * these values and Sieve.save() stores them. A height of -1 means none stored yet, and a sorted
 * column of -1 keeps retrieval order.
 */
public class SieveLayoutDetails
{
	public boolean showSieveOptions = false;
	public int sieveOptionsPanelHeight = 200;
	/** Becomes a preferred width, so it must stay above 0. */
	public int resultsManipulationPanelWidth = 250;
	public int mainResultsPanelHeight = -1;
	public int filterPanelHeight = -1;
	public int catchWordsPanelHeight = -1;
	/**
	 * Each column index pairs with the ascending flag below it, and both are read and written
	 * together.
	 */
	public int filteredResultsSortedColumnIndex = -1;
	public boolean filteredResultsSortedAscending = true;
	public int singleWordResultsSortedColumnIndex = -1;
	public boolean singleWordResultsSortedAscending = true;

	/**
	 * Copies the four divider locations the sieve panel stores, so new sieves can start from them.
	 */
	public void copyDividerLocationsFrom(SieveLayoutDetails other)
	{
		// The options panel height, its visibility and the sort settings are not copied, so those
		// stay with each sieve.
		resultsManipulationPanelWidth = other.resultsManipulationPanelWidth;
		mainResultsPanelHeight = other.mainResultsPanelHeight;
		filterPanelHeight = other.filterPanelHeight;
		catchWordsPanelHeight = other.catchWordsPanelHeight;
	}

	/**
	 * A missing or unreadable value keeps the current one.
	 */
	public void readFromPropertiesWithPrefix(HBProperties props, String prefix)
	{
		// Booleans go through HBProperties overloads that take the current value as default, and
		// ints go through getInt below.
		showSieveOptions = props.getProperty(prefix + "showSieveOptions", showSieveOptions);
		sieveOptionsPanelHeight = getInt(props, prefix + "sieveOptionsPanelHeight", sieveOptionsPanelHeight);
		resultsManipulationPanelWidth = getInt(props, prefix + "resultsManipulationPanelWidth", resultsManipulationPanelWidth);
		mainResultsPanelHeight = getInt(props, prefix + "mainResultsPanelHeight", mainResultsPanelHeight);
		filterPanelHeight = getInt(props, prefix + "filterPanelHeight", filterPanelHeight);
		catchWordsPanelHeight = getInt(props, prefix + "catchWordsPanelHeight", catchWordsPanelHeight);
		filteredResultsSortedColumnIndex = getInt(props, prefix + "filteredResultsSortedColumnIndex", filteredResultsSortedColumnIndex);
		filteredResultsSortedAscending = props.getProperty(prefix + "filteredResultsSortedAscending", filteredResultsSortedAscending);
		singleWordResultsSortedColumnIndex = getInt(props, prefix + "singleWordResultsSortedColumnIndex", singleWordResultsSortedColumnIndex);
		singleWordResultsSortedAscending = props.getProperty(prefix + "singleWordResultsSortedAscending", singleWordResultsSortedAscending);
	}

	public void writeToPropertiesWithPrefix(HBProperties props, String prefix)
	{
		props.setProperty(prefix + "showSieveOptions", showSieveOptions);
		// Ints are stored as decimal text, the form getInt parses back.
		props.setProperty(prefix + "sieveOptionsPanelHeight", Integer.toString(sieveOptionsPanelHeight));
		props.setProperty(prefix + "resultsManipulationPanelWidth", Integer.toString(resultsManipulationPanelWidth));
		props.setProperty(prefix + "mainResultsPanelHeight", Integer.toString(mainResultsPanelHeight));
		props.setProperty(prefix + "filterPanelHeight", Integer.toString(filterPanelHeight));
		props.setProperty(prefix + "catchWordsPanelHeight", Integer.toString(catchWordsPanelHeight));
		props.setProperty(prefix + "filteredResultsSortedColumnIndex", Integer.toString(filteredResultsSortedColumnIndex));
		props.setProperty(prefix + "filteredResultsSortedAscending", filteredResultsSortedAscending);
		props.setProperty(prefix + "singleWordResultsSortedColumnIndex", Integer.toString(singleWordResultsSortedColumnIndex));
		props.setProperty(prefix + "singleWordResultsSortedAscending", singleWordResultsSortedAscending);
	}

	private static int getInt(HBProperties props, String key, int defaultValue)
	{
		try
		{
			// A null from getProperty makes trim throw, and text such as "12px" fails parseInt;
			// both are caught and give defaultValue. Surrounding spaces are allowed, so " 250 "
			// reads as 250.
			return Integer.parseInt(props.getProperty(key).trim());
		}
		catch (RuntimeException e)
		{
			return defaultValue;
		}
	}
}
