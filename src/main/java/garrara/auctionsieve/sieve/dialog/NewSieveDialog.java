/*
 * Shows the sieve dialog for a new sieve and, on OK, builds a Sieve from the entered name,
 * categories and search getters, saves it and reports it to the main window.
 */
package garrara.auctionsieve.sieve.dialog;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.sieve.Sieve;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class NewSieveDialog extends SieveDialog
{
    public NewSieveDialog(JFrame owner)
    {
        super(owner);
    }

    protected Sieve showAndGetNewSieve()
    {
    	// Request focus for the search field shortly after the dialog is shown.
        new Thread(new Runnable()
        {
        	public void run()
        	{
        		try
        		{
					// show() below blocks until the dialog closes, so focus is requested from this
					// thread after a short delay; interruption and other exceptions are ignored.
					Thread.sleep(300L);
					searchTextField.requestFocus();
				}
        		catch (Exception e) { }
        	}
        }).start();
    	
        if (show() == JOptionPane.OK_OPTION)
        	return createNewSieve();
        else
        	return null;
    }

	protected Sieve createNewSieve()
	{
		String sieveName = getSieveName();
		ArrayList categories = getCategories();
		Sieve sieve = new Sieve(sieveName, categories);
		sieve.searchGetters = getSearchGetters();
		// Saved before the main window is told, and that notice is skipped when no main window
		// exists.
		sieve.save();
			
		if (AuctionSieve.ui != null)
			AuctionSieve.ui.sieveCreated(sieve);
		
		return sieve;
	}
}
