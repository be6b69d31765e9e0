/*
 * Turns items into browser launches, one per item, and reports each launch failure through the
 * program's generic error message.
 */
package garrara.auctionsieve.ebay.ui;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.ui.ASUIUtils;

import java.io.IOException;
import java.util.List;

/**
 * Opens items in the browser.
 */
public class ViewLauncher {
	public void showSingleEbayItem(EbayItem item) {
		if (item == null) {
			return;
		}
		try {
			ASUIUtils.launchBrowser(item.getItemUrl());
		} catch (IOException e) {
			AuctionSieve.showGenericExceptionMessage("trying to load your browser", e);
		}
	}
	
	/**
	 * Opens each item in turn, in list order.
	 */
	public void showMultipleEbayItems(List<EbayItem> items) {
		if (items == null) {
			return;
		}
		// Failures are caught per item inside showSingleEbayItem, so one failed launch does not
		// stop the rest; null entries are skipped there.
		for (EbayItem item : items) {
			showSingleEbayItem(item);
		}
	}
}
