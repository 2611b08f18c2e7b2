package com.fr.base;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * 默认值: 默认字体, 默认的日期格式和日期时间格式. 通过 FRContext.getDefaultValues() 得到.
 */
public class DefaultValues {

	/**
	 * 默认的日期格式.
	 */
	private static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd";
	/**
	 * 默认的日期时间格式.
	 */
	private static final String DATE_TIME_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private FRFont frFont = FRFont.getInstance();

	public DefaultValues() {
	}

	/**
	 * 默认字体.
	 *
	 * @return 默认字体
	 */
	public FRFont getFRFont() {
		return this.frFont;
	}

	/**
	 * 默认的日期格式 "yyyy-MM-dd". DateFormat 不是线程安全的, 所以每次返回新的实例.
	 *
	 * @return 日期格式
	 */
	public DateFormat getDateFormat() {
		return new SimpleDateFormat(DATE_FORMAT_PATTERN);
	}

	/**
	 * 默认的日期时间格式 "yyyy-MM-dd HH:mm:ss". 每次返回新的实例.
	 *
	 * @return 日期时间格式
	 */
	public DateFormat getDateTimeFormat() {
		return new SimpleDateFormat(DATE_TIME_FORMAT_PATTERN);
	}
}
