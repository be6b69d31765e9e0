/*
 * Shows a tip-of-the-day panel in a modal plain message dialog, cycling through a fixed list of
 * tip strings. The tip index and the show-on-startup flag live on the shared options object, so
 * they persist between runs once show() saves them. The constructor only builds the components.
 * show() loads the current flag and tip, blocks until the dialog is closed, then advances the
 * index and writes the checkbox back. The Previous and Next buttons change the index directly and
 * rely on setTipMessage to wrap it into range before it is used.
 */
package garrara.auctionsieve.ui;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TipOfTheDayDialog {

    /**
     * Root panel handed to the option pane in show(), with the title on top, the tip text in the
     * centre, and the checkbox and buttons below.
     */
    final JPanel mainPanel;
    final JTextArea tipMessage;
    /**
     * Its state is copied from the options on every show() and copied back only after the dialog
     * closes, so toggling it has no effect on the options until then.
     */
    final JCheckBox showTips;

    /**
     * Captured once when the dialog object is built; every change to the tip index and the startup
     * flag goes through this shared options object.
     */
    private final AuctionSieveOptions auctionSieveOptions = AuctionSieveOptions.instance;

    /**
     * Indexed by the options' tip number; with 17 entries the valid range is 0 to 16.
     */
    public static final String[] tips = {
        "You can highlight a word in an auction title with your mouse and add it to the Trash Word list using the button below. This will instantly filter unwanted items from your results!",
        "The Temporary Work Area is a subset of the main results. You can use it as a sanity check before creating a Trash Word.",
        "Creating Catch Words allows you to group similar items together. Create some and notice how this alters the results according to the order of the Catch Words.",
        "You can delete a Catch Word or Trash word - select the word and press the Delete key or right-click on the word and select 'Delete word' from the popup menu.",
        "You can use any search term that you would on eBay's site (ie one with lots of special syntax like braces, minuses, etc).",
        "Turning on the 'Ignore auctions already seen' filter will filter out all the auctions you've previously retrieved, for example the auctions that you looked at when you ran AuctionSieve yesterday or a few days ago.",
        "Clicking on a Catch Word or Trash word will make AuctionSieve find every auction title which contains that word. These results will appear in the Temporary Work Area below the main results.",
        "Catch and Trash words aren't just limited to single words - they can be phrases or any piece of text.",
        "You can rearrange the Catch Words to alter their significance - simply drag and drop them up and down. Any changes you make will be instantly reflected in the main results.",
        "Another way of adding items to your Watchlist is simply to copy any ebay item url from another program - AuctionSieve detects that you have copied the text and asks if you want to add it to your watchlist. Try it!",
        "When auctions in your Watchlist end, they automatically get transferred to your Price History. When you quit AuctionSieve, they will be automatically removed from your Watchlist - no more manual cleanup!",
        "In the Watchlist, you can highlight part of the title of an auction and all the matching auctions in your Price History will be displayed instantly along with the average price.",
        "To find the hidden bargains on eBay, activate the 'Show CatchWord weighting' option from the 'Sieve Actions' tab under the Tools->Options menu. See the 'Help->Catch Word Weighting' menu for more details.",
        "One way to use weighting is to create a very common Catch Word and place it high up in the order but with a low weighting (--). This will catch auctions which have non-specific titles and these are often where the bargains are hiding!",
        "If AuctionSieve appears to be having problems getting auctions, check out lotsorter.example. Ebay may have changed their page layout in such a way that you require an updated version of AuctionSieve.",
        "If you have a question, feature request, or just want to join in the chat, check out the AuctionSieve forums at http://www.lotsorter.example/forums/",
        "This is the last tip of the day! We hope you find lots of unbelievable bargains and save time with AuctionSieve! And don't forget to tell everyone you know about it! :-)"
    };

    public TipOfTheDayDialog() {

        final JLabel titleLabel = new JLabel("Did you know ... ?");

        // Six rows by thirty columns, word-wrapped and read-only, so long tips wrap inside the
        // scroll pane instead of widening the dialog.
        tipMessage = new JTextArea(6, 30);
        tipMessage.setLineWrap(true);
        tipMessage.setWrapStyleWord(true);
        tipMessage.setEditable(false);
        tipMessage.setBorder(BorderFactory.createEtchedBorder());

        final JScrollPane scrollPane = new JScrollPane(tipMessage);

        showTips = new JCheckBox("Show tips on startup");

        final JButton previousButton = new JButton("Previous tip");
        previousButton.setMnemonic(KeyEvent.VK_P);
        previousButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Decrementing from the first tip leaves the index at -1, which setTipMessage
                // wraps to the last tip.
                auctionSieveOptions.tipNumber--;
                setTipMessage();
            }
        });

        final JButton nextButton = new JButton("Next tip");
        nextButton.setMnemonic(KeyEvent.VK_N);
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Stepping past the last tip leaves the index at the array length, which
                // setTipMessage wraps to 0.
                auctionSieveOptions.tipNumber++;
                setTipMessage();
            }
        });

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        buttonPanel.add(showTips);
        buttonPanel.add(previousButton);
        buttonPanel.add(nextButton);

        mainPanel = new JPanel(new BorderLayout());

        mainPanel.add(titleLabel, BorderLayout.NORTH);
        mainPanel.add(scrollPane, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

    }

    /**
     * Wraps the stored index into range before indexing the array, so every caller can step it up
     * or down first without checking bounds.
     */
    private void setTipMessage() {
        ensureValidTipNumber();
        tipMessage.setText(tips[auctionSieveOptions.tipNumber]);
        // Scrolls back to the top so a long tip is not shown from wherever the caret was left by
        // the previous text.
        tipMessage.setCaretPosition(0);
    }

    /**
     * Wraps around rather than clamping: for the 17 tips, 17 becomes 0 and -1 becomes 16, so the
     * buttons cycle endlessly. Only a single step past either end is handled, which holds because
     * every change is followed by this check.
     */
    private void ensureValidTipNumber() {
        if (auctionSieveOptions.tipNumber >= tips.length)
            auctionSieveOptions.tipNumber = 0;
        else if (auctionSieveOptions.tipNumber < 0)
            auctionSieveOptions.tipNumber = tips.length - 1;
    }

    public void show() {
        // Reloads the flag on each call so the checkbox matches the options even if they changed
        // since the last showing.
        showTips.setSelected(auctionSieveOptions.showTipsOnStartup);
        setTipMessage();

        // Blocks until the user closes the dialog; meanwhile the buttons update the text through
        // their listeners.
        JOptionPane.showMessageDialog(AuctionSieve.ui, mainPanel, "Tip of the Day", JOptionPane.PLAIN_MESSAGE);

        // next time the dialog is shown, show the next tip in sequence
        auctionSieveOptions.tipNumber++;
        auctionSieveOptions.showTipsOnStartup = showTips.isSelected();
        // Persists both the advanced index and the flag; the saved index may equal tips.length and
        // is only wrapped to 0 when the next tip is displayed.
        auctionSieveOptions.save();
    }
}
