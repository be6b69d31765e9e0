/*
 * Holds the rows of a results table, items and headings in one list, along with the set of checked
 * items, and answers the table's cell, column and editing queries from both. Bulk changes fire a
 * full data change; a single checkbox edit fires only that cell. The static comparator lookup is
 * shared with AuctionResults, so a column sorts the same in the table and in the result lists.
 */
package garrara.auctionsieve.sieve.ui;

import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.ebay.EbayItemComparator;
import garrara.auctionsieve.sieve.CatchWord;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;

import javax.swing.table.AbstractTableModel;

/**
 * Rows of a results table: EbayItems, and in the filtered table the catch word headings that
 * AuctionResults puts between them. Any row that is not an EbayItem is a heading; it shows its text
 * in the title column and nothing else, and can't be checked or edited.
 */
public class ResultsTableModel extends AbstractTableModel
{
	/**
	 * Indexes into columnNames and into ResultsTable's column widths, which follow the same order.
	 */
	public static final int CHECKBOX_COLUMN = 0;
	public static final int TITLE_COLUMN = 1;
	public static final int PRICE_COLUMN = 2;
	public static final int BIDS_COLUMN = 3;
	public static final int TIME_COLUMN = 4;

	private static final String[] columnNames = { " ", "Auction title", "Price (BuyItNow)", "Bids", "Time left" };

	private ArrayList<Object> rows = new ArrayList<Object>();
	/** Checked items, matched by equals, so an item keeps its check when the rows are replaced. */
	private final HashSet<EbayItem> checkedItems = new HashSet<EbayItem>();
	private boolean displayingNewItems;

	/**
	 * Starts with no rows. The model needs nothing from the panel.
	 */
	public ResultsTableModel(final SievePanel sievePanel)
	{
	}

	/**
	 * The comparator that sorts items by a column, or null for a column that can't be sorted.
	 */
	public static Comparator<EbayItem> getComparator(final int column)
	{
		switch (column)
		{
			case TITLE_COLUMN:
				return EbayItemComparator.getTitleComparator();
			case PRICE_COLUMN:
				return EbayItemComparator.getPriceComparator();
			case BIDS_COLUMN:
				return EbayItemComparator.getBidComparator();
			case TIME_COLUMN:
				return EbayItemComparator.getTimeLeftComparator();
			default:
				return null;
		}
	}

	/**
	 * Replaces the rows with a copy of the list. Items that are still present keep their checks.
	 */
	public void setData(final ArrayList<?> newRows)
	{
		this.rows = new ArrayList<Object>(newRows);
		// Checks of items missing from the new rows are dropped, so the checked count never
		// includes hidden items, and an item that returns later starts unchecked.
		this.checkedItems.retainAll(new HashSet<Object>(this.rows));
		fireTableDataChanged();
	}

	/**
	 * While new items are shown, the time column holds the listing date.
	 */
	public void setDisplayingNewItems(final boolean displayingNewItems)
	{
		this.displayingNewItems = displayingNewItems;
	}

	EbayItem getItemAt(final int row)
	{
		final Object o = this.rows.get(row);
		// Null marks a heading row, which isHeadingRow and every cell method rely on.
		return (o instanceof EbayItem) ? (EbayItem) o : null;
	}

	boolean isHeadingRow(final int row)
	{
		return getItemAt(row) == null;
	}

	public int getCheckedItemCount()
	{
		return this.checkedItems.size();
	}

	boolean areAllItemsChecked()
	{
		final int checkedCount = this.checkedItems.size();
		// checkedItems only ever holds items from the current rows, so equal sizes mean all are
		// checked; with no items, zero checked is not "all", so the header box stays clear.
		return (checkedCount > 0) && (checkedCount == getAllItems().size());
	}

	public void setAllCheckboxes(final boolean checked)
	{
		// Clearing first makes false uncheck everything and true check exactly the current items.
		this.checkedItems.clear();
		if (checked)
		{
			this.checkedItems.addAll(getAllItems());
		}
		fireTableDataChanged();
	}

	/**
	 * The checked items in row order.
	 */
	public ArrayList<EbayItem> getCheckedItems()
	{
		final ArrayList<EbayItem> items = getAllItems();
		// Filtering the row-ordered list by the set keeps row order, which the set alone would
		// lose.
		items.retainAll(this.checkedItems);
		return items;
	}

	private ArrayList<EbayItem> getAllItems()
	{
		final ArrayList<EbayItem> items = new ArrayList<EbayItem>();
		for (final Object o : this.rows)
		{
			if (o instanceof EbayItem)
			{
				items.add((EbayItem) o);
			}
		}
		return items;
	}

	/**
	 * Nothing is cached per row, so this only redisplays the rows.
	 */
	public void clearCache()
	{
		fireTableDataChanged();
	}

	/**
	 * The row of the heading for this catch word (the same object), or -1.
	 */
	public int getCatchWordRow(final CatchWord catchWord)
	{
		for (int row = 0; row < this.rows.size(); row++)
		{
			// Matched by identity, not equals, so only the very CatchWord object that resort
			// placed in the rows is found.
			if (this.rows.get(row) == catchWord)
			{
				return row;
			}
		}
		return -1;
	}

	boolean isSortable(final int column)
	{
		return getComparator(column) != null;
	}

	public int getRowCount()
	{
		return this.rows.size();
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	@Override
	public String getColumnName(final int column)
	{
		// The header renderer rereads this name on each paint, so a change shows at the next
		// header repaint.
		if ((column == TIME_COLUMN) && this.displayingNewItems)
		{
			return "Date listed";
		}
		return columnNames[column];
	}

	@Override
	public Class<?> getColumnClass(final int column)
	{
		// Boolean makes JTable use its checkbox renderer and editor for column 0.
		return (column == CHECKBOX_COLUMN) ? Boolean.class : Object.class;
	}

	public Object getValueAt(final int row, final int column)
	{
		final EbayItem item = getItemAt(row);
		if (item == null)
		{
			// A heading shows its toString in the title column and null elsewhere, which
			// ResultsTable paints as an empty cell.
			return (column == TITLE_COLUMN) ? this.rows.get(row).toString() : null;
		}
		switch (column)
		{
			case CHECKBOX_COLUMN:
				return Boolean.valueOf(this.checkedItems.contains(item));
			case TITLE_COLUMN:
				return item.title;
			case PRICE_COLUMN:
				return item.priceInfo.displayPrice;
			case BIDS_COLUMN:
				return item.bids;
			default:
				// TIME_COLUMN and any other index fall through to the time left.
				return item.getTimeLeft();
		}
	}

	/**
	 * The title is editable only so that its text can be selected; nothing is written back.
	 */
	@Override
	public boolean isCellEditable(final int row, final int column)
	{
		// Heading rows can't be edited, so their empty checkbox can't be toggled; price, bids and
		// time are never editable.
		return !isHeadingRow(row) && ((column == CHECKBOX_COLUMN) || (column == TITLE_COLUMN));
	}

	@Override
	public void setValueAt(final Object value, final int row, final int column)
	{
		final EbayItem item = getItemAt(row);
		// An edit to the title, or any edit on a heading row, changes nothing.
		if ((item != null) && (column == CHECKBOX_COLUMN))
		{
			// Anything but Boolean.TRUE, null included, unchecks the item.
			if (Boolean.TRUE.equals(value))
			{
				this.checkedItems.add(item);
			}
			else
			{
				this.checkedItems.remove(item);
			}
			// Only this cell is reported, which still reaches ResultsTable's listener, so the
			// header box and selected label update.
			fireTableCellUpdated(row, column);
		}
	}
}
