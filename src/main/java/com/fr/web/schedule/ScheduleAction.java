package com.fr.web.schedule;

import com.fr.base.Nameable;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * 调度操作，所有的调度操作必须实现此接口。
 */
public interface ScheduleAction extends java.io.Serializable, Cloneable, Nameable {

    /**
     * 执行调度
     *
     * @param executionContext 执行环境
     * @throws ScheduleExecutionException 执行调度异常
     */
    public void execute(ScheduleExecutionContext executionContext) throws ScheduleExecutionException;

    /**
     * 根据xml文件填充内容。
     *
     * @param element xml文件
     */
    public void readXML(Element element);

    /**
     * 输出XML文件
     *
     * @param writer 写出流
     */
    public void writeXML(PrintWriter writer);
}
