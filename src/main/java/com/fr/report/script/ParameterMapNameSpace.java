package com.fr.report.script;

import com.fr.report.parameter.Parameter;

import java.util.Iterator;
import java.util.Map;

/**
 * 参数的名称空间: 公式中的 $name 取参数表中 name 的值.
 * 
 * Only names that start with "$" are answered (or a Parameter object, by its name). The name is
 * matched exactly first and then ignoring case. A parameter that is in the map with a null value
 * gives Primitive.NULL, so "$p" of an empty parameter is not an unknown name.
 */
public class ParameterMapNameSpace extends AbstractNameSpace {
	private Map parameterMap;

	public ParameterMapNameSpace(Map parameterMap) {
		this.parameterMap = parameterMap;
	}

	public Object getVariable(Object var, Calculator calculator) {
		// An empty or missing map answers nothing, and the lookup goes on.
		if (parameterMap == null || parameterMap.isEmpty()) {
			return null;
		}

		String name = null;
		if (var instanceof Parameter) {
			name = ((Parameter) var).getName();
		} else if (var instanceof String && ((String) var).startsWith("$")) {
			// "$p" looks up "p". A plain "p" is left to other name spaces.
			name = ((String) var).substring(1);
		}
		if (name == null) {
			return null;
		}

		// containsKey instead of get, so a key with a null value is found and gives Primitive.NULL
		// rather than falling through.
		if (parameterMap.containsKey(name)) {
			return valueOf(parameterMap.get(name));
		}
		for (Iterator it = parameterMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			// Null keys are skipped. Keys are compared through toString, so non-String keys can
			// match too.
			if (entry.getKey() != null && name.equalsIgnoreCase(entry.getKey().toString())) {
				return valueOf(entry.getValue());
			}
		}
		return null;
	}

	private static Object valueOf(Object value) {
		return value == null ? Primitive.NULL : value;
	}
}
