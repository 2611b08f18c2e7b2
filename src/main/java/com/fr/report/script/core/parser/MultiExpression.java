package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;

import java.util.List;

/**
 * a*b/c%d: 乘除取余, 从左到右结合 (12/3/2 is 2).
 * 
 * Each step is OperationUtils.binaryOperation: "/" of two numbers gives a Double, x/0 gives an
 * infinity, 0/x gives 0, text * n repeats the text n times.
 */
public class MultiExpression extends AbstractNode {
	private PowerExpression[] powers;
	private String[] ops;

	MultiExpression(PowerExpression[] powers, String[] ops) {
		this.powers = powers;
		this.ops = ops;
	}

	public Object eval(Calculator calculator) throws UtilEvalError {
		// A single operand is its own value, with no evalOperand and no operation.
		if (powers.length == 1) {
			return powers[0].eval(calculator);
		}
		Object result = evalOperand(powers[0], calculator);
		for (int i = 1; i < powers.length; i++) {
			// ops[i - 1] joins powers[i - 1] and powers[i]; 12/3/2 folds as (12/3)/2 = 2, not
			// 12/(3/2) = 8.
			result = operate(result, evalOperand(powers[i], calculator), ops[i - 1]);
		}
		return result;
	}

	public List relatedColumnRowList() {
		return relatedColumnRowList(powers);
	}

	public String exString(Calculator calculator) {
		return join(powers, ops, calculator);
	}

	public String toString() {
		return join(powers, ops, null);
	}
}
