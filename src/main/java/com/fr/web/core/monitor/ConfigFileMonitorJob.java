/*
 * Quartz job that checks each watched configuration file's modification time against the last read
 * time of its matching manager in FRContext. When the file is newer, it sets that manager to null
 * and logs a reload message. File paths are resolved once per job instance in an instance
 * initializer from the environment current at that moment; without a ServerEnv path, the list is
 * empty and a run does nothing.
 */
package com.fr.web.core.monitor;

import com.fr.base.FRContext;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.dav.Env;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import com.fr.web.core.ServerEnv;

import java.io.File;

/**
 * 配置文件修改的监听
 */
public class ConfigFileMonitorJob implements Job {

    /**
     * Order matters: execute picks the manager by array index, so index 0 must stay
     * datasource.xml, index 5 functions.xml, and so on.
     */
    private static final String[] configFiles = new String[]{
            "datasource.xml",
            "privilege.xml",
            "face.xml",
            "schedule.xml",
            "config.xml",
            "functions.xml"};

    /**
     * Worked out for each run (Quartz makes a new job for every firing), from the environment
     * current at that moment.
     */
    private String[] configFilePaths;

    {
        // When the environment is not a ServerEnv or has no path, configFilePaths is an empty
        // array, so execute's loop never runs.
        Env env = FRContext.getCurrentEnv();
        if (env instanceof ServerEnv) {
            ServerEnv serverEnv = (ServerEnv) env;
            if (serverEnv.getPath() != null) {
                configFilePaths = new String[configFiles.length];
                for (int i = 0; i < configFiles.length; i++) {
                    String resourceName = configFiles[i];
                    // Each path is joined from the server path, the separator, the resources
                    // folder and the file name, in that order.
                    configFilePaths[i] = BaseCoreUtils.pathJoin(new String[]{serverEnv.getPath(), File.separator,
                            "resources", resourceName});
                }
            } else {
                configFilePaths = new String[0];
            }
        } else {
            configFilePaths = new String[0];
        }
    }


    public void execute(JobExecutionContext context) throws JobExecutionException {

        for (int i = 0; i < configFilePaths.length; i++) {
            String path = configFilePaths[i];
            File file = new File(path);
            // A missing file leaves fileTime at 0, which can never exceed a positive lastReadTime,
            // so its manager is left alone.
            long fileTime = 0;
            if (file.exists()) {
                fileTime = file.lastModified();
            }
            // Each case index matches the position of the file name in configFiles.
            switch (i) {
                case 0: {
                    long lastReadTime = FRContext.getDatasourceManager().getLastReadTime();
                    // The manager is cleared only if it has been read (lastReadTime > 0) and the
                    // file is newer. For example, read at 1000 and modified at 1500 clears it;
                    // modified at 900 does not. The other cases use the same test.
                    if ((lastReadTime > 0) && (lastReadTime < fileTime)) {
                        FRContext.setDatasourceManager(null);
                        FRContext.getLogger().info("Reload datasource.xml");
                    }
                    break;
                }
                case 1: {
                    long lastReadTime = FRContext.getPrivilegeManager().getLastReadTime();
                    if ((lastReadTime > 0) && (lastReadTime < fileTime)) {
                        FRContext.setPrivilegeManager(null);
                        FRContext.getLogger().info("Reload privilege.xml");
                    }
                    break;
                }
                case 2: {
                    long lastReadTime = FRContext.getFaceManager().getLastReadTime();
                    if ((lastReadTime > 0) && (lastReadTime < fileTime)) {
                        FRContext.setFaceManager(null);
                        FRContext.getLogger().info("Reload face.xml");
                    }
                    break;
                }
                case 3: {
                    long lastReadTime = FRContext.getScheduleManager().getLastReadTime();
                    if ((lastReadTime > 0) && (lastReadTime < fileTime)) {
                        FRContext.setScheduleManager(null);
                        FRContext.getLogger().info("Reload schedule.xml");
                    }
                    break;
                }
                case 4: {
                    long lastReadTime = FRContext.getConfigManager().getLastReadTime();
                    if ((lastReadTime > 0) && (lastReadTime < fileTime)) {
                        FRContext.setConfigManager(null);
                        FRContext.getLogger().info("Reload config.xml");
                    }
                    break;
                }
                case 5: {
                    long lastReadTime = FRContext.getFunctionManager().getLastReadTime();
                    if ((lastReadTime > 0) && (lastReadTime < fileTime)) {
                        FRContext.setFunctionManager(null);
                        FRContext.getLogger().info("Reload function.xml");
                    }
                    break;
                }
            }
        }
    }
}
