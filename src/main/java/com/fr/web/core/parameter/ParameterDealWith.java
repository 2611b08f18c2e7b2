/*
 * Writes a report's parameter form as HTML. It finds the session through the sessionID request
 * parameter, takes the parameter settings of that session's original workbook, builds the form
 * tag, and prints it to the response.
 */
package com.fr.web.core.parameter;

import com.fr.base.core.FRCoreContext;
import com.fr.report.ReportParameterAttr;
import com.fr.report.WorkBook;
import com.fr.web.core.HTMLWriterUtils;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;
import com.fr.web.core.html.Tag;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取参数界面,并在获取界面后,将生成的界面输出给页面
 */
public class ParameterDealWith {

    private ParameterDealWith() {
    }

    /**
     * 参数传给服务器处理,输出参数界面
     *
     * @param req HTTPServletRequest
     * @param res HTTPServletResponse
     */
    public static void dealWithRequest(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The sessionID must name an entry in the session map, because the looked-up value is used
        // without a null check.
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        //传入唯一编号.
        SessionIDInfor sessionIDInfor = (SessionIDInfor) FRCoreContext.getSessionIDMap().get(sessionID);
        //获取模板.
        WorkBook originalWB = sessionIDInfor.getOriginalWorkBook();
        ReportParameterAttr reportParameterAttr = originalWB.getReportParameterAttr();

        //获取参数界面
        Tag pwTag = HTMLWriterUtils.collectParameterWidget(sessionID, reportParameterAttr, sessionIDInfor, req);
        // When no parameter widget is built, nothing is written to the response.
        if (pwTag != null) {
            PrintWriter writer = WebUtils.createPrintWriter(res);
            pwTag.writeHtml(writer);
            writer.flush();
            writer.close();
        }
    }
}
