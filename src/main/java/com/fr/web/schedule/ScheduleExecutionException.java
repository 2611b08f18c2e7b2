package com.fr.web.schedule;

/**
 * 调度执行异常
 */
public class ScheduleExecutionException extends RuntimeException {
}
