/*
 * Shows the first search of the sieve in an editable SearchGetterPanel inside a scroll pane. Data
 * moves both ways. The writeBack listener puts each edit into the sieve's list and refreshes the
 * search field of the control bar. sieveChanged loads the sieve into the panel, with the listener
 * swapped for SieveChangeListener.NULL during the load so that setting the fields does not write
 * them straight back.
 */
package garrara.auctionsieve.sieve.ui;

import garrara.auctionsieve.sieve.SieveChangeListener;
import garrara.auctionsieve.sieve.dialog.SearchGetterPanel;
import garrara.auctionsieve.sieve.searchgetter.SearchGetter;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * The options of the sieve's first search, shown above the results when "Show options" is ticked.
 * Every change in the panel replaces that search in the sieve; the other searches are edited with
 * Search options...
 */
public class SieveOptionsPanel
{
	private final SievePanel sievePanel;
	private final SearchGetterPanel searchGetterPanel = new SearchGetterPanel();
	private final JScrollPane scrollPane = new JScrollPane(this.searchGetterPanel);

	/**
	 * Writes the panel back into the sieve. The search is replaced rather than changed, so a
	 * running retrieval keeps the one it started with.
	 */
	private final SieveChangeListener writeBack = new SieveChangeListener()
	{
		public void sieveChanged()
		{
			final ArrayList<SearchGetter> getters = SieveOptionsPanel.this.sievePanel.sieve.searchGetters;
			// When the sieve has no searches, edits made in the panel are not stored anywhere.
			if ((getters != null) && !getters.isEmpty())
			{
				getters.set(0, SieveOptionsPanel.this.searchGetterPanel.getSearchGetter());
				// Keeps the search field of the control bar in step with the term edited here.
				SieveOptionsPanel.this.sievePanel.sieveControlPanel.updateMainGetterPanel();
			}
		}
	};

	public SieveOptionsPanel(final SievePanel sievePanel)
	{
		this.sievePanel = sievePanel;
		this.searchGetterPanel.setSieveChangeListener(this.writeBack);
	}

	public JComponent getPanel()
	{
		return this.scrollPane;
	}

	/**
	 * Loads the sieve's first search into the panel (a blank one when it has none). The panel
	 * fires changes while its fields are set, so writing back is off meanwhile.
	 */
	public void sieveChanged()
	{
		final ArrayList<SearchGetter> getters = this.sievePanel.sieve.searchGetters;
		final boolean hasMainGetter = (getters != null) && !getters.isEmpty();
		// Must be reset to writeBack afterwards, or later edits would be lost.
		this.searchGetterPanel.setSieveChangeListener(SieveChangeListener.NULL);
		// A sieve without searches shows a blank getter, which writeBack will not store.
		this.searchGetterPanel.setFields(hasMainGetter ? getters.get(0) : new SearchGetter());
		this.searchGetterPanel.setSieveChangeListener(this.writeBack);
	}
}
