/*
 * Builds the sieve's filtered-results area: a title bar with a result-count label and buttons
 * acting on checked rows, a CardLayout area that swaps between a hint label and the scrollable
 * results table, and the highlighted-word panel at the bottom. refilterMainResults is the main
 * entry point: it asks the sieve panel's AuctionResults for rows sorted the way the table is
 * sorted, loads them into the table model, then updates the labels, the visible card and the tab
 * title. The shared table model is read by every button handler.
 */
package garrara.auctionsieve.sieve.ui;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.ebay.ui.ViewLauncher;
import garrara.auctionsieve.itemdb.WatchList;
import garrara.auctionsieve.sieve.CatchWord;
import garrara.auctionsieve.ui.ASUIUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class FilteredResultsPanel {
	JScrollPane filteredResultsMainPane;
	public ResultsTable filteredResultsTable;
	ResultsTableModel filteredResultsTableModel;
	public final HighlightedWordPanel highlightedWordPanel;
	JLabel filteredResultsLabel;
	JLabel numberSelectedLabel;
	private final JPanel panel;
	/**
	 * Card names passed to cardLayout.show to switch tablePanel between the hint label and the
	 * results scroll pane.
	 */
	private static final String NO_ITEMS_LABEL = "NoItemsLabel";
	private static final String RESULTS_TABLE = "ResultsTable";
	JPanel tablePanel;
	CardLayout cardLayout;
	private JLabel noItemsLabel;
	private JButton clearSelectedButton;
	private JButton viewSelectedButton;
	private JButton addToWatchlistButton;

	private final SievePanel sievePanel;

	public FilteredResultsPanel(SievePanel sievePanel) {
		this.sievePanel = sievePanel;
		panel = new JPanel(new BorderLayout());
		panel.setOpaque(false);
		panel.setBackground(Color.white);
		// The main pane must be built before the title pane, because building the action buttons
		// calls updateSelectedLabel, which reads filteredResultsTableModel and would throw
		// NullPointerException if it were still null.
		JComponent filteredResultsPane = createFilteredResultsMainPane();
		panel.add(filteredResultsPane, BorderLayout.CENTER);
		JPanel filteredResultsTitlePane = createFilteredResultsTitlePane();
		panel.add(filteredResultsTitlePane, BorderLayout.NORTH);

		JPanel southPanel = new JPanel(new BorderLayout());
		highlightedWordPanel = new HighlightedWordPanel(sievePanel);

		southPanel.add(highlightedWordPanel.getPanel(), BorderLayout.SOUTH);
		panel.add(southPanel, BorderLayout.SOUTH);
	}

	private JPanel createFilteredResultsTitlePane() {
		JPanel filteredResultsTitlePane = new JPanel(new BorderLayout());
		filteredResultsTitlePane.setBorder(BorderFactory.createLoweredBevelBorder());
		JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		filteredResultsLabel = new JLabel("No current results");
		filteredResultsLabel
				.setToolTipText("There are currently no results. Click the Get Auctions button to get some auctions");
		labelPanel.add(new JLabel("  "));
		labelPanel.add(filteredResultsLabel);
		labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
		filteredResultsTitlePane.add(labelPanel, BorderLayout.WEST);
		// this is where the selected items options go - "clear", "view", "watch list"

		JPanel sieveSelectedItemsPane = createFilteredResultsActionPane();
		filteredResultsTitlePane.add(sieveSelectedItemsPane, BorderLayout.EAST);

		return filteredResultsTitlePane;
	}

	/**
	 * Passes the model's checked-row count, the count label and the three action buttons to
	 * ASUIUtils.updateItemsSelected; the label and buttons change only when this is called.
	 */
	public void updateSelectedLabel() {
		int selectedCount = filteredResultsTableModel.getCheckedItemCount();
		JComponent[] componentsToDisable = new JComponent[] { clearSelectedButton, viewSelectedButton,
				addToWatchlistButton };
		ASUIUtils.updateItemsSelected(numberSelectedLabel, selectedCount, componentsToDisable);
	}

	private JPanel createFilteredResultsActionPane() {
		numberSelectedLabel = new JLabel();
		clearSelectedButton = new JButton("Clear");
		clearSelectedButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				filteredResultsTableModel.setAllCheckboxes(false);
				filteredResultsTable.getTableHeader().repaint();
			}
		});
		viewSelectedButton = new JButton("View");
		viewSelectedButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The checked items are read when the button is clicked and handed to a new
				// ViewLauncher in one call.
				ArrayList checkedItems = filteredResultsTableModel.getCheckedItems();
				new ViewLauncher().showMultipleEbayItems(checkedItems);
			}
		});
		addToWatchlistButton = new JButton("Add to Watchlist");
		addToWatchlistButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Captured as final for the anonymous Runnable, so WatchList.addEbayItems can run
				// on a new thread in AuctionSieve.myThreadGroup instead of the Swing event thread.
				final ArrayList checkedItems = filteredResultsTableModel.getCheckedItems();
				Runnable addToWatchListRunnable = new Runnable() {
					public void run() {
						// add all checked items to the watchlist
						WatchList.instance.addEbayItems(checkedItems);
					}
				};
				new Thread(AuctionSieve.myThreadGroup, addToWatchListRunnable).start();
			}
		});
		// Sets the label text and button state from the model's checked count before the buttons
		// are shown.
		updateSelectedLabel();

		JPanel sieveSelectedItemsPane = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 3));
		sieveSelectedItemsPane.add(numberSelectedLabel);
		sieveSelectedItemsPane.add(addToWatchlistButton);
		sieveSelectedItemsPane.add(clearSelectedButton);
		sieveSelectedItemsPane.add(viewSelectedButton);
		return sieveSelectedItemsPane;
	}

	private JComponent createFilteredResultsMainPane() {
		filteredResultsTableModel = new ResultsTableModel(sievePanel);
		filteredResultsTable = new FilteredResultsTable(filteredResultsTableModel, sievePanel);
		filteredResultsMainPane = new JScrollPane(filteredResultsTable);
		filteredResultsMainPane.setOpaque(false);
		filteredResultsMainPane.getViewport().setOpaque(false);
		noItemsLabel = new JLabel("Click \"Get Auctions!\" to get results from eBay");
		noItemsLabel.setHorizontalAlignment(SwingConstants.CENTER);
		noItemsLabel.setOpaque(false);

		// On a first run the hint is drawn in red; refilterMainResults sets it back to black once
		// results arrive.
		if (AuctionSieveOptions.instance.firstRun) {
			noItemsLabel.setForeground(Color.red);
		}

		cardLayout = new CardLayout();
		tablePanel = new JPanel(cardLayout);
		tablePanel.setOpaque(false);
		tablePanel.add(noItemsLabel, NO_ITEMS_LABEL);
		tablePanel.add(filteredResultsMainPane, RESULTS_TABLE);
		cardLayout.show(tablePanel, NO_ITEMS_LABEL);

		return tablePanel;
	}

	/**
	 * Clears the results cache, then refilters the table of auctions.
	 */
	public void refilterMainResultsClearCache() {
		this.filteredResultsTableModel.clearCache();
		this.refilterMainResults();
	}

	/**
	 * Updates the table of auctions with all currently found auctions passed
	 * through the collection of valid catch words.
	 */
	public void refilterMainResults() {
		AuctionResults auctionResults = sievePanel.auctionResults;
		if (auctionResults != null) {
			filteredResultsLabel.setText("Filtering...");
			// resort returns the rows to show, ordered by the table's sort column and direction;
			// the count below assumes catchWordHeadingCount of those rows are catch-word headings.
			ArrayList tempMainResults = auctionResults.resort(filteredResultsTable.sortedColumnIndex,
					filteredResultsTable.sortedAscending);

			// display the number of lines in the main results list - but don't
			// count any of the headings
			int totalAuctions = auctionResults.getAllAuctionsSize();
			// For example, 120 auctions retrieved and 45 rows returned with 5 headings gives 40
			// items and 80 filtered: "Sieve results - 40 items (120 total - 80 filtered)".
			int catchWordResultCount = tempMainResults.size() - auctionResults.catchWordHeadingCount;
			int discardedAuctions = totalAuctions - catchWordResultCount;
			String mainDisplayString = "Sieve results - " + catchWordResultCount + " items (" + totalAuctions
					+ " total - " + discardedAuctions + " filtered)";
			// With the ignore-seen filter on, the count of auctions seen before is appended inside
			// the filtered part of the same text.
			if (auctionResults.ignoreSeenFilterBeingApplied) {
				int previouslyShownCount = auctionResults.getAuctionsSeenBeforeCount();
				mainDisplayString = "Sieve results - " + catchWordResultCount + " items (" + totalAuctions + " total - "
						+ discardedAuctions + " filtered (" + previouslyShownCount + " shown before))";
			}
			filteredResultsLabel.setText(mainDisplayString);
			filteredResultsLabel.setToolTipText(totalAuctions
					+ " items were retrieved from eBay. After removing all the items with Trash words, there are "
					+ catchWordResultCount + " auctions");

			filteredResultsTableModel.setData(tempMainResults);
			filteredResultsTable.invalidate();
			filteredResultsTable.repaint();
			cardLayout.show(tablePanel, RESULTS_TABLE);

			// update the tab title - but only if a retrieval isn't in progress
			if (!sievePanel.sieveControlPanel.alreadyRetrieving()) {
				// Title and finished status change only when no retrieval is in progress, so a
				// running retrieval keeps its own title and status; a sieve named "Cameras" with
				// 40 items gets "Cameras (40)".
				sievePanel.updateTabTitle(sievePanel.sieve.name + " (" + catchWordResultCount + ")");
				sievePanel.updateSieveTabStatus(SieveTabStatus.FINISHED_RETRIEVING);
			}

			if (AuctionSieveOptions.instance.firstRun) {
				noItemsLabel.setForeground(Color.black);
			}
		} else {
			// no results to filter
			filteredResultsLabel.setText("No current results");
			filteredResultsLabel
					.setToolTipText("There are currently no results. Click the Get Auctions button to get some auctions");
			// An empty list rather than null is set, so the model always holds a list.
			filteredResultsTableModel.setData(new ArrayList<>());
			cardLayout.show(tablePanel, NO_ITEMS_LABEL);

			// update the tab title
			if (AuctionSieve.uiConstructed) {
				// Skipped until AuctionSieve.uiConstructed is true, so calls made during start-up
				// leave the title alone.
				sievePanel.updateTabTitle(sievePanel.sieve.name + "    ");
			}
		}
	}

	/**
	 * Scrolls to the catch word's row in the filtered results table and selects it.
	 */
	public void ensureFilteredCatchWordIsVisible(CatchWord catchWord) {
		// -1 means the catch word has no row in the current results, and then nothing is scrolled
		// or selected.
		int catchWordRow = filteredResultsTableModel.getCatchWordRow(catchWord);
		if (catchWordRow != -1) {
			Point rowLocation = filteredResultsTable.getCellRect(catchWordRow /* row */, 0 /* col */,
					true /* includeSpacing */).getLocation();
			// The row's top edge becomes the view position, clamped so the view never starts lower
			// than the last full page. Example: table height 1000, viewport 300, row at y 800
			// gives 1000 - 800 = 200 < 300, so the view is placed at 700 and the table's end sits
			// at the viewport bottom.
			double extentHeight = filteredResultsMainPane.getViewport().getExtentSize().getHeight();
			double viewHeight = filteredResultsMainPane.getViewport().getViewSize().getHeight();
			// don't even bother scrolling if the view is smaller than the
			// window
			if (viewHeight > extentHeight) {
				// don't scroll past the end of the table
				if (viewHeight - rowLocation.getY() < extentHeight) {
					// the row is within the last visible page - scroll only as
					// far as the end of the table
					rowLocation.setLocation(0, viewHeight - extentHeight);
				}
				filteredResultsMainPane.getViewport().setViewPosition(rowLocation);
			}
			// Finally, ensure the row is selected
			filteredResultsTable.changeSelection(catchWordRow /* row */, 1 /* col */, false /* toggle */, false /* extend */);
		}
	}

	public JPanel getPanel() {
		return panel;
	}

}
