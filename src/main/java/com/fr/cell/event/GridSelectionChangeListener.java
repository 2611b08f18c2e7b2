package com.fr.cell.event;

import java.util.EventListener;

/**
 * 表格选区改变的监听器.
 */
public interface GridSelectionChangeListener extends EventListener {

    /**
     * 表格的选区发生了改变.
     *
     * @param evt 事件
     */
    public void gridSelectionChanged(GridSelectionChangeEvent evt);
}
