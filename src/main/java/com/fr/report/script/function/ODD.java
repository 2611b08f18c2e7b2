/*
 * Rounds the first numeric argument away from zero to the nearest odd integer and returns it as a
 * Long. Odd values of type Long are returned unchanged, and arguments that are not numbers are
 * skipped. If there is no number at all, the result is 0.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

/**
 * 函数ODD凑奇数函数 
 * ODD(4.6) 返回值为5
 * ODD(4) 返回值为5
 * ODD(4.5) 返回值为5
 * ODD(-8.1) 返回值为-9
 * ODD(-8) 返回值为-9
 * odd(34042064329123939) 返回值 34042064329123939
 */
public class ODD extends AbstractFunction {
    public ODD() {
        super();
    }

    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }
        Object value = null;
        for (int i = 0; i < args.length; i++) {
            value = args[i];
            if (value instanceof Number) {
                // This path avoids the double conversion, which cannot hold large values such as
                // 34042064329123939 exactly.
                if (value instanceof Long) {
                    if (Math.abs(((Number) value).longValue() % 2) == 1) {
                        return new java.lang.Long(((Number) value).longValue());
                    }

                }
                double tmp = ((Number) value).doubleValue();
                // t is the remainder of the truncated value, and its sign follows the value: -7.5
                // gives -1.
                long t = (long) tmp % 2;
                // An integral odd double is already odd, so 5.0 gives 5.
                if (tmp == (long) tmp && t != 0) {
                    return new Long((long) tmp);
                }
                if (tmp >= 0) {
                    // A truncated even value moves up by 1, so 4.6 and 4.0 both give 5. A
                    // truncated odd value moves up by 2, so 5.5 gives 7.
                    if (t == 0) {
                        return new Long((long) tmp + 1);
                    }
                    return new Long((long) tmp + 2);
                } else {
                    // Negative values mirror this: -8.1 truncates to -8 and gives -9, while -7.5
                    // has t = -1 and gives -9.
                    if (t == 0) {
                        return new Long((long) tmp - 1);
                    }
                    return new Long((long) tmp - 2);
                }

            } 
        }
        return new Integer(0);
    }


}
