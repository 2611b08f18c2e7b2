/*
 * Handles the two embed operations that FSDispatcher routes here by the op parameter. One fills a
 * bundled JavaScript template with the task ID, title and link from the request, escaping each
 * value with escapeJavaScriptString first. The other writes a script fragment that adds buttons to
 * a client-side pageToolbar object. It looks up a report session in FRCoreContext's shared session
 * map by the sessionID parameter. Which buttons it adds depends on that session's web attributes
 * and on whether any cell of its original workbook allows appending or deleting.
 */
package com.fs.web.core;

import com.fr.base.Inter;
import com.fr.base.core.FRCoreContext;
import com.fr.report.CellElement;
import com.fr.report.ReportWebAttr;
import com.fr.report.WorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.web.core.HTMLWriterUtils;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 类说明：表报嵌入Portal中的处理类
 */
 
public class EmbedReportletDealWith {
    /**
     * Private constructor; the class is used only through its static methods.
     */
    private EmbedReportletDealWith() {
    }

    public static void dealWithRequest(HttpServletRequest req,
            HttpServletResponse res) throws Exception {
        String op = WebUtils.getHTTPRequestParameter(req, OPConstants.OP);

        // The op comparison ignores case, and an op matching neither constant writes nothing to
        // the response.
        if (OPConstants.EMBED_REPORTLET.equalsIgnoreCase(op)) {
            dealWithEmbbedReportlet(req, res);
        } else if (OPConstants.EMBED_TOOLBAR.equalsIgnoreCase(op)) {
            dealWithEmbbedToolbar(req, res);
        }
    }

    /**
     * 处理流程中自定义节点的嵌入
     * 
     * @param req
     *            请求
     * @param res
     *            响应
     * @throws Exception
     *             异常
     */
    private static void dealWithEmbbedReportlet(HttpServletRequest req,
            HttpServletResponse res) throws Exception {
        String taskID = WebUtils.getHTTPRequestParameter(req, "taskID");
        String title = WebUtils.getHTTPRequestParameter(req, "title");
        String href = WebUtils.getHTTPRequestParameter(req, "href");
        // Each value is escaped so it can sit inside a JavaScript string literal in the template;
        // an absent parameter goes into the map as null.
        Map map = WebUtils.createTemplateMap(req);
        map.put("URL", escapeJavaScriptString(href));
        map.put("taskID", escapeJavaScriptString(taskID));
        map.put("title", escapeJavaScriptString(title));
        // The template output is written, flushed and closed here, so nothing else can write to
        // this response afterwards.
        PrintWriter writer = WebUtils.createPrintWriter(res);
        ReportUtils.dealWithTemplate("/com/fs/wp/js/fp.js", writer, map);
        writer.flush();
        writer.close();
    }

    /**
     * 将文本转换为可放入JavaScript字符串字面量中的形式
     */
    private static String escapeJavaScriptString(String value) {
        // Null passes through unchanged, so callers can hand over an absent request parameter as
        // it is.
        if (value == null) {
            return null;
        }
        StringBuffer buf = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Quotes, backslash, angle brackets, ampersand, control characters below 0x20 and the
            // Unicode line and paragraph separators become a six-character unicode escape, so the
            // text can neither end the string literal nor form a closing script tag.
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
                    || c == '&' || c < 0x20 || c == '\u2028' || c == '\u2029') {
                // Example: '<' is 0x3c, so hex is "3c", the loop pads it with two zeros, and the
                // output is backslash, u, 003c. A Java char never exceeds 0xFFFF, so four hex
                // digits are always enough.
                String hex = Integer.toHexString(c);
                buf.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    buf.append('0');
                }
                buf.append(hex);
            } else {
                buf.append(c);
            }
        }
        return buf.toString();
    }

    private static void dealWithEmbbedToolbar(HttpServletRequest req,
            HttpServletResponse res) throws Exception {
        // Without a sessionID, or with one missing from the session map, the method returns before
        // creating a writer, leaving the response body empty.
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        if (sessionID == null) {
            return;
        }
        Map sessionIDMap = FRCoreContext.getSessionIDMap();
        SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap
                .get(sessionID);
        if (sessionIDInfor == null) {
            return;
        }

        // httpURL and reportWebAttr are passed to every writeExtToolbarButton call below, and each
        // call returns script text that is appended to the buffer.
        String httpURL = WebUtils.createHttpURL(req);
        ReportWebAttr reportWebAttr = sessionIDInfor.getReportWebAttr();

        StringBuffer toolBarButtonsBuf = new StringBuffer();
        String submitButtonName = Inter.getLocText("Submit");
        boolean isFirstFlowNode = true;
        // 初始化页面按钮.
        toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(
                reportWebAttr, httpURL, "/com/fr/web/images/file/save.png",
                submitButtonName, "writeReport", "writeReportButton"));
        if (!isFirstFlowNode) {
            // 第一个节点没有撤消按钮
            toolBarButtonsBuf.append("\n");
            toolBarButtonsBuf.append("pageToolbar.add('-');");
            toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(
                    reportWebAttr, httpURL, "/com/fr/web/images/undo.png", Inter
                            .getLocText("Undo"), "undoReport",
                    "undoReportButton"));
        } else {
            // Adds a separator and the temporary-save button, whose label is the fixed text 暂存
            // rather than a localized string.
            toolBarButtonsBuf.append("\n");
            toolBarButtonsBuf.append("pageToolbar.add('-');");
            toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(
                    reportWebAttr, httpURL, "/com/fr/web/images/save2.png", "暂存",
                    "tmpSaveReport", "tmpSaveReportButton"));
        }
        
        // The verify button is added and then disabled by the appended script, so it starts
        // inactive on the client.
        toolBarButtonsBuf.append("\n");
        toolBarButtonsBuf.append("pageToolbar.add('-');");
        toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(
                reportWebAttr, httpURL, "/com/fr/web/images/verify.gif",
                Inter.getLocText("Verify-Verify"), "verifyReport",
                "verifyReportButton"));
        toolBarButtonsBuf.append("\n");
        toolBarButtonsBuf.append("pageToolbar.add('-');");
        toolBarButtonsBuf.append(" verifyReportButton.disable();");

        // Scans every cell of every report in the original workbook, skipping cells without a
        // write attribute. Any append type other than 2 sets append, and any delete type other
        // than 0 sets delete. Both loops stop once both flags are set, since no later cell can
        // change the result.
        boolean append = false, delete = false;
        // 如果报表中有插入删除列，显示添加行或删除行的按钮
        WorkBook wb = sessionIDInfor.getOriginalWorkBook();
        for (int i = 0; i < wb.getReportCount(); i++) {
            Iterator ceIt = wb.getReport(i).cellIterator();
            while (ceIt.hasNext()) {
                CellElement ce = (CellElement) ceIt.next();
                if (ce.getCellWriteAttr() != null) {
                    if (!append
                            && ce.getCellWriteAttr().getAppendType() != 2)
                        append = true;
                    if (!delete
                            && ce.getCellWriteAttr().getDeleteType() != 0)
                        delete = true;
                }
                if (append && delete)
                    break;
            }
            if (append && delete)
                break;
        }
        // When appending is allowed, both row and column buttons are added. Both start disabled,
        // and the column button is also hidden, so only the row button is visible.
        if (append) {
            toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(
                    reportWebAttr, httpURL, "/com/fr/web/images/appendRow.png",
                    Inter.getLocText("Utils-Add_Row"), "appendReportRow",
                    "appendReportRowButton"));
            toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(
                    reportWebAttr, httpURL,
                    "/com/fr/web/images/appendColumn.png", Inter
                            .getLocText("Utils-Add_Column"),
                    "appendReportColumn", "appendReportColumnButton"));
            toolBarButtonsBuf.append("\n");
            toolBarButtonsBuf.append("pageToolbar.add('-');");
            toolBarButtonsBuf.append(" appendReportRowButton.disable();");
            toolBarButtonsBuf.append(" appendReportColumnButton.disable();");
            toolBarButtonsBuf.append(" appendReportColumnButton.hide();");
        }
        // Mirrors the append block: the delete row and column buttons start disabled, and the
        // column button is also hidden.
        if (delete) {
            toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(
                    reportWebAttr, httpURL, "/com/fr/web/images/deleteRow.png",
                    Inter.getLocText("Utils-Delete_Row"), "deleteReportRow",
                    "deleteReportRowButton"));
            toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(
                    reportWebAttr, httpURL,
                    "/com/fr/web/images/deleteColumn.png", Inter
                            .getLocText("Utils-Delete_Column"),
                    "deleteReportColumn", "deleteReportColumnButton"));
            toolBarButtonsBuf.append("\n");
            toolBarButtonsBuf.append("pageToolbar.add('-');");
            toolBarButtonsBuf.append(" deleteReportRowButton.disable();");
            toolBarButtonsBuf.append(" deleteReportColumnButton.disable();");
            toolBarButtonsBuf.append(" deleteReportColumnButton.hide();");
        }

        // Each optional button below is written only when the session's web attributes enable it,
        // and each is followed by a separator. The order is fixed: client print, server print,
        // PDF, Excel, export, email.
        if (reportWebAttr.isShowPrintClientFlash()) {
            toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(
                    reportWebAttr,
                    httpURL,
                    reportWebAttr.getPdfPrintIconObject(),
                    Inter.getLocText("Utils-Print[Client]"),
                    "pdfPrint",
                    "printReportClientButton"));
            toolBarButtonsBuf.append("\n");
            toolBarButtonsBuf.append("pageToolbar.add('-');");
        }
        if (reportWebAttr.isShowPrint()) {
            toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(
                    reportWebAttr,
                    httpURL,
                    reportWebAttr.getServerPrintIconObject(),
                    Inter.getLocText("ReportServerP-Print[Server]"),
                    "printReportServer",
                    "printReportServerButton"));
            toolBarButtonsBuf.append("\n");
            toolBarButtonsBuf.append("pageToolbar.add('-');");
        }
        if (reportWebAttr.isShowPDF()) {
            toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(
                    reportWebAttr,
                    httpURL,
                    reportWebAttr.getPdfIconObject(),
                    Inter.getLocText("ReportServerP-PDF"),
                    "exportReportToPDF",
                    "exportReportToPDFButton"));
            toolBarButtonsBuf.append("\n");
            toolBarButtonsBuf.append("pageToolbar.add('-');");
        }
        if (reportWebAttr.isShowExcel()) {
            toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(
                    reportWebAttr,
                    httpURL,
                    reportWebAttr.getExcelIconObject(),
                    Inter.getLocText("Excel"),
                    "exportReportToExcel",
                    "exportReportToExcelButton"));
            toolBarButtonsBuf.append("\n");
            toolBarButtonsBuf.append("pageToolbar.add('-');");
        }
        if (reportWebAttr.isShowExport()) {
            toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(
                    reportWebAttr,
                    httpURL,
                    reportWebAttr.getExportIconObject(),
                    Inter.getLocText("Export"),
                    "exportReport",
                    "exportReportButton"));
            toolBarButtonsBuf.append("\n");
            toolBarButtonsBuf.append("pageToolbar.add('-');");
        }
        if (reportWebAttr.isShowEmail()) {
            toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(
                    reportWebAttr,
                    httpURL,
                    reportWebAttr.getEmailIconObject(),
                    Inter.getLocText("Email"),
                    "emailReport",
                    "emailReportButton"));
            toolBarButtonsBuf.append("\n");
            toolBarButtonsBuf.append("pageToolbar.add('-');");
        }
        // Ends the toolbar with an empty text item held in the client variable messageItem, so it
        // always sits after every button.
        toolBarButtonsBuf
                .append("messageItem = new Ext.Toolbar.TextItem(\"\");pageToolbar.add(messageItem);");
        // The buffer is written as bare script with no surrounding markup, and the writer is then
        // flushed and closed.
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(toolBarButtonsBuf);
        writer.flush();
        writer.close();

    }

}
