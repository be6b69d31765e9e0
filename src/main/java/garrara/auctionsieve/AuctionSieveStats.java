/*
 * One shared pair of flags that scraping code can raise from any thread and that toStatsString
 * turns into a compact report; volatile makes a flag set on one thread visible to the others.
 */
package garrara.auctionsieve;

/**
 * Flags the page scraper raises when it meets unusual titles; reported with the update check.
 */
public class AuctionSieveStats
{
    public static final AuctionSieveStats instance = new AuctionSieveStats();

    // set when a title started with &nbsp;
    public volatile boolean nbsp = false;

    // set when a title came out empty
    public volatile boolean titleZeroLength = false;

    /**
     * A short URL-safe summary, e.g. "n1t0".
     */
    public String toStatsString()
    {
        return "n" + (nbsp ? 1 : 0) + "t" + (titleZeroLength ? 1 : 0);
    }
}
