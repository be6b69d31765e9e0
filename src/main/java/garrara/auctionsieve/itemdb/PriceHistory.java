/*
 * A single file-backed item list; the storage folder is read once, when the class is first used,
 * so it must be set by then.
 */
package garrara.auctionsieve.itemdb;

import garrara.auctionsieve.AuctionSieveOptions;

import java.io.File;

/**
 * Ended Watchlist items, moved here when the program quits. Kept in pricehistory.txt beside the
 * sieve files and saved on every change.
 */
public class PriceHistory extends EbayItemList
{
    public static final PriceHistory instance = new PriceHistory();

    private PriceHistory()
    {
        super(new File(AuctionSieveOptions.getInstance().sieveStorageDir, "pricehistory.txt"));
    }
}
