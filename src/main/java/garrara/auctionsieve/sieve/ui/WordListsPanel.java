/*
 * Shows the catch words table above the trash word list in a split pane whose divider position is
 * restored from the sieve's layout details. Mouse handlers on both views share showPopupIfTrigger,
 * and a pop-up trigger never counts as a drag or a word click. A left press on a catch word
 * records dragFromRow, and the release over another row moves the word. Catch word changes go
 * through CatchWordsTableModel and writeOut. Trash words live in the sieve's TrashWordDB, and the
 * list is rebuilt from it after every change. Drag moves and deletions refilter the main results;
 * add and remove leave that to the caller.
 */
package garrara.auctionsieve.sieve.ui;

import garrara.auctionsieve.sieve.CatchWord;
import garrara.auctionsieve.sieve.Weight;
import garrara.auctionsieve.ui.ASUIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * The catch words above the trash words. Clicking a word shows its items in the Temporary Work
 * Area; the Delete key or the pop-up menu deletes the selected word; dragging a catch word to
 * another row moves it there. Changes are saved at once; the callers refilter.
 */
public class WordListsPanel
{
	private final SievePanel sievePanel;
	private final CatchWordsTableModel catchWordsTableModel;
	public final CatchWordsJTable catchWordsJTable;
	private final DefaultListModel<String> trashWordsListModel = new DefaultListModel<String>();
	private final JList<String> trashWordsJList = new JList<String>(this.trashWordsListModel);
	private final JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
	/**
	 * The row under the last left-button press, or -1 for another button or a press outside the
	 * rows; mouseReleased reads it.
	 */
	private int dragFromRow = -1;

	/**
	 * Nothing is refiltered here: the results panels don't exist yet.
	 */
	public WordListsPanel(final SievePanel sievePanel)
	{
		this.sievePanel = sievePanel;
		this.catchWordsTableModel = new CatchWordsTableModel(sievePanel);
		this.catchWordsJTable = new CatchWordsJTable(this.catchWordsTableModel);
		this.trashWordsJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		refreshTrashWords();

		this.catchWordsJTable.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(final MouseEvent e)
			{
				// only a left-button drag moves a word
				WordListsPanel.this.dragFromRow = SwingUtilities.isLeftMouseButton(e) ? WordListsPanel.this.catchWordsJTable.rowAtPoint(e.getPoint()) : -1;
				showPopupIfTrigger(e);
			}

			@Override
			public void mouseReleased(final MouseEvent e)
			{
				final int from = WordListsPanel.this.dragFromRow;
				final int to = WordListsPanel.this.catchWordsJTable.rowAtPoint(e.getPoint());
				// A release that opens a pop-up, starts or ends outside the rows, or lands on the
				// same row is not a move.
				if (!showPopupIfTrigger(e) && (from >= 0) && (to >= 0) && (to != from))
				{
					moveCatchWord(from, to);
				}
			}

			@Override
			public void mouseClicked(final MouseEvent e)
			{
				final int row = WordListsPanel.this.catchWordsJTable.rowAtPoint(e.getPoint());
				final int column = WordListsPanel.this.catchWordsJTable.columnAtPoint(e.getPoint());
				// a click in the Weight column is for its editor
				if (SwingUtilities.isLeftMouseButton(e) && (row >= 0) && (column != 2))
				{
					showWordItems(WordListsPanel.this.catchWordsTableModel.getCatchWord(row).value);
				}
			}
		});
		this.trashWordsJList.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(final MouseEvent e)
			{
				showPopupIfTrigger(e);
			}

			@Override
			public void mouseReleased(final MouseEvent e)
			{
				showPopupIfTrigger(e);
			}

			@Override
			public void mouseClicked(final MouseEvent e)
			{
				final int index = WordListsPanel.this.trashWordsJList.locationToIndex(e.getPoint());
				if (SwingUtilities.isLeftMouseButton(e) && (index >= 0))
				{
					// A trash word is shown the same way as a catch word.
					showWordItems(WordListsPanel.this.trashWordsListModel.get(index));
				}
			}
		});
		final KeyAdapter deleteKeyListener = new KeyAdapter()
		{
			@Override
			public void keyPressed(final KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_DELETE)
				{
					// consumed, so that the table does not start editing a weight instead
					e.consume();
					// The source component tells deleteSelectedWord which of the two views to
					// delete from.
					deleteSelectedWord(e.getComponent());
				}
			}
		};
		this.catchWordsJTable.addKeyListener(deleteKeyListener);
		this.trashWordsJList.addKeyListener(deleteKeyListener);

		final JPanel trashWordsPanel = new JPanel(new BorderLayout());
		trashWordsPanel.add(new JLabel("Trash words"), BorderLayout.NORTH);
		trashWordsPanel.add(new JScrollPane(this.trashWordsJList), BorderLayout.CENTER);
		this.split.setTopComponent(new JScrollPane(this.catchWordsJTable));
		this.split.setBottomComponent(trashWordsPanel);
		// Extra height is shared evenly between the two lists.
		this.split.setResizeWeight(0.5);
		ASUIUtils.setDividerSize(this.split);
		// -1 means no height has been stored yet.
		final int catchWordsPanelHeight = sievePanel.sieve.sieveLayoutDetails.catchWordsPanelHeight;
		if (catchWordsPanelHeight != -1)
		{
			// The stored value is in pixels from the top of the split.
			this.split.setDividerLocation(catchWordsPanelHeight);
		}
	}

	public JSplitPane getPanel()
	{
		return this.split;
	}

	/**
	 * Selects the word's row, or does nothing when it isn't in the list.
	 */
	public void selectCatchWord(final CatchWord catchWord)
	{
		// A negative position means the word is not in the table.
		final int row = this.catchWordsTableModel.getPosition(catchWord);
		if (row >= 0)
		{
			this.catchWordsJTable.setRowSelectionInterval(row, row);
			// Column 0 is enough to scroll to: scrolling is only vertical here.
			this.catchWordsJTable.scrollRectToVisible(this.catchWordsJTable.getCellRect(row, 0, true));
		}
	}

	public void selectTrashWord(final String word)
	{
		final int index = this.trashWordsListModel.indexOf(word);
		if (index >= 0)
		{
			this.trashWordsJList.setSelectedIndex(index);
			this.trashWordsJList.ensureIndexIsVisible(index);
		}
	}

	/**
	 * Adds the word at the end of the catch words, selects it and returns it.
	 */
	public CatchWord addCatchWord(final String word)
	{
		this.catchWordsTableModel.addCatchWord(word);
		// Each change is written out at once.
		this.catchWordsTableModel.writeOut();
		// The new word is taken to be the last row, since addCatchWord appends it.
		final CatchWord catchWord = this.catchWordsTableModel.getCatchWord(this.catchWordsTableModel.getRowCount() - 1);
		selectCatchWord(catchWord);
		return catchWord;
	}

	public void removeCatchWord(final CatchWord catchWord)
	{
		this.catchWordsTableModel.removeCatchWord(catchWord);
		this.catchWordsTableModel.writeOut();
	}

	public void addTrashWord(final String word)
	{
		this.sievePanel.sieve.getTrashWordDB().add(word);
		// The list is rebuilt from the database, so it shows the database's order and contents.
		refreshTrashWords();
	}

	public void removeTrashWord(final String word)
	{
		this.sievePanel.sieve.getTrashWordDB().remove(word);
		refreshTrashWords();
	}

	private void refreshTrashWords()
	{
		// Cleared first so that a removed word disappears.
		this.trashWordsListModel.clear();
		for (final String word : this.sievePanel.sieve.getTrashWordDB().trashWords)
		{
			this.trashWordsListModel.addElement(word);
		}
	}

	/**
	 * Makes the word the highlighted word, which also lists its items in the Temporary Work Area.
	 */
	private void showWordItems(final String word)
	{
		this.sievePanel.filteredResultsPanel.highlightedWordPanel.setHighlightedWord(word);
	}

	/**
	 * Moves the catch word at row from to row to, as CatchWordDB.moveWord takes the index to
	 * insert before.
	 */
	private void moveCatchWord(final int from, final int to)
	{
		final CatchWord moved = this.catchWordsTableModel.getCatchWord(from);
		// A move down is passed as to + 1 because the index is taken before the word is removed.
		// From 1 to 4 gives moveWord(1, 5): inserting before old index 5, which becomes 4 once row
		// 1 is gone, puts the word at row 4. From 4 to 1 gives moveWord(4, 1).
		this.catchWordsTableModel.moveWord(from, (to < from) ? to : to + 1);
		this.catchWordsTableModel.writeOut();
		// The table was changed, so the moved word is selected again at its new row.
		selectCatchWord(moved);
		// Unlike add and remove, a move refilters the main results here.
		this.sievePanel.filteredResultsPanel.refilterMainResults();
	}

	private void deleteSelectedWord(final Component list)
	{
		if (list == this.catchWordsJTable)
		{
			final int row = this.catchWordsJTable.getSelectedRow();
			if (row < 0)
			{
				return;
			}
			removeCatchWord(this.catchWordsTableModel.getCatchWord(row));
		}
		else
		{
			final String word = this.trashWordsJList.getSelectedValue();
			if (word == null)
			{
				return;
			}
			removeTrashWord(word);
		}
		// Runs only when something was deleted; the early returns skip it.
		this.sievePanel.filteredResultsPanel.refilterMainResults();
	}

	/**
	 * On a pop-up trigger, selects the word under the mouse and offers to delete it.
	 */
	private boolean showPopupIfTrigger(final MouseEvent e)
	{
		// The return value tells mouseReleased whether the event was a pop-up trigger, so it is
		// not treated as the end of a drag.
		if (!e.isPopupTrigger())
		{
			return false;
		}
		final Component list = e.getComponent();
		if (list == this.catchWordsJTable)
		{
			final int row = this.catchWordsJTable.rowAtPoint(e.getPoint());
			if (row < 0)
			{
				// A trigger over no row is still reported as handled, but no menu is shown.
				return true;
			}
			this.catchWordsJTable.setRowSelectionInterval(row, row);
		}
		else
		{
			final int index = this.trashWordsJList.locationToIndex(e.getPoint());
			if (index < 0)
			{
				return true;
			}
			this.trashWordsJList.setSelectedIndex(index);
		}
		final JPopupMenu popup = new JPopupMenu();
		final JMenuItem deleteItem = new JMenuItem("Delete word");
		deleteItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(final ActionEvent event)
			{
				// Deletes the selection current when the item is chosen, which the code above set
				// to the word under the mouse.
				deleteSelectedWord(list);
			}
		});
		popup.add(deleteItem);
		popup.show(list, e.getX(), e.getY());
		return true;
	}

	/**
	 * The catch words table: "#" shows the row number, the Weight column (only while weighting is
	 * shown) edits with a combo of the weights.
	 */
	public static class CatchWordsJTable extends JTable
	{
		public CatchWordsJTable(final CatchWordsTableModel model)
		{
			super(model);
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Reordering is disabled so that column 2 is always Weight, as the click handler and
			// setUpColumns expect.
			getTableHeader().setReorderingAllowed(false);
			setUpColumns();
		}

		/**
		 * Rebuilds the columns, as the Weight column comes and goes with the weighting option, and
		 * gives them new renderer and editor components.
		 */
		public void updateLookAndFeel()
		{
			((CatchWordsTableModel) getModel()).fireTableStructureChanged();
			setUpColumns();
			repaint();
		}

		private void setUpColumns()
		{
			final TableColumnModel columns = getColumnModel();
			columns.getColumn(0).setCellRenderer(new DefaultTableCellRenderer()
			{
				@Override
				public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column)
				{
					// The model's value is ignored and the 1-based row number is drawn instead.
					return super.getTableCellRendererComponent(table, Integer.valueOf(row + 1), isSelected, hasFocus, row, column);
				}
			});
			columns.getColumn(0).setPreferredWidth(30);
			columns.getColumn(0).setMaxWidth(40);
			columns.getColumn(1).setPreferredWidth(150);
			// Column 2 exists only while the model includes the Weight column.
			if (columns.getColumnCount() > 2)
			{
				// The model casts the edited value to Weight, so the editor must hand one over.
				columns.getColumn(2).setCellEditor(new DefaultCellEditor(new JComboBox<Weight>(Weight.values())));
				columns.getColumn(2).setPreferredWidth(50);
				columns.getColumn(2).setMaxWidth(60);
			}
		}
	}
}
