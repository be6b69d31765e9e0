/*
 * The main window: a tab pane whose tab 0 is the Watchlist and whose later tabs each hold one
 * SievePanel, identified by sieve object identity. createIt must run first, because menu and
 * tabbedPane are null until then. Public methods wrap their Swing work in ASUIUtils.doUIStuff and
 * wait for it, so values gathered inside can be returned. tabsChanged follows every selection
 * change and tab removal: it updates currentSievePanel and the details menu item, and writes the
 * open tabs into AuctionSieveOptions in memory. doQuit saves everything once and exits the
 * process.
 */
package garrara.auctionsieve.ui;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveEnvironment;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.AuctionSieveStats;
import garrara.auctionsieve.itemdb.ClipboardWatcher;
import garrara.auctionsieve.itemdb.WatchListPanel;
import garrara.auctionsieve.sieve.Sieve;
import garrara.auctionsieve.sieve.SieveLayoutDetails;
import garrara.auctionsieve.sieve.SieveList;
import garrara.auctionsieve.sieve.ui.SievePanel;
import garrara.auctionsieve.sieve.ui.SieveTabStatus;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The main window: the menu bar and a tab pane holding the Watchlist (tab 0, never closed) and one
 * SievePanel per open sieve. The public methods may be called from any thread; their Swing work
 * runs on the event thread through ASUIUtils.doUIStuff. After every tab add, removal or selection
 * change the open-sieve options are brought up to date, so the next start reopens the same tabs.
 */
public class AuctionSieveUI extends JFrame {

    /** The selected tab's panel, or null while the Watchlist is selected. */
    public SievePanel currentSievePanel;

    private AuctionSieveMenu menu;
    private JTabbedPane tabbedPane;
    /**
     * Set by the first doQuit so that a second quit request does nothing.
     */
    private boolean quitting = false;

    /** The layout whose dividers new sieves start from: the last one a sieve panel stored. */
    private SieveLayoutDetails defaultLayout;

    public AuctionSieveUI() {
        super("AuctionSieve " + AuctionSieve.VERSION);
    }

    public void createIt() {
        ASUIUtils.doUIStuff(new Runnable() {
            public void run() {
                setIconImage(AuctionSieve.iconImage.getImage());

                menu = new AuctionSieveMenu();
                setJMenuBar(menu.getMenuBar());
                // No sieve tab is selected yet.
                menu.updateDetailsMenuItem(null);

                tabbedPane = new JTabbedPane();
                // Added first so that it is tab 0; every loop over the sieve tabs starts at 1 and
                // casts the rest to SievePanel.
                tabbedPane.addTab("Watchlist", new WatchListPanel());
                tabbedPane.addChangeListener(new ChangeListener() {
                    public void stateChanged(ChangeEvent e) {
                        tabsChanged();
                    }
                });
                getContentPane().add(tabbedPane);

                // Closing the window does nothing by itself; the listener below routes it through
                // doQuit, which exits the process.
                setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
                addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        doQuit();
                    }

                    @Override
                    public void windowActivated(WindowEvent e) {
                        // the user may have copied an item link in another program
                        ClipboardWatcher.getInstance().checkState();
                    }
                });

                Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
                // 1200 by 800, cut down to fit smaller screens.
                setSize(Math.min(1200, screen.width), Math.min(800, screen.height));
                setLocationRelativeTo(null);
            }
        });

        // The Mac application menu's Quit goes through doQuit too.
        AuctionSieveEnvironment env = AuctionSieveEnvironment.getInstance();
        if (env.isMac()) {
            Runnable quitRunnable = new Runnable() {
                public void run() {
                    doQuit();
                }
            };
            // A different quit handler is registered on Java 9 and later.
            if (env.isAtLeastJava9) {
                Java9Util.addQuitHandler(quitRunnable);
            } else {
                MacUtil.addQuitHandler(quitRunnable);
            }
        }
    }

    /**
     * Selects the sieve's tab, creating it first if the sieve is not open yet.
     */
    public SievePanel openSieve(final Sieve sieve) {
        // A one-element array carries the panel out of the Runnable; doUIStuff waits, so it is
        // filled when read below. It stays null if the Runnable throws.
        final SievePanel[] result = new SievePanel[1];
        ASUIUtils.doUIStuff(new Runnable() {
            public void run() {
                int index = indexOf(sieve);
                if (index != -1) {
                    tabbedPane.setSelectedIndex(index);
                    result[0] = (SievePanel) tabbedPane.getComponentAt(index);
                    return;
                }
                SievePanel panel = new SievePanel(sieve);
                tabbedPane.addTab(sieve.name + "    ", panel);
                tabbedPane.setSelectedComponent(panel);
                // Must come after addTab, because updateTabStatus ignores panels that have no tab.
                updateTabStatus(panel);
                // Makes sure the new tab is recorded in the options, whether or not the selection
                // event already did so.
                tabsChanged();
                result[0] = panel;
            }
        });
        return result[0];
    }

    public void setSelectedSieve(final Sieve sieve) {
        ASUIUtils.doUIStuff(new Runnable() {
            public void run() {
                int index = indexOf(sieve);
                if (index != -1) {
                    tabbedPane.setSelectedIndex(index);
                }
            }
        });
    }

    /**
     * Registers a new, already saved sieve; it starts with the default divider layout. The caller
     * opens its tab.
     */
    public void sieveCreated(final Sieve sieve) {
        ASUIUtils.doUIStuff(new Runnable() {
            public void run() {
                SieveList.getInstance().newSieveCreated(sieve);
                if (defaultLayout != null) {
                    // Only when some panel has already stored a layout; otherwise the sieve keeps
                    // its own.
                    sieve.sieveLayoutDetails.copyDividerLocationsFrom(defaultLayout);
                }
                menu.refreshSievesMenu();
            }
        });
    }

    /**
     * Called after a sieve was renamed or retagged: re-sorts the list, re-titles its tab and
     * rebuilds the menus.
     */
    public void sieveNameChanged(final Sieve sieve) {
        ASUIUtils.doUIStuff(new Runnable() {
            public void run() {
                SieveList.getInstance().sieveNameChanged();
                int index = indexOf(sieve);
                if (index != -1) {
                    ((SievePanel) tabbedPane.getComponentAt(index)).filteredResultsPanel.refilterMainResults();
                }
                menu.sieveNameChanged(sieve.name);
                tabsChanged();
            }
        });
    }

    /**
     * The sieve's files are about to be deleted, so its tab is removed without saving.
     */
    public void sieveBeingDeleted(final Sieve sieve) {
        ASUIUtils.doUIStuff(new Runnable() {
            public void run() {
                int index = indexOf(sieve);
                if (index != -1) {
                    // removeTab stops a running retrieval but does not save or close the panel,
                    // which is right here because the files are being deleted.
                    removeTab(index);
                }
            }
        });
    }

    public void sieveDeleted(final Sieve sieve) {
        ASUIUtils.doUIStuff(new Runnable() {
            public void run() {
                SieveList.getInstance().sieveDeleted(sieve);
                menu.refreshSievesMenu();
            }
        });
    }

    /**
     * Closes the current sieve's tab, asking first if it has results.
     */
    public void closeTab() {
        ASUIUtils.doUIStuff(new Runnable() {
            public void run() {
                SievePanel panel = currentSievePanel;
                if (panel == null) {
                    return;
                }
                // A panel with no results closes without asking.
                if (panel.hasResults()) {
                    int answer = JOptionPane.showConfirmDialog(AuctionSieve.ui,
                            "Close " + panel.sieve.name + "? Its current results will be lost.",
                            "Close tab", JOptionPane.YES_NO_OPTION);
                    if (answer != JOptionPane.YES_OPTION) {
                        return;
                    }
                }
                panel.close();
                // The index is looked up again here rather than reused.
                removeTab(tabbedPane.indexOfComponent(panel));
            }
        });
    }

    /**
     * Closes every sieve tab, asking once if any has results. The Watchlist stays.
     */
    public void closeAllSieves() {
        ASUIUtils.doUIStuff(new Runnable() {
            public void run() {
                List<SievePanel> panels = getOpenSievePanels();
                for (SievePanel panel : panels) {
                    // Asks at most once: the loop ends at the first panel with results after a
                    // yes, or the whole method returns after a no.
                    if (panel.hasResults()) {
                        int answer = JOptionPane.showConfirmDialog(AuctionSieve.ui,
                                "Close all sieves? Their current results will be lost.",
                                "Close all sieves", JOptionPane.YES_NO_OPTION);
                        if (answer != JOptionPane.YES_OPTION) {
                            return;
                        }
                        break;
                    }
                }
                for (SievePanel panel : panels) {
                    panel.close();
                    // Each removal shifts the later tabs down, so the index is looked up per
                    // panel.
                    removeTab(tabbedPane.indexOfComponent(panel));
                }
            }
        });
    }

    /**
     * Starts Get Auctions! in every open sieve that is not already retrieving.
     */
    public void runAllOpenSieves() {
        ASUIUtils.doUIStuff(new Runnable() {
            public void run() {
                for (SievePanel panel : getOpenSievePanels()) {
                    // getAuctions returns early on its own as well; this check only skips the
                    // call.
                    if (!panel.sieveControlPanel.alreadyRetrieving()) {
                        panel.sieveControlPanel.getAuctions();
                    }
                }
            }
        });
    }

    /**
     * Saves the open sieves and the options, lets the program shut down, then exits. Every quit
     * path ends here.
     */
    public void doQuit() {
        ASUIUtils.doUIStuff(new Runnable() {
            public void run() {
                if (quitting) {
                    // A second quit, for example from the window and the Mac menu at once, does
                    // nothing.
                    return;
                }
                quitting = true;

                for (SievePanel panel : getOpenSievePanels()) {
                    panel.save();
                }
                // Recorded before options.save so that the saved options list these tabs.
                recordOpenSieves();

                AuctionSieveOptions options = AuctionSieveOptions.instance;
                // Uptime of this run in milliseconds.
                options.lastUptime = System.currentTimeMillis() - AuctionSieveEnvironment.getInstance().programStartTime;
                options.lastStats = AuctionSieveStats.instance.toStatsString();
                options.save();

                // while the window is still shown: a first run asks for feedback here
                AuctionSieve.instance.shutdown();

                dispose();
                // Ends the process; nothing after doQuit runs.
                System.exit(0);
            }
        });
    }

    /**
     * Remembers this sieve's dividers as the layout new sieves start with. Called often, so it
     * only keeps a reference.
     */
    public void setDefaultSievePanelDividerLocations(Sieve sieve) {
        defaultLayout = sieve.sieveLayoutDetails;
    }

    /**
     * Ignored for a panel that has no tab (yet).
     */
    public void updateTabTitle(final SievePanel panel, final String title) {
        ASUIUtils.doUIStuff(new Runnable() {
            public void run() {
                int index = tabbedPane.indexOfComponent(panel);
                // Index 0 is the Watchlist and -1 means the panel has no tab; both are ignored.
                if (index > 0) {
                    tabbedPane.setTitleAt(index, title);
                }
            }
        });
    }

    /**
     * Colours the panel's tab title: red while retrieving, green with results.
     */
    public void updateTabStatus(final SievePanel panel) {
        ASUIUtils.doUIStuff(new Runnable() {
            public void run() {
                int index = tabbedPane.indexOfComponent(panel);
                if (index <= 0) {
                    return;
                }
                SieveTabStatus status = panel.getSieveTabStatus();
                // Null makes the tab use the pane's default colour, which is how an EMPTY tab is
                // shown.
                Color color = null;
                if (status == SieveTabStatus.FINISHED_RETRIEVING) {
                    color = new Color(0, 128, 0);
                } else if (status != SieveTabStatus.EMPTY) {
                    // Every status other than EMPTY and FINISHED_RETRIEVING, that is RETRIEVING,
                    // is shown in red.
                    color = Color.red;
                }
                tabbedPane.setForegroundAt(index, color);
            }
        });
    }

    /**
     * The open sieves' panels in tab order.
     */
    public List<SievePanel> getOpenSievePanels() {
        // Filled inside the Runnable; a new list on every call, so callers can remove tabs while
        // they loop over it.
        final List<SievePanel> panels = new ArrayList<SievePanel>();
        ASUIUtils.doUIStuff(new Runnable() {
            public void run() {
                for (int i = 1; i < tabbedPane.getTabCount(); i++) {
                    panels.add((SievePanel) tabbedPane.getComponentAt(i));
                }
            }
        });
        return panels;
    }

    // the tab index of the sieve's panel, or -1
    private int indexOf(Sieve sieve) {
        for (int i = 1; i < tabbedPane.getTabCount(); i++) {
            // Compares sieve objects by identity, not by name.
            if (((SievePanel) tabbedPane.getComponentAt(i)).sieve == sieve) {
                return i;
            }
        }
        return -1;
    }

    private void removeTab(int index) {
        SievePanel panel = (SievePanel) tabbedPane.getComponentAt(index);
        // A running retrieval is told to stop before its tab disappears.
        if (panel.sieveControlPanel.alreadyRetrieving()) {
            panel.sieveControlPanel.stopRetrieving();
        }
        tabbedPane.removeTabAt(index);
        tabsChanged();
    }

    private void tabsChanged() {
        Component selected = tabbedPane.getSelectedComponent();
        // Null while the Watchlist is selected.
        currentSievePanel = selected instanceof SievePanel ? (SievePanel) selected : null;
        menu.updateDetailsMenuItem(currentSievePanel == null ? null : currentSievePanel.sieve.name);
        recordOpenSieves();
    }

    /**
     * Writes the open tabs into the options (in memory; the next save stores them), by file name
     * prefix and by name.
     */
    private void recordOpenSieves() {
        AuctionSieveOptions options = AuctionSieveOptions.instance;
        List<SievePanel> panels = getOpenSievePanels();
        // save() runs on other threads too and is synchronized on the options
        synchronized (options) {
            options.openSieveFileNames.clear();
            options.openSieveNames.clear();
            for (SievePanel panel : panels) {
                options.openSieveFileNames.add(panel.sieve.sieveFileNames.getFileNamePrefix());
                options.openSieveNames.add(panel.sieve.name);
            }
            if (currentSievePanel == null) {
                // With the Watchlist selected, the selection is stored as empty, and
                // lastSieveUsedName keeps its earlier value.
                options.openSieveFileNameSelected = "";
                options.openSieveSelected = "";
            } else {
                options.openSieveFileNameSelected = currentSievePanel.sieve.sieveFileNames.getFileNamePrefix();
                options.openSieveSelected = currentSievePanel.sieve.name;
                // Updated only when a sieve tab is selected.
                options.lastSieveUsedName = currentSievePanel.sieve.name;
            }
        }
    }
}
