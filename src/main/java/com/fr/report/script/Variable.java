package com.fr.report.script;

/**
 * 计算器里用 set 设置的变量. Operations unwrap a Variable to its value before working on it.
 */
public class Variable {
	private String name;
	/**
	 * May be null; Calculator reads a null value as Primitive.NULL.
	 */
	private Object value;

	public Variable(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public String toString() {
		return name + "=" + value;
	}
}
