/*
 * Returns the date in the same Monday-to-Sunday week as a given date, where the second argument
 * picks the day from 1 for Monday to 7 for Sunday. A date argument is used directly; otherwise it
 * is parsed with Date_FORMAT and then Date_FORMAT1, and ERROR_NAME is returned if both fail. If
 * the day is not a Number, the first argument is returned unchanged.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.text.ParseException;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Calculate a date with the days in current week.
 * <p/>
 * 统计在本周的指定天数的日期，该函数必须有两个参数，
 * DATE表示已知日期，第二个参数DAY表示在当前周中那一天.
 * <p/>
 */
public class DATEINWEEK extends AbstractFunction {

    /**
     * 统计在本周的指定天数的日期，该函数
     * DATEINWEEK(DATE,DAY)： 就必须有两个参数，
     * DATE表示已知日期，
     * 第二个参数DAY表示在当前周中那一天，1代表星期一，类推。
     * 例如，DATEINWEEK("2000-02-27",2), 统计在星期二的日期为2000-02-22。
     */
    public Object run(Object[] args) {
        if(args.length < 2) return Primitive.ERROR_NAME;
        
        Object dateObj = args[0];
        Object numObj = args[1];

        if((numObj instanceof Number) == false) return dateObj;

        int num= ((Number)numObj).intValue();

        java.util.Date today=null;
        if(dateObj instanceof java.util.Date){
        	today= (java.util.Date)dateObj;
        }else{
        try {
            today = FunctionHelper.Date_FORMAT.parse(dateObj.toString());  
        }catch(ParseException parseExp) {
        	try {
        		today= FunctionHelper.Date_FORMAT1.parse(dateObj.toString());  
            } catch (ParseException parseExp1){
            	//Nothing to do.
            }
        }
        }
        if(today == null) return Primitive.ERROR_NAME;
        GregorianCalendar calendar= new GregorianCalendar();
        calendar.setTime(today);
        int year=calendar.get(GregorianCalendar.YEAR);
        int month=calendar.get(GregorianCalendar.MONTH);
        int day=calendar.get(GregorianCalendar.DAY_OF_MONTH);
        // Calendar numbers Sunday as 1 and Saturday as 7. Subtracting 1 and turning Sunday's 0
        // into 7 numbers the week from Monday = 1 to Sunday = 7.
        int weekday=calendar.get(GregorianCalendar.DAY_OF_WEEK)-1;
        if(weekday==0)
        	weekday=7;
        // This Date constructor takes years since 1900 and rolls an out-of-range day into the next
        // or previous month. A Sunday the 27th with num 2 gives day 27+2-7 = 22.
        return new Date(year-1900,month,day+num-weekday);
    }


}
