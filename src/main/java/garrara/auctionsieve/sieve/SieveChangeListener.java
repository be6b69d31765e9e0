/*
 * Single-method callback fired on each change to a search setting, with a shared empty
 * implementation as default.
 */
package garrara.auctionsieve.sieve;

/**
 * Told whenever a setting of the sieve's searches is changed in a search panel.
 */
public interface SieveChangeListener
{
	/** Does nothing, so a holder never needs a null check. */
	public static final SieveChangeListener NULL = new SieveChangeListener()
	{
		public void sieveChanged()
		{
		}
	};

	public void sieveChanged();
}
