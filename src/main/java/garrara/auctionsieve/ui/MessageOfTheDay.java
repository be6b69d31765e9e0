/*
 * Downloads a news page as HTML, sending usage counts and environment details in the query, and
 * shows it in a dialog either on request or when its content differs from the last one shown. A
 * character-sum checksum of the page is compared with one stored in AuctionSieveOptions, kept
 * separately for beta and non-beta versions, so automatic checks show each new message once. The
 * download runs on a worker thread while the caller polls.
 */
package garrara.auctionsieve.ui;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.net.ProxyManager;
import garrara.ui.HtmlPane;
import garrara.ui.ProgressWindow;
import garrara.util.NetUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class MessageOfTheDay {
	private String motdHtml;
	private int checksum;
	private final Component parent;

	private static final int downloadPollingDelay = 20; //in milliseconds
	
	public MessageOfTheDay(Component parent) {
		this.parent = parent;
	}

	/**
	 * showProgress true means a user request: a cancellable progress window, error messages, and
	 * the page shown even if unchanged; false is a silent check that shows only a changed page and
	 * reports no errors.
	 */
	public void checkForUpdates(boolean showProgress) {
		ProgressWindow progressWindow = null;
		if (showProgress) {
			String retrievingLatestNews = "Retrieving latest news";
			progressWindow = new ProgressWindow(parent, retrievingLatestNews, retrievingLatestNews);
			progressWindow.show();
		}
		final IOException[] possibleException = new IOException[1];
		Runnable runner = new Runnable() {
			public void run() {
				try {
					getMotdFileFromAuctionSieve();
				} catch (IOException e) {
					possibleException[0] = e;
				}
			}
		};
		final Thread thread = new Thread(AuctionSieve.myThreadGroup, runner);
		thread.start();

		// With no progress window the loop waits until the download ends; with one, a cancel also
		// stops the wait.
		while (thread.isAlive() && (progressWindow==null || !progressWindow.cancelled)) {
			try { Thread.sleep(downloadPollingDelay); } catch (InterruptedException e) { }
		}
		if (showProgress) {
			progressWindow.hide();
			if (progressWindow.cancelled) {
				if (thread.isAlive()) {
					thread.interrupt();
				}
				return;
			}
		}

		if (possibleException[0] != null) {
			// Errors also stay silent while AuctionSieve.beforeFirstSieveCreation() returns true.
			if (showProgress && !AuctionSieve.beforeFirstSieveCreation()) {
				AuctionSieve.showGenericExceptionMessage("connecting to bidfilter.example. Perhaps try again later."  , possibleException[0]);
			}
			return;
		}

		// Saving the checksum after showing the page means a later silent check skips the same
		// page.
		if (showProgress || !checksumsEqual()) {
			showMotd();
			saveChecksum();
		}
	}
	private void saveChecksum() {
		if (AuctionSieve.VERSION.isBeta()) AuctionSieveOptions.instance.lastMotdBetaChecksum = checksum;
		else AuctionSieveOptions.instance.lastMotdChecksum = checksum;
		AuctionSieveOptions.instance.save();
	}
	private boolean checksumsEqual() {
		// beta versions use a separate checksum
		if (AuctionSieve.VERSION.isBeta()) {
			return checksum == AuctionSieveOptions.getInstance().lastMotdBetaChecksum;
		} else {
			return checksum == AuctionSieveOptions.getInstance().lastMotdChecksum;
		}
	}

	private void getMotdFileFromAuctionSieve() throws IOException {
		final String osName = System.getProperty("os.name");
		final String osVersion = System.getProperty("os.version");
		final String javaVersion = System.getProperty("java.version");

		String url = "http://www.bidfilter.example/download/motd.html";
		if (AuctionSieve.VERSION.isBeta()) url = "http://www.bidfilter.example/download/motdbeta.html";

		AuctionSieveOptions options = AuctionSieve.instance.auctionSieveOptions;
		
		// viewClicks, auctionsRetrieved and the option bit string go in unencoded; the OS, Java,
		// email and name values are URL-encoded.
		String fullUrl = url +
		"?v=" + AuctionSieve.VERSION + 
		"&c=" + options.viewClicks +
		"&r=" + options.auctionsRetrieved +
		"&op=" + options.getOptionBitString() +
		"&os.name=" + NetUtils.urlEncode(osName) +
		"&os.version=" + NetUtils.urlEncode(osVersion) +
		"&email=" + NetUtils.urlEncode(options.feedbackEmail) +
		"&name=" + NetUtils.urlEncode(options.feedbackName) +
		"&java=" + NetUtils.urlEncode(javaVersion);
		
		// motdHtml and checksum are written on the worker thread, and the caller reads them only
		// after that thread has ended.
		motdHtml = ProxyManager.instance().getRawHtml(fullUrl).html;
		calculateChecksum();
	}
	/**
	 * Sums the character codes into an int, so the order of characters does not matter: "ab" and
	 * "ba" both give 97 + 98 = 195.
	 */
	private void calculateChecksum() {
		checksum = 0;
		for (int i = 0; i<motdHtml.length(); i++) {
			checksum += motdHtml.charAt(i);
		}
	}

	private void showMotd() {
		JScrollPane motdInfoPanel = this.createInfoPanel();
		JOptionPane.showMessageDialog(AuctionSieve.ui, motdInfoPanel, "Latest News", JOptionPane.PLAIN_MESSAGE);
	}

	private JScrollPane createInfoPanel() {
		Dimension viewportSize = new Dimension(700, 300);
		HtmlPane motdHtmlPane = HtmlPane.fromHtml(motdHtml, viewportSize);

		return new JScrollPane(motdHtmlPane);
	}
}
