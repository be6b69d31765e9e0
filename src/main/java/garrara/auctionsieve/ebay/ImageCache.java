/*
 * Keeps loaded item pictures in memory, keyed by item id, so items that are equal by id share one
 * picture. Both access methods lock the cache object, and no entry is ever removed.
 */
package garrara.auctionsieve.ebay;

import garrara.auctionsieve.sieve.ui.EbayImages;

import java.util.HashMap;

import javax.swing.ImageIcon;

/**
 * Item pictures by item id, kept in memory. Used from the event thread and the picture loader.
 */
public class ImageCache {
	public static final ImageCache instance = new ImageCache();
	
	private final HashMap<String, ImageIcon> images = new HashMap<String, ImageIcon>();
	
	public ImageIcon getDefaultImage() {
		// Sets up the default picture before it is returned.
		EbayImages.setupDefaultImage();
		return(EbayImages.defaultImage);
	}
	
	public synchronized ImageIcon getImage(EbayItem item) {
		return(item == null || item.id == null ? null : images.get(item.id));
	}
	
	public synchronized void putImage(EbayItem item, ImageIcon image) {
		// A null item, id or picture is ignored, so no null is ever stored, and a null from
		// getImage always means the picture isn't cached.
		if (item != null && item.id != null && image != null) {
			images.put(item.id, image);
		}
	}
}
