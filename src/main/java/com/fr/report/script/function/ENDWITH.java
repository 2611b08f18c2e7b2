package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

/**
 * Judging if the par1 string is ended with par2 string.
 */

public class ENDWITH extends AbstractFunction { 
    public Object run(Object[] args) {   
        // Exactly two arguments are required; a null argument throws on toString.
        if (args.length >= 2 && args.length <= 2){
            String strPara1 = args[0].toString();
            String strPara2 = args[1].toString();
            // Returns an autoboxed Boolean.
            return strPara1.endsWith(strPara2);
        	}
        else return Primitive.ERROR_VALUE;   
    	}
 
}
