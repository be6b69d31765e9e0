/*
 * Installs the same three handlers as Java9Util, but through Application.getApplication() and
 * without any support check. Quit is posted to the event dispatch thread, about runs the given
 * runnable on the delivering thread, and preferences opens a fresh OptionsDialog each time.
 */
package garrara.auctionsieve.ui;

import com.apple.eawt.AboutHandler;
import com.apple.eawt.AppEvent;
import com.apple.eawt.Application;
import com.apple.eawt.PreferencesHandler;
import com.apple.eawt.QuitHandler;
import com.apple.eawt.QuitResponse;

import garrara.auctionsieve.ui.optionsdialog.OptionsDialog;

import javax.swing.SwingUtilities;

//Registers application handlers through com.apple.eawt, used on Mac 10.9 and later.
public class Mac109Util {
	
	public static void addQuitHandler(final Runnable quitRunner) {
		Application.getApplication().setQuitHandler(new QuitHandler() {
			@Override
			public void handleQuitRequestWith(AppEvent.QuitEvent evt, QuitResponse response) {
				// The response argument is unused, so shutdown is left entirely to quitRunner.
				SwingUtilities.invokeLater(quitRunner);
			}
		});					
	}

	public static void addAboutHandler(final Runnable whatToDo) {
		Application.getApplication().setAboutHandler(new AboutHandler() {
			@Override
			public void handleAbout(AppEvent.AboutEvent event) {
				whatToDo.run();
			}
		});	
	}

	public static void addPreferencesHandler() {
		Application.getApplication().setPreferencesHandler(new PreferencesHandler() {
			@Override
			public void handlePreferences(AppEvent.PreferencesEvent event) {
				new OptionsDialog().show();
			}
		});
	}
}
