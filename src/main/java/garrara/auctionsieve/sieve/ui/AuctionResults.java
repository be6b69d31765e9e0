/*
 * Builds the filtered result list from one retrieval's items, rereading the sieve's trash words,
 * catch words and seen filter on every resort, so edits show on the next call. Items are filtered,
 * then sorted, then grouped, so each group keeps the sort order. A separate single-word view
 * searches all items, trashed and seen ones included, with its own sort, which starts from the
 * sieve's layout details.
 */
package garrara.auctionsieve.sieve.ui;

import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.sieve.CatchWord;
import garrara.auctionsieve.sieve.Sieve;
import garrara.auctionsieve.sieve.SeenItemsDB;
import garrara.util.StringUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;

/**
 * The items of one retrieval for one sieve, sieved through its trash words, filters and catch
 * words on every resort. Which items the sieve had seen before is taken once, at construction, so
 * refilters after this run's items are marked as seen still show them.
 */
public class AuctionResults
{
	/** The number of heading rows in the list from the latest resort. */
	public int catchWordHeadingCount = 0;
	/** The ignore-seen state the latest resort used. */
	public boolean ignoreSeenFilterBeingApplied;

	private final Sieve sieve;
	private final ArrayList<EbayItem> allAuctions;
	/**
	 * Ids found in the seen-items store at construction; addToAlreadySeen never changes it, so
	 * getAuctionsSeenBeforeCount stays fixed.
	 */
	private final HashSet<String> seenBeforeIds = new HashSet<String>();
	private int singleWordSortColumn;
	private boolean singleWordSortAscending;

	public AuctionResults(Sieve sieve, ArrayList<EbayItem> ebayItems)
	{
		this.sieve = sieve;
		// a copy, since the retriever may go on adding to its own list
		this.allAuctions = new ArrayList<EbayItem>(ebayItems);
		SeenItemsDB seenItemsDB = sieve.getSeenItemsDB();
		for (EbayItem item : allAuctions)
			if (seenItemsDB.contains(item.id)) seenBeforeIds.add(item.id);
		// Set here so the flag holds a value before the first resort.
		this.ignoreSeenFilterBeingApplied = sieve.filters.ignoreSeen.enabled;
		this.singleWordSortColumn = sieve.sieveLayoutDetails.singleWordResultsSortedColumnIndex;
		this.singleWordSortAscending = sieve.sieveLayoutDetails.singleWordResultsSortedAscending;
	}

	/**
	 * Returns a new list of CatchWord heading rows and EbayItems. Items with a trash word in the
	 * title, and seen items while that filter is on, are left out. The rest are sorted, then each
	 * goes to the matching catch word with the highest weight, the first in the list on a tie.
	 * Each catch word that got items is followed by them, in list order; unmatched items come last
	 * without a heading.
	 */
	public ArrayList<Object> resort(int sortColumn, boolean ascending)
	{
		ArrayList<String> trashWords = sieve.getTrashWordDB().trashWords;
		ArrayList<CatchWord> catchWords = sieve.getCatchWordDB().catchWords;
		ignoreSeenFilterBeingApplied = sieve.filters.ignoreSeen.enabled;

		ArrayList<EbayItem> items = new ArrayList<EbayItem>();
		for (EbayItem item : allAuctions)
		{
			if (ignoreSeenFilterBeingApplied && seenBeforeIds.contains(item.id)) continue;
			// The title is lowercased but the trash word is not, so only a lowercase trash word
			// can match; matching is by substring, so "case" also drops "showcase".
			if (!containsAny(lowercaseTitle(item), trashWords)) items.add(item);
		}
		// Sorting before grouping keeps the chosen order inside every group, as items are appended
		// in sorted order.
		sort(items, sortColumn, ascending);

		ArrayList<ArrayList<EbayItem>> groups = new ArrayList<ArrayList<EbayItem>>();
		for (int i = 0; i < catchWords.size(); i++)
			groups.add(new ArrayList<EbayItem>());
		ArrayList<EbayItem> unmatched = new ArrayList<EbayItem>();
		for (EbayItem item : items)
		{
			String title = lowercaseTitle(item);
			// Index of the owning catch word; -1 while none matches.
			int owner = -1;
			for (int i = 0; i < catchWords.size(); i++)
			{
				CatchWord catchWord = catchWords.get(i);
				// Strictly greater means a later word of equal weight never takes the item.
				// Example: words [lamp NORMAL, brass HIGH, old HIGH] and title "old brass lamp"
				// give owner 0, then 1, and "old" only ties, so brass keeps it.
				if (title.contains(catchWord.value) && (owner == -1 || catchWord.weight.compareTo(catchWords.get(owner).weight) > 0))
					owner = i;
			}
			(owner == -1 ? unmatched : groups.get(owner)).add(item);
		}

		ArrayList<Object> result = new ArrayList<Object>();
		// Reset before counting, since the field still holds the previous resort's count.
		catchWordHeadingCount = 0;
		for (int i = 0; i < catchWords.size(); i++)
		{
			// A catch word that owns no item gets no heading row.
			if (groups.get(i).isEmpty()) continue;
			result.add(catchWords.get(i));
			result.addAll(groups.get(i));
			catchWordHeadingCount++;
		}
		// Unmatched items follow all groups, with no heading row of their own.
		result.addAll(unmatched);
		return result;
	}

	/**
	 * Stores the sort getWordFiltered uses.
	 */
	public void resortForSingleWord(int sortColumn, boolean ascending)
	{
		// Nothing is resorted here; the new order applies from the next getWordFiltered call.
		singleWordSortColumn = sortColumn;
		singleWordSortAscending = ascending;
	}

	/**
	 * Every item whose title contains the word, trashed and seen ones included, in the single-word
	 * sort. A null or empty word gives an empty list.
	 */
	public ArrayList<EbayItem> getWordFiltered(String word)
	{
		ArrayList<EbayItem> items = new ArrayList<EbayItem>();
		if (StringUtils.isEmpty(word)) return items;
		// The word is lowercased here, unlike trash and catch words in resort, so this search
		// ignores case.
		String lowercaseWord = word.toLowerCase();
		for (EbayItem item : allAuctions)
			if (lowercaseTitle(item).contains(lowercaseWord)) items.add(item);
		sort(items, singleWordSortColumn, singleWordSortAscending);
		return items;
	}

	/**
	 * Marks every item of this retrieval as seen by the sieve; the snapshot taken at construction
	 * stays as it was.
	 */
	public void addToAlreadySeen()
	{
		// Every item of the retrieval is added, trashed ones included.
		ArrayList<String> ids = new ArrayList<String>();
		for (EbayItem item : allAuctions)
			ids.add(item.id);
		sieve.getSeenItemsDB().addAll(ids);
	}

	public int getAllAuctionsSize()
	{
		return allAuctions.size();
	}

	public ArrayList<EbayItem> getAllAuctions()
	{
		// A copy, so callers can't change the list that resort reads.
		return new ArrayList<EbayItem>(allAuctions);
	}

	public int getAuctionsSeenBeforeCount()
	{
		return seenBeforeIds.size();
	}

	/**
	 * A stable sort by the table column; a column that can't be sorted keeps retrieval order.
	 */
	private static void sort(ArrayList<EbayItem> items, int column, boolean ascending)
	{
		Comparator<EbayItem> comparator = ResultsTableModel.getComparator(column);
		if (comparator == null) return;
		// reversed() flips only the comparison, so items that compare equal keep retrieval order
		// in both directions.
		items.sort(ascending ? comparator : comparator.reversed());
	}

	private static String lowercaseTitle(EbayItem item)
	{
		// A null title is handled as an empty title rather than failing.
		return item.title == null ? "" : item.title.toLowerCase();
	}

	private static boolean containsAny(String text, ArrayList<String> words)
	{
		for (String word : words)
			if (text.contains(word)) return true;
		return false;
	}
}
