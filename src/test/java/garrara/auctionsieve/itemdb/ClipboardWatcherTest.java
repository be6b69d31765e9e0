/*
 * Checks that ClipboardWatcher.findItemId pulls a twelve-digit item id from eBay item links in
 * three URL forms, ignoring surrounding spaces. It must return null for other hosts, for search
 * pages and for ids that are too short.
 */
package garrara.auctionsieve.itemdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ClipboardWatcherTest
{
    @Test
    void findsTheItemIdOfEbayItemLinksOnly()
    {
        assertEquals("123456789012", ClipboardWatcher.findItemId("https://www.ebay.com/itm/123456789012?hash=item1"));
        // Here the id follows a title slug in the path, and the spaces around the text are
        // ignored.
        assertEquals("223456789012", ClipboardWatcher.findItemId("  http://www.ebay.de/itm/Brass-Lamp/223456789012  "));
        assertEquals("323456789012",
                     ClipboardWatcher.findItemId("http://cgi.ebay.co.uk/ws/eBayISAPI.dll?ViewItem&item=323456789012"));

        assertNull(ClipboardWatcher.findItemId("https://www.example.com/itm/123456789012"));
        assertNull(ClipboardWatcher.findItemId("https://www.ebay.com/sch/i.html?_nkw=lamp"));
        // Five digits are too few to count as an item id.
        assertNull(ClipboardWatcher.findItemId("https://www.ebay.com/itm/12345"));
    }
}
