/*
 * Throws an exception on the event thread and checks that the default handler shows an "Error!"
 * dialog naming it. Its copy button must put the same text on the system clipboard and confirm
 * with a "Message" dialog, and both dialogs must close.
 */
package garrara.auctionsieve;

import static garrara.auctionsieve.Gui.answer;
import static garrara.auctionsieve.Gui.dialog;
import static garrara.auctionsieve.Gui.find;
import static garrara.auctionsieve.Gui.later;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/** An uncaught error on the event thread, with the handler registered as AuctionSieve.main does. Needs a display. */
class GenericExceptionHandlerTest
{
	@Test
	void uncaughtErrorShowsTheErrorDialog() throws Exception
	{
		Thread.setDefaultUncaughtExceptionHandler(new GenericExceptionHandler());
		later(() -> {
			throw new IllegalStateException("broken");
		});
		JDialog error = dialog("Error!");
		find(error, JLabel.class, "java.lang.IllegalStateException: broken");

		// Queued with later, because the click opens a modal dialog that would block this thread.
		later(find(error, JButton.class, "Copy to clipboard")::doClick);
		answer(dialog("Message"), "OK");
		String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertTrue(copied.contains("java.lang.IllegalStateException: broken"), copied);
		answer(error, "OK");
	}
}
