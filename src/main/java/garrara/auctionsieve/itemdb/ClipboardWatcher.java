/*
 * Reads the clipboard text, finds an eBay item id in it, and skips text already handled and items
 * already on the Watchlist. It then asks on the event thread whether to add the item. A yes builds
 * a bare EbayItem holding the id and the copied text as its title, and adds it on a new thread.
 * lastText is the only shared state and is guarded by the instance lock.
 */
package garrara.auctionsieve.itemdb;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.ebay.EbayItem;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Offers to add a copied eBay item link to the Watchlist. Each checkState() call looks at the
 * clipboard once; it is called at startup and whenever the main window is activated.
 */
public class ClipboardWatcher
{
    private static ClipboardWatcher instance;

    /**
     * Matches /itm/ and at most one path segment before an id of at least nine digits, e.g.
     * "/itm/Some-Title/1234567890" gives 1234567890.
     */
    private static final Pattern ITEM_PATH = Pattern.compile("/itm/(?:[^/?#\\s]+/)?(\\d{9,})");
    /**
     * Fallback for an id given as an item or itemid query parameter; the names are matched
     * case-sensitively.
     */
    private static final Pattern ITEM_PARAMETER = Pattern.compile("[?&](?:item|itemid)=(\\d{9,})");

    private String lastText;

    public static synchronized ClipboardWatcher getInstance()
    {
        if (instance == null)
        {
            instance = new ClipboardWatcher();
        }
        return instance;
    }

    /**
     * Asks once per new clipboard text whether to add the eBay item it links to, unless that item
     * is already watched. Callable from any thread.
     */
    public void checkState()
    {
        final String text;
        try
        {
            text = (String)Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        }
        catch (Exception e)
        {
            // Non-text content or a busy clipboard throws here, and the text is simply not looked
            // at until the next call.
            return;
        }

        // The lock is never held while the question is showing, since the startup thread and the
        // event thread can both get here.
        synchronized (this)
        {
            if (text == null || text.equals(lastText))
            {
                return;
            }
            // Stored before the id is looked for, so text without a link, or with an already
            // watched item, is not examined again either.
            lastText = text;
        }

        final String id = findItemId(text);
        if (id == null)
        {
            return;
        }
        // Scans a copy of the Watchlist; if the item is added meanwhile, addEbayItems ignores the
        // repeated id anyway.
        for (EbayItem item : WatchList.instance.getEbayItems())
        {
            if (id.equals(item.id))
            {
                return;
            }
        }

        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                askToAdd(id, text.trim());
            }
        });
    }

    private void askToAdd(String id, String title)
    {
        int answer = JOptionPane.showConfirmDialog(AuctionSieve.ui,
                                                   "You have copied a link to eBay item " + id + ".\nAdd it to your Watchlist?",
                                                   "Add to Watchlist?",
                                                   JOptionPane.YES_NO_OPTION);
        if (answer == JOptionPane.YES_OPTION)
        {
            // Without the item page, the copied text is all there is to show as its title.
            final EbayItem item = new EbayItem();
            item.id = id;
            item.setTitle(title);
            // The add rewrites the Watchlist file, which this way happens off the event thread.
            new Thread(AuctionSieve.myThreadGroup, new Runnable()
            {
                public void run()
                {
                    WatchList.instance.addEbayItems(Collections.singletonList(item));
                }
            }).start();
        }
    }

    /**
     * Returns the item id of an eBay item link in the text, or null if there is none.
     */
    static String findItemId(String text)
    {
        if (!text.toLowerCase().contains("ebay."))
        {
            return null;
        }
        // The path form is tried first, so text holding both forms gives the id from the path.
        Matcher matcher = ITEM_PATH.matcher(text);
        if (matcher.find())
        {
            return matcher.group(1);
        }
        matcher = ITEM_PARAMETER.matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }
}
