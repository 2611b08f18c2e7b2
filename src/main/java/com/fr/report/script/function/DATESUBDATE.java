/*
 * Subtracts the second date from the first and gives the gap in seconds, minutes, hours, days or
 * weeks, chosen by a one-letter unit; exactly three arguments are needed. A date argument is used
 * as it is; otherwise it is parsed with Date_FORMAT and then Date_FORMAT1, and a failure of both
 * is logged and gives ERROR_NAME. A unit that is not a String, or is unknown, also gives
 * ERROR_NAME.
 */
package com.fr.report.script.function;

import com.fr.base.FRContext;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.text.ParseException;
import java.util.Date;
import java.util.logging.Level;

/**
 * a function for calculate two date's distance by unit.
 * <p/>
 * Date Distance
 * <p/>
 * 计算两个日期的差值，返回一个数值型结果，第三个参数为 "s","m","h","d","w"，单位分别为秒、分钟、小时、天、周
 * <p/>
 */
public class DATESUBDATE extends AbstractFunction {

    /**
     * Run the function.
     * <p/>
     * 相减<br>
     *
     * @param args Arguments
     * @return Result
     */
    public Object run(Object[] args) {
        if(args.length != 3) return Primitive.ERROR_NAME;
        
        Object para1 = args[0];
        Object para2 = args[1];
        Object para3 = args[2];
        Date date1 = null;
        Date date2 = null;
        String op = null;
        if (para1 instanceof Date) {
        	date1 = (Date)para1;
        } else {
        	// The first attempt catches any Exception, so every failure of the first format moves
        	// on to the second.
        	try {
    			date1 = FunctionHelper.Date_FORMAT.parse(para1.toString());
    		} catch (Exception e) {
    			try {
    				date1 = FunctionHelper.Date_FORMAT1.parse(para1.toString());
    			} catch (ParseException pe) {
    				FRContext.getLogger().log(Level.WARNING, pe.getMessage(), pe);
    		        return Primitive.ERROR_NAME;
    			}
    		 }	
        }
        
        if (para2 instanceof Date) {
        	date2 = (Date)para2;
        } else {
        	try {
    			date2 = FunctionHelper.Date_FORMAT.parse(para2.toString());
    		} catch (Exception e) {
    			try {
    				date2 = FunctionHelper.Date_FORMAT1.parse(para2.toString());
    			} catch (ParseException pe) {
    				FRContext.getLogger().log(Level.WARNING, pe.getMessage(), pe);
    		        return Primitive.ERROR_NAME;
    			}
    		 }	
        }
        
        if (para3 instanceof String) {
        	op = (String)para3;
        } else {
        	return Primitive.ERROR_NAME;
        }
        
        if (date1 == null || date2 == null || op == null) {
        	return Primitive.ERROR_VALUE;
        }
        
        long time1 = date1.getTime();
	    long time2 = date2.getTime();
	    // The gap is signed, so a first date earlier than the second gives a negative result.
	    // Division truncates toward zero, so -90 seconds with "m" gives -1.
	    long timeDistance = time1 - time2;
	    
	    if ("s".equals(op)) {
	    	long seconds = timeDistance/1000;
	    	return new Long(seconds);
	    } else if ("m".equals(op)) {
	    	long minutes = timeDistance/(60*1000);
	    	return new Long(minutes);
	    } else if ("h".equals(op)) {
	    	long hours = timeDistance/(60*60*1000);
	    	return new Long(hours);
	    } else if ("d".equals(op)) {
	    	// Days and weeks are narrowed to int and returned as Integer, while seconds, minutes
	    	// and hours stay Long. A gap of 10 days 5 hours with "d" gives 10.
	    	int days = (int)(timeDistance/(24*60*60*1000));
	    	return new Integer(days);
	    } else if ("w".equals(op)) {
	    	int weeks = (int)(timeDistance/(7*24*60*60*1000));
	    	return new Integer(weeks);
	    }
    	
    	return Primitive.ERROR_NAME;
    }
}
