/*
 * A named schedule task pairs one Frequency, monthly by default, with an ordered list of
 * ScheduleAction objects. writeXML stores the frequency and each action in child elements whose
 * class attribute holds the runtime class name. readXML uses that attribute to choose which object
 * to build: it maps known suffixes to fixed types and loads any other name reflectively, then lets
 * the object read its own element. After the new-format children, readOldXML runs on the same
 * element. When a legacy type attribute from 3 to 6 is present, it replaces the frequency with one
 * derived from a timeInMillis timestamp.
 */
package com.fr.web.schedule;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Nameable;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 一个动作或者多个动作的组合，可以分配相应的频率。<p> 一个task中可以包括多个Actions，Actions 按添加的次序保存。
 */
public class ScheduleTask implements java.io.Serializable, Cloneable, Nameable {
    /**
     * The no-argument constructor sets the empty string, so name is null only after setName(null);
     * a null name cannot be found by the name lookup in ScheduleManager.
     */
    private String name = null;  // 可以不定义task的名字。
    /**
     * Starts as a FrequencyMonth, so a task read without a Frequency child still has one; writeXML
     * skips the Frequency element only when this field is null.
     */
    private Frequency frequency = new FrequencyMonth();  // 每一个ScheduleTask有且只有一个起作用的Frequency
    // 可以有多个Actions，为了方便， 内部采用list存储
    private List scheduleActionList = new ArrayList();  // array of ScheduleAction

    /**
     * 调度任务
     */
    public ScheduleTask() {
        this("");
    }

    /**
     * 给定名字创建一个调度任务
     *
     * @param name 名字
     */
    public ScheduleTask(String name) {
        this.name = name;
    }

    /**
     * 调度管理的名字
     *
     * @return 名字
     */
    public String getName() {
        return name;
    }

    /**
     * 设置调度管理的名字
     *
     * @param name 名字
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 调度管理的频率
     *
     * @return 频率
     */
    public Frequency getFrequency() {
        return frequency;
    }

    /**
     * 设置调度管理的频率
     *
     * @param frequency 频率
     */
    public void setFrequency(Frequency frequency) {
        this.frequency = frequency;
    }

    /**
     * @return 调度动作的个数
     */
    public int getScheduleActionCount() {
        return scheduleActionList.size();
    }

    public ScheduleAction getScheduleAction(int index) {
        return (ScheduleAction) scheduleActionList.get(index);
    }

    /**
     * Linear scan in action order that returns the first action whose name equals actionName; a
     * null actionName matches nothing and yields null.
     */
    public ScheduleAction getScheduleAction(String actionName) {
        if (actionName == null) {
            return null;
        }

        for (int j = 0; j < this.getScheduleActionCount(); j++) {
            ScheduleAction scheduleAction = this.getScheduleAction(j);
            if (ComparatorUtils.equals(actionName, scheduleAction.getName())) {
                return scheduleAction;
            }
        }

        return null;
    }

    /**
     * Actions keep the order in which they were added, and writeXML writes them in that same
     * order.
     */
    public void addScheduleAction(ScheduleAction scheduleAction) {
        scheduleActionList.add(scheduleAction);
    }

    public void setScheduleAction(int index, ScheduleAction scheduleAction) {
        scheduleActionList.set(index, scheduleAction);
    }

    public void clearScheduleActions() {
        scheduleActionList.clear();
    }

    public void readXML(Element element) {
        // Actions are cleared so that a read replaces them, but name and frequency are overwritten
        // only when the element supplies them.
        this.clearScheduleActions();
        String tmpVal;
        if ((tmpVal = BaseUtils.getAttrValue(element, "name")) != null) {
            this.setName(tmpVal);
        }

        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String name = tmpElem.getTagName();
                if ("Frequency".equals(name)) {
                    Frequency frequency = null;
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "class")) != null) {
                        // Matching is by suffix, so any package prefix works: for example,
                        // com.fr.web.schedule.FrequencyWeek and a.b.FrequencyWeek both yield a
                        // FrequencyWeek.
                        if (tmpVal.endsWith(".FrequencyDay")) {
                            frequency = new FrequencyDay();
                        } else if (tmpVal.endsWith(".FrequencyWeek")) {
                            frequency = new FrequencyWeek();
                        } else if (tmpVal.endsWith(".FrequencyMonth")) {
                            frequency = new FrequencyMonth();
                        } else if (tmpVal.endsWith(".FrequencyYear")) {
                            frequency = new FrequencyYear();
                        } else {
                            // Any other class name is loaded and instantiated through its
                            // no-argument constructor. If the load, the instantiation or the cast
                            // fails, a warning is logged and a monthly frequency is used instead.
                            try {
                                Class cls = FRCoreContext.classForName(tmpVal);
                                frequency = (Frequency) cls.newInstance();
                            } catch (Exception exc) {
                                FRContext.getLogger().log(Level.WARNING, exc.getMessage(), exc);
                                frequency = new FrequencyMonth();
                            }
                        }
                    }
                    // The chosen frequency reads its own settings from the same Frequency element
                    // and then replaces the current one.
                    frequency.readXML(tmpElem);
                    this.setFrequency(frequency);
                } else if ("ScheduleAction".equals(name)) {
                    ScheduleAction scheduleAction = null;
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "class")) != null) {
                        if (tmpVal.endsWith(".ViewReportScheduleAction")) {
                            scheduleAction = new ViewReportScheduleAction();
                        } else if (tmpVal.endsWith(".FillReportScheduleAction")) {
                            scheduleAction = new FillReportScheduleAction();
                        } // 兼容旧版本的类名
                        else if (tmpVal.endsWith(".ReportletScheduleAction")) {
                            scheduleAction = new ViewReportScheduleAction();
                        } else if (tmpVal.endsWith(".ReportingScheduleAction")) {
                            scheduleAction = new FillReportScheduleAction();
                        } else {
                            // Unknown action classes are loaded reflectively in the same way as
                            // frequencies; on failure a warning is logged and a
                            // ViewReportScheduleAction is used, which then reads the element.
                            try {
                                Class cls = FRCoreContext.classForName(tmpVal);
                                scheduleAction = (ScheduleAction) cls.newInstance();
                            } catch (Exception exc) {
                                FRContext.getLogger().log(Level.WARNING, exc.getMessage(), exc);
                                scheduleAction = new ViewReportScheduleAction();
                            }
                        }
                    }
                    scheduleAction.readXML(tmpElem);
                    this.addScheduleAction(scheduleAction);
                }
            }
        }

        // Runs last, so a legacy type attribute, when present, overrides any frequency read from a
        // Frequency child.
        readOldXML(element);
    }

    private void readOldXML(Element element) {

        // Missing attributes leave type at 0, which matches no branch, so the frequency read
        // earlier is kept. Non-numeric values throw NumberFormatException out of readXML.
        int type = 0;
        long timeInMillis = 0;

        String tmpVal;
        if ((tmpVal = BaseUtils.getAttrValue(element, "type")) != null) {
            type = Integer.parseInt(tmpVal);
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "timeInMillis")) != null) {
            timeInMillis = Long.parseLong(tmpVal);
        }

        // The timestamp is split into fields using the default time zone and locale of the running
        // JVM, so the same stored value can give a different hour on another machine.
        Calendar scheduleCalendar = new GregorianCalendar();
        scheduleCalendar.setTimeInMillis(timeInMillis);

        // 旧格式的任务类型：3 每天，4 每周，5 每月，6 每年
        if (type == 3) {
            frequency = new FrequencyDay();
            ((FrequencyDay) frequency).setHour(
                    scheduleCalendar.get(Calendar.HOUR_OF_DAY));
            ((FrequencyDay) frequency).setMinute(
                    scheduleCalendar.get(Calendar.MINUTE));
            ((FrequencyDay) frequency).setSecond(
                    scheduleCalendar.get(Calendar.SECOND));
        } else if (type == 4) {
            // DAY_OF_WEEK is passed through unchanged, in Calendar's numbering where Sunday is 1
            // and Saturday is 7.
            frequency = new FrequencyWeek();
            ((FrequencyWeek) frequency).setDayOfWeek(
                    scheduleCalendar.get(Calendar.DAY_OF_WEEK));
            ((FrequencyWeek) frequency).setHour(
                    scheduleCalendar.get(Calendar.HOUR_OF_DAY));
            ((FrequencyWeek) frequency).setMinute(
                    scheduleCalendar.get(Calendar.MINUTE));
            ((FrequencyWeek) frequency).setSecond(
                    scheduleCalendar.get(Calendar.SECOND));
        } else if (type == 5) {
            frequency = new FrequencyMonth();
            ((FrequencyMonth) frequency).setDay(
                    scheduleCalendar.get(Calendar.DAY_OF_MONTH));
            ((FrequencyMonth) frequency).setHour(
                    scheduleCalendar.get(Calendar.HOUR_OF_DAY));
            ((FrequencyMonth) frequency).setMinute(
                    scheduleCalendar.get(Calendar.MINUTE));
            ((FrequencyMonth) frequency).setSecond(
                    scheduleCalendar.get(Calendar.SECOND));
        } else if (type == 6) {
            // Calendar.MONTH counts from 0, so one is added: a timestamp in March gives MONTH 2
            // and setMonth(3).
            frequency = new FrequencyYear();
            ((FrequencyYear) frequency).setMonth(
                    scheduleCalendar.get(Calendar.MONTH) + 1);
            ((FrequencyYear) frequency).setDay(
                    scheduleCalendar.get(Calendar.DAY_OF_MONTH));
            ((FrequencyYear) frequency).setHour(
                    scheduleCalendar.get(Calendar.HOUR_OF_DAY));
            ((FrequencyYear) frequency).setMinute(
                    scheduleCalendar.get(Calendar.MINUTE));
            ((FrequencyYear) frequency).setSecond(
                    scheduleCalendar.get(Calendar.SECOND));
        }
    }

    public void writeXML(PrintWriter writer) {
        writer.println("<ScheduleTask name=\"" + BaseXMLUtils.xmlAttrEncode(this.getName()) + "\">");
        if (frequency != null) {
            // The full runtime class name is written, which readXML later matches by suffix or
            // loads by name.
            writer.println("<Frequency class=\"" + frequency.getClass().getName() + "\">");
            frequency.writeXML(writer);
            writer.println("</Frequency>");
        }
        for (int i = 0, count = this.getScheduleActionCount(); i < count; i++) {
            ScheduleAction scheduleAction = this.getScheduleAction(i);
            writer.println("<ScheduleAction class=\"" + scheduleAction.getClass().getName() + "\">");
            scheduleAction.writeXML(writer);
            writer.println("</ScheduleAction>");
        }
        writer.println("</ScheduleTask>");
    }
}
