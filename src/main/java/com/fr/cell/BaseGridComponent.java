/*
 * Base Swing component that holds its owning ReportPane, which is null after the no-arg
 * constructor, and fires a ReportPane property change each time it is set.
 */
package com.fr.cell;

import javax.swing.JComponent;

public abstract class BaseGridComponent extends JComponent {

    private ReportPane reportPane;


    public BaseGridComponent() {
        this(null);
    }

    public BaseGridComponent(ReportPane reportPane) {
        setReportPane(reportPane);
    }

    /**
     * 设置所属的ReportPane.
     * @param reportPane   reportPane
     */
    public void setReportPane(ReportPane reportPane) {
        ReportPane old = this.reportPane;
        this.reportPane = reportPane;
        firePropertyChange("ReportPane", old, reportPane);
    }

    /**
     * 返回所属的ReportPane.
     * @return  所属的ReportPane.
     */
    public ReportPane getReportPane() {
        return reportPane;
    }
}
