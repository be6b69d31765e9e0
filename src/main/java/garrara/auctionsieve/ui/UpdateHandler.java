/*
 * Checks a remote update descriptor, offers a newer build to the user and, if accepted, downloads
 * it and overwrites the running jar before exiting. checkForUpdates is the entry point. It runs
 * the network request on a worker thread while the calling thread polls for completion or
 * cancellation, then reads the fields the worker filled in. Those fields (latest version, jar
 * name, size, release notes) are shared state between the parse step, the confirmation dialog and
 * the download. The download follows the same worker-and-poll pattern, and replaceJar copies the
 * fetched file over the jar in the working directory.
 */
package garrara.auctionsieve.ui;

import garrara.app.Version;
import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveEnvironment;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.net.ProxyManager;
import garrara.ui.HtmlPane;
import garrara.ui.ProgressListener;
import garrara.ui.ProgressWindow;
import garrara.util.NetUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class UpdateHandler {

    /**
     * Set by getUpdateFileFromAuctionSieve on the worker thread; null means no response was
     * parsed, which checkForUpdates treats as no update.
     */
    private Version latestVersion;
    private String versionInfo;
    private final Component parent;
    private final boolean checkForBetaUpdates;

    /**
     * Name as sent by the server; it is used in the download request and, reduced to its last path
     * element, as the local file name.
     */
    private String jarFileName;
    private File jarFile;
    /**
     * Raw size text from the response; jarSizeInt holds its parsed value, or stays 0 when the text
     * is not an integer.
     */
    private String jarSize;
    private int jarSizeInt;

    /**
     * Milliseconds the calling thread sleeps between checks on a worker thread.
     */
    private static final int downloadPollingDelay = 20;

    public UpdateHandler(final Component parent, final boolean checkForBetaUpdates) {
        this.parent = parent;
        this.checkForBetaUpdates = checkForBetaUpdates;
    }

    /**
     * When showProgress is false the check runs silently, with no progress window and no error or
     * no-update messages; only the new-version prompt can appear.
     */
    public void checkForUpdates(final boolean showProgress) {

        if (!AuctionSieveEnvironment.getInstance().isAtLeastJava16) {
            JOptionPane.showMessageDialog(parent, "Please update your version of Java. No more updates are available if you are running Java 5 or earlier.");
            return;
        }

        ProgressWindow progressWindow = null;
        if (showProgress) {
            String title = "Checking for updates";
            String label = title;
            if (checkForBetaUpdates) {
                label = title = "Checking for beta updates";
            } else if (AuctionSieve.beforeFirstSieveCreation()) {
                label = "Checking for updates (in case of eBay changes)";
            }
            progressWindow = new ProgressWindow(parent, title, label);
            progressWindow.show();
        }

        // One-element array so the anonymous Runnable can hand an exception back to this method
        // across threads.
        final IOException[] possibleException = {null};
        final Runnable task = new Runnable() {
            public void run() {
                try {
                    getUpdateFileFromAuctionSieve();
                } catch (final IOException e) {
                    possibleException[0] = e;
                }
            }
        };

        final Thread worker = new Thread(AuctionSieve.myThreadGroup, task);
        worker.start();

        // Blocks the calling thread, sleeping in short steps, until the worker ends or the user
        // cancels. An interrupt is ignored and the loop keeps polling. Seeing the worker dead
        // through isAlive also makes the fields it wrote visible to this thread.
        while (worker.isAlive() && !(progressWindow != null && progressWindow.cancelled)) {
            try {
                Thread.sleep(downloadPollingDelay);
            } catch (final InterruptedException e) {
            }
        }

        if (showProgress) {
            progressWindow.hide();
            // On cancel the worker is interrupted and this method returns, so any result the
            // worker writes later is ignored.
            if (progressWindow.cancelled) {
                if (worker.isAlive())
                    worker.interrupt();
                return;
            }
        }

        if (possibleException[0] != null) {
            // Errors are reported only for a visible check made after the first sieve exists, so
            // an early silent check fails quietly.
            if (showProgress && !AuctionSieve.beforeFirstSieveCreation())
                AuctionSieve.showGenericExceptionMessage("connecting to lotsorter.example. Perhaps try again later.", possibleException[0]);
            return;
        }

        // A failed or missing parse leaves latestVersion null and falls through to the no-update
        // branch.
        if (latestVersion != null && latestVersion.moreRecentThan(AuctionSieve.VERSION)) {
            handleNewVersion();
        } else {
            if (showProgress && !AuctionSieve.beforeFirstSieveCreation()) {
                String message = "No updates available - try Tools->Check for beta updates";
                if (checkForBetaUpdates) {
                    message = "No beta updates available";
                }
                JOptionPane.showMessageDialog(parent, message);
            }
        }
    }

    /**
     * Runs on the worker thread and only stores results in fields; a network failure propagates as
     * IOException for the caller to report.
     */
    private void getUpdateFileFromAuctionSieve() throws IOException {
        final String osName = System.getProperty("os.name");
        final String osVersion = System.getProperty("os.version");
        final String javaVersion = System.getProperty("java.version");

        String updateUrl = "http://www.lotsorter.example/download/updateinfo.jsp";
        if (checkForBetaUpdates) {
            updateUrl = "http://www.lotsorter.example/download/updateinfobeta.jsp";
        }

        final AuctionSieveOptions options = AuctionSieve.instance.auctionSieveOptions;

        // The query string carries the running version, usage counters, option bits, OS and Java
        // details, feedback name and email, and the last uptime and stats. Free-text values are
        // URL-encoded, while counters, option bits, uptime and stats are appended unencoded.
        final String fullUrl = updateUrl + "?v=" + AuctionSieve.VERSION +
                                "&c=" + options.viewClicks +
                                "&r=" + options.auctionsRetrieved +
                                "&op=" + options.getOptionBitString() +
                                "&os.name=" + NetUtils.urlEncode(osName) +
                                "&os.version=" + NetUtils.urlEncode(osVersion) +
                                "&email=" + NetUtils.urlEncode(options.feedbackEmail) +
                                "&name=" + NetUtils.urlEncode(options.feedbackName) +
                                "&java=" + NetUtils.urlEncode(javaVersion) +
                                "&up=" + AuctionSieveOptions.getInstance().lastUptime +
                                "&stats=" + AuctionSieveOptions.getInstance().lastStats;

        final String updateInfo = ProxyManager.instance().getRawHtml(fullUrl).html;

        // Response format: version\njar file name\njar size\nversion info

        final int i1 = updateInfo.indexOf('\n');
        // The first three line breaks split off the header. For a response of 1.2, as.jar, 512000
        // and notes on separate lines, this yields version 1.2, jar name as.jar, size text 512000
        // and notes as the version info.
        final int i2 = updateInfo.indexOf('\n', i1 + 1);
        final int i3 = updateInfo.indexOf('\n', i2 + 1);

        this.latestVersion = new Version(updateInfo.substring(0, i1));
        this.jarFileName = updateInfo.substring(i1 + 1, i2);
        this.jarSize = updateInfo.substring(i2 + 1, i3);

        // An optional "##version##" marker after the version info
        // replaces the latest version read above

        final int markerStart = updateInfo.indexOf("##", i3);

        // With no marker, everything after the third line break becomes the release notes.
        // Otherwise, for a tail of notes##1.3##, the notes stop before the first ##, markerText is
        // ##1.3##, the closing ## is found at index 5, and 1.3 becomes the latest version. An
        // unclosed marker leaves the version from the first line in place.
        if (markerStart == -1) {
            this.versionInfo = updateInfo.substring(i3 + 1);
        } else {
            this.versionInfo = updateInfo.substring(i3 + 1, markerStart);

            final String markerText = updateInfo.substring(markerStart);
            final int markerEnd = markerText.indexOf("##", 2);

            if (markerEnd != -1) {
                this.latestVersion = new Version(markerText.substring(2, markerEnd));
            }
        }

        // If the size is not numeric jarSizeInt keeps its previous value, and the dialog then
        // shows the raw text instead of a KB figure.
        try {
            this.jarSizeInt = Integer.parseInt(this.jarSize);
        } catch (final NumberFormatException e) {
            /* swallow - it will still display correctly */
        }
    }

    /**
     * Exits the program on two paths: after a successful download, and when the current directory
     * is not writable, in which case nothing is downloaded. Declining, or a failed or cancelled
     * download, returns normally and the program keeps running.
     */
    private void handleNewVersion() {
        if (askIfShouldDownload()) {
            if (AuctionSieveEnvironment.getInstance().canWriteToCurrentDir) {

                if (downloadNewJar()) {
                    JOptionPane.showMessageDialog(parent, "Download complete. AuctionSieve will now exit to update. Re-open to continue.");
                    try {
                        replaceJar();
                    } catch (final IOException e) {
                        AuctionSieve.showGenericExceptionMessage("updating AuctionSieve. Look on lotsorter.example for a way around this.", e);
                    }
                    // Reached even if replaceJar threw, after its error message has been shown.
                    System.exit(0);
                }
            } else {
                final HtmlPane htmlPane = HtmlPane.fromHtml("<html>AuctionSieve will now quit. Please Run it with Administrator permissions to update. " +
                        "<a href=\"http://www.lotsorter.example/updates-on-windows-7-vista/\">Click here for instructions</a>.</html>");
                htmlPane.setOpaque(false);
                JOptionPane.showMessageDialog(AuctionSieve.ui, htmlPane);
                System.exit(0);
            }
        }
    }

    private boolean askIfShouldDownload() {
        final JPanel downloadPanel = createDownloadDialogPanel();

        Object[] options = {"Download update", "Cancel"};

        final JOptionPane optionPane = new JOptionPane(downloadPanel, JOptionPane.PLAIN_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION, null, options, options[0]);

        final JDialog dialog = optionPane.createDialog(parent, "Update available!");
        dialog.setResizable(true);
        dialog.setVisible(true);

        final Object selectedValue = optionPane.getValue();
        // Pressing Cancel and closing the dialog both count as declining; only the first option
        // object equals options[0].
        return selectedValue != null && selectedValue.equals(options[0]);
    }

    private JPanel createDownloadDialogPanel() {
        final JLabel versionJLabel = new JLabel("New version : " + latestVersion + " (Your current version is " + AuctionSieve.VERSION + ')');

        String printableSize = jarSize;

        // Zero means the size did not parse or was zero, so the raw text is shown instead; for
        // example, 512000 displays as 500KB.
        if (jarSizeInt != 0)
            printableSize = sizeAsKB(jarSizeInt);

        final JLabel sizeJLabel = new JLabel("Download size : " + printableSize);

        final JLabel linkJLabel = new JLabel("See version history");
        linkJLabel.setForeground(Color.blue);
        linkJLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        linkJLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent me) {
                linkJLabel.setForeground(new Color(64, 0, 128)); // purple hyperlink

                // Launches the browser on a separate thread so the click handler returns at once
                // and the modal dialog stays responsive.
                final Thread webBrowserLauncher = new Thread(AuctionSieve.myThreadGroup, new Runnable() {
                    public void run() {
                        try {
                            ASUIUtils.launchBrowser("http://www.lotsorter.example/downloads/#history");
                        } catch (final IOException ex) {
                            AuctionSieve.showGenericExceptionMessage("trying to load your browser", ex);
                        }
                    }
                });
                webBrowserLauncher.start();
            }
        });

        final JPanel updateDescriptionPanel = new JPanel(new GridLayout(3, 1));
        updateDescriptionPanel.add(versionJLabel);
        updateDescriptionPanel.add(sizeJLabel);
        updateDescriptionPanel.add(linkJLabel);

        final Dimension prefSize = new Dimension(700, 300);

        final HtmlPane versionInfoPane = HtmlPane.fromPlainText(versionInfo, prefSize);
        final JScrollPane scrollingVersionHistory = new JScrollPane(versionInfoPane);

        final JLabel note = new JLabel("Note: After downloading, the program will exit so the updates can take effect.");

        final JPanel downloadPanel = new JPanel(new BorderLayout());
        downloadPanel.add(updateDescriptionPanel, BorderLayout.NORTH);
        downloadPanel.add(scrollingVersionHistory, BorderLayout.CENTER);
        downloadPanel.add(note, BorderLayout.SOUTH);
        return downloadPanel;
    }

    /**
     * Uses the same worker-and-poll pattern as the update check, but the progress window is always
     * shown and is sized by jarSizeInt. Returns true only when the worker finished without a
     * cancel or an exception, so jarFile has been set.
     */
    private boolean downloadNewJar() {
        final ProgressWindow progressWindow = new ProgressWindow(parent, "Downloading", "Downloading " + jarFileName + "...", jarSizeInt);
        progressWindow.show();

        final IOException[] possibleException = {null};
        final Runnable task = new Runnable() {
            public void run() {
                try {
                    getJarFileFromAuctionSieve(progressWindow);
                } catch (final IOException e) {
                    possibleException[0] = e;
                }
            }
        };

        final Thread worker = new Thread(AuctionSieve.myThreadGroup, task);
        worker.start();

        while (worker.isAlive() && !progressWindow.cancelled) {
            try {
                Thread.sleep(downloadPollingDelay);
            } catch (final InterruptedException e2) {
            }
        }

        progressWindow.hide();
        if (progressWindow.cancelled) {
            if (worker.isAlive())
                worker.interrupt();
            return false;
        }

        if (possibleException[0] != null) {
            // A FileNotFoundException on newer Windows versions gets an extra hint about running
            // as administrator; every other failure gets the generic message.
            if (possibleException[0] instanceof FileNotFoundException && AuctionSieveEnvironment.getInstance().isVistaOrNewer())
                AuctionSieve.showGenericExceptionMessage("downloading the file.", possibleException[0], "\nTry right-clicking the AuctionSieve icon and select Run as administrator.\n");
            else
                AuctionSieve.showGenericExceptionMessage("downloading the file.", possibleException[0]);
            return false;
        }

        return true;
    }

    private void getJarFileFromAuctionSieve(final ProgressListener progressListener) throws IOException {
        // Saved under the last path element of the server's jar name; the returned File is what
        // replaceJar later copies from.
        jarFile = ProxyManager.instance().getRawFile("http://www.lotsorter.example/download/" + jarFileName, new File(jarFileName).getName(), progressListener);
    }

    /**
     * Overwrites the target jar in place by copying bytes in 64 KB chunks until read returns -1.
     */
    private void replaceJar() throws IOException {
        String jarName = "auctionsieve.jar";

        // on Mac, the jar to replace is the last entry of the class path
        if (AuctionSieveEnvironment.getInstance().isMac()) {
            final String fullClassPath = AuctionSieveEnvironment.getInstance().javaClassPath;
            // A class path of lib/a.jar:app/b.jar gives app/b.jar; without a colon, lastIndexOf
            // returns -1 and the whole path is used.
            jarName = fullClassPath.substring(fullClassPath.lastIndexOf(":") + 1);
        }

        // A relative name resolves against the working directory, the one whose writability
        // handleNewVersion checked before downloading.
        File actualJar = new File(jarName);

        final BufferedInputStream in = new BufferedInputStream(new DataInputStream(new FileInputStream(jarFile)));
        final BufferedOutputStream out = new BufferedOutputStream(new DataOutputStream(new FileOutputStream(actualJar)));
        final byte[] buffer = new byte[65536];
        int read = in.read(buffer);

        while (read != -1) {
            out.write(buffer, 0, read);
            read = in.read(buffer);
        }

        out.flush();
        out.close();
        in.close();
    }

    /**
     * Integer division truncates, so 1500 bytes gives 1KB and anything under 1024 gives 0KB.
     */
    private String sizeAsKB(final int size) {
        return Integer.toString(size / 1024) + "KB";
    }
}
