/*
 * Runs AuctionRetriever over one category against the local server that StandInServerProcess
 * starts. It checks which page numbers the progress callback reports and how many items come back.
 * Expected item counts are computed from stubs/listings.txt. The callback can call stop on the
 * running retriever to end a run after its first page.
 */
package garrara.auctionsieve.sieve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import garrara.auctionsieve.StandInServerProcess;
import garrara.auctionsieve.ebay.Category;
import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.sieve.searchgetter.AuctionEndingTime;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The paging loop against the eBay stand-in (stubs/StandInServer.java), reached as a proxy. */
class AuctionRetrieverTest
{
	private static final String LAMPS = "20697";
	private static Process server;

	@BeforeAll
	static void startServer() throws IOException
	{
		System.setProperty("java.awt.headless", "true");
		server = StandInServerProcess.start(null);
	}

	@AfterAll
	static void stopServer()
	{
		server.destroy();
	}

	/** Listings of the category that have not ended, ending within the given minutes. */
	private static long listings(long withinMinutes) throws IOException
	{
		// Counts lines whose sixth field is the category and whose seventh field, in minutes, is
		// above 0 and at most the limit. For example, a limit of 60 counts listings ending in 1 to
		// 60 minutes. Blank lines, comment lines and listings with 0 or less are left out.
		return Files.readAllLines(Path.of("stubs/listings.txt")).stream()
				.filter(line -> !line.isBlank() && !line.startsWith("#"))
				.map(line -> line.split("\t"))
				.filter(f -> f[5].equals(LAMPS) && Long.parseLong(f[6]) > 0 && Long.parseLong(f[6]) <= withinMinutes)
				.count();
	}

	private static AuctionRetriever retriever(AuctionEndingTime t, List<Integer> pages, boolean stopAfterFirst)
	{
		// A one-element array lets the callback lambda reach the retriever it belongs to, since a
		// local variable cannot be used inside its own initializer.
		AuctionRetriever[] retriever = new AuctionRetriever[1];
		retriever[0] = new AuctionRetriever(CategoryGetter.getCategoryGetters(Category.getCategories(LAMPS)), t,
				(soFar, getter, page, pageCount) -> {
					pages.add(page);
					if (stopAfterFirst)
						retriever[0].stop();
				});
		return retriever[0];
	}

	@Test
	void pagesThroughEveryMatchingListing() throws IOException
	{
		List<Integer> pages = new ArrayList<>();
		AuctionRetriever retriever = retriever(AuctionEndingTime.ALL, pages, false);
		ArrayList<EbayItem> items = retriever.run();
		assertNull(retriever.getLastError());
		assertEquals(listings(Long.MAX_VALUE), items.size());
		// More than 50 items means a second page of 50 is needed, and both pages 1 and 2 are
		// reported.
		assertTrue(items.size() > 50);
		assertEquals(List.of(1, 2), pages);
	}

	@Test
	void shortTimeFrameStopsAfterTheFirstPage() throws IOException
	{
		List<Integer> pages = new ArrayList<>();
		ArrayList<EbayItem> items = retriever(AuctionEndingTime.HOUR_1, pages, false).run();
		// For a one-hour frame, every matching item arrives on page 1, and no second page is
		// requested.
		assertEquals(listings(60), items.size());
		assertEquals(List.of(1), pages);
	}

	@Test
	void stopEndsTheRun()
	{
		List<Integer> pages = new ArrayList<>();
		ArrayList<EbayItem> items = retriever(AuctionEndingTime.ALL, pages, true).run();
		assertEquals(List.of(1), pages);
		// Stopping from the callback after page 1 still returns that page's 50 items.
		assertEquals(50, items.size());
	}
}
