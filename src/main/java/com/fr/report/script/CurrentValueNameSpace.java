package com.fr.report.script;

/**
 * 当前值的名称空间: 公式中的 $$$ 代表正被判断的值(例如条件过滤中当前的那个值).
 */
public class CurrentValueNameSpace extends AbstractNameSpace {
	public static final String CURRENT_VALUE = "$$$";

	private Object currentValue;

	public CurrentValueNameSpace(Object currentValue) {
		this.currentValue = currentValue;
	}

	/**
	 * "$$$" gives the current value, Primitive.NULL when that is null. Other names are not known
	 * here.
	 */
	public Object getVariable(Object var, Calculator calculator) {
		if (CURRENT_VALUE.equals(var)) {
			// Returning Primitive.NULL instead of null ends the lookup here, so an outer name
			// space's "$$$" is not reached.
			return currentValue == null ? Primitive.NULL : currentValue;
		}
		return null;
	}
}
