/*
 * Averages the values found in the arguments and spreads FArray arguments into their elements. For
 * each non-null argument, run adds the value from parseObject to a sum and the count from
 * parseObjectCount to a divisor, then divides the sum by the divisor.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.FunctionHelper;

/**
 * Calculate average for arguments.
 * <p/>
 * 均值，求一个列表和一个表的值，表达式中至少有一个列表，其它元素可以是标量.
 */
public class AVERAGE extends AbstractFunction {

    /**
     * Run the function.
     *
     * @param args Arguments
     * @return Result
     */
    public Object run(Object[] args) {
    	double sum = 0;
    	int c = 0;
    	
        for(int i = 0; i < args.length; i++) {
            if(args[i] != null) {
                sum = sum + parseObject(args[i]);
                c = c + parseObjectCount(args[i]);
            }
        }
        return FunctionHelper.parsePrimitiveDouble(sum / c);
    }
    
    /**
     * Numbers are used as they are and Boolean true and false become 1 and 0. FArrays are summed
     * element by element through recursion, other objects are parsed from their text, and anything
     * that cannot be parsed becomes 0.
     */
    private double parseObject (Object obj) {
    	double sum = 0;
	    if (obj instanceof Number) {
	         return ((Number)obj).doubleValue();
		} else if (obj instanceof Boolean) {
			return ((Boolean)obj).booleanValue() ? 1d : 0;
		} else if (obj instanceof FArray) {
	    	FArray array= ((FArray)obj);
	    	int len = array.length();
	    	
	    	for (int i=0; i<len; i++) {
	    		sum = sum + parseObject(array.elementAt(i));
	    	}
	    	return sum;
	    } else if (obj != null) {
	    	try {
				return Double.parseDouble(obj.toString());
			} catch (NumberFormatException exp) {
				//Do nothing.
			}
		}
		return 0d;
    }
    
    /**
     * An FArray counts as its length, a Primitive as 0 and anything else as 1. For example, 2, "x"
     * and FArray[4,6] give a sum of 12 and a count of 4, so the average is 3.
     */
    private int parseObjectCount (Object obj) {
    	if (obj instanceof FArray) {
    		return ((FArray)obj).length();
    	} else if (!(obj instanceof Primitive)) {
    		return 1;
    	}
    	return 0;
    }
}
