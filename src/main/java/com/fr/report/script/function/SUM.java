package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.FunctionHelper;

/**
 * Sum function.
 */

public class SUM extends AbstractFunction {

    public SUM() {
        super();
    } 

    /**
     * Run the function.
     * @param args Arguments of the function.
     * @return Function result.
     */
    public Object run(Object[] args) {
        // SUM(1, true, "2.5", "x") gives 4.5: booleans count 1 or 0, text is parsed, and
        // unparseable text counts 0. Null arguments are skipped.
        double result = 0;

        for (int i = 0; i < args.length; i++) {
            if (args[i] != null) {
                result = result + parseObject(args[i]);
            }
        }

        return FunctionHelper.parsePrimitiveDouble(result);
    } 
    /**
     * parseObject.
     * @param obj  the object having been parse.
     * @return the result of parse the object.
     */
    private double parseObject(Object obj) {
        if (obj instanceof Number) {
            return ((Number) obj).doubleValue();
        }  
        if (obj instanceof Boolean) {
            return ((Boolean) obj).booleanValue() ? 1 : 0;
        } 
        
        // Arrays are summed recursively, so nested arrays are flattened.
        if(obj instanceof FArray){
            FArray array = (FArray)obj;
            double sum = 0;
            int len = array.length();
            for(int i=0; i<len; i++){
                sum += parseObject(array.elementAt(i));
            }
            return sum;
        }
        
        if (obj != null) {
        	try {
        		return Double.parseDouble(obj.toString());
        	} catch (NumberFormatException exp){
        		return 0;
        	}
        }

        return 0;
    }
}
