package com.fr.report.script.function;

import com.fr.base.FRContext;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

import java.util.logging.Level;

/**
 * MOD函数.
 * MOD(number, divisor) 按整数求余, 结果的符号与除数相同
 *
 */

public class MOD extends AbstractFunction {
    public MOD() {
    }

    /**
     * Both operands are truncated to long first. The sign of the result follows the divisor:
     * MOD(-7, 3) gives 2, and MOD(7, -3) gives -2. A remainder of the other sign than the divisor
     * is moved by the divisor, which is floor-mod.
     */
    public Object run(Object[] args) {
        if (args.length < 2) {
            return Primitive.ERROR_NAME;
        }
        Object param1 = args[0];
        Object param2 = args[1];

        if (param1 instanceof Number
                && param2 instanceof Number) {
            try {
                // A zero divisor throws ArithmeticException, which is caught below and turned into
                // ERROR_NAME.
                long v = ((Number) param1).longValue()
                        % ((Number) param2).longValue();
                // The sign test uses intValue, so a long divisor beyond the int range may be
                // judged by its truncated value.
                if (((Number) param2).intValue() > 0) {
                    return new Long(v < 0 ? v + ((Number) param2).longValue() : v);
                } else {
                    return new Long(v > 0 ? v + ((Number) param2).longValue() : v);
                }

            } catch (Exception e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                return Primitive.ERROR_NAME;
            }
        }
        return Primitive.ERROR_NAME;
    }
}
