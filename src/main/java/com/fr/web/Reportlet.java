package com.fr.web;

import com.fr.report.Report;

/**
 * <p>
 * Title: Report Filler。
 * </p>
 * <p>
 * Description: 占位符类。
 * </p>
 */
public interface Reportlet {

    /**
     * Builds the report for one request and reports any failure as ReportletException.
     */
    public Report createReport(ReportletRequest req) throws ReportletException;

}
