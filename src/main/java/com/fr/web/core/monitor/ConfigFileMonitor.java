/*
 * Starts a Quartz scheduler that runs ConfigFileMonitorJob every few seconds, but only when the
 * current environment is a ServerEnv with a readable path. The monitor is a static singleton:
 * initConfigFileMonitor builds it once, and destroyConfigFileMonitor shuts the scheduler down and
 * clears the instance so a later init schedules again. Both entry points are synchronized on the
 * class, so init and destroy cannot interleave.
 */
package com.fr.web.core.monitor;

import com.fr.base.FRContext;
import com.fr.base.dav.Env;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;
import org.quartz.impl.StdSchedulerFactory;
import com.fr.web.core.ServerEnv;

/**
 * @ClassName ConfigFileMonitor
 * @Description fr-server自带的一个配置文件的监控类
 **/
public class ConfigFileMonitor {

    /**
     * Non-null once initConfigFileMonitor has run, even when the constructor returned early
     * without scheduling anything.
     */
    private static ConfigFileMonitor configFileMonitor = null;
    /**
     * Set only when scheduling is attempted; destroy uses it to reach and shut down the scheduler.
     */
    private static SchedulerFactory sFactory = null;
    /**
     * Seconds between job firings, handed to makeSecondlyTrigger.
     */
    private static int interval = 10;

    private ConfigFileMonitor() {
        Env env = FRContext.getCurrentEnv();
        // Only a ServerEnv exposes a file path to poll; any other environment logs a warning and
        // schedules nothing.
        if (!(env instanceof ServerEnv)) {
            FRContext.getLogger().warning("The Env must be ServerEnv, please check it.");
            return;
        }

        ServerEnv serverEnv = (ServerEnv) env;
        // A null path means the configuration files cannot be read from disk, so no job is
        // scheduled.
        if (serverEnv.getPath() == null) {
            FRContext.getLogger().warning("Can not read the configuration files directly.\nThe reason may be the .war or .ear package used to deploy the project.");
            return;
        }

        try {
            // 定时检查所有的xml是否更新了
            sFactory = new StdSchedulerFactory();
            Scheduler scheduler = sFactory.getScheduler();
            // The trigger repeats every interval seconds, 10 by default, with no end.
            Trigger trigger = TriggerUtils.makeSecondlyTrigger(interval);
            trigger.setName("CONFIG_FILE_MONITOR_TRIGGER");
            JobDetail jobDetail = new JobDetail("CONFIG_FILE_MONITOR", null, ConfigFileMonitorJob.class);
            scheduler.scheduleJob(jobDetail, trigger);
            scheduler.start();
            FRContext.getLogger().info("File Config Monitor starts...");
        } catch (SchedulerException schedulerException) {
            schedulerException.printStackTrace();
        }
    }

    /**
     * A second call is a no-op while an instance exists, so at most one scheduler is started per
     * init/destroy cycle.
     */
    public static synchronized void initConfigFileMonitor() {
        if (configFileMonitor == null) {
            configFileMonitor = new ConfigFileMonitor();
        }
    }

    /**
     * 销毁监视文件
     *
     * @throws Exception
     */
    public static synchronized void destroyConfigFileMonitor() throws Exception {
        if (configFileMonitor == null) {
            return;
        }
        // sFactory is null when the constructor returned before scheduling, leaving no scheduler
        // to stop.
        if (sFactory != null) {
            sFactory.getScheduler().shutdown();
        }
        // reset, so that a later initConfigFileMonitor call (the servlet started again) polls again
        configFileMonitor = null;
    }


}
