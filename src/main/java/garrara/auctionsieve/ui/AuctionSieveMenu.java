/*
 * Builds the application's Swing menu bar with File, Tools, Sieves, Tabs and Help menus, and
 * routes each item to a dialog, a background task or a call on the shared AuctionSieve.ui object.
 * The constructor builds everything at once. Afterwards, refreshSievesMenu rebuilds the Sieves
 * menu and updateDetailsMenuItem relabels the File menu's per-sieve items; callers invoke these
 * when the set of sieves, the current sieve or its name changes. Update checks, news, feedback and
 * browser launches run on new threads in AuctionSieve.myThreadGroup, while the other dialogs open
 * on the thread that handles the click. On a Mac, the File menu gets no Quit item, and About and
 * Preferences are registered through a platform helper class.
 */
package garrara.auctionsieve.ui;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveEnvironment;
import garrara.auctionsieve.ebay.Category;
import garrara.auctionsieve.sieve.Sieve;
import garrara.auctionsieve.sieve.dialog.SelectSieveDialog;
import garrara.auctionsieve.sieve.dialog.SieveDetailsDialog;
import garrara.auctionsieve.sieve.dialog.StandardNewSieveDialog;
import garrara.auctionsieve.sieve.dialog.WeightingHelpDialog;
import garrara.auctionsieve.sieve.searchgetter.SearchGetter;
import garrara.auctionsieve.sieve.ui.SievePanel;
import garrara.auctionsieve.ui.optionsdialog.OptionsDialog;
import garrara.ui.HtmlPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * Owns one menu bar and keeps references to the few items it must change after construction, so
 * the rest of the UI can update them by calling its public methods.
 */
public class AuctionSieveMenu {

    /**
     * Loaded once per instance from the classpath through the system class loader and reused each
     * time the About dialog is shown.
     */
    private final ImageIcon aboutImage =
            new ImageIcon(ClassLoader.getSystemResource("images/about.jpg"));

    /**
     * Starts as null and is created on first use by getImportAndExport, so the import and export
     * actions share one instance.
     */
    private ImportAndExport importAndExport;
    private JMenuBar menuBar;

    /**
     * Kept as a field because refreshSievesMenu empties and refills this menu in place instead of
     * replacing it on the bar.
     */
    private JMenu sievesMenu;
    /**
     * Both items are relabelled and enabled or disabled by updateDetailsMenuItem to match the
     * current sieve.
     */
    private JMenuItem sieveDetailsMenuItem;
    private JMenuItem exportResultsMenuItem;

    /**
     * Builds the full menu bar eagerly, so getMenuBar returns a ready bar at once and always
     * returns the same instance.
     */
    public AuctionSieveMenu() {
        createMenuBar();
    }

    public JMenuBar getMenuBar() {
        return menuBar;
    }

    /**
     * The order of the add calls sets the order on the bar: File, Tools, Sieves, Tabs, Help.
     */
    private void createMenuBar() {
        menuBar = new JMenuBar();
        createFileMenu();
        createToolsMenu();
        createSievesMenu();
        createTabsMenu();
        // This call fills sievesMenu, so createSievesMenu must run first or the field is still
        // null.
        refreshSievesMenu();		// need menu bar set up before calling this
        createHelpMenu();
    }

    private void createFileMenu() {
        JMenu menu = new JMenu("File");
        menu.setMnemonic(KeyEvent.VK_F);
        menuBar.add(menu);

        // The second argument sets the item's mnemonic key, so N selects this item while the File
        // menu is open.
        JMenuItem newItem = new JMenuItem("New Sieve...", KeyEvent.VK_N);
        newItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showNewSieveDialog();
            }
        });
        menu.add(newItem);

        JMenuItem manageItem = new JMenuItem("Manage Sieves...", KeyEvent.VK_M);
        manageItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                selectSieve();
            }
        });
        menu.add(manageItem);

        sieveDetailsMenuItem = new JMenuItem("Sieve details...", KeyEvent.VK_P);
        sieveDetailsMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showSieveDetailsDialog();
            }
        });
        menu.add(sieveDetailsMenuItem);

        JMenuItem importMenuItem = new JMenuItem("Import results...", KeyEvent.VK_I);
        importMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                importSieveResults();
            }
        });
        menu.add(importMenuItem);

        exportResultsMenuItem = new JMenuItem("Export results...", KeyEvent.VK_E);
        exportResultsMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                exportSieveResults();
            }
        });
        menu.add(exportResultsMenuItem);

        // The Quit handler delegates to AuctionSieve.ui.doQuit and does no shutdown work of its
        // own.
        if (! AuctionSieveEnvironment.getInstance().isMac()) {	// no Quit item in this menu on Mac
            JMenuItem item = new JMenuItem("Quit", KeyEvent.VK_Q);
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    AuctionSieve.ui.doQuit();
                }
            });
            menu.add(item);
        }
    }

    /**
     * The Tools mnemonic is L because F is already taken by File.
     */
    private void createToolsMenu() {
        JMenu menu = new JMenu("Tools");
        menu.setMnemonic(KeyEvent.VK_L);
        menuBar.add(menu);

        JMenuItem item = new JMenuItem("Options...", KeyEvent.VK_O);
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showOptionsDialog();
            }
        });
        menu.add(item);

        item = new JMenuItem("Check for updates");
        item.setMnemonic(KeyEvent.VK_U);
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The check runs on a new thread so the click handler returns at once, and each
                // click starts its own check.
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        // The false constructor flag selects regular releases; the beta item below
                        // differs only in passing true here.
                        UpdateHandler updateHandler = new UpdateHandler(AuctionSieve.ui, false);
                        updateHandler.checkForUpdates(true);
                    }
                };
                new Thread(AuctionSieve.myThreadGroup, r).start();
            }
        });
        menu.add(item);

        item = new JMenuItem("Check for beta updates");
        item.setMnemonic(KeyEvent.VK_B);
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        UpdateHandler updateHandler = new UpdateHandler(AuctionSieve.ui, true);
                        updateHandler.checkForUpdates(true);
                    }
                };
                new Thread(AuctionSieve.myThreadGroup, r).start();
            }
        });
        menu.add(item);
    }

    /**
     * Creates the items first and adds them at the end, so the order on screen is set by the add
     * calls and not by the creation order.
     */
    private void createTabsMenu() {
        JMenu menu = new JMenu("Tabs");
        menu.setMnemonic(KeyEvent.VK_B);
        menuBar.add(menu);

        JMenuItem menuItemNewSieve = new JMenuItem("New tab");
        menuItemNewSieve.setMnemonic(KeyEvent.VK_N);
        // The menu shortcut key mask is Ctrl on most platforms and Command on a Mac, so this is
        // Ctrl+T or Cmd+T.
        menuItemNewSieve.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        menuItemNewSieve.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Creates a blank sieve with no categories and one default SearchGetter, then
                // saves it before telling the UI about it and opening it in a tab.
                Sieve sieve = new Sieve("New sieve", new ArrayList<Category>());
                ArrayList<SearchGetter> getters = new ArrayList<SearchGetter>();
                getters.add(new SearchGetter());
                sieve.searchGetters = getters;
                sieve.save();
                AuctionSieve.ui.sieveCreated(sieve);
                // openSieve returns the sieve's panel, and focus goes there so the user can start
                // typing in the new tab at once.
                AuctionSieve.ui.openSieve(sieve).setInitialFocus();
            }
        });

        JMenuItem menuItemCloseAll = new JMenuItem("Close all sieves", KeyEvent.VK_C);
        menuItemCloseAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                AuctionSieve.ui.closeAllSieves();
            }
        });

        JMenuItem closeTabItem = new JMenuItem("Close tab", KeyEvent.VK_T);
        // Ctrl+W or Cmd+W closes the current tab through AuctionSieve.ui.closeTab.
        closeTabItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        closeTabItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                AuctionSieve.ui.closeTab();
            }
        });

        JMenuItem menuItemRefreshAll = new JMenuItem(
                "Get Auctions! for all open sieves", KeyEvent.VK_G);
        // Ctrl+G or Cmd+G runs every open sieve through runAllOpenSieves.
        menuItemRefreshAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        menuItemRefreshAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                AuctionSieve.ui.runAllOpenSieves();
            }
        });

        menu.add(menuItemNewSieve);
        menu.add(closeTabItem);
        menu.add(menuItemCloseAll);
        menu.addSeparator();

        // A disabled item labelled with a single space adds a blank, unselectable row between the
        // separator and the run-all item.
        JMenuItem item = new JMenuItem(" ");
        item.setEnabled(false);
        menu.add(item);

        menu.add(menuItemRefreshAll);
    }

    private void createSievesMenu() {
        sievesMenu = new JMenu("Sieves");
        sievesMenu.setMnemonic(KeyEvent.VK_V);
        menuBar.add(sievesMenu);
    }

    /**
     * Discards every current item and lets MenuTags build the menu again from scratch, so repeated
     * calls never leave duplicates. Callers use it after sieves are created or renamed.
     */
    public void refreshSievesMenu() {
        sievesMenu.removeAll();
        MenuTags menuTags = new MenuTags();
        menuTags.createMenu(sievesMenu);
    }

    private void createHelpMenu() {
        JMenu menu = new JMenu("Help");
        menu.setMnemonic(KeyEvent.VK_H);
        menuBar.add(menu);

        // The label includes the running version constant, so it stays right without editing the
        // menu code.
        JMenuItem newsItem = new JMenuItem("What's New in " + AuctionSieve.VERSION);
        newsItem.setMnemonic(KeyEvent.VK_N);
        newsItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showWhatsNew();
            }
        });

        JMenuItem messageItem = new JMenuItem("Latest News");
        messageItem.setMnemonic(KeyEvent.VK_L);
        messageItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The news check runs on a background thread, like the update checks, so the menu
                // click returns at once.
                Runnable messageRunnable = new Runnable() {
                    public void run() {
                        MessageOfTheDay m = new MessageOfTheDay(AuctionSieve.ui);
                        m.checkForUpdates(true);
                    }
                };
                new Thread(AuctionSieve.myThreadGroup, messageRunnable).start();
            }
        });

        JMenuItem helpItem = new JMenuItem("Help");
        helpItem.setMnemonic(KeyEvent.VK_H);
        helpItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showHelp();
            }
        });

        JMenuItem tourItem = new JMenuItem("Tour");
        tourItem.setMnemonic(KeyEvent.VK_T);
        tourItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showTour();
            }
        });

        JMenuItem forumsItem = new JMenuItem("Forums");
        forumsItem.setMnemonic(KeyEvent.VK_F);
        forumsItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showForums();
            }
        });

        JMenuItem helpCatchWordWeightingItem = new JMenuItem("Catch Word weighting help");
        helpCatchWordWeightingItem.setMnemonic(KeyEvent.VK_W);
        // Index 11 is the lower-case w of "weighting" (C=0 ... space=10, w=11). Without this,
        // Swing would underline the first W, in "Word" at index 6.
        helpCatchWordWeightingItem.setDisplayedMnemonicIndex(11);
        helpCatchWordWeightingItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showHelpCatchWordWeighting();
            }
        });

        JMenuItem tipOfDayItem = new JMenuItem("Tip of the Day");
        tipOfDayItem.setMnemonic(KeyEvent.VK_D);
        tipOfDayItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Unlike the news and feedback items, the tip dialog is built and shown directly
                // in the click handler.
                TipOfTheDayDialog tipDialog = new TipOfTheDayDialog();
                tipDialog.show();
            }
        });

        JMenuItem feedbackItem = new JMenuItem("Give Feedback...");
        feedbackItem.setMnemonic(KeyEvent.VK_K);
        feedbackItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new Thread(AuctionSieve.myThreadGroup, new Runnable() {
                    public void run() {
                        // The feedback dialog is built and shown on a new thread in myThreadGroup
                        // rather than in the click handler itself.
                        FeedbackDialog dialog = new FeedbackDialog(true);
                        dialog.show();
                    }
                }).start();
            }
        });

        JMenuItem aboutItem = new JMenuItem("About");
        aboutItem.setMnemonic(KeyEvent.VK_A);
        aboutItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showAbout();
            }
        });

        menu.add(newsItem);
        menu.add(messageItem);
        menu.add(helpItem);
        menu.add(tourItem);
        menu.add(forumsItem);
        menu.add(helpCatchWordWeightingItem);
        menu.add(tipOfDayItem);
        menu.add(feedbackItem);
        menu.add(aboutItem);


        // The Help menu's About item and the Mac application-menu About handler share this
        // Runnable, so both show the same dialog.
        Runnable aboutRunnable = new Runnable() {
            @Override
            public void run() {
                showAbout();
            }
        };
        if (AuctionSieveEnvironment.getInstance().isMac()) {
            // Java9Util is chosen when isAtLeastJava9 is set and MacUtil otherwise; both receive
            // the same About Runnable and also register a Preferences handler.
            if (AuctionSieveEnvironment.getInstance().isAtLeastJava9) {
                Java9Util.addAboutHandler(aboutRunnable);
                Java9Util.addPreferencesHandler();
            } else {
                MacUtil.addAboutHandler(aboutRunnable);
                MacUtil.addPreferencesHandler();
            }
        }
    }

    /**
     * Shows the About image with a version line beneath it in a modal message dialog. A
     * double-click on the image opens a second, plain Credits dialog on top; a single click does
     * nothing.
     */
    private void showAbout() {
        JPanel aboutPanel = new JPanel(new BorderLayout());
        JLabel aboutLabel = new JLabel(aboutImage);
        aboutLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // getClickCount reports the clicks in a burst, so only the second click of a
                // double-click opens the credits. A triple-click does not open them again, because
                // its third click reports 3.
                if (e.getClickCount() == 2) {
                    JOptionPane.showMessageDialog(AuctionSieve.ui,
                            "Thanks to my beta testers - Alex Sample, " +
                                    "Jordan Tester, Casey Example - and extra special " +
                                    "thanks to Robin, my lovely wife. I love you!",
                            "Credits", JOptionPane.PLAIN_MESSAGE);
                }
            }
        });
        aboutPanel.add(aboutLabel, BorderLayout.CENTER);
        aboutPanel.add(new JLabel("AuctionSieve " + AuctionSieve.VERSION +
                " Copyright 2020 Example Software Co",
                SwingConstants.CENTER), BorderLayout.SOUTH);
        JOptionPane.showMessageDialog(AuctionSieve.ui, aboutPanel, "About AuctionSieve",
                JOptionPane.PLAIN_MESSAGE);
    }

    /**
     * Shows the current version, a link-styled label that opens the version history in a browser,
     * and a scrollable pane of release notes from VersionInfo.getInfo.
     */
    private void showWhatsNew() {
        JLabel currentVersionLabel = new JLabel("Your current version is " +
                AuctionSieve.VERSION);
        JLabel changesLabel = new JLabel("See version history");
        changesLabel.setForeground(Color.blue);
        changesLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        changesLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Recolouring before the browser thread starts gives the label a visited look as
                // soon as it is clicked, even if the launch fails.
                changesLabel.setForeground(new Color(0x40, 0, 0x80)); // "visited link" colour
                // The browser launch runs on its own thread, and an IOException is reported
                // through the shared generic error message rather than thrown back to the mouse
                // handler.
                new Thread(AuctionSieve.myThreadGroup, new Runnable() {
                    public void run() {
                        try {
                            String url = "http://www.vendor.example/downloads/#history";
                            ASUIUtils.launchBrowser(url);
                        } catch (IOException ioe) {
                            AuctionSieve.showGenericExceptionMessage("trying to load your " +
                                    "browser", ioe);
                        }
                    }
                }).start();
            }
        });
        JPanel topPanel = new JPanel(new GridLayout(2, 1));
        topPanel.add(currentVersionLabel);
        topPanel.add(changesLabel);

        // The plain-text notes become an HTML pane with an 800 by 400 preferred size.
        HtmlPane htmlPane = HtmlPane.fromPlainText(VersionInfo.getInfo(),
                new Dimension(800, 400));
        // Moving the caret to 0 makes the scroll pane open at the top of the notes rather than
        // wherever the caret was left.
        htmlPane.setCaretPosition(0);
        JScrollPane scrollPane = new JScrollPane(htmlPane);
        JPanel whatsNewPanel = new JPanel(new BorderLayout());
        whatsNewPanel.add(topPanel, BorderLayout.NORTH);
        whatsNewPanel.add(scrollPane, BorderLayout.CENTER);
        JOptionPane.showMessageDialog(AuctionSieve.ui, whatsNewPanel, "What's New",
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Stacks three left-aligned rows, each a label followed by a clickable link built by
     * ASUIUtils, into the north, centre and south of a BorderLayout panel, then shows them in a
     * modal dialog.
     */
    private void showHelp() {
        FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
        JLabel link = ASUIUtils.createLinkJLabel("http://www.vendor.example/support/faq/");
        JPanel inner1 = new JPanel(flowLayout);
        inner1.add(new JLabel("For help, please visit "));
        inner1.add(link);

        JLabel link2 = ASUIUtils.createLinkJLabel("http://www.vendor.example/forums/");
        JPanel inner2 = new JPanel(flowLayout);
        inner2.add(new JLabel("or "));
        inner2.add(link2);

        // The two-argument form shows the first string as the link text and uses the second as the
        // link target.
        JLabel link3 = ASUIUtils.createLinkJLabel("help@vendor.example",
                "mailto:help@vendor.example");
        JPanel inner3 = new JPanel(flowLayout);
        inner3.add(new JLabel("Or send an email to "));
        inner3.add(link3);

        JPanel helpPanel = new JPanel(new BorderLayout());
        helpPanel.add(inner1, BorderLayout.NORTH);
        helpPanel.add(inner2, BorderLayout.CENTER);
        helpPanel.add(inner3, BorderLayout.SOUTH);
        JOptionPane.showMessageDialog(AuctionSieve.ui, helpPanel, "Help",
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Same single-row link layout as showForums, differing only in its text, link and title.
     */
    private void showTour() {
        FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
        JLabel link = ASUIUtils.createLinkJLabel("http://www.vendor.example/tour/");
        JPanel inner1 = new JPanel(flowLayout);
        inner1.add(new JLabel("A tour with screenshots is available here "));
        inner1.add(link);

        JPanel tourPanel = new JPanel(new BorderLayout());
        tourPanel.add(inner1, BorderLayout.CENTER);
        JOptionPane.showMessageDialog(AuctionSieve.ui, tourPanel, "Tour",
                JOptionPane.INFORMATION_MESSAGE);
    }

    private void showForums() {
        FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
        JLabel link = ASUIUtils.createLinkJLabel("http://www.vendor.example/forums/");
        JPanel inner1 = new JPanel(flowLayout);
        inner1.add(new JLabel("For feature requests, questions and chat, visit the forums! "));
        inner1.add(link);

        JPanel forumsPanel = new JPanel(new BorderLayout());
        forumsPanel.add(inner1, BorderLayout.CENTER);
        JOptionPane.showMessageDialog(AuctionSieve.ui, forumsPanel, "Forums",
                JOptionPane.INFORMATION_MESSAGE);
    }

    private void showHelpCatchWordWeighting() {
        WeightingHelpDialog dialog = new WeightingHelpDialog();
        dialog.show(AuctionSieve.ui);
    }

    private void showOptionsDialog() {
        new OptionsDialog().show();
    }

    /**
     * Does nothing when no sieve panel is current. Otherwise it shows the details dialog for that
     * panel's sieve and then decides whether the other views need refreshing.
     */
    private void showSieveDetailsDialog() {
        SievePanel sievePanel = AuctionSieve.ui.currentSievePanel;
        if (sievePanel != null) {
            Sieve sieve = sievePanel.sieve;
            // The name is captured before the dialog so it can be compared with sieve.name after
            // the dialog closes.
            String originalName = sieve.name;

            SieveDetailsDialog d = new SieveDetailsDialog(AuctionSieve.ui);
            d.show(sieve);
            // The comparison is by reference: the refresh runs when sieve.name now refers to a
            // different String object from the one held before the dialog.
            if (sieve.name != originalName) {
                sievePanel.sieveControlPanel.updateMainGetterPanel();
                sievePanel.sieveOptionsPanel.sieveChanged();
                // Notifying AuctionSieve.ui comes last, after the sieve's own panels have been
                // updated.
                AuctionSieve.ui.sieveNameChanged(sieve);
            }

        }
    }

    /**
     * A null from the dialog means nothing was chosen, so no sieve is opened.
     */
    private void selectSieve() {
        SelectSieveDialog dialog = new SelectSieveDialog();
        Sieve sieve = dialog.showAndGetSieve();
        if (sieve != null) {
            AuctionSieve.ui.openSieve(sieve);
        }
    }

    private void importSieveResults() {
        // When the isAtLeastJava16 flag is not set, the user gets an explanatory message instead,
        // and no ImportAndExport object is created.
        if (!AuctionSieveEnvironment.getInstance().isAtLeastJava16) {
            showJava6IsRequiredMessage();
        } else {
            getImportAndExport().importSieveResults();
        }
    }

    private void exportSieveResults() {
        if (!AuctionSieveEnvironment.getInstance().isAtLeastJava16) {
            showJava6IsRequiredMessage();
        } else {
            getImportAndExport().exportSieveResults();
        }
    }

    /**
     * Package-private lazy accessor: the first call creates the instance and every later call
     * returns that same one.
     */
    ImportAndExport getImportAndExport() {
        if (importAndExport == null) importAndExport = new ImportAndExport();
        return importAndExport;
    }

    private void showJava6IsRequiredMessage() {
        // setOpaque(false) lets the dialog background show through the HTML pane so it looks like
        // plain message text.
        HtmlPane htmlPane = HtmlPane.fromPlainText("You need the latest Java from " +
                "http://java.com to use this feature");
        htmlPane.setOpaque(false);
        JOptionPane.showMessageDialog(AuctionSieve.ui, htmlPane);
    }

    /**
     * The dialog returns null when no sieve results, for example when the user cancels, and then
     * nothing is opened.
     */
    private void showNewSieveDialog() {
        StandardNewSieveDialog dialog = new StandardNewSieveDialog(AuctionSieve.ui);
        Sieve sieve = dialog.showAndGetNewSieve();
        if (sieve != null) {
            AuctionSieve.ui.openSieve(sieve);
        }
    }

    /**
     * Relabels the per-sieve File items with the new name and rebuilds the Sieves menu so its
     * entries show the new name too.
     */
    public void sieveNameChanged(String name) {
        updateDetailsMenuItem(name);
        refreshSievesMenu();
    }

    /**
     * A null name means no sieve is current: both per-sieve items are greyed out and show "..." in
     * place of a name. For example, "Cameras" gives "Properties for Cameras..." and "Export
     * results for Cameras...", both enabled. Until the first call, the items keep their
     * constructor labels and stay enabled.
     */
    public void updateDetailsMenuItem(String currentSieveName) {
        if (currentSieveName == null) {
            sieveDetailsMenuItem.setText("Properties for ...");
            sieveDetailsMenuItem.setEnabled(false);
            exportResultsMenuItem.setText("Export results for ...");
            exportResultsMenuItem.setEnabled(false);
        } else {
            sieveDetailsMenuItem.setText("Properties for " + currentSieveName + "...");
            sieveDetailsMenuItem.setEnabled(true);
            exportResultsMenuItem.setText("Export results for " + currentSieveName + "...");
            exportResultsMenuItem.setEnabled(true);
        }
    }
}
