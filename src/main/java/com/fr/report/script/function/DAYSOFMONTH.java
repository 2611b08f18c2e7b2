/*
 * Returns how many days the month of a date has. A Date is used directly; other values are parsed
 * from their text with Date_FORMAT and then Date_FORMAT1. The year and month are then passed to
 * days(). No argument, a failed parse or a month that days() does not know yields ERROR_NAME.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.text.ParseException;
import java.util.Date;

/**
 * 取日期的月有几天
 */

public class DAYSOFMONTH extends AbstractFunction { 
    /**
     * 执行函数
     *
     */
    public Object run(Object[] args) {
        if (args.length < 1)
            return Primitive.ERROR_NAME;
        Object dateObj = args[0];
        if (dateObj instanceof Date) {
            // getYear counts from 1900 and getMonth from 0. So March 2024 reads as 124 and 2,
            // which become 2024 and 3.
            int year = ((Date) dateObj).getYear() + 1900;
            int month = ((Date) dateObj).getMonth() + 1;
            int days = days(year , month);
            if(days != -1)
        	return new Integer(days);
            return Primitive.ERROR_NAME;
        }
        try {
            Date date = FunctionHelper.Date_FORMAT.parse(dateObj.toString());
            int year = date.getYear() + 1900;
            int month = date.getMonth() + 1;
            int days = days(year , month);
            if(days != -1)
        	return new Integer(days);
            return Primitive.ERROR_NAME;
        }
        catch (ParseException parseExp) {
            try {
                Date date = FunctionHelper.Date_FORMAT1.parse(dateObj.toString());
                int year = date.getYear() + 1900;
                int month = date.getMonth() + 1;
                int days = days(year , month);
                if(days != -1)
                    return new Integer(days);
                return Primitive.ERROR_NAME;
            }
            catch (ParseException parseExp1) {

            }
        }
        return Primitive.ERROR_NAME;
    }

    /**
     * Takes a 1-based month. February has 29 days when the year divides by 400, or by 4 but not by
     * 100, so 2000 gives 29 and 1900 gives 28. Any month outside 1 to 12 gives -1.
     */
    static int days(int year , int month) {
        if(month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month ==10 || month == 12) {
            return 31;
        }
        if(month == 4 || month == 6 || month == 9 || month == 11) {
            return 30;
        }
        if(month == 2) {
            if((year % 400 == 0) || (year % 4 == 0) && (year % 100 != 0))
        	return 29;
            return 28;
        }
        return -1;
    }
}
