package com.fr.cell.event;

import java.util.EventListener;

/**
 * 单元格编辑器的监听器, 在编辑结束或取消时得到通知.
 */
public interface CellEditorListener extends EventListener {

    /**
     * 编辑结束, 编辑器的值应写回单元格.
     *
     * @param evt 事件
     */
    public void editingStopped(CellEditorEvent evt);

    /**
     * 编辑被取消, 单元格保持原值.
     *
     * @param evt 事件
     */
    public void editingCanceled(CellEditorEvent evt);
}
