/*
 * Counts numbers strictly above the last argument, which serves as the threshold. FArray arguments
 * are searched recursively, and all other values count as zero.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;

/**
 * 统计大于最后一个参数的数值个数.
 * MORE(first, second, ..., threshold)
 *
 */
public class MORE extends AbstractFunction {
    public MORE() {
        super();
    }

    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        } else if (args.length == 1) {
            // A single argument is only the threshold, so there is nothing to count.
            return new Integer(0);
        }
        
        Object compareObject = args[args.length - 1];
        // A threshold that is not a number is treated as 0, so MORE(-1, 2, "x") counts 1.
        if (!(compareObject instanceof Number)){
        	compareObject = new Integer(0);//如果最后的参数不是数字，将其当成0处理。
        }
        
        double compareValue = ((Number)compareObject).doubleValue();//作为比较的数值
        int count = 0;
        for(int i = 0; i < args.length - 1; i ++) {
        	count += parseMoreCount(args[i], compareValue);
        }
        
        return new Integer(count);
    }
    
    /**
     * Returns 1 or 0 for a number and the summed count for an FArray, including nested arrays.
     * MORE(9, [2, 5], 3) counts 9 and 5 and gives 2.
     */
    private int parseMoreCount(Object obj, double compareValue) {
    	if (obj instanceof Number) {
    		return (((Number)obj).doubleValue() > compareValue) ? 1 : 0;
    	} else if (obj instanceof FArray) {
    		FArray array = (FArray)obj;
    		int count = 0;
    		for (int i = 0, len = array.length(); i < len; i++) {
    			count += parseMoreCount(array.elementAt(i), compareValue);
    		}
    		return count;
    	}
    	
    	
    	return 0;
    }
}
