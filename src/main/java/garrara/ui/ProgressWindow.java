/*
 * A worker thread reports through the ProgressListener update method. Like hide, update hands its
 * work to the event thread unless it is already running there. The dialog, label and bar are built
 * only in show, so an update before show is dropped. The shorter constructors chain to the
 * six-argument one with cancellable true and update messages off.
 */
package garrara.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import garrara.auctionsieve.ui.ASUIUtils;

/**
 * A non-modal window with a message and a progress bar, for a task that another thread runs. Every
 * call may come from any thread; show() returns once the window is placed, the others at once. The
 * window itself is only touched on the event thread. The task's owner polls cancelled.
 */
public class ProgressWindow implements ProgressListener {
	/** Set when the user presses Cancel or closes a cancellable window; kept after hide(). */
	public volatile boolean cancelled = false;
	
	private final Component parent;
	private final String title;
	private final String message;
	private final int maximum;
	private final boolean cancellable;
	private final boolean showUpdateMessages;
	
	// created and used on the event thread only
	private JDialog dialog;
	private JLabel label;
	private JProgressBar bar;
	
	/**
	 * A cancellable window whose bar only shows that something is going on.
	 */
	public ProgressWindow(Component parent, String title, String message) {
		this(parent, title, message, 0);
	}
	
	/**
	 * A cancellable window whose bar runs from 0 to maximum; a maximum of 0 or less gives a bar that
	 * only shows that something is going on.
	 */
	public ProgressWindow(Component parent, String title, String message, int maximum) {
		this(parent, title, message, maximum, true, false);
	}
	
	/**
	 * @param cancellable whether the window has a Cancel button and can be closed by the user
	 * @param showUpdateMessages whether the messages given to update replace the message shown
	 */
	public ProgressWindow(Component parent, String title, String message, int maximum,
			boolean cancellable, boolean showUpdateMessages) {
		this.parent = parent;
		this.title = title;
		this.message = message;
		this.maximum = maximum;
		this.cancellable = cancellable;
		this.showUpdateMessages = showUpdateMessages;
	}
	
	/**
	 * Shows the window centred on the parent (on the screen if there is none), waiting until it is
	 * placed, so that the caller can't hide the parent mid-placement.
	 */
	public void show() {
		ASUIUtils.doUIStuff(new Runnable() {
			public void run() {
				// A new dialog is built on every show, so showing again after hide gives a fresh
				// window with the bar back at its start.
				createDialog();
				dialog.setVisible(true);
			}
		});
	}
	
	public void hide() {
		onEventThread(new Runnable() {
			public void run() {
				// Null until show runs. Disposing leaves cancelled alone, so the owner can tell a
				// finished task from a cancelled one.
				if (dialog != null) {
					dialog.dispose();
				}
			}
		});
	}
	
	/**
	 * Moves the bar to value (kept within 0 to maximum) and, if update messages are shown, shows a
	 * non-empty message.
	 */
	public void update(final int value, final String newMessage) {
		onEventThread(new Runnable() {
			public void run() {
				if (dialog == null) {
					return;
				}
				// An indeterminate bar has no range to move along, so values are ignored when
				// maximum is 0 or less.
				if (maximum > 0) {
					bar.setValue(value);
				}
				// A null or empty message keeps the current text, so a caller can move the bar
				// alone.
				if (showUpdateMessages && newMessage != null && newMessage.length() > 0) {
					label.setText(newMessage);
				}
			}
		});
	}
	
	private void createDialog() {
		// A null parent or a Window is used directly as owner; any other component lends its
		// enclosing window, which is null if it is in none.
		Window owner = parent == null || parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
		dialog = new JDialog(owner, title);
		
		label = new JLabel(message);
		// For example, maximum 100 gives a bar from 0 to 100, while maximum 0 gives a default bar
		// running in indeterminate mode.
		bar = maximum > 0 ? new JProgressBar(0, maximum) : new JProgressBar();
		bar.setIndeterminate(maximum <= 0);
		
		JPanel panel = new JPanel(new BorderLayout(0, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(label, BorderLayout.NORTH);
		panel.add(bar, BorderLayout.CENTER);
		
		if (cancellable) {
			JButton cancelButton = new JButton("Cancel");
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cancelled = true;
					dialog.dispose();
				}
			});
			JPanel buttonPanel = new JPanel();
			buttonPanel.add(cancelButton);
			panel.add(buttonPanel, BorderLayout.SOUTH);
			
			// Closing disposes the window only after the windowClosing listener below has set
			// cancelled, just as the Cancel button does.
			dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			dialog.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					cancelled = true;
				}
			});
		}
		else {
			// The close box does nothing, so only hide can take the window away.
			dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		}
		
		dialog.setContentPane(panel);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
	}
	
	private static void onEventThread(Runnable r) {
		// On the event thread the work runs at once; from any other thread it is queued and the
		// caller goes on without waiting.
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		}
		else {
			SwingUtilities.invokeLater(r);
		}
	}
}
