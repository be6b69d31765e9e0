/*
 * Builds the Swing form that edits one eBay search (a SearchGetter) and converts between the form
 * and that object. getSearchGetter reads every control into a fresh SearchGetter. setFields writes
 * one back and then re-syncs the enabled and visible state of the dependent controls. Each control
 * is wired to one of three shared listeners (key release, focus loss, or action), and each of them
 * calls updateSieve, which passes one change notification to the registered SieveChangeListener
 * unless the inFlux flag is set. A few checkboxes gate a combo box, and the site combo rebuilds
 * the preferred-location choices and can disable the seller-type option.
 */
package garrara.auctionsieve.sieve.dialog;

import garrara.auctionsieve.ebay.Category;
import garrara.auctionsieve.ebay.Country;
import garrara.auctionsieve.ebay.EbaySite;
import garrara.auctionsieve.ebay.PreferredLocation;
import garrara.auctionsieve.sieve.SieveChangeListener;
import garrara.auctionsieve.sieve.searchgetter.SearchGetter;
import garrara.auctionsieve.sieve.searchgetter.SearchOptionLocation;
import garrara.auctionsieve.sieve.searchgetter.SellerType;
import garrara.auctionsieve.sieve.searchgetter.StoreOption;
import garrara.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Comparable is used raw, and compareTo orders panels by the live text of their search-term
 * fields, so the order can change while the user types.
 */
public class SearchGetterPanel extends JPanel implements Comparable {

    public JTextField searchTermTextField;
    private JComboBox searchTermTypeComboBox;
    private JTextField sellerExclusionIdsTextField;
    private JComboBox sellerExclusionComboBox;
    private JCheckBox includeDescriptionCheckBox;
    private JCheckBox onlyPayPalCheckBox;
    private JCheckBox quantityGreaterThanOneCheckBox;
    private JCheckBox onlySearchInCategoriesCheckBox;
    private JCheckBox freeShippingCheckBox;
    private JCheckBox completedItemsCheckBox;
    private JCheckBox bestOfferCheckBox;
    private JCheckBox includeStoreItemsCheckBox;
    private JTextField minPriceTextField;
    private JTextField maxPriceTextField;
    private JTextField catIdField;
    private JTextField excludeWordsTextField;
    private JComboBox ebaySiteComboBox;
    private JCheckBox mustBeStoreTypeCheckbox;
    private JComboBox storeOptionComboBox;
    private JCheckBox sellerTypeCheckbox;
    private JComboBox sellerOptionComboBox;
    private JCheckBox locationSpecifiedCheckBox;
    private JComboBox locationTypeComboBox;
    private JComboBox locationOptionCountryComboBox;
    private JComboBox locationPreferredComboBox;
    private JCheckBox saleItemsCheckBox;
    private JCheckBox conditionNewCheckBox;
    private JCheckBox conditionUsedCheckBox;
    private JCheckBox conditionUnspecifiedCheckBox;

    // suppresses change notifications while fields are being refilled
    private boolean inFlux;

    /**
     * One FlowLayout instance, left-aligned with no horizontal gap and a 1-pixel vertical gap, is
     * shared by every flow-laid row of every panel.
     */
    private static FlowLayout FLOW_LAYOUT_LEFT = new FlowLayout(FlowLayout.LEFT, 0, 1);

    /**
     * Used by the free-text fields other than the search term (exclude words, seller ids, category
     * id, prices), so they notify once when focus leaves rather than on every keystroke.
     */
    private FocusAdapter generalFocusAdapter = new FocusAdapter() {
        @Override
        public void focusLost(FocusEvent e) {
            updateSieve();
        }
    };

    /**
     * Single gate for all change notifications; while inFlux is true (only inside ebaySiteUpdated)
     * the events that refilling combos fire are dropped.
     */
    private void updateSieve() {
        if (!inFlux) {
            sieveChangeListener.sieveChanged();
        }
    }

    /**
     * Defaults to SieveChangeListener.NULL so updateSieve can call it without a null check before
     * setSieveChangeListener runs.
     */
    private SieveChangeListener sieveChangeListener = SieveChangeListener.NULL;

    /**
     * Attached only to the search-term field, so each typed character notifies the listener;
     * action keys such as the arrows or function keys are skipped because they move the caret
     * without changing text.
     */
    private KeyAdapter generalKeyAdapter = new KeyAdapter() {
        @Override
        public void keyReleased(KeyEvent e) {
            if (!e.isActionKey()) {
                updateSieve();
            }
        }
    };

    /**
     * Shared by every checkbox and combo box; the gating controls also get a second listener that
     * updates their dependent controls.
     */
    private ActionListener generalActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            updateSieve();
        }
    };

    /**
     * Stacks the rows in one GridBag column: gridx is fixed at 0 and gridy keeps its RELATIVE
     * default, so each add goes below the previous one. The nonzero weightx with a NORTHWEST
     * anchor keeps the rows pinned to the left as the panel widens.
     */
    public SearchGetterPanel() {
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridx = 0;
        gbc.weightx = 0.1;
        Insets zeroInsets = new Insets(0,0,0,0);
        Insets smallInsets = new Insets(0,5,0,0);
        // The site, search-term, condition and price rows get a 5-pixel left indent; the checkbox
        // rows between them use zero insets.
        gbc.insets = smallInsets;

        add(createSitePanel(), gbc);
        add(createSearchTermAndExcludePanel(), gbc);
        gbc.insets = zeroInsets;
        add(createSearchInDescriptionPanel(), gbc);
        add(createStoreTypePanel(), gbc);
        add(createSellerTypePanel(), gbc);
        add(createLocationPanel(), gbc);
        add(createCatIdPanel(), gbc);
        gbc.fill = GridBagConstraints.NONE;
        add(createItemFiltersLinePanel(), gbc);
        gbc.insets = smallInsets;
        add(createConditionLinePanel(), gbc);
        add(createPriceLinePanel(), gbc);
        setBorder(BorderFactory.createEtchedBorder());
    }

    public void setSieveChangeListener(SieveChangeListener sieveChangeListener) {
        this.sieveChangeListener = sieveChangeListener;
    }

    /**
     * Lays out three grid rows so the text fields line up in column 2. Row 0: the label spans
     * columns 0-1, the term field is column 2 and the type combo is column 3. Row 1: the label
     * spans 0-1 and the exclude field spans 2-3. Row 2: the label is column 0, the exclusion combo
     * is column 1 and the ids field spans 2-3.
     */
    private JPanel createSearchTermAndExcludePanel() {
        searchTermTextField = new JTextField("", 30);
        searchTermTextField.setToolTipText("Can be a complex eBay search term - limit of about 1000 characters");
        searchTermTextField.addKeyListener(generalKeyAdapter);
        JLabel label = new JLabel("Search term : ");
        label.setDisplayedMnemonic('S');
        label.setLabelFor(searchTermTextField);
        searchTermTypeComboBox = new JComboBox (SearchGetter.searchTermTypes);
        searchTermTypeComboBox.addActionListener(generalActionListener);

        excludeWordsTextField = new JTextField("", 30);
        excludeWordsTextField.setToolTipText("List of words separated by spaces");
        excludeWordsTextField.addFocusListener(generalFocusAdapter);
        JLabel label2 = new JLabel("Words to exclude : ");
        label2.setDisplayedMnemonic('E');
        label2.setLabelFor(excludeWordsTextField);

        sellerExclusionIdsTextField = new JTextField("", 30);
        sellerExclusionIdsTextField.setToolTipText("List of seller ids separated by spaces - maximum of 10");
        sellerExclusionIdsTextField.addFocusListener(generalFocusAdapter);
        // The label reads as the start of a phrase finished by the exclusion combo's choice beside
        // it.
        JLabel label3 = new JLabel("Sellers to ");
        label3.setLabelFor(sellerExclusionIdsTextField);
        sellerExclusionComboBox = new JComboBox (SearchGetter.sellerExclusionTypes);
        sellerExclusionComboBox.addActionListener(generalActionListener);

        JPanel searchTermLinePanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        // RELATIVE places each component just right of the previous one in the same row, so only
        // gridy and gridwidth need changing between rows.
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.insets = new Insets(1,1,1,1);

        gbc.gridy = 0;
        gbc.gridwidth = 2;
        searchTermLinePanel.add(label, gbc);
        gbc.gridwidth = 1;
        searchTermLinePanel.add(searchTermTextField, gbc);
        searchTermLinePanel.add(searchTermTypeComboBox, gbc);

        gbc.gridy = 1;
        gbc.gridwidth = 2;
        searchTermLinePanel.add(label2, gbc);
        // gridwidth is still 2 here, so the exclude field covers both the term field's column and
        // the combo's column.
        searchTermLinePanel.add(excludeWordsTextField, gbc);

        gbc.gridy = 2;
        gbc.gridwidth = 1;
        searchTermLinePanel.add(label3, gbc);
        searchTermLinePanel.add(sellerExclusionComboBox, gbc);
        gbc.gridwidth = 2;
        searchTermLinePanel.add(sellerExclusionIdsTextField, gbc);

        return searchTermLinePanel;
    }

    private JPanel createSearchInDescriptionPanel() {
        includeDescriptionCheckBox = new JCheckBox("Search title and description");
        includeDescriptionCheckBox.setToolTipText("Usually returns more results");
        includeDescriptionCheckBox.setMnemonic('D');
        // Index 17 is the 'd' of "description". Without it the case-insensitive mnemonic would
        // underline the first 'd', in "and" at index 15.
        includeDescriptionCheckBox.setDisplayedMnemonicIndex(17);
        includeDescriptionCheckBox.addActionListener(generalActionListener);
        JPanel descriptionPanel = new JPanel(new BorderLayout());
        descriptionPanel.add(includeDescriptionCheckBox, BorderLayout.WEST);
        return descriptionPanel;
    }

    private JPanel createLocationPanel() {
        JPanel locationOptionPanel = createLocationOptionPanel();
        JPanel locationPanel = new JPanel(new BorderLayout());
        locationPanel.add(locationOptionPanel, BorderLayout.WEST);
        return locationPanel;
    }

    /**
     * The country combo serves both "located in" and "available to". The preferred-location combo
     * starts empty and is filled only by ebaySiteUpdated.
     */
    private JPanel createLocationOptionPanel() {
        locationSpecifiedCheckBox = new JCheckBox("Show items");
        locationSpecifiedCheckBox.setMnemonic('O');
        locationSpecifiedCheckBox.setToolTipText("Limit or extend your search by location");
        locationSpecifiedCheckBox.addActionListener(generalActionListener);
        locationSpecifiedCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                locationSpecifiedUpdated();
            }
        });
        locationTypeComboBox = new JComboBox(SearchOptionLocation.locationTypes);
        locationTypeComboBox.addActionListener(generalActionListener);
        locationTypeComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                locationTypeUpdated();
            }
        });
        locationOptionCountryComboBox = new JComboBox(Country.allCountries);
        locationOptionCountryComboBox.addActionListener(generalActionListener);
        locationPreferredComboBox = new JComboBox();
        locationPreferredComboBox.addActionListener(generalActionListener);
        JPanel locationOptionPanel = new JPanel(FLOW_LAYOUT_LEFT);
        locationOptionPanel.add(locationSpecifiedCheckBox);
        locationOptionPanel.add(locationTypeComboBox);
        locationOptionPanel.add(locationOptionCountryComboBox);
        locationOptionPanel.add(locationPreferredComboBox);
        return locationOptionPanel;
    }

    /**
     * Enables or disables all three location combos together from the checkbox; it runs on
     * checkbox clicks and from setFields, so the state is synced only when one of those happens.
     */
    private void locationSpecifiedUpdated() {
        boolean enabled = locationSpecifiedCheckBox.isSelected();
        locationTypeComboBox.setEnabled(enabled);
        locationOptionCountryComboBox.setEnabled(enabled);
        locationPreferredComboBox.setEnabled(enabled);
    }

    /**
     * Index 2 of the location-type list is the preferred-location mode, matching case 2 in
     * getSearchGetter. In that mode the preferred combo replaces the country combo; indices 0 and
     * 1 show the country combo.
     */
    private void locationTypeUpdated() {
        boolean preferredVisible = locationTypeComboBox.getSelectedIndex() == 2;
        locationPreferredComboBox.setVisible(preferredVisible);
        locationOptionCountryComboBox.setVisible(!preferredVisible);
    }

    private JPanel createStoreTypePanel() {
        JPanel storeTypeOptionPanel = createStoreTypeOptionPanel();
        JPanel storeTypePanel = new JPanel(new BorderLayout());
        storeTypePanel.add(storeTypeOptionPanel, BorderLayout.WEST);
        return storeTypePanel;
    }

    private JPanel createStoreTypeOptionPanel() {
        mustBeStoreTypeCheckbox = new JCheckBox("Must be");
        mustBeStoreTypeCheckbox.setMnemonic('M');
        mustBeStoreTypeCheckbox.setToolTipText("Auction, Buy It Now, etc");
        mustBeStoreTypeCheckbox.addActionListener(generalActionListener);
        mustBeStoreTypeCheckbox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                mustBeStoreTypeUpdated();
            }
        });
        storeOptionComboBox = new JComboBox(StoreOption.allStoreOptions);
        storeOptionComboBox.setToolTipText("Specify the eBay buying format");
        // AUCTIONS is the default shown while the checkbox is off; setFields resets to it when the
        // stored option is ALL_ITEMS.
        storeOptionComboBox.setSelectedItem(StoreOption.AUCTIONS);
        storeOptionComboBox.addActionListener(generalActionListener);
        includeStoreItemsCheckBox = new JCheckBox("Include store items");
        includeStoreItemsCheckBox.setToolTipText("Filtered out by default");
        includeStoreItemsCheckBox.addActionListener(generalActionListener);
        JPanel storeTypeOptionPanel = new JPanel(FLOW_LAYOUT_LEFT);
        storeTypeOptionPanel.add(mustBeStoreTypeCheckbox);
        storeTypeOptionPanel.add(storeOptionComboBox);
        storeTypeOptionPanel.add(includeStoreItemsCheckBox);
        return storeTypeOptionPanel;
    }

    private JPanel createSellerTypePanel() {
        JPanel sellerTypeOptionPanel = createSellerTypeOptionPanel();
        JPanel sellerTypePanel = new JPanel(new BorderLayout());
        sellerTypePanel.add(sellerTypeOptionPanel, BorderLayout.WEST);
        return sellerTypePanel;
    }

    private JPanel createSellerTypeOptionPanel() {
        sellerTypeCheckbox = new JCheckBox("Seller Type must be");
        sellerTypeCheckbox.setMnemonic('M');
        sellerTypeCheckbox.setToolTipText("Private seller or Business - this is generally only offered on European eBay sites");
        sellerTypeCheckbox.addActionListener(generalActionListener);
        sellerTypeCheckbox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                sellerTypeUpdated();
            }
        });
        sellerOptionComboBox = new JComboBox(SellerType.validSellerTypes);
        sellerOptionComboBox.setToolTipText("Private seller or Business - this is generally only offered on European eBay sites");
        // PRIVATE is only the initial choice; it has no effect until the checkbox is ticked.
        sellerOptionComboBox.setSelectedItem(SellerType.PRIVATE);
        sellerOptionComboBox.addActionListener(generalActionListener);
        JPanel sellerTypeOptionPanel = new JPanel(FLOW_LAYOUT_LEFT);
        sellerTypeOptionPanel.add(sellerTypeCheckbox);
        sellerTypeOptionPanel.add(sellerOptionComboBox);
        return sellerTypeOptionPanel;
    }

    private void mustBeStoreTypeUpdated() {
        boolean enabled = mustBeStoreTypeCheckbox.isSelected();
        storeOptionComboBox.setEnabled(enabled);
    }

    private void sellerTypeUpdated() {
        boolean enabled = sellerTypeCheckbox.isSelected();
        sellerOptionComboBox.setEnabled(enabled);
    }

    private JPanel createSitePanel() {
        ebaySiteComboBox = new JComboBox(EbaySite.VALUES);
        ebaySiteComboBox.setToolTipText("Choose the ebay site you'd like to search");
        // The default site is selected before the site listener is added, so ebaySiteUpdated does
        // not run during construction, before the location and seller controls it touches exist.
        ebaySiteComboBox.setSelectedItem(EbaySite.defaultEbaySite);
        ebaySiteComboBox.addActionListener(generalActionListener);
        ebaySiteComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ebaySiteUpdated();
            }
        });
        JLabel useLabel = new JLabel("Use : ");
        useLabel.setDisplayedMnemonic('U');
        useLabel.setLabelFor(ebaySiteComboBox);
        JPanel sitePanel = new JPanel(FLOW_LAYOUT_LEFT);
        sitePanel.add(useLabel);
        sitePanel.add(ebaySiteComboBox);
        return sitePanel;
    }

    /**
     * Rebuilds the preferred-location choices for the chosen site and turns the seller-type option
     * on or off. removeAllItems and addItem can fire combo events, so inFlux suppresses them and
     * one updateSieve is sent at the end.
     */
    private synchronized void ebaySiteUpdated() {
        inFlux = true;

        locationPreferredComboBox.removeAllItems();
        EbaySite ebaySite = (EbaySite)ebaySiteComboBox.getSelectedItem();
        PreferredLocation[] prefLocations = ebaySite.getPreferredLocations().getPreferredLocations();
        for (int i = 0; i < prefLocations.length; i++) {
            PreferredLocation preferredLocation = prefLocations[i];
            locationPreferredComboBox.addItem(preferredLocation);
        }
        // When the site handles seller type, only the checkbox is re-enabled and its selection is
        // left as it was.
        if (ebaySite.handlesSellerType()) {
            sellerTypeCheckbox.setEnabled(true);
        } else {
            sellerTypeCheckbox.setEnabled(false);
            // setSelected does not fire action listeners, so sellerTypeUpdated is called directly
            // to disable the seller combo as well.
            sellerTypeCheckbox.setSelected(false);
            sellerTypeUpdated();
        }

        inFlux = false;
        updateSieve();
    }

    private JPanel createCatIdPanel() {
        onlySearchInCategoriesCheckBox = new JCheckBox("Only search in category : ");
        onlySearchInCategoriesCheckBox.setMnemonic('L');
        onlySearchInCategoriesCheckBox.setToolTipText("Can greatly help to narrow down your search");
        onlySearchInCategoriesCheckBox.addActionListener(generalActionListener);

        // Width is 9 columns; the text is parsed by Category.getCategories only when the checkbox
        // is ticked.
        catIdField = new JTextField("", 9);
        catIdField.setToolTipText("A category ID from eBay");
        catIdField.addFocusListener(generalFocusAdapter);
        JPanel catIdPanel = new JPanel(FLOW_LAYOUT_LEFT);
        catIdPanel.add(onlySearchInCategoriesCheckBox);
        catIdPanel.add(catIdField);

        return catIdPanel;
    }

    private JPanel createItemFiltersLinePanel() {
        onlyPayPalCheckBox = new JCheckBox("Must accept PayPal");
        onlyPayPalCheckBox.setMnemonic('P');
        onlyPayPalCheckBox.setToolTipText("Only get auctions where the user accepts PayPal");
        // Index 12 is the capital 'P' of "PayPal". Without it the mnemonic would underline the
        // first 'p', in "accept" at index 9.
        onlyPayPalCheckBox.setDisplayedMnemonicIndex(12);
        onlyPayPalCheckBox.addActionListener(generalActionListener);

        saleItemsCheckBox = new JCheckBox("Sale Items");
        saleItemsCheckBox.setMnemonic('I');
        saleItemsCheckBox.setToolTipText("Only get items on sale");
        saleItemsCheckBox.addActionListener(generalActionListener);

        quantityGreaterThanOneCheckBox = new JCheckBox("Quantity greater than 1");
        quantityGreaterThanOneCheckBox.setMnemonic('Q');
        quantityGreaterThanOneCheckBox.setToolTipText("Only get lot auctions");
        quantityGreaterThanOneCheckBox.addActionListener(generalActionListener);

        freeShippingCheckBox = new JCheckBox("Free Shipping");
        freeShippingCheckBox.setMnemonic('R');
        freeShippingCheckBox.setToolTipText("Only get items specifically marked with free shipping");
        freeShippingCheckBox.addActionListener(generalActionListener);

        completedItemsCheckBox = new JCheckBox("Completed Items");
        completedItemsCheckBox.setToolTipText("Only get auctions that have ended");
        completedItemsCheckBox.addActionListener(generalActionListener);

        JPanel itemFiltersLinePanel = new JPanel(FLOW_LAYOUT_LEFT);
        itemFiltersLinePanel.add(onlyPayPalCheckBox);
        itemFiltersLinePanel.add(saleItemsCheckBox);
        itemFiltersLinePanel.add(quantityGreaterThanOneCheckBox);
        itemFiltersLinePanel.add(freeShippingCheckBox);
        itemFiltersLinePanel.add(completedItemsCheckBox);
        return itemFiltersLinePanel;
    }

    private JPanel createConditionLinePanel() {
        conditionNewCheckBox = new JCheckBox("New");
        conditionNewCheckBox.setToolTipText("Only get items where seller has marked them as New");
        conditionNewCheckBox.addActionListener(generalActionListener);

        conditionUsedCheckBox = new JCheckBox("Used");
        conditionUsedCheckBox.setToolTipText("Only get items where seller has marked them as Used");
        conditionUsedCheckBox.addActionListener(generalActionListener);

        conditionUnspecifiedCheckBox = new JCheckBox("Unspecified");
        conditionUnspecifiedCheckBox.setToolTipText("Only get items where seller has not specified the condition");
        conditionUnspecifiedCheckBox.addActionListener(generalActionListener);

        JPanel conditionLinePanel = new JPanel(FLOW_LAYOUT_LEFT);
        conditionLinePanel.add(new JLabel("Condition : "));
        conditionLinePanel.add(conditionNewCheckBox);
        conditionLinePanel.add(conditionUsedCheckBox);
        conditionLinePanel.add(conditionUnspecifiedCheckBox);

        return conditionLinePanel;
    }

    private JPanel createPriceLinePanel() {
        minPriceTextField = new JTextField("", 4);
        minPriceTextField.setToolTipText("Only get auctions greater than or equal to this amount");
        minPriceTextField.addFocusListener(generalFocusAdapter);
        JLabel minPriceLabel = new JLabel("Min price : ");
        minPriceLabel.setDisplayedMnemonic('N');
        minPriceLabel.setLabelFor(minPriceTextField);
        maxPriceTextField = new JTextField("", 4);
        maxPriceTextField.setToolTipText("Only get auctions with prices less than or equal to this amount");
        maxPriceTextField.addFocusListener(generalFocusAdapter);
        JLabel maxPriceLabel = new JLabel("    Max price : ");
        maxPriceLabel.setDisplayedMnemonic('X');
        maxPriceLabel.setLabelFor(maxPriceTextField);

        bestOfferCheckBox = new JCheckBox("Best Offer");
        bestOfferCheckBox.setToolTipText("Only get BINs where you can make an offer");
        bestOfferCheckBox.addActionListener(generalActionListener);

        JPanel priceLinePanel = new JPanel(FLOW_LAYOUT_LEFT);
        priceLinePanel.add(minPriceLabel);
        priceLinePanel.add(minPriceTextField);
        priceLinePanel.add(maxPriceLabel);
        priceLinePanel.add(maxPriceTextField);
        priceLinePanel.add(bestOfferCheckBox);
        return priceLinePanel;
    }

    private void addCategoryIdToTextField(String catId) {
        if (catId != null) {
            catIdField.setText(catId);
        }
    }

    /**
     * Builds a new SearchGetter from the current control states; the panel keeps no reference to
     * it.
     */
    public SearchGetter getSearchGetter() {
        SearchGetter searchGetter = new SearchGetter();
        searchGetter.searchTerm = searchTermTextField.getText();
        searchGetter.searchTermType = (String)searchTermTypeComboBox.getSelectedItem();
        searchGetter.includeDescription = includeDescriptionCheckBox.isSelected();
        searchGetter.onlyPayPal = onlyPayPalCheckBox.isSelected();
        searchGetter.freeShipping = freeShippingCheckBox.isSelected();
        searchGetter.completedItems = completedItemsCheckBox.isSelected();
        searchGetter.bestOffer = bestOfferCheckBox.isSelected();
        searchGetter.includeStoreItems= includeStoreItemsCheckBox.isSelected();
        searchGetter.saleItems= saleItemsCheckBox.isSelected();
        searchGetter.quantityGreaterThanOne= quantityGreaterThanOneCheckBox.isSelected();
        searchGetter.minPrice = minPriceTextField.getText();
        searchGetter.maxPrice = maxPriceTextField.getText();
        searchGetter.setExcludeWords(getListOfWords(excludeWordsTextField));
        searchGetter.sellerExclusionIds = getListOfWords(sellerExclusionIdsTextField);
        searchGetter.sellerExclusionOption = (String)sellerExclusionComboBox.getSelectedItem();
        searchGetter.ebaySite = (EbaySite)ebaySiteComboBox.getSelectedItem();
        // The combo value is provisional; it is replaced by ALL_ITEMS below when "Must be" is
        // unticked. For example, with the box unticked and the combo showing AUCTIONS, the result
        // is ALL_ITEMS.
        searchGetter.storeOption = (StoreOption)storeOptionComboBox.getSelectedItem();
        if (sellerTypeCheckbox.isSelected()) {
            searchGetter.sellerOptions.sellerType = (SellerType)sellerOptionComboBox.getSelectedItem();
        } else {
            // An unticked seller checkbox maps to UNSPECIFIED whatever the combo shows; setFields
            // reverses this mapping.
            searchGetter.sellerOptions.sellerType = SellerType.UNSPECIFIED;
        }
        if (!mustBeStoreTypeCheckbox.isSelected()) {
            searchGetter.storeOption = StoreOption.ALL_ITEMS;
        }
        // When unticked, categories keep whatever SearchGetter starts with, and the category text
        // is ignored.
        if (onlySearchInCategoriesCheckBox.isSelected()) {
            searchGetter.categories = Category.getCategories(catIdField.getText());
        }
        if(locationSpecifiedCheckBox.isSelected()) {
            // The country is read in every case but used only for indices 0 and 1; index 2 takes
            // the preferred-location combo instead.
            int locationIndex = locationTypeComboBox.getSelectedIndex();
            Country country = (Country)locationOptionCountryComboBox.getSelectedItem();
            switch(locationIndex) {
                case 0:
                    searchGetter.searchOptionLocation.setLocatedIn(country);
                    break;
                case 1:
                    searchGetter.searchOptionLocation.setAvailableTo(country);
                    break;
                case 2:
                    PreferredLocation preferredLocation = (PreferredLocation)locationPreferredComboBox.getSelectedItem();
                    searchGetter.searchOptionLocation.setPreferredLocation(preferredLocation);
                    break;
            }
        }
        searchGetter.conditionOptions.conditionNew = this.conditionNewCheckBox.isSelected();
        searchGetter.conditionOptions.conditionUsed = this.conditionUsedCheckBox.isSelected();
        searchGetter.conditionOptions.conditionUnspecified = this.conditionUnspecifiedCheckBox.isSelected();
        return searchGetter;
    }

    /**
     * Trims the field text and, only if it contains a comma, turns commas into spaces and passes
     * the result through StringUtils.collapseWhitespace. For example, " a, b ,c " becomes "a  b
     * c" before collapsing. Text without commas keeps its inner spacing as typed, and empty text
     * returns "".
     */
    private String getListOfWords(JTextField field) {
        String words = field.getText();
        words = words.trim();
        if (words.contains(",")) {
            words = words.replace(',',' ');
            words = StringUtils.collapseWhitespace(words);
        }
        return words;
    }

    /**
     * Loads a saved search into the controls. It requires s.categories and s.searchOptionLocation
     * to be non-null. inFlux is set only within the ebaySiteUpdated call, so later combo
     * selections here can still reach the listener.
     */
    public void setFields(SearchGetter s) {
        // The site goes first because ebaySiteUpdated refills the preferred-location list, and the
        // preferred location selected below must already be in that list. The explicit call
        // refills it even when the selection does not change.
        ebaySiteComboBox.setSelectedItem(s.ebaySite);
        ebaySiteUpdated();
        searchTermTextField.setText(s.searchTerm);
        searchTermTypeComboBox.setSelectedItem(s.searchTermType);
        includeDescriptionCheckBox.setSelected(s.includeDescription);
        onlyPayPalCheckBox.setSelected(s.onlyPayPal);
        freeShippingCheckBox.setSelected(s.freeShipping);
        completedItemsCheckBox.setSelected(s.completedItems);
        bestOfferCheckBox.setSelected(s.bestOffer);
        includeStoreItemsCheckBox.setSelected(s.includeStoreItems);
        saleItemsCheckBox.setSelected(s.saleItems);
        quantityGreaterThanOneCheckBox.setSelected(s.quantityGreaterThanOne);
        minPriceTextField.setText(s.minPrice);
        maxPriceTextField.setText(s.maxPrice);
        excludeWordsTextField.setText(s.getExcludeWords());
        sellerExclusionComboBox.setSelectedItem(s.sellerExclusionOption);
        sellerExclusionIdsTextField.setText(s.sellerExclusionIds);
        // The checkbox is ticked only when at least one category is stored, and the field shows
        // their ids converted back to text.
        onlySearchInCategoriesCheckBox.setSelected(s.categories.size() > 0);
        catIdField.setText(Category.categoryListToIdList(s.categories));
        SearchOptionLocation searchOptionLocation = s.searchOptionLocation;
        locationSpecifiedCheckBox.setSelected(searchOptionLocation.isOptionBeingUsed());
        // For a non-editable combo, setSelectedItem ignores an object not in the list, leaving the
        // previous type selected.
        locationTypeComboBox.setSelectedItem(searchOptionLocation.getLocationType());

        // Exactly one branch runs, in this priority order; if none is set, both location combos
        // keep their current selection.
        if(searchOptionLocation.isLocatedInSet()) {
            locationOptionCountryComboBox.setSelectedItem(searchOptionLocation.getLocatedIn());
        } else if (searchOptionLocation.isAvailableToSet()) {
            locationOptionCountryComboBox.setSelectedItem(searchOptionLocation.getAvailableTo());
        } else if(searchOptionLocation.isPreferredLocationSet()) {
            locationPreferredComboBox.setSelectedItem(searchOptionLocation.getPreferredLocation());
        }
        // setSelected does not fire action listeners, so the enabled and visible states are
        // resynced by hand after the location controls are restored.
        locationSpecifiedUpdated();
        locationTypeUpdated();
        // ALL_ITEMS is stored when no format is required, so it maps back to an unticked "Must be"
        // box with AUCTIONS shown as the default choice.
        boolean mustBeAnyStoreType = s.storeOption == StoreOption.ALL_ITEMS;
        mustBeStoreTypeCheckbox.setSelected(!mustBeAnyStoreType);
        if (mustBeAnyStoreType) {
            storeOptionComboBox.setSelectedItem(StoreOption.AUCTIONS);
        } else {
            storeOptionComboBox.setSelectedItem(s.storeOption);
        }
        if (s.sellerOptions.sellerType == SellerType.UNSPECIFIED) {
            sellerTypeCheckbox.setSelected(false);
            // The first seller type is shown while the option is off, so a stored UNSPECIFIED is
            // represented by the checkbox, not the combo.
            sellerOptionComboBox.setSelectedIndex(0);
        } else {
            sellerTypeCheckbox.setSelected(true);
            sellerOptionComboBox.setSelectedItem(s.sellerOptions.sellerType);
        }
        conditionNewCheckBox.setSelected(s.conditionOptions.conditionNew);
        conditionUsedCheckBox.setSelected(s.conditionOptions.conditionUsed);
        conditionUnspecifiedCheckBox.setSelected(s.conditionOptions.conditionUnspecified);

        // These final calls enable the store and seller combos to match the checkbox states just
        // set, since setSelected alone did not trigger them.
        mustBeStoreTypeUpdated();
        sellerTypeUpdated();
    }

    /**
     * Puts keyboard focus in the search-term field.
     */
    public void getFocus() {
        searchTermTextField.requestFocus();
    }

    /**
     * Uses case-sensitive String order of the two search terms: "Zed" sorts before "apple" because
     * uppercase letters come first. Any non-panel argument throws ClassCastException.
     */
    public int compareTo(Object object) {
        SearchGetterPanel other = (SearchGetterPanel)object;
        return this.searchTermTextField.getText().compareTo(other.searchTermTextField.getText());
    }
}
