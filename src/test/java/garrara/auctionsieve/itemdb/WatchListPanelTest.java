/*
 * Checks the static helpers behind the watch list's price-history lookup. getMatchingItems keeps
 * items whose title contains the search word in any letter case. getAveragePrice averages only the
 * items that have a price and formats the result to two decimals.
 */
package garrara.auctionsieve.itemdb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import garrara.auctionsieve.ebay.EbayItem;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WatchListPanelTest
{
    @BeforeAll
    static void headless()
    {
        System.setProperty("java.awt.headless", "true");
    }

    private static EbayItem item(String title, String price)
    {
        EbayItem item = new EbayItem();
        // The id is set to the title, so every item made here is distinct.
        item.id = title;
        item.setTitle(title);
        item.priceInfo.setPrice(price);
        return item;
    }

    @Test
    void priceHistoryMatchesTitlesAndAveragesTheirPrices()
    {
        EbayItem brass = item("Old BRASS Lamp", "$10.00");
        EbayItem glass = item("Glass lamp shade", "$12.50");
        EbayItem unpriced = item("Lamp base", null);
        EbayItem chair = item("Oak chair", "$40.00");
        List<EbayItem> history = List.of(brass, glass, unpriced, chair);

        List<EbayItem> lamps = WatchListPanel.getMatchingItems(history, "lamp");
        assertEquals(List.of(brass, glass, unpriced), lamps);
        // (10.00 + 12.50) / 2 = 11.25; the unpriced item counts in neither the sum nor the
        // divisor. The expected text goes through String.format, so it follows the default
        // locale's decimal sign.
        assertEquals(String.format("%.2f", 11.25), WatchListPanel.getAveragePrice(lamps));

        // An empty word matches every item. When no item has a price, the average is shown as "-".
        assertEquals(history, WatchListPanel.getMatchingItems(history, ""));
        assertEquals(List.of(), WatchListPanel.getMatchingItems(history, "table"));
        assertEquals("-", WatchListPanel.getAveragePrice(List.of(unpriced)));
    }
}
