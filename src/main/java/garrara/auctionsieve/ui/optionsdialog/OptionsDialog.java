/*
 * The constructor copies the shared AuctionSieveOptions instance into one control per option and
 * lays the controls out on four GridBag tabs; show then displays the tab pane in a modal option
 * dialog. Only OK runs apply, which decides what the open sieve panels must redo, writes every
 * control back, switches the look and feel if another one was picked, re-initialises the proxy and
 * saves. Until then the options object is never touched, so Cancel or closing the window leaves
 * nothing to undo.
 */
package garrara.auctionsieve.ui.optionsdialog;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.net.ProxyManager;
import garrara.auctionsieve.sieve.ui.SievePanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Tools > Options: the options the program reads, on four tabs. OK applies the changes to the open
 * sieves and saves the options; Cancel changes nothing.
 */
public class OptionsDialog {

    private final AuctionSieveOptions options = AuctionSieveOptions.instance;
    /**
     * Fetched once; the combo box lists these names in the same order, so its selected index picks
     * the matching entry back out in apply.
     */
    private final UIManager.LookAndFeelInfo[] lookAndFeels = UIManager.getInstalledLookAndFeels();

    final JTabbedPane tabs = new JTabbedPane();

    // Sieve Actions
    final JCheckBox showWeighting = new JCheckBox("Show CatchWord weighting");
    final JCheckBox scrollToCatchWordOnAdd = new JCheckBox("Scroll to a new Catch Word when it is added");
    final JCheckBox useGlobalSellerList = new JCheckBox("Use global seller exclude list:");
    final JTextField globalSellerList = new JTextField(30);
    final JCheckBox autoRunSievesOnStart = new JCheckBox("Get Auctions! for all open sieves on startup");

    // Display
    final JCheckBox positionResultsOnLeft = new JCheckBox("Show results on the left");
    final JCheckBox showBackgroundImage = new JCheckBox("Show background image");
    final JCheckBox downloadWatchlistAuctionImages = new JCheckBox("Download Watchlist auction images");
    final JComboBox<String> lookAndFeel = new JComboBox<String>();

    // Startup
    final JCheckBox autoUpdateCheckOnStartup = new JCheckBox("Check for updates on startup");
    final JCheckBox autoUpdateCheckForBeta = new JCheckBox("Include beta versions");
    final JCheckBox showTipsOnStartup = new JCheckBox("Show tips on startup");

    // Proxy
    final JCheckBox useProxy = new JCheckBox("Use a proxy");
    final JTextField proxyHost = new JTextField(20);
    final JTextField proxyPort = new JTextField(6);
    final JCheckBox proxyIsSocks = new JCheckBox("SOCKS proxy (instead of HTTP)");
    final JTextField proxyUsername = new JTextField(20);
    final JPasswordField proxyPassword = new JPasswordField(20);

    public OptionsDialog() {
        showWeighting.setSelected(options.showWeighting);
        scrollToCatchWordOnAdd.setSelected(options.scrollToCatchWordOnAdd);
        useGlobalSellerList.setSelected(options.useGlobalSellerList);
        globalSellerList.setText(options.globalSellerList);
        autoRunSievesOnStart.setSelected(options.autoRunSievesOnStart);
        JPanel sieveActions = createTab();
        addRow(sieveActions, showWeighting, null);
        addRow(sieveActions, scrollToCatchWordOnAdd, null);
        addRow(sieveActions, useGlobalSellerList, globalSellerList);
        addRow(sieveActions, autoRunSievesOnStart, null);
        tabs.addTab("Sieve Actions", sieveActions);

        positionResultsOnLeft.setSelected(options.positionResultsOnLeft);
        showBackgroundImage.setSelected(options.showBackgroundImage);
        downloadWatchlistAuctionImages.setSelected(options.downloadWatchlistAuctionImages);
        // The running look and feel is matched by class name, because the installed entry's name
        // and the running one's own name need not agree.
        String currentClassName = UIManager.getLookAndFeel().getClass().getName();
        for (UIManager.LookAndFeelInfo info : lookAndFeels) {
            lookAndFeel.addItem(info.getName());
            // When no installed entry matches, the first item stays selected, since JComboBox
            // selects the first item added.
            if (info.getClassName().equals(currentClassName)) {
                lookAndFeel.setSelectedItem(info.getName());
            }
        }
        JPanel display = createTab();
        addRow(display, positionResultsOnLeft, null);
        addRow(display, showBackgroundImage, null);
        addRow(display, downloadWatchlistAuctionImages, null);
        addRow(display, new JLabel("Look and feel:"), lookAndFeel);
        tabs.addTab("Display", display);

        autoUpdateCheckOnStartup.setSelected(options.autoUpdateCheckOnStartup);
        autoUpdateCheckForBeta.setSelected(options.autoUpdateCheckForBeta);
        // The beta box means nothing without the startup check, so it is greyed out along with it;
        // its ticked state is still kept and saved.
        autoUpdateCheckForBeta.setEnabled(options.autoUpdateCheckOnStartup);
        autoUpdateCheckOnStartup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                autoUpdateCheckForBeta.setEnabled(autoUpdateCheckOnStartup.isSelected());
            }
        });
        showTipsOnStartup.setSelected(options.showTipsOnStartup);
        JPanel startup = createTab();
        addRow(startup, autoUpdateCheckOnStartup, null);
        addRow(startup, autoUpdateCheckForBeta, null);
        addRow(startup, showTipsOnStartup, null);
        tabs.addTab("Startup", startup);

        useProxy.setSelected(options.useProxy);
        proxyHost.setText(options.proxyHost);
        proxyPort.setText(options.proxyPort);
        proxyIsSocks.setSelected(options.proxyIsSocks);
        proxyUsername.setText(options.proxyUsername);
        proxyPassword.setText(options.proxyPassword);
        JPanel proxy = createTab();
        addRow(proxy, useProxy, null);
        addRow(proxy, new JLabel("Host:"), proxyHost);
        addRow(proxy, new JLabel("Port:"), proxyPort);
        addRow(proxy, proxyIsSocks, null);
        addRow(proxy, new JLabel("User name (optional):"), proxyUsername);
        addRow(proxy, new JLabel("Password:"), proxyPassword);
        tabs.addTab("Proxy", proxy);
    }

    public void show() {
        Object[] optionNames = {"OK", "Cancel"};
        int result = JOptionPane.showOptionDialog(AuctionSieve.ui, tabs, "Options", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE, null, optionNames, optionNames[0]);
        // showOptionDialog returns the index of the button pressed: 0 for OK, which equals
        // OK_OPTION, 1 for Cancel, and CLOSED_OPTION (-1) when the window is closed.
        if (result == JOptionPane.OK_OPTION) {
            apply();
        }
    }

    /**
     * Copies the controls into the options, makes the open sieves follow the changes, then saves.
     */
    void apply() {
        // These differences must be taken before the copying below, because afterwards every
        // option equals its control and every flag would be false.
        boolean weightingChanged = options.showWeighting != showWeighting.isSelected();
        boolean resultsSideChanged = options.positionResultsOnLeft != positionResultsOnLeft.isSelected();
        boolean backgroundChanged = options.showBackgroundImage != showBackgroundImage.isSelected();

        options.showWeighting = showWeighting.isSelected();
        options.scrollToCatchWordOnAdd = scrollToCatchWordOnAdd.isSelected();
        options.useGlobalSellerList = useGlobalSellerList.isSelected();
        // Commas and runs of whitespace become single spaces, so "a, b,,c " is stored as "a b c".
        options.globalSellerList = globalSellerList.getText().replaceAll("[,\\s]+", " ").trim();
        options.autoRunSievesOnStart = autoRunSievesOnStart.isSelected();
        options.positionResultsOnLeft = positionResultsOnLeft.isSelected();
        options.showBackgroundImage = showBackgroundImage.isSelected();
        options.downloadWatchlistAuctionImages = downloadWatchlistAuctionImages.isSelected();
        options.autoUpdateCheckOnStartup = autoUpdateCheckOnStartup.isSelected();
        options.autoUpdateCheckForBeta = autoUpdateCheckForBeta.isSelected();
        options.showTipsOnStartup = showTipsOnStartup.isSelected();
        options.useProxy = useProxy.isSelected();
        options.proxyHost = proxyHost.getText().trim();
        options.proxyPort = proxyPort.getText().trim();
        options.proxyIsSocks = proxyIsSocks.isSelected();
        options.proxyUsername = proxyUsername.getText().trim();
        // Unlike the other text fields this one is not trimmed, so spaces typed in a password are
        // kept.
        options.proxyPassword = new String(proxyPassword.getPassword());

        for (SievePanel panel : AuctionSieve.ui.getOpenSievePanels()) {
            if (weightingChanged) {
                panel.wordListsPanel.catchWordsJTable.updateLookAndFeel();
            }
            if (resultsSideChanged) {
                panel.updateResultsLocation();
                // from the stored width: a look and feel changed below keeps the old divider otherwise
                panel.mainPane.setDividerLocation(-1);
                panel.revalidate();
            }
            if (backgroundChanged) {
                panel.resultsPane.repaint();
            }
        }

        // This lookup works because the combo items were added in lookAndFeels order. When the
        // chosen class is already running, the switch and its tree update are skipped.
        UIManager.LookAndFeelInfo info = lookAndFeels[lookAndFeel.getSelectedIndex()];
        if (!info.getClassName().equals(UIManager.getLookAndFeel().getClass().getName())) {
            changeLookAndFeel(info);
        }

        // Runs after the proxy fields are written; save comes last, so the stored options include
        // the look-and-feel name set in changeLookAndFeel.
        ProxyManager.initialise();
        options.save();
    }

    private void changeLookAndFeel(UIManager.LookAndFeelInfo info) {
        // On failure the message is shown and the method returns before options.lookAndFeel is
        // set, so the saved choice stays the old one.
        try {
            UIManager.setLookAndFeel(info.getClassName());
        } catch (Exception e) {
            AuctionSieve.showGenericExceptionMessage("changing the look and feel", e);
            return;
        }
        SwingUtilities.updateComponentTreeUI(AuctionSieve.ui);
        for (SievePanel panel : AuctionSieve.ui.getOpenSievePanels()) {
            panel.updateLookAndFeel();
            // The installed name is compared ignoring case, so only an entry named Metal triggers
            // the extra call.
            if ("Metal".equalsIgnoreCase(info.getName())) {
                panel.lnfChangedToMetal();
            }
        }
        // the installed name, which is what the startup code looks for
        options.lookAndFeel = info.getName();
    }

    private JPanel createTab() {
        return new JPanel(new GridBagLayout());
    }

    // one row: a control, optionally followed by a second one (e.g. a label and its field)
    private void addRow(JPanel tab, JComponent first, JComponent second) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        // The component count before adding serves as the row number, so rows stack in call order.
        // A label-and-field row adds two components, so the next row skips a number (0, 1, 3); the
        // unused grid row holds nothing and takes no height.
        c.gridy = tab.getComponentCount();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 4, 2, 4);
        // A lone control spans both columns and takes the spare width. In a pair the first column
        // takes none and the second gets it all, so labels stay at their own width.
        c.weightx = second == null ? 1 : 0;
        c.gridwidth = second == null ? 2 : 1;
        tab.add(first, c);
        if (second != null) {
            c.gridx = 1;
            c.weightx = 1;
            tab.add(second, c);
        }
    }
}
