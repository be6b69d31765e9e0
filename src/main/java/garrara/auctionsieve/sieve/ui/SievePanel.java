/*
 * Builds the Swing tab for one sieve: a control strip on top, then a vertical split with an
 * optional options panel above a horizontal split of the results panes and the filter and
 * word-list panels. Pane sizes are read from the sieve's layout details when the panes are built.
 * They are written back by storeLocations when a watched pane changes while showing, and on save
 * or close. Search results arrive through setIntermediateResults and setResults, which rebuild the
 * shared auctionResults on the UI via ASUIUtils.doUIStuff and refilter the tables. The constructor
 * must build the main pane before setSieveStuff, which uses the child panels it creates.
 */
package garrara.auctionsieve.sieve.ui;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.filter.FiltersPanel;
import garrara.auctionsieve.sieve.Sieve;
import garrara.auctionsieve.sieve.searchgetter.AuctionEndingTime;
import garrara.auctionsieve.ui.ASUIUtils;
import garrara.ui.HighlightListener;
import garrara.ui.UIUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class SievePanel extends JPanel
{
	public final Sieve sieve;
	public final SieveControlPanel sieveControlPanel;
	public JSplitPane mainPane;
	public JSplitPane resultsPane;
	public FilteredResultsPanel filteredResultsPanel;
	public SingleWordResultsPanel singleWordResultsPanel;
	public WordListsPanel wordListsPanel;
	public JSplitPane resultsManipulationPanel;
	public FiltersPanel filtersPanel;


	/**
	 * Background support for resultsPane: bufferedImage is a copy scaled to lastWidth by
	 * lastHeight and is drawn only while bufferedImageValid is true. bufferedImageCreator is the
	 * pending scaling thread, or null when none is pending. The sizes start at -1, so the first
	 * paint always counts as a size change.
	 */
	ImageIcon sieveImage;
	Image bufferedImage;
	boolean bufferedImageValid;
	Thread bufferedImageCreator;
	int lastWidth = -1;
	int lastHeight = -1;

	private final JSplitPane optionsPlusMainPane;
	public final SieveOptionsPanel sieveOptionsPanel;
	/**
	 * Holds the divider width saved when the options panel is hidden, so showing it again can
	 * restore that width; it stays 0 until the first hide.
	 */
	private int defaultDividerSize;
	public AuctionResults auctionResults;
	/**
	 * Changed only through updateSieveTabStatus, which also notifies the main UI.
	 */
	private SieveTabStatus sieveTabStatus = SieveTabStatus.EMPTY;

	/**
	 * Becomes true once setResults or setIntermediateResults has built results; setSieveStuff
	 * resets it to false by clearing auctionResults.
	 */
	public boolean hasResults()
	{
		return auctionResults != null;
	}

	public SievePanel(final Sieve sieve)
	{
		super(new BorderLayout());

		this.sieve = sieve;
		this.sieveControlPanel = new SieveControlPanel(this);

		add(this.sieveControlPanel.getPanel(), BorderLayout.NORTH);
		// Creates filtersPanel, wordListsPanel and both results panels, which setSieveStuff and
		// the property listener below dereference.
		createMainPane();
		this.sieveOptionsPanel = new SieveOptionsPanel(this);

        this.optionsPlusMainPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
        this.optionsPlusMainPane.setBorder(BorderFactory.createEmptyBorder());
		this.optionsPlusMainPane.setBottomComponent(mainPane);
		// Passing true keeps a hide from overwriting the stored options height with the divider
		// location of a pane that is not laid out yet.
		updateOptionsVisible(true);

		add(this.optionsPlusMainPane, BorderLayout.CENTER);
		setSieveStuff();

		// Reacts to any property change, not only divider moves, but stores sizes only while the
		// panel is on screen, so a hidden tab never records its layout.
		final PropertyChangeListener listener = new PropertyChangeListener()
		{

			public void propertyChange(final PropertyChangeEvent evt)
			{
				if (SievePanel.this.isShowing())
				{
					storeLocations();
				}
			}
		};
		// Listeners are attached only once the panel is visible, so the divider moves made while
		// building and first laying out the panes are not recorded.
		UIUtils.runWhenVisibleOnScreen(this, new Runnable()
		{
			public void run()
			{
				SievePanel.this.resultsManipulationPanel.addPropertyChangeListener(listener);
				SievePanel.this.resultsPane.addPropertyChangeListener(listener);
				SievePanel.this.wordListsPanel.getPanel().addPropertyChangeListener(listener);

			}
		});
	}

	/**
	 * Copies the current divider positions into sieve.sieveLayoutDetails on the UI, then passes
	 * the sieve to AuctionSieve.ui.setDefaultSievePanelDividerLocations.
	 */
	private void storeLocations()
	{
		ASUIUtils.doUIStuff(new Runnable()
		{
			public void run()
			{

				// A width of 0 means the panel has not been laid out, so the previously stored
				// width is kept instead of storing 0.
				if (SievePanel.this.resultsManipulationPanel.getWidth() != 0)
				{
					SievePanel.this.sieve.sieveLayoutDetails.resultsManipulationPanelWidth = SievePanel.this.resultsManipulationPanel.getWidth();
				}
				SievePanel.this.sieve.sieveLayoutDetails.mainResultsPanelHeight = SievePanel.this.resultsPane.getDividerLocation();
				SievePanel.this.sieve.sieveLayoutDetails.filterPanelHeight = SievePanel.this.resultsManipulationPanel.getDividerLocation();
				SievePanel.this.sieve.sieveLayoutDetails.catchWordsPanelHeight = SievePanel.this.wordListsPanel.getPanel().getDividerLocation();
				AuctionSieve.ui.setDefaultSievePanelDividerLocations(SievePanel.this.sieve);
			}
		});
	}

	/**
	 * Empties the filtered results table, then stores the layout and saves the sieve.
	 */
	public void close()
	{
		this.filteredResultsPanel.filteredResultsTableModel.setData(new ArrayList<EbayItem>());
		save();
	}

	public void save()
	{
		if (this.sieve != null)
		{
			// The options height is read only while the options panel is in place; when it is
			// hidden, updateOptionsVisible has already stored the height.
			if (this.optionsPlusMainPane.getTopComponent() != null)
			{
				this.sieve.sieveLayoutDetails.sieveOptionsPanelHeight = this.optionsPlusMainPane.getDividerLocation();
			}
			storeLocations();
			this.sieve.save();
		}
	}

	/**
	 * Shows or hides the options panel according to showSieveOptions, restoring or saving its
	 * divider height and divider width.
	 */
	public void updateOptionsVisible(final boolean initializing)
	{
		final JComponent panel = this.sieveOptionsPanel.getPanel();
		if (this.sieve.sieveLayoutDetails.showSieveOptions)
		{
			if (this.optionsPlusMainPane.getTopComponent() != panel)
			{
				this.optionsPlusMainPane.setTopComponent(panel);
			}
			// A size of 0 means an earlier hide collapsed the divider, so the saved width is put
			// back.
			if (this.optionsPlusMainPane.getDividerSize() == 0)
			{
				this.optionsPlusMainPane.setDividerSize(this.defaultDividerSize);
			}
			this.optionsPlusMainPane.setDividerLocation(this.sieve.sieveLayoutDetails.sieveOptionsPanelHeight);
		}
		else
		{
			if (!initializing)
			{
				// Saves the height before the panel is removed, because afterwards the divider
				// location no longer reflects it.
				this.sieve.sieveLayoutDetails.sieveOptionsPanelHeight = this.optionsPlusMainPane.getDividerLocation();
			}
			this.optionsPlusMainPane.remove(panel);
			final int dividerSize = this.optionsPlusMainPane.getDividerSize();
			// Hiding twice finds the size already 0 and leaves the saved width alone, so the
			// second hide does not lose it.
			if (dividerSize > 0)
			{
				this.defaultDividerSize = dividerSize;
				this.optionsPlusMainPane.setDividerSize(0);
			}
		}
	}

	private void createMainPane()
	{
		this.mainPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
		this.mainPane.setBorder(BorderFactory.createEmptyBorder());
		this.mainPane.setOpaque(false);
		ASUIUtils.setDividerSize(this.mainPane);

		this.resultsManipulationPanel = createResultsManipulationPanel();
		createResultsPane();

		updateResultsLocation();
	}


	/**
	 * Removes both children and re-adds them on the sides chosen by positionResultsOnLeft. The
	 * resize weight of 1 or 0 gives all extra width to the results pane on either side, so the
	 * manipulation panel keeps its width.
	 */
	public void updateResultsLocation()
	{
		this.mainPane.remove(this.resultsPane);
		this.mainPane.remove(this.resultsManipulationPanel);

		if (AuctionSieveOptions.instance.positionResultsOnLeft)
		{
			this.mainPane.setLeftComponent(this.resultsPane);
			this.mainPane.setRightComponent(this.resultsManipulationPanel);
			this.mainPane.setResizeWeight(1);
		}
		else
		{
			this.mainPane.setLeftComponent(this.resultsManipulationPanel);
			this.mainPane.setRightComponent(this.resultsPane);
			this.mainPane.setResizeWeight(0);
		}

		// The zero minimum lets the divider squeeze the results pane. The preferred width taken
		// from the stored width makes resetToPreferredSizes place the divider so the manipulation
		// panel gets that width.
		this.resultsPane.setMinimumSize(new Dimension(0, 0));
		this.resultsPane.setPreferredSize(new Dimension(-1, -1));
		this.resultsManipulationPanel.setPreferredSize(new Dimension(this.sieve.sieveLayoutDetails.resultsManipulationPanelWidth, 1));
		this.mainPane.resetToPreferredSizes();
	}

	private JSplitPane createResultsManipulationPanel()
	{
		final JSplitPane resultsManipulationPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);

		this.filtersPanel = new FiltersPanel(this);
		this.filtersPanel.setFilters(this.sieve.filters);
		resultsManipulationPanel.setTopComponent(this.filtersPanel.getPanel());
		ASUIUtils.setDividerSize(resultsManipulationPanel);
		// Gives the filters panel 30% of any extra height when the split is resized.
		resultsManipulationPanel.setResizeWeight(0.3);
		final int filterPanelHeight = this.sieve.sieveLayoutDetails.filterPanelHeight;
		// -1 marks that no height is stored, so the divider keeps its default placement.
		if (filterPanelHeight != -1)
		{
			resultsManipulationPanel.setDividerLocation(filterPanelHeight);
		}

		this.wordListsPanel = new WordListsPanel(this);
		resultsManipulationPanel.setBottomComponent(this.wordListsPanel.getPanel());

		return resultsManipulationPanel;
	}


	private void createResultsPane()
	{
		this.sieveImage = new ImageIcon(ClassLoader.getSystemResource("images/background.jpg"));
		// Paints the background image beneath the split's children when the option is on, then
		// does the normal painting.
		this.resultsPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true)
		{
			@Override
			public void paintComponent(final Graphics gc)
			{

				if (AuctionSieveOptions.instance.showBackgroundImage)
				{
					final int width = getWidth();
					final int height = getHeight();


					// if size has changed, create a new image
					if ((width != SievePanel.this.lastWidth) || (height != SievePanel.this.lastHeight))
					{
						SievePanel.this.bufferedImageValid = false;
						SievePanel.this.lastWidth = width;
						SievePanel.this.lastHeight = height;

						if (SievePanel.this.bufferedImageCreator == null)
						{
							SievePanel.this.bufferedImageCreator = new Thread(AuctionSieve.myThreadGroup, new Runnable()
							{
								public void run()
								{
									try
									{
										Thread.sleep(200);
									}
									catch (final InterruptedException e)
									{

										return;
									}
									// Scaling goes ahead only if this thread is still the
									// registered creator.
									if (Thread.currentThread() == SievePanel.this.bufferedImageCreator)
									{

										SievePanel.this.bufferedImage = SievePanel.this.sieveImage.getImage().getScaledInstance(SievePanel.this.lastWidth, SievePanel.this.lastHeight, Image.SCALE_FAST);
										SievePanel.this.bufferedImageCreator = null;

										// getScaledInstance produces its image asynchronously, so
										// its pixels are prepared and the image is marked valid
										// from the observer callback once they are all there.
										Toolkit.getDefaultToolkit().prepareImage(SievePanel.this.bufferedImage, -1, -1, new ImageObserver()
										{
											public boolean imageUpdate(final Image img, final int infoflags, final int x, final int y, final int width, final int height)
											{
												// The copy counts as valid only when all its bits
												// have arrived. Returning false on completion, error
												// or abort stops further callbacks.
												SievePanel.this.bufferedImageValid = (infoflags & ImageObserver.ALLBITS) != 0;
												return (infoflags & (ImageObserver.ALLBITS | ImageObserver.ERROR | ImageObserver.ABORT)) == 0;
											}

										});
									}
								}
							});
							SievePanel.this.bufferedImageCreator.start();
						}
						// Scaling on every draw is slower; it is used until the scaled copy is
						// valid.
						gc.drawImage(SievePanel.this.sieveImage.getImage(), 0, 0, width, height, null);
					}
					else
					{
						// size hasn't changed

						if (SievePanel.this.bufferedImageValid)
							gc.drawImage(SievePanel.this.bufferedImage, 0, 0, null);
						else
							gc.drawImage(SievePanel.this.sieveImage.getImage(), 0, 0, width, height, null);
					}
				}
				super.paintComponent(gc);
			}
		};
		this.resultsPane.setOpaque(false);
		ASUIUtils.setDividerSize(this.resultsPane);

		final int mainResultsPanelHeight = this.sieve.sieveLayoutDetails.mainResultsPanelHeight;
		// Gives the filtered results on top two thirds of any extra height.
		this.resultsPane.setResizeWeight(0.67);
		// -1 means no height is stored: the divider is placed at 67% and the resulting location is
		// recorded.
		if (mainResultsPanelHeight == -1)
		{
			this.resultsPane.setDividerLocation(0.67);
			this.sieve.sieveLayoutDetails.mainResultsPanelHeight = this.resultsPane.getDividerLocation();
		}
		else
		{
			this.resultsPane.setDividerLocation(mainResultsPanelHeight);
		}

		this.filteredResultsPanel = new FilteredResultsPanel(this);
		this.resultsPane.setTopComponent(this.filteredResultsPanel.getPanel());

		this.singleWordResultsPanel = new SingleWordResultsPanel(this);
		this.resultsPane.setBottomComponent(this.singleWordResultsPanel.getPanel());

		// Repaints both tables so that each one reflects the newly highlighted word.
		this.filteredResultsPanel.highlightedWordPanel.addHighlightListener(new HighlightListener()
		{

			public void highlightChanged(final String highlightedWord)
			{
				SievePanel.this.filteredResultsPanel.filteredResultsTable.repaint();
				SievePanel.this.singleWordResultsPanel.repaint();
			}
		});
	}


	/**
	 * Pushes the sieve's state into the child panels: clears the results and highlight, and
	 * restores each table's sort column and direction from the layout details. It then refilters
	 * with no results and reapplies the options visibility.
	 */
	private void setSieveStuff()
	{
		this.sieveControlPanel.setSieve(this.sieve);
		this.filtersPanel.setFilters(this.sieve.filters);
		this.auctionResults = null;
		this.filteredResultsPanel.highlightedWordPanel.setHighlightedWord(null);

		this.filteredResultsPanel.filteredResultsTable.sortedColumnIndex = this.sieve.sieveLayoutDetails.filteredResultsSortedColumnIndex;
		this.filteredResultsPanel.filteredResultsTable.sortedAscending = this.sieve.sieveLayoutDetails.filteredResultsSortedAscending;

		this.singleWordResultsPanel.singleWordResultsTable.sortedColumnIndex = this.sieve.sieveLayoutDetails.singleWordResultsSortedColumnIndex;
		this.singleWordResultsPanel.singleWordResultsTable.sortedAscending = this.sieve.sieveLayoutDetails.singleWordResultsSortedAscending;

		this.filteredResultsPanel.refilterMainResults();
		updateOptionsVisible(true);
		this.sieveOptionsPanel.sieveChanged();
	}

	/**
	 * Reapplies the divider size to all four split panes.
	 */
	public void lnfChangedToMetal()
	{
		ASUIUtils.setDividerSize(this.mainPane);
		ASUIUtils.setDividerSize(this.resultsPane);
		ASUIUtils.setDividerSize(this.wordListsPanel.getPanel());
		ASUIUtils.setDividerSize(this.resultsManipulationPanel);
	}

	public void updateLookAndFeel()
	{
		this.wordListsPanel.catchWordsJTable.updateLookAndFeel();
		this.filteredResultsPanel.filteredResultsTable.updateLookAndFeel();
		this.singleWordResultsPanel.singleWordResultsTable.updateLookAndFeel();
	}

	public void updateTabTitle(final String name)
	{
		AuctionSieve.ui.updateTabTitle(this, name);
	}

	public SieveTabStatus getSieveTabStatus()
	{
		return this.sieveTabStatus;
	}

	public void updateSieveTabStatus(final SieveTabStatus sieveTabStatus)
	{
		this.sieveTabStatus = sieveTabStatus;
		AuctionSieve.ui.updateTabStatus(this);
	}

	public void setInitialFocus()
	{
		this.sieveControlPanel.setInitialFocus();
	}

	/**
	 * Rebuilds auctionResults from the whole list passed in and refilters both tables. Unlike
	 * setResults, it does not hide the progress bar, count retrieved auctions, resort, or mark
	 * items as seen.
	 */
	public void setIntermediateResults(final ArrayList<EbayItem> ebayItems)
	{
		ASUIUtils.doUIStuff(new Runnable()
		{
			public void run()
			{
				// New-item display follows the sieve's last ending time here, while setResults
				// uses the ending time it is given.
				SievePanel.this.filteredResultsPanel.filteredResultsTableModel.setDisplayingNewItems(SievePanel.this.sieve.lastEndingTime == AuctionEndingTime.NEW_TODAY);

				SievePanel.this.auctionResults = new AuctionResults(SievePanel.this.sieve, ebayItems);

				SievePanel.this.filteredResultsPanel.refilterMainResults();
				SievePanel.this.singleWordResultsPanel.redisplaySingleWordResults();
			}
		});

	}

	public void setResults(final ArrayList<EbayItem> ebayItems, final AuctionEndingTime endingTime)
	{
		ASUIUtils.doUIStuff(new Runnable()
		{
			public void run()
			{
				SievePanel.this.sieveControlPanel.progressBar.setVisible(false);
				SievePanel.this.sieveControlPanel.auctionCountRetrievedLabel.setText("Filtering...");

				// Adds this batch to the running total of retrieved auctions kept in the global
				// options.
				AuctionSieveOptions.instance.auctionsRetrieved += ebayItems.size();
				SievePanel.this.sieveControlPanel.toggleStartStopButtonsSetRetrievingAs(false);

				SievePanel.this.filteredResultsPanel.filteredResultsTableModel.setDisplayingNewItems(endingTime == AuctionEndingTime.NEW_TODAY);

				SievePanel.this.auctionResults = new AuctionResults(SievePanel.this.sieve, ebayItems);


				final ResultsTable singleWordResultsTable = SievePanel.this.singleWordResultsPanel.singleWordResultsTable;
				// Sorts the results by the single-word table's current column and direction before
				// the tables are refilled.
				SievePanel.this.auctionResults.resortForSingleWord(singleWordResultsTable.sortedColumnIndex, singleWordResultsTable.sortedAscending);

				final int retrievedCount = ebayItems.size();
				SievePanel.this.sieveControlPanel.auctionCountRetrievedLabel.setText("New auctions : " + retrievedCount);
				SievePanel.this.filteredResultsPanel.refilterMainResults();
				SievePanel.this.filteredResultsPanel.filteredResultsTable.requestFocus();

				// Items are recorded as already seen only after they have been filtered and shown.
				SievePanel.this.auctionResults.addToAlreadySeen();
			}
		});

	}
}
