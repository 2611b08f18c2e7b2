package com.fr.report.script.core;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 函数共用的格式与转换.
 * 
 * Date text is read with Date_FORMAT ("2024-01-31") first and Date_FORMAT1 ("2024-01-31
 * 10:20:30") second; Time_FORMAT reads and writes a time of day ("10:20:30"). The formats are
 * shared instances.
 */
public class FunctionHelper {
	public static final DateFormat Date_FORMAT = new WholeTextDateFormat("yyyy-MM-dd");
	public static final DateFormat Date_FORMAT1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final DateFormat Time_FORMAT = new SimpleDateFormat("HH:mm:ss");

	private FunctionHelper() {
	}

	/**
	 * parse(String) fails unless the pattern takes the whole text (trailing blanks aside), so
	 * "2024-01-31 10:20:30" is left to Date_FORMAT1 and keeps its time.
	 */
	private static class WholeTextDateFormat extends SimpleDateFormat {
		WholeTextDateFormat(String pattern) {
			super(pattern);
		}

		public Date parse(String text) throws ParseException {
			ParsePosition position = new ParsePosition(0);
			// This overload does not throw. It returns null on failure and leaves the position
			// after the last character read.
			Date date = parse(text, position);
			// Trailing blanks are allowed, but "2024-01-31x" or "2024-01-31 10:20:30" is rejected.
			if (date == null || text.substring(position.getIndex()).trim().length() > 0) {
				throw new ParseException("Unparseable date: \"" + text + "\"", position.getIndex());
			}
			return date;
		}
	}

	/**
	 * A whole number within the int range comes back as an Integer, so SUM(1,2) is 3 and not
	 * 3.0; anything else (fractions, NaN, infinities, larger numbers) as a Double.
	 */
	public static Number parsePrimitiveDouble(double value) {
		// 3.0 gives Integer 3, -0.0 gives Integer 0, 2.5 gives Double 2.5, and 3e9 gives a Double
		// because it is beyond the int range.
		if (!Double.isNaN(value) && !Double.isInfinite(value)
				&& value == Math.rint(value)
				&& value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
			return new Integer((int) value);
		}
		return new Double(value);
	}
}
