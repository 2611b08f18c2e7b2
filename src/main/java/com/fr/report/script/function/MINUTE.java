/*
 * Returns the minute (0 to 59) from the first argument that can be read as a time. A Date is read
 * directly. Any other value, including a number, is turned into text and parsed, using the next
 * argument as a SimpleDateFormat pattern when one exists and FunctionHelper.Time_FORMAT otherwise.
 * Null or blank input gives an empty string, and if nothing parses the result is ERROR_NAME.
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
 * 根据时间返回分钟数
 * MINUTE("2:30:00")返回30。
 */
public class MINUTE extends AbstractFunction {
    public MINUTE() {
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
            if (value instanceof Date) {
                java.util.GregorianCalendar c = new java.util.GregorianCalendar();
                c.setTime((Date) value);
                return new Integer(c.get(java.util.Calendar.MINUTE));

            } else {
                try {
                    if (value == null) {
                        return "";

                    }
                    // Numbers are not skipped, so 5 becomes the text "5" and is parsed as a time.
                    String obj = "" + value;
                    if (obj.trim().length() <= 0) {
                        return "";

                    }
                    // 后一个参数作为日期格式
                    DateFormat df = FunctionHelper.Time_FORMAT;
                    // MINUTE("2:30","H:mm") uses the pattern H:mm and gives 30.
                    if ((i < args.length - 1)) {
                        par = args[i + 1];
                        df = new SimpleDateFormat("" + par);
                    }
                    Date date = df.parse(obj);
                    java.util.GregorianCalendar c = new java.util.GregorianCalendar();
                    c.setTime(date);
                    return new Integer(c.get(java.util.Calendar.MINUTE));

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
