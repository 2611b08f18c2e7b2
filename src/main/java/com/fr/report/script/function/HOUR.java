/*
 * Returns the hour of day (0 to 23) from the first argument that is not a Number. A Date is read
 * directly. Any other value is turned into text and parsed, using the next argument as a
 * SimpleDateFormat pattern when one exists and FunctionHelper.Time_FORMAT otherwise. Null or blank
 * input gives an empty string, and if nothing parses the result is ERROR_NAME.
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
 * 获取时间，返回的是小时，如12:09:11则返回12
 */
public class HOUR extends AbstractFunction {
    public HOUR() {
        super();
    }

    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }
        Object value = null;
        Object par;
        for (int i = 0; i < args.length; i++) {
            value = args[i];
            if (value instanceof Number) {
                // Numbers are skipped rather than read as times.
                continue;
            } else if (value instanceof Date) {
                java.util.GregorianCalendar c = new java.util.GregorianCalendar();
                c.setTime((Date) value);
                // HOUR_OF_DAY uses the default time zone of the new calendar.
                return new Integer(c.get(java.util.Calendar.HOUR_OF_DAY));

            } else {
                try {
                    if (value == null) {
                        return "";

                    }
                    String obj = "" + value;
                    if (obj.trim().length() <= 0) {
                        return "";

                    }
                    // 后一个参数作为日期格式
                    DateFormat df = FunctionHelper.Time_FORMAT;
                    // Only an argument after the current one can act as the pattern, so
                    // HOUR("14:05","HH:mm") parses with HH:mm and gives 14.
                    if ((i < args.length - 1)) {
                        par = args[i + 1];
                        df = new SimpleDateFormat("" + par);
                    }
                    Date date = df.parse(obj);
                    java.util.GregorianCalendar c = new java.util.GregorianCalendar();
                    c.setTime(date);
                    return new Integer(c.get(java.util.Calendar.HOUR_OF_DAY));

                } catch (ParseException exp) {
                    // After logging, the loop moves on to the next argument, which may be the
                    // pattern string itself.
                    FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
                }
            }
        }

        return Primitive.ERROR_NAME;
    }


}
