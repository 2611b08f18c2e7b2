package com.fr.report.core;

/**
 * A rectangle of cells with inclusive bounds: left and right are columns, top and bottom are rows.
 * new Rect(MAX_VALUE, MAX_VALUE, MIN_VALUE, MIN_VALUE) is empty and takes the bounds of the first
 * rect united into it.
 */
class Rect {
	int left;
	int top;
	int right;
	int bottom;

	Rect(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/**
	 * Grows this rect to also cover the given one.
	 */
	void union(Rect rect) {
		// A null rect adds nothing, so callers may pass one without checking.
		if (rect == null) {
			return;
		}
		// Example: [2,3,5,7] united with [4,1,6,5] gives [2,1,6,7].
		this.left = Math.min(this.left, rect.left);
		this.top = Math.min(this.top, rect.top);
		this.right = Math.max(this.right, rect.right);
		this.bottom = Math.max(this.bottom, rect.bottom);
	}

	public String toString() {
		return "[" + left + "," + top + "," + right + "," + bottom + "]";
	}
}
