package com.fr.report.script.core;

import com.fr.base.core.ComparatorUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 公式中的数组, 例如 [1,2,3], 单元格区域 A1:B3 的值, 或 ARRAY() 的结果.
 * 
 * The elements are copied when the array is made, so later changes to the caller's array or
 * list do not show through. Two arrays are equal when they have equal elements in the same
 * order. toString gives "[1,2,3]".
 */
public class FArray implements Serializable {
	private static final long serialVersionUID = 3573286328634547151L;

	private List list;

	public FArray(Object[] array) {
		// A null array gives an empty FArray, not an error.
		this.list = array == null ? new ArrayList() : new ArrayList(Arrays.asList(array));
	}

	public FArray(List list) {
		this.list = list == null ? new ArrayList() : new ArrayList(list);
	}

	/**
	 * @return 元素个数
	 */
	public int length() {
		return list.size();
	}

	/**
	 * @param index 从0开始的下标
	 * @return 该位置的元素
	 */
	public Object elementAt(int index) {
		// An index outside 0 to length()-1 throws IndexOutOfBoundsException, which Calculator.eval
		// reports as an error of the formula.
		return list.get(index);
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof FArray)) {
			return false;
		}
		FArray other = (FArray) obj;
		if (other.length() != this.length()) {
			return false;
		}
		for (int i = 0, len = this.length(); i < len; i++) {
			if (!ComparatorUtils.equals(this.elementAt(i), other.elementAt(i))) {
				return false;
			}
		}
		return true;
	}

	public int hashCode() {
		int hash = 1;
		for (int i = 0, len = this.length(); i < len; i++) {
			Object element = this.elementAt(i);
			// Same formula as List.hashCode: [1,2] gives 31*(31*1+1)+2 = 994.
			hash = 31 * hash + (element == null ? 0 : element.hashCode());
		}
		return hash;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append('[');
		for (int i = 0, len = this.length(); i < len; i++) {
			if (i > 0) {
				sb.append(',');
			}
			// A null element is written as "null": [1,null] gives "[1,null]".
			sb.append(this.elementAt(i));
		}
		sb.append(']');
		return sb.toString();
	}
}
