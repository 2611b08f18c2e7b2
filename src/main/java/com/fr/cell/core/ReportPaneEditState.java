package com.fr.cell.core;

import com.fr.cell.GridSelection;
import com.fr.cell.JWorkBook;

import java.io.Serializable;

/**
 * 用来保存编辑过程中, 当前编辑报表的状态, 以便Cancel.
 * 目前只是表格的选择区域 滚动条的位置.
 */
public class ReportPaneEditState implements Serializable {

    //选择区域
    private GridSelection gridSelection = new GridSelection();

    //垂直滚动条值
    private int verticalValue = 0;

    //水平滚动条值
    private int horizontalValue = 0;

    /**
     * 获取所选择的区域
     * @return 选择区域
     */
    public GridSelection getGridSelection() {
        return gridSelection;
    }

    /**
     * 设置所选择的区域
     * @param gridSelection 选择区域
     */
    public void setGridSelection(GridSelection gridSelection) {
        this.gridSelection = gridSelection;
    }
    /**
     * 获取垂直滚动条值
     * @return 垂直滚动条值
     */
    public int getVerticalValue() {
        return verticalValue;
    }

    /**
     * 设置垂直滚动条值
     * @param verticalValue 垂直滚动条值
     */
    public void setVerticalValue(int verticalValue) {
        this.verticalValue = verticalValue;
    }

    /**
     * 获取水平滚动条值
     * @return 水平滚动条值
     */
    public int getHorizontalValue() {
        return horizontalValue;
    }

    /**
     * 设置水平滚动条值
     * @param horizontalValue 水平滚动条值
     */
    public void setHorizontalValue(int horizontalValue) {
        this.horizontalValue = horizontalValue;
    }

    /**
     * 将当前的编辑状态备份
     * @param jWorkBook 当前编辑的Excel
     */
    public void backupJWorkBook(JWorkBook jWorkBook) {
        // Stores the workbook's selection and fires a selection change, then reads both scroll bar
        // values.
        setGridSelection(jWorkBook.getGridSelection());
        jWorkBook.fireGridSelectionChanged();                 //发出所选择的发生变化
        setVerticalValue(jWorkBook.getVerticalScrollBar().getValue());
        setHorizontalValue(jWorkBook.getHorizontalScrollBar().getValue());
    }
	
    /**
     * 将此编辑状态恢复到Excel
     * @param jWorkBook 当前编辑的Excel
     */	
    public void popupJWorkBook(JWorkBook jWorkBook) {
        // The selection is set first and the scroll bars last, so the saved scroll values are the
        // final ones applied.
        jWorkBook.setGridSelection(getGridSelection());              //设置所选择的区域
        jWorkBook.getVerticalScrollBar().setValue(getVerticalValue());           //设置当前的垂直滚动条
        jWorkBook.getHorizontalScrollBar().setValue(getHorizontalValue());        //设置当前的水平滚动条
    }
}
