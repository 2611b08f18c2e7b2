package com.fr.report.script.core.parser;

import com.fr.base.ColumnRow;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;

/**
 * &A1: 单元格A1扩展后的序号. The node is handed to the calculator's name spaces, which in a running
 * report give the 1-based index of the current A1 among its expanded copies; with none answering
 * the value is Primitive.NULL.
 */
public class CRAddress extends Atom {
	private ColumnRow target;

	CRAddress(ColumnRow target) {
		this.target = target;
	}

	public ColumnRow getTarget() {
		return target;
	}

	public Object eval(Calculator calculator) throws UtilEvalError {
		// The node itself, not just its cell, is what the name spaces receive. A null answer
		// becomes Primitive.NULL, so eval never returns null.
		Object value = calculator.resolveVariable(this);
		return value == null ? Primitive.NULL : value;
	}

	public String toString() {
		return "&" + target;
	}
}
