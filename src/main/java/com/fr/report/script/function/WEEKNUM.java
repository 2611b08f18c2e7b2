/*
 * Returns the week of the year for the first argument that can be turned into a date, trying the
 * arguments in order and returning ERROR_NAME when none can. Numbers are shifted by 25569 days and
 * read in a UTC calendar, Date values are used as they are, and any other value is parsed as text
 * with FunctionHelper.Date_FORMAT.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class WEEKNUM extends AbstractFunction {
	public Object run (Object[] args) {
		if (args.length < 1) return Primitive.ERROR_NAME;
		for (int i = 0; i < args.length; i++) {
			Object arg = args[i];
			if (arg instanceof Number) {
				long par = ((Number)arg).longValue();
				Date date = new Date();
				// longValue drops any fraction first, so 25570.9 becomes 25570, one day or
				// 86400000 ms after the epoch.
				date.setTime((long) ((par - 25569) * 1000L * 24L * 60L * 60L));
				GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
				gc.setTime(date);
				// The week number comes from a calendar with the default locale, so it can change
				// with the JVM settings.
				return new Integer(gc.get(Calendar.WEEK_OF_YEAR));
			}
			else if (arg instanceof Date) {
				GregorianCalendar gc = new GregorianCalendar();
				gc.setTime((Date) arg);
				return new Integer(gc.get(Calendar.WEEK_OF_YEAR));
			}
			else {
				Date date = null;
				try {
					date = FunctionHelper.Date_FORMAT.parse("" + arg);
					GregorianCalendar gc = new GregorianCalendar();
					gc.setTime(date);
					return new Integer(gc.get(Calendar.WEEK_OF_YEAR));
				} catch (ParseException e) {
					// not a date, try the next argument
				}
			}
		}
		return Primitive.ERROR_NAME;
	}
}
