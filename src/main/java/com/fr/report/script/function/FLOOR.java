/*
 * Evaluates the FLOOR script function. With one numeric argument it returns the mathematical
 * floor. With two, it rounds the first number toward zero to a multiple of the second by searching
 * integer multipliers downward. Results pass through FunctionHelper.parsePrimitiveDouble,
 * arguments of opposite sign give ERROR_VALUE, and non-numeric input gives ERROR_NAME.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

/**
 * 向下舍入到最接近的 significance 的倍数Function
 */
public class FLOOR extends AbstractFunction {
    public FLOOR() {
        super();
    }

    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
            
        } else if (args.length == 1) {
            Object value = args[0];
            if (value instanceof Number) {
                // Math.floor rounds toward negative infinity, so 2.5 gives 2 and -2.5 gives -3.
                return FunctionHelper.parsePrimitiveDouble(Math.floor(((Number)value).doubleValue()));
                
            }
            
        } else {
            Object value1 = args[0];
            Object value2 = args[1];
            if (value1 instanceof Number && value2 instanceof Number) {
                double tmp1 = ((Number)value1).doubleValue();
                double tmp2 = ((Number)value2).doubleValue();
                // A negative product means the signs differ, as in FLOOR(5,-2). A zero in either
                // argument gives a product of 0, so it is handled by the branches below.
                if (tmp1 * tmp2 < 0) {
                    return Primitive.ERROR_VALUE;
                } else if (tmp1 >= 0) {
                    if (tmp1 == 0) {
                        return new Integer(0);
                    } else if (tmp2 == 0) {
                        return Primitive.ERROR_VALUE;
                    } else if (tmp2 > tmp1) {
                        return new Integer(0);
                    }
                    double tmp = 1;
                    // The search starts three above the rounded quotient, which is never below the
                    // floor of the quotient, so counting down reaches the largest fitting
                    // multiplier. For 7.5 and 2: round(3.75)+3 = 7, then 14, 12, 10 and 8 are too
                    // big, and i=3 gives 6.
                    tmp = Math.round(tmp1 / tmp2) + 3;
                    // For a positive number, i=0 always satisfies the test, so the loop always
                    // assigns tmp before it ends.
                    for (long i = (long) tmp; i >= 0; i--) {
                        if (tmp2 * i <= tmp1) {
                            tmp = tmp2 * i;
                            break;
                        }
                    }
                    return FunctionHelper.parsePrimitiveDouble(tmp);
                } else {// 两个参数都为负数
                    // Here tmp1 is negative, so only a zero significance reaches this test, and it
                    // returns 0 rather than an error.
                    if (tmp2 == 0 || tmp1 == 0) {
                        return new Integer(0);
                    } else if (tmp2 == 0) {
                        return Primitive.ERROR_VALUE;
                    } else if (tmp2 < tmp1) {
                        return new Integer(0);
                    }
                    double tmp = 1;
                    tmp = Math.round(tmp1 / tmp2) + 3;
                    for (long i = (long) tmp; i >= 0; i--) {
                        // Multiplying the negative tmp2 by i picks the multiple nearest zero that
                        // does not pass the number. FLOOR(-7.5,-2) starts at i=7 and stops at i=3
                        // with -6.
                        if (tmp2 * i >= tmp1) {
                            tmp = tmp2 * i;
                            break;
                        }
                    }
                    return FunctionHelper.parsePrimitiveDouble(tmp);
                }
            }
        }
        // Reached when a required argument is not a Number.
        return Primitive.ERROR_NAME;
    }
}
