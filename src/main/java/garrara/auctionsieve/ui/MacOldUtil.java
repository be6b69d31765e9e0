/*
 * Offers only quit and about handlers. The quit handler posts quitRunner to the event dispatch
 * thread before throwing, so control of shutdown passes to quitRunner, and the about handler runs
 * its runnable on the delivering thread.
 */
package garrara.auctionsieve.ui;

import com.apple.mrj.MRJAboutHandler;
import com.apple.mrj.MRJApplicationUtils;
import com.apple.mrj.MRJQuitHandler;

import javax.swing.SwingUtilities;

//Registers application handlers through the old com.apple.mrj API, used on Macs before 10.9.
public class MacOldUtil {
	
	public static void addQuitHandler(final Runnable quitRunner) {
		MRJApplicationUtils.registerQuitHandler(new MRJQuitHandler() {
			@Override
			public void handleQuit() {
				SwingUtilities.invokeLater(quitRunner);
				// Throwing here cancels the immediate quit
				throw new IllegalStateException("Waiting for stuff to finish");  
			}
		});					
	}

	public static void addAboutHandler(final Runnable whatToDo) {
		MRJApplicationUtils.registerAboutHandler(new MRJAboutHandler() {
			@Override
			public void handleAbout() {
				whatToDo.run();
			}
		});	
	}
}
