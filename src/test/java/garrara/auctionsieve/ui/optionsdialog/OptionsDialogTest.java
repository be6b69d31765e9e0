/*
 * Opens one sieve in the shown main window, sets OptionsDialog's controls on the event thread and
 * calls apply. It then checks both the live sieve panel and the properties file that apply saved.
 * The saved file is read and the previous one restored before any assertion, so a failing check
 * still leaves the options file as it was.
 */
package garrara.auctionsieve.ui.optionsdialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.ebay.Category;
import garrara.auctionsieve.sieve.Sieve;
import garrara.auctionsieve.sieve.ui.SievePanel;
import garrara.auctionsieve.ui.AuctionSieveUI;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

/**
 * OK in Tools > Options, after the controls were changed as a user would. Needs a display.
 */
class OptionsDialogTest {

    @Test
    void okAppliesTheOptionsToOpenSievesAndSavesThem() throws Exception {
        AuctionSieveOptions options = AuctionSieveOptions.getInstance();
        AuctionSieve.myThreadGroup = new ThreadGroup("test");
        AuctionSieve.ui = new AuctionSieveUI();
        AuctionSieve.ui.createIt();
        Sieve sieve = new Sieve("Options", new ArrayList<Category>());
        sieve.save();
        SievePanel panel = AuctionSieve.ui.openSieve(sieve);
        // The side is flipped below, so the check works whichever way the options start.
        boolean left = options.positionResultsOnLeft;
        // the options file is shared with later test runs: put it back afterwards
        Path file = Path.of(options.sieveStorageDir, "auctionsieve.properties");
        byte[] before = Files.exists(file) ? Files.readAllBytes(file) : null;

        SwingUtilities.invokeAndWait(() -> AuctionSieve.ui.setVisible(true));
        // A negative divider location means the split pane has not been laid out yet; the width
        // read after this loop is the real one.
        while (panel.mainPane.getDividerLocation() < 0) {
            Thread.sleep(20); // until the window is laid out and painted
        }
        int width = panel.resultsManipulationPanel.getWidth();

        // invokeAndWait returns only after apply and validate have run on the event thread, so the
        // file and the layout are ready to read.
        SwingUtilities.invokeAndWait(() -> {
            OptionsDialog dialog = new OptionsDialog();
            dialog.positionResultsOnLeft.setSelected(!left);
            dialog.showWeighting.setSelected(true);
            // Expected back as "bob alice carol": commas dropped, runs of spaces collapsed and the
            // ends trimmed.
            dialog.globalSellerList.setText(" bob, alice  carol ");
            dialog.useProxy.setSelected(true);
            dialog.proxyHost.setText("127.0.0.1");
            dialog.proxyPort.setText("8089");
            dialog.lookAndFeel.setSelectedItem("Nimbus");
            dialog.apply();
            AuctionSieve.ui.validate();
        });
        // Deleted before the assertions, so a failure does not leave the sieve behind.
        sieve.delete();

        Properties saved = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            saved.load(in);
        }
        if (before == null) {
            Files.delete(file);
        } else {
            Files.write(file, before);
        }

        // The flip moves the panels: if the results were on the left before, the manipulation
        // panel is now the left component.
        assertSame(left ? panel.resultsManipulationPanel : panel.resultsPane, panel.mainPane.getLeftComponent());
        // the word lists keep their width whichever side they move to
        assertEquals(width, panel.resultsManipulationPanel.getWidth());
        // With showWeighting on, the catch words table gains a third column.
        assertEquals(3, panel.wordListsPanel.catchWordsJTable.getColumnCount());
        assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
        assertEquals(String.valueOf(!left), saved.getProperty("positionResultsOnLeft"));
        assertEquals("true", saved.getProperty("showWeighting"));
        assertEquals("bob alice carol", saved.getProperty("globalSellerList"));
        assertEquals("127.0.0.1", saved.getProperty("proxyHost"));
        assertEquals("Nimbus", saved.getProperty("lookAndFeel"));
    }
}
