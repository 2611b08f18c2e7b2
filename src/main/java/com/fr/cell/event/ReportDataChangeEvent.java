/*
 * Signals that report data changed, carrying only the source object and no details of the change.
 */
package com.fr.cell.event;

import java.util.EventObject;

/**
 * ReportDataChangeEvent类代表报表的数据发生改变。
 *
 */
public class ReportDataChangeEvent extends EventObject {

    /**
     * 构造函数
     * @param source 事件来源
     */
    public ReportDataChangeEvent(Object source) {
        super(source);
    }
}
