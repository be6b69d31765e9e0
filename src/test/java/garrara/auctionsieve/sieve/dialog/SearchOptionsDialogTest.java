/*
 * Opens the search options dialog with three searches, clicks Sort by keyword and checks which
 * Move Up and Move Down buttons are enabled. It then confirms with OK and checks the order that
 * show returns. show is started through Gui.later and its result is caught in a list, which the
 * test waits on with Gui.until after answering OK.
 */
package garrara.auctionsieve.sieve.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.Gui;
import garrara.auctionsieve.sieve.searchgetter.SearchGetter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Search options... with several searches. Needs a display. */
class SearchOptionsDialogTest {
	/**
	 * Reads the enabled state of every button with the given text on the event thread, one entry
	 * per search panel, in component order.
	 */
	private static List<Boolean> enabled(JDialog dialog, String button) throws Exception {
		List<Boolean> states = new ArrayList<Boolean>();
		SwingUtilities.invokeAndWait(() -> {
			for (JButton b : Gui.all(dialog, JButton.class))
				if (b.getText().equals(button))
					states.add(b.isEnabled());
		});
		return states;
	}

	@Test
	void sortPutsTheSearchesInKeywordOrderAndTheMoveButtonsFollow() throws Exception {
		AuctionSieveOptions.getInstance();
		ArrayList<SearchGetter> getters = new ArrayList<SearchGetter>();
		for (String term : new String[] {"lamp", "clock", "barometer"}) {
			SearchGetter getter = new SearchGetter();
			getter.searchTerm = term;
			getters.add(getter);
		}
		List<List<SearchGetter>> result = new ArrayList<List<SearchGetter>>();
		Gui.later(() -> result.add(new SearchOptionsDialog().show(null, getters)));
		JDialog dialog = Gui.dialog("Search Options");

		Gui.later(Gui.find(dialog, JButton.class, "Sort by keyword")::doClick);
		// the former first panel is now last: it can move up, not down
		assertEquals(List.of(false, true, true), enabled(dialog, "Move Up"));
		assertEquals(List.of(true, true, false), enabled(dialog, "Move Down"));

		Gui.answer(dialog, "OK");
		Gui.until(() -> !result.isEmpty());
		assertEquals(List.of("barometer", "clock", "lamp"), result.get(0).stream().map(g -> g.searchTerm).toList());
	}
}
