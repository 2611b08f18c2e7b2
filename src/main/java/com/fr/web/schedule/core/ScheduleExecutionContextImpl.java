/*
 * Adapts a Quartz JobExecutionContext to the ScheduleExecutionContext interface handed to schedule
 * actions, so actions read the fire time and the job data map without depending on Quartz types.
 */
package com.fr.web.schedule.core;

import org.quartz.JobExecutionContext;
import com.fr.web.schedule.ScheduleExecutionContext;

import java.util.Date;
import java.util.Map;

/**
 *  与Job运行有关的变量的封装类。
 */
public class ScheduleExecutionContextImpl implements ScheduleExecutionContext {
    
    private JobExecutionContext jobExecutionContext;

    public ScheduleExecutionContextImpl(JobExecutionContext jobExecutionContext) {
        this.jobExecutionContext = jobExecutionContext;
    }

    /* (non-Javadoc)
     * @see com.fr.web.schedule.ScheduleExecutionContext#getScheduledFireTime()
     */
    public Date getScheduledFireTime() {
    	return jobExecutionContext.getScheduledFireTime();
    }

	/**
	 * Returns the live JobDataMap, holding the Frequency, TaskName and ActionName entries that
	 * ScheduleUtils.startSchedule stored.
	 */
	public Map getJobMap() {
		return jobExecutionContext.getJobDetail().getJobDataMap();			
	}

}
