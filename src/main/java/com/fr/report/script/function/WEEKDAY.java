/*
 * Returns the day of the week, 0 for Sunday through 6 for Saturday. It uses the first argument
 * that is a Number, a Date, or text that parses with FunctionHelper.Date_FORMAT. If no argument
 * qualifies the result is ERROR_NAME.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.text.ParseException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class WEEKDAY extends AbstractFunction {
    public WEEKDAY() {
        super();
    } 

    public Object run(Object[] args) {
        if (args.length  < 1) {
            return Primitive.ERROR_NAME;
        }
        Object param = null;
        for(int i = 0; i < args.length; i++) {
        	param = args[i];
        	if (param instanceof Number){
        		// A number is a day count shifted so that 25569 lands on millisecond 0, a Thursday
        		// in UTC, which gives 4. Each step of 1 is one day, and longValue drops fractions.
        		long par = ((Number)param).longValue();
            	Date date = new Date();
            	date.setTime((par - 25569) * 1000 * 24 * 60 * 60);
                // The number path reads the calendar in UTC, while the Date and text paths use the
                // default time zone.
                GregorianCalendar day = new GregorianCalendar(TimeZone.getTimeZone("UTC")); 
                day.setTime(date);
                return new Integer(day.get(GregorianCalendar.DAY_OF_WEEK) - 1);      
        	}
        	if (param instanceof Date) {
                GregorianCalendar day = new GregorianCalendar();
                day.setTime((Date) param);
                return new Integer(day.get(GregorianCalendar.DAY_OF_WEEK) - 1);
            }

            try{
                Date date = FunctionHelper.Date_FORMAT.parse("" + param);
                GregorianCalendar day = new GregorianCalendar(); 
                day.setTime(date);
                return new Integer(day.get(GregorianCalendar.DAY_OF_WEEK) - 1);    
            }
            catch (ParseException e) {
                // not a date, try the next argument
            }
        }
        return Primitive.ERROR_NAME;
    }

}
