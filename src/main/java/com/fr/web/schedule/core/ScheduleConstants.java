/*
 * Names the keys under which ScheduleUtils stores frequency, task name and action name in each
 * Quartz job's data map.
 */
package com.fr.web.schedule.core;

/**
 *  计时器 job data map 中使用的键
 */
public class ScheduleConstants {
    
    public static final String Frequency = "Frequency";
    public static final String TaskName = "TaskName";
    public static final String ActionName = "ActionName";
    
}
