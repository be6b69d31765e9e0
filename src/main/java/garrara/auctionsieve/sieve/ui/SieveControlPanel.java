/*
 * Builds the one-row control bar of a sieve tab and starts its retrievals. The search field
 * mirrors the first SearchGetter of the sieve. Typed text is written into that getter on focus
 * loss, before the Search options dialog opens and before every run. getAuctions saves the time
 * frame, switches the bar into its retrieving state and runs an AuctionRetriever on a new thread
 * in the program's thread group; page progress comes back to the event thread through
 * ASUIUtils.doUIStuff. The retrieving flag keeps a second run from starting, and the retriever
 * field lets Stop reach the running one.
 */
package garrara.auctionsieve.sieve.ui;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.sieve.AuctionRetriever;
import garrara.auctionsieve.sieve.Getter;
import garrara.auctionsieve.sieve.Sieve;
import garrara.auctionsieve.sieve.dialog.SearchOptionsDialog;
import garrara.auctionsieve.sieve.searchgetter.AuctionEndingTime;
import garrara.auctionsieve.sieve.searchgetter.SearchGetter;
import garrara.auctionsieve.ui.ASUIUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The bar at the top of a sieve tab: the search term of the sieve's first search, the time frame,
 * Get Auctions! and Stop with the run's progress, the Search options... dialog and the box that
 * shows the options panel.
 */
public class SieveControlPanel
{
	private final SievePanel sievePanel;
	private final Sieve sieve;
	private final JPanel panel = new JPanel();
	private final JTextField searchTermField = new JTextField(20);
	/**
	 * Holds every AuctionEndingTime value in declaration order; setSieve falls back to index 0
	 * when the sieve has no stored time frame.
	 */
	private final JComboBox<AuctionEndingTime> timeFrameComboBox = new JComboBox<AuctionEndingTime>(AuctionEndingTime.values());
	private final JButton getAuctionsButton = new JButton("Get Auctions!");
	private final JButton stopButton = new JButton("Stop");
	private final JCheckBox showOptionsCheckBox = new JCheckBox("Show options");
	public final JProgressBar progressBar = new JProgressBar();
	public final JLabel auctionCountRetrievedLabel = new JLabel("");

	/**
	 * Set only by toggleStartStopButtonsSetRetrievingAs; getAuctions reads it through
	 * alreadyRetrieving and returns early while it is true.
	 */
	private boolean retrieving;
	/**
	 * The retriever of the most recent run, null before the first one; it is never cleared, so
	 * Stop may reach a run that has already ended.
	 */
	private AuctionRetriever retriever;

	/**
	 * Only sievePanel.sieve may be used here: the other parts of the tab don't exist yet.
	 */
	public SieveControlPanel(final SievePanel sievePanel)
	{
		this.sievePanel = sievePanel;
		this.sieve = sievePanel.sieve;

		this.searchTermField.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(final FocusEvent e)
			{
				// Leaving the field stores what was typed even when no run follows.
				commitSearchTerm();
			}
		});
		final ActionListener getAuctionsListener = new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				getAuctions();
			}
		};
		// Enter in the field and the button share one listener, and getAuctions commits the term
		// before it starts.
		this.searchTermField.addActionListener(getAuctionsListener);
		this.getAuctionsButton.addActionListener(getAuctionsListener);
		this.stopButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				stopRetrieving();
			}
		});
		final JButton searchOptionsButton = new JButton("Search options...");
		searchOptionsButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				showSearchOptionsDialog();
			}
		});
		this.timeFrameComboBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				// This only changes the sieve in memory; getAuctions saves it when a run starts.
				SieveControlPanel.this.sieve.lastEndingTime = (AuctionEndingTime) SieveControlPanel.this.timeFrameComboBox.getSelectedItem();
			}
		});
		// An ActionListener, so that loading the box with setSelected runs nothing.
		this.showOptionsCheckBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				SieveControlPanel.this.sieve.sieveLayoutDetails.showSieveOptions = SieveControlPanel.this.showOptionsCheckBox.isSelected();
				SieveControlPanel.this.sievePanel.updateOptionsVisible(false);
				// The options panel was shown or hidden, so the tab has to be laid out again.
				SieveControlPanel.this.sievePanel.revalidate();
			}
		});

		// One row; the search field keeps its width.
		this.panel.setLayout(new BoxLayout(this.panel, BoxLayout.X_AXIS));
		this.panel.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
		// Maximum and minimum are both pinned to the preferred width of 20 columns, so BoxLayout
		// neither stretches nor squeezes the field.
		this.searchTermField.setMaximumSize(this.searchTermField.getPreferredSize());
		this.searchTermField.setMinimumSize(this.searchTermField.getPreferredSize());
		this.timeFrameComboBox.setMaximumSize(this.timeFrameComboBox.getPreferredSize());
		this.progressBar.setMaximumSize(this.progressBar.getPreferredSize());
		// The row is laid out left to right in this order.
		final JComponent[] row = { new JLabel("Search :"), this.searchTermField, searchOptionsButton, this.showOptionsCheckBox, new JLabel("Time frame :"), this.timeFrameComboBox, this.getAuctionsButton, this.stopButton, this.progressBar, this.auctionCountRetrievedLabel };
		for (final JComponent component : row)
		{
			this.panel.add(component);
			// Every component, the last one included, is followed by a 5-pixel gap.
			this.panel.add(Box.createHorizontalStrut(5));
		}
		// The glue takes any spare width, which keeps the row packed against the left edge.
		this.panel.add(Box.createHorizontalGlue());
		// The bar starts idle: Stop is disabled and the progress bar is hidden.
		toggleStartStopButtonsSetRetrievingAs(false);
	}

	public JPanel getPanel()
	{
		return this.panel;
	}

	/**
	 * Loads the controls from the sieve.
	 */
	public void setSieve(final Sieve sieve)
	{
		if (sieve.lastEndingTime != null)
		{
			// Selecting an item also fires the combo's ActionListener, which writes the value into
			// the sieve held by this panel.
			this.timeFrameComboBox.setSelectedItem(sieve.lastEndingTime);
		}
		else
		{
			this.timeFrameComboBox.setSelectedIndex(0);
		}
		this.showOptionsCheckBox.setSelected(sieve.sieveLayoutDetails.showSieveOptions);
		updateMainGetterPanel();
		toggleStartStopButtonsSetRetrievingAs(false);
	}

	public void toggleStartStopButtonsSetRetrievingAs(final boolean retrieving)
	{
		this.retrieving = retrieving;
		// While a run is going, Get Auctions! and the time frame are disabled and only Stop is
		// enabled; the search field stays editable.
		this.getAuctionsButton.setEnabled(!retrieving);
		this.stopButton.setEnabled(retrieving);
		this.timeFrameComboBox.setEnabled(!retrieving);
		this.progressBar.setVisible(retrieving);
		if (retrieving)
		{
			// The bar stays indeterminate until showProgress gets a page with a known page count.
			this.progressBar.setIndeterminate(true);
			this.progressBar.setValue(0);
		}
	}

	public boolean alreadyRetrieving()
	{
		return this.retrieving;
	}

	/**
	 * The first search of the sieve, or null when it has none (a category sieve).
	 */
	private SearchGetter getMainGetter()
	{
		final ArrayList<SearchGetter> getters = this.sieve.searchGetters;
		// Null means there is no first search. The field is then disabled and nothing is
		// committed.
		return ((getters == null) || getters.isEmpty()) ? null : getters.get(0);
	}

	/**
	 * Shows the first search's term again after it was changed elsewhere.
	 */
	public void updateMainGetterPanel()
	{
		final SearchGetter mainGetter = getMainGetter();
		this.searchTermField.setText((mainGetter == null) ? "" : mainGetter.searchTerm);
		// A disabled field cannot hold typed text that has nowhere to be stored.
		this.searchTermField.setEnabled(mainGetter != null);
	}

	private void commitSearchTerm()
	{
		final SearchGetter mainGetter = getMainGetter();
		// The getter is written and the options panel reloaded only when the text really differs,
		// so a focus loss without an edit changes nothing.
		if ((mainGetter != null) && !this.searchTermField.getText().equals(mainGetter.searchTerm))
		{
			mainGetter.searchTerm = this.searchTermField.getText();
			// Loads the changed getter into the options panel so the two views agree.
			this.sievePanel.sieveOptionsPanel.sieveChanged();
		}
	}

	public void setInitialFocus()
	{
		// Deferred to the end of the event queue so that the request runs after the pending
		// events; a component that is not yet showing cannot take focus.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				SieveControlPanel.this.searchTermField.requestFocusInWindow();
			}
		});
	}

	/**
	 * The dialog edits all the sieve's searches; it needs at least one.
	 */
	private void showSearchOptionsDialog()
	{
		// The dialog has to see the term as it is typed in the field right now.
		commitSearchTerm();
		ArrayList<SearchGetter> getters = this.sieve.searchGetters;
		if ((getters == null) || getters.isEmpty())
		{
			// The blank getter is only handed to the dialog. The sieve keeps no searches unless
			// the dialog returns a list.
			getters = new ArrayList<SearchGetter>();
			getters.add(new SearchGetter());
		}
		final ArrayList<SearchGetter> result = new SearchOptionsDialog().show(AuctionSieve.ui, getters);
		// A null result leaves the sieve untouched.
		if (result != null)
		{
			// The whole list is replaced and saved, then both the field and the options panel are
			// refreshed from the new first search.
			this.sieve.searchGetters = result;
			this.sieve.save();
			updateMainGetterPanel();
			this.sievePanel.sieveOptionsPanel.sieveChanged();
		}
	}

	/**
	 * Starts a run of all the sieve's searches and categories on its own thread, unless one is
	 * running. Each page shows the results so far; the run always ends with setResults, which
	 * resets this bar.
	 */
	public void getAuctions()
	{
		if (alreadyRetrieving())
		{
			return;
		}
		commitSearchTerm();
		// The time frame is read once and used both for the retriever and for setResults, so the
		// results are labelled with the frame the run used.
		final AuctionEndingTime timeFrame = (AuctionEndingTime) this.timeFrameComboBox.getSelectedItem();
		this.sieve.lastEndingTime = timeFrame;
		this.sieve.save();
		toggleStartStopButtonsSetRetrievingAs(true);
		this.auctionCountRetrievedLabel.setText("");
		this.sievePanel.updateSieveTabStatus(SieveTabStatus.RETRIEVING);

		final AuctionRetriever auctionRetriever = new AuctionRetriever(this.sieve.getGetters(), timeFrame, new AuctionRetriever.Listener()
		{
			public void pageDone(final ArrayList<EbayItem> soFar, final Getter getter, final int page, final int pageCount)
			{
				// pageDone runs on the retriever thread. doUIStuff waits until the label is
				// updated, so progress text never falls behind the pages.
				SieveControlPanel.this.sievePanel.setIntermediateResults(soFar);
				ASUIUtils.doUIStuff(new Runnable()
				{
					public void run()
					{
						showProgress(soFar.size(), getter, page, pageCount);
					}
				});
			}
		});
		this.retriever = auctionRetriever;
		new Thread(AuctionSieve.myThreadGroup, new Runnable()
		{
			public void run()
			{
				// Starts empty so that, if run throws, the finally block still calls setResults
				// with an empty list and the bar is reset; the exception then ends the thread.
				ArrayList<EbayItem> items = new ArrayList<EbayItem>();
				try
				{
					items = auctionRetriever.run();
				}
				finally
				{
					SieveControlPanel.this.sievePanel.setResults(items, timeFrame);
				}
				// An error the retriever recorded without throwing is reported only after the
				// results it did get are shown.
				if (auctionRetriever.getLastError() != null)
				{
					AuctionSieve.showGenericExceptionMessage("getting auctions", auctionRetriever.getLastError());
				}
			}
		}).start();
	}

	private void showProgress(final int itemCount, final Getter getter, final int page, final int pageCount)
	{
		String text = getter.getGettingLabel() + " : page " + page;
		// A page count of zero or less means the total is unknown: the bar stays indeterminate and
		// "of" is left out. Page 2 of 5 with 120 items gives "<label> : page 2 of 5 (120
		// auctions)", with the bar at 2 out of 5.
		if (pageCount > 0)
		{
			text += " of " + pageCount;
			this.progressBar.setIndeterminate(false);
			this.progressBar.setMaximum(pageCount);
			this.progressBar.setValue(page);
		}
		this.auctionCountRetrievedLabel.setText(text + " (" + itemCount + " auctions)");
	}

	/**
	 * Ends the current run early; it then shows what it has.
	 */
	public void stopRetrieving()
	{
		// Null until the first run has started.
		if (this.retriever != null)
		{
			this.retriever.stop();
		}
	}
}
