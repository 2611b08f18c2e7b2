package com.fr.web.core;

import com.fr.report.ReportPage;

import java.io.Serializable;

/**
 * <p>
 * Title: Report Filler。
 * </p>
 * <p>
 * Description: 工作表索引和报表页的分割类。
 * </p>
 */
public class IndexAndReportPage implements Serializable,Cloneable{

    /**
     * Pairs a worksheet index with one of its pages; both fields can be replaced later.
     */
    private int index; // 工作表索引
    private ReportPage reportPage;// 报表页

    /**
     * 实例化对象，IndexAndReportPage。
     *
     * @param index 工作表索引
     * @param reportPage 报表页
     */
    public IndexAndReportPage(int index, ReportPage reportPage) {
        this.index = index;
        // Keeps the page reference as given; nothing is copied.
        this.reportPage = reportPage;
    }

    /**
     * 获取工作表索引。
     *
     * @return 返回工作表索引。
     */
    public int getIndex() {
        return index;
    }

    /**
     * 设置工作表索引。
     *
     * @param index 工作表索引
     *
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * 获取报表页。
     *
     * @return 返回报表页。
     */
    public ReportPage getReportPage() {
        return reportPage;
    }

    /**
     * 设置报表页。
     *
     * @param reportPage 报表页
     *
     */
    public void setReportPage(ReportPage reportPage) {
        this.reportPage = reportPage;
    }

}
