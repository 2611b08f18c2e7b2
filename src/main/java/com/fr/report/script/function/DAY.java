/*
 * Returns the day of the month, 1 to 31, from the first argument. A Number is read as a serial day
 * count and resolved in UTC, a Date is read in the default zone, and null yields ERROR_VALUE with
 * a warning. Any other value is parsed from its text with Date_FORMAT, then Date_FORMAT1, then
 * with the second argument's text as a SimpleDateFormat pattern if there is one. If every attempt
 * fails the result is ERROR_VALUE.
 */
package com.fr.report.script.function;

import com.fr.base.FRContext;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.logging.Level;

/**
 * <p>
 * This <code>Function</code> DAY ([yyyy-mm-dd])
 * 返回1～31,表示一个月中的日数的数值。
 * 参数可以是序数、日期或日期字符串,字符串先用默认格式解析,
 * 失败时再用第二个参数给出的格式解析,最后将解析出的天返回.
 * </p>
 */
public class DAY extends AbstractFunction {

    /**
     * 执行函数
     *
     */
    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }
        // i stays 0, so only args[0] is the date; args[1] can only serve as the fallback pattern.
        int i = 0;
        if (i < args.length) {
            Object param = args[i];
            if (param instanceof Number) {
                long par = ((Number) param).longValue();
                Date date = new Date();
                // Serial day numbers count from 25569, which maps to epoch day zero; serial 25570
                // gives epoch plus one day (86400000 ms), read back in UTC.
                date.setTime((par - 25569) * 1000 * 24 * 60 * 60);
                // A UTC calendar matches the UTC-based serial arithmetic above. So serial 25600,
                // 31 days past the epoch, reads as February 1 and gives 1 whatever the default
                // zone is.
                GregorianCalendar day = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                day.setTime(date);
                return new Integer(day.get(Calendar.DAY_OF_MONTH));
            } else if (param instanceof Date) {
                GregorianCalendar day = new GregorianCalendar();
                day.setTime((Date) param);
                return new Integer(day.get(Calendar.DAY_OF_MONTH));
            } else if (param == null) {
                FRContext.getLogger().log(Level.WARNING, "Parameter of Function Year is null");
                return Primitive.ERROR_VALUE;
            } else {
                try {
                    GregorianCalendar day = new GregorianCalendar();
                    Date date = FunctionHelper.Date_FORMAT.parse(param.toString());
                    day.setTime(date);
                    return new Integer(day.get(Calendar.DAY_OF_MONTH));
                } catch (ParseException exp) {
                    try {
                        GregorianCalendar day = new GregorianCalendar();
                        Date date = FunctionHelper.Date_FORMAT1.parse(param.toString());
                        day.setTime(date);
                        return new Integer(day.get(Calendar.DAY_OF_MONTH));
                    } catch (ParseException exp1) {
                        // True only when a second argument follows, and its text becomes the
                        // pattern. With "dd.MM.yyyy", the text "07.03.2020" yields 7.
                        if (i != args.length - 1) {
                            Object format = args[i + 1];
                            try {
                                GregorianCalendar day = new GregorianCalendar();
                                DateFormat dateFormat = new SimpleDateFormat(format.toString());
                                Date date = dateFormat.parse(param.toString());
                                day.setTime(date);
                                return new Integer(day.get(Calendar.DAY_OF_MONTH));
                            } catch (ParseException exp2) {
                                FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
                                return Primitive.ERROR_VALUE;
                            }
                        }
                        // With a single argument there is no pattern to try, so the default-format
                        // failure is logged and ERROR_VALUE returned.
                        FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
                        return Primitive.ERROR_VALUE;
                    }
                }
            }
        }
        return Primitive.ERROR_NAME;
    }
}
