/*
 * Single-method callback that receives the newly highlighted word as a string.
 */
package garrara.ui;

public interface HighlightListener {
	void highlightChanged(String highlightedWord);
}
