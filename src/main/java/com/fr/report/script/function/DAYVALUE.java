package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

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
				// Serial 25569 is the epoch day, as elsewhere; the local zone offset is added first,
				// so a local midnight counts as its own day.
				int value = (int)((date.getTime() + TimeZone.getDefault().getOffset(date.getTime())) / 86400000.0) + 25569;	
				return new Integer(value);
			}
			catch(ParseException e) {
				try {
					Date date = FunctionHelper.Date_FORMAT1.parse("" + param);
					int value = (int)((date.getTime() + TimeZone.getDefault().getOffset(date.getTime())) / 86400000.0) + 25569;	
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
