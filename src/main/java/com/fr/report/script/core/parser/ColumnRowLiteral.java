package com.fr.report.script.core.parser;

import com.fr.base.ColumnRow;

import java.io.Serializable;

/**
 * 单元格引用 with its optional parts, as written A1[left;up]{condition}[start::end]: the cell,
 * its location among the copies of its left and up parents, a filter on the copies, and the
 * first and last copy to take. Every part that is not written is null. The report engine reads
 * the parts; outside it only the cell counts.
 */
public class ColumnRowLiteral implements Serializable {
	private ColumnRow targetColumnRow;
	private ColumnRowLocation leftLocation;
	private ColumnRowLocation upLocation;
	private ConditionalOrExpression condition;
	private ConditionalOrExpression start;
	private ConditionalOrExpression end;

	ColumnRowLiteral(ColumnRow targetColumnRow, ColumnRowLocation leftLocation, ColumnRowLocation upLocation,
			ConditionalOrExpression condition, ConditionalOrExpression start, ConditionalOrExpression end) {
		this.targetColumnRow = targetColumnRow;
		this.leftLocation = leftLocation;
		this.upLocation = upLocation;
		this.condition = condition;
		this.start = start;
		this.end = end;
	}

	public ColumnRow getTargetColumnRow() {
		return targetColumnRow;
	}

	public ColumnRowLocation getLeftLocation() {
		return leftLocation;
	}

	public ColumnRowLocation getUpLocation() {
		return upLocation;
	}

	public ConditionalOrExpression getCondition() {
		return condition;
	}

	public ConditionalOrExpression getStart() {
		return start;
	}

	public ConditionalOrExpression getEnd() {
		return end;
	}

	/**
	 * Written so that the parser reads it back to the same parts, e.g. "A1", "A1[B1:2;C1]",
	 * "A1[!0;!0]", "A1{B1>2}[1::3]".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(targetColumnRow);
		// A left location alone gives "A1[B1]". An up location alone gives "A1[;C1]", where the
		// leading ";" tells it apart from a left one.
		if (leftLocation != null || upLocation != null) {
			sb.append('[');
			if (leftLocation != null) {
				sb.append(leftLocation);
			}
			// ALL on the left is followed by ";" even with no up location, so a left ALL alone
			// prints as "A1[!0;]".
			if (upLocation != null || leftLocation == ColumnRowLocation.ALL) {
				sb.append(';');
				if (upLocation != null) {
					sb.append(upLocation);
				}
			}
			sb.append(']');
		}
		// The braces are written whenever a range is, so a range with no condition prints as
		// "A1{}[1::3]". end is written only after start.
		if (condition != null || start != null) {
			sb.append('{');
			if (condition != null) {
				sb.append(condition);
			}
			sb.append('}');
			if (start != null) {
				sb.append('[').append(start);
				if (end != null) {
					sb.append("::").append(end);
				}
				sb.append(']');
			}
		}
		return sb.toString();
	}
}
