/*
 * Builds a frame with the splash image above a loading line that shows the version, sizes it with
 * pack() and centres it on the screen; making it visible is left to the caller.
 */
package garrara.auctionsieve.ui;

import garrara.auctionsieve.AuctionSieve;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

// Defines a splash screen, call show() to show it.

public class SplashScreen extends JFrame {

	public SplashScreen() {		
		super("AuctionSieve");
		JPanel panel = createContent();

		getContentPane().add(panel);
		// pack() must come before centring, because centreTheWindow uses the packed width and
		// height.
		pack();
		centreTheWindow();
		setIconImage(AuctionSieve.iconImage.getImage());
	}	
	
	private JPanel createContent() {
		// The image is looked up on the system class path through the system class loader.
		ImageIcon image = new ImageIcon(ClassLoader.getSystemResource("images/splashscreen.jpg"));
		JLabel picture = new JLabel(image);
		JLabel text = new JLabel("Loading AuctionSieve " + AuctionSieve.VERSION + "...");
		JPanel content = new JPanel(new BorderLayout());
		content.add ( picture, BorderLayout.CENTER);
		content.add ( text, BorderLayout.SOUTH);
		
		return content;
	}
	
	private void centreTheWindow() {
		Dimension d = getToolkit().getScreenSize();
		// Offsets the window by half the spare space in each direction; for example, a 400×300
		// window on a 1920×1080 screen lands at (760, 390).
		setLocation ( (d.width - getWidth())/2, (d.height -getHeight())/2);
	}
}
