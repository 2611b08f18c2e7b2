/*
 * Builds a Date from hour, minute and second arguments, set on the fixed calendar day given by the
 * constructor's first three arguments, in the default time zone. Missing or non-number arguments
 * give ERROR_NAME.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

import java.util.GregorianCalendar;

/**
 * Time function.
 */

public class TIME extends AbstractFunction {

    public TIME() {
        super();
    } 

    public Object run(Object[] args) {
        if (args.length < 3) {
            return Primitive.ERROR_NAME;
        }

        Object hourObj = args[0];
        Object minuteObj = args[1];
        Object secondObj = args[2];

        if ((hourObj instanceof Number) && (minuteObj instanceof Number) &&
            (secondObj instanceof Number)) {
            // Fractions are dropped by intValue. GregorianCalendar is lenient by default, so
            // out-of-range parts roll over: hour 25 becomes 1:00 on the following day.
            return new GregorianCalendar(70, 0, 1, 
                                         ((Number) hourObj).intValue(),
                                         ((Number) minuteObj).intValue(),
                                         ((Number) secondObj).intValue()).getTime();
        } else {
            return Primitive.ERROR_NAME;
        }
    }

}
