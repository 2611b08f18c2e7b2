/*
 * Runs one scheduled action each time Quartz fires a job that ScheduleUtils.startSchedule
 * registered. It reads the task and action names back from the job data map, looks both up in
 * FRContext's ScheduleManager, and logs a warning and returns if either is missing. A static date
 * and counter, shared by every instance and so by all tasks and actions together, limit how many
 * actions run per day. The action receives a ScheduleExecutionContextImpl wrapping the Quartz
 * context, and a ScheduleExecutionException from it is rethrown as a JobExecutionException.
 */
package com.fr.web.schedule.core;

import com.fr.base.FRContext;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import com.fr.web.schedule.ScheduleAction;
import com.fr.web.schedule.ScheduleExecutionException;
import com.fr.web.schedule.ScheduleManager;
import com.fr.web.schedule.ScheduleTask;

import java.util.Date;
import java.util.logging.Level;

/**
 *  最终运行运行一个schedule job的类
 */
public class ScheduleExeJob implements Job {
    
    /**
     * Static because Quartz creates a new Job object for each firing, so instance fields would not
     * survive between runs; today starts as the class load time.
     */
    private static Date today =new Date();
    private static int counter=0;

    public void execute(JobExecutionContext context) throws JobExecutionException {
        JobDetail jobDetail = context.getJobDetail();
        
        JobDataMap dataMap = jobDetail.getJobDataMap();
        String taskName = dataMap.getString(ScheduleConstants.TaskName);
        String actionName = dataMap.getString(ScheduleConstants.ActionName);
        
        ScheduleManager scheduleManager = FRContext.getScheduleManager();
        ScheduleTask scheduleTask = scheduleManager.getScheduleTask(taskName);
        if(scheduleTask == null) {
            FRContext.getLogger().log(Level.WARNING, "No schedule task with the name: " + taskName);
            return;
        }
        ScheduleAction scheduleAciton = scheduleTask.getScheduleAction(actionName);
        if(scheduleAciton == null) {
            FRContext.getLogger().log(Level.WARNING, "No schedule action with the name: " + taskName + "/" + actionName);
            return;
        }    
        
        //如果是第二天,计数器赋值为0。否则自增1
        if(DateUtils.getDate2SStr(today).equals(DateUtils.getDate2SStr(new Date()))){
            counter++;
        }else{
            // Storing the current time makes later calls with the same formatted date take the
            // increment branch.
            counter=0;
            today=new Date();
        }
        //大于10就不启动。小于等于10启动
        if(counter>10){
            return;
        }
        try {
            FRContext.getLogger().log(Level.INFO, "Action \"" + actionName + "\" start.");
            FRContext.getLogger().log(Level.INFO, "Action \"" + actionName + "\" start at time:" + DateUtils.getDate2LStr(new Date()));
            scheduleAciton.execute(new ScheduleExecutionContextImpl(context));
            FRContext.getLogger().log(Level.INFO, "Action \"" + actionName + "\" stop.");
            FRContext.getLogger().log(Level.INFO, "Action \"" + actionName + "\" stop at time:" + DateUtils.getDate2LStr(new Date()));
        } catch (ScheduleExecutionException exp) {
            // Wrapping lets Quartz record the failure without the action knowing about Quartz
            // types.
            throw new JobExecutionException(exp);
        }
        return;
    }

}
