package com.fr.report.script.core.parser;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * 单元格的位置, the part of A1[B1:2,C1] before or after the ";": one dimension per parent cell.
 * ALL ("!0") means every expanded copy, whatever the parents.
 */
public class ColumnRowLocation implements Serializable {
	public static final ColumnRowLocation ALL = new ColumnRowLocation(new LocationDim[0]);

	private LocationDim[] dims;

	public ColumnRowLocation(LocationDim[] dims) {
		this.dims = dims == null ? new LocationDim[0] : dims;
	}

	public LocationDim[] getDims() {
		return dims;
	}

	/**
	 * Keeps ALL a single instance after deserialization, so identity checks against ALL keep
	 * working.
	 */
	private Object readResolve() throws ObjectStreamException {
		if (dims == null || dims.length == 0) {
			return ALL;
		}
		return this;
	}

	public String toString() {
		// Only the ALL object prints "!0". Any other location built with no dims prints an empty
		// string.
		if (this == ALL) {
			return "!0";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < dims.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(dims[i]);
		}
		return sb.toString();
	}
}
