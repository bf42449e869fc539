// Stand-in for the org.zalmerel framework, which the project lacks: a small working replacement written from its callers.
package org.zalmerel.graphical;

/**
 * The offsets a view of a number of visible rows (or columns) can take on a
 * content of a total number of rows (or columns).
 */
public class ScrollRange {

	private final int _total;

	private final int _visible;

	public ScrollRange(int aTotal, int aVisible) {
		_total = aTotal;
		_visible = aVisible;
	}

	/**
	 * Limits the offset to 0 .. total - visible.
	 */
	public int clamp(long aOffset) {
		return (int) Math.max(0, Math.min(aOffset, Math.max(0, _total - _visible)));
	}

	/**
	 * Turns a scroll bar position 0 .. visible - 1 into an offset; the given
	 * offset where nothing can scroll.
	 */
	public int toOffset(int aPosition, int aOffset) {
		if (_total <= _visible || _visible < 2) {
			return aOffset;
		}
		return clamp(Math.round((double) aPosition * (_total - _visible) / (_visible - 1)));
	}
}
