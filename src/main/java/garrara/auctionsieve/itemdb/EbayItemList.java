/*
 * Holds items in insertion order, with at most one item per id and none without an id, all guarded
 * by the instance lock. Every change follows the same sequence: alter the list and rewrite the
 * file through changed() while locked, then leave the lock and hand one shared snapshot to each
 * listener. Items are passed by reference, so lists and listeners may share the same EbayItem
 * objects; only the list itself is copied. readItems and writeItems define the file format and
 * also work on their own.
 */
package garrara.auctionsieve.itemdb;

import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.sieve.ui.EbayImages;
import garrara.auctionsieve.ui.ASUIUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A list of eBay items, told apart by their ids, with listeners that follow its changes. A list
 * given a file is read from it when created and rewritten after every change.
 */
public class EbayItemList
{
    /**
     * Guarded by this; addNew keeps its ids unique and non-null.
     */
    private final ArrayList<EbayItem> ebayItems = new ArrayList<EbayItem>();
    /**
     * Guarded by this; notifyListeners copies it before calling out, so adding a listener during a
     * notice does not disturb that notice.
     */
    private final ArrayList<EbayItemListListener> listeners = new ArrayList<EbayItemListListener>();
    /**
     * Null for a list held in memory only, in which case changed() writes nothing.
     */
    private final File file;

    /**
     * An empty list held in memory only.
     */
    public EbayItemList()
    {
        this(null);
    }

    /**
     * A list kept in the given file. A missing file gives an empty list, and so does an unreadable
     * one, after a line on stderr.
     */
    EbayItemList(File file)
    {
        this.file = file;
        if (file != null && file.exists())
        {
            try
            {
                // Uses addNew rather than addEbayItems, so loading neither rewrites the file nor
                // notifies; duplicate ids are dropped as usual. One bad line makes readItems fail
                // as a whole.
                addNew(readItems(file));
            }
            catch (IOException e)
            {
                System.err.println("Could not read " + file + ": " + e);
            }
        }
    }

    /**
     * Returns a copy of the items, in the order they were added.
     */
    public synchronized ArrayList<EbayItem> getEbayItems()
    {
        return new ArrayList<EbayItem>(ebayItems);
    }

    /**
     * Appends the items whose id is not in the list yet; items without an id are ignored.
     */
    public void addEbayItems(Collection<EbayItem> items)
    {
        synchronized (this)
        {
            addNew(items);
            // Runs even when no item was new, so the file is rewritten and listeners are told on
            // every call.
            changed();
        }
        notifyListeners();
    }

    /**
     * Removes every item whose id matches one of the given items.
     */
    public void removeEbayItems(Collection<EbayItem> items)
    {
        synchronized (this)
        {
            HashSet<String> ids = new HashSet<String>();
            for (EbayItem item : items)
            {
                // Matching is by id only, so any item object with the same id removes the stored
                // one; ids not in the list are ignored.
                ids.add(item.id);
            }
            for (Iterator<EbayItem> i = ebayItems.iterator(); i.hasNext();)
            {
                if (ids.contains(i.next().id))
                {
                    i.remove();
                }
            }
            changed();
        }
        notifyListeners();
    }

    /**
     * Replaces the whole content.
     */
    public void setEbayItems(Collection<EbayItem> items)
    {
        synchronized (this)
        {
            // Repeated ids among the new items are dropped by addNew, e.g. [A, B, A] leaves [A,
            // B].
            ebayItems.clear();
            addNew(items);
            changed();
        }
        notifyListeners();
    }

    public synchronized void addListener(EbayItemListListener listener)
    {
        listeners.add(listener);
    }

    public synchronized void removeListeners()
    {
        listeners.clear();
    }

    /**
     * Called inside the lock after every change; a list with a file rewrites it here. A failed
     * write only prints to stderr, because this also runs while the program quits.
     */
    protected void changed()
    {
        if (file == null)
        {
            return;
        }
        // The new content goes to a file beside the real one first, so a failed write leaves the
        // old file whole.
        File tempFile = new File(file.getPath() + ".tmp");
        try
        {
            writeItems(tempFile, ebayItems);
            Files.move(tempFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException e)
        {
            System.err.println("Could not save " + file + ": " + e);
        }
    }

    private void addNew(Collection<EbayItem> items)
    {
        // Seeded with the ids already present, so both those and ids repeated within the incoming
        // items are skipped: list [A] given [B, A, B] becomes [A, B].
        HashSet<String> ids = new HashSet<String>();
        for (EbayItem item : ebayItems)
        {
            ids.add(item.id);
        }
        for (EbayItem item : items)
        {
            if (item.id != null && ids.add(item.id))
            {
                ebayItems.add(item);
            }
        }
    }

    // Listeners are told outside the lock: worker threads change lists, and waiting for the event
    // thread while holding the lock could deadlock with it.
    private void notifyListeners()
    {
        final ArrayList<EbayItem> snapshot;
        ArrayList<EbayItemListListener> listenersCopy;
        synchronized (this)
        {
            // Both copies are taken together under the lock; the one snapshot is shared by all
            // listeners, so none of them should modify it.
            snapshot = new ArrayList<EbayItem>(ebayItems);
            listenersCopy = new ArrayList<EbayItemListListener>(listeners);
        }
        for (final EbayItemListListener listener : listenersCopy)
        {
            ASUIUtils.doUIStuff(new Runnable()
            {
                public void run()
                {
                    listener.ebayItemListChanged(snapshot);
                }
            });
        }
    }

    /**
     * Reads items written by writeItems: UTF-8, one item per line, tab-separated fields id, title,
     * price, buyItNowPrice, bids, ending time in ms (0 = unknown), seller, high bidder, last
     * updated in ms, hasPicture, isDefaultPicture, imageId, imageType (M, G or empty), isNew and
     * categoryId. Missing trailing fields keep their defaults; lines without an id are skipped.
     */
    public static ArrayList<EbayItem> readItems(File file) throws IOException
    {
        ArrayList<EbayItem> items = new ArrayList<EbayItem>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
        {
            // Split with limit -1 keeps empty trailing fields, and copyOf pads or cuts the array
            // to 15, so a line holding only id and title reads with defaults for the rest.
            String[] f = Arrays.copyOf(line.split("\t", -1), 15);
            for (int i = 0; i < f.length; i++)
            {
                if (f[i] == null)
                {
                    f[i] = "";
                }
            }
            if (f[0].isEmpty())
            {
                continue;
            }
            EbayItem item = new EbayItem();
            try
            {
                item.id = f[0];
                item.setTitle(f[1]);
                item.priceInfo.setPrice(f[2]);
                item.priceInfo.setBuyItNowPrice(f[3]);
                item.setBids(f[4]);
                // Both 0 and an empty field leave the ending time unset.
                if (!f[5].isEmpty() && Long.parseLong(f[5]) > 0)
                {
                    item.setEndingTimeInMillis(Long.parseLong(f[5]));
                }
                item.seller = f[6];
                item.highBidder = f[7];
                if (!f[8].isEmpty())
                {
                    item.lastUpdatedMillis = Long.parseLong(f[8]);
                }
                item.hasPicture = Boolean.parseBoolean(f[9]);
                // An empty field counts as true here, unlike the other boolean fields, which read
                // anything but "true" in any case as false.
                item.isDefaultPicture = f[10].isEmpty() || Boolean.parseBoolean(f[10]);
                item.imageId = f[11].isEmpty() ? null : f[11];
                // valueOf needs the exact constant name and throws IllegalArgumentException
                // otherwise.
                item.imageType = f[12].isEmpty() ? null : EbayImages.Type.valueOf(f[12]);
                item.isNew = Boolean.parseBoolean(f[13]);
                item.categoryId = f[14];
            }
            catch (IllegalArgumentException e)
            {
                // NumberFormatException from parseLong is an IllegalArgumentException too, so any
                // bad field fails the whole read with the line in the message.
                throw new IOException("Bad item line in " + file + ": " + line, e);
            }
            items.add(item);
        }
        return items;
    }

    /**
     * Writes the items in the format readItems reads. Tabs and line breaks inside values become
     * spaces, and null values are written as empty fields.
     */
    public static void writeItems(File file, Collection<EbayItem> items) throws IOException
    {
        BufferedWriter out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8);
        try
        {
            for (EbayItem item : items)
            {
                // The order must match the indexes readItems uses; a new field goes at the end so
                // that older, shorter lines still read.
                Object[] fields = { item.id, item.title, item.priceInfo.getPrice(),
                                    item.priceInfo.getBuyItNowPrice(), item.bids,
                                    item.getEndingTimeInMillis(), item.seller, item.highBidder,
                                    item.lastUpdatedMillis, item.hasPicture, item.isDefaultPicture,
                                    item.imageId, item.imageType, item.isNew, item.categoryId };
                StringBuilder line = new StringBuilder();
                for (int i = 0; i < fields.length; i++)
                {
                    if (i > 0)
                    {
                        line.append('\t');
                    }
                    if (fields[i] != null)
                    {
                        // A tab or line break left in a title would shift the fields or split the
                        // line on reading.
                        line.append(fields[i].toString().replaceAll("[\t\r\n]", " "));
                    }
                }
                out.write(line.toString());
                out.newLine();
            }
        }
        finally
        {
            // Closed in finally, so a failed write still releases the file before the error
            // propagates.
            out.close();
        }
    }
}
