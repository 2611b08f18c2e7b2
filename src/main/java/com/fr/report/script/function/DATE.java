package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

import java.util.GregorianCalendar;

/**
 * Creates date object by year, month and day.
 * <p/>
 * 由年，月及日建立一个日期对象.
 */
public class DATE extends AbstractFunction {

    /**
     * Run the function. If arguments are less than three or any of them is not a number, return ERROR_NAME.<br>
     * The month argument starts from 1.
     *
     * @param args Arguments
     * @return Result
     */
    public Object run(Object[] args) {
        if(args.length < 3) return Primitive.ERROR_NAME;
        else {
            Object yearObj = args[0];
            Object monthObj = args[1];
            Object dateObj = args[2];
            if((yearObj instanceof Number && monthObj instanceof Number) && (dateObj instanceof Number)) {
                // The month is 1-based here and shifted for GregorianCalendar, which is lenient:
                // DATE(2000, 13, 1) rolls over to 2001-01-01.
                return new GregorianCalendar(((Number)yearObj).intValue(), ((Number)monthObj).intValue() - 1, ((Number)dateObj).intValue()).getTime();
            }
            return Primitive.ERROR_NAME;
        }
    }
}
