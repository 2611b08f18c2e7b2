/*
 * Pairs a ColumnRow cell position with an int index. Two instances are equal when both parts
 * match, and hashCode follows the same fields.
 */
package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.base.core.ComparatorUtils;

import java.io.Serializable;

public class ColumnRowIndex implements Cloneable, Serializable{
	private ColumnRow columnRow;
	private int index;

	public ColumnRowIndex() {

	}

	public ColumnRowIndex(int c, int r, int index) {
		this(ColumnRow.valueOf(c, r), index);
	}

	public ColumnRowIndex(ColumnRow columnRow, int index) {
		this.columnRow = columnRow;
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public ColumnRow getColumnRow() {
		return columnRow;
	}

	public void setColumnRow(ColumnRow columnRow) {
		this.columnRow = columnRow;
	}

	/**
	 * 比较
	 * 
	 * @return 相等则返回true
	 */
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof ColumnRowIndex)) {
			return false;
		}
		ColumnRowIndex tmpParentInfor = (ColumnRowIndex) obj;
		// ComparatorUtils.equals compares the positions, so two null positions with the same index
		// count as equal.
		return (ComparatorUtils.equals(tmpParentInfor.getColumnRow(), columnRow) && tmpParentInfor.getIndex() == index);
	}

	public int hashCode() {
		// Example: a position with hash h and index 3 gives h * 31 + 3; a null position gives just
		// the index.
		return (columnRow == null ? 0 : columnRow.hashCode()) * 31 + index;
	}

	/**
	 * 克隆对象, 仅仅属性被克隆
	 * 
	 * @return 克隆得到的ColumnRowIndex对象
	 * @throws CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {
		ColumnRowIndex newParentInfor = (ColumnRowIndex) super.clone();
		newParentInfor.setIndex(index);
		// Copies the position so that changing the clone's ColumnRow leaves the original
		// untouched. columnRow must be non-null here.
		newParentInfor.setColumnRow((ColumnRow) columnRow.clone());
		return newParentInfor;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("(").append(columnRow).append(",").append(index).append(")");
		return sb.toString();
	}
}
