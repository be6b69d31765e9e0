/*
 * Drives AuctionSieveUI the way a user would: menu items and shortcut keys trigger the actions,
 * their dialogs are filled in and answered, and the result is checked where it ends up. Checks
 * usually read the sieve back from its saved files with new Sieve(sieveFileNames), so they compare
 * what was written rather than the object in memory. One shown window is built in setUp and shared
 * by every test, alongside a server process from StandInServerProcess. closeTabs returns the
 * window to the Watchlist tab before each test, and tearDown deletes every sieve that did not
 * exist at the start.
 */
package garrara.auctionsieve.ui;

import static garrara.auctionsieve.Gui.all;
import static garrara.auctionsieve.Gui.answer;
import static garrara.auctionsieve.Gui.dialog;
import static garrara.auctionsieve.Gui.find;
import static garrara.auctionsieve.Gui.later;
import static garrara.auctionsieve.Gui.menu;
import static garrara.auctionsieve.Gui.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.StandInServerProcess;
import garrara.auctionsieve.ebay.Category;
import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.sieve.Sieve;
import garrara.auctionsieve.sieve.SieveList;
import garrara.auctionsieve.sieve.searchgetter.AuctionEndingTime;
import garrara.auctionsieve.sieve.searchgetter.SearchGetter;
import garrara.auctionsieve.sieve.ui.SievePanel;
import garrara.auctionsieve.sieve.ui.SieveTabStatus;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The menu jobs, through the shown main window: menu items are clicked, or their shortcut keys
 * pressed, and their dialogs answered. Needs a display.
 */
class AuctionSieveMenuTest
{
	private static AuctionSieveUI ui;
	/**
	 * Copy of the sieve list taken before any test runs; tearDown deletes exactly the sieves not
	 * in it, which covers sieves made through menus that no test holds a reference to.
	 */
	private static List<Sieve> before;
	private static Process server;

	@BeforeAll
	static void setUp() throws IOException
	{
		server = StandInServerProcess.start(null);
		AuctionSieve.myThreadGroup = new ThreadGroup("test");
		before = new ArrayList<Sieve>(SieveList.getInstance().getSieves());
		ui = new AuctionSieveUI();
		AuctionSieve.ui = ui;
		ui.createIt();
		later(() -> ui.setVisible(true));
		AuctionSieve.uiConstructed = true; // as once the program has started: tab titles follow renames
	}

	@AfterAll
	static void tearDown()
	{
		later(ui::dispose);
		SieveList.getInstance().getSieves().stream().filter(s -> !before.contains(s)).forEach(Sieve::delete);
		server.destroy();
	}

	/** Each test starts with the Watchlist tab only; tabs with results go without the question. */
	@BeforeEach
	void closeTabs()
	{
		// Closing goes through sieveBeingDeleted, which only drops the tab: the sieve stays saved
		// until tearDown deletes it.
		ui.getOpenSievePanels().forEach(p -> ui.sieveBeingDeleted(p.sieve));
	}

	/**
	 * Saves a sieve with one search for searchTerm before handing it to sieveCreated and
	 * openSieve, so the UI only ever sees a sieve that has been saved; an empty term is used where
	 * results are set by hand or not needed.
	 */
	private static SievePanel open(String name, String searchTerm)
	{
		Sieve sieve = new Sieve(name, new ArrayList<Category>());
		SearchGetter search = new SearchGetter();
		search.searchTerm = searchTerm;
		sieve.searchGetters.add(search);
		sieve.save();
		ui.sieveCreated(sieve);
		return ui.openSieve(sieve);
	}

	/** Presses the menu shortcut key (Ctrl on Linux) with the key in the main window. */
	private static void press(int key)
	{
		// Built with getMenuShortcutKeyMaskEx, so the same call carries the platform's shortcut
		// modifier, and dispatched straight to the root pane so it reaches the window's key
		// bindings without needing real keyboard focus.
		later(() -> ui.getRootPane().dispatchEvent(new KeyEvent(ui.getRootPane(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx(), key, KeyEvent.CHAR_UNDEFINED)));
	}

	/**
	 * One text per field, in the order all lists the fields; fields past the last text keep their
	 * content, so type(d, "Porch") changes only the first field. All fields are set in one block
	 * handed to later before OK is answered.
	 */
	private static void type(JDialog dialog, String... texts)
	{
		List<JTextField> fields = all(dialog, JTextField.class);
		later(() -> {
			for (int i = 0; i < texts.length; i++)
				fields.get(i).setText(texts[i]);
		});
		answer(dialog, "OK");
	}

	/**
	 * Waits for a current panel, since menu actions and shortcuts may finish after the call that
	 * fired them has returned.
	 */
	private static Sieve current()
	{
		until(() -> ui.currentSievePanel != null);
		return ui.currentSievePanel.sieve;
	}

	@Test
	void newSieveIsSavedAndOpened()
	{
		menu("File", "New Sieve...");
		// The New Sieve dialog's first two text fields are the sieve name and its search term, in
		// that order.
		type(dialog("New Sieve"), "Desk lamps", "desk lamp");
		Sieve sieve = current();
		Sieve stored = new Sieve(sieve.sieveFileNames);
		assertEquals("Desk lamps", stored.name);
		assertEquals("desk lamp", stored.searchGetters.get(0).searchTerm);
	}

	@Test
	void newTabOpensNewSieveWithFocusInItsSearchField()
	{
		press(KeyEvent.VK_T);
		Sieve sieve = current();
		assertEquals("New sieve", new Sieve(sieve.sieveFileNames).name);
		JTextField search = find(ui.currentSievePanel.sieveControlPanel.getPanel(), JTextField.class, null);
		// the focus owner, or the one the window gives focus to when it gets it back (under Xvfb
		// without a window manager closed dialogs leave the window unfocused)
		until(() -> ui.getMostRecentFocusOwner() == search);
	}

	@Test
	void sieveDetailsRenameAndTagTheSieveAndTheSievesMenuGroupsByTag()
	{
		SievePanel panel = open("Hall", "");
		JTabbedPane tabs = (JTabbedPane) ui.getContentPane().getComponent(0);
		menu("File", "Properties for Hall");
		type(dialog("Sieve details"), "Porch");
		// A tab's title is the name followed by four spaces; the wait ends only once the rename
		// has reached the tab, which relies on uiConstructed being set in setUp.
		until(() -> "Porch    ".equals(tabs.getTitleAt(tabs.indexOfComponent(panel))));
		menu("File", "Properties for Porch");
		// The details dialog's second field holds the tags, so this call keeps the name and tags
		// the sieve "lights".
		type(dialog("Sieve details"), "Porch", "lights");

		// The tag becomes a submenu of Sieves; both its Open all item and the item named for the
		// sieve must reopen it, so each round starts from closeAllSieves with no sieve tabs.
		for (String item : new String[] { "Open all", "Porch" })
		{
			ui.closeAllSieves();
			menu("Sieves", "lights", item);
			until(() -> ui.getOpenSievePanels().stream().anyMatch(p -> p.sieve == panel.sieve));
		}
		Sieve stored = new Sieve(panel.sieve.sieveFileNames);
		assertEquals("Porch lights", stored.name + " " + stored.tags);
	}

	@Test
	void getAuctionsRunsEveryOpenSieve()
	{
		List<SievePanel> panels = List.of(open("Lamps", "lamp"), open("Clocks", "clock"));
		press(KeyEvent.VK_G);
		for (SievePanel panel : panels)
		{
			// Results are read only once the tab shows FINISHED_RETRIEVING and the control panel
			// also reports no retrieval still running.
			until(() -> panel.getSieveTabStatus() == SieveTabStatus.FINISHED_RETRIEVING && !panel.sieveControlPanel.alreadyRetrieving());
			String term = panel.sieve.searchGetters.get(0).searchTerm;
			List<EbayItem> items = panel.auctionResults.getAllAuctions();
			assertFalse(items.isEmpty());
			items.forEach(i -> assertTrue(i.title.toLowerCase().contains(term), i.title));
		}
	}

	@Test
	void exportedResultsImportIntoAnotherSieve()
	{
		File file = new File("target/exported-results.txt");
		// Removed first so that a file left by an earlier run cannot make the import pass.
		file.delete();
		SievePanel from = open("Export", "");
		ArrayList<EbayItem> items = new ArrayList<EbayItem>();
		for (String id : new String[] { "101", "102" })
		{
			EbayItem item = new EbayItem();
			item.id = id;
			item.setTitle("Brass lamp " + id);
			item.priceInfo.setPrice("$" + id + ".00");
			items.add(item);
		}
		from.setResults(items, AuctionEndingTime.ALL);
		menu("File", "Export results for Export");
		JFileChooser chooser = find(dialog("Save"), JFileChooser.class, null);
		later(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		answer(dialog("Message"), "OK");

		SievePanel to = open("Import", "");
		menu("File", "Import results...");
		JFileChooser opener = find(dialog("Open"), JFileChooser.class, null);
		later(() -> {
			opener.setSelectedFile(file);
			opener.approveSelection();
		});
		until(to::hasResults);
		// describe keeps list order, so the import must bring back both items in the exported
		// order with the same id, title and price.
		assertEquals(describe(items), describe(to.auctionResults.getAllAuctions()));
	}

	private static String describe(List<EbayItem> items)
	{
		return items.stream().map(i -> i.id + " " + i.title + " " + i.priceInfo.getPrice()).collect(Collectors.joining(", "));
	}

	@Test
	void helpMenuItemsOpenTheirDialogs()
	{
		// a link label opens its address in the browser, whose stand-in logs it
		String[][] items = { { "What's New", "What's New", "See version history" },
				{ "Help", "Help", "http://www.vendor.example/support/faq/" },
				{ "Tour", "Tour", "http://www.vendor.example/tour/" },
				{ "Forums", "Forums", "http://www.vendor.example/forums/" },
				{ "Catch Word weighting help", "Catch Word weighting help", null } };
		// Each row is the menu item, the title of its dialog, and either an address held by a link
		// label, a text a label must show, or null for neither.
		for (String[] item : items)
		{
			menu("Help", item[0]);
			JDialog dialog = dialog(item[1]);
			if (item[2] != null && item[2].startsWith("http"))
			{
				JLabel link = find(dialog, JLabel.class, item[2]);
				later(() -> link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
				until(() -> Files.readString(Path.of("stubs/browser.log")).contains(item[2]));
			}
			else if (item[2] != null)
				find(dialog, JLabel.class, item[2]);
			answer(dialog, "OK");
		}

		menu("Help", "About");
		JDialog about = dialog("About AuctionSieve");
		JLabel picture = all(about, JLabel.class).stream().filter(l -> l.getIcon() != null).findFirst().orElseThrow();
		// A double click (click count 2) on the About dialog's picture opens a Credits dialog,
		// which has to be answered before About can be.
		later(() -> picture.dispatchEvent(new MouseEvent(picture, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1)));
		answer(dialog("Credits"), "OK");
		answer(about, "OK");
	}
}
