/*
 * Holds one sieve's settings and hands out its word lists and seen-id store. The file constructor
 * rebuilds everything from the info properties, and the name constructor starts an empty sieve.
 * save() writes the info file back with the same keys, followed by the word lists if they are
 * loaded. The three stores are created lazily under the sieve's lock and live beside the info
 * file, named from one prefix.
 */
package garrara.auctionsieve.sieve;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.ebay.Category;
import garrara.auctionsieve.filter.Filters;
import garrara.auctionsieve.sieve.searchgetter.AuctionEndingTime;
import garrara.auctionsieve.sieve.searchgetter.SearchGetter;
import garrara.io.HBProperties;
import garrara.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A named set of searches and categories with its catch words, trash words, filters and layout.
 * The settings live in the info file in the sieve storage folder; the word lists and the seen
 * items have files of their own and are loaded on first use. Equality is identity.
 */
public class Sieve implements Comparable<Sieve>
{
	public String name;
	/** Tag words separated by single spaces; "" means no tags. */
	public String tags = "";
	/**
	 * Derived from tags by setTags(); save() rebuilds it, so assigning tags directly leaves this
	 * list stale until then.
	 */
	public List<String> tagList = new ArrayList<String>();
	public ArrayList<SearchGetter> searchGetters = new ArrayList<SearchGetter>();
	public ArrayList<Category> categories = new ArrayList<Category>();
	public Filters filters = new Filters();
	public final SieveLayoutDetails sieveLayoutDetails = new SieveLayoutDetails();
	/** The time frame of the current or latest retrieval. */
	public AuctionEndingTime lastEndingTime = AuctionEndingTime.ALL;
	public final SieveFileNames sieveFileNames;

	private CatchWordDB catchWordDB;
	private TrashWordDB trashWordDB;
	private SeenItemsDB seenItemsDB;

	/**
	 * Loads a stored sieve from its info file. On any error the trace is printed and name stays
	 * null, which tells SieveList to leave the sieve out.
	 */
	public Sieve(SieveFileNames sieveFileNames)
	{
		this.sieveFileNames = sieveFileNames;
		try
		{
			HBProperties props = new HBProperties();
			InputStream in = new FileInputStream(file(sieveFileNames.getInfoFileName()));
			try
			{
				props.load(in);
			}
			finally
			{
				in.close();
			}
			setTags(props.getProperty("tags", ""));
			categories = Category.getCategories(props.getProperty("categoryList", ""));
			String count = props.getProperty("searchGetterCount");
			if (count == null)
			{
				// a file from an older version holds one search without a prefix
				searchGetters.add(readSearchGetter(props, ""));
			}
			else
			{
				// A count n means keys prefixed searchGetter.0. up to searchGetter.(n-1).; a count
				// that is not a number throws, and the sieve is dropped.
				int n = Integer.parseInt(count.trim());
				for (int i = 0; i < n; i++)
					searchGetters.add(readSearchGetter(props, "searchGetter." + i + "."));
			}
			filters.readFromPropertiesWithPrefix(props, "filter.");
			sieveLayoutDetails.readFromPropertiesWithPrefix(props, "layout.");
			lastEndingTime = AuctionEndingTime.fromName(props.getProperty("lastEndingTime"));
			// set last, so a failure above leaves it null
			name = props.getProperty("name", sieveFileNames.getFileNamePrefix());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			name = null;
		}
	}

	/**
	 * A new sieve with the next free file-name prefix. It is neither saved nor added to SieveList
	 * here; the caller does both.
	 */
	public Sieve(String name, ArrayList<Category> categories)
	{
		this.name = name;
		// A null list keeps the empty default, so categories is never null here.
		if (categories != null) this.categories = categories;
		// Passing false makes the returned string the prefix itself, not an info file name.
		this.sieveFileNames = new SieveFileNames(SieveList.getInstance().getNextFilenamePrefix(), false);
	}

	private static SearchGetter readSearchGetter(HBProperties props, String prefix)
	{
		SearchGetter searchGetter = new SearchGetter();
		searchGetter.readFromPropertiesWithPrefix(props, prefix);
		return searchGetter;
	}

	private void setTags(String newTags)
	{
		tags = StringUtils.collapseWhitespace(newTags);
		// An empty string gives an empty list rather than the single empty element that split
		// would return.
		tagList = tags.length() == 0 ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(tags.split(" ")));
	}

	private static File file(String fileName)
	{
		// Resolved against the storage folder at each call, so a changed folder setting applies to
		// later reads and writes.
		return new File(AuctionSieveOptions.instance.sieveStorageDir, fileName);
	}

	/**
	 * Writes the info file, and the word lists if they are loaded.
	 */
	public void save()
	{
		// Normalises tags and rebuilds tagList before they are stored.
		setTags(tags);
		HBProperties props = new HBProperties();
		props.setPropertyWithNullCheck("name", name);
		props.setProperty("tags", tags);
		props.setProperty("categoryList", Category.categoryListToIdList(categories));
		props.setProperty("searchGetterCount", Integer.toString(searchGetters.size()));
		for (int i = 0; i < searchGetters.size(); i++)
			searchGetters.get(i).writeToPropertiesWithPrefix(props, "searchGetter." + i + ".");
		filters.writeToPropertiesWithPrefix(props, "filter.");
		sieveLayoutDetails.writeToPropertiesWithPrefix(props, "layout.");
		// Stored by constant name; the file constructor reads it back with fromName.
		props.setProperty("lastEndingTime", lastEndingTime.name());
		try
		{
			OutputStream out = new FileOutputStream(file(sieveFileNames.getInfoFileName()));
			try
			{
				props.store(out, "AuctionSieve sieve");
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			// A failed info write is only reported; the word lists below are still written.
			AuctionSieve.showGenericExceptionMessage("saving the sieve '" + name + "'", e);
		}
		// Locked like the lazy getters, so a store cannot be created while these fields are
		// checked.
		synchronized (this)
		{
			if (catchWordDB != null) catchWordDB.writeOut();
			if (trashWordDB != null) trashWordDB.writeOut();
		}
	}

	/**
	 * Re-reads the word lists into the same list objects, and drops the seen items so they are
	 * read again on next use. The info file is not re-read.
	 */
	public synchronized void refresh()
	{
		if (catchWordDB != null) catchWordDB.read();
		if (trashWordDB != null) trashWordDB.read();
		seenItemsDB = null;
	}

	/**
	 * Deletes the sieve's files; missing ones are skipped.
	 */
	public void delete()
	{
		// File.delete results are ignored. Stores already loaded stay in memory, and a later
		// save() or word-list change writes their files again.
		file(sieveFileNames.getInfoFileName()).delete();
		file(sieveFileNames.getCatchFileName()).delete();
		file(sieveFileNames.getTrashFileName()).delete();
		file(sieveFileNames.getSeenFileName()).delete();
	}

	public synchronized CatchWordDB getCatchWordDB()
	{
		if (catchWordDB == null) catchWordDB = new CatchWordDB(file(sieveFileNames.getCatchFileName()));
		return catchWordDB;
	}

	public synchronized TrashWordDB getTrashWordDB()
	{
		if (trashWordDB == null) trashWordDB = new TrashWordDB(file(sieveFileNames.getTrashFileName()));
		return trashWordDB;
	}

	public synchronized SeenItemsDB getSeenItemsDB()
	{
		// Recreated after refresh(), which reads the file anew.
		if (seenItemsDB == null) seenItemsDB = new SeenItemsDB(file(sieveFileNames.getSeenFileName()));
		return seenItemsDB;
	}

	/**
	 * A new list of the searches in order, then one getter per category.
	 */
	public ArrayList<Getter> getGetters()
	{
		// A copy, so changes to the returned list leave searchGetters alone.
		ArrayList<Getter> getters = new ArrayList<Getter>(searchGetters);
		getters.addAll(CategoryGetter.getCategoryGetters(categories));
		return getters;
	}

	public int compareTo(Sieve other)
	{
		// Ties break case-sensitively, then by prefix: "Apple" sorts before "apple" since 'A' is
		// below 'a', and two sieves with one name still get a fixed order.
		int result = name.compareToIgnoreCase(other.name);
		if (result == 0) result = name.compareTo(other.name);
		if (result == 0) result = sieveFileNames.getFileNamePrefix().compareTo(other.sieveFileNames.getFileNamePrefix());
		return result;
	}

	public String toString()
	{
		return name;
	}
}
