/*
 * Checks how AuctionResults groups items under catch-word headings, drops trash-word matches and
 * sorts within each group. resort returns one flat row list in which a heading's word comes before
 * its items. The rows helper brackets headings so the whole order can be compared as strings.
 */
package garrara.auctionsieve.sieve.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.sieve.CatchWordDB;
import garrara.auctionsieve.sieve.Sieve;
import garrara.auctionsieve.sieve.Weight;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AuctionResultsTest
{
	@BeforeAll
	static void setUp()
	{
		System.setProperty("java.awt.headless", "true");
		new File(System.getProperty("user.home")).mkdirs();
		new AuctionSieveOptions();
	}

	/** Saved at once, so the next new sieve gets another file-name prefix. */
	private static Sieve newSieve(String name)
	{
		Sieve sieve = new Sieve(name, null);
		sieve.save();
		return sieve;
	}

	private static EbayItem item(String id, String title)
	{
		EbayItem item = new EbayItem();
		item.id = id;
		// The title is set directly, without going through setTitle.
		item.title = title;
		return item;
	}

	private static List<String> rows(List<Object> rows)
	{
		ArrayList<String> names = new ArrayList<String>();
		for (Object row : rows)
			names.add(row instanceof EbayItem ? ((EbayItem) row).id : "[" + row + "]");
		return names;
	}

	@Test
	void trashWordsDropAndWeightedCatchWordsGroup()
	{
		Sieve sieve = newSieve("Lamps");
		CatchWordDB catchWords = sieve.getCatchWordDB();
		catchWords.addNewCatchWord("Vintage").weight = Weight.VERY_LOW;
		catchWords.addNewCatchWord("brass lamp");
		catchWords.addNewCatchWord("lamp");
		sieve.getTrashWordDB().add("broken");
		ArrayList<EbayItem> items = new ArrayList<EbayItem>(Arrays.asList(item("A", "Vintage brass lamp"), item("B", "Vintage clock"),
				item("C", "Lamp shade"), item("D", "Broken lamp"), item("E", "Teapot"), item("F", "Lamp base")));

		AuctionResults results = new AuctionResults(sieve, items);
		// "vintage" is outweighed by the later words; "brass lamp" beats "lamp" by list order
		assertEquals(List.of("[vintage]", "B", "[brass lamp]", "A", "[lamp]", "C", "F", "E"), rows(results.resort(-1, true)));
		assertEquals(3, results.catchWordHeadingCount);
		assertEquals(6, results.getAllAuctionsSize());

		// sorting works inside each group; a heavier weight takes the item whatever the order
		catchWords.catchWords.get(2).weight = Weight.HIGH;
		// With "lamp" at HIGH it takes A as well, and the "brass lamp" heading goes away, leaving
		// 2 headings. Sorted by title, the lamp group reads "Lamp base", "Lamp shade", "Vintage
		// brass lamp", which is F, C, A.
		assertEquals(List.of("[vintage]", "B", "[lamp]", "F", "C", "A", "E"),
				rows(results.resort(ResultsTableModel.TITLE_COLUMN, true)));
		assertEquals(2, results.catchWordHeadingCount);

		// the work area lists trashed items too
		assertEquals(List.of("D"), rows(new ArrayList<Object>(results.getWordFiltered("BROKEN"))));
		sieve.delete();
	}
}
