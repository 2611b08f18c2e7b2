/*
 * Returns the calendar year of the first argument, or ERROR_VALUE when that argument is null or
 * cannot be parsed. Numbers are shifted by 25569 days and read in UTC, and Date values are read in
 * the default time zone. Text is tried against FunctionHelper.Date_FORMAT, then Date_FORMAT1, then
 * a SimpleDateFormat pattern from the second argument if one was given.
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

public class YEAR extends AbstractFunction {
	public Object run (Object[] args) {
		if (args.length < 1) return Primitive.ERROR_NAME;
		if (args.length > 0) {
		    Object param = args[0];
		    if (param instanceof Number) {
				long par = ((Number)param).longValue();
				Date date = new Date();
				// Each whole unit is one day of milliseconds, so 25569 maps to 0 ms, which a UTC
				// calendar reports as 1970.
				date.setTime((long) ((par - 25569) * 1000L * 24L * 60L * 60L));
				GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
				gc.setTime(date);
				return new Integer(gc.get(Calendar.YEAR));
			}
			else if (param instanceof Date) {
				GregorianCalendar gc = new GregorianCalendar();
				gc.setTime((Date)param);
				return new Integer(gc.get(Calendar.YEAR));
			}
		    else if (param == null) {
		        FRContext.getLogger().log(Level.WARNING,"Parameter of Function Year is null");
		       	return Primitive.ERROR_VALUE;
		    }
			else {
				try{
				    GregorianCalendar gc = new GregorianCalendar();
					Date date = FunctionHelper.Date_FORMAT.parse(param.toString());
					gc.setTime(date);
					return new Integer(gc.get(Calendar.YEAR));
				}
				catch(ParseException exp){
				    try{
					    GregorianCalendar gc = new GregorianCalendar();
						Date date = FunctionHelper.Date_FORMAT1.parse(param.toString());
						gc.setTime(date);
						return new Integer(gc.get(Calendar.YEAR));
				    }
					catch(ParseException exp1){
					    // The second argument is used only after both fixed formats fail. An
					    // invalid pattern makes the SimpleDateFormat constructor throw
					    // IllegalArgumentException, and nothing here catches it.
					    if(args.length > 1){
					        Object format = args[1];
					        try{
					            GregorianCalendar gc = new GregorianCalendar();
					            DateFormat dateFormat = new SimpleDateFormat(format.toString());	            
					            Date date = dateFormat.parse(param.toString());
					            gc.setTime(date);
					            return new Integer(gc.get(Calendar.YEAR));
					        }
					        catch(ParseException exp2){
					            // Both error paths log the exception from the first Date_FORMAT
					            // attempt.
					            FRContext.getLogger().log(Level.WARNING,exp.getMessage(),exp);
					            return Primitive.ERROR_VALUE;
					        }
					    }
					    else{
					        FRContext.getLogger().log(Level.WARNING,exp.getMessage(),exp);
					        return Primitive.ERROR_VALUE;
					    }
					}
				}
		    }
		}
		return Primitive.ERROR_NAME;
	}
}
