/*
 * Connects the main results table to the sieve panel: a title selection becomes the highlighted
 * word, a sort change is stored in the sieve's layout details and triggers a refilter, and a
 * change of rows or checks updates the selected-items label.
 */
package garrara.auctionsieve.sieve.ui;

/**
 * The main results table: catch word headings with their items, then the unmatched items.
 */
public class FilteredResultsTable extends ResultsTable
{
	public FilteredResultsTable(final ResultsTableModel model, final SievePanel sievePanel)
	{
		super(model, sievePanel);
	}

	@Override
	protected void titleTextSelected(final String text)
	{
		this.sievePanel.filteredResultsPanel.highlightedWordPanel.setHighlightedWord(text);
	}

	/**
	 * The sort is kept with the sieve, and the refilter sorts by it.
	 */
	@Override
	protected void sortChanged()
	{
		this.sievePanel.sieve.sieveLayoutDetails.filteredResultsSortedColumnIndex = this.sortedColumnIndex;
		this.sievePanel.sieve.sieveLayoutDetails.filteredResultsSortedAscending = this.sortedAscending;
		// The layout details are written first, since the refilter sorts by them.
		this.sievePanel.filteredResultsPanel.refilterMainResults();
	}

	@Override
	protected void checkedItemsChanged()
	{
		// null while the results panel is still being built
		if (this.sievePanel.filteredResultsPanel != null)
		{
			this.sievePanel.filteredResultsPanel.updateSelectedLabel();
		}
	}
}
