/*
 * Paints a sort arrow as a filled triangle in the component's foreground colour, pointing up for
 * ASCENDING and down for DESCENDING. All three constants report the same 8-pixel square size.
 */
package garrara.ui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * The arrow a sorted column shows in its header. NONE paints nothing but takes the same room, so
 * header text does not shift when the arrow moves.
 */
public enum SortArrowIcon implements Icon {
	ASCENDING,
	DESCENDING,
	NONE;
	
	private static final int SIZE = 8;
	
	public void paintIcon(Component c, Graphics g, int x, int y) {
		if (this == NONE) {
			return;
		}
		// The arrow is inset two pixels top and bottom across the full width, e.g. y=0 gives a
		// triangle from row 2 to row 6.
		int top = y + 2;
		int bottom = y + SIZE - 2;
		g.setColor(c.getForeground());
		if (this == ASCENDING) {
			g.fillPolygon(new int[] {x, x + SIZE / 2, x + SIZE}, new int[] {bottom, top, bottom}, 3);
		}
		else {
			g.fillPolygon(new int[] {x, x + SIZE / 2, x + SIZE}, new int[] {top, bottom, top}, 3);
		}
	}
	
	public int getIconWidth() {
		return SIZE;
	}
	
	public int getIconHeight() {
		return SIZE;
	}
}
