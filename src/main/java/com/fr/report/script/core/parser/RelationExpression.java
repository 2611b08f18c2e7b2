package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;

import java.util.List;

/**
 * a=b, a==b, a!=b, a<>b, a>b, a>=b, a<b, a<=b: 比较.
 * 
 * Without an operator this is just its left side. "=" means the same as "==". The comparison
 * itself is OperationUtils.binaryOperation: numbers of different types compare by value, a
 * number and a string compare as text (numerically when both parse as numbers), a date and a
 * string compare as dates, NULL equals only NULL, and NOFILTER on either side is always true.
 */
public class RelationExpression extends AbstractNode {
	private AddExpression left;
	private String op;
	private AddExpression right;

	RelationExpression(AddExpression left, String op, AddExpression right) {
		this.left = left;
		this.op = op;
		this.right = right;
	}

	public Object eval(Calculator calculator) throws UtilEvalError {
		// With no operator the left value is returned as is and is not turned into a Boolean.
		if (op == null || right == null) {
			return left.eval(calculator);
		}
		Object leftValue = evalOperand(left, calculator);
		Object rightValue = evalOperand(right, calculator);
		// Both spellings reach OperationUtils as "==", while toString and exString keep the
		// operator as written.
		String kind = "=".equals(op) ? "==" : op;
		return operate(leftValue, rightValue, kind);
	}

	public List relatedColumnRowList() {
		return relatedColumnRowList(nodes());
	}

	public String exString(Calculator calculator) {
		return op == null ? left.exString(calculator) : join(nodes(), op, calculator);
	}

	public String toString() {
		return op == null ? left.toString() : join(nodes(), op, null);
	}

	private Node[] nodes() {
		// Without an operator, right is left out, so a null right is never walked or printed.
		return op == null ? new Node[] {left} : new Node[] {left, right};
	}
}
