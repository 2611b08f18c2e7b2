/*
 * Rounds the first argument to the number of decimal places given by the second, rounding half
 * values away from zero, and returns a Double. Fewer than two arguments, or a non-number, gives
 * ERROR_NAME.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

public class ROUND extends AbstractFunction {

    public ROUND() {
        super();
    } 

    public Object run(Object[] args) {
        if (args.length < 2) {
            return Primitive.ERROR_NAME;
        }

        Object param1 = args[0];
        Object param2 = args[1];
        double cnst = 1;

        if ((param1 instanceof Number) &&
            (param2 instanceof Number)) {
            double roundNumber = ((Number) param1).doubleValue();
            // Rounding works on the magnitude and the sign is put back at the end, because
            // Math.round rounds halves upward. So -2.5 becomes 2.5, rounds to 3 and is returned as
            // -3.0 rather than -2.
            boolean isNegative = false;
            if (roundNumber < 0) {
                roundNumber = Math.abs(roundNumber);
                isNegative = true;
            }

            double result;
            // The place count is truncated by intValue. A negative count rounds to the left of the
            // point: -2 makes cnst 100, so 1250 gives round(12.5) = 13, times 100 = 1300.
            if ( ((Number) param2).intValue() < 0) {
                for (int i = 1; i <= -1 * ((Number) param2).intValue(); i++) {
                    cnst = cnst * 10;
                }
                if (((Number) param1).doubleValue() >= 0) {
                    result = (Math.round(roundNumber / cnst)) * cnst;
                } else {
                    result = (Math.round(roundNumber / cnst)) * cnst;
                }
            }
            else if( ((Number) param2).intValue() == 0) {
                if (((Number) param1).doubleValue() >= 0) {
                    result = Math.round(roundNumber);
                } else {
                    result = Math.round(roundNumber);
                }
            }
            else {
                // Here cnst is 10 raised to the place count: 3.14159 with 2 gives round(314.159) =
                // 314, divided by 100 = 3.14.
                for (int i = 1; i <= ((Number) param2).intValue(); i++) {
                    cnst = cnst * 10;
                }
                if (((Number) param1).doubleValue() >= 0) {
                    result = Math.round(roundNumber * cnst) / cnst;
                } else {
                    result = Math.round(roundNumber * cnst) / cnst;
                }
            }
            if (isNegative) {
                return new Double(-result);
            }
            else return new Double(result);

        } else {
            return Primitive.ERROR_NAME;
        }
    }

}
