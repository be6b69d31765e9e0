/*
 * Remembers item ids across runs: the constructor loads the file into a set, and addAll() grows
 * the set and appends only the new ids. The methods share one lock, so callers on different
 * threads see one consistent set.
 */
package garrara.auctionsieve.sieve;

import garrara.auctionsieve.AuctionSieve;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * The ids of every eBay item a sieve has retrieved, kept in a UTF-8 file with one id per line that
 * is only ever appended to.
 */
public class SeenItemsDB
{
	private final HashSet<String> ids = new HashSet<String>();
	private final File file;

	SeenItemsDB(File file)
	{
		this.file = file;
		if (!file.exists()) return;
		try
		{
			ids.addAll(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
			// A blank line would otherwise count as a seen id.
			ids.remove("");
		}
		catch (IOException e)
		{
			AuctionSieve.showGenericExceptionMessage("reading the auctions already seen", e);
		}
	}

	public synchronized boolean contains(String itemId)
	{
		return itemId != null && ids.contains(itemId);
	}

	/**
	 * Adds the ids not seen before, appends them to the file and returns how many there were.
	 */
	public synchronized int addAll(Collection<String> itemIds)
	{
		ArrayList<String> newIds = new ArrayList<String>();
		for (String id : itemIds)
			if (id != null && id.length() != 0 && ids.add(id)) newIds.add(id);
		try
		{
			Files.write(file.toPath(), newIds, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		catch (IOException e)
		{
			AuctionSieve.showGenericExceptionMessage("saving the auctions already seen", e);
		}
		return newIds.size();
	}

	public synchronized int size()
	{
		return ids.size();
	}
}
