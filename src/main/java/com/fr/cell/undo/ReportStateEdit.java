/*
 * Wraps two report snapshots as one Swing undoable edit. undo applies the old state and redo
 * applies the new one. Each restores a copy of the report, the selection and both scroll positions
 * into the report pane, then records that state as the pane's current one.
 */
package com.fr.cell.undo;

import com.fr.base.FRContext;
import com.fr.cell.ReportPane;
import com.fr.report.Report;

import java.util.logging.Level;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * 报表的UndoableEdit。
 */
public class ReportStateEdit extends AbstractUndoableEdit {
    /**
     * 当前报表的容器。
     */
    private ReportPane reportPane;

    /**
     * Undo
     * 的报表状态。
     */
    private ReportState oldReportState;

    /**
     * Redo
     * 的报表状态。
     */
    private ReportState newReportState;

    /**
     * 构造函数。
     *
     * @param reportPane     对象
     * @param oldReportState Undo
     *                       的报表状态
     * @param newReportState Redo
     *                       的报表状态
     */
    public ReportStateEdit(ReportPane reportPane, ReportState oldReportState, ReportState newReportState) {
        this.reportPane = reportPane;
        this.oldReportState = oldReportState;
        this.newReportState = newReportState;
    }

    /**
     * 在Undo控件后告知界面
     *
     * @throws javax.swing.undo.CannotUndoException
     */
    public void undo() throws CannotUndoException {
        // The superclass checks and flips the undo/redo flag and throws if the edit cannot be
        // undone now.
        super.undo();

        // A null state leaves the pane unchanged; only the flag flips.
        if (oldReportState == null) {
            return;
        }

        applyReportState(oldReportState);

        // 设置.
        reportPane.setCurrentReportState(oldReportState);
    }

    /**
     * 在Redo控件后告知界面
     */
    public void redo() throws CannotRedoException {
        super.redo();

        if (newReportState == null) {
            return;
        }

        applyReportState(newReportState);

        // 设置.
        reportPane.setCurrentReportState(newReportState);
    }

    /**
     * 应用报表状态
     */
    private void applyReportState(ReportState reportState) {
        reportState.getReport();

        try {
            // A clone is installed so later editing in the pane cannot change the stored snapshot.
            // This lets the same state be undone and redone repeatedly.
            reportPane.setReport((Report)reportState.getReport().clone());
        } catch (CloneNotSupportedException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            // If cloning is refused, the pane shares the snapshot's report object directly.
            reportPane.setReport(reportState.getReport());
        }
        
        // 选区
        reportPane.setGridSelection(reportState.getGridSelection());
        // 滚动条.
        reportPane.getVerticalScrollBar().setValue(reportState.getVerticalValue());
        // Scroll values are restored after the report and selection, so they apply to the restored
        // content.
        reportPane.getHorizontalScrollBar().setValue(reportState.getHorizontalValue());

        // 重画.
        reportPane.repaint();
    }

    /**
     * 获取报表的状态
     *
     * @return oldReportState
     */
    public ReportState getOldReportState() {
        return oldReportState;
    }

    /**
     * 获取新的报表状态
     *
     * @return newReportState
     */
    public ReportState getNewReportState() {
        return newReportState;
    }
}
