/*
 * Both actions start from the sieve panel the main window currently shows, and each stops with a
 * message when there is none. Export asks for a .txt file, confirms any overwrite and writes every
 * retrieved item through EbayItemList. Import confirms that existing results may be replaced,
 * reads the chosen file and hands the items to the panel as its results. One chooser serves both
 * actions, so the file export settles on becomes the starting point for import.
 */
package garrara.auctionsieve.ui;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.itemdb.EbayItemList;
import garrara.auctionsieve.sieve.ui.SievePanel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Exports the current sieve's retrieved items to a file, and imports such a file into the
 * current sieve as its results. The files use the Watchlist's item format.
 */
public class ImportAndExport {

    // one chooser, so it remembers the last folder
    private final JFileChooser fileChooser = new JFileChooser();

    public ImportAndExport() {
        // The filter only narrows what the chooser lists; a typed name with another extension is
        // still accepted, and export then adds .txt itself.
        fileChooser.setFileFilter(new FileNameExtensionFilter("AuctionSieve results (*.txt)", "txt"));
    }

    public void exportSieveResults() {
        SievePanel panel = AuctionSieve.ui.currentSievePanel;
        if (panel == null) {
            JOptionPane.showMessageDialog(AuctionSieve.ui, "No sieve is open.");
            return;
        }
        if (!panel.hasResults()) {
            JOptionPane.showMessageDialog(AuctionSieve.ui, "There are no results to export - click Get Auctions! first");
            return;
        }

        // Characters not allowed in Windows file names become underscores, so a sieve named "Lens:
        // 50/1.8" is offered as "Lens_ 50_1.8.txt".
        fileChooser.setSelectedFile(new File(fileChooser.getCurrentDirectory(),
                panel.sieve.name.replaceAll("[\\\\/:*?\"<>|]", "_") + ".txt"));
        if (fileChooser.showSaveDialog(AuctionSieve.ui) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = fileChooser.getSelectedFile();
        // The test ignores case, so "old.TXT" is kept as it is, while "results" becomes
        // "results.txt" and "results.csv" becomes "results.csv.txt".
        if (!file.getName().toLowerCase().endsWith(".txt")) {
            file = new File(file.getPath() + ".txt");
            // so a later import offers the file written, not the name typed
            fileChooser.setSelectedFile(file);
        }
        // This check comes after the extension is added, so the question is about the file really
        // written; the save dialog itself never asks.
        if (file.exists() && JOptionPane.showConfirmDialog(AuctionSieve.ui,
                file.getName() + " already exists. Replace it?", "Export results",
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }

        // all retrieved items, not the table rows with their catch word headings
        ArrayList<EbayItem> items = panel.auctionResults.getAllAuctions();
        try {
            EbayItemList.writeItems(file, items);
            JOptionPane.showMessageDialog(AuctionSieve.ui, "Exported " + items.size() + " items to " + file);
        } catch (IOException e) {
            AuctionSieve.showGenericExceptionMessage("exporting results", e);
        }
    }

    public void importSieveResults() {
        SievePanel panel = AuctionSieve.ui.currentSievePanel;
        if (panel == null) {
            JOptionPane.showMessageDialog(AuctionSieve.ui, "Open a sieve to import results into.");
            return;
        }
        // Refused before any question, so the user is never asked to confirm a replacement that
        // can't go ahead yet.
        if (panel.sieveControlPanel.alreadyRetrieving()) {
            JOptionPane.showMessageDialog(AuctionSieve.ui, "Please wait until Get Auctions! has finished.");
            return;
        }
        // Asked before the file is chosen; with no results yet there is nothing to lose, so no
        // question appears.
        if (panel.hasResults() && JOptionPane.showConfirmDialog(AuctionSieve.ui,
                "Replace the current results?", "Import results",
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        if (fileChooser.showOpenDialog(AuctionSieve.ui) != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File file = fileChooser.getSelectedFile();
        try {
            ArrayList<EbayItem> items = EbayItemList.readItems(file);
            // An empty file leaves the panel's current results as they were, even though the user
            // agreed to replace them.
            if (items.isEmpty()) {
                JOptionPane.showMessageDialog(AuctionSieve.ui, "No items found in " + file);
                return;
            }
            panel.setIntermediateResults(items);
        } catch (IOException e) {
            AuctionSieve.showGenericExceptionMessage("importing results", e);
        }
    }
}
