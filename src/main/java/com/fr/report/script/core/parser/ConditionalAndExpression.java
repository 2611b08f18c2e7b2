package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;

import java.util.List;

/**
 * a&&b&&c: 逻辑与.
 * 
 * Left to right, stopping at the first Boolean.FALSE; otherwise each pair is combined by
 * OperationUtils with "&&". A single relation is its own value.
 */
public class ConditionalAndExpression extends AbstractNode {
	private RelationExpression[] relations;

	ConditionalAndExpression(RelationExpression[] relations) {
		this.relations = relations;
	}

	public Object eval(Calculator calculator) throws UtilEvalError {
		Object result = evalOperand(relations[0], calculator);
		for (int i = 1; i < relations.length; i++) {
			// Only Boolean.FALSE stops the chain; 0 or "false" goes on to operate. Once it stops,
			// the later relations are not evaluated at all, so their errors never surface.
			if (Boolean.FALSE.equals(result)) {
				return Boolean.FALSE;
			}
			result = operate(result, evalOperand(relations[i], calculator), "&&");
		}
		return result;
	}

	public List relatedColumnRowList() {
		return relatedColumnRowList(relations);
	}

	public String exString(Calculator calculator) {
		return join(relations, "&&", calculator);
	}

	public String toString() {
		return join(relations, "&&", null);
	}
}
