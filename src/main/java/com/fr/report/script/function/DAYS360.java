/*
 * Counts the days between two dates as if every month had 30 days and every year 360. Each of the
 * first two arguments may be a string parsed with Date_FORMAT or a serial day number. The dates
 * are then shifted by whole days around the 31st, and the year, month and day gaps are weighted
 * 360, 30 and 1. A third argument of "TRUE" or "FALSE" chooses the shifting rules.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 计算两日期间相差的天数
 * 
 */

public class DAYS360 extends AbstractFunction {

    /**
     * 执行函数
     * 
     */
    public Object run(Object[] args) {
	if (args.length < 2)
		return Primitive.ERROR_NAME;
	Object param[] = {null,null,null};
	param[0] = args[0];
	param[1] = args[1];
	
	// Both dates default to now, so a non-string, non-number argument silently counts as
	// today.
	Date firstDate = new Date();
	Date secondDate = new Date();
	GregorianCalendar firstArg = new GregorianCalendar();
	GregorianCalendar secondArg = new GregorianCalendar();	
	try {
		// Only Date_FORMAT is tried; a string that does not parse returns an error.
		if (param[0] instanceof String)
			firstDate = FunctionHelper.Date_FORMAT.parse("" + param[0]);
		if (param[1] instanceof String)
			secondDate = FunctionHelper.Date_FORMAT.parse("" + param[1]);
	}
	catch(ParseException e) {
		return Primitive.ERROR_NAME;
	}	
	if (param[0] instanceof Number) 
		firstDate.setTime((((Number)param[0]).longValue() - 25569)* 1000 * 24 * 60 * 60);
	if (param[1] instanceof Number) 
		secondDate.setTime((((Number)param[1]).longValue() - 25569)* 1000 * 24 * 60 * 60);
	firstArg.setTime(firstDate);
	secondArg.setTime(secondDate);
	
	// Without a third argument the "FALSE" steps run, in this order. A 31st start becomes the
	// 30th. Then a 31st end moves forward to the 1st of the next month if the start is before the
	// 30th, or back to the 30th otherwise. For January 15 to March 31 the end becomes April 1,
	// giving 30 × 3 + 1 − 15 = 76.
	if (args.length < 3) {
		if (firstArg.get(Calendar.DAY_OF_MONTH) == 31) {
			firstDate.setTime(firstDate.getTime() - 86400000);			
			firstArg.setTime(firstDate);
		}
		if (secondArg.get(Calendar.DAY_OF_MONTH) == 31 && firstArg.get(Calendar.DAY_OF_MONTH) < 30) {
			secondDate.setTime(secondDate.getTime() + 86400000);
			secondArg.setTime(secondDate);
		}
		// This test sees the start already pulled back from 31. So January 31 to March 31 becomes
		// January 30 to March 30, which gives 60.
		if (secondArg.get(Calendar.DAY_OF_MONTH) == 31 && firstArg.get(Calendar.DAY_OF_MONTH) == 30) {
			secondDate.setTime(secondDate.getTime() - 86400000);			
			secondArg.setTime(secondDate);
		}
	}
	else {	// 判断有没有最后的规则参数
		param[2] = args[2];
		// Any third argument other than the exact strings "FALSE" or "TRUE" skips both branches,
		// so the dates are used unadjusted.
		if (param[2] instanceof String && param[2].toString().equals("FALSE")) {
			if (firstArg.get(Calendar.DAY_OF_MONTH) == 31) {
				firstDate.setTime(firstDate.getTime() - 86400000);				
				firstArg.setTime(firstDate);
			}
			if (secondArg.get(Calendar.DAY_OF_MONTH) == 31 && firstArg.get(Calendar.DAY_OF_MONTH) < 30) {
				secondDate.setTime(secondDate.getTime() + 86400000);			
				secondArg.setTime(secondDate);
			}
			if (secondArg.get(Calendar.DAY_OF_MONTH) == 31 && firstArg.get(Calendar.DAY_OF_MONTH) == 30) {
				secondDate.setTime(secondDate.getTime() - 86400000);				
				secondArg.setTime(secondDate);
			}
		}
		if (param[2] instanceof String && param[2].toString().equals("TRUE")){	
			if (firstArg.get(Calendar.DAY_OF_MONTH) == 31){
				firstDate.setTime(firstDate.getTime() - 86400000);		// 两个参数起始日期的差一天(日),
				firstArg.setTime(firstDate);
			}	
			// Under "TRUE" a 31st end always becomes the 30th, whatever the start day.
			if (secondArg.get(Calendar.DAY_OF_MONTH) == 31){
				secondDate.setTime(secondDate.getTime() - 86400000);		// 两个参数截至日期的差一天(日),
				secondArg.setTime(secondDate);
			}
		}
	}
	// Calendar.MONTH is zero-based in both calendars, so only the difference matters.
	int result = 360 * (secondArg.get(Calendar.YEAR) - firstArg.get(Calendar.YEAR)) +
			30 * (secondArg.get(Calendar.MONTH) - firstArg.get(Calendar.MONTH)) + 
				secondArg.get(Calendar.DATE) - firstArg.get(Calendar.DATE);
	return new Integer(result);	
  }	
}
