/*
 * Builds one TableColumn per model column and finds its preferred width by header text. Special
 * columns are recognised by exact header strings: " " for the checkbox, "Last refreshed", "Auction
 * title", "Picture" and "View". They are kept in public fields that WatchListTable compares by
 * identity, and their renderers and editors are attached here. A checkbox edit is reported to the
 * model through checkboxEdited, and the View editor hands the clicked row's item to a
 * ViewJTextField.
 */
package garrara.auctionsieve.itemdb;

import garrara.ui.FastJLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Defines columns to be shown in the WatchList table, and their sizes.
 */
@SuppressWarnings("serial")
public class WatchListTableColumnModel extends DefaultTableColumnModel
{
    /**
     * Provides the column count and names, the rows, and the sort state.
     */
    private final WatchListTableModel watchListTableModel;

    /**
     * Each stays null unless a model column has the matching header text.
     */
    public TableColumn checkboxColumn;
    public TableColumn viewColumn;
    public TableColumn titleColumn;
    public TableColumn pictureColumn;

    /**
     * Keyed by exact header text, and " " is the checkbox column; every model column name needs an
     * entry, or get returns null and intValue throws a NullPointerException.
     */
    private static final HashMap<String, Integer> preferredColumnWidths = new HashMap<String, Integer>();
    static
    {
        preferredColumnWidths.put("Bids", 20);
        preferredColumnWidths.put("Category", 10);
        preferredColumnWidths.put(" ", 10);
        preferredColumnWidths.put("Country", 20);
        preferredColumnWidths.put("High bidder", 80);
        preferredColumnWidths.put("Item id", 90);
        preferredColumnWidths.put("Last refreshed", 80);
        preferredColumnWidths.put("Location", 80);
        preferredColumnWidths.put("Picture", 95);
        preferredColumnWidths.put("Price (BuyItNow)", 80);
        preferredColumnWidths.put("Final price", 80);
        preferredColumnWidths.put("Seller", 80);
        preferredColumnWidths.put("Ships to", 80);
        preferredColumnWidths.put("Time left", 80);
        preferredColumnWidths.put("Ended", 80);
        preferredColumnWidths.put("Auction title", 500);
        preferredColumnWidths.put("View", 55);
    }

    public WatchListTableColumnModel(WatchListTableModel watchListTableModel)
    {
        super();
        this.watchListTableModel = watchListTableModel;
        setColumns();
    }

    private void setColumns()
    {
        for (int i = 0; i < watchListTableModel.getColumnCount(); i++)
        {
            // Passing i ties this column to model column i, whatever its later view position.
            TableColumn tableColumn = new TableColumn(i);
            String headerValue = watchListTableModel.getColumnName(i);
            tableColumn.setHeaderValue(headerValue);
            addColumn(tableColumn);

            if (headerValue.equals(" "))
            {
                // The field must be assigned before the two calls below, because they read
                // checkboxColumn, not a parameter.
                checkboxColumn = tableColumn;
                addCheckboxColumnCellRenderer();
                addCheckboxColumnCellEditor();
            }
            else if (headerValue.equals("Last refreshed"))
            {
                setLastUpdatedColumnCellRenderer(tableColumn);
            }
            else if (headerValue.equals("Auction title"))
            {
                titleColumn = tableColumn;
            }
            else if (headerValue.equals("Picture"))
            {
                pictureColumn = tableColumn;
            }
            else if (headerValue.equals("View"))
            {
                viewColumn = tableColumn;
                setViewColumnCellEditor(tableColumn);
                setViewColumnCellRenderer(tableColumn);
            }
            // Preferred widths are only a starting size; the table's resize mode can still change
            // them.
            tableColumn.setPreferredWidth(preferredColumnWidths.get(headerValue).intValue());
        }
    }

    /**
     * Returns the model index of the column being sorted by.
     */
    public int getSortColumnModelIndex()
    {
        // Reads the model's live field, so the value is always current and never cached here.
        return watchListTableModel.sortedColumnModelIndex;
    }

    /**
     * Returns the direction things are sorted by.
     */
    public boolean getSortedAscending()
    {
        return watchListTableModel.sortedAscending;
    }

    private void addCheckboxColumnCellRenderer()
    {
        // One checkbox is reused for every row, and its state is set on each call.
        final JCheckBox checkBox = new JCheckBox();
        checkBox.setBackground(Color.white);
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);

        TableCellRenderer renderer = new TableCellRenderer()
            {
                @Override
                public Component getTableCellRendererComponent(JTable table,
                                                               Object value,
                                                               boolean isSelected,
                                                               boolean hasFocus,
                                                               int row,
                                                               int column)
                {
                    // A null value is drawn unchecked, and any non-null value must be a Boolean or
                    // the cast throws.
                    boolean checked = (value != null) && ((Boolean)value).booleanValue();
                    checkBox.setSelected(checked);
                    return checkBox;
                }
            };

        checkboxColumn.setCellRenderer(renderer);
    }

    private void addCheckboxColumnCellEditor()
    {
        JCheckBox checkBox = new JCheckBox();
        checkBox.setBackground(Color.white);
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        // A separate checkbox from the renderer's, because the editor component is in use while a
        // cell is being edited.
        final DefaultCellEditor cellEditor = new DefaultCellEditor(checkBox);

        cellEditor.addCellEditorListener(new CellEditorListener()
            {
                /**
                 * Callback method invoked when a checkbox has been edited (ie, clicked on).
                 */
                @Override
                public void editingStopped(ChangeEvent event)
                {
                    // Runs each time a checkbox edit is committed, so the model can react to the
                    // change.
                    watchListTableModel.checkboxEdited();
                }

                // Cancelling does nothing, so the model is not told.
                @Override
                public void editingCanceled(ChangeEvent event)
                {
                }
            });

        checkboxColumn.setCellEditor(cellEditor);
    }    

    private void setLastUpdatedColumnCellRenderer(TableColumn lastUpdatedColumn)
    {
        // Right alignment for this column only; the other columns keep the default renderer.
        DefaultTableCellRenderer lastUpdatedColumnRenderer = new DefaultTableCellRenderer();
        lastUpdatedColumnRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        lastUpdatedColumn.setCellRenderer(lastUpdatedColumnRenderer);
    }

    private void setViewColumnCellRenderer(final TableColumn viewColumn)
    {
        // The text field is used only for its font, so the label uses the same font as a text
        // field.
        final JTextField viewTextField = new JTextField();
        final FastJLabel viewLabel = new FastJLabel();
        viewLabel.setFont(viewTextField.getFont());
        viewLabel.setToolTipText("Click here to open your browser for the full auction details");
            
        viewLabel.setText("View");
        viewLabel.setBackground(Color.white);
        viewLabel.setForeground(Color.blue);
        viewLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        viewLabel.setBorder(BorderFactory.createEmptyBorder(0,1,1,1));

        // use the same, re-used label, for all the views
        TableCellRenderer viewColumnRenderer = new TableCellRenderer()
            {
                // Ignores the value and row, so every cell in the column shows the same blue
                // "View" label.
                @Override
                public Component getTableCellRendererComponent(JTable table,
                                                               Object value,
                                                               boolean isSelected,
                                                               boolean hasFocus,
                                                               int row,
                                                               int column)
                {
                    return viewLabel;
                }
            };
        viewColumn.setCellRenderer(viewColumnRenderer);
    }

    private void setViewColumnCellEditor(TableColumn viewColumn)
    {
        // One editor field serves all rows, and it is given the item of whichever row is being
        // edited.
        final ViewJTextField viewTextFieldEditor = new ViewJTextField();
        final DefaultCellEditor viewCellEditor = new DefaultCellEditor(viewTextFieldEditor)
            {
                @Override
                public Component getTableCellEditorComponent(JTable table,
                                                             Object value,
                                                             boolean isSelected,
                                                             int row,
                                                             int column)
                {
                    // Each time editing starts, the item at that view row is passed to the field
                    // before it is returned.
                    viewTextFieldEditor.addEbayItemToBeViewed(watchListTableModel.getRowAt(row));
                    return viewTextFieldEditor;
                }
            };
        // One click starts the edit, so a single click on "View" reaches addEbayItemToBeViewed.
        viewCellEditor.setClickCountToStart(1);
        viewColumn.setCellEditor(viewCellEditor);
    }
}
