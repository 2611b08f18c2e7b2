/*
 * Returns π, or π times a single Integer argument. Any other argument type, or more than one
 * argument, gives ERROR_VALUE.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

/**
 * PI函数
 * PI() 返回3.14
 * PI(3) 返回3.14 * 3
 */
public class PI extends AbstractFunction {
    public PI() {
        super();
    }

    public Object run(Object[] args) {
    	int size = args.length;
    	
        if (size == 0) {
            return new Double(Math.PI);
        } else if (size == 1) {
        	Object times = args[0];
        	// Only Integer is accepted, so PI(2) gives 6.283..., while PI(2.0) gives ERROR_VALUE.
        	if ( times instanceof Integer) {
        		return new Double(Math.PI * ((Integer)times).intValue());
        	} else {
        		return Primitive.ERROR_VALUE;
        	}
        	
        } else {
        	return Primitive.ERROR_VALUE;
        }
        
    }

}
