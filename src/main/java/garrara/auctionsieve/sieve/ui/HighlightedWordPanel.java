package garrara.auctionsieve.sieve.ui;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.sieve.CatchWord;
import garrara.ui.HighlightListener;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * A panel that lets the user work with a currently highlighted word.
 */
public class HighlightedWordPanel {

    /** The main panel containing all controls. */
    private JPanel panel;

    /** Mnemonic for working with the highlighted field. */
    private JLabel wordLabel;

    /** Contains the word that is currently highlighted. */
    private JTextField highlightedWordTextField;

    /** The button that will add the word to the current table of catch words. */
    private JButton addToCatchButton;

    /** The button that will add the word to the table of trash words. */
    private JButton addToTrashButton;

    /** Find all occurrences of the word and display them. */
    private JButton findWordButton;

    private SievePanel sievePanel;

    /** the word currently highlighted in the textfield */
    public String currentHighlightedWord = "";

    /** Event listeners interested in any highlight events. */
    private ArrayList<HighlightListener> highlightListeners;

    /**
     * @param sievePanel
     *            the current sieve
     */
    public HighlightedWordPanel(SievePanel sievePanel) {
        // The text field is created before the label because setLabelFor needs it, and the layout
        // comes last because it adds every component.
        highlightListeners = new ArrayList<HighlightListener>();
        this.sievePanel = sievePanel;
        createHighlightedWordTextField();
        createWordLabel();
        createAddToCatchButton();
        createAddToTrashButton();
        createFindWordButton();
        layoutPanel();
    } // end constructor

    /**
     * Lays out the highlighted word panel with all the components.
     */
    private void layoutPanel() {
        panel = new JPanel();
        BoxLayout boxLayout = new BoxLayout(panel, BoxLayout.X_AXIS);
        panel.setLayout(boxLayout);
        // The field may shrink to 50 pixels wide but never grows past 500. The horizontal glue
        // added last takes up any extra width.
        Dimension d = highlightedWordTextField.getPreferredSize();
        d.width = 50;
        highlightedWordTextField.setMinimumSize(d);
        d = new Dimension();
        d.setSize(highlightedWordTextField.getPreferredSize());
        d.width = 500;
        highlightedWordTextField.setPreferredSize(d);
        highlightedWordTextField.setMaximumSize(d);
        panel.add(wordLabel);
        panel.add(highlightedWordTextField);
        panel.add(addToCatchButton);
        panel.add(addToTrashButton);
        panel.add(findWordButton);
        panel.add(Box.createHorizontalGlue());
    } // end layoutPanel

    /**
     * Create the mnemonic for the highlighted word text field.
     */
    private void createWordLabel() {
        wordLabel = new JLabel("  Word : ");
        // Alt+W moves focus to the highlighted word field through this label.
        wordLabel.setDisplayedMnemonic(KeyEvent.VK_W);
        wordLabel.setLabelFor(highlightedWordTextField);
    } // end createWordLabel

    /**
     * Create all listeners within the text field.
     */
    private void createHighlightedWordTextField() {
        highlightedWordTextField = new JTextField(25);

        // Both the caret and key listeners call checkHighlightedWordChanged; repeat calls do
        // nothing unless the text actually changed.
        highlightedWordTextField.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent ce) {
                checkHighlightedWordChanged();
            }
        });
		highlightedWordTextField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				checkHighlightedWordChanged();
				// redisplay on the fly
				String word = highlightedWordTextField.getText()
						.toLowerCase();
				// Runs on every key release, including keys that leave the text unchanged, and
				// always searches with the lowercased text.
				redisplaySingleWordResultsOnTheFly(word);

			} // end keyReleased
		});
		highlightedWordTextField.addActionListener(new ActionListener() {
			/** This is invoked when the user clicks the ENTER key. */
			public void actionPerformed(ActionEvent e) {
				// redisplay on the fly
				String word = highlightedWordTextField.getText()
						.toLowerCase();
				redisplaySingleWordResultsOnTheFly(word);
			} // end actionPerformed
		});
    } // end createHighlightedWordTextField

    /**
     * Creates the button that adds the highlighted word to the catch words
     * table.
     */
    private void createAddToCatchButton() {
        addToCatchButton = new JButton("Add to Catch Words");
        addToCatchButton.setMnemonic(KeyEvent.VK_C);
        addToCatchButton.setToolTipText("Add the word to the list of Catch "
                + "Words and refilter the main results");
        // All action buttons start disabled. checkHighlightedWordChanged enables Catch and Trash
        // once the text is non-empty.
        addToCatchButton.setEnabled(false);
        addToCatchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // need to add the Catch Word to the collection
                // the newly typed-in Catch Word
                String catchWordString = highlightedWordTextField.getText()
                        .toLowerCase();
                // The buttons are enabled for whitespace-only text, so blank input is rejected
                // here as well.
                if (catchWordString.trim().length() == 0) {
                    JOptionPane.showMessageDialog(AuctionSieve.ui,
                            "Please select some text or " + "type a word");
                    return;
                }
                // need to check current collection in case the user typed in
                // something previously entered.
                CatchWord existingCatchWord = sievePanel.sieve.getCatchWordDB()
                        .getKeywordFromValue(catchWordString);
                if (existingCatchWord != null) {
                    // already exists - select the existing word
                    sievePanel.wordListsPanel
                            .selectCatchWord(existingCatchWord);
                    JOptionPane.showMessageDialog(AuctionSieve.ui,
                            "That Catch Word already exists");
                } else {
                    // already a trash word?
                    if (sievePanel.sieve.getTrashWordDB().trashWords
                            .contains(catchWordString)) {
                        // select the current word in trash
                        sievePanel.wordListsPanel
                                .selectTrashWord(catchWordString);
                        // ask to move it from trash to catch
                        int choice = JOptionPane.showConfirmDialog(
                                AuctionSieve.ui, "This is already a Trash word. "
                                        + "Remove from Trash words "
                                        + "and add to Catch Words?",
                                "Move from Trash to Catch?",
                                JOptionPane.YES_NO_OPTION);
                        // Answering No leaves the word in the trash list and adds nothing.
                        if (choice == JOptionPane.YES_OPTION) {
                            // remove from trash and add to catch
                            sievePanel.wordListsPanel
                                    .removeTrashWord(catchWordString);
                            // The trash entry is removed first, so the word is never left in both
                            // lists.
                            addCatchWord(catchWordString);
                        }
                    } else {
                        addCatchWord(catchWordString);
                    }
                }
                // Focus goes back to the field after every outcome so the user can keep typing.
                highlightedWordTextField.requestFocus();
            } // end actionPerformed
        }); // end addActionListener
    } // end createAddToCatchButton

    /**
     * Add a new Catch Word and refilter.
     * 
     * @param catchWordString
     *            the catch word to add
     */
    private void addCatchWord(String catchWordString) {
        // The refilter must come before the scroll, because the new catch word only has a row in
        // the results after refiltering.
        CatchWord newCatchWord = sievePanel.wordListsPanel
                .addCatchWord(catchWordString);
        sievePanel.filteredResultsPanel.refilterMainResults();
        // scroll to the new item if desired
        if (AuctionSieveOptions.instance.scrollToCatchWordOnAdd) {
            sievePanel.filteredResultsPanel
                    .ensureFilteredCatchWordIsVisible(newCatchWord);
        }
    } // end addCatchWord

    /**
     * Creates the button that adds the highlighted word to the trash words
     * table and the Main Results table.
     */
    private void createAddToTrashButton() {
        addToTrashButton = new JButton("Add to Trash words");
        addToTrashButton.setMnemonic(KeyEvent.VK_T);
        // Index 7 underlines the capital T of "Trash" rather than the first 't', which is in "to"
        // at index 4.
        addToTrashButton.setDisplayedMnemonicIndex(7);
        addToTrashButton
                .setToolTipText("Add the word to the list of Trash"
                        + " words and refilter the main results");
        addToTrashButton.setEnabled(false);
        addToTrashButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // need to add the Trash Word to the collection
                // the newly typed-in Trash Word
                String trashWordString = highlightedWordTextField.getText()
                        .toLowerCase();
                if (trashWordString.trim().length() == 0) {
                    JOptionPane.showMessageDialog(AuctionSieve.ui,
                            "Please select some text or " + "type a word");
                    return;
                }
                // need to check current collection in case the user typed in
                // something previously entered.
                if (sievePanel.sieve.getTrashWordDB().trashWords
                        .contains(trashWordString)) {
                    // already exists - select the existing word
                    sievePanel.wordListsPanel.selectTrashWord(trashWordString);
                    JOptionPane.showMessageDialog(AuctionSieve.ui,
                            "That Trash word already exists");
                } else {
                    // already a catch word?
                    CatchWord existingCatchWord = sievePanel.sieve
                            .getCatchWordDB().getKeywordFromValue(
                                    trashWordString);
                    if (existingCatchWord != null) {
                        // There is an existing catch word - select the existing
                        // word in the
                        // catch words table
                        sievePanel.wordListsPanel
                                .selectCatchWord(existingCatchWord);
                        // Answering No leaves the word as a catch word and the trash list
                        // unchanged.
                        int choice = JOptionPane.showConfirmDialog(
                                AuctionSieve.ui, "This is already a Catch Word. "
                                        + "Remove from Catch Words "
                                        + "and add to Trash words?",
                                "Move from Catch to Trash?",
                                JOptionPane.YES_NO_OPTION);
                        if (choice == JOptionPane.YES_OPTION) {
                            // remove from catch
                            sievePanel.wordListsPanel
                                    .removeCatchWord(existingCatchWord);
                            // add to trash
                            sievePanel.wordListsPanel
                                    .addTrashWord(trashWordString);
                            // refilter
                            sievePanel.filteredResultsPanel
                                    .refilterMainResults();
                        }
                    } else {
                        // just add the word to Trash and refilter
                        sievePanel.wordListsPanel.addTrashWord(trashWordString);
                        // Refilters so items containing the new trash word drop out of the
                        // results.
                        sievePanel.filteredResultsPanel.refilterMainResults();
                    }
                }
                highlightedWordTextField.requestFocus();
            } // end actionPerformed
        }); // end addActionListener
    } // end createAddToTrashButton

    /**
     * Creates the button that displays all occurrences of the typed word in a
     * new table.
     */
    private void createFindWordButton() {
        findWordButton = new JButton("Find word");
        findWordButton.setMnemonic(KeyEvent.VK_D);
        findWordButton
                .setToolTipText("Find all the auctions that contain the word "
                        + "and display them in the Temporary Work Area below");
        findWordButton.setEnabled(false);
        findWordButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The button turns off after one use and is only re-enabled when a word is picked
                // from the single word table.
                findWordButton.setEnabled(false);
                String word = highlightedWordTextField.getText().toLowerCase();
                redisplaySingleWordResultsOnTheFly(word);
                highlightedWordTextField.requestFocus();
            } // end actionPerformed
        }); // end addActionListener
    } // end createFindWordButton

    /**
     * Whenever the highlighted word changes, enable or disable the buttons used
     * to add words and notify all highlight listeners.
     */
    private void checkHighlightedWordChanged() {
        // Compares the raw, un-lowercased text; listeners also receive the raw text.
        String highlightedWord = this.highlightedWordTextField.getText();
        if (!highlightedWord.equals(currentHighlightedWord)) {
            // the highlighted word has changed - enable or disable the buttons
            currentHighlightedWord = highlightedWord;
            boolean buttonsEnabled = (currentHighlightedWord.length() != 0);
            addToCatchButton.setEnabled(buttonsEnabled);
            addToTrashButton.setEnabled(buttonsEnabled);
            // Any change to the text turns Find off, even when the new text is non-empty.
            findWordButton.setEnabled(false);
            // alert all listeners that the highlight has changed
            Iterator<HighlightListener> iter = highlightListeners.iterator();
            while (iter.hasNext()) {
                HighlightListener listener = iter.next();
                listener.highlightChanged(highlightedWordTextField.getText());
            }
        }
    } // end checkHighlightedWordChanged

    /**
     * Allows the programmer to set the highlighted word from an external class,
     * rather than having that set by text selection within a text area.
     * 
     * @param newWord
     *            the word that will be displayed in the text field for word
     *            highlighting.
     */
    public void setHighlightedWord(String newWord) {
        // newWord is passed to the search as given, not lowercased as on the key and Enter paths.
        highlightedWordTextField.setText(newWord);
        checkHighlightedWordChanged();
        redisplaySingleWordResultsOnTheFly(newWord);
    } // end setHighlightedWord

    /**
     * Allows the user to choose a word from the table of Single Word Results.
     * Clicking on the word in the Single Word Results table notifies this class
     * that a single word result has been clicked.
     * 
     * @param singleWordResult
     *            the word that was just clicked in the Single Word Results
     *            table.
     */
    public void setHighlightedWordFromSingleWordTable(
            String singleWordResult) {
        highlightedWordTextField.setText(singleWordResult);
        checkHighlightedWordChanged();
        // This must come after checkHighlightedWordChanged, which would otherwise switch the Find
        // button off again; empty text leaves it off.
        if (singleWordResult.length() != 0) {
            // turn on the button to redisplay the same word results in the
            // temporary results area
            findWordButton.setEnabled(true);
        }
    } // end setHighlightedWordFromSingleWordTable

    /**
     * Redisplays the auctions that contain a single word.
     * 
     * @param word
     *            the word whose auctions need to be redisplayed
     */
    public void redisplaySingleWordResultsOnTheFly(String word) {
        sievePanel.singleWordResultsPanel.redisplaySingleWordResults(word);
    } // end redisplaySingleWordResultsOnTheFly

    /**
     * @return the current panel
     */
    public JPanel getPanel() {
        return panel;
    } // end getPanel

    /**
     * Allows other classes to listen for events when the highlighted word
     * changes.
     * 
     * @param l
     *            a class that implements a HighlightListener
     */
    public void addHighlightListener(HighlightListener l) {
        // Duplicates are not checked, so a listener added twice is notified twice. Listeners are
        // notified in the order they were added.
        highlightListeners.add(l);
    } // end addHighlightListener

} // end class HighlightedWordPanel
