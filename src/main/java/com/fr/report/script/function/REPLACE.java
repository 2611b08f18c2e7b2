/*
 * Replaces text in a string in one of two ways. With three arguments (text, target, replacement)
 * it searches for the target through Utils.replaceAllString. With four arguments (text, 1-based
 * start, character count, new text) it replaces by position, in the manner of spreadsheet REPLACE.
 * Any other argument count returns ERROR_NAME.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.util.Utils;

public class REPLACE extends AbstractFunction {
    public REPLACE() {
        super();
    } 
    public Object run(Object[] args) {                 
        if (args.length  < 3 || args.length > 4)
        	return Primitive.ERROR_NAME; 

        if (args.length == 3) {
            // In the three-argument form each argument is cast to String, so each must be a String
            // or null.
            String mainString = (String)args[0];
            String subString = (String)args[1];
            String replaceString = (String)args[2];
            return Utils.replaceAllString(mainString, subString, replaceString);
        }
        else if (args.length == 4) {
        	Object textObj = args[0];
            // A start or count that is not a Number keeps -1 and so fails the check below with
            // ERROR_VALUE. Fractional values are truncated by intValue, so 2.9 acts as 2.
            int startNum = -1;
			Object startNumObj = args[1];
        	if(startNumObj instanceof Number) {
                startNum = ((Number)startNumObj).intValue();
            }
            
			int numChars = -1;
			Object numCharsObj = args[2];
        	if(numCharsObj instanceof Number) {
                numChars = ((Number)numCharsObj).intValue();
            }
            
            if (startNum < 1 || numChars < 0)
            	return Primitive.ERROR_VALUE;
               
            Object newTextObj = args[3];
            
            if(textObj != null ){
                // "abcdef", start 2, count 3, new text "X" gives "aXef". A start past the
                // length returns "", and a count running past the end is clamped.
                String text = "" + textObj;				
				//begin与end都从1开始，是与EXCEL一致，字符串substring都是从0开始的
				if(startNum > text.length())
					return "";
				else
					return text.substring(0 , startNum - 1) + newTextObj+ text.substring(Math.min(startNum + numChars - 1, text.length()));
            }
            else
            	return Primitive.ERROR_VALUE;	
        }
        return Primitive.ERROR_VALUE;
    } 

}
