package com.fr.cell.event;

import java.util.EventListener;

/**
 * 报表数据改变的监听器.
 */
public interface ReportDataChangeListener extends EventListener {

    /**
     * 报表的数据发生了改变.
     *
     * @param evt 事件
     */
    public void reportDataChanged(ReportDataChangeEvent evt);
}
