/*
 * Saves a fully set sieve and loads it back from its info file name alone. It checks that the
 * name, tags, searches, catch and trash words, filter, layout and last ending time all survive. A
 * second new sieve must then get a different file-name prefix, and delete must remove both the
 * info and catch files.
 */
package garrara.auctionsieve.sieve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.sieve.searchgetter.AuctionEndingTime;
import garrara.auctionsieve.sieve.searchgetter.SearchGetter;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

class SieveTest
{
	private static SearchGetter search(String term)
	{
		SearchGetter searchGetter = new SearchGetter();
		searchGetter.searchTerm = term;
		return searchGetter;
	}

	@Test
	void savedSieveLoadsBackThroughItsInfoFileName()
	{
		System.setProperty("java.awt.headless", "true");
		new File(System.getProperty("user.home")).mkdirs();
		new AuctionSieveOptions();

		Sieve sieve = new Sieve("Lamps", null);
		// Extra spaces in tags are collapsed, giving "home lamps" and the tag list [home, lamps].
		sieve.tags = " home  lamps ";
		sieve.searchGetters.add(search("brass lamp"));
		sieve.searchGetters.add(search("teapot"));
		sieve.getCatchWordDB().addNewCatchWord("Vintage");
		// Catch words are stored in lower case, and the tab becomes a space, so "brass\tlamp"
		// loads as "brass lamp". "vintage" keeps the default NORMAL weight, while the second word
		// keeps VERY_HIGH.
		sieve.getCatchWordDB().addNewCatchWord("brass\tlamp").weight = Weight.VERY_HIGH;
		// Trash words are lower-cased as well: "Broken" loads as "broken".
		sieve.getTrashWordDB().add("Broken");
		sieve.filters.ignoreSeen.enabled = true;
		sieve.sieveLayoutDetails.showSieveOptions = true;
		sieve.sieveLayoutDetails.mainResultsPanelHeight = 321;
		sieve.sieveLayoutDetails.filteredResultsSortedColumnIndex = 2;
		sieve.sieveLayoutDetails.filteredResultsSortedAscending = false;
		sieve.lastEndingTime = AuctionEndingTime.NEW_TODAY;
		sieve.save();

		// SieveList hands every info file name it finds to SieveFileNames this way
		Sieve loaded = new Sieve(new SieveFileNames(sieve.sieveFileNames.getInfoFileName(), true));
		assertEquals("Lamps", loaded.name);
		assertEquals(sieve.sieveFileNames.getFileNamePrefix(), loaded.sieveFileNames.getFileNamePrefix());
		assertEquals("home lamps", loaded.tags);
		assertEquals(List.of("home", "lamps"), loaded.tagList);
		assertEquals(2, loaded.searchGetters.size());
		assertEquals("brass lamp", loaded.searchGetters.get(0).searchTerm);
		assertEquals("teapot", loaded.searchGetters.get(1).searchTerm);
		List<CatchWord> catchWords = loaded.getCatchWordDB().catchWords;
		assertEquals("[vintage, brass lamp]", catchWords.toString());
		assertEquals(Weight.NORMAL, catchWords.get(0).weight);
		assertEquals(Weight.VERY_HIGH, catchWords.get(1).weight);
		assertEquals(List.of("broken"), loaded.getTrashWordDB().trashWords);
		assertTrue(loaded.filters.ignoreSeen.enabled);
		assertTrue(loaded.sieveLayoutDetails.showSieveOptions);
		assertEquals(321, loaded.sieveLayoutDetails.mainResultsPanelHeight);
		assertEquals(2, loaded.sieveLayoutDetails.filteredResultsSortedColumnIndex);
		assertFalse(loaded.sieveLayoutDetails.filteredResultsSortedAscending);
		assertEquals(AuctionEndingTime.NEW_TODAY, loaded.lastEndingTime);

		// a new sieve gets the next free prefix; deleting removes the files
		assertFalse(new Sieve("Next", null).sieveFileNames.getFileNamePrefix().equals(loaded.sieveFileNames.getFileNamePrefix()));
		loaded.delete();
		File dir = new File(AuctionSieveOptions.instance.sieveStorageDir);
		assertFalse(new File(dir, loaded.sieveFileNames.getInfoFileName()).exists());
		assertFalse(new File(dir, loaded.sieveFileNames.getCatchFileName()).exists());
	}
}
