/*
 * Builds two tables over item lists. The Watchlist table follows WatchList.instance, and the Price
 * History table follows matches, a filtered copy that refilter rebuilds. Two events call refilter:
 * a change of the highlighted word in the Watchlist table and any change to PriceHistory.instance,
 * so the lower table reflects both. Each section's buttons act on the full list the section was
 * built with, not on the copy shown.
 */
package garrara.auctionsieve.itemdb;

import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.ebay.ui.ViewLauncher;
import garrara.auctionsieve.ui.ASUIUtils;
import garrara.ui.HighlightListener;
import garrara.util.CountListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * The Watchlist tab: the Watchlist table above the Price History table. Selecting part of a
 * Watchlist title lists the Price History items whose titles contain it, with their average price.
 */
@SuppressWarnings("serial")
public class WatchListPanel extends JPanel
{
    private final JLabel watchListLabel = new JLabel();
    private final JLabel priceHistoryLabel = new JLabel();

    // The Price History items shown, a filtered copy of PriceHistory.instance.
    private final EbayItemList matches = new EbayItemList();
    /**
     * Empty means no highlight, which makes refilter show every Price History item; only the
     * highlight listener sets it.
     */
    private String highlightedWord = "";

    public WatchListPanel()
    {
        super(new BorderLayout());

        // The model needs its table before the first fill, which loads the pictures into it.
        WatchListTableModel watchListModel = new WatchListTableModel(WatchListTableModel.watchListColumnNames, 2);
        WatchListTable watchListTable = new WatchListTable(watchListModel,
                                                           new WatchListTableColumnModel(watchListModel),
                                                           WatchList.instance);
        watchListModel.setWatchListTable(watchListTable);
        JPanel watchListSection = createSection(watchListLabel, watchListModel, watchListTable, WatchList.instance);
        // The model itself is a listener, so later Watchlist changes refill the table.
        WatchList.instance.addListener(watchListModel);
        WatchList.instance.addListener(new EbayItemListListener()
            {
                public void ebayItemListChanged(Collection<EbayItem> ebayItems)
                {
                    watchListLabel.setText("Watchlist - " + ebayItems.size() + " items");
                }

                public void ebayItemListItemRefreshed(EbayItem item)
                {
                }
            });
        // addListener does not replay the current content, so the table and the label are filled
        // once by hand here.
        ArrayList<EbayItem> watchedItems = WatchList.instance.getEbayItems();
        watchListModel.ebayItemListChanged(watchedItems);
        watchListLabel.setText("Watchlist - " + watchedItems.size() + " items");
        watchListTable.setHighlightListener(new HighlightListener()
            {
                public void highlightChanged(String word)
                {
                    // Stored before refilter, which reads it.
                    highlightedWord = word;
                    refilter();
                }
            });

        // The Price History table re-sorts from the matches, so a sort keeps the filter.
        WatchListTableModel priceHistoryModel = new WatchListTableModel(WatchListTableModel.priceHistoryColumnNames, 1);
        WatchListTable priceHistoryTable = new WatchListTable(priceHistoryModel,
                                                              new WatchListTableColumnModel(priceHistoryModel),
                                                              matches);
        priceHistoryModel.setWatchListTable(priceHistoryTable);
        // Remove here acts on PriceHistory.instance rather than on matches; the history's change
        // then reaches the listener below, which refilters.
        JPanel priceHistorySection = createSection(priceHistoryLabel, priceHistoryModel, priceHistoryTable,
                                                   PriceHistory.instance);
        // Each setEbayItems on matches refills the Price History table through this listener.
        matches.addListener(priceHistoryModel);
        // Any change to the history, including a Remove in its own section, rebuilds matches.
        PriceHistory.instance.addListener(new EbayItemListListener()
            {
                public void ebayItemListChanged(Collection<EbayItem> ebayItems)
                {
                    refilter();
                }

                public void ebayItemListItemRefreshed(EbayItem item)
                {
                }
            });
        // Fills matches and the label for the first time, using the empty word.
        refilter();

        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, watchListSection, priceHistorySection);
        // Extra height is shared equally between the two tables.
        splitPane.setResizeWeight(0.5);
        add(splitPane, BorderLayout.CENTER);
    }

    /**
     * A title bar with the label on the left and the selected count with Remove, Clear and View on
     * the right, over the table.
     */
    private JPanel createSection(JLabel titleLabel,
                                 final WatchListTableModel model,
                                 final WatchListTable table,
                                 final EbayItemList list)
    {
        JButton removeButton = new JButton("Remove");
        removeButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Removes by id the rows checked in this section's model.
                    list.removeEbayItems(model.getCheckedItems());
                }
            });
        JButton clearButton = new JButton("Clear");
        clearButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The header is repainted as well as the rows.
                    model.setAllCheckboxes(false);
                    table.getTableHeader().repaint();
                }
            });
        JButton viewButton = new JButton("View");
        viewButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Opens the checked items one after another, on the event thread that runs
                    // this listener.
                    new ViewLauncher().showMultipleEbayItems(model.getCheckedItems());
                }
            });

        final JLabel numberSelectedLabel = new JLabel();
        final JComponent[] buttons = new JComponent[] { removeButton, clearButton, viewButton };
        // The model reports every change of its checked count here; the call just below sets the
        // starting state for zero.
        model.setCountListener(new CountListener()
            {
                public void updateCount(int count)
                {
                    ASUIUtils.updateItemsSelected(numberSelectedLabel, count, buttons);
                }
            });
        ASUIUtils.updateItemsSelected(numberSelectedLabel, 0, buttons);

        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
        // Two spaces indent the title from the bevel edge.
        labelPanel.add(new JLabel("  "));
        labelPanel.add(titleLabel);

        JPanel actionPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 3));
        actionPanel.add(numberSelectedLabel);
        actionPanel.add(removeButton);
        actionPanel.add(clearButton);
        actionPanel.add(viewButton);

        JPanel titlePanel = new JPanel(new BorderLayout());
        titlePanel.setBorder(BorderFactory.createLoweredBevelBorder());
        titlePanel.add(labelPanel, BorderLayout.WEST);
        titlePanel.add(actionPanel, BorderLayout.EAST);

        JPanel section = new JPanel(new BorderLayout());
        section.add(titlePanel, BorderLayout.NORTH);
        // Only the table scrolls; the title bar stays above it.
        section.add(new JScrollPane(table), BorderLayout.CENTER);
        return section;
    }

    // Shows the Price History items matching the highlighted word, all of them when it is empty.
    private void refilter()
    {
        // Rebuilds from the whole history each time, so the word and the history can change in any
        // order.
        ArrayList<EbayItem> found = getMatchingItems(PriceHistory.instance.getEbayItems(), highlightedWord);
        matches.setEbayItems(found);
        String text = "Price History - " + found.size() + " items";
        if (!highlightedWord.isEmpty())
        {
            // E.g. "lens" matching three items priced 10, 20 and none gives "Price History - 3
            // items matching "lens" - average price 15.00".
            text += " matching \"" + highlightedWord + "\" - average price " + getAveragePrice(found);
        }
        priceHistoryLabel.setText(text);
    }

    /**
     * Returns the items whose title contains the word, ignoring case; an empty word matches all.
     */
    static ArrayList<EbayItem> getMatchingItems(Collection<EbayItem> items, String word)
    {
        // Both sides are lower-cased in the default locale; contains with an empty word is always
        // true, so every item matches.
        String lowerCaseWord = word.toLowerCase();
        ArrayList<EbayItem> found = new ArrayList<EbayItem>();
        for (EbayItem item : items)
        {
            if (item.title.toLowerCase().contains(lowerCaseWord))
            {
                found.add(item);
            }
        }
        return found;
    }

    /**
     * Returns the mean price of the items that have one, to two decimals and without currency
     * conversion, or "-" when none has a price.
     */
    static String getAveragePrice(Collection<EbayItem> items)
    {
        double total = 0;
        int count = 0;
        for (EbayItem item : items)
        {
            double price = item.priceInfo.getPriceValue();
            // getPriceValue returns -1 when it finds no number, so such items are left out, while
            // a price of 0 still counts.
            if (price >= 0)
            {
                total += price;
                count++;
            }
        }
        // E.g. values 10.0, -1 and 20.0 give a total of 30 over a count of 2, so "15.00"; the
        // format uses the default locale, so the separator may be a comma.
        return (count == 0) ? "-" : String.format("%.2f", total / count);
    }
}
