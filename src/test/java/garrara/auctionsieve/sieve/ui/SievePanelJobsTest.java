/*
 * Drives a SievePanel, built from a saved empty sieve, through jobs done on the sieve tab. These
 * are adding catch and trash words from the highlighted-word panel, reordering and deleting catch
 * words, filling the work area, toggling the ignore-seen filter, and checking or sorting through
 * the header. Items arrive as intermediate results, and checks read the results label and the
 * filtered table model. Events are built by hand and either dispatched to a component or passed
 * straight to its registered listeners.
 */
package garrara.auctionsieve.sieve.ui;

import static garrara.auctionsieve.sieve.ui.ResultsTableModel.CHECKBOX_COLUMN;
import static garrara.auctionsieve.sieve.ui.ResultsTableModel.PRICE_COLUMN;
import static garrara.auctionsieve.sieve.ui.ResultsTableModel.TITLE_COLUMN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.ebay.Category;
import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.sieve.Sieve;
import garrara.auctionsieve.sieve.SieveLayoutDetails;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Sieve tab jobs, through SievePanel as the program builds it. Results come in as the partial
 * results of a running retrieval, whose refilters leave the main window (absent here) alone.
 */
class SievePanelJobsTest
{
	@BeforeAll
	static void setUp()
	{
		System.setProperty("java.awt.headless", "true");
		AuctionSieveOptions.getInstance();
	}

	private static SievePanel newSievePanel()
	{
		final Sieve sieve = new Sieve("Test", new ArrayList<Category>());
		sieve.save();
		final SievePanel panel = new SievePanel(sieve);
		// Marks the panel as retrieving, so each setIntermediateResults call is handled as a
		// partial result.
		panel.sieveControlPanel.toggleStartStopButtonsSetRetrievingAs(true);
		return panel;
	}

	private static void show(final SievePanel panel, final EbayItem... items)
	{
		panel.setIntermediateResults(new ArrayList<EbayItem>(Arrays.asList(items)));
	}

	private static EbayItem item(final String id, final String title, final String price)
	{
		final EbayItem item = new EbayItem();
		item.id = id;
		item.setTitle(title);
		item.priceInfo.setPrice(price);
		return item;
	}

	private static <T extends Component> T find(final Container container, final Class<T> type, final String text)
	{
		for (final Component c : container.getComponents())
		{
			// Searches depth-first and returns the first match. A null text accepts any component
			// of the type. With a text, the component is cast to AbstractButton, so only buttons
			// can be matched by text.
			if (type.isInstance(c) && ((text == null) || text.equals(((AbstractButton) c).getText())))
			{
				return type.cast(c);
			}
			final T found = (c instanceof Container) ? find((Container) c, type, text) : null;
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	private static MouseEvent mouseEvent(final Component c, final int id, final Rectangle at)
	{
		// Places a single left click at the horizontal middle of the rectangle, 2 pixels below its
		// top.
		return new MouseEvent(c, id, 0, 0, at.x + (at.width / 2), at.y + 2, 1, false, MouseEvent.BUTTON1);
	}

	private static void mouse(final Component c, final int id, final Rectangle at)
	{
		c.dispatchEvent(mouseEvent(c, id, at));
	}

	private static String title(final SievePanel panel, final int row)
	{
		// Heading rows hold the word itself in the title column, so String.valueOf yields either a
		// heading word or an item title.
		return String.valueOf(panel.filteredResultsPanel.filteredResultsTableModel.getValueAt(row, TITLE_COLUMN));
	}

	@Test
	void catchAndTrashWordsGroupAndDropItems()
	{
		final SievePanel panel = newSievePanel();
		show(panel, item("1", "Vintage brass lamp", "$5.00"), item("2", "Broken clock", "$3.00"), item("3", "Brass teapot", "$9.00"), item("4", "Old clock", "$1.00"));
		final HighlightedWordPanel word = panel.filteredResultsPanel.highlightedWordPanel;
		for (final String[] add : new String[][] { { "brass", "Add to Catch Words" }, { "clock", "Add to Catch Words" }, { "broken", "Add to Trash words" } })
		{
			word.setHighlightedWord(add[0]);
			find(word.getPanel(), AbstractButton.class, add[1]).doClick();
		}
		// Of 4 items, "Broken clock" is trashed, leaving 3 shown.
		assertEquals("Sieve results - 3 items (4 total - 1 filtered)", panel.filteredResultsPanel.filteredResultsLabel.getText());
		// Each heading comes first, followed by its items in arrival order.
		assertEquals(Arrays.asList("brass", "Vintage brass lamp", "Brass teapot", "clock", "Old clock"), Arrays.asList(title(panel, 0), title(panel, 1), title(panel, 2), title(panel, 3), title(panel, 4)));
		assertEquals(List.of("broken"), panel.sieve.getTrashWordDB().trashWords);

		// drag "clock" above "brass": its group comes first; then the Delete key removes it. Without
		// a screen the table's own mouse and key handling can't run, so only the word list's
		// listeners get the events.
		final JTable catchWords = panel.wordListsPanel.catchWordsJTable;
		for (final MouseListener l : catchWords.getMouseListeners())
		{
			// Only listeners whose class name starts with WordListsPanel's own name get the
			// events. Pressing on row 1 and releasing on row 0 moves "clock" above "brass".
			if (l.getClass().getName().startsWith(WordListsPanel.class.getName()))
			{
				l.mousePressed(mouseEvent(catchWords, MouseEvent.MOUSE_PRESSED, catchWords.getCellRect(1, 1, true)));
				l.mouseReleased(mouseEvent(catchWords, MouseEvent.MOUSE_RELEASED, catchWords.getCellRect(0, 1, true)));
			}
		}
		assertEquals("clock", title(panel, 0));
		for (final KeyListener l : catchWords.getKeyListeners())
		{
			if (l.getClass().getName().startsWith(WordListsPanel.class.getName()))
			{
				// Delete removes "clock", leaving one catch word. "Old clock" stays visible
				// without a heading, so the label does not change.
				l.keyPressed(new KeyEvent(catchWords, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
			}
		}
		assertEquals(1, catchWords.getRowCount());
		assertEquals("brass", title(panel, 0));
		assertEquals("Sieve results - 3 items (4 total - 1 filtered)", panel.filteredResultsPanel.filteredResultsLabel.getText());
	}

	@Test
	void selectedTitleTextAndClickedCatchWordFillTheWorkArea()
	{
		final SievePanel panel = newSievePanel();
		show(panel, item("1", "Vintage Brass lamp", "$5.00"), item("2", "Brass clock", "$3.00"), item("3", "Teapot", "$9.00"));
		final JTable results = panel.filteredResultsPanel.filteredResultsTable;
		results.editCellAt(0, TITLE_COLUMN);
		final JTextField titleField = (JTextField) results.getEditorComponent();
		// In "Vintage Brass lamp", characters 8 to 13 are "Brass". A click in the field makes the
		// selection the highlighted word in lower case. The work area then lists the two titles
		// that contain it.
		titleField.select(8, 13);
		mouse(titleField, MouseEvent.MOUSE_CLICKED, new Rectangle(10, 2, 0, 0));
		assertEquals("brass", panel.filteredResultsPanel.highlightedWordPanel.currentHighlightedWord);
		assertEquals(2, panel.singleWordResultsPanel.singleWordResultsTableModel.getRowCount());

		panel.wordListsPanel.addCatchWord("teapot");
		final JTable catchWords = panel.wordListsPanel.catchWordsJTable;
		// Clicking the word column of the first catch-word row highlights "teapot", and the work
		// area then holds only "Teapot".
		mouse(catchWords, MouseEvent.MOUSE_CLICKED, catchWords.getCellRect(0, 1, true));
		assertEquals("teapot", panel.filteredResultsPanel.highlightedWordPanel.currentHighlightedWord);
		assertEquals("Teapot", panel.singleWordResultsPanel.singleWordResultsTableModel.getValueAt(0, TITLE_COLUMN));
		assertEquals(1, panel.singleWordResultsPanel.singleWordResultsTableModel.getRowCount());
	}

	@Test
	void ignoreSeenFilterHidesItemsRetrievedBefore()
	{
		final SievePanel panel = newSievePanel();
		// Id 1 is marked as seen before any results arrive. The filter is still off, so both items
		// show.
		panel.sieve.getSeenItemsDB().addAll(List.of("1"));
		show(panel, item("1", "Lamp", "$5.00"), item("2", "Clock", "$3.00"));
		assertEquals("Sieve results - 2 items (2 total - 0 filtered)", panel.filteredResultsPanel.filteredResultsLabel.getText());

		// The first checkbox in the filters panel turns on ignore-seen. The label then counts the
		// hidden item as shown before.
		find(panel.filtersPanel.getPanel(), JCheckBox.class, null).doClick();
		assertTrue(panel.sieve.filters.ignoreSeen.enabled);
		assertEquals("Sieve results - 1 items (2 total - 1 filtered (1 shown before))", panel.filteredResultsPanel.filteredResultsLabel.getText());
		assertEquals("Clock", title(panel, 0));
	}

	@Test
	void headerChecksAllItemsAndSortsByColumn()
	{
		final SievePanel panel = newSievePanel();
		show(panel, item("1", "Lamp", "$5.00"), item("2", "Clock", "$3.00"), item("3", "Teapot", "$9.00"));
		final JTableHeader header = panel.filteredResultsPanel.filteredResultsTable.getTableHeader();
		final ResultsTableModel rows = panel.filteredResultsPanel.filteredResultsTableModel;
		// Clicking the checkbox column header checks all 3 items, and a second click clears them.
		mouse(header, MouseEvent.MOUSE_CLICKED, header.getHeaderRect(CHECKBOX_COLUMN));
		assertEquals(3, rows.getCheckedItemCount());
		mouse(header, MouseEvent.MOUSE_CLICKED, header.getHeaderRect(CHECKBOX_COLUMN));
		assertEquals(0, rows.getCheckedItemCount());

		final SieveLayoutDetails layout = panel.sieve.sieveLayoutDetails;
		// The first click on the price header sorts ascending, putting $3.00 Clock first. The
		// second click reverses it, putting $9.00 Teapot first. Each time the column and direction
		// are stored in the sieve's layout details.
		mouse(header, MouseEvent.MOUSE_CLICKED, header.getHeaderRect(PRICE_COLUMN));
		assertEquals(PRICE_COLUMN, layout.filteredResultsSortedColumnIndex);
		assertTrue(layout.filteredResultsSortedAscending);
		assertEquals("Clock", title(panel, 0));
		mouse(header, MouseEvent.MOUSE_CLICKED, header.getHeaderRect(PRICE_COLUMN));
		assertFalse(layout.filteredResultsSortedAscending);
		assertEquals("Teapot", title(panel, 0));
	}
}
