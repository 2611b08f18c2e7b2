package com.fr.web.schedule;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * 调度任务执行的环境。
 */
public interface ScheduleExecutionContext extends java.io.Serializable {

    /**
     * 获取调度触发时间
     *
     * @return 调度时间
     */
    public java.util.Date getScheduledFireTime();

    /**
     * 获取任务数据映射
     *
     * @return 任务数据映射
     */
    public Map getJobMap();
}
