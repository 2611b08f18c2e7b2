package com.fr.report.script;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * 公式计算中的特殊值: 空值, 错误值, 正负无穷大和"不过滤".
 * 
 * Each marker is a single shared instance and is compared by identity (==); deserialisation
 * hands back the same instance. toString gives the text a cell shows for the marker: "" for
 * NULL, "#NAME?" and "#VALUE!" for the errors, "∞" and "-∞" for the infinities.
 */
public final class Primitive implements Serializable {
	private static final long serialVersionUID = -1526474532434583853L;

	/**
	 * 空值
	 */
	public static final Primitive NULL = new Primitive("NULL", "");
	/**
	 * 名称错误: 未知的函数或名称, 错误的参数
	 */
	public static final Primitive ERROR_NAME = new Primitive("ERROR_NAME", "#NAME?");
	/**
	 * 值错误
	 */
	public static final Primitive ERROR_VALUE = new Primitive("ERROR_VALUE", "#VALUE!");
	/**
	 * 正无穷大
	 */
	public static final Primitive POSITIVE_INFINITY = new Primitive("POSITIVE_INFINITY", "\u221e");
	/**
	 * 负无穷大
	 */
	public static final Primitive NEGATIVE_INFINITY = new Primitive("NEGATIVE_INFINITY", "-\u221e");
	/**
	 * 不过滤: 与它比较的条件总是成立
	 */
	public static final Primitive NOFILTER = new Primitive("NOFILTER", "nofilter");

	/**
	 * Must list every marker; a read-back marker missing from here becomes NULL.
	 */
	private static final Primitive[] ALL = new Primitive[] {
		NULL, ERROR_NAME, ERROR_VALUE, POSITIVE_INFINITY, NEGATIVE_INFINITY, NOFILTER
	};

	private String name;
	private String text;

	private Primitive(String name, String text) {
		this.name = name;
		this.text = text;
	}

	/**
	 * Keeps the markers unique across serialisation, so == still works on read-back values.
	 */
	private Object readResolve() throws ObjectStreamException {
		for (int i = 0; i < ALL.length; i++) {
			// Matched by name, not by display text, since NULL's text is "".
			if (ALL[i].name.equals(this.name)) {
				return ALL[i];
			}
		}
		// A name no marker has reads back as NULL, never as a new instance.
		return NULL;
	}

	public String toString() {
		return text;
	}
}
