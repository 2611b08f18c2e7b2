/*
 * Computes a logarithm by dividing natural logarithms. The base is 10 by default, or the second
 * argument when one is given.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

/**
 * 求出以一个数为底的对数。
 * 例: LOG(10) 结果为1。
 * LOG(100505,10) 返回 5.0022...
 * LOG(1024,2) 返回 10
 *
 */
public class LOG extends AbstractFunction {
    public LOG() {
        super();
    }

    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }
        Object value = null;
        Object base; // 底数
        value = args[0];
        if (value instanceof Number) {
            if ((args.length < 2)) {
                // For one argument, ln(100)/ln(10) gives 2, subject to double rounding.
                return FunctionHelper.parsePrimitiveDouble(Math.log(((Number) value).doubleValue()) / Math.log(10));

            } else {
                base = args[1];
                // LOG(8,2) is ln 8 / ln 2, which is 3 up to double rounding. The base is cast to
                // Number without a type check.
                return FunctionHelper.parsePrimitiveDouble(Math.log(((Number) value).doubleValue()) / Math.log(((Number) base).doubleValue()));
            }
        }

        // Reached only when the first argument is not a Number.
        return Primitive.ERROR_NAME;


    }
}
