package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.text.ParseException;
import java.util.Date;

/**
 * 
 * 日期转化为序数值
 * 
 */

public class DAYVALUE extends AbstractFunction {
    /**
     * 执行函数
     * 
     */
    public Object run(Object[] args) {
	if(args.length < 1)
		return Primitive.ERROR_NAME;
	if(args.length > 0) {
		Object param = args[0];
		// Numbers and parse failures both end in ERROR_NAME; only strings and dates are converted.
		if(!(param instanceof Number)) {
			try {
				Date date = param instanceof Date ? (Date)param : FunctionHelper.Date_FORMAT.parse("" + param);
				// Offset 25570 is one more than the 25569 used elsewhere; an epoch-midnight date
				// gives 25570. Time-zone offset is not applied before dividing.
				int value = (int)(date.getTime() / 86400000.0) + 25570;	
				return new Integer(value);
			}
			catch(ParseException e) {
				try {
					Date date = FunctionHelper.Date_FORMAT1.parse("" + param);
					int value = (int)(date.getTime() / 86400000.0) + 25570;	
					return new Integer(value);
				}
				catch(ParseException e1) {
				}
			}
		}
	}
	return Primitive.ERROR_NAME;	
   }              
}
