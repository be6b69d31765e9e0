/*
 * Swing table model that shows auction items in a configurable set of columns, each column name
 * mapping to a fixed info id that drives value lookup, editability and sorting. setColumns builds
 * the two-way mapping between visible positions and info ids, and every other method reads cells
 * through it. ebayItemListChanged copies and sorts a new item collection, keeps check marks by
 * item equality, swaps the row arrays under the model's lock and, when a picture column is shown,
 * starts a background image loader that needs setWatchListTable called first. A low-priority
 * thread per model repaints the time-left and last-refreshed cells every 30 seconds, and checkbox
 * changes push the checked count to an optional CountListener.
 */
package garrara.auctionsieve.itemdb;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.ebay.EbayItemComparator;
import garrara.auctionsieve.ebay.ImageCache;
import garrara.util.CountListener;
import garrara.util.ReverseComparator;

import java.awt.MediaTracker;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

public class WatchListTableModel extends AbstractTableModel
		implements EbayItemListListener {
	/**
	 * Header strings double as keys into columnNameToInfoIndexMap; setColumns detects the picture
	 * column by reference, so callers must pass PICTURE_COLUMN_NAME itself rather than an equal
	 * string.
	 */
	public static final String PICTURE_COLUMN_NAME = "Picture";
	public static final String CHECKBOX_COLUMN_NAME = " ";
	public static final String ITEM_ID_COLUMN_NAME = "Item id";
	public static final String TITLE_COLUMN_NAME = "Auction title";
	public static final String VIEW_COLUMN_NAME = "View";
	public static final String PRICE_PLUS_BIN_COLUMN_NAME = "Price (BuyItNow)";
	public static final String FINAL_PRICE_COLUMN_NAME = "Final price";
	public static final String BIDS_COLUMN_NAME = "Bids";
	public static final String TIME_LEFT_COLUMN_NAME = "Time left";
	public static final String ENDED_COLUMN_NAME = "Ended";
	public static final String SELLER_COLUMN_NAME = "Seller";
	public static final String HIGH_BIDDER_COLUMN_NAME = "High bidder";
	public static final String CATEGORY_COLUMN_NAME = "Category";
	public static final String EBAYSITE_COLUMN_NAME = "Country";
	public static final String LOCATION_COLUMN_NAME = "Location";
	public static final String SHIPS_TO_COLUMN_NAME = "Ships to";
	public static final String LAST_UPDATED_COLUMN_NAME = "Last refreshed";

	// Maps from column names to underlying column ids.  For example, "Picture" ->
	// PICTURE_INFO_INDEX.

	private static final int PICTURE_INFO_INDEX = 0;
	public static final int CHECKBOX_INFO_INDEX = 1;
	private static final int ITEM_ID_INFO_INDEX = 2;
	private static final int TITLE_INFO_INDEX = 3;
	private static final int VIEW_INFO_INDEX = 4;
	private static final int PRICE_PLUS_BIN_INFO_INDEX = 5;
	private static final int BIDS_INFO_INDEX = 6;
	private static final int TIME_LEFT_INFO_INDEX = 7;
	private static final int SELLER_INFO_INDEX = 8;
	private static final int HIGH_BIDDER_INFO_INDEX = 9;
	private static final int CATEGORY_INFO_INDEX = 10;
	private static final int EBAYSITE_INFO_INDEX = 11;
	private static final int LOCATION_INFO_INDEX = 12;
	private static final int SHIPS_TO_INFO_INDEX = 13;
	private static final int LAST_UPDATED_INFO_INDEX = 14;
	private static final int ENDED_INFO_INDEX = 15;
	private static final int FINAL_PRICE_INFO_INDEX = 16;

	/**
	 * Any name passed to setColumns must be a key here: get returns null for unknown names and
	 * unboxing that null into an int throws NullPointerException.
	 */
	private static final HashMap<String, Integer> columnNameToInfoIndexMap =
			new HashMap<String, Integer>();

	static {
		columnNameToInfoIndexMap.put(PICTURE_COLUMN_NAME,
				PICTURE_INFO_INDEX);
		columnNameToInfoIndexMap.put(TITLE_COLUMN_NAME,
				TITLE_INFO_INDEX);
		columnNameToInfoIndexMap.put(CHECKBOX_COLUMN_NAME,
				CHECKBOX_INFO_INDEX);
		columnNameToInfoIndexMap.put(ITEM_ID_COLUMN_NAME,
				ITEM_ID_INFO_INDEX);
		columnNameToInfoIndexMap.put(TITLE_COLUMN_NAME,
				TITLE_INFO_INDEX);
		columnNameToInfoIndexMap.put(VIEW_COLUMN_NAME,
				VIEW_INFO_INDEX);
		columnNameToInfoIndexMap.put(PRICE_PLUS_BIN_COLUMN_NAME,
				PRICE_PLUS_BIN_INFO_INDEX);
		columnNameToInfoIndexMap.put(FINAL_PRICE_COLUMN_NAME,
				FINAL_PRICE_INFO_INDEX);
		columnNameToInfoIndexMap.put(BIDS_COLUMN_NAME,
				BIDS_INFO_INDEX);
		columnNameToInfoIndexMap.put(TIME_LEFT_COLUMN_NAME,
				TIME_LEFT_INFO_INDEX);
		columnNameToInfoIndexMap.put(ENDED_COLUMN_NAME,
				ENDED_INFO_INDEX);
		columnNameToInfoIndexMap.put(SELLER_COLUMN_NAME,
				SELLER_INFO_INDEX);
		columnNameToInfoIndexMap.put(HIGH_BIDDER_COLUMN_NAME,
				HIGH_BIDDER_INFO_INDEX);
		columnNameToInfoIndexMap.put(CATEGORY_COLUMN_NAME,
				CATEGORY_INFO_INDEX);
		columnNameToInfoIndexMap.put(EBAYSITE_COLUMN_NAME,
				EBAYSITE_INFO_INDEX);
		columnNameToInfoIndexMap.put(LOCATION_COLUMN_NAME,
				LOCATION_INFO_INDEX);
		columnNameToInfoIndexMap.put(SHIPS_TO_COLUMN_NAME,
				SHIPS_TO_INFO_INDEX);
		columnNameToInfoIndexMap.put(LAST_UPDATED_COLUMN_NAME,
				LAST_UPDATED_INFO_INDEX);
	}

	/**
	 * Visible column headers in display order; the array is held by reference, not copied.
	 */
	private String[] columnNames;

	// Default set of columns.
	private static final String[] defaultColumnNames = {
		TITLE_COLUMN_NAME,
		VIEW_COLUMN_NAME,
		PRICE_PLUS_BIN_COLUMN_NAME,
		BIDS_COLUMN_NAME,
		HIGH_BIDDER_COLUMN_NAME,
		SELLER_COLUMN_NAME,
		TIME_LEFT_COLUMN_NAME,
		CHECKBOX_COLUMN_NAME,
	};

	/**
	 * Preset for the watch list, the only preset here that includes the picture and last-refreshed
	 * columns.
	 */
	public static final String[] watchListColumnNames = {
		PICTURE_COLUMN_NAME,
		ITEM_ID_COLUMN_NAME,
		TITLE_COLUMN_NAME,
		VIEW_COLUMN_NAME,
		PRICE_PLUS_BIN_COLUMN_NAME,
		BIDS_COLUMN_NAME,
		HIGH_BIDDER_COLUMN_NAME,
		SELLER_COLUMN_NAME,
		TIME_LEFT_COLUMN_NAME,
		LAST_UPDATED_COLUMN_NAME,
		CHECKBOX_COLUMN_NAME,
	};

	/**
	 * Preset for ended auctions; getValueAt serves Final price and Ended from the same item fields
	 * as Price and Time left.
	 */
	public static final String[] priceHistoryColumnNames = {
		ITEM_ID_COLUMN_NAME,
		TITLE_COLUMN_NAME,
		VIEW_COLUMN_NAME,
		FINAL_PRICE_COLUMN_NAME,
		BIDS_COLUMN_NAME,
		HIGH_BIDDER_COLUMN_NAME,
		SELLER_COLUMN_NAME,
		ENDED_COLUMN_NAME,
		CHECKBOX_COLUMN_NAME,
	};

	/**
	 * Rows in sorted order; ebayItemListChanged replaces the whole list rather than editing it in
	 * place.
	 */
	private ArrayList<EbayItem> ebayItems = new ArrayList<EbayItem>();

	/**
	 * Parallel to ebayItems by row; stays null until the first ebayItemListChanged call.
	 */
	private Boolean[] checkboxValues;
	private boolean allCheckboxesSelected;

	/**
	 * Parallel to ebayItems; an entry stays null until a cached or downloaded image is stored for
	 * that row.
	 */
	private ImageIcon[] imageArray;
	private boolean imageColumnExists;
	/**
	 * Identity of the newest image loader; each loader compares itself to this and quits once it
	 * has been replaced or cleared.
	 */
	private Runnable currentRunnable;

	private WatchListTable watchListTable;

	// Column info for sorting.  This is the column id, not the column number.
	public int sortedColumnInfoIndex;
	// Column model index for the sorted column.
	public int sortedColumnModelIndex;
	public boolean sortedAscending = true;
	public boolean titleHighlightable;
	public boolean shiftHeldDown;

	// Stored so we don't have to recalculate the same item repeatedly, which can
	// get expensive.
	private int lastRow = -1;
	/**
	 * The row whose item currentEbayItem holds; -1 forces the next getValueAt to fetch again after
	 * the list is swapped.
	 */
	private EbayItem currentEbayItem;

	private CountListener countListener;

	/**
	 * View position to info id, and realIndexToColumnIndex is the inverse; both are rebuilt
	 * together by setColumns.
	 */
	public int[] columnIndexToRealIndex;  // columnIndexToRealIndex: e.g., [2,3,1]
	public HashMap<Integer, Integer> realIndexToColumnIndex;  // e.g., {2:0, 3:1, 1:2}

	/**
	 * Defaults sort on column 0, which in defaultColumnNames is the title.
	 */
	public WatchListTableModel() {
		this(defaultColumnNames, 0);
	}

	/**
	 * sortedColumn is a view position, so setColumns must run first to translate it into an info
	 * id; each instance also starts its own repaint thread.
	 */
	public WatchListTableModel(String[] columnNames, int sortedColumn) {
		setColumns(columnNames);
		sortedColumnModelIndex = sortedColumn;
		sortedColumnInfoIndex = columnIndexToRealIndex[sortedColumn];

		startViewUpdater();
	}

	// Periodically repaints the time-left and last-refreshed columns.
	private void startViewUpdater() {
		// The column positions are looked up once at thread start, so a later setColumns call does
		// not move which cells this thread repaints.
		Thread refresher = new Thread(AuctionSieve.myThreadGroup, new Runnable() {
			public void run() {
				Integer timeLeftColumn = realIndexToColumnIndex.get(TIME_LEFT_INFO_INDEX);
				Integer lastUpdateColumn = realIndexToColumnIndex.get(LAST_UPDATED_INFO_INDEX);

				if (timeLeftColumn == null && lastUpdateColumn == null) {
					return;  // Neither visible
				}

				while (!Thread.currentThread().isInterrupted()) {
					try {
						// Sleeping 30 seconds between repaints; an interrupt during the sleep ends
						// the thread.
						Thread.sleep(30000L);
					} catch (InterruptedException e) {
						return;
					}

					if (timeLeftColumn != null) {
						int column = timeLeftColumn.intValue();
						for (int i = 0; i < ebayItems.size(); i++) {
							// Repainting only notifies listeners; getValueAt recomputes the time
							// left when the table redraws the cell.
							fireTableCellUpdated(i, column);
						}
					}

					if (lastUpdateColumn != null) {
						int column = lastUpdateColumn.intValue();
						for (int i = 0; i < ebayItems.size(); i++) {
							fireTableCellUpdated(i, column);
						}
					}
				}
			}
		});

		refresher.setPriority(Thread.MIN_PRIORITY);
		refresher.start();
	}

	public void setWatchListTable(WatchListTable watchListTable) {
		this.watchListTable = watchListTable;
	}

	/**
	 * Example: columns {Title, View, Bids} gives columnIndexToRealIndex [3,4,6] and
	 * realIndexToColumnIndex {3:0, 4:1, 6:2}; if a name repeats, the inverse map keeps its last
	 * position.
	 */
	public void setColumns(String[] columns) {
		this.columnNames = columns;
		columnIndexToRealIndex = new int[columnNames.length];
		realIndexToColumnIndex = new HashMap<Integer, Integer>();

		for (int i = 0; i < columns.length; i++) {
			String columnName = columns[i];
			if (columnName == PICTURE_COLUMN_NAME) {
				imageColumnExists = true;
			}

			int info = columnNameToInfoIndexMap.get(columnName);
			columnIndexToRealIndex[i] = info;
			realIndexToColumnIndex.put(info, i);
		}
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int col) {
		return columnNames[col];
	}

	@Override
	public Class getColumnClass(int col) {
		// Picture cells render as icons and checkbox cells get a boolean editor; every other
		// column falls back to the superclass class.
		switch (columnIndexToRealIndex[col]) {
		case PICTURE_INFO_INDEX:  return ImageIcon.class;
		case CHECKBOX_INFO_INDEX:  return Boolean.class;
		default:  return super.getColumnClass(col);
		}
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		int realCol = columnIndexToRealIndex[col];
		// Since && binds tighter than ||, the view and checkbox columns are always editable and
		// the title only when titleHighlightable is set.
		if (realCol == VIEW_INFO_INDEX ||
		    realCol == CHECKBOX_INFO_INDEX ||
		    realCol == TITLE_INFO_INDEX && titleHighlightable) {
			return true;
		}

		return super.isCellEditable(row, col);
	}

	@Override
	public int getRowCount() {
		return ebayItems.size();
	}

	public EbayItem getRowAt(int row) {
		return ebayItems.get(row);
	}

	public Object getValueAt(int row, int col) {
		// Consecutive calls for cells in the same row reuse the item instead of fetching it again.
		if (row != lastRow) {
			currentEbayItem = ebayItems.get(row);
			lastRow = row;
		}

		switch (columnIndexToRealIndex[col]) {
		case PICTURE_INFO_INDEX:  return imageArray[row];
		case CHECKBOX_INFO_INDEX:  return checkboxValues[row];
		case ITEM_ID_INFO_INDEX:  return currentEbayItem.id;
		case TITLE_INFO_INDEX:  return currentEbayItem.title;
		case VIEW_INFO_INDEX:  return "View";
		// Price and final price share one display field, as do time left and ended.
		case PRICE_PLUS_BIN_INFO_INDEX:  case FINAL_PRICE_INFO_INDEX:
		 return currentEbayItem.priceInfo.displayPrice;
		case BIDS_INFO_INDEX:  return currentEbayItem.bids;
		case TIME_LEFT_INFO_INDEX:  case ENDED_INFO_INDEX:
		 return currentEbayItem.getTimeLeft();
		case SELLER_INFO_INDEX:  return currentEbayItem.getSeller();
		case HIGH_BIDDER_INFO_INDEX:  return currentEbayItem.getHighBidder();
		case LAST_UPDATED_INFO_INDEX:  return currentEbayItem.getLastUpdated();
		default:
			return "";
		}
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		if (columnIndexToRealIndex[col] == CHECKBOX_INFO_INDEX) {
			// Only checkbox cells take edits; values for any other column are dropped.
			checkboxValues[row] = (Boolean)value;
			notifyCheckboxesUpdated();
		}
	}

	public void itemRefreshed(EbayItem item) {
		ebayItemListItemRefreshed(item);
	}

	public boolean isSortable(int col) {
		switch (columnIndexToRealIndex[col]) {
		case TITLE_INFO_INDEX:  case BIDS_INFO_INDEX:
		case TIME_LEFT_INFO_INDEX:  case SELLER_INFO_INDEX:
		case HIGH_BIDDER_INFO_INDEX:  case PRICE_PLUS_BIN_INFO_INDEX:
		case FINAL_PRICE_INFO_INDEX:  case LAST_UPDATED_INFO_INDEX:
		case ITEM_ID_INFO_INDEX:  case ENDED_INFO_INDEX:
		 return true;
		default:
		 return false;
		}
	}

	/**
	 * Records the new sort column, translated to its info id, then rebuilds the rows from the
	 * given collection so the new order applies.
	 */
	public void resort(int sortColumn, Collection<EbayItem> ebayItems) {
		this.sortedColumnModelIndex = sortColumn;
		sortedColumnInfoIndex = columnIndexToRealIndex[sortColumn];
		ebayItemListChanged(ebayItems);
	}

	public void ebayItemListChanged(Collection<EbayItem> ebayItemsParam) {
		ArrayList<EbayItem> ebayItemsCopy = new ArrayList<EbayItem>(ebayItemsParam);
		sortItems(ebayItemsCopy);

		Boolean[] checkboxValuesCopy = new Boolean[ebayItemsCopy.size()];
		ImageIcon[] imageArrayCopy = new ImageIcon[ebayItemsCopy.size()];

		for (int i = 0; i < ebayItemsCopy.size(); i++) {
			checkboxValuesCopy[i] = Boolean.FALSE;

			EbayItem item = ebayItemsCopy.get(i);
			// indexOf uses equals, so a checked item keeps its mark after reordering: checked at
			// old row 3 and sorted to row 0, new row 0 starts checked.
			int currentRow = ebayItems.indexOf(item);
			if (currentRow != -1 && checkboxValues[currentRow]) {
				checkboxValuesCopy[i] = Boolean.TRUE;
			}
		}

		// Swap in the new data together so the image loader sees a consistent state.
		synchronized (this) {
			checkboxValues = checkboxValuesCopy;
			ebayItems = ebayItemsCopy;
			imageArray = imageArrayCopy;
			lastRow = -1;
			// A loader still running for the old list stops at its next check.
			currentRunnable = null;
		}

		// Listeners learn the row count first; populateImages then fills cached pictures on the
		// calling thread before the loader fetches the rest.
		fireTableDataChanged();
		if (imageColumnExists) {
			populateImages();
			currentRunnable = createLoadImagesRunnable();
			Thread imageLoader = new Thread(
					AuctionSieve.myThreadGroup, currentRunnable);
			imageLoader.setPriority(Thread.MIN_PRIORITY);
			imageLoader.start();
		}
		notifyCheckboxesUpdated();
	}

	private void sortItems(ArrayList<EbayItem> items) {
		Comparator compare;

		// sortedColumnInfoIndex is an info id, so the comparator follows the column's content, not
		// its position; unsortable columns fall back to title order.
		switch (sortedColumnInfoIndex) {
		case TITLE_INFO_INDEX:
			compare = EbayItemComparator.getTitleComparator();
			break;
		case BIDS_INFO_INDEX:
			compare = EbayItemComparator.getBidComparator();
			break;
		case SELLER_INFO_INDEX:
			compare = EbayItemComparator.getSellerComparator();
			break;
		case HIGH_BIDDER_INFO_INDEX:
			compare = EbayItemComparator.getHighBidderComparator();
			break;
		case PRICE_PLUS_BIN_INFO_INDEX:  case FINAL_PRICE_INFO_INDEX:
			compare = EbayItemComparator.getPriceComparator();
			break;
		case ITEM_ID_INFO_INDEX:
			compare = EbayItemComparator.getIDComparator();
			break;
		case LAST_UPDATED_INFO_INDEX:
			compare = EbayItemComparator.getLastUpdatedComparator();
			break;
		case ENDED_INFO_INDEX:  case TIME_LEFT_INFO_INDEX:
		 compare = EbayItemComparator.getTimeLeftComparator();
		 break;
		default:  // Default to sorting on the title.
			compare = EbayItemComparator.getTitleComparator();
			break;
		}

		// Descending order wraps the chosen comparator in ReverseComparator rather than reversing
		// the list afterwards.
		if (!sortedAscending) {
			compare = new ReverseComparator(compare);
		}

		Collections.sort(items, compare);
	}

	public void ebayItemListItemRefreshed(EbayItem item) {
		// Items not in the current list are ignored; otherwise only that single row is repainted.
		int row = ebayItems.indexOf(item);
		if (row != -1) {
			fireTableRowsUpdated(row, row);
		}
	}

	private void populateImages() {
		for (int i = 0; i < ebayItems.size(); i++) {
			EbayItem item = ebayItems.get(i);

			// Items with isDefaultPicture set, or any picture item when downloads are off, get the
			// shared default image without touching the row height.
			if (item.hasPicture) {
				ImageIcon image = null;

				if (item.isDefaultPicture ||
				    !AuctionSieveOptions.instance.downloadWatchlistAuctionImages) {
					image = ImageCache.instance.getDefaultImage();
				} else {
					image = ImageCache.instance.getImage(item);
					if (image != null) {
						int height = image.getIconHeight();
						// A height of -1 means the icon does not know its size yet, so the row
						// keeps its current height.
						if (height != -1) {
							watchListTable.setRowHeight(i, height);
						}
					}
				}

				if (image != null) {
					imageArray[i] = image;
				}
			}
		}
	}

	private Runnable createLoadImagesRunnable() {
		return new Runnable() {
			public void run() {
				// The size is read once; the loader stops as soon as the list is swapped, so index
				// i stays valid for the list it started with.
				int numItems = ebayItems.size();
				for (int i = 0; i < numItems; i++) {
					EbayItem item;
					// Stop if a newer loader has replaced this one or we were
					// interrupted.
					synchronized (WatchListTableModel.this) {
						if (this != currentRunnable ||
						    Thread.currentThread().isInterrupted()) {
							return;
						}
						item = ebayItems.get(i);
					}

					// Pictures already in the cache were placed by populateImages, so only missing
					// ones are downloaded.
					if (item.hasPicture &&
					    AuctionSieveOptions.instance.downloadWatchlistAuctionImages &&
					    ImageCache.instance.getImage(item) == null) {
						try {
							// ImageIcon's URL constructor waits for the image to finish loading,
							// so this blocks the loader thread, not the event thread.
							ImageIcon image =
									new ImageIcon(new URL(item.getImageUrl()));
							// Detect bad images by their load status and fall
							// back to the default picture.
							if (image.getImageLoadStatus() == MediaTracker.COMPLETE) {
								item.isDefaultPicture = false;
								ImageCache.instance.putImage(item, image);
								int height = image.getIconHeight();
								synchronized (WatchListTableModel.this) {
									// The list may have been swapped while downloading; writing
									// row i then would hit a different item or array.
									if (this != currentRunnable) {
										return;
									}
									if (height != -1) {
										watchListTable.setRowHeight(i, height);
									}
									imageArray[i] = image;
								}
							} else {
								// Caching the default and setting the flag means later
								// populateImages calls use the default picture without a new
								// download.
								item.isDefaultPicture = true;
								ImageCache.instance.putImage(item,
										ImageCache.instance.getDefaultImage());
							}
						} catch (MalformedURLException e) {
							// A malformed URL leaves the row without an image and the loader moves
							// on to the next item.
							e.printStackTrace();
						}
					}
				}
			}
		};
	}

	// Checkbox/select-all operations.

	public boolean areAllCheckboxesSelected() {
		return allCheckboxesSelected;
	}

	/**
	 * Needs a checkbox column among the visible columns, because the position lookup is unboxed to
	 * an int for each row.
	 */
	public void setAllCheckboxes(boolean checked) {
		this.allCheckboxesSelected = checked;
		Boolean checkedValue = allCheckboxesSelected ? Boolean.TRUE : Boolean.FALSE;

		for (int i = 0; i < ebayItems.size(); i++) {
			checkboxValues[i] = checkedValue;
			fireTableCellUpdated(i, realIndexToColumnIndex.get(CHECKBOX_INFO_INDEX));
		}

		notifyCheckboxesUpdated();
	}

	/**
	 * Toggles the remembered select-all state, so a second call undoes the first.
	 */
	public void flipAllCheckboxes() {
		allCheckboxesSelected = !allCheckboxesSelected;
		setAllCheckboxes(allCheckboxesSelected);
	}

	/**
	 * Rows are returned in current display order.
	 */
	public ArrayList<EbayItem> getCheckedItems() {
		ArrayList<EbayItem> checkedItems = new ArrayList<EbayItem>();
		for (int i = 0; i < ebayItems.size(); i++) {
			if (checkboxValues[i]) {
				checkedItems.add(ebayItems.get(i));
			}
		}
		return checkedItems;
	}

	// With shift held, check every row between the first and last checked rows.
	public void checkboxEdited() {
		// The table's selected column is taken as the checkbox column, since this runs right after
		// a checkbox edit.
		int checkboxColumnIndex = watchListTable.getSelectedColumn();
		if (shiftHeldDown) {
			// Find before and after checks.
			int first = -1;
			int last = -1;
			// Example: checks at rows 2 and 5 give first 2 and last 5, so rows 2 through 5 all end
			// up checked.
			for (int i = 0; i < checkboxValues.length; i++) {
				if (checkboxValues[i] == true) {
					if (first == -1) {
						first = i;
						last = i;
					} else {
						last = i;
					}
				}
			}

			if (first != -1) {
				for (int i = first; i <= last; i++) {
					checkboxValues[i] = true;
					fireTableCellUpdated(i, checkboxColumnIndex);
				}
			}

			notifyCheckboxesUpdated();
		}
	}

	public ArrayList<EbayItem> getAllItems() {
		// Returns the live list; it is replaced, not altered, on the next ebayItemListChanged.
		return ebayItems;
	}

	// O(n) :(
	public int getCheckedItemCount() {
		int count = 0;
		for (int i = 0; i < ebayItems.size(); i++) {
			if (checkboxValues[i]) {
				count++;
			}
		}
		return count;
	}

	public void setCountListener(CountListener listener) {
		this.countListener = listener;
	}

	/**
	 * Recounts every row each time, so the listener always gets the exact number of checked items.
	 */
	public void notifyCheckboxesUpdated() {
		if (countListener != null) {
			countListener.updateCount(getCheckedItemCount());
		}
	}
}
