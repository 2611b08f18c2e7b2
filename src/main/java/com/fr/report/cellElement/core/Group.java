package com.fr.report.cellElement.core;

import com.fr.base.core.list.IntList;
import com.fr.report.script.Primitive;

/**
 * 一组.
 */
public class Group {
	/** 组的值. */
	private Object value;

	/** 组的下标数组. */
	private int[] array;

	/**
	 * 初始化组
	 * @param value 组值
	 * @param array 组成员数组, 记录成员在列的动态列表中的位置
	 */
	public Group(Object value, int[] array) {
		setValue(value);
		setArray(array);
	}

	/**
	 * 获取组的值.
	 * @return 组的值
	 */
	public Object getValue() {
		return this.value;
	}

	/**
	 * 设置组的值.
	 * @param value 组的值
	 */
	public void setValue(Object value) {
		// Null becomes Primitive.NULL, so getValue never returns null.
		if (value == null) {
			value = Primitive.NULL;
		}
		this.value = value;
	}

	/**
	 * 获取数组.
	 * @return 数组
	 */
	public int[] getArray() {
		return this.array;
	}

	/**
	 * 设置数组.
	 * @param array 数组
	 */
	public void setArray(int[] array) {
		// Keeps the caller's array itself, not a copy.
		this.array = array;
	}

	/**
	 * 转换为字符串.
	 * @return 字符串
	 */
	public String toString() {
		return new StringBuffer().append(value).append(":").append(
				IntList.asList(array)).toString();
	}
}
