/*
 * Builds picture URLs from an image id and loads two shared icons on request. Small URLs are the
 * thumbnail prefix, the id and ".jpg"; big URLs put a Type-chosen path segment between the
 * big-picture prefix and a fixed file name.
 */
package garrara.auctionsieve.sieve.ui;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;

public class EbayImages {
	private static final String PICTURE_URL_PREFIX = "https://thumbs.ebaystatic.com/pict/";
	private static final String BIG_PICTURE_URL_PREFIX = "https://i.ebayimg.com/images/";

	public static ImageIcon defaultImage;
	private static final String CAMERA_URL = "http://pics.ebay.com/aw/pics/listings/camera_64x15.gif";
	public static ImageIcon smallCameraImage;

	/**
	 * Loads only while defaultImage is null; a MalformedURLException is swallowed, which can leave
	 * either icon null.
	 */
	public static void setupDefaultImage() {
		if (defaultImage == null) {
			try {
				defaultImage = getImageIcon(PICTURE_URL_PREFIX + "0.jpg");
				smallCameraImage = getImageIcon(CAMERA_URL);
			} catch (MalformedURLException e) {
			}
		}
	}

	private static ImageIcon getImageIcon(String url) throws MalformedURLException {
		return new ImageIcon(new URL(url));
	}

	public enum Type {
		M,
		G
	}

	public static String getSmallImageUrl(String imageId) {
		return PICTURE_URL_PREFIX + imageId + ".jpg";
	}

	public static String getBigImageUrl(String imageId, Type imageType) {
		// A null type falls back to the small URL.
		if (imageType == null) {
			return getSmallImageUrl(imageId);
		}

		switch (imageType) {
		case M:
			return BIG_PICTURE_URL_PREFIX + "m/" + imageId + "/s-l140.jpg";
		case G:
		default:
			return BIG_PICTURE_URL_PREFIX + "g/" + imageId + "/s-l140.jpg";
		}
	}
}
