/*
 * Supplies the program's release notes as one fixed multi-line text, returned by a single static
 * method that needs no instance, no state and no earlier call.
 */
package garrara.auctionsieve.ui;

/**
 * Holds no fields, so nothing is shared or has to be set up first, and the text can be read from
 * any thread at any time.
 */
public class VersionInfo
{
    /**
     * Returns the same text on every call, with the newest release listed first. Most sections
     * start with a heading line of the form "New in" followed by a version, then item lines
     * starting with "- ", and a few sub-item lines starting with "-- ". Sections are separated by
     * an empty line made by "\n\n". Some headings end with a colon, one older section uses a
     * different heading word, and some free paragraphs sit between sections without a heading.
     * Code that splits this text on the usual heading pattern alone would therefore attach those
     * paragraphs to the section before them. The text is meant to be shown as it is, so keep the
     * newline structure when editing.
     */
    public static String getInfo()
    {
    	// Every operand of this concatenation is a string literal, so the whole expression is a
    	// compile-time constant. Java folds it into a single interned string when compiling, and
    	// nothing is built at run time. A double quote inside the text must be escaped as \" or
    	// the literal ends early. Each line carries its own "\n", so a new entry needs its own
    	// line break, plus "\n\n" after the last line of its section. The final literal has no
    	// trailing newline, so the returned text ends straight after its last word.
    	String retVal = "New in 3.0.6\n" +
"- Fix for blank results due to eBay changes\n" +
"- New feature - shift click to select ranges in Watchlist and Price History!\n\n" +
"New in 3.0.5\n" +
"- Fix for New Today timeframe (for some more categories)\n" +
"- Fix for New Today timeframe\n\n" +
"New in 3.0.4\n" +
"- Fix for no results\n" +
"- Fix for incorrect page counts\n\n" +
"New in 3.0.3\n" +
"- Fix to remove empty 'Sponsored' item\n" +
"- Fix for blank images\n" +
"- Fix for blank hover images\n" +
"- Fix for New Today timeframe (making it ignore Sponsored items)\n\n" +
"New in 3.0.2\n" +
"- Fix for Watchlist/Price History info being incorrect\n\n" +
"New in 3.0.1\n" +
"- Fix for everything displaying as BINs and missing bids\n" +
"- Fix for missing first page results due to eBay changes\n" +
"- Fix to ignore extra results when zero in category\n" +
"- Faster image downloading - thanks Sam!\n\n" +
"New in 3.0.0\n" +
"- New support for Java 9 on macOS!\n" +
"- fix for prices not showing in category sieves\n" +
"- rate limiting to get rid of eBay 503 errors\n\n" +
"New in 2.8.4\n" +
"- End of life message for Java 5\n" +
"-- If you're still running Java 5, you won't be able to get any more updates\n" +
"-- This applies if you're running an older unsupported OS like Mac OS X 10.5 or earlier\n\n" +
"New in 2.8.3\n" +
"- Fix for Mac High Sierra\n" +
"- Fix for long number error (caused by pages with zero results)\n" +
"- Fix for UnknownHostException (caused by eBay redirects)\n\n" +
"New in 2.8.2\n" +
"- Fix for PKIX security error\n" +
"- Fix for eBay changes for category sieves\n" +
"- Fix for eBay changes - newly listed items check\n\n" +
"New in 2.8.1\n" +
"- Fix to ignore new format of eBay related items\n" +
"- Fix for empty bids and prices in the Watchlist due to eBay changes\n" +
"- Fix for image hover enlargement\n\n" +
"New in 2.8.0\n" +
"- Another fix to ignore eBay more related items\n" +
"- Fix for regression when excluding sellers\n" +
"- Fix to ignore eBay search suggestions\n\n" +
"New in 2.7.9\n" +
"- Fix to skip 'more related items'\n" +
"- Fix to handle dodgy eBay search counts\n" +
"- Fix for international characters like umlauts\n" +
"- Fix for New Today results being curtailed by Sponsored listings\n\n" +
"New in 2.7.8\n" +
"- Fix for large image NullPointerException\n" +
"- Slight change in behaviour of Message of the day for betas\n\n" +
"New in 2.7.7\n" +
"- See more details with larger images! Just put your mouse over an image to pop up a larger view\n" +
"- Fix for larger image thumbnails not working\n\n" +
"New in 2.7.6\n" +
"- Fix for eBay changes - zero results issue\n" +
"- New search option - restrict to private or business sellers\n" +
"- Further fix for category based sieves\n" +
"- Fix for some bad titles in category based sieves\n\n" +
"New in 2.7.5\n" +
"- Now displays placeholders for images so list doesn't keep changing in size\n\n" +
"New in 2.7.4\n" +
"- Special Apple III edition\n\n" +
"New in 2.7.3\n" +
"- Another fix for category searches only returning 50 results\n\n" +
"New in 2.7.2\n" +
"- Fix for category searches only returning 50 results\n" +
"- minor UI improvements\n" +
"- renamed the 'ignore already seen' filter\n" +
"- Got rid of old, no longer used stuff\n\n" +
"New in 2.7.1\n" +
"- Fix for prices appearing as BINs (and missing bids)\n" +
"- Some minor UI cleanups to make it look better on Mac OS X\n" +
"- Some other minor UI improvements\n\n" +
"New in 2.7.0\n" +
"- Fix for some searches ending after one page\n" +
"- Fix to make category searches work again\n" +
"- Fix for all prices appearing as BINs for ebay.com.au\n" +
"- Fix for category searches returning bogus extra stuff when you get zero results\n" +
"- Fix for some people getting odd eBay pages\n\n" +
"New in 2.6.9\n" +
"- Fix for Date listed appearing as blank when searching for New Today\n" +
"- Fix for Buy it Now problems\n\n" +
"New in 2.6.8\n" +
"- Fix for ebay.de changes\n" +
"- Fix for ebay.de - time frame \"new today\" working again\n" +
"- Option to always answer \"No\" to \"Are you on eBay\" in Tools->Options->Browser tab\n\n" +
"New in 2.6.7\n" +
"- New Search option - include store items\n" +
"- More robust retry mechanism\n" +
"- No longer tries to retrieve past 200 pages of results\n" +
"- Fix for eBay changes - imgs and \"Newly listed\" in titles\n" +
"- Fix for eBay changes - no more blank titles!\n" +
"- Fix for eBay changes - \"Premature EOF\"\n" +
"- Fix for eBay changes - \"pages I can't interpret\" and normal prices showing as BINs\n\n" +
"New in 2.6.6\n" +
"- Another fix to get rid of 'Click this link to access' in auction title\n" +
"- Fix for watchlist/price history auction titles\n" +
"- Also a fix to get large thumbnails working again\n\n" +
"New in 2.6.5\n" +
"- Fix to get rid of 'Click this link to access' in auction title\n\n" +
"New in 2.6.4\n" +
"- new dialog when viewing first item to comply with eBay Partner Network policies\n" +
"- fix for intermittent error when retrieving many sieves at once - thanks to Alex Brown\n" +
"- fix for eBay changes - ignoring 'More items related to' - thanks Chris Green and user1234\n" +
"- cleans up tmp files - thanks Pat White\n\n" +
"New in 2.6.3\n" +
"- Fix so people with older versions of Java (Java 5) can run it\n" +
"- Note: To use Import/Export, you need Java 6 or later\n\n" +
"New in 2.6.2\n" +
"- Export and Import!\n" +
"- Latest News feature\n" +
"- New keystrokes for Get Auctions for all open sieves and Open All sieves\n" +
"- Ctrl-w/Command-w closes current tab\n" +
"- Click-able links in update messages\n" +
"Fixes for eBay changes\n" +
"- New Today searches\n" +
"- Preferred Location searches (eg European Union)\n" +
"- Fix for items with price ranges (ebay UK only?)\n\n" +
"New in 2.6.1\n" +
"- New option 'Best Offer' only retrieves items where you can make an offer\n" +
"- Fix for some searches retrieving only 50 results\n" +
"- Fix to ensure time frame works\n" +
"- Fix for blank watchlist columns\n\n" +
"New in 2.6.0\n" +
"- Colored tabs - red when retrieving, green when done\n" +
"- Tabs now show filtered item count instead of total count\n" +
"- When getting auctions, tabs now show number of items retrieved out of total available\n" +
"- Close Tab and Get Auctions ask for confirmation if you have current results\n" +
"- Larger thumbnails - you can go back to the smaller thumbnails by going to Tools->Options...->Sieve tab and turn off \"Use large image thumbnails\"\n" +
"- 'Is an Auction' filter\n" +
"- Fixes for many eBay changes\n" +
"- For full details and help, go to http://www.bidfilter.example/release-2-6-0\n\n" +
"New in 2.5.8\n" +
"- Specify condition in your search : New, Used or Unspecified!\n" +
"- Fixes for eBay changes\n\n" +
"New in 2.5.7\n" +
"- Support for long titles\n" +
"- Confirm Exit option\n" +
"- BINs with no definite ending time now shown as '-' instead of Unknown\n" +
"- Fixes for these eBay changes - mostly for French and UK sites\n" +
"  missing or bad prices\n" +
"  bad times in results\n" +
"  no prices for items that say See details\n\n" +
"New in 2.5.6\n" +
"- Fixes for eBay UK\n" +
"- Fix for missing last item - sometimes only got 49 results per page\n" +
"- Uses time of 'Unknown' for BINs where time left is not shown in search results\n" +
"- Fixes a problem saving the watchlist when a user's temp directory is on a different volume\n" +
"- Made the Manage Sieves dialog bigger\n\n" +
"New in 2.5.5\n" +
"- Results are displayed as they're downloaded - no more waiting for complete results!\n" +
"- Now uses default browser on Linux\n" +
"- Fix to make eBay Spain work again\n" +
"- Fix for missing final result on some pages\n" +
"For full details and help, go to http://www.bidfilter.example/release-2-5-5/\n\n" +
"New in 2.5.4\n" +
"- Fix for incorrect bids in Ended Watchlist items\n" +
"- Fix for incorrect time left and prices in Watchlist\n" +
"- New search option - free shipping!\n" +
"- New time frames - 5, 10, 15, 30 minutes\n" +
"- 'Remove' button in Price History search panel\n" +
"- Option to turn off the 'too many pages' warning\n" +
"-- Tools->Options->Sieve Actions tab->Warn when search returns lots of pages\n" +
"For full details and help, go to http://www.bidfilter.example/release-2-5-4/\n\n" +
"New in 2.5.3\n" +
"- fixes for eBay changes - incorrect time left and some others\n" +
"- also check out the new site and blog! http://www.bidfilter.example/\n\n" +
"New in 2.5.2\n" +
"- new option to search for auctions only - thanks to Jordan Lee for bugging me!\n" +
"- now that eBay Store items appear in results as just regular items, I've re-arranged the Store and BIN options\n" +
"- look under the new 'Must be' search option - a lot of the real bargains are one-off auctions by regular people - as opposed to the truckload of BIN items listed by resellers\n\n" +
"New in 2.5.1\n" +
"- fixes due to eBay changes - no results, weird prices etc\n" +
"- fix for eBay France and Belgium - was only getting 50 results - thanks user5678!\n" +
"- hopefully a fix for the annoying IndexOutOfBoundsException on Macs - thanks to Morgan Black and everyone else who's bugged me about this\n" +
"- fix for refreshing eBay motor items in the watchlist\n" +
"- a whole swag of code refactoring behind the scenes - hooray for Java 5!\n\n" +
"New in 2.5.0\n" +
"- new icon!\n" +
"It was finally time to break with the past - now that AuctionSieve requires Java 1.5, I can start adding features that have been on hold for a long time. Although there aren't any other new features, to mark this significant break, I've updated the version to 2.5.0\n\n" +
"New in 2.1.2\n" +
"- fixes for eBay changes - only returning 1 page of results\n" +
"- some fixes for watchlist and price history info\n\n" +
"New in 2.1.1:\n" +
"- fixes for eBay changes\n" +
"- fix to get all results reliably\n" +
"- fix for StackOverFlowException and NullPointerException when getting watchlist item info\n" +
"- fix for NullPointerException when getting watchlist item info\n\n" +
"If you still have watchlist problems please send me item ids for items that produce errors\n\n" +
"Note that eBay has discontinued store items - all those items now appear as fixed price items in the general results. I need to remove/alter the store options.\n\n" +
"New in 2.1.0:\n" +
"- Sieves and settings now stored in your user folder!\n" +
"- Title sorting now ignores the word 'The' at the start of titles\n" +
"-  (you can turn it off in options to go back to the old behaviour)\n" +
"-  Thanks to Taylor Gray\n" +
"- EBay category chooser temporarily disabled - you can still manually enter ids\n" +
"- Fix for eBay changes - thanks to Casey Stone!\n" +
"- Minor fix for auto-get sieves - Thanks to Robin Hill!\n\n" +
"If you want your sieves to remain in the program folder, look in Tools->Options->Advanced - handy for those who want to run AuctionSieve from a USB thumb-drive.\n\n" +
"From 2.0.1:\n" +
"- new Preferred Location option - especially handy for Europeans\n" +
"- Global seller exclude list (under Tools->Options->Sieve Actions)\n" +
"- Ctrl-T (Cmd-T on Mac) will create a new tab/sieve\n" +
"- Delete sieve by right-clicking tab and select Delete from popup menu\n" +
"- Removed Quit from File menu on Macs\n" +
"- What's New under Help menu (for those who download updates without reading ;))\n" +
"- Hey, look - if you're reading this, it works!\n" +
"Bug fixes:\n" +
"- Fix for UK new today search\n" +
"- Fix for seller info corruption in watchlist\n" +
"- Fix to get watchlist info for non-US items\n" +
"- Fix for some Unknown ending times in the Watchlist\n\n" +
"Thanks go to Jamie Wood, Jordan Lee, Drew Field, @forumuser1, @forumuser2, @forumuser3, all the people who asked for the Europe option and probably some others I've missed!";

    	// Hands back the constant unchanged and never returns null, so a caller can show or split
    	// it without a null check.
    	return retVal;
	}
}
