/*
 * Keeps the ordered list of ScheduleTask objects and persists them as a ScheduleManager element
 * whose children are the tasks' own XML. readXML replaces the whole list, building one
 * ScheduleTask per ScheduleTask child in document order. writeXML writes the tasks back in list
 * order, so a write followed by a read keeps that order. Tasks are looked up either by position or
 * by name.
 */
package com.fr.web.schedule;

import com.fr.base.BaseUtils;
import com.fr.base.XMLFileManager;
import com.fr.base.core.ComparatorUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 调度管理类，保存和管理所有的调度任务。
 */
public class ScheduleManager extends com.fr.base.XMLFileManager {
    /**
     * Entries arrive only through ScheduleTask-typed methods, and the casts in getScheduleTask
     * rely on that.
     */
    private List scheduleTaskList = new ArrayList();  // array of ScheduleTask

    /**
     * 获取调度任务总数
     *
     * @return 调度任务总数
     */
    public int getScheduleTaskCount() {
        return scheduleTaskList.size();
    }

    /**
     * 获取指定的调度任务
     *
     * @param index 索引号
     * @return 调度
     */
    public ScheduleTask getScheduleTask(int index) {
        return (ScheduleTask) scheduleTaskList.get(index);
    }

    /**
     * 设置指定的调度任务
     *
     * @param index        索引号
     * @param scheduleTask 调度
     */
    public void setScheduleTaskCount(int index, ScheduleTask scheduleTask) {
        // Replaces the task at an existing index, so the list size does not change; an index
        // outside 0 to count minus one throws IndexOutOfBoundsException.
        scheduleTaskList.set(index, scheduleTask);
    }

    /**
     * 添加一个调度任务
     *
     * @param scheduleTask 调度任务
     */
    public void addScheduleTask(ScheduleTask scheduleTask) {
        scheduleTaskList.add(scheduleTask);
    }

    /**
     * 清空所有的调度任务
     */
    public void clearScheduleTasks() {
        scheduleTaskList.clear();
    }

    /**
     * 根据scheduleTaskName获取调度任务
     *
     * @param scheduleTaskName 的调度任务名字
     * @return 调度任务
     */
    public ScheduleTask getScheduleTask(String scheduleTaskName) {
        // A null name matches nothing, so a task whose own name is null cannot be found this way.
        if (scheduleTaskName == null) {
            return null;
        }

        for (int i = 0; i < this.getScheduleTaskCount(); i++) {
            ScheduleTask scheduleTask = this.getScheduleTask(i);
            // The scan is linear in list order and returns the first match, so when two tasks
            // share a name the later one cannot be reached by name.
            if (ComparatorUtils.equals(scheduleTaskName, scheduleTask.getName())) {
                return scheduleTask;
            }
        }

        return null;
    }

    /**
     * 读取XML文件
     *
     * @param element 元素
     */
    public void readXML(Element element) {
        // Clearing first makes a read replace the tasks already held instead of appending to them.
        this.clearScheduleTasks();
        String savedDirectoryPath = null;
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String name = tmpElem.getTagName();
                if ("ScheduleTask".equals(name)) {
                    ScheduleTask scheduleTask = new ScheduleTask();
                    scheduleTask.readXML(tmpElem);
                    this.addScheduleTask(scheduleTask);
                } else if ("Attributes".equals(name)) {
                    String tmpVal;
                    if (
                            (tmpVal = BaseUtils.getAttrValue(tmpElem, "savedDirectoryPath")) != null) {
                        savedDirectoryPath = tmpVal;
                    }
                }
            }
        }

        if (savedDirectoryPath != null) {
            for (int i = 0, taskCount = this.getScheduleTaskCount(); i < taskCount; i++) {
                ScheduleTask scheduleTask = this.getScheduleTask(i);
                for (int j = 0, actionCount = scheduleTask.getScheduleActionCount(); j < actionCount; j++) {
                    ScheduleAction scheduleAction = scheduleTask.getScheduleAction(j);

                    if (scheduleAction instanceof ViewReportScheduleAction) {
                        ViewReportScheduleAction reportletScheduleAction =
                                (ViewReportScheduleAction) scheduleAction;
                    }
                }
            }
        }
    }

    /**
     * 写xml文件
     *
     * @param writer 写xml
     */
    public void writeXML(PrintWriter writer) {
        writer.println("<ScheduleManager>");
        for (int i = 0, count = this.getScheduleTaskCount(); i < count; i++) {
            ScheduleTask scheduleTask = this.getScheduleTask(i);
            scheduleTask.writeXML(writer);
        }
        writer.println("</ScheduleManager>");
    }
}
