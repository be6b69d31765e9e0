/*
 * Test helpers that find Swing windows and components by title or text, and press buttons and menu
 * items from outside the event thread. Clicks go through later, while dialog, answer and until
 * poll every 20 ms and fail after 20 seconds. all walks the component tree recursively; find
 * filters its result by text, and menu walks the menu tree.
 */
package garrara.auctionsieve;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/**
 * Drives the program's windows from a test thread. Actions are queued on the event thread without
 * waiting, since the modal dialogs they open would block; the test then waits for what follows.
 */
public final class Gui
{
	/** Waits up to 20 seconds for the condition. */
	public static void until(Callable<Boolean> condition)
	{
		long end = System.currentTimeMillis() + 20000;
		try
		{
			// The timeout is checked only after a false result, so a condition that is already
			// true never fails. An exception from the condition becomes an IllegalStateException,
			// while the timeout's assertion error passes through unchanged.
			while (!condition.call())
			{
				assertTrue(System.currentTimeMillis() < end, "timed out");
				Thread.sleep(20);
			}
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static void later(Runnable r)
	{
		SwingUtilities.invokeLater(r);
	}

	/** The showing dialog with the title, once it shows. */
	public static JDialog dialog(String title)
	{
		JDialog[] found = new JDialog[1];
		until(() -> {
			// If several dialogs match, the last one in the window list wins.
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
					found[0] = (JDialog) w;
			return found[0] != null;
		});
		return found[0];
	}

	/** The components of the type in the container, in tree order. */
	public static <T extends Component> List<T> all(Container container, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		for (Component c : container.getComponents())
		{
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(all((Container) c, type));
		}
		return found;
	}

	/** The first component of the type with the text (a button's or label's), or the first at all for null. */
	public static <T extends Component> T find(Container container, Class<T> type, String text)
	{
		// Any component that is not a button is cast to JLabel, so when a text is given the type
		// must be a button or a label. No match throws NoSuchElementException.
		return all(container, type).stream()
				.filter(c -> text == null || text.equals(c instanceof AbstractButton ? ((AbstractButton) c).getText() : ((JLabel) c).getText()))
				.findFirst().orElseThrow();
	}

	/** Clicks the main window's menu item whose text starts with the last of the texts, found by their path. */
	public static void menu(String... path)
	{
		MenuElement e = AuctionSieve.ui.getJMenuBar();
		for (String text : path)
		{
			// A JMenu's children are held by its popup menu, while the menu bar's children are
			// read directly.
			MenuElement[] items = e instanceof JMenu ? ((JMenu) e).getPopupMenu().getSubElements() : e.getSubElements();
			e = Arrays.stream(items).filter(i -> ((JMenuItem) i).getText().startsWith(text)).findFirst().orElseThrow();
		}
		later(((JMenuItem) e)::doClick);
	}

	/** Clicks the dialog's button, then waits until the dialog has gone. */
	public static void answer(JDialog dialog, String button)
	{
		AbstractButton b = find(dialog, AbstractButton.class, button);
		later(b::doClick);
		until(() -> !dialog.isShowing());
	}
}
