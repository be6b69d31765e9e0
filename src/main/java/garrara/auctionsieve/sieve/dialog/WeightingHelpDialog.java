/*
 * Shows fixed help text on catch word weighting in a read-only, word-wrapped, scrollable text area
 * inside an information message dialog.
 */
package garrara.auctionsieve.sieve.dialog;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Help > Catch Word weighting help.
 */
public class WeightingHelpDialog
{
    /**
     * Describes the rule AuctionResults.resort applies: the highest weight owns an item, ties go
     * to the earlier word, and groups follow list order. The symbols listed are those of Weight.
     */
    private static final String helpText =
        "Catch Words group your results: every item goes under the heading of a Catch Word found in "
        + "its title, and the groups appear in the order of the Catch Words list.\n\n"
        + "An item whose title contains several Catch Words belongs to only one of them. Weighting "
        + "decides which: the Catch Word with the highest weight owns the item. When the weights are "
        + "equal, the Catch Word higher up in the list wins. Weights never change the order of the "
        + "groups - that is always the list order, which you can change by dragging the words.\n\n"
        + "The weights, from lowest to highest, are: -- (very low), - (low), 0 (normal, the default), "
        + "+ (high) and ++ (very high).\n\n"
        + "To see and edit the weights, turn on 'Show CatchWord weighting' on the 'Sieve Actions' tab "
        + "of Tools->Options. A Weight column then appears in the Catch Words list; click a weight to "
        + "change it.\n\n"
        + "Example: create a very common Catch Word, place it high up in the list and give it the "
        + "weight --. Every Catch Word with a higher weight takes the items it shares with this one, so "
        + "its group keeps only the items with non-specific titles - often where the bargains are hiding!";

    public void show(Component parent)
    {
        // 14 rows by 50 columns sets the preferred size of the visible area; longer text scrolls.
        JTextArea textArea = new JTextArea(helpText, 14, 50);
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        // Wrapping at word boundaries keeps words whole across lines.
        textArea.setWrapStyleWord(true);
        // Puts the caret at the start so the scroll pane shows the top of the text first.
        textArea.setCaretPosition(0);

        JOptionPane.showMessageDialog(parent, new JScrollPane(textArea), "Catch Word weighting help",
            JOptionPane.INFORMATION_MESSAGE);
    }
}
