package com.fr.base;

import java.io.Serializable;

/**
 * 一对键和值, 例如下拉框的一个选项: 键是实际值, 值是显示的文字.
 */
public class KeyValuePair implements Serializable {

	private Object key;
	private Object value;

	/**
	 * @param key   键
	 * @param value 值
	 */
	public KeyValuePair(Object key, Object value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * 返回键.
	 */
	public Object getKey() {
		return this.key;
	}

	/**
	 * 显示的文字是值; 值为 null 时给 "".
	 */
	public String toString() {
		return this.value == null ? "" : this.value.toString();
	}
}
