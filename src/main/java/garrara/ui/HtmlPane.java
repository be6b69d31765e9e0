/*
 * Static factories choose between HTML taken as is and plain text escaped into HTML. Both end in
 * the private constructor, which makes the pane read-only and sends activated links to
 * ASUIUtils.launchBrowserInBackground.
 */
package garrara.ui;

import garrara.auctionsieve.ui.ASUIUtils;

import java.awt.Dimension;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * A read-only HTML text whose links open in the browser. With a size, that size is what a scroll
 * pane around it shows; the text itself may be longer and scroll.
 */
public class HtmlPane extends JEditorPane {
	private final Dimension viewportSize;
	
	private HtmlPane(String html, Dimension viewportSize) {
		super("text/html", html == null ? "" : html);
		this.viewportSize = viewportSize;
		setEditable(false);
		// Puts the caret at the start, so a surrounding scroll pane opens at the top of the text.
		setCaretPosition(0);
		addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					// The href text is used rather than getURL, which is null for links that don't
					// form a valid URL.
					ASUIUtils.launchBrowserInBackground(e.getDescription());
				}
			}
		});
	}
	
	public static HtmlPane fromHtml(String html) {
		return new HtmlPane(html, null);
	}
	
	public static HtmlPane fromHtml(String html, Dimension size) {
		return new HtmlPane(html, size);
	}
	
	public static HtmlPane fromPlainText(String text) {
		return fromPlainText(text, null);
	}
	
	/**
	 * The text is shown as written, each line break kept; long lines wrap.
	 */
	public static HtmlPane fromPlainText(String text, Dimension size) {
		// The ampersand is escaped first; escaped later, it would turn the "&lt;" made for "<"
		// into "&amp;lt;". For example, "a<b\nc" becomes "a&lt;b<br>c".
		String html = (text == null ? "" : text).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\n", "<br>");
		return new HtmlPane("<html>" + html + "</html>", size);
	}
	
	public Dimension getPreferredScrollableViewportSize() {
		return viewportSize != null ? viewportSize : super.getPreferredScrollableViewportSize();
	}
}
