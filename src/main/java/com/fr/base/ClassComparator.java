package com.fr.base;

import com.fr.base.core.ComparatorUtils;
import com.fr.data.util.AbstractComparator;

/**
 * 先按值的类型分组再按值排序的比较器: null 在最前; 类型不同(数字算同一类)时按类名排序,
 * 类型相同时按 ComparatorUtils.compare 排序.
 */
public class ClassComparator extends AbstractComparator {

	private static final long serialVersionUID = 1L;

	public ClassComparator() {
	}

	protected int innerCompare(Object obj1, Object obj2) {
		String className1 = typeName(obj1);
		String className2 = typeName(obj2);
		int result = className1.compareTo(className2);
		if (result != 0) {
			return result;
		}

		return ComparatorUtils.compare(obj1, obj2);
	}

	/**
	 * 数字都归为 java.lang.Number, 这样 Integer 和 Double 按数值排在一起.
	 */
	private static String typeName(Object obj) {
		if (obj instanceof Number) {
			return "java.lang.Number";
		}
		return obj.getClass().getName();
	}
}
