/*
 * Shows the new-sieve dialog on a first run, with a welcome line above the fields and its own
 * title, and returns what the inherited dialog gives.
 */
package garrara.auctionsieve.sieve.dialog;

import garrara.auctionsieve.sieve.Sieve;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * The dialog of a first run, shown before the main window exists.
 */
public class FirstTimeNewSieveDialog extends NewSieveDialog
{
    public FirstTimeNewSieveDialog()
    {
        // No owner is passed, since no main window exists yet.
        super(null);
        panel.add(new JLabel("Welcome to AuctionSieve! Create your first sieve: enter a search term."), BorderLayout.NORTH);
    }

    @Override
    protected String getTitle()
    {
        return "Create your first sieve";
    }

    @Override
    public Sieve showAndGetNewSieve()
    {
        return super.showAndGetNewSieve();
    }
}
