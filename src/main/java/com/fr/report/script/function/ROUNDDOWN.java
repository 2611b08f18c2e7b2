/*
 * Truncates the first argument toward zero at the number of decimal places given by the second, by
 * casting the scaled value to long. A place count of 0 returns a Long and any other count a
 * Double; missing or non-number arguments give ERROR_NAME.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

public class ROUNDDOWN extends AbstractFunction {

    public ROUNDDOWN() {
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
			
			if (((Number) param2).intValue() < 0) {
				
                // A negative count truncates to the left of the point: -2 makes cnst 100, so 1299
                // gives (long)12.99 = 12, times 100 = 1200.
                for (int i = 1; i <= -1 * ((Number) param2).intValue(); i++){
                	cnst = cnst * 10;
                }
                if (((Number)param1).doubleValue() >= 0)
                	return new Double(((long)(((Number)param1).doubleValue() / cnst)) * cnst);
                else
                    return new Double(((long)(((Number)param1).doubleValue() / cnst)) * cnst);
				
			}
			else if ( ((Number) param2).intValue() == 0) {
				
				if (((Number)param1).doubleValue() >= 0)
                	return new Long((long)(((Number)param1).doubleValue()));
                else
                    return new Long((long)(((Number)param1).doubleValue()));
				
            }

			else {
				
                // 1.99 with 1 gives (long)19.9 = 19, then 19 / 10.0 = 1.9. For -1.99 the result is
                // -1.9, because the long cast drops the fraction toward zero.
                for (int i = 1; i <= ((Number) param2).intValue(); i++) {
					cnst = cnst * 10;
				}
				if (((Number)param1).doubleValue() >= 0)
					return new Double((long)(((Number)param1).doubleValue() * cnst) / cnst);
				else 
					return new Double((long)(((Number)param1).doubleValue() * cnst) / cnst);

            }
        } else {
            return Primitive.ERROR_NAME;
        }
    }

}
