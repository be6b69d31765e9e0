/*
 * A public int field with no methods, so callers change it directly.
 */
package garrara.util;

/**
 * A mutable counter, e.g. as a map value that is counted up in place.
 */
public class Count {
	public int count = 0;
}
