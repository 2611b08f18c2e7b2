/*
 * Name space that resolves nothing, returning null for every variable and function lookup.
 */
package com.fr.report.script;

/**
 * 名称空间的基类: 什么都不认识, 子类只需覆盖自己认识的部分.
 */
public abstract class AbstractNameSpace implements NameSpace {

	public Object getVariable(Object var, Calculator calculator) {
		return null;
	}

	public Function getMethod(Object var, Calculator calculator) {
		return null;
	}
}
