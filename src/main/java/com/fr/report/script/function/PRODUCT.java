/*
 * Multiplies all arguments after converting each to a double, flattening FArrays recursively, and
 * returns the result through parsePrimitiveDouble. With no arguments the result is 1.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.FunctionHelper;

/**
 * 函数PRODUCT计算
 * PRODUCT(2,3,4) 返回值为24
 */
public class PRODUCT extends AbstractFunction {
    public PRODUCT() {
        super();
    }

    public Object run(Object[] args) {
        double result;
        result = 1;
        for (int i = 0; i < args.length; i++) {
            // Null arguments are skipped, so they leave the product unchanged rather than zeroing
            // it.
            if (args[i] != null) {
            	result *= parseProductObject(args[i]);
            }
        }
        return FunctionHelper.parsePrimitiveDouble(result);
    }
    
    private double parseProductObject(Object obj) {
    	if (obj instanceof Number) {
    		return ((Number) obj).doubleValue();
    		
    	} else if (obj instanceof Boolean) {
    		// TRUE multiplies by 1 and FALSE by 0, so any FALSE makes the whole product 0.
    		return ((Boolean)obj).booleanValue() ? 1 : 0;
    		
    	} else if (obj instanceof FArray) {
    		FArray array = (FArray)obj;
    		double product = 1;
    		for (int i = 0, len = array.length(); i < len; i++) {
    			// Nested arrays are multiplied recursively. Null elements inside an array are
    			// skipped.
    			if (array.elementAt(i) != null) {
    				product *= parseProductObject(array.elementAt(i));
    			}
    		}
    		return product;
    		
    	} else {
    		try {
    			// Text is parsed as a number, so "2.5" multiplies by 2.5. Text that does not parse
    			// yields 1, so PRODUCT(2,"x",3) gives 6.
    			return Double.parseDouble(obj.toString());
    			
    		} catch (NumberFormatException exp) {
    			return 1;
    		}
    	}
    }

}
