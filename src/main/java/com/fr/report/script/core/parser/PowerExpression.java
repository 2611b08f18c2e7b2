package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;

import java.util.List;

/**
 * a^b^c: 乘方.
 * 
 * The chain is worked from left to right, as in a spreadsheet: 2^3^2 is (2^3)^2 = 64. The
 * operands are unary expressions, so a sign binds tighter than "^": -2^2 is (-2)^2 = 4. Each
 * step is OperationUtils.binaryOperation with "^" and gives a Double for numbers.
 */
public class PowerExpression extends AbstractNode {
	private UnaryExpression[] unarys;

	PowerExpression(UnaryExpression[] unarys) {
		this.unarys = unarys;
	}

	public Object eval(Calculator calculator) throws UtilEvalError {
		// A single operand is returned as its own value, without evalOperand.
		if (unarys.length == 1) {
			return unarys[0].eval(calculator);
		}
		Object result = evalOperand(unarys[0], calculator);
		for (int i = 1; i < unarys.length; i++) {
			// This folds from the left: 2^3^2 is (2^3)^2 = 64, not 2^(3^2) = 512. Reversing the
			// loop changes the value of existing formulas.
			result = operate(result, evalOperand(unarys[i], calculator), "^");
		}
		return result;
	}

	public List relatedColumnRowList() {
		return relatedColumnRowList(unarys);
	}

	public String exString(Calculator calculator) {
		return join(unarys, "^", calculator);
	}

	public String toString() {
		return join(unarys, "^", null);
	}
}
