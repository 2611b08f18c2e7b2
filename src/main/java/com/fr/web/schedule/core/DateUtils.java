package com.fr.web.schedule.core;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 定时调度用到的日期转换成字符串的方法.
 * SimpleDateFormat 不是线程安全的, 所以每次调用都新建一个.
 */
public class DateUtils {

    private DateUtils() {
    }

    /**
     * 日期转换成短字符串, 只到天, 例如 "2009-03-15".
     *
     * @param date 日期
     * @return 字符串
     */
    public static String getDate2SStr(Date date) {
        // The default time zone of the JVM is used.
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * 日期转换成长字符串, 到秒, 例如 "2009-03-15 08:30:05".
     *
     * @param date 日期
     * @return 字符串
     */
    public static String getDate2LStr(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /**
     * 日期转换成包含毫秒的全部数字, 可以用在文件名里, 例如 "20090315083005123".
     *
     * @param date 日期
     * @return 字符串
     */
    public static String getDate2AllIncludeSSS(Date date) {
        // The result is 17 digits for years 1000-9999, e.g. 4+2+2+2+2+2+3. So the strings sort in
        // time order.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(date);
    }
}
