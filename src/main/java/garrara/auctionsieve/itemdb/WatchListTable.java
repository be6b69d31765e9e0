/*
 * Shows the watch list as a Swing table and wires its header and cell mouse handling. The sort
 * state lives in public fields of the table model, sortedColumnModelIndex and sortedAscending. The
 * header click handler writes that state and asks the model to resort, and the default header
 * renderer reads it to draw the arrow. The checkbox header flips every row's checkbox, and presses
 * on a picture cell open a viewer on a separate thread. The title column gets a read-only text
 * editor only once setHighlightListener is called, and text selected in it is passed to that
 * listener as the highlight word.
 */
package garrara.auctionsieve.itemdb;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.ebay.ui.ViewLauncher;
import garrara.ui.HighlightListener;
import garrara.ui.HighlightingJTable;
import garrara.ui.SortArrowIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The WatchList table component of the main UI, where all the ebay items are listed and sorted.
 */
public class WatchListTable extends HighlightingJTable
{
    /**
     * Holds the sort state that the header renderer reads and the sort handler writes.
     */
    private final WatchListTableModel watchListTableModel;
    private final WatchListTableColumnModel watchListTableColumnModel;
    /**
     * Supplies the full item list handed to the model on every resort.
     */
    private final EbayItemList ebayItemList;

    /**
     * Kept so that a repeated call can remove the old header listener first; two stacked listeners
     * would each flip all checkboxes, and the two flips would cancel out.
     */
    private MouseAdapter checkboxColumnTableHeaderMouseListener;
    /**
     * Null until setHighlightListener; the text-field listeners that reach it are added only after
     * it is assigned.
     */
    private HighlightListener highlightListener;

    public WatchListTable(WatchListTableModel watchListTableModel,
                          WatchListTableColumnModel watchListTableColumnModel,
                          EbayItemList ebayItemList)
    {
        super(watchListTableModel, watchListTableColumnModel);
        this.watchListTableModel = watchListTableModel;
        this.watchListTableColumnModel = watchListTableColumnModel;
        this.ebayItemList = ebayItemList;

        setShowHorizontalLines(false);
        setShowVerticalLines(false);
        setCellSelectionEnabled(true);
        
        // Relies on the column model already having set checkboxColumn, which happens in its
        // constructor.
        setupColumnViewsAndControllers();
        addCursorHandlingCode();
        addColumnSortingHandler();
    }

    /**
     * sets up the JTable; must be called after the model, column model and table are initialized.
     */
    private void setupColumnViewsAndControllers()
    {
        addDefaultHeaderRenderer();
        addCheckboxHeaderRenderer();
    }

    private void addDefaultHeaderRenderer()
    {
        final JTableHeader tableHeader = getTableHeader();
        // Used for every header cell except the checkbox column, which gets its own renderer
        // below.
        tableHeader.setDefaultRenderer(new DefaultTableCellRenderer()
            {
                @Override
                public Component getTableCellRendererComponent(JTable table,
                                                               Object value,
                                                               boolean isSelected,
                                                               boolean hasFocus,
                                                               int row,
                                                               int column)
                {
                    // Text to the left of the icon puts the sort arrow on the right of the column
                    // name.
                    setHorizontalTextPosition(SwingConstants.LEFT);
                    setHorizontalAlignment(SwingConstants.CENTER);

                    // DefaultTableCellRenderer would otherwise take the table's colours, so the
                    // header's colours and font are copied in on every call.
                    setForeground(tableHeader.getForeground());
                    setBackground(tableHeader.getBackground());
                    setFont(tableHeader.getFont());

                    // sortedColumnModelIndex is a model index, so the view index must be
                    // converted; if model column 3 has been dragged to view position 0, column 0
                    // gives modelColumn 3.
                    int modelColumn = convertColumnIndexToModel(column);
                    SortArrowIcon icon;
                    if (watchListTableModel.sortedAscending)
                    {
                        icon = SortArrowIcon.ASCENDING;
                    }
                    else
                    {
                        icon = SortArrowIcon.DESCENDING;
                    }
                    // Only the sorted column shows an arrow, and every other header gets NONE,
                    // because this one renderer object is reused for all header cells.
                    setIcon( (modelColumn == watchListTableModel.sortedColumnModelIndex) ?
                             icon : SortArrowIcon.NONE );
                    setText( (value == null) ? "" : value.toString() );
                    setBorder(UIManager.getBorder("TableHeader.cellBorder"));
                    // Returns itself, so every property has to be reset on each call, not only
                    // when it changes.
                    return this;
                }
            });
    }

    private void addCheckboxHeaderRenderer()
    {
        // Zero-gap centred FlowLayout keeps the checkbox in the middle of the header cell.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        final JCheckBox checkBox = new JCheckBox();
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        final JTableHeader tableHeader = getTableHeader();

        if (checkboxColumnTableHeaderMouseListener != null)
        {
            tableHeader.removeMouseListener(checkboxColumnTableHeaderMouseListener);
        }
        checkboxColumnTableHeaderMouseListener = new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    int viewColumn = columnAtPoint(e.getPoint());
                    int modelColumn = convertColumnIndexToModel(viewColumn);
                    // Maps view to model to real index, so the check holds wherever the checkbox
                    // column sits and whichever columns are shown.
                    int realColumn = watchListTableModel.columnIndexToRealIndex[modelColumn];
                    if (realColumn == WatchListTableModel.CHECKBOX_INFO_INDEX)
                    {
                        watchListTableModel.flipAllCheckboxes();
                        // Repaint so the header renderer rereads areAllCheckboxesSelected and
                        // shows the new state.
                        tableHeader.repaint();
                    }
                }
            };
        tableHeader.addMouseListener(checkboxColumnTableHeaderMouseListener);

        panel.add(checkBox);
        // One panel and checkbox serve every paint, and the checkbox state is refreshed from the
        // model each time.
        watchListTableColumnModel.checkboxColumn.setHeaderRenderer(new TableCellRenderer()
            {
                @Override
                public Component getTableCellRendererComponent(JTable table,
                                                               Object value,
                                                               boolean isSelected,
                                                               boolean hasFocus,
                                                               int row,
                                                               int column)
                {
                    checkBox.setSelected(watchListTableModel.areAllCheckboxesSelected());
                    return panel;
                }
            });

        // Registered on the table body, not the header, so it runs on every cell press and
        // overwrites the flag; the model only ever sees the latest press.
        addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e)
                {
                    super.mousePressed(e);
                    // keep track of whether shift was pressed when mouse was clicked
                    watchListTableModel.shiftHeldDown = e.isShiftDown();
                }
            });
    }

    private void addCursorHandlingCode()
    {
        // set hand cursor for picture and view column
        addMouseMotionListener(new MouseMotionAdapter() {
                @Override
                public void mouseMoved(MouseEvent event)
                {
                    int column = columnAtPoint(event.getPoint());
                    // Compares TableColumn objects by identity with the ones the column model
                    // saved, so the cursor follows a column even after it is reordered.
                    TableColumn tabColumn = watchListTableColumnModel.getColumn(column);
                    if ( (tabColumn == watchListTableColumnModel.viewColumn) ||
                         (tabColumn == watchListTableColumnModel.pictureColumn) )
                    {
                        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    }
                    else if (tabColumn == watchListTableColumnModel.titleColumn)
                    {
                        setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                    }
                    else
                    {
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
            }
        });

        // A press on a picture cell opens a viewer for that row's item.
        addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent event)
                {
                    int column = columnAtPoint(event.getPoint());
                    if (watchListTableColumnModel.getColumn(column) == watchListTableColumnModel.pictureColumn)
                    {
                        int row = rowAtPoint(event.getPoint());
                        // The item is looked up on the event thread and captured as final, so the
                        // new thread works on a fixed item.
                        final EbayItem ebayItem = watchListTableModel.getRowAt(row);

                        Runnable pictureViewerThreadRunable = new Runnable() {
                                public void run()
                                {
                                    // The counter is incremented on the new thread, not on the
                                    // event thread.
                                    AuctionSieveOptions.instance.viewClicks++;
                                    new ViewLauncher().showSingleEbayItem(ebayItem);
                                }
                            };
                        // Runs in AuctionSieve.myThreadGroup, off the Swing event thread, so the
                        // table keeps responding while the viewer is shown.
                        Thread pictureViewerThread = new Thread(AuctionSieve.myThreadGroup,
                                                                pictureViewerThreadRunable);
                        pictureViewerThread.start();
                    }
                }
            });
    }

    private void addColumnSortingHandler()
    {
        // allow sorting by clicking on header
        final JTableHeader tableHeader = getTableHeader();
        tableHeader.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent event)
                {
                    TableColumnModel columnModel = getColumnModel();
                    // Only the X position matters, so a click anywhere in a header cell selects
                    // that column.
                    int viewColumn = columnModel.getColumnIndexAtX(event.getX());
                    int modelColumn = convertColumnIndexToModel(viewColumn);
                    
                    if (watchListTableModel.isSortable(modelColumn))
                    {
                        // Clicking the sorted column again reverses it, and a new column always
                        // starts ascending; for example, Price, Price, then Seller gives
                        // ascending, descending, then ascending.
                        if (modelColumn == watchListTableModel.sortedColumnModelIndex)
                        {
                            watchListTableModel.sortedAscending = !watchListTableModel.sortedAscending;
                        }
                        else
                        {
                            watchListTableModel.sortedAscending = true;
                        }
                        // Resorts using the full item list, not only the rows on screen.
                        watchListTableModel.resort(modelColumn, ebayItemList.getEbayItems());
                        // Repaint so the arrow moves to the newly sorted column or flips
                        // direction.
                        tableHeader.repaint();
                    }
                }
            });
    }

    /**
     * Installed only from setHighlightListener, so titles stay plain cells until a listener
     * exists.
     */
    private void addTitleColumnCellEditor()
    {
        // Read-only with a white background, so the user can select title text but cannot change
        // it, and it looks like a normal cell.
        final JTextField titleTextField = new JTextField();
        titleTextField.setEditable(false);
        titleTextField.setBackground(Color.white);
        titleTextField.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));

        titleTextField.setBorder(BorderFactory.createEmptyBorder(1,0,0,0));

        // While dragging, each step pushes the current selection, so the highlight follows the
        // selection as it grows.
        titleTextField.addMouseMotionListener(new MouseMotionAdapter() {
                @Override
                public void mouseDragged(MouseEvent e)
                {
                    super.mouseDragged(e);
                    transferHighlightedText(titleTextField);
                }
            });
        // A plain click leaves no selection, which clears the highlight.
        titleTextField.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    super.mouseClicked(e);
                    transferHighlightedText(titleTextField);
                }
            });

        // The override only delegates to DefaultCellEditor.
        DefaultCellEditor titleCellEditor = new DefaultCellEditor(titleTextField) {
                @Override
                public Component getTableCellEditorComponent(JTable table,
                                                             Object value,
                                                             boolean isSelected,
                                                             int row,
                                                             int column)
                {
                    return super.getTableCellEditorComponent(table,
                                                             value, 
                                                             isSelected,
                                                             row, 
                                                             column);
                }
            };
        // One click starts editing, so text selection can begin with the first press on a title.
        titleCellEditor.setClickCountToStart(1);
        watchListTableColumnModel.titleColumn.setCellEditor(titleCellEditor);
    }

    private void transferHighlightedText(JTextField textField)
    {
        String text = textField.getSelectedText();
        // getSelectedText returns null when nothing is selected, and that is turned into an empty
        // string.
        if (text == null)
        {
            // remove the highlight because nothing is currently selected by the click
            text = "";
        }
        // Lowercased before being passed on; selecting "Lamp" sends "lamp".
        setHighlightedWord(text.toLowerCase());
    }

    /**
     * called when a value is entered or removed from the highlighted word.
     */
    protected void setHighlightedWord(String text)
    {
        highlightListener.highlightChanged(text);
    }

    public void setHighlightListener(HighlightListener newListener)
    {
        highlightListener = newListener;

        // Setting a listener also makes the model treat titles as highlightable and installs the
        // title editor; a second call installs a fresh editor that replaces the old one on the
        // column.
        watchListTableModel.titleHighlightable = true;
        addTitleColumnCellEditor();
    }
}
