package com.fr.base;

import java.io.Serializable;

import com.fr.base.core.BaseCoreUtils;

/**
 * 单元格的列和行, 都从0开始. 文字形式是单元格名, 例如列0行0是 "A1", 列27行11是 "AB12".
 * 不能解析的部分为 -1, 例如 "1A" 给列 -1 行 -1, "abc" 和 "A0" 只给行 -1.
 * 对象创建后不再改变, 可以用作 Map 的键.
 */
public class ColumnRow implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private final int column;
	private final int row;

	private ColumnRow(int column, int row) {
		this.column = column;
		this.row = row;
	}

	/**
	 * 由列和行得到 ColumnRow.
	 *
	 * @param column 列, 从0开始
	 * @param row    行, 从0开始
	 */
	public static ColumnRow valueOf(int column, int row) {
		return new ColumnRow(column, row);
	}

	/**
	 * 由单元格名得到 ColumnRow: 字母(不分大小写)是列, 后面的数字是从1开始的行号.
	 * 前后的空白忽略. 形式不对时列和行都是 -1; 没有字母时列是 -1, 没有数字或行号为0时行是 -1.
	 *
	 * @param cellName 单元格名, 例如 "AB12"
	 */
	public static ColumnRow valueOf(String cellName) {
		if (cellName == null) {
			return new ColumnRow(-1, -1);
		}
		String text = cellName.trim();
		int len = text.length();

		int index = 0;
		long column = 0;
		while (index < len && isLetter(text.charAt(index))) {
			column = column * 26 + (Character.toUpperCase(text.charAt(index)) - 'A' + 1);
			if (column > Integer.MAX_VALUE) {
				return new ColumnRow(-1, -1);
			}
			index++;
		}
		int letterEnd = index;

		long row = 0;
		while (index < len && text.charAt(index) >= '0' && text.charAt(index) <= '9') {
			row = row * 10 + (text.charAt(index) - '0');
			if (row > Integer.MAX_VALUE) {
				return new ColumnRow(-1, -1);
			}
			index++;
		}

		// Anything after the digits, or a letter after them, makes the name invalid.
		if (index < len) {
			return new ColumnRow(-1, -1);
		}

		int resColumn = letterEnd == 0 ? -1 : (int) (column - 1);
		int resRow = (index == letterEnd || row == 0) ? -1 : (int) (row - 1);
		return new ColumnRow(resColumn, resRow);
	}

	private static boolean isLetter(char ch) {
		return (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z');
	}

	/**
	 * 列, 从0开始.
	 */
	public int getColumn() {
		return this.column;
	}

	/**
	 * 行, 从0开始.
	 */
	public int getRow() {
		return this.row;
	}

	/**
	 * The copy holds the same column and row; all fields are ints.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ColumnRow)) {
			return false;
		}
		ColumnRow other = (ColumnRow) obj;
		return this.column == other.column && this.row == other.row;
	}

	public int hashCode() {
		return 31 * this.column + this.row;
	}

	/**
	 * 单元格名, 例如 "A1". 列或行为负时那一部分不输出.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (this.column >= 0) {
			sb.append(BaseCoreUtils.convertIntToABC(this.column + 1));
		}
		if (this.row >= 0) {
			sb.append(this.row + 1);
		}
		return sb.toString();
	}
}
