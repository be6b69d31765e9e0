/*
 * Single callback that carries a progress number and a message string.
 */
package garrara.ui;

/**
 * Told how far a long task has got, e.g. the running byte total of a download.
 */
public interface ProgressListener {
	void update(int value, String message);
}
