package com.fr.report;

import com.fr.report.write.Note;

import java.io.Serializable;

/**
 * 报表的界面属性
 * 比如报表是否可编辑等
 */
public class ReportGUIAttr implements Cloneable, Serializable {

    /**
     * 默认报表可编辑
     */
    private boolean isEditable = true;

    /**
     * 提示文字
     */
    private String tooltipText = null;

    /**
     * 报表的备注
     */
    private Note note = null;

    /**
     * 冻结列
     */
    private int frozenColumn = 0;

    /**
     * 冻结行
     */
    private int frozenRow = 0;

    /**
     * Defaults are editable, no tooltip, no note, and frozen row and column both 0.
     */
    public ReportGUIAttr() {

    }

    /**
     * 是否可编辑
     *
     * @return 是否可编辑
     */
    public boolean isEditable() {
        return isEditable;
    }

    /**
     * 设置是否可编辑
     *
     * @param isEditable 是否可编辑
     */
    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    /**
     * 返回提示文字
     *
     * @return 提示文字
     */
    public String getTooltipText() {
        return tooltipText;
    }

    /**
     * 设置提示文字
     *
     * @param tooltipText 新的提示文字
     */
    public void setTooltipText(String tooltipText) {
        this.tooltipText = tooltipText;
    }


    /**
     * 返回备注
     *
     * @return 备注
     */
    public Note getNote() {
        return note;
    }

    /**
     * 设置备注
     *
     * @param note 备注
     */
    public void setNote(Note note) {
        this.note = note;
    }

    /**
     * 获得冻结列
     *
     * @return 冻结列
     */
    public int getFrozenColumn() {
        return frozenColumn;
    }

    /**
     * 设置冻结列
     *
     * @param frozenColumn 冻结列
     */
    public void setFrozenColumn(int frozenColumn) {
        this.frozenColumn = frozenColumn;
    }

    /**
     * 返回冻结行
     *
     * @return 冻结行
     */
    public int getFrozenRow() {
        return frozenRow;
    }

    /**
     * 设置冻结行
     *
     * @param frozenRow 冻结行
     */
    public void setFrozenRow(int frozenRow) {
        this.frozenRow = frozenRow;
    }

    /**
     * 克隆
     *
     * @return 克隆
     * @throws CloneNotSupportedException 不支持克隆
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the editable flag, the frozen counts and the tooltip String
        // reference. Only the Note gets its own clone, so the copy does not share the original's
        // note object.
        ReportGUIAttr newReportGUIAttr = (ReportGUIAttr)super.clone();
        if (this.getNote() != null) {
            newReportGUIAttr.setNote((Note)this.getNote().clone());
        }
        return newReportGUIAttr;
    }
}
