/*
 * Inverts a wrapped comparator: compare(a, b) returns the wrapped compare(b, a), so ties still
 * give 0.
 */
package garrara.util;

import java.util.Comparator;

/**
 * Reverses another comparator by swapping the arguments.
 */
public class ReverseComparator<T> implements Comparator<T> {
	private final Comparator<T> comparator;
	
	public ReverseComparator(Comparator<T> comparator) {
		this.comparator = comparator;
	}
	
	public int compare(T a, T b) {
		return comparator.compare(b, a);
	}
}
