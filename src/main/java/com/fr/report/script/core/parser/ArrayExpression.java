package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;
import com.fr.report.script.core.FArray;

import java.util.List;

/**
 * [a,b,c]: 数组, evaluating to an FArray of the element values in order. An empty place, as in
 * [1,,3], holds Primitive.NULL; [] is an empty array.
 */
public class ArrayExpression extends Atom {
	private ConditionalOrExpression[] elements;

	ArrayExpression(ConditionalOrExpression[] elements) {
		this.elements = elements;
	}

	public Object eval(Calculator calculator) throws UtilEvalError {
		// Every place is evaluated in order, an empty one included, so [1,,3] gives three values
		// and [] gives an FArray of length 0.
		Object[] values = new Object[elements.length];
		for (int i = 0; i < elements.length; i++) {
			values[i] = evalOperand(elements[i], calculator);
		}
		return new FArray(values);
	}

	public List relatedColumnRowList() {
		return relatedColumnRowList(elements);
	}

	public String exString(Calculator calculator) {
		return "[" + join(elements, ",", calculator) + "]";
	}

	public String toString() {
		return "[" + join(elements, ",", null) + "]";
	}
}
