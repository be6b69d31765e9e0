/*
 * Holds a Swing helper that defers work until a component is on screen.
 */
package garrara.ui;

import java.awt.Component;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.SwingUtilities;

public final class UIUtils {
	private UIUtils() {
	}
	
	/**
	 * Runs r once on the event thread, as soon as c is showing on screen (at once if it already
	 * is).
	 */
	public static void runWhenVisibleOnScreen(final Component c, final Runnable r) {
		// The showing check is itself queued, so it runs on the event thread. If the component is
		// not yet showing, a listener waits for SHOWING_CHANGED, removes itself so r runs only
		// once, and queues r instead of running it inside the event.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (c.isShowing()) {
					r.run();
					return;
				}
				c.addHierarchyListener(new HierarchyListener() {
					public void hierarchyChanged(HierarchyEvent e) {
						if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && c.isShowing()) {
							c.removeHierarchyListener(this);
							SwingUtilities.invokeLater(r);
						}
					}
				});
			}
		});
	}
}
