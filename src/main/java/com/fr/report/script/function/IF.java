/*
 * Chooses between the second and third arguments based on a Boolean first argument, and returns
 * Primitive.NULL in place of a null choice.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

/**
 * IF(boolean, value1, value2) 第一个参数为真时返回第二个参数值，为假时返回第三个参数值。
 */
public class IF extends AbstractFunction {
    public IF() {
        super();
    }

    public Object run(Object[] args) {
        if (args.length < 3) {
            return Primitive.ERROR_NAME;
        }

        Object boolvalue = args[0];
        Object value1 = args[1];
        Object value2 = args[2];
        // A condition that is not a Boolean, such as 1 or "true", is not treated as truthy and
        // falls through to ERROR_NAME.
        if (boolvalue instanceof Boolean) {
            if ((Boolean) boolvalue) {
                if (value1 instanceof Number) {
                    return value1;
                } else {
                    // A null branch value becomes Primitive.NULL, so the caller never receives a
                    // Java null.
                    return value1 == null ? Primitive.NULL : value1;
                }
            } else if (!(Boolean) boolvalue) {
                if (value2 instanceof Number) {
                    return value2;
                } else {
                    return value2 == null ? Primitive.NULL : value2;
                }
            }
        }
        return Primitive.ERROR_NAME;

    }
}
