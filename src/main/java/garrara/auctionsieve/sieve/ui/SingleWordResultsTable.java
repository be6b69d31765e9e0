/*
 * Adapts ResultsTable to the Temporary Work Area by sending three hooks to the owning SievePanel:
 * selected title text sets the highlighted word, a sort change is saved and applied to the word's
 * items, and a change in checked items updates the count label.
 */
package garrara.auctionsieve.sieve.ui;

/**
 * The Temporary Work Area table: every result containing one word.
 */
public class SingleWordResultsTable extends ResultsTable
{
	public SingleWordResultsTable(final ResultsTableModel model, final SievePanel sievePanel)
	{
		super(model, sievePanel);
	}

	/**
	 * Fills the Word field without replacing the rows the text was selected in.
	 */
	@Override
	protected void titleTextSelected(final String text)
	{
		this.sievePanel.filteredResultsPanel.highlightedWordPanel.setHighlightedWordFromSingleWordTable(text);
	}

	/**
	 * The sort is kept with the sieve and handed to the results, which sort the word's items by it.
	 */
	@Override
	protected void sortChanged()
	{
		// Stored in the layout details so the sort is kept with the sieve; the sort is then
		// applied to the items and the work area is redrawn.
		this.sievePanel.sieve.sieveLayoutDetails.singleWordResultsSortedColumnIndex = this.sortedColumnIndex;
		this.sievePanel.sieve.sieveLayoutDetails.singleWordResultsSortedAscending = this.sortedAscending;
		// Null while the sieve has no results; then only the stored sort and the redisplay apply.
		if (this.sievePanel.auctionResults != null)
		{
			this.sievePanel.auctionResults.resortForSingleWord(this.sortedColumnIndex, this.sortedAscending);
		}
		this.sievePanel.singleWordResultsPanel.redisplaySingleWordResults();
	}

	@Override
	protected void checkedItemsChanged()
	{
		// null while the work area panel is still being built
		if (this.sievePanel.singleWordResultsPanel != null)
		{
			this.sievePanel.singleWordResultsPanel.updateSelectedLabel();
		}
	}
}
