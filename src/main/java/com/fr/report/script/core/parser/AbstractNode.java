package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;

import java.util.ArrayList;
import java.util.List;

/**
 * 公式语法树节点的基类, with what the operator nodes share: evaluating an operand so that a
 * Java null becomes Primitive.NULL, applying an operator, collecting the cells the operands
 * refer to, and writing the operands back out as text.
 */
public abstract class AbstractNode implements Node {

	/**
	 * Evaluates node, giving Primitive.NULL for a missing node or a null value.
	 */
	static Object evalOperand(Node node, Calculator calculator) throws UtilEvalError {
		// A missing node, such as the empty second argument of f(1,,3), evaluates as
		// Primitive.NULL.
		Object value = node == null ? null : node.eval(calculator);
		return value == null ? Primitive.NULL : value;
	}

	/**
	 * OperationUtils.binaryOperation, where operands of types the operator cannot combine (such as
	 * 1+true) are a UtilEvalError rather than a ClassCastException, and a result of null is
	 * Primitive.NULL.
	 */
	static Object operate(Object left, Object right, String kind) throws UtilEvalError {
		Object result;
		try {
			// NumberFormatException is caught before the other IllegalArgumentExceptions, which
			// pass through here and are turned into formula errors by Calculator.eval.
			result = OperationUtils.binaryOperation(left, right, kind);
		} catch (ClassCastException e) {
			throw evalError("Operator " + kind + " can not be used with " + left + " and " + right, e);
		} catch (NumberFormatException e) {
			throw evalError("Operator " + kind + " can not be used with " + left + " and " + right, e);
		} catch (ArithmeticException e) {
			// For example, left 1, kind "/" and right 0 give the message "1/0: " followed by the
			// exception's message.
			throw evalError(left + kind + right + ": " + e.getMessage(), e);
		}
		return result == null ? Primitive.NULL : result;
	}

	public static UtilEvalError evalError(String message, Throwable cause) {
		UtilEvalError error = new UtilEvalError(message);
		// Keeps the original exception as the cause, so logs show where the operation failed.
		error.initCause(cause);
		return error;
	}

	/**
	 * The related cells of every node in order; null nodes are skipped.
	 */
	static List relatedColumnRowList(Node[] nodes) {
		List list = new ArrayList();
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] != null) {
				list.addAll(nodes[i].relatedColumnRowList());
			}
		}
		return list;
	}

	/**
	 * Writes nodes[0] ops[0] nodes[1] ... without spaces, each node as its exString when
	 * calculator is not null and as its toString otherwise. A null node writes nothing.
	 */
	static String join(Node[] nodes, String[] ops, Calculator calculator) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < nodes.length; i++) {
			if (i > 0) {
				// ops needs at least nodes.length-1 entries. The operator is written even around a
				// null node, so 1, null, 3 with "," joins as "1,,3".
				sb.append(ops[i - 1]);
			}
			if (nodes[i] != null) {
				sb.append(calculator == null ? nodes[i].toString() : nodes[i].exString(calculator));
			}
		}
		return sb.toString();
	}

	/**
	 * Same operator between every pair of nodes.
	 */
	static String join(Node[] nodes, String op, Calculator calculator) {
		// Math.max keeps an empty nodes array from giving a negative array size. Three nodes and
		// "+" give "1+2+3".
		String[] ops = new String[Math.max(0, nodes.length - 1)];
		for (int i = 0; i < ops.length; i++) {
			ops[i] = op;
		}
		return join(nodes, ops, calculator);
	}
}
