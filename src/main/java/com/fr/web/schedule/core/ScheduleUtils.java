/*
 * Registers the schedule with Quartz and builds the folders where scheduled output is saved.
 * startSchedule walks every task in FRContext's ScheduleManager and, for each action of a task
 * that has a Frequency, registers one ScheduleExeJob with a cron trigger; the names it stores in
 * the job data map are what ScheduleExeJob later uses to find the action again. The two
 * save-directory methods build a path from an environment or given root plus task and action
 * names, add a subfolder chosen by the task's Frequency subtype and the scheduled time, and create
 * it if absent.
 */
package com.fr.web.schedule.core;

import com.fr.base.FRContext;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.impl.StdSchedulerFactory;
import com.fr.util.Utils;
import com.fr.web.schedule.Frequency;
import com.fr.web.schedule.FrequencyDay;
import com.fr.web.schedule.FrequencyMonth;
import com.fr.web.schedule.FrequencyWeek;
import com.fr.web.schedule.FrequencyYear;
import com.fr.web.schedule.ScheduleAction;
import com.fr.web.schedule.ScheduleManager;
import com.fr.web.schedule.ScheduleTask;
import com.fr.web.schedule.ViewReportScheduleAction;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;

/**
 *  计时器的某些工具
 */
public class ScheduleUtils {
    
    private ScheduleUtils() {
    }
    
    /**
     * 按照FRContext的ScheduleManager的内容，使用FR的内置的ScheduleExeJob类实际运行计时器。
     * @throws Exception，有各种异常抛出。
     */
    public static void startSchedule() throws Exception {
        // Quartz's standard factory builds the scheduler from its default configuration, and jobs
        // registered below run only after start is called.
        SchedulerFactory schedFact = new StdSchedulerFactory();
        try {
            Scheduler sched = schedFact.getScheduler();
            
            //采用quartz的方式实现定时的工作。
            ScheduleManager scheduleManager = FRContext.getScheduleManager();
            if (scheduleManager != null) {
                int scheduleTaskCount = scheduleManager.getScheduleTaskCount();
                for (int i = 0; i < scheduleTaskCount; i++) {
                    ScheduleTask scheduleTask = scheduleManager.getScheduleTask(i);
                    Frequency frequency = scheduleTask.getFrequency();
                    // Tasks without a frequency have no cron expression, so none of their actions
                    // are registered.
                    if (frequency == null) {
                        continue;
                    }
                    FRContext.getLogger().log(Level.INFO, "Schedule register task:" + scheduleTask.getName());
                    int scheduleActionCount = scheduleTask.getScheduleActionCount();
                    for (int j = 0; j < scheduleActionCount; j++) {
                        ScheduleAction scheduleAction = scheduleTask.getScheduleAction(j);
                        // Trigger and job share the action name as name and the task name as
                        // group, so each task/action pair is one Quartz key; two actions with the
                        // same name in one task would collide on scheduleJob.
                        CronTrigger cronTrigger = new CronTrigger(
                                scheduleAction.getName(),
                                scheduleTask.getName(),
                                frequency.getCronExpression());
                        // The job class is resolved by name once and cached in scheduleExeJobClass
                        // through the assignment inside the conditional.
                        JobDetail jobDetail = new JobDetail(
                                scheduleAction.getName(),
                                scheduleTask.getName(), 
                                scheduleExeJobClass == null ? scheduleExeJobClass = classForName("com.fr.web.schedule.core.ScheduleExeJob") : scheduleExeJobClass
                                );
                        //将频率放到 job map中，供在运行时使用。
                        jobDetail.getJobDataMap().put(ScheduleConstants.Frequency, frequency);
                        // ScheduleExeJob reads these two entries to look the task and action up
                        // again when the trigger fires.
                        jobDetail.getJobDataMap().put(ScheduleConstants.TaskName, scheduleTask.getName());
                        jobDetail.getJobDataMap().put(ScheduleConstants.ActionName, scheduleAction.getName());
                        FRContext.getLogger().log(Level.INFO, "    Schedule register action:" +scheduleAction.getName());
                        sched.scheduleJob(jobDetail, cronTrigger);
                    }
                }
            }
            
            FRContext.getLogger().log(Level.INFO, "Scheduler Starting.");
            // Starting happens after every job is registered; when no ScheduleManager exists the
            // scheduler still starts with no jobs.
            sched.start();
        } catch (SchedulerException schedulerException) {
            // A SchedulerException is printed and not rethrown, so callers see startSchedule
            // return normally.
            schedulerException.printStackTrace();
        }
    }
    
    /**
     * 用于在环境变量中关于ScheduleAction的路径，生成一个ScheduleAction的输出路径。
     * 该路径的格式为Enviorment路径==>schedule==>scheduleTask.Name==>scheduleAction.Name==>
     */
    public static File getSaveDiractoryFromTaskAction(String taskName, String actionName, Date scheduleTime) {
        // Each check below only logs a warning and does not return, so the method carries on with
        // whatever the lookups gave.
        ScheduleManager scheduleManager = FRContext.getScheduleManager();
        ScheduleTask scheduleTask = scheduleManager.getScheduleTask(taskName);
        if(scheduleTask == null) {
            FRContext.getLogger().log(Level.WARNING, "No such scheduleTask named: \"" + taskName + "\" .");
        }
        ScheduleAction scheduleAction = scheduleTask.getScheduleAction(actionName);
        if(scheduleAction == null) {
            FRContext.getLogger().log(Level.WARNING, "No such scheduleAction named: \"" + actionName + "\" .");
        }
        if(! (scheduleAction instanceof ViewReportScheduleAction)) {
            FRContext.getLogger().log(Level.WARNING, "ScheduleAction named: \"" + actionName + "\" cannot be viewed.");
        }

        Frequency frequency = scheduleTask.getFrequency();

        // Base path is environment path/schedule/taskName/actionName; the frequency branches then
        // add a type folder and a time folder.
        File saveDirectory = new File(FRContext.getCurrentEnv().getPath()  + File.separator + "schedule" + File.separator + taskName + File.separator + actionName);
        // Daily tasks get day/yyyy-MM-dd, monthly month/yyyy-MM, yearly year/yyyy; any other
        // Frequency type saves straight into the base folder.
        if(frequency instanceof FrequencyDay) {
        	saveDirectory = new File(saveDirectory, "day");
        	saveDirectory = new File(saveDirectory, new SimpleDateFormat("yyyy-MM-dd").format(scheduleTime));
        } else if (frequency instanceof FrequencyWeek) { 
        	saveDirectory = new File(saveDirectory, "week");
        	Calendar calendar = Calendar.getInstance();
        	calendar.setTime(scheduleTime);
        	// Weekly folders join the four-digit year and the Calendar week number without
        	// padding, so week 3 gives yyyy-3 under week.
        	saveDirectory = new File(saveDirectory, new SimpleDateFormat("yyyy").format(scheduleTime) + "-" + calendar.get(Calendar.WEEK_OF_YEAR));
        	System.err.println("wwwk=" + calendar.get(Calendar.WEEK_OF_YEAR));
        } else if (frequency instanceof FrequencyMonth) {
        	saveDirectory = new File(saveDirectory, "month");
        	saveDirectory = new File(saveDirectory, new SimpleDateFormat("yyyy-MM").format(scheduleTime));
        } else if (frequency instanceof FrequencyYear) {
        	saveDirectory = new File(saveDirectory, "year");
        	saveDirectory = new File(saveDirectory, new SimpleDateFormat("yyyy").format(scheduleTime));
        }
        // Creating the folder here lets callers write into the returned File at once.
        if(!saveDirectory.exists()) {
            Utils.mkdirs(saveDirectory);
        }
        return saveDirectory;
    }
    
    /**
     * Same layout and frequency rules as getSaveDiractoryFromTaskAction, but rooted at the given
     * savePath instead of the current environment path.
     */
    public static File getSaveDirectory(String savePath, String taskName, String actionName, Date scheduleTime) {
    	ScheduleManager scheduleManager = FRContext.getScheduleManager();
        ScheduleTask scheduleTask = scheduleManager.getScheduleTask(taskName);
        if(scheduleTask == null) {
            FRContext.getLogger().log(Level.WARNING, "No such scheduleTask named: \"" + taskName + "\" .");
        }
        ScheduleAction scheduleAction = scheduleTask.getScheduleAction(actionName);
        if(scheduleAction == null) {
            FRContext.getLogger().log(Level.WARNING, "No such scheduleAction named: \"" + actionName + "\" .");
        }
        if(! (scheduleAction instanceof ViewReportScheduleAction)) {
            FRContext.getLogger().log(Level.WARNING, "ScheduleAction named: \"" + actionName + "\" cannot be viewed.");
        }

        Frequency frequency = scheduleTask.getFrequency();

        File saveDirectory = new File(savePath  + File.separator + "schedule" + File.separator + taskName + File.separator + actionName);
        if(frequency instanceof FrequencyDay) {
        	saveDirectory = new File(saveDirectory, "day");
        	saveDirectory = new File(saveDirectory, new SimpleDateFormat("yyyy-MM-dd").format(scheduleTime));
        } else if (frequency instanceof FrequencyWeek) { 
        	saveDirectory = new File(saveDirectory, "week");
        	Calendar calendar = Calendar.getInstance();
        	calendar.setTime(scheduleTime);
        	saveDirectory = new File(saveDirectory, new SimpleDateFormat("yyyy").format(scheduleTime) + "-" + calendar.get(Calendar.WEEK_OF_YEAR));
        	System.err.println("wwwk=" + calendar.get(Calendar.WEEK_OF_YEAR));
        } else if (frequency instanceof FrequencyMonth) {
        	saveDirectory = new File(saveDirectory, "month");
        	saveDirectory = new File(saveDirectory, new SimpleDateFormat("yyyy-MM").format(scheduleTime));
        } else if (frequency instanceof FrequencyYear) {
        	saveDirectory = new File(saveDirectory, "year");
        	saveDirectory = new File(saveDirectory, new SimpleDateFormat("yyyy").format(scheduleTime));
        }
        if(!saveDirectory.exists()) {
            Utils.mkdirs(saveDirectory);
        }
        return saveDirectory;
    }
    
    /**
     * 该路径的格式为Enviorment路径==>schedule==>scheduleTaskName==>scheduleAction.Name==>
     * @param taskName 任务的名字。
     * @param actionName action的名字。
     * @return 文件路径。
     */
    public static File createDirectoryFromTaskNameAndActionName(String taskName, String actionName) {
        // Only builds the base File; unlike the two methods above it adds no frequency subfolder
        // and creates nothing on disk.
        File saveDirectory = new File(FRContext.getCurrentEnv().getPath()  + File.separator + "schedule" + File.separator + taskName + File.separator + actionName);
        return saveDirectory;
    }

    /**
     * 按名字延迟加载的ScheduleExeJob类。
     */
    static Class scheduleExeJobClass;
    /**
     * A missing class becomes a NoClassDefFoundError, an Error, so startSchedule's
     * SchedulerException handler does not catch it.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
