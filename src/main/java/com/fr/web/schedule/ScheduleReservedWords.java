package com.fr.web.schedule;

/**
 * 调度的预留字
 */
public interface ScheduleReservedWords {
    /**
     * 天
     */
    public static final String DAYS = "DATES";
    /**
     * 开始
     */
    public static final String START = "START";
    /**
     * 结束
     */
    public static final String END = "END";

}
