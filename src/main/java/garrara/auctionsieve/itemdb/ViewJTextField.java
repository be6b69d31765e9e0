/*
 * Renders as blue, link-like text with a hand cursor and opens the row's item when an edit starts.
 * The browser launch runs on a new thread in the program's thread group, while ending the edit is
 * queued on the event thread.
 */
package garrara.auctionsieve.itemdb;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.ebay.ui.ViewLauncher;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The editor of the View column. It looks like the View link, and starting an edit opens the row's
 * item in the browser.
 */
@SuppressWarnings("serial")
public class ViewJTextField extends JTextField
{
    public ViewJTextField()
    {
        setText("View");
        // Not editable, so the text always stays "View".
        setEditable(false);
        setBackground(Color.white);
        setForeground(Color.blue);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setBorder(BorderFactory.createEmptyBorder(0,1,1,1));
    }

    /**
     * Opens the item on its own thread, as the picture click does, then ends the edit so the next
     * click on the same cell starts a new one.
     */
    public void addEbayItemToBeViewed(final EbayItem ebayItem)
    {
        new Thread(AuctionSieve.myThreadGroup, new Runnable()
            {
                public void run()
                {
                    // Counted on the launching thread before the launch, so a failed launch still
                    // counts.
                    AuctionSieveOptions.instance.viewClicks++;
                    new ViewLauncher().showSingleEbayItem(ebayItem);
                }
            }).start();

        SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    // Null when the field is not inside a table; the isEditing check skips a table
                    // whose edit has already ended.
                    JTable table = (JTable)SwingUtilities.getAncestorOfClass(JTable.class, ViewJTextField.this);
                    if (table != null && table.isEditing())
                    {
                        table.getCellEditor().stopCellEditing();
                    }
                }
            });
    }
}
