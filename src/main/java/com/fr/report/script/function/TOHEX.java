/*
 * Converts the first argument to lowercase hexadecimal text: an Integer directly, any other Number
 * after an (int) cast that truncates toward zero, so 255.7 gives "ff". Negative values use 32-bit
 * two's complement, so -1 gives "ffffffff". A non-number gives ERROR_VALUE.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

/**
 * TOHEX function.
 */

public class TOHEX extends AbstractFunction {

    public TOHEX() {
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
            	return Integer.toHexString(intParam);
            }
            else if (param instanceof Number) {
            	double doubleParam = ((Number) param).doubleValue();
                return Integer.toHexString((int)doubleParam);
            }
            else{
                return Primitive.ERROR_VALUE;
            }
        }
        
        return Primitive.ERROR_NAME;
        
    }

}
