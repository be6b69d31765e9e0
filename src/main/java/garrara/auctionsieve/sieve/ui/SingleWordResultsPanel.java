/*
 * Shows every result containing one chosen word in a table with checkboxes. A title bar above it
 * shows the word, its result count, and buttons that act on the checked rows.
 * redisplaySingleWordResults(String) sets the word and reloads only when the word differs. The
 * no-argument form reloads from the owning SievePanel's auctionResults and is called there after
 * new results arrive.
 */
package garrara.auctionsieve.sieve.ui;

import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.ebay.ui.ViewLauncher;
import garrara.auctionsieve.itemdb.WatchList;
import garrara.auctionsieve.ui.ASUIUtils;
import garrara.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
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

public class SingleWordResultsPanel
{
	/**
	 * Null until a word is chosen; a null or empty word shows an empty table.
	 */
	String currentSingleWordResultsWord;
	public ResultsTable singleWordResultsTable;
	ResultsTableModel singleWordResultsTableModel;
	JLabel singleWordResultsLabel1;
	JLabel singleWordResultsLabel;
	JLabel numberSelectedLabel;
	/**
	 * Non-opaque, like the scroll pane and viewport, so the background painted by SievePanel's
	 * results pane shows through; the white background is therefore not painted.
	 */
	final JPanel panel;

	private JButton clearSelectedButton;
	private JButton viewSelectedButton;
	private JButton addToWatchlistButton;
	private final SievePanel sievePanel;

	public SingleWordResultsPanel(final SievePanel sievePanel)
	{
		this.sievePanel = sievePanel;
		this.panel = new JPanel(new BorderLayout());
		this.panel.setBackground(Color.white);
		this.panel.setOpaque(false);
		// Must be built before the title pane, because createActionPane calls updateSelectedLabel,
		// which reads the table model created here.
		final JComponent singleWordResultsMainPane = createSingleWordResultsMainPane();
		this.panel.add(singleWordResultsMainPane, BorderLayout.CENTER);
		final JPanel singleWordResultsTitlePane = createSingleWordResultsTitlePane();
		this.panel.add(singleWordResultsTitlePane, BorderLayout.NORTH);
	}

	private JPanel createSingleWordResultsTitlePane()
	{
		final JLabel singleWordResultsLabel0 = new JLabel("  Temporary Work Area - ");
		this.singleWordResultsLabel1 = new JLabel("No word selected");
		this.singleWordResultsLabel = new JLabel("");

		final JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		labelPanel.add(singleWordResultsLabel0);
		labelPanel.add(this.singleWordResultsLabel1);
		labelPanel.add(this.singleWordResultsLabel);
		// Replaces the FlowLayout with a horizontal BoxLayout after the labels are added; the
		// labels keep the order in which they were added.
		labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));


		// The one-row, two-column grid splits the title bar into equal halves for the labels and
		// the actions.
		final JPanel singleWordResultsTitlePane = new JPanel(new GridLayout(1, 2));
		singleWordResultsTitlePane.setBorder(BorderFactory.createLoweredBevelBorder());
		singleWordResultsTitlePane.add(labelPanel);
		singleWordResultsTitlePane.add(createActionPane());
		return singleWordResultsTitlePane;
	}

	/**
	 * Reads the checked-row count from the model and lets ASUIUtils.updateItemsSelected update the
	 * label and the three buttons from it.
	 */
	public void updateSelectedLabel()
	{
		final int itemsSelectedCount = this.singleWordResultsTableModel.getCheckedItemCount();
		ASUIUtils.updateItemsSelected(this.numberSelectedLabel, itemsSelectedCount, new JComponent[] { this.clearSelectedButton, this.viewSelectedButton, this.addToWatchlistButton });
	}

	private JPanel createActionPane()
	{
		this.numberSelectedLabel = new JLabel();
		this.clearSelectedButton = new JButton("Clear");
		this.clearSelectedButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				SingleWordResultsPanel.this.singleWordResultsTableModel.setAllCheckboxes(false);
				SingleWordResultsPanel.this.singleWordResultsTable.getTableHeader().repaint();
			}

		});

		this.viewSelectedButton = new JButton("View");
		this.viewSelectedButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				final ArrayList<EbayItem> ebayItems = SingleWordResultsPanel.this.singleWordResultsTableModel.getCheckedItems();
				new ViewLauncher().showMultipleEbayItems(ebayItems);
			}
		});

		this.addToWatchlistButton = new JButton("Add to Watchlist");
		this.addToWatchlistButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				final ArrayList<EbayItem> ebayItems = SingleWordResultsPanel.this.singleWordResultsTableModel.getCheckedItems();
				WatchList.instance.addEbayItems(ebayItems);
			}
		});

		// Called once the buttons exist, so the label and buttons start out matching the empty
		// model.
		updateSelectedLabel();

		final JPanel actionPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		actionPane.add(this.numberSelectedLabel);
		actionPane.add(this.addToWatchlistButton);
		actionPane.add(this.clearSelectedButton);
		actionPane.add(this.viewSelectedButton);
		return actionPane;
	}

	private JComponent createSingleWordResultsMainPane()
	{
		this.singleWordResultsTableModel = new ResultsTableModel(this.sievePanel);
		this.singleWordResultsTable = new SingleWordResultsTable(this.singleWordResultsTableModel, this.sievePanel);

		final JScrollPane scrollpaneSingle = new JScrollPane(this.singleWordResultsTable);
		scrollpaneSingle.setOpaque(false);
		scrollpaneSingle.getViewport().setOpaque(false);
		return scrollpaneSingle;
	}

	public void redisplaySingleWordResults(final String word)
	{
		if (!isSameAsCurrentSingleWordResultsWord(word))
		{
			this.currentSingleWordResultsWord = word;
			redisplaySingleWordResults();
		}
	}

	public void redisplaySingleWordResults()
	{
		// Both a non-empty word and built results are required. For example, the word "lens" with
		// 12 matches sets the labels to "All results for : " and "lens (12 results)".
		final boolean anyItems = !StringUtils.isEmpty(this.currentSingleWordResultsWord) && this.sievePanel.auctionResults != null;
		if (anyItems)
		{
			final ArrayList<EbayItem> wordFiltered = this.sievePanel.auctionResults.getWordFiltered(this.currentSingleWordResultsWord);
			this.singleWordResultsLabel1.setText("All results for : ");
			this.singleWordResultsLabel.setText(this.currentSingleWordResultsWord + " (" + wordFiltered.size() + " results)");
			this.singleWordResultsTableModel.setData(wordFiltered);
		}
		else
		{
			this.singleWordResultsLabel1.setText("No word results");
			this.singleWordResultsLabel.setText("");
			this.singleWordResultsTableModel.setData(new ArrayList<EbayItem>());
		}
	}

	private boolean isSameAsCurrentSingleWordResultsWord(final String word)
	{
		// Null-safe equality: true for the same reference, including both being null, or for equal
		// strings. Repeating a word does not reload; passing null after a word does.
		return (word == this.currentSingleWordResultsWord) || ((word != null) && word.equals(this.currentSingleWordResultsWord));
	}

	public JPanel getPanel()
	{
		return this.panel;
	}

	/**
	 * Repaints only the table; SievePanel calls this when the highlighted word changes.
	 */
	public void repaint()
	{
		this.singleWordResultsTable.repaint();
	}

}
