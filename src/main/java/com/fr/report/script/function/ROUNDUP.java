package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

public class ROUNDUP extends AbstractFunction {

    public ROUNDUP() {
        super();
    } 

    /**
     * Adds 1, or subtracts 1 for negatives, at the chosen scale before truncating toward zero; a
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
					return new Double(((long)(((Number)param1).doubleValue() / cnst + 1)) * cnst);
				else
					return new Double(((long)(((Number)param1).doubleValue() / cnst - 1)) * cnst);
			}
			else if (((Number) param2).intValue() == 0) {
				
            	if (((Number) param1).doubleValue() >= 0)
            		return new Long((long)(((Number) param1).doubleValue() + 1));
                else
                	return new Long((long)(((Number) param1).doubleValue() - 1));
            }

			else {
				
                // ROUNDUP(1.21, 1): 12.1 + 1 = 13.1 truncates to 13, giving 1.3; -1.21 likewise
                // gives -1.3.
                for (int i = 1; i <= ((Number) param2).intValue(); i++) {
					cnst = cnst * 10;
				}
				if (((Number)param1).doubleValue() >= 0)
					return new Double((long)(((Number)param1).doubleValue() * cnst + 1) / cnst);
				else 
					return new Double((long)(((Number)param1).doubleValue() * cnst - 1) / cnst);
			
			}
        } else {
            return Primitive.ERROR_NAME;
        }
    }

}
