/*
 * Calls AuctionSieveUI's tab methods directly, without ever showing the window. It checks that
 * AuctionSieveOptions keeps the open sieves' names and file name prefixes, and the selected one,
 * in step with the tabs. It also checks that a tab's title and colour follow its panel. Every
 * sieve made here is saved, recorded in created and deleted after all tests.
 */
package garrara.auctionsieve.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.ebay.Category;
import garrara.auctionsieve.sieve.Sieve;
import garrara.auctionsieve.sieve.SieveList;
import garrara.auctionsieve.sieve.ui.SievePanel;
import garrara.auctionsieve.sieve.ui.SieveTabStatus;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The main window's tabs, driven from a thread other than the event thread as the startup and the
 * Sieves menu do. Needs a display.
 */
class AuctionSieveUITest {

    private static AuctionSieveUI ui;
    private static final List<Sieve> created = new ArrayList<Sieve>();

    @BeforeAll
    static void setUp() {
        AuctionSieveOptions.getInstance();
        AuctionSieve.myThreadGroup = new ThreadGroup("test");
        ui = new AuctionSieveUI();
        AuctionSieve.ui = ui;
        ui.createIt();
    }

    @AfterAll
    static void deleteSieves() {
        for (Sieve sieve : created) {
            sieve.delete();
        }
    }

    /**
     * Saved before sieveCreated, and recorded so that deleteSieves removes it even when an
     * assertion fails first.
     */
    private static Sieve newSieve(String name) {
        Sieve sieve = new Sieve(name, new ArrayList<Category>());
        sieve.save();
        created.add(sieve);
        ui.sieveCreated(sieve);
        return sieve;
    }

    private static String prefix(Sieve sieve) {
        return sieve.sieveFileNames.getFileNamePrefix();
    }

    @Test
    void openSieveOptionsFollowTheTabs() {
        AuctionSieveOptions options = AuctionSieveOptions.instance;
        Sieve a = newSieve("Alpha");
        Sieve b = newSieve("Beta");
        assertTrue(SieveList.getInstance().getSieves().contains(b));

        SievePanel pa = ui.openSieve(a);
        SievePanel pb = ui.openSieve(b);
        // Opening a sieve that already has a tab returns that tab's panel instead of adding a
        // second tab.
        assertSame(pa, ui.openSieve(a));
        assertEquals(List.of(pa, pb), ui.getOpenSievePanels());
        // The first sieve opened stays current: opening more sieves does not select them.
        assertSame(pa, ui.currentSievePanel);
        // The options list the open sieves both by file name prefix and by name, each in tab
        // order.
        assertEquals(List.of(prefix(a), prefix(b)), options.openSieveFileNames);
        assertEquals(List.of("Alpha", "Beta"), options.openSieveNames);
        assertEquals(prefix(a), options.openSieveFileNameSelected);
        assertEquals("Alpha", options.openSieveSelected);

        ui.setSelectedSieve(b);
        assertSame(pb, ui.currentSievePanel);
        assertEquals(prefix(b), options.openSieveFileNameSelected);
        // Selecting a tab also records its sieve as the last one used.
        assertEquals("Beta", options.lastSieveUsedName);

        // Manage Sieves > Delete: the tab goes, then the sieve leaves the list
        ui.sieveBeingDeleted(b);
        b.delete();
        ui.sieveDeleted(b);
        assertFalse(SieveList.getInstance().getSieves().contains(b));
        assertEquals(List.of(pa), ui.getOpenSievePanels());
        assertEquals(List.of("Alpha"), options.openSieveNames);
        // With the selected tab gone, the remaining Alpha becomes the selected sieve in the
        // options.
        assertEquals("Alpha", options.openSieveSelected);

        ui.closeAllSieves();
        assertTrue(ui.getOpenSievePanels().isEmpty());
        assertNull(ui.currentSievePanel);
        assertTrue(options.openSieveFileNames.isEmpty());
        // With no sieve open, the selected file name is an empty string rather than null.
        assertEquals("", options.openSieveFileNameSelected);
    }

    @Test
    void tabTitleAndColourFollowTheSieve() throws Exception {
        SievePanel panel = ui.openSieve(newSieve("Gamma"));
        JTabbedPane tabs = (JTabbedPane) ui.getContentPane().getComponent(0);
        int index = tabs.indexOfComponent(panel);
        assertEquals("Watchlist", tabs.getTitleAt(0));
        // Index 0 always holds the Watchlist; a sieve tab's title is the name followed by four
        // spaces.
        assertEquals("Gamma    ", tabs.getTitleAt(index));

        panel.updateTabTitle("Gamma (3)");
        panel.updateSieveTabStatus(SieveTabStatus.RETRIEVING);
        // updateTabTitle sets the text exactly as given, without the padding.
        assertEquals("Gamma (3)", tabs.getTitleAt(index));
        // RETRIEVING shows red, and FINISHED_RETRIEVING a dark green, Color(0, 128, 0).
        assertEquals(Color.red, tabs.getForegroundAt(index));
        panel.updateSieveTabStatus(SieveTabStatus.FINISHED_RETRIEVING);
        assertEquals(new Color(0, 128, 0), tabs.getForegroundAt(index));

        // a panel without a tab (as while one is being built) is left alone
        ui.closeAllSieves();
        panel.updateTabTitle("gone");
        panel.updateSieveTabStatus(SieveTabStatus.EMPTY);
        // Only the Watchlist tab is left, and the calls on the detached panel neither threw nor
        // added a tab.
        assertEquals(1, tabs.getTabCount());
    }
}
