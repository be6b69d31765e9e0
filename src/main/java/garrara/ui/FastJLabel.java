/*
 * A JLabel whose only change is opacity, set at construction.
 */
package garrara.ui;

import javax.swing.JLabel;

/**
 * A label for use as a table cell renderer; opaque, so its background colour shows.
 */
public class FastJLabel extends JLabel {
	public FastJLabel() {
		setOpaque(true);
	}
}
