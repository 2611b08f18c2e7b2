/*
 * Wraps a parenthesised sub-expression. Evaluation and the referenced-cell list pass straight
 * through to the inner expression, and both string forms put the brackets back around the inner
 * text.
 */
package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;

import java.util.List;

/**
 * FineReport公式中用括号包围的表达式
 */
public class ClosedExpression extends Atom {
    private ConditionalOrExpression exp;

    ClosedExpression(ConditionalOrExpression exp) {
        this.exp = exp;
    }

    public Object eval(Calculator calculator) throws UtilEvalError {
        return exp.eval(calculator);
    }

    public List relatedColumnRowList() {
        return exp.relatedColumnRowList();
    }

    public String exString(Calculator calculator) {
        // Brackets are re-added so the expanded text keeps its original grouping.
        return "(" + exp.exString(calculator) + ")";
    }

    public String toString() {
        return "(" + exp + ")";
    }
}
