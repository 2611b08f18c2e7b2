/*
 * Turns its arguments into a Date. With one argument, a Date is returned as is and a Calendar
 * gives its time. A Number is a millisecond offset from the Unix epoch, and anything else is text
 * tried against FunctionHelper.Date_FORMAT and then Date_FORMAT1. With two arguments the second is
 * a SimpleDateFormat pattern for the first, and a third argument adds a locale.
 */
package com.fr.report.script.function;

import com.fr.base.FRContext;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;
import com.fr.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;

/**
 * ToDate function.
 */

public class TODATE extends AbstractFunction {

    public TODATE() {
        super();
    } 

    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        } else if (args.length == 1) {
            Object para = args[0];
            if (para instanceof Date) {
                return para;
            } else if (para instanceof Calendar) {
                return ((Calendar) para).getTime();
            } else if (para instanceof Number) {
            	// longValue drops any fraction, so 1500.9 becomes 1500; 86400000 gives one day
            	// after the epoch.
            	long time = ((Number)para).longValue();
            	Date date = new Date();
            	// the number is taken as milliseconds
            	date.setTime(time);
                return date;
            } else {
                try {
                    return FunctionHelper.Date_FORMAT.parse(Utils.objectToString(para).trim());
                } catch (ParseException pe) {
                    // Date_FORMAT1 is tried only after Date_FORMAT fails, and only this second
                    // failure is logged.
                    try {
                        return FunctionHelper.Date_FORMAT1.parse(Utils.objectToString(para).trim());
                    } catch (ParseException e) {
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(),  e);
                        return Primitive.ERROR_NAME;
                    }
                }
            }
        } else if (args.length == 2) {
            Object para1 = args[0];
            Object para2 = args[1];
            try {
                // Example: TODATE("10:20", "HH:mm") parses with that pattern; both arguments are
                // trimmed first.
                return new SimpleDateFormat(Utils.objectToString(para2).trim()).parse(Utils.objectToString(para1).trim());
            } catch (ParseException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(),  e);
                return Primitive.ERROR_NAME;
            }
        } else if (args.length == 3) {
            Object para1 = args[0];
            Object para2 = args[1];
            Object para3 = args[2];
            // The third argument goes to the single-argument Locale constructor as a language
            // code, such as "en". That locale sets the month and day names the pattern matches.
            Locale locale = new Locale(para3.toString());
            try {
                return new SimpleDateFormat(Utils.objectToString(para2).trim(), locale).parse(Utils.objectToString(para1).trim());
            } catch (ParseException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(),  e);
                return Primitive.ERROR_NAME;
            }
        }
        // A parse failure gives ERROR_NAME; more than three arguments yield the current date and
        // time.
        return new Date();
    }

}
