/*
 * Converts the first argument to octal text: an Integer directly, any other Number after an (int)
 * cast that truncates toward zero, so 8.5 gives "10". Negative values use 32-bit two's complement,
 * so -1 gives "37777777777". A non-number gives ERROR_VALUE.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

/**
 * TOOCTAL function.
 */

public class TOOCTAL extends AbstractFunction {

    public TOOCTAL() {
        super();
    } 

    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }
        
        if(args.length > 0){
            Object param = args[0];
            
            if (param instanceof Integer) {
            	int intParam = ((Integer) param).intValue();
            	return Integer.toOctalString(intParam);
            }
            else if (param instanceof Number) {
            	double doubleParam = ((Number) param).doubleValue();
                return Integer.toOctalString((int)doubleParam);
            }
            else{
                return Primitive.ERROR_VALUE;
            }
        }
        
        return Primitive.ERROR_NAME;
        
    }

}
