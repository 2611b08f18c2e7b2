package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;

import java.util.List;

/**
 * a||b||c: 逻辑或.
 * 
 * The terms are evaluated left to right and the evaluation stops at the first Boolean.TRUE.
 * Otherwise each pair is combined by OperationUtils with "||": two Booleans give their or,
 * arrays work element by element, and an error value on either side gives Primitive.ERROR_NAME.
 * A single term is its own value, not turned into a Boolean.
 */
public class ConditionalOrExpression extends AbstractNode {
	private ConditionalAndExpression[] ands;

	ConditionalOrExpression(ConditionalAndExpression[] ands) {
		this.ands = ands;
	}

	public Object eval(Calculator calculator) throws UtilEvalError {
		Object result = evalOperand(ands[0], calculator);
		for (int i = 1; i < ands.length; i++) {
			// This is checked before each later term, so in TRUE||f(x) the call is never made.
			// Only Boolean.TRUE stops it; 1 or "true" is passed to operate with the next term.
			if (Boolean.TRUE.equals(result)) {
				return Boolean.TRUE;
			}
			result = operate(result, evalOperand(ands[i], calculator), "||");
		}
		return result;
	}

	public List relatedColumnRowList() {
		return relatedColumnRowList(ands);
	}

	public String exString(Calculator calculator) {
		return join(ands, "||", calculator);
	}

	public String toString() {
		return join(ands, "||", null);
	}
}
