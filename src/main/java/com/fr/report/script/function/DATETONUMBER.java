/*
 * Turns a date argument into its epoch milliseconds as a Long. A Date is read directly; anything
 * else is parsed from its text with Date_FORMAT and then Date_FORMAT1. ERROR_NAME comes back when
 * there is no argument or neither format parses.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.text.ParseException;
import java.util.Date;

/**
 * 日期转数字
 * 
 */

public class DATETONUMBER extends AbstractFunction {

    /**
     * 执行函数
     * 
     */
    public Object run(Object[] args) {
	if (args.length < 1)
	    return Primitive.ERROR_NAME;
	Object dateObj = args[0];
	if (dateObj instanceof Date) {
	    return new Long(((Date)dateObj).getTime());
	}
	try {
	    Date date = FunctionHelper.Date_FORMAT.parse(dateObj.toString());
	    return new Long(date.getTime());
	}
	catch (ParseException pe) {
	    try {
		Date date = FunctionHelper.Date_FORMAT1.parse(dateObj.toString());
		return new Long(date.getTime());
	    }
	    catch (ParseException pe1) {
	    }
	    return Primitive.ERROR_NAME;
	}
    }
}
