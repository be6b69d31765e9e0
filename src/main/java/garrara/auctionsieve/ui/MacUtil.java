/*
 * Each method reads the isAtLeastMac109 flag of AuctionSieveEnvironment on every call and forwards
 * the runnable to Mac109Util or MacOldUtil, so callers need not know which API the running system
 * offers.
 */
package garrara.auctionsieve.ui;

import garrara.auctionsieve.AuctionSieveEnvironment;

//Picks the Mac 10.9 or later handlers, or the older ones, as appropriate.
public class MacUtil {
	
	public static void addQuitHandler(Runnable runnable) {
		if (AuctionSieveEnvironment.getInstance().isAtLeastMac109) {
			Mac109Util.addQuitHandler(runnable);
		} else {
			MacOldUtil.addQuitHandler(runnable);
		}					
	}

	public static void addAboutHandler(Runnable runnable) {
		if (AuctionSieveEnvironment.getInstance().isAtLeastMac109) {
			Mac109Util.addAboutHandler(runnable);
		} else {
			MacOldUtil.addAboutHandler(runnable);			
		}		
	}
	
	public static void addPreferencesHandler() {
		//There is no preferences handler for older Macs.
		if (AuctionSieveEnvironment.getInstance().isAtLeastMac109) {
			Mac109Util.addPreferencesHandler();
		}		
	}
}
