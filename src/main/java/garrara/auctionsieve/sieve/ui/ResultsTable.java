/*
 * Gives both results tables their shared behaviour over a ResultsTableModel, leaving what a sort
 * change, a title selection and a change of checks lead to to three hooks. A model listener keeps
 * the header and any open editor in step with the rows, and custom renderers draw the sort arrow,
 * the header checkbox, bold headings and highlighted titles. The same setup runs at construction
 * and on updateLookAndFeel.
 */
package garrara.auctionsieve.sieve.ui;

import static garrara.auctionsieve.sieve.ui.ResultsTableModel.CHECKBOX_COLUMN;
import static garrara.auctionsieve.sieve.ui.ResultsTableModel.TITLE_COLUMN;

import garrara.ui.SortArrowIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * A table of results. Clicking the checkbox header checks or clears every item, clicking another
 * header sorts by that column (again reverses it), and selecting text in a title passes it on as
 * the highlighted word. Titles containing the highlighted word are painted highlighted, and catch
 * word headings in bold. Columns can't be dragged, so view and model columns are the same.
 */
public abstract class ResultsTable extends JTable
{
	private static final Color HIGHLIGHT_COLOR = new Color(255, 255, 150);
	/**
	 * Preferred widths by model column, in the model's column order; the checkbox width is also
	 * its maximum.
	 */
	private static final int[] COLUMN_WIDTHS = { 25, 400, 110, 50, 90 };

	protected final SievePanel sievePanel;
	private final ResultsTableModel model;

	/** A model column index; -1 keeps the retrieval order. */
	public int sortedColumnIndex = TITLE_COLUMN;
	public boolean sortedAscending = true;

	protected ResultsTable(final ResultsTableModel model, final SievePanel sievePanel)
	{
		super(model);
		this.model = model;
		this.sievePanel = sievePanel;
		setShowVerticalLines(false);
		// headerClicked passes the view index from columnAtPoint straight to the model, which is
		// right only because reordering is off.
		getTableHeader().setReorderingAllowed(false);

		// Added here rather than by overriding tableChanged, which super(model) already calls
		// before these fields are set.
		model.addTableModelListener(new TableModelListener()
		{
			public void tableChanged(final TableModelEvent e)
			{
				// With all rows replaced, an open title editor would stay over another item.
				if ((e.getLastRow() == Integer.MAX_VALUE) && isEditing())
				{
					// fireTableDataChanged, which setData, setAllCheckboxes and clearCache all
					// use, reports the last row as Integer.MAX_VALUE; a single checkbox update
					// does not, so it leaves the editor open.
					getCellEditor().cancelCellEditing();
				}
				// The header checkbox reflects areAllItemsChecked, so it needs a repaint after any
				// change to rows or checks.
				getTableHeader().repaint();
				checkedItemsChanged();
			}
		});
		getTableHeader().addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(final MouseEvent e)
			{
				// columnAtPoint gives -1 outside any column; -1 is neither the checkbox column nor
				// sortable, so only the repaint happens.
				headerClicked(columnAtPoint(e.getPoint()));
			}
		});
		setUpRenderersAndEditors();
	}

	private void headerClicked(final int column)
	{
		if (column == CHECKBOX_COLUMN)
		{
			// Toggles from the current state: when every item is checked all are cleared,
			// otherwise all are checked, even if only some were.
			this.model.setAllCheckboxes(!this.model.areAllItemsChecked());
		}
		else if (this.model.isSortable(column))
		{
			if (column == this.sortedColumnIndex)
			{
				this.sortedAscending = !this.sortedAscending;
			}
			else
			{
				// A newly chosen column always starts ascending, whatever the previous direction.
				this.sortedColumnIndex = column;
				this.sortedAscending = true;
			}
			sortChanged();
		}
		// Repainted in every case so the header checkbox and sort arrow match the click.
		getTableHeader().repaint();
	}

	/**
	 * New renderer and editor components, so that they follow the current look and feel.
	 */
	public void updateLookAndFeel()
	{
		// Replaces the header renderers, the title renderer and the title editor and sets the
		// preferred widths again, as setUpRenderersAndEditors redoes all of it.
		setUpRenderersAndEditors();
		repaint();
	}

	private void setUpRenderersAndEditors()
	{
		final JTableHeader header = getTableHeader();
		// The header text is read from the model each time, as the time column's name changes.
		header.setDefaultRenderer(new DefaultTableCellRenderer()
		{
			@Override
			public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column)
			{
				// Text left of the icon, so the sort arrow follows the column name.
				setHorizontalTextPosition(SwingConstants.LEFT);
				setHorizontalAlignment(SwingConstants.CENTER);
				setForeground(header.getForeground());
				setBackground(header.getBackground());
				setFont(header.getFont());
				final SortArrowIcon arrow = ResultsTable.this.sortedAscending ? SortArrowIcon.ASCENDING : SortArrowIcon.DESCENDING;
				// Only the sorted column shows an arrow, pointing by sortedAscending; every other
				// column gets SortArrowIcon.NONE.
				setIcon((column == ResultsTable.this.sortedColumnIndex) ? arrow : SortArrowIcon.NONE);
				setText(ResultsTable.this.model.getColumnName(column));
				setBorder(UIManager.getBorder("TableHeader.cellBorder"));
				return this;
			}
		});

		final TableColumnModel columns = getColumnModel();
		// One checkbox inside a centred panel is reused for every paint of the checkbox header.
		final JCheckBox headerCheckBox = new JCheckBox();
		final JPanel headerCheckBoxPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		headerCheckBoxPanel.add(headerCheckBox);
		headerCheckBoxPanel.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		// Only paints the box; the header mouse listener does the toggling.
		columns.getColumn(CHECKBOX_COLUMN).setHeaderRenderer(new TableCellRenderer()
		{
			public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column)
			{
				headerCheckBox.setSelected(ResultsTable.this.model.areAllItemsChecked());
				return headerCheckBoxPanel;
			}
		});

		columns.getColumn(TITLE_COLUMN).setCellRenderer(new DefaultTableCellRenderer()
		{
			@Override
			public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column)
			{
				// The default call sets text, colours and border for the selection state; font and
				// background are then overridden.
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				final boolean heading = ResultsTable.this.model.isHeadingRow(row);
				setFont(heading ? table.getFont().deriveFont(Font.BOLD) : table.getFont());
				// Selected rows keep the selection background; otherwise only item rows are
				// highlighted, never heading rows.
				if (!isSelected)
				{
					setBackground((!heading && isHighlighted(value)) ? HIGHLIGHT_COLOR : table.getBackground());
				}
				return this;
			}
		});

		// The title can't be edited, but text selected in it becomes the highlighted word.
		final JTextField titleField = new JTextField();
		titleField.setEditable(false);
		titleField.setBackground(Color.white);
		titleField.setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));
		final MouseAdapter selectionListener = new MouseAdapter()
		{
			@Override
			public void mouseDragged(final MouseEvent e)
			{
				// Dragging across the text updates the highlighted word as the selection grows.
				transferSelectedText(titleField);
			}

			@Override
			public void mouseClicked(final MouseEvent e)
			{
				// A click that ends with no selection clears the highlighted word.
				transferSelectedText(titleField);
			}
		};
		titleField.addMouseListener(selectionListener);
		titleField.addMouseMotionListener(selectionListener);
		final DefaultCellEditor titleEditor = new DefaultCellEditor(titleField);
		// One click opens the editor, so text can be selected at once instead of after the
		// editor's default two clicks.
		titleEditor.setClickCountToStart(1);
		columns.getColumn(TITLE_COLUMN).setCellEditor(titleEditor);

		// Runs by model index, which matches the view index because columns can't be reordered.
		for (int column = 0; column < COLUMN_WIDTHS.length; column++)
		{
			columns.getColumn(column).setPreferredWidth(COLUMN_WIDTHS[column]);
		}
		// The checkbox column can't be widened past its preferred width.
		columns.getColumn(CHECKBOX_COLUMN).setMaxWidth(COLUMN_WIDTHS[CHECKBOX_COLUMN]);
	}

	/**
	 * Heading rows get no checkbox.
	 */
	@Override
	public TableCellRenderer getCellRenderer(final int row, final int column)
	{
		if ((column == CHECKBOX_COLUMN) && this.model.isHeadingRow(row))
		{
			// A heading row's checkbox value is null, which the Object renderer paints as an empty
			// cell instead of a checkbox.
			return getDefaultRenderer(Object.class);
		}
		return super.getCellRenderer(row, column);
	}

	private boolean isHighlighted(final Object title)
	{
		// A null title, or no results panel yet, is never highlighted.
		if ((this.sievePanel.filteredResultsPanel == null) || (title == null))
		{
			return false;
		}
		final String word = this.sievePanel.filteredResultsPanel.highlightedWordPanel.currentHighlightedWord;
		// An empty highlighted word highlights nothing; otherwise case is ignored, e.g. "Brass"
		// highlights "OLD BRASS LAMP".
		return (word.length() != 0) && title.toString().toLowerCase().contains(word.toLowerCase());
	}

	private void transferSelectedText(final JTextField textField)
	{
		// Nothing selected clears the highlighted word.
		final String text = textField.getSelectedText();
		titleTextSelected((text == null) ? "" : text.toLowerCase());
	}

	/** Text selected in a title, lowercased; "" when nothing is selected. */
	protected abstract void titleTextSelected(String text);

	/** Called after sortedColumnIndex or sortedAscending changed. */
	protected abstract void sortChanged();

	/** Called after any change to the rows or their checks. */
	protected abstract void checkedItemsChanged();
}
