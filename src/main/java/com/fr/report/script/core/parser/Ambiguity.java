/*
 * Evaluates a bare name in a formula by handing its text to the calculator's variable resolver and
 * returning what it resolves to. The same text is also its string form.
 */
package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;

/**
 * FineReport的模糊文法
 */
public class Ambiguity extends Atom {
    /**
     * 待计算的模糊文法
     */
    private String statement;

    /**
     * 新建模糊文法
     *
     * @param statement 模糊文法
     */
    Ambiguity(String statement) {
        this.statement = statement;
    }

    /**
     * 计算模糊文法
     *
     * @param calculator 计算器
     * @return 模糊文法计算的返回值
     */
    public Object eval(Calculator calculator) {
        if (statement == null) {
            throw new InterpreterError("statement in literal is null");
        }
        Object obj = calculator.resolveVariable(statement);
        // A null resolution is raised as an interpreter error instead of being returned, so a name
        // that resolves to nothing stops evaluation.
        if (obj == null) {
            throw new InterpreterError("null field resolved: " + statement);
        }
        return obj;
    }

    public String toString() {
        return statement;
    }
}
