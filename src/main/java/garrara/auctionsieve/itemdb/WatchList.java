/*
 * The program's single file-backed Watchlist; its storage folder is read when the class is first
 * used, so it must be set by then.
 */
package garrara.auctionsieve.itemdb;

import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.ebay.EbayItem;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * The items the user watches, kept in watchlist.txt beside the sieve files and saved on every
 * change.
 */
public class WatchList extends EbayItemList
{
    public static final WatchList instance = new WatchList();

    private WatchList()
    {
        super(new File(AuctionSieveOptions.getInstance().sieveStorageDir, "watchlist.txt"));
    }

    /**
     * Returns a new set of the items whose auction has ended.
     */
    public Set<EbayItem> getEndedItems()
    {
        HashSet<EbayItem> endedItems = new HashSet<EbayItem>();
        // Works on a copy, so the list may change while this runs; the ended state is taken from
        // each item at the moment of the call.
        for (EbayItem item : getEbayItems())
        {
            if (item.isEnded())
            {
                endedItems.add(item);
            }
        }
        return endedItems;
    }
}
