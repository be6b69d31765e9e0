/*
 * Each method first checks that the desktop supports the action, so on platforms without it the
 * call installs nothing. Quit requests are posted to the event dispatch thread with invokeLater.
 * The about runnable runs directly on whichever thread delivers the event, and preferences always
 * opens a new OptionsDialog.
 */
package garrara.auctionsieve.ui;

import garrara.auctionsieve.ui.optionsdialog.OptionsDialog;

import java.awt.Desktop;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.PreferencesHandler;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;

import javax.swing.SwingUtilities;

//Registers application handlers through the java.awt.desktop API of Java 9 and later.
public class Java9Util {
	
	public static void addQuitHandler(final Runnable quitRunner) {
		if (Desktop.getDesktop().isSupported(Desktop.Action.APP_QUIT_HANDLER)) {
			Desktop.getDesktop().setQuitHandler(new QuitHandler() {
				@Override
				public void handleQuitRequestWith(QuitEvent event, QuitResponse response) {
					// The QuitResponse is neither confirmed nor cancelled here, so ending the
					// application is left to quitRunner.
					SwingUtilities.invokeLater(quitRunner);
				}
			});					
		}
	}

	public static void addAboutHandler(final Runnable whatToDo) {
		if (Desktop.getDesktop().isSupported(Desktop.Action.APP_ABOUT)) {
			Desktop.getDesktop().setAboutHandler(new AboutHandler() {
				@Override
				public void handleAbout(AboutEvent event) {
					whatToDo.run();
				}
			});
		}
	}

	public static void addPreferencesHandler() {
		if (Desktop.getDesktop().isSupported(Desktop.Action.APP_PREFERENCES)) {
			Desktop.getDesktop().setPreferencesHandler(new PreferencesHandler() {

				@Override
				public void handlePreferences(PreferencesEvent event) {
					new OptionsDialog().show();
				}
				
			});
		}
	}
}
