package garrara.auctionsieve.sieve.ui;

import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.sieve.CatchWord;
import garrara.auctionsieve.sieve.CatchWordDB;
import garrara.auctionsieve.sieve.Weight;

import javax.swing.table.AbstractTableModel;

/**
 * Table model over the sieve's catch word list; rows read the live list, so every change to the
 * list must be followed by a fire call.
 */
public class CatchWordsTableModel extends AbstractTableModel {
	private final CatchWordDB catchWordDB;
	public static final String ORDER_COLUMN_NAME = "#";
	public static final String WORD_COLUMN_NAME = "Catch Word";
	public static final String WEIGHT_COLUMN_NAME = "Weight";
	/** Names of columns in the catch word table */
	private final String[] columnNames = new String[] { ORDER_COLUMN_NAME, WORD_COLUMN_NAME, WEIGHT_COLUMN_NAME };

	private final SievePanel sievePanel;

	public CatchWordsTableModel(SievePanel sievePanel) {
		this.sievePanel = sievePanel;
		catchWordDB = sievePanel.sieve.getCatchWordDB();
	} // end constructor

	public int getRowCount() {
		return catchWordDB.catchWords.size();
	}

	public int getColumnCount() {
		// When weighting is hidden only the first two columns exist, so the weight column (index
		// 2) drops out while columnNames keeps all three.
		if (AuctionSieveOptions.instance.showWeighting) {
			return 3;
		} else {
			return 2;
		}
	}

	public boolean isCellEditable(int row, int col) {
		// Only the weight column is editable; the order and word columns are display only.
		return (col == 2); // weight column
	}

	public String getColumnName(int col) {
		return columnNames[col];
	}

	public CatchWord getCatchWord(int index) {
		return catchWordDB.catchWords.get(index);
	}

	/**
	 * Returns data for the given cell.
	 */
	public Object getValueAt(int row, int col) {
		// A row index past the end of the list gives null instead of an exception.
		try {
			switch (col) {
			case 0:
				return null; // order column - just used to show order - isn't edited
			case 1:
				return catchWordDB.catchWords.get(row); // catch word column
			case 2:
				return catchWordDB.catchWords.get(row).weight; // weight column
			}
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
		return null;
	}

	/** Sets the value of the given cell. */
	public void setValueAt(Object newWeightValue, int row, int col) {
		if (col == 2) {
			CatchWord catchWord = catchWordDB.catchWords.get(row);
			// This is a reference comparison: setting the same Weight object again skips the
			// refilter and the save.
			if (catchWord.weight != newWeightValue) {
				catchWord.weight = (Weight) newWeightValue;
				sievePanel.filteredResultsPanel.refilterMainResults();
				// save weight changes
				this.writeOut();
			}
		} else {
			super.setValueAt(newWeightValue, row, col);
		}
	}

	/**
	 * Returns the row index of the specified CatchWord entry in the Catch Word
	 * list, or -1 if it isn't in the list.
	 * 
	 * @param catchWord
	 *            The entry object whose index is desired.
	 */
	public int getPosition(CatchWord catchWord) {
		int count = 0;
		while (count < catchWordDB.catchWords.size()) {
			// Matches by identity, not equals, so an equal but separate CatchWord gives -1.
			if (catchWord == catchWordDB.catchWords.get(count)) {
				return count;
			}
			++count;
		}
		return -1;
	}

	public void moveWord(int fromIndex, int toInsertBefore) {
		catchWordDB.moveWord(fromIndex, toInsertBefore);
		// Every row between the two indices shifts, so the whole range is fired inclusively;
		// moving row 5 before row 2 updates rows 2 to 5.
		if (fromIndex < toInsertBefore) {
			fireTableRowsUpdated(fromIndex, toInsertBefore);
		} else {
			fireTableRowsUpdated(toInsertBefore, fromIndex);
		}
	} // end moveWord

	/**
	 * Writes out the catch words and their weights.
	 */
	public void writeOut() {
		catchWordDB.writeOut();
	} // end writeOut

	/**
	 * Adds a new word to the end of the table.
	 * 
	 * @param newWord
	 *            the word that will be added.
	 */
	public void addCatchWord(String newWord) {
		catchWordDB.addNewCatchWord(newWord);
		// A row was added, so the whole table is refreshed.
		super.fireTableDataChanged();
	} // end addCatchWord

	/**
	 * Adds a new CatchWord to the table above the specified CatchWord.
	 * 
	 * @param selectedWord
	 *            CatchWord before which the new word is inserted.
	 * @param newWord
	 *            the word that will be added.
	 */
	public void addCatchWordAbove(CatchWord selectedWord, String newWord) {
		catchWordDB.addNewCatchWordAbove(selectedWord, newWord);
		fireTableDataChanged();
	} // end addCatchWordAbove

	/**
	 * Removes the specified CatchWord from the table.
	 * 
	 * @param removedCatchWord
	 *            Object to remove.
	 */
	public void removeCatchWord(CatchWord removedCatchWord) {
		catchWordDB.remove(removedCatchWord);
		super.fireTableDataChanged();
	}
}
