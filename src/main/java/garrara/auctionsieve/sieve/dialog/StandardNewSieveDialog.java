/*
 * Opens the new-sieve dialog owned by the main window; constructor and showAndGetNewSieve both
 * defer entirely to NewSieveDialog.
 */
package garrara.auctionsieve.sieve.dialog;

import garrara.auctionsieve.sieve.Sieve;
import garrara.auctionsieve.ui.AuctionSieveUI;

/**
 * File > New Sieve...
 */
public class StandardNewSieveDialog extends NewSieveDialog
{
    public StandardNewSieveDialog(AuctionSieveUI ui)
    {
        super(ui);
    }

    @Override
    public Sieve showAndGetNewSieve()
    {
        return super.showAndGetNewSieve();
    }
}
