/*
 * Scans the arguments for the first Number and returns its arc sine through
 * FunctionHelper.parsePrimitiveDouble; with no arguments it returns ERROR_NAME.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

public class ASIN extends AbstractFunction{
		
		 public Object run(Object[] args) {
		        if(args.length < 1) return Primitive.ERROR_NAME;
		        // If no argument is a Number, this zero is what gets returned.
		        double result = 0d;
		        for(int i =0;i < args.length;i++){	        	
		        	if(args[i] instanceof Number){
		        		result = Math.asin(((Number)args[i]).doubleValue());
		        		// Once a Number is found, later arguments are ignored.
		        		break;
		        	}
		        }

		        return FunctionHelper.parsePrimitiveDouble(result);
		    }

}
