package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

import java.math.BigDecimal;

public class ROUNDUP extends AbstractFunction {

    public ROUNDUP() {
        super();
    } 

    /**
     * Rounds away from zero at the chosen scale; a value already exact at that scale is kept. A
     * place count of 0 returns a Long.
     */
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
				
                for (int i = 1; i <= -1 * ((Number) param2).intValue(); i++) {
					cnst = cnst * 10;
				}
				if (((Number)param1).doubleValue() >= 0)
					return new Double(Math.ceil(BigDecimal.valueOf(((Number)param1).doubleValue()).movePointLeft(-((Number) param2).intValue()).doubleValue()) * cnst);
				else
					return new Double(Math.floor(BigDecimal.valueOf(((Number)param1).doubleValue()).movePointLeft(-((Number) param2).intValue()).doubleValue()) * cnst);
			}
			else if (((Number) param2).intValue() == 0) {
				
            	if (((Number) param1).doubleValue() >= 0)
            		return new Long((long)Math.ceil(((Number) param1).doubleValue()));
                else
                	return new Long((long)Math.floor(((Number) param1).doubleValue()));
            }

			else {
				
                // ROUNDUP(1.21, 1): the ceiling of 12.1 is 13, giving 1.3; -1.21 likewise gives
                // -1.3, and 1.2 stays 1.2. The decimal point is moved on the decimal text, so 1.1
                // becomes exactly 110 at two places.
                for (int i = 1; i <= ((Number) param2).intValue(); i++) {
					cnst = cnst * 10;
				}
				if (((Number)param1).doubleValue() >= 0)
					return new Double(Math.ceil(BigDecimal.valueOf(((Number)param1).doubleValue()).movePointRight(((Number) param2).intValue()).doubleValue()) / cnst);
				else 
					return new Double(Math.floor(BigDecimal.valueOf(((Number)param1).doubleValue()).movePointRight(((Number) param2).intValue()).doubleValue()) / cnst);
			
			}
        } else {
            return Primitive.ERROR_NAME;
        }
    }

}
