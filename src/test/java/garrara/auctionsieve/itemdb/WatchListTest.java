/*
 * Checks the tab-separated files that WatchList and PriceHistory keep in the sieve storage
 * directory. Every add or remove rewrites watchlist.txt, and reading a file back through
 * EbayItemList restores each field. Shutdown moves ended items into pricehistory.txt. Both lists
 * are shared singletons, so each test starts by emptying them.
 */
package garrara.auctionsieve.itemdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.sieve.ui.EbayImages;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WatchListTest
{
    @BeforeAll
    static void headless()
    {
        System.setProperty("java.awt.headless", "true");
    }

    @BeforeEach
    void empty()
    {
        // Both singletons keep their items from test to test. Without this step, items from an
        // earlier test would still be written to the files checked here.
        WatchList.instance.setEbayItems(List.of());
        PriceHistory.instance.setEbayItems(List.of());
    }

    private static File storedFile(String name)
    {
        return new File(AuctionSieveOptions.getInstance().sieveStorageDir, name);
    }

    private static EbayItem item(String id, long endingTime)
    {
        EbayItem item = new EbayItem();
        item.id = id;
        item.setTitle("Item " + id);
        item.setEndingTimeInMillis(endingTime);
        return item;
    }

    private static List<String> ids(List<EbayItem> items)
    {
        return items.stream().map(item -> item.id).toList();
    }

    @Test
    void watchListSavesEachChangeAndRereadGivesTheSameItems() throws Exception
    {
        EbayItem full = item("123456789012", 1_900_000_000_000L);
        // Tabs and newlines would split a record across fields or lines, so they are read back as
        // spaces.
        full.setTitle("Brass\tlamp\nwith shade");
        full.priceInfo.setPrice("$12.50");
        full.priceInfo.setBuyItNowPrice("$20.00");
        full.setBids("3");
        full.seller = "lampseller";
        full.highBidder = "bidder1";
        full.lastUpdatedMillis = 1_700_000_000_000L;
        full.hasPicture = true;
        full.isDefaultPicture = false;
        full.imageId = "abc";
        full.imageType = EbayImages.Type.G;
        full.isNew = true;
        full.categoryId = "1234";
        // A second item with an id already present, and an item with no id, are both dropped on
        // add. Only two ids are stored, and the record for the first id is the full one.
        EbayItem duplicate = item("123456789012", 0);
        EbayItem noId = item(null, 0);
        WatchList.instance.addEbayItems(List.of(full, duplicate, noId, item("223456789012", 0)));

        EbayItem read = new EbayItemList(storedFile("watchlist.txt")).getEbayItems().get(0);
        assertEquals(List.of("123456789012", "223456789012"), ids(EbayItemList.readItems(storedFile("watchlist.txt"))));
        assertEquals("Brass lamp with shade", read.title);
        assertEquals(full.priceInfo.displayPrice, read.priceInfo.displayPrice);
        // All fields are compared as one list, so a mismatch shows the whole record at once.
        assertEquals(List.of("3", 1_900_000_000_000L, "lampseller", "bidder1", 1_700_000_000_000L, true, false,
                             "abc", EbayImages.Type.G, true, "1234"),
                     List.of(read.bids, read.getEndingTimeInMillis(), read.seller, read.highBidder,
                             read.lastUpdatedMillis, read.hasPicture, read.isDefaultPicture, read.imageId,
                             read.imageType, read.isNew, read.categoryId));

        // Removal matches by id alone: a fresh item with the same id removes the stored record.
        WatchList.instance.removeEbayItems(List.of(item("123456789012", 0)));
        assertEquals(List.of("223456789012"), ids(EbayItemList.readItems(storedFile("watchlist.txt"))));
    }

    @Test
    void readSkipsLinesWithoutIdAndDefaultsMissingFields() throws Exception
    {
        File file = new File(AuctionSieveOptions.getInstance().sieveStorageDir, "short.txt");
        // The first line has an empty id and is skipped. The second has only an id and a title, so
        // every other field takes its default.
        Files.writeString(file.toPath(), "\tno id\n323456789012\tShort line\n", StandardCharsets.UTF_8);

        ArrayList<EbayItem> items = EbayItemList.readItems(file);
        assertEquals(List.of("323456789012"), ids(items));
        EbayItem read = items.get(0);
        assertEquals("Short line", read.title);
        assertEquals(0, read.getEndingTimeInMillis());
        assertTrue(read.isDefaultPicture);
        assertNull(read.imageType);
        assertNull(read.priceInfo.getPrice());
    }

    @Test
    void quitMovesEndedItemsToPriceHistory() throws Exception
    {
        long now = System.currentTimeMillis();
        // One item ended a minute ago, one ends in an hour, and one has an ending time of 0.
        WatchList.instance.addEbayItems(List.of(item("423456789012", now - 60_000),
                                                item("523456789012", now + 3_600_000),
                                                item("623456789012", 0)));

        AuctionSieve.myThreadGroup = new ThreadGroup("test");
        new AuctionSieve().shutdown();

        // Only the item whose ending time has passed is moved. An ending time of 0 does not count
        // as ended.
        assertEquals(List.of("523456789012", "623456789012"), ids(WatchList.instance.getEbayItems()));
        assertEquals(List.of("423456789012"), ids(EbayItemList.readItems(storedFile("pricehistory.txt"))));
        assertFalse(ids(EbayItemList.readItems(storedFile("watchlist.txt"))).contains("423456789012"));
    }
}
