package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;

/**
 * Count the values in the arguments; arrays count each element.
 */
public class COUNT extends AbstractFunction {

    /**
     * Run the function.
     *
     * @param args Arguments
     * @return Result
     */
    public Object run(Object[] args) {
    	int c = 0;
    	
        for(int i = 0; i < args.length; i++) {
            // Java nulls are skipped entirely.
            if(args[i] != null) {
                c = c + parseObjectCount(args[i]);
            }
        }
        return new Integer(c);
    }
    
    /**
     * Every value except Primitive.NULL counts as 1, so error values and non-numeric text are
     * counted.
     */
    private int parseObjectCount (Object obj) {
    	if (obj instanceof FArray) {
    		return ((FArray)obj).length();
    	} else if (obj != Primitive.NULL) {
    		return 1;
    	}
    	return 0;
    }
    
}
