package com.fr.report.script.core.parser;

import com.fr.base.ColumnRow;

import java.io.Serializable;

/**
 * 位置维度, one entry of a location such as A1[B1:2] or A1[B1:+1;C1:-1]: the parent cell B1 and
 * which of its expanded copies is meant.
 * 
 * op 0 is a plain index (B1:2 is the second copy; B1 alone, index 0, means the current one), op
 * 1 is "+index" and op 2 is "-index" relative to the current copy. "B1:!-3" is the plain index
 * -3 (op 0).
 */
public class LocationDim implements Serializable {
	private ColumnRow columnrow;
	private byte op;
	private int index;

	public LocationDim(ColumnRow columnrow, byte op, int index) {
		this.columnrow = columnrow;
		this.op = op;
		this.index = index;
	}

	public ColumnRow getColumnrow() {
		return columnrow;
	}

	public byte getOp() {
		return op;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Written so that the parser reads it back to the same dimension: "B1", "B1:2", "B1:+1",
	 * "B1:-1", and "B1:!-3" for a negative plain index.
	 */
	public String toString() {
		if (op == 1) {
			return columnrow + ":+" + index;
		} else if (op == 2) {
			// Here index is the distance, so op 2 with index 3 prints as "B1:-3".
			return columnrow + ":-" + index;
		} else if (index == 0) {
			return String.valueOf(columnrow);
		} else if (index < 0) {
			return columnrow + ":!" + index;
		}
		return columnrow + ":" + index;
	}
}
