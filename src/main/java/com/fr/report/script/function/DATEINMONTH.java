package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.text.ParseException;
import java.util.Date;

/**
 * Calculate a date with the days in current month.
 * DATEINMONTH(DATE,DAY) 统计在本月中指定天数的日期，
 * 该函数必须有两个参数，DATE表示已知日期，第二个参数DAY表示在当前月份的天数
 * <p/>
 * 例如，DATEINMONTH("2000-02-27",15), 结果为2000-02-15.
 */
public class DATEINMONTH extends AbstractFunction {

    /**
     * Run the function. If any argument is missed, return ERROR.<br>
     * DATEINMONTH(DATE,DAY) 统计在本月中指定天数的日期，
     * 该函数必须有两个参数，DATE表示已知日期，第二个参数DAY表示在当前月份的天数.<br>
     * 例如，DATEINMONTH("2000-02-27",15), 统计结果为2000-02-15.
     *
     * @param args Arguments
     * @return Result
     */
    public Object run(Object[] args) {
        if(args.length < 2) return Primitive.ERROR_NAME;
        
        Object dateObj = args[0];
        Object numObj = args[1];

        // A non-numeric day returns the date argument unchanged.
        if((numObj instanceof Number) == false) return dateObj;

        int num= ((Number)numObj).intValue();

        if(dateObj instanceof Date){
        	int year = ((Date)dateObj).getYear();
        	int month = ((Date)dateObj).getMonth();
        	// getYear counts from 1900, as the constructor expects; out-of-range days roll over,
        	// so day 0 gives the previous month's last day.
        	return new Date(year,month,num);
        }
        
        try {
            // Text is tried with Date_FORMAT, then Date_FORMAT1; if both fail the result is
            // ERROR_NAME.
            Date date = FunctionHelper.Date_FORMAT.parse(dateObj.toString());  
        	int year = date.getYear();
        	int month = date.getMonth();
        	return new Date(year,month,num);
        }catch (ParseException parseExp) {
            try {
            	Date date = FunctionHelper.Date_FORMAT1.parse(dateObj.toString());  
            	int year = date.getYear();
            	int month = date.getMonth();
            	return new Date(year,month,num);
            } catch (ParseException parseExp1){
            	return Primitive.ERROR_NAME;
            }
        }
    }
}
