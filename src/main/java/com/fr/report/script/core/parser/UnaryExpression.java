/*
 * Applies at most one prefix operator to the value of a single atom. eval passes a bare atom
 * straight through; otherwise the operand goes to the recursive static unaryOperation. That method
 * unwraps Variables, maps arrays element by element into a new FArray, and picks a branch first by
 * kind and then by the value's type. exString and toString write the operator back in front of the
 * atom's own text, and the column-row list comes from the atom alone.
 */
package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;
import com.fr.report.script.Variable;
import com.fr.report.script.core.FArray;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

/**
 * -a, +a, !a: 一元运算, with at most one operator before an atom.
 * 
 * "-" negates a number in its own type, turns one infinity into the other, and negates text that
 * reads as a number (-"5" is -5). "+" gives the value unchanged. "!" inverts a Boolean.
 * Arrays are worked element by element. Error values, NULL and NOFILTER pass through unchanged.
 * Any other operand is a UtilEvalError.
 */
public class UnaryExpression extends AbstractNode {
	private String op;
	private Atom atom;

	UnaryExpression(String op, Atom atom) {
		this.op = op;
		this.atom = atom;
	}

	public Object eval(Calculator calculator) throws UtilEvalError {
		// With no operator, the atom's own eval result is returned as is, skipping evalOperand and
		// the unwrapping below.
		if (op == null) {
			return atom.eval(calculator);
		}
		return unaryOperation(evalOperand(atom, calculator), op);
	}

	private static Object unaryOperation(Object value, String kind) throws UtilEvalError {
		// A Variable may hold another Variable, so unwrapping repeats until a plain value or null
		// is left.
		while (value instanceof Variable) {
			value = ((Variable) value).getValue();
		}
		// A Java null is treated as the formula NULL, so -null gives Primitive.NULL instead of an
		// exception.
		if (value == null) {
			return Primitive.NULL;
		}
		if (value instanceof FArray) {
			FArray array = (FArray) value;
			Object[] res_array = new Object[array.length()];
			// Each element goes back through this method, so nested arrays keep their shape; one
			// bad element throws and ends the whole array.
			for (int i = 0; i < res_array.length; i++) {
				res_array[i] = unaryOperation(array.elementAt(i), kind);
			}
			return new FArray(res_array);
		}
		if (value == Primitive.NULL || value == Primitive.ERROR_NAME
				|| value == Primitive.ERROR_VALUE || value == Primitive.NOFILTER) {
			return value;
		}

		if ("!".equals(kind)) {
			if (value instanceof Boolean) {
				return Boolean.valueOf(OperationUtils.booleanUnaryOperation((Boolean) value, kind));
			}
			throw new UtilEvalError("Operator inappropriate for " + value.getClass().getName() + ": " + kind + value);
		}
		if ("+".equals(kind)) {
			return value;
		}

		// "-"
		if (value == Primitive.POSITIVE_INFINITY) {
			return Primitive.NEGATIVE_INFINITY;
		} else if (value == Primitive.NEGATIVE_INFINITY) {
			return Primitive.POSITIVE_INFINITY;
		}
		value = OperationUtils.promoteCharByteShort(value);
		// Text that string2Number cannot read stays a String and reaches the UtilEvalError below:
		// -"5" gives -5, -"abc" throws.
		if (value instanceof String) {
			Number number = OperationUtils.string2Number((String) value);
			if (number != null) {
				value = number;
			}
		}
		// Each branch keeps the operand's own type; any other Number subclass becomes a Double.
		if (value instanceof Integer) {
			return new Integer(OperationUtils.intUnaryOperation((Integer) value, kind));
		} else if (value instanceof Long) {
			return new Long(OperationUtils.longUnaryOperation((Long) value, kind));
		} else if (value instanceof Float) {
			return new Float(OperationUtils.floatUnaryOperation((Float) value, kind));
		} else if (value instanceof Double) {
			return new Double(OperationUtils.doubleUnaryOperation((Double) value, kind));
		} else if (value instanceof BigDecimal) {
			return OperationUtils.bigDecimalUnaryOperation((BigDecimal) value, kind);
		} else if (value instanceof BigInteger) {
			return ((BigInteger) value).negate();
		} else if (value instanceof Number) {
			return new Double(-((Number) value).doubleValue());
		}
		throw new UtilEvalError("Operator inappropriate for " + value.getClass().getName() + ": " + kind + value);
	}

	public List relatedColumnRowList() {
		return atom.relatedColumnRowList();
	}

	/**
	 * The operator is written with no space, so -A1 prints as "-A1".
	 */
	public String exString(Calculator calculator) {
		return (op == null ? "" : op) + atom.exString(calculator);
	}

	public String toString() {
		return (op == null ? "" : op) + atom;
	}
}
