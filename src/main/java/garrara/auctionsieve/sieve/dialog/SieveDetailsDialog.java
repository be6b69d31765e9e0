/*
 * Lets the user rename a sieve and edit its tags in a modal option pane, then writes back only
 * what changed. The sieve's fields are set in place and saved once if either differs. A change of
 * tags alone is reported to the main window here; a rename is left to the caller.
 */
package garrara.auctionsieve.sieve.dialog;

import garrara.auctionsieve.sieve.Sieve;
import garrara.auctionsieve.ui.AuctionSieveUI;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * File > Sieve details...: renames the sieve and edits its tags. The Sieves menu groups sieves by
 * tag.
 */
public class SieveDetailsDialog
{
    /**
     * Index 0 is "OK", which is the value of JOptionPane.OK_OPTION.
     */
    final static Object[] optionNames = new Object[] { "OK", "Cancel" };

    private final AuctionSieveUI ui;

    public SieveDetailsDialog(AuctionSieveUI ui)
    {
        this.ui = ui;
    }

    /**
     * On OK a changed name or changed tags are saved. The caller handles a rename; a change of tags
     * alone is passed to the main window here so the Sieves menu is rebuilt.
     */
    public void show(Sieve sieve)
    {
        JTextField nameTextField = new JTextField(sieve.name, 30);
        JTextField tagsTextField = new JTextField(sieve.tags, 30);

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 2, 2, 2);
        c.gridx = 0;
        c.gridy = 0;
        panel.add(new JLabel("Name :"), c);
        c.gridx = 1;
        panel.add(nameTextField, c);
        c.gridx = 0;
        c.gridy = 1;
        panel.add(new JLabel("Tags :"), c);
        c.gridx = 1;
        panel.add(tagsTextField, c);
        c.gridy = 2;
        panel.add(new JLabel("separate tags with spaces"), c);

        int result = JOptionPane.showOptionDialog(ui, panel, "Sieve details", JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.PLAIN_MESSAGE, null, optionNames, optionNames[0]);
        // The result is the index of the chosen option, so Cancel gives 1 and closing the pane
        // gives -1; both leave the sieve untouched.
        if (result != JOptionPane.OK_OPTION)
            return;

        boolean nameChanged = false;
        String newName = nameTextField.getText().trim();
        // A blank name keeps the old one, so a sieve is never renamed to empty.
        if (newName.length() > 0 && !newName.equals(sieve.name))
        {
            sieve.name = newName;
            nameChanged = true;
        }

        // the menu splits tags on single spaces
        boolean tagsChanged = false;
        // For example "  rare   coins " becomes "rare coins"; an empty field clears the tags.
        String newTags = tagsTextField.getText().trim().replaceAll("\\s+", " ");
        if (!newTags.equals(sieve.tags))
        {
            sieve.tags = newTags;
            tagsChanged = true;
        }

        // One save covers a rename, a tag change or both.
        if (nameChanged || tagsChanged)
            sieve.save();
        if (tagsChanged && !nameChanged)
            ui.sieveNameChanged(sieve);
    }
}
