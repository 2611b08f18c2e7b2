/*
 * With one argument, rounds a number up with Math.ceil. With two arguments, returns a multiple of
 * the second argument that lies at or beyond the first, in the direction of their shared sign.
 * Opposite signs give ERROR_VALUE and a zero in either argument gives Integer 0. Arguments that
 * are not Numbers give ERROR_NAME.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

/**
 * Round a number up to the nearest multiple of a specified significance.
 */
public class CEILING extends AbstractFunction {

    /**
     * Calculate the value as Math.ceil.
     *
     * @param args Arguments
     * @return result
     */
    public Object run(Object[] args) {
    	if (args.length < 1) {
    		return Primitive.ERROR_NAME;
    	}
    	if(args.length == 1){
    		Object value = args[0];
    		if(value instanceof Number){
        		return FunctionHelper.parsePrimitiveDouble(Math.ceil(((Number)value).doubleValue()));
        	}
    	}else {
        Object value1 = args[0];
        Object value2 = args[1];
        if(value1 instanceof Number && value2 instanceof Number){
        	double tmp1 = ((Number)value1).doubleValue();
            double tmp2 = ((Number)value2).doubleValue();
            if(tmp1 * tmp2 < 0){
            	return Primitive.ERROR_VALUE;
            }
            if(tmp1 >= 0){
	            if(tmp2 == 0 || tmp1 == 0){
	            	return new Integer(0);
	            }else{
	            	// When the significance is at least the number, the significance itself is the
	            	// answer, so CEILING(2.5, 5) gives 5.
	            	if(tmp2 >= tmp1){
	            		return FunctionHelper.parsePrimitiveDouble(tmp2);
	            	}else{
	            	 double tmp = 1;
	            	 // The search starts one below the rounded quotient and tries up to 100
	            	 // multiples. For 7 and 2, round(3.5)-1 = 3; 2*3 = 6 is below 7, then 2*4 = 8,
	            	 // so the result is 8.
	            	 tmp = Math.round(tmp1 / tmp2) - 1;
	            	  for(long i = (long)tmp; i < tmp + 100; i++){
	            		  if(tmp2 * i >= tmp1){
	            			  tmp = tmp2 * i;
	            			  break;
	            		  }
	            	  }
	            	return FunctionHelper.parsePrimitiveDouble(tmp);
	            	}
	            	
	            }
            }else{
            	 if(tmp2 == 0 || tmp1 == 0){
 	            	return new Integer(0);
 	            }else{
 	            	// For negative values the comparisons flip, so -7 and -2 start at multiplier 3
 	            	// (-6 is not at or below -7) and stop at 4, giving -8.
 	            	if(tmp2 <= tmp1){
 	            		return FunctionHelper.parsePrimitiveDouble(tmp2);
 	            	}else{
 	            	 double tmp = 1;
 	            	 tmp = Math.round(tmp1 / tmp2) - 1;
 	            	  for(long i = (long)tmp; i < tmp + 100; i++){
 	            		  if(tmp2 * i <= tmp1){
 	            			  tmp = tmp2 * i;
 	            			  break;
 	            		  }
 	            	  }
 	            	return FunctionHelper.parsePrimitiveDouble(tmp);
 	            	}
 	            	
 	            }
            }
        }
    	}
        // Also reached when the single argument, or either of the two arguments, is not a Number.
        return Primitive.ERROR_NAME;
    }
}
