/*
 * Builds a two-row form for a new sieve's name and search term and shows it in an OK/Cancel option
 * pane. Subclasses add to the panel's north and may override the title. After show() returns OK,
 * the getters turn the typed text into a name, an empty category list and one search getter.
 */
package garrara.auctionsieve.sieve.dialog;

import garrara.auctionsieve.ebay.Category;
import garrara.auctionsieve.sieve.searchgetter.SearchGetter;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks for a sieve's name and search term in an OK/Cancel option pane. The owner may be null
 * before the main window exists.
 */
public class SieveDialog
{
    /**
     * Index 0 is "OK", matching JOptionPane.OK_OPTION.
     */
    final static Object[] optionNames = new Object[] { "OK", "Cancel" };

    private final JFrame owner;
    private final JTextField nameTextField = new JTextField(30);
    // created here: NewSieveDialog may focus it before show() is called
    protected JTextField searchTextField = new JTextField(30);
    // the fields sit in the centre, so subclasses can add above them
    protected final JPanel panel = new JPanel(new BorderLayout());

    public SieveDialog(JFrame owner)
    {
        this.owner = owner;

        // Labels sit in column 0 and fields in column 1, one row each, all anchored west.
        JPanel fieldsPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 2, 2, 2);
        c.gridx = 0;
        c.gridy = 0;
        fieldsPanel.add(new JLabel("Sieve name :"), c);
        c.gridx = 1;
        fieldsPanel.add(nameTextField, c);
        c.gridx = 0;
        c.gridy = 1;
        fieldsPanel.add(new JLabel("Search term :"), c);
        c.gridx = 1;
        fieldsPanel.add(searchTextField, c);

        panel.add(fieldsPanel, BorderLayout.CENTER);
    }

    /**
     * Returns JOptionPane.OK_OPTION when OK was chosen.
     */
    public int show()
    {
        // getTitle is called here, so a subclass's title is used. The result is the chosen
        // option's index: 0 for OK, 1 for Cancel, -1 when the pane is closed.
        return JOptionPane.showOptionDialog(owner, panel, getTitle(), JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.PLAIN_MESSAGE, null, optionNames, optionNames[0]);
    }

    protected String getTitle()
    {
        return "New Sieve";
    }

    /**
     * The name typed, else the search term, else "New sieve".
     */
    protected String getSieveName()
    {
        String name = nameTextField.getText().trim();
        // For example an empty name with the search term "brass lamp" names the sieve "brass
        // lamp"; both empty give "New sieve".
        if (name.length() == 0)
            name = searchTextField.getText().trim();
        if (name.length() == 0)
            name = "New sieve";
        return name;
    }

    protected ArrayList<Category> getCategories()
    {
        // No categories are chosen in this dialog, so the list is always empty.
        return new ArrayList<Category>();
    }

    protected ArrayList<SearchGetter> getSearchGetters()
    {
        SearchGetter searchGetter = new SearchGetter();
        // The search term is stored as typed, without the trimming applied when it serves as the
        // name.
        searchGetter.searchTerm = searchTextField.getText();
        ArrayList<SearchGetter> searchGetters = new ArrayList<SearchGetter>();
        searchGetters.add(searchGetter);
        return searchGetters;
    }
}
