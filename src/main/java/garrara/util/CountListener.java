/*
 * Declares a one-method callback that receives an int count.
 */
package garrara.util;

public interface CountListener {
	void updateCount(int count);
}
