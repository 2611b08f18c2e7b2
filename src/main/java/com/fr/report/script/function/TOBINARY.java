/*
 * Converts the first argument to its binary digit string: an Integer directly, any other Number
 * after an (int) cast that truncates toward zero, so 5.9 gives "101". Negative values come out as
 * 32-bit two's complement, so -1 gives thirty-two ones. A non-number gives ERROR_VALUE.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

/**
 * TOBINARY function.
 */

public class TOBINARY extends AbstractFunction {

    public TOBINARY() {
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
            	return Integer.toBinaryString(intParam);
            }
            else if (param instanceof Number) {
            	double doubleParam = ((Number) param).doubleValue();
                return Integer.toBinaryString((int)doubleParam);
            }
            else{
                return Primitive.ERROR_VALUE;
            }
        }
        
        return Primitive.ERROR_NAME;
        
    }

}
