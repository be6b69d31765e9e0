/*
 * Lists the filters of one sieve and copies their enabled flags to and from properties. A new
 * filter needs both a field and a place in the list, because iteration, loading and saving all go
 * through the list.
 */
package garrara.auctionsieve.filter;

import garrara.io.HBProperties;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The filters of one sieve, in display order. Each is stored as a boolean under the caller's
 * prefix plus the filter's key.
 */
public class Filters implements Iterable<Filter>
{
	public static final String IGNORE_SEEN = "ignoreSeen";

	public final Filter ignoreSeen = new Filter(IGNORE_SEEN, "Ignore auctions already seen", "Hide auctions this sieve has retrieved before");

	/**
	 * Unmodifiable, so removing through the iterator throws UnsupportedOperationException.
	 */
	private final List<Filter> all = Collections.unmodifiableList(Arrays.asList(ignoreSeen));

	public Iterator<Filter> iterator()
	{
		return all.iterator();
	}

	public void readFromPropertiesWithPrefix(HBProperties props, String prefix)
	{
		for (Filter filter : all)
			filter.enabled = props.getProperty(prefix + filter.key, false);
	}

	public void writeToPropertiesWithPrefix(HBProperties props, String prefix)
	{
		for (Filter filter : all)
			props.setProperty(prefix + filter.key, filter.enabled);
	}
}
