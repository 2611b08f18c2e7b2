/*
 * Extracts the seconds field, 0 to 59, from a time given as a Date or as text. Arguments are
 * scanned in order, and a Date answers at once. Text is parsed with FunctionHelper.Time_FORMAT or,
 * when another argument follows, with that argument as a SimpleDateFormat pattern. A null or blank
 * text gives an empty string, and when nothing parses the result is ERROR_NAME.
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
import java.util.logging.Level;

/**
 * Second function.
 */

public class SECOND extends AbstractFunction {

    public SECOND() {
        super();
    }

    /**
     * Run the function.
     * @param args Arguments of the function.
     * @return Function result.
     */
    public Object run(Object[] args) {
        if (args.length  < 1) {
            return Primitive.ERROR_NAME;
        }
        
        Object param = null;
        for(int i = 0; i < args.length; i++) {
        	param = args[i];
            if (param instanceof Date) {
                GregorianCalendar second = new GregorianCalendar();
                second.setTime((Date) param);
                return new Integer(second.get(Calendar.SECOND));
            }

            try {
                if(param == null) 
                    return "";
                
                String dateText = "" + param;
                if (dateText.trim().length() <= 0) {
                    return "";
                }
                
                DateFormat dateFormat = FunctionHelper.Time_FORMAT;
                // Example: SECOND("10:20:30", "HH:mm:ss") parses with the given pattern and
                // returns 30.
                if (i < args.length - 1) {
                	param = args[i + 1];
                	dateFormat = new SimpleDateFormat("" + param);
                }

                Date time = dateFormat.parse(dateText);

                GregorianCalendar second = new GregorianCalendar();
                second.setTime(time);
                return new Integer(second.get(Calendar.SECOND));
            }
            catch (ParseException exp) {
                // After a failed parse the loop moves on, so the next argument, which may be the
                // pattern itself, is tried as time text.
                FRContext.getLogger().log(Level.WARNING, exp.getMessage(),  exp);
            }
        }
        return Primitive.ERROR_NAME;
    }

}
