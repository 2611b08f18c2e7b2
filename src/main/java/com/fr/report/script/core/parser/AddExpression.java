package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;

import java.util.List;

/**
 * a+b-c: 加减, 从左到右结合 (10-2-3 is 5).
 * 
 * Each step is OperationUtils.binaryOperation: numbers add in the wider type, "+" joins text
 * when either side is text, date + n and date - n move the date by n days, date - date gives
 * whole days, and NULL counts as 0 (or "" beside text).
 */
public class AddExpression extends AbstractNode {
	private MultiExpression[] multis;
	private String[] ops;

	AddExpression(MultiExpression[] multis, String[] ops) {
		this.multis = multis;
		this.ops = ops;
	}

	public Object eval(Calculator calculator) throws UtilEvalError {
		// A single operand is returned as its own value, without evalOperand or any operation.
		if (multis.length == 1) {
			return multis[0].eval(calculator);
		}
		Object result = evalOperand(multis[0], calculator);
		// ops[i - 1] sits between multis[i - 1] and multis[i], so ops is one shorter than multis;
		// 10-2-3 folds as (10-2)-3 = 5.
		for (int i = 1; i < multis.length; i++) {
			result = operate(result, evalOperand(multis[i], calculator), ops[i - 1]);
		}
		return result;
	}

	public List relatedColumnRowList() {
		return relatedColumnRowList(multis);
	}

	public String exString(Calculator calculator) {
		return join(multis, ops, calculator);
	}

	public String toString() {
		return join(multis, ops, null);
	}
}
