/*
 * Top-level formula expression wrapping one conditional-or expression. Evaluation, the
 * referenced-cell list and both text forms are all delegated to it. Evaluation adds two rules: a
 * missing inner expression is an interpreter error, and a null result is replaced by
 * Primitive.NULL.
 */
package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;

import java.util.List;

/**
 * FineReport公式的表达式
 */
public class Expression extends AbstractNode {

    ConditionalOrExpression conditionalExpression;

    Expression(ConditionalOrExpression conditionalExpression) {
        this.conditionalExpression = conditionalExpression;
    }

    /**
     * 计算表达式的值
     *
     * @param calculator 计算器
     * @return 表达式值
     * @throws UtilEvalError 表达式计算异常
     */
    public Object eval(Calculator calculator) throws UtilEvalError {
        // Checked before evaluating, so a node built without an inner expression fails with an
        // explicit message.
        if (conditionalExpression == null) {
            throw new InterpreterError("conditionalExpression should not be null");
        }

        Object result = conditionalExpression.eval(calculator);
        // Because of this swap, eval never returns null.
        if (result == null) {
            result = Primitive.NULL;
        }

        return result;
    }

    public List relatedColumnRowList() {
        return conditionalExpression.relatedColumnRowList();
    }

    public String exString(Calculator calculator) {
        return conditionalExpression.exString(calculator);
    }

    public String toString() {
        return conditionalExpression.toString();
    }
}
