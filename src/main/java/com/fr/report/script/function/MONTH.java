/*
 * Returns the 1-based month of a serial day number, a Date or text. Numbers are converted to a
 * date in UTC, and Dates are read in the default time zone. Text is tried against
 * FunctionHelper.Date_FORMAT, then Date_FORMAT1, then a pattern given as the second argument. Null
 * input or text that fails every parse gives ERROR_VALUE.
 */
package com.fr.report.script.function;

import com.fr.base.FRContext;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Level;

/**
 * 获取时间，返回的是月份，如2009/11/8则返回11
 */
public class MONTH extends AbstractFunction {
    public MONTH() {
        super();
    }

    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }
        if (args.length > 0) {
            Object par = args[0];

            if (par instanceof Number) {
                // 数字按距1970-01-01之前25569天的天数处理
                long p = ((Number) par).longValue();
                java.util.Date date = new java.util.Date();
                // Serial 25569 maps to 1970-01-01. Example: 25600 is 31 days later, in February,
                // so the result is 2. The fractional part is dropped by longValue. The calendar
                // uses UTC, so the day boundaries match the serial day number.
                date.setTime((p - 25569) * 1000 * 24 * 60 * 60);
                java.util.GregorianCalendar c = new java.util.GregorianCalendar();
                c.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                c.setTime(date);
                // Calendar.MONTH counts from 0, so January gives 0 + 1 = 1.
                return new Integer(c.get(java.util.Calendar.MONTH) + 1);

            } else if (par instanceof Date) {
                java.util.GregorianCalendar c = new java.util.GregorianCalendar();
                // Unlike the numeric branch, this calendar keeps the default time zone.
                c.setTime((Date) par);
                return new Integer(c.get(java.util.Calendar.MONTH) + 1);

            } else {
                if (par == null) {
                    FRContext.getLogger().log(Level.WARNING, "Parameter of Function Year is null");
                    return Primitive.ERROR_VALUE;
                }

                try {
                    java.util.GregorianCalendar c = new java.util.GregorianCalendar();
                    Date date = FunctionHelper.Date_FORMAT.parse(par.toString());

                    c.setTime(date);
                    return new Integer(c.get(java.util.Calendar.MONTH) + 1);
                } catch (ParseException tex) {

                    try {
                        java.util.GregorianCalendar c = new java.util.GregorianCalendar();
                        // The second format is tried only after the first one throws.
                        Date date = FunctionHelper.Date_FORMAT1.parse(par.toString());
                        c.setTime(date);
                        return new Integer(c.get(java.util.Calendar.MONTH) + 1);

                    } catch (ParseException ta) {
                        try {
                            // A second argument serves only as the last fallback pattern, after
                            // both predefined formats have failed.
                            if (args.length > 1) {
                                Object format = args[1];
                                java.util.GregorianCalendar c = new java.util.GregorianCalendar();
                                DateFormat df = new SimpleDateFormat(format.toString());
                                Date date = df.parse(par.toString());
                                c.setTime(date);
                                return new Integer(c.get(java.util.Calendar.MONTH) + 1);

                            }
                            // The logged exception is the one from the first format, not from the
                            // later attempts.
                            FRContext.getLogger().log(Level.WARNING, tex.getMessage(), tex);
                            return Primitive.ERROR_VALUE;
                        } catch (ParseException tpex) {
                            FRContext.getLogger().log(Level.WARNING, tex.getMessage(), tex);
                            return Primitive.ERROR_VALUE;
                        }
                    }
                }
            }
        }
        return Primitive.ERROR_NAME;

    }

}
