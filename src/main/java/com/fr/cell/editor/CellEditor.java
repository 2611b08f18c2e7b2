package com.fr.cell.editor;

import com.fr.cell.Grid;
import com.fr.cell.event.CellEditorListener;
import com.fr.report.CellElement;

import java.awt.Component;

/**
 * 单元格编辑器. 表格开始编辑时向编辑器要编辑控件, 结束编辑时取编辑器的值写回单元格.
 */
public interface CellEditor {

    /**
     * 返回编辑单元格的控件, 控件中显示单元格的当前值.
     *
     * @param grid        表格
     * @param cellElement 当前单元格, 单元格不存在时为null
     * @return 编辑控件
     */
    public Component getCellEditorComponent(Grid grid, CellElement cellElement);

    /**
     * 返回编辑后的值.
     *
     * @return 编辑后的值
     * @throws Exception 值不合法时
     */
    public Object getCellEditorValue() throws Exception;

    /**
     * 结束编辑, 通知监听器把值写回.
     *
     * @return 编辑是否已经结束
     */
    public boolean stopCellEditing();

    /**
     * 取消编辑, 通知监听器放弃编辑的值.
     */
    public void cancelCellEditing();

    /**
     * Listeners hear editingStopped when the edit should be written back, and editingCanceled when
     * it should be dropped.
     */
    public void addCellEditorListener(CellEditorListener l);

    /**
     * Removing a listener that was never added changes nothing.
     */
    public void removeCellEditorListener(CellEditorListener l);
}
