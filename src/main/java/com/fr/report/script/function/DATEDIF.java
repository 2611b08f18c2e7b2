/*
 * Measures the gap between two dates in the unit named by the third argument. A date argument is
 * used as given; any other value is parsed from its text with FunctionHelper.Date_FORMAT. A parse
 * failure is logged and gives ERROR_NAME, and a unit that is not a String also gives ERROR_NAME.
 * Both dates go into calendars, and the unit code decides which fields are compared. An unknown
 * code returns 0.
 */
package com.fr.report.script.function;

import com.fr.base.FRContext;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Level;

/**
 * Get the difference between two dates.
 * <p/>
 * 取得两个日期间隔,第三个参数为“D”,“M”,“Y”,“MD”,“YM”,“YD”.
 */
public class DATEDIF extends AbstractFunction {

    /**
     * Run the function. If arguments are less than three, the third argument is not a string
     * or a date cannot be parsed, return ERROR_NAME.
     *
     * @param args Arguments
     * @return Result
     */
    public Object run(Object[] args) {
        if(args.length < 3) return Primitive.ERROR_NAME;
        if(args[2] instanceof String) {
            try {
            	Date firstDate = null;
                if(args[0] instanceof Date){
                	firstDate = (Date)args[0];
                }else{
                    firstDate = FunctionHelper.Date_FORMAT.parse(args[0] + "");
                }
                Date secondDate = null;
                if(args[1] instanceof Date){
                	secondDate = (Date)args[1];
                }else{
	                secondDate = FunctionHelper.Date_FORMAT.parse(args[1] + "");
                }
                int  nDay=0; 
                GregorianCalendar firstArg = new GregorianCalendar();
                firstArg.setTime(firstDate);
                GregorianCalendar secondArg = new GregorianCalendar();
                secondArg.setTime(secondDate);
                // D divides the millisecond gap by the length of a day and truncates, so two dates
                // 36 hours apart give 1.
                if(args[2].equals("D"))
                nDay =  Math.abs((int) ((firstDate.getTime() - secondDate.getTime()) / (24 * 3600 * 1000.0)));  
                // Counts the complete months: January 15 to March 15 gives 2, to March 14 gives 1.
                if(args[2].equals("M"))
                if(firstArg.get(Calendar.YEAR)==secondArg.get(Calendar.YEAR)&&firstArg.get(Calendar.MONTH)==secondArg.get(Calendar.MONTH) )
                	nDay = 0;
                else {
                	// The earlier date is taken as the start so that the months are counted
                	// forward; when the dates are equal, the second one is the start.
                	GregorianCalendar from = firstDate.before(secondDate) ? firstArg : secondArg;
                	GregorianCalendar to = from == firstArg ? secondArg : firstArg;
                	// MONTH is zero-based and each year adds 12. From 2001-11-20 to 2003-02-10
                	// this gives 24+1-10 = 15, then 14 because day 10 is before day 20.
                	nDay = (to.get(Calendar.YEAR)-from.get(Calendar.YEAR))*12+to.get(Calendar.MONTH)-from.get(Calendar.MONTH)
                			-(to.get(Calendar.DAY_OF_MONTH) < from.get(Calendar.DAY_OF_MONTH) ? 1 : 0);
                }
                // Y compares only the year fields, so Dec 31 2001 and Jan 1 2002 give 1.
                if(args[2].equals("Y"))
                	nDay = Math.abs( firstArg.get(Calendar.YEAR)-secondArg.get(Calendar.YEAR));
                if(args[2].equals("MD"))//the same month
                	nDay = Math.abs( firstArg.get(Calendar.DAY_OF_MONTH)-secondArg.get(Calendar.DAY_OF_MONTH)); 
                if(args[2].equals("YM"))//the same year
                	nDay = Math.abs( firstArg.get(Calendar.MONTH)-secondArg.get(Calendar.MONTH)); 
                // YD subtracts day-of-year numbers, and these differ by one between leap and
                // common years for dates after February.
                if(args[2].equals("YD"))
                	nDay = Math.abs( firstArg.get(Calendar.DAY_OF_YEAR)-secondArg.get(Calendar.DAY_OF_YEAR)); 
                // Codes are matched with case, so a code such as "d" matches nothing and nDay
                // stays 0.
                return new Integer(nDay);
            } catch (ParseException exp) {
                FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
            }
        }
        return Primitive.ERROR_NAME;

    }
}
