/*
 * Rounds the first numeric argument away from zero to an even Long, and an already even integer
 * comes back unchanged. Arguments after the first Number are ignored, and with no Number the
 * result is Integer 0.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

/**
 * Returns number round up to the nearest even integer.
 * 
 *  
 */
public class EVEN extends AbstractFunction { 
    public Object run(Object[] args) {   
	if (args.length < 1) 
	    return Primitive.ERROR_NAME;
	Object param = null;	    
	for (int i = 0; i < args.length; i++){
	    param = args[i];
	    if (param instanceof Number){ 
		if ( param instanceof Long && ((Number) param).longValue()%2 == 0)
		return new Long(((Number)param).longValue());
		double tmp = ((Number) param).doubleValue();
		// The remainder of the integer part picks the step. 2.5 has even part 2 and goes to 4, 3.5
		// goes to 4, and -3 has remainder -1 and goes to -4.
		long t = (long) tmp % 2;
		// an exact even integer of any numeric type is already even
		if (tmp == (long) tmp && t == 0)
		    return new Long((long) tmp);
		if (tmp > 0){
		    if (t == 0){
		        return new Long((long) tmp + 2);
		    } 
		    else
		    	return new Long((long) tmp + 1);
	        }
		else {
		    if (t == 0 ){
		    	return new Long((long) tmp - 2);
		    } 
		    else 
		    	return new Long((long) tmp - 1);
		}
	    }
	}
	return new Integer(0);  
    }
}
