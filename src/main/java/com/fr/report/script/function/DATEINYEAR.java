package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.text.ParseException;
import java.util.Date;

/**
 * Get the days in this year.
 * <p/>
 * 统计是在本年的第几天的日期，
 * 而且该函数只有两个参数.
 * <p/>
 */
public class DATEINYEAR extends AbstractFunction {

    /**
     * Run the function. If the second argument is not a number, return the first argument.<br>
     * 统计是在本年的第几天的日期，
     * 而且该函数只有两个参数，
     * 第一个参数可是已知日期，也可以是本年。
     * 而第二个参数表示是本年的哪一天.<br>
     * 例如，DATEINYEAR(2003,32) 结果为2003-02-01.
     *
     * @param args Arguments
     * @return Result
     */
    public Object run(Object[] args) {
        if(args.length < 2) return Primitive.ERROR_NAME;
        
        Object dateObj = args[0];
        Object numObj = args[1];

        if((numObj instanceof Number) == false) return dateObj;

        int num= ((Number)numObj).intValue();
        // A plain number is the year itself, hence the 1900 offset that the Date constructor
        // needs.
        if(dateObj instanceof Number){
        	int year= ((Number)dateObj).intValue();
        	// Days roll over from January 1, so day 0 gives December 31 of the previous year.
        	return new Date(year-1900,0,num);
        }
        
        if(dateObj instanceof Date){
        	int year = ((Date)dateObj).getYear();
        	// getYear already counts from 1900, so no offset is applied.
        	return new Date(year,0,num);
        }
        
        // Text is tried with Date_FORMAT, then Date_FORMAT1; if both fail the result is
        // ERROR_NAME.
        try {
            Date date = FunctionHelper.Date_FORMAT.parse(dateObj.toString());  
        	int year = date.getYear();
        	return new Date(year,0,num);
        }catch (ParseException parseExp) {
            try {
            	Date date = FunctionHelper.Date_FORMAT1.parse(dateObj.toString());  
            	int year = date.getYear();
            	return new Date(year,0,num);
            } catch (ParseException parseExp1){
            	return Primitive.ERROR_NAME;
            }
        }

        
    }

}
