/*
 * Builds a report from the XML text in the semanticRpt request parameter, leaving all parsing to
 * SemanticDealWith.createReport.
 */
package com.fr.web.semantic;

import com.fr.report.Report;
import com.fr.web.Reportlet;
import com.fr.web.ReportletRequest;

public class ViewReportlet implements Reportlet {

    public ViewReportlet() {
    }

    public Report createReport(ReportletRequest reportletRequest) {
        String xmlRpt = (String) reportletRequest.getParameter("semanticRpt");
        return SemanticDealWith.createReport(xmlRpt);
    }
}
