package garrara.auctionsieve.itemdb;

import garrara.auctionsieve.ebay.EbayItem;

import java.util.Collection;

/**
 * Told about changes to an EbayItemList. Calls arrive on the event thread.
 */
public interface EbayItemListListener
{
    /**
     * The list's whole new content, as a copy the listener may keep.
     */
    void ebayItemListChanged(Collection<EbayItem> ebayItems);

    /**
     * One item's fields changed in place.
     */
    void ebayItemListItemRefreshed(EbayItem item);
}
