/*
 * Serves the paged web view of a report held in a session: the frame page, each page's HTML
 * fragment, and images of a page. A static initializer reads registration data once per class load
 * and sets flagString to success, regerror or unregistered. readReportPageContent appends a
 * registration tag to every fragment unless the flag is success. All three request handlers look
 * up the SessionIDInfor by session ID in the shared map from FRCoreContext and return without
 * writing anything when it is missing. readReportPageContent clears the session's stored page
 * images before rendering a page, and readReportPageImage serves a stored image by index.
 */
package com.fr.web.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.util.vt.VT4FR;
import com.fr.report.ReportPage;
import com.fr.report.ReportWebAttr;
import com.fr.report.core.ReportUtils;
import com.fr.util.Consts;
import com.fr.web.core.html.Tag;
import com.fr.web.core.html.TextHtml;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 分页处理类
 */
public class PageDealWith {
    /**
     * Holds "success", "regerror" or "unregistered", set once at class load and read by
     * readReportPageContent.
     */
    private static String flagString;

    static {
        String success = "success";
        String regerror = "regerror";
        String unregistered = "unregistered";
        // Null or empty data counts as unregistered; otherwise the bytes are parsed as Properties
        // text.
        byte[] bytes = FRCoreContext.getBytes();

        if (bytes != null && bytes.length != 0) {
            Properties sp = new Properties();
            try {
                sp.load(new ByteArrayInputStream(bytes));

                // A missing version property also counts as an error, because
                // equalsIgnoreCase(null) returns false.
                boolean register_error =
                        !Consts.getVersion().equalsIgnoreCase(sp.getProperty("version")) ||
                                BaseCoreUtils.getMacAddress2((String) sp.get("macaddress")).equals("");
                try {
                    // Checked only when vt4 is present; a value that is not a number throws
                    // NumberFormatException, which is swallowed and leaves the earlier result in
                    // place.
                    boolean version = ((String) sp.get("vt4")) != null
                            && VT4FR.V_T_4_FR != Integer.parseInt(((String) sp.get("vt4")));
                    register_error = register_error || version;
                } catch (Exception ignore) {
                    // Ignore
                }

                if (register_error) {
                    flagString = regerror;
                } else {
                    flagString = success;
                }
            } catch (IOException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                // Data that cannot be read is treated as a registration error.
                flagString = regerror;
            }
        } else {
            flagString = unregistered;
        }

    }

    private PageDealWith() {

    }

    public static void dealWithPageHtml(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        Map sessionIDMap = FRCoreContext.getSessionIDMap();
        SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap.get(sessionID);

        if (sessionIDInfor == null) {
            return;
        }

        //加载模板
        Map map = WebUtils.createTemplateMap(req);
        // The page template is filled from this map; every key put here is a placeholder that
        // template can use.
        map.put("charset", FRContext.getConfigManager().getServerCharset());
        map.put("reportlet.title", sessionIDInfor.displayReportName());
        map.put("sessionID", sessionID);
        map.put("FRPane", "PagePane");

        map.put("toolbarButtons", writePageToolbar(WebUtils.createHttpURL(req), sessionIDInfor));
        // The boolean is turned into the text "true" or "false".
        map.put("showToolBar", new StringBuffer().append(sessionIDInfor.getReportWebAttr().isShowToolBar()).append("").toString());
        int position = sessionIDInfor.getReportWebAttr().getToolbarPosition();
        // Toolbar position 3 gives "south"; every other value gives "north".
        map.put("position", (position == 3 ? "south" : "north"));
        // The script template sees only the keys put so far, so csslink and jslink, added below,
        // are not available to it.
        map.put("script", writePageScript(map));
        map.put("csslink", HTMLWriterUtils.writeCssLink(sessionIDInfor, WebUtils.createHttpURL(req)));
        map.put("jslink", HTMLWriterUtils.writeJsLink(sessionIDInfor, WebUtils.createHttpURL(req)));

        try {
            PrintWriter writer = WebUtils.createPrintWriter(res);
            ReportUtils.dealWithTemplate("/com/fr/web/core/page.html", writer, map);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }

    /**
     * Renders the page script template into memory; on IOException the failure is logged and
     * whatever was written so far is returned.
     */
    private static StringBuffer writePageScript(Map map) {
        StringWriter sw = new StringWriter();
        try {
            PrintWriter writer = new PrintWriter(sw);
            ReportUtils.dealWithTemplate("/com/fr/web/core/tpl_page_script.js", writer, map);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        return sw.getBuffer();
    }

    /**
     * pn defaults to 0 when the parameter is absent; a non-numeric value throws
     * NumberFormatException to the caller.
     */
    public static void readReportPageContent(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");

        int pn = 0;

        String pnValue;
        pnValue = WebUtils.getHTTPRequestParameter(req, "pn");
        if (pnValue != null) {
            pn = Integer.parseInt(pnValue);
        }

        Map sessionIDMap = FRCoreContext.getSessionIDMap();
        SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap.get(sessionID);
        if (sessionIDInfor == null) {
            return;
        }

        // A null pair, e.g. for a page number the session cannot supply, ends the request with
        // nothing written.
        IndexAndReportPage indexAndReportPage = sessionIDInfor.getIndexAndReportPage(pn);
        if (indexAndReportPage == null) {
            return;
        }
        ReportPage reportPage = indexAndReportPage.getReportPage();

        // The index sent to the browser comes from the returned pair rather than from pn.
        int pageIndex = indexAndReportPage.getIndex();
        int totalPage = reportPage.getTotalPages();

        // Stored images are dropped before this page is written, so image indexes refer to the
        // page rendered in this request.
        sessionIDInfor.clearReportPageImages();

        // The outer tag has no name and only groups its children. For sessionID "s1", page index 2
        // and 5 pages the script is
        // FR._p=FR.SessionMgr.get("s1");FR._p.currentPageIndex=2;FR._p.reportTotalPage=5;delete
        // FR._p;
        Tag mainTag = new Tag(null)
                .sub(new Tag("script")
                                .sub(new TextHtml(new StringBuffer()
                                        .append("FR._p=FR.SessionMgr.get(\"").append(sessionID).append("\");")
                                        .append("FR._p.currentPageIndex=").append(pageIndex).append(";")
                                        .append("FR._p.reportTotalPage=").append(totalPage).append(";")
                                        .append("delete FR._p;").toString())));

        HTMLWriterUtils.writePage(mainTag, reportPage, sessionIDInfor, req, sessionID, WebUtils.createHttpURL(req));

        // Both regerror and unregistered add the registration tag after the page content.
        if (!flagString.equals("success")) {
            mainTag.sub(WebUtils.createRegistrationTag(req));
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        mainTag.writeHtml(writer);
        writer.flush();
        writer.close();

    }

    public static void readReportPageImage(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        Map sessionIDMap = FRCoreContext.getSessionIDMap();
        SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap.get(sessionID);
        if (sessionIDInfor == null) {
            return;
        }

        String format = WebUtils.getHTTPRequestParameter(req, "format");
        // With no format parameter the image is written as png.
        if (format == null) {
            format = "png";
        }

        res.setContentType("image/png");
        OutputStream output = res.getOutputStream();
        // Stays -1 when no imageIndex parameter is sent and is passed to getReportPageImage
        // unchanged.
        int imageIndex = -1;

        String imageIndexString = WebUtils.getHTTPRequestParameter(req, "imageIndex");
        if (imageIndexString != null) {
            imageIndex = Integer.parseInt(imageIndexString);
        }

        Image image = sessionIDInfor.getReportPageImage(imageIndex);
        BaseUtils.writeImage(image, format, output);
        // A failed flush is ignored; close still runs and its exception reaches the caller.
        try {
            output.flush();
        } catch (Exception ignore) {
            // Ignore
        }
        output.close();

    }

    /**
     * Builds a JavaScript array literal of toolbar button configs. First, Previous, a non-editable
     * text field 50 wide, Next and Last are always present; the optional buttons follow in a fixed
     * order, each only when its flag is set. Every entry after the first starts with a comma, so
     * with no flags set the result holds five entries.
     */
    private static StringBuffer writePageToolbar(String httpURL, SessionIDInfor sessionIDInfor) {

        ReportWebAttr reportWebAttr = sessionIDInfor.getReportWebAttr();
        StringBuffer sb = new StringBuffer().append("[");

        sb.append(HTMLWriterUtils.writeJQueryUXButton(reportWebAttr, httpURL, reportWebAttr.getFirstIconObject(), Inter.getLocText("ReportServerP-First"), "mainEl.gotoFirstPage", "mainEl"));
        sb.append(",").append(HTMLWriterUtils.writeJQueryUXButton(reportWebAttr, httpURL, reportWebAttr.getPreviousIconObject(), Inter.getLocText("ReportServerP-Previous"), "mainEl.gotoPreviousPage", "mainEl"));
        sb.append(",").append("{type:'textfield', width:50, editable:false, render:false}");
        sb.append(",").append(HTMLWriterUtils.writeJQueryUXButton(reportWebAttr, httpURL, reportWebAttr.getNextIconObject(), Inter.getLocText("ReportServerP-Next"), "mainEl.gotoNextPage", "mainEl"));
        sb.append(",").append(HTMLWriterUtils.writeJQueryUXButton(reportWebAttr, httpURL, reportWebAttr.getLastIconObject(), Inter.getLocText("ReportServerP-Last"), "mainEl.gotoLastPage", "mainEl"));
        if (reportWebAttr.isShowPageSetup()) {
            sb.append(",").append(HTMLWriterUtils.writeJQueryUXButton(reportWebAttr, httpURL, reportWebAttr.getPageSetupIconObject(), Inter.getLocText("PageSetup-Page_Setup"), "mainEl.pageSetup", "mainEl"));
        }
        if (reportWebAttr.isShowPrintClientFlash()) {
            // The Flash, PDF and applet client print buttons share one label and differ only in
            // icon and action.
            sb.append(",").append(HTMLWriterUtils.writeJQueryUXButton(reportWebAttr, httpURL, reportWebAttr.getFlashPrintIconObject(), Inter.getLocText("Utils-Print[Client]"), "mainEl.flashPrint", "mainEl"));
        }
        if (reportWebAttr.isShowPrintClientPDF()) {
            sb.append(",").append(HTMLWriterUtils.writeJQueryUXButton(reportWebAttr, httpURL, reportWebAttr.getPdfPrintIconObject(), Inter.getLocText("Utils-Print[Client]"), "mainEl.pdfPrint", "mainEl"));
        }
        if (reportWebAttr.isShowAppletPrint()) {
            sb.append(",").append(HTMLWriterUtils.writeJQueryUXButton(reportWebAttr, httpURL, reportWebAttr.getAppletPrintIconObject(), Inter.getLocText("Utils-Print[Client]"), "mainEl.appletPrint", "mainEl"));
        }
        if (reportWebAttr.isShowPrint()) {
            sb.append(",").append(HTMLWriterUtils.writeJQueryUXButton(reportWebAttr, httpURL, reportWebAttr.getServerPrintIconObject(), Inter.getLocText("ReportServerP-Print[Server]"), "mainEl.printReportServer", "mainEl"));
        }
        if (reportWebAttr.isShowPDF()) {
            sb.append(",").append(HTMLWriterUtils.writeJQueryUXButton(reportWebAttr, httpURL, reportWebAttr.getPdfIconObject(), Inter.getLocText("ReportServerP-PDF"), "mainEl.exportReportToPDF", "mainEl"));
        }
        if (reportWebAttr.isShowExcel()) {
            sb.append(",").append(HTMLWriterUtils.writeJQueryUXButton(reportWebAttr, httpURL, reportWebAttr.getExcelIconObject(), Inter.getLocText("Excel"), "mainEl.exportReportToExcel", "mainEl"));
        }
        if (reportWebAttr.isShowExport()) {
            sb.append(",").append(HTMLWriterUtils.writeJQueryUXButton(reportWebAttr, httpURL, reportWebAttr.getExportIconObject(), Inter.getLocText("Export"), "mainEl.exportReport", "mainEl"));
        }
        if (reportWebAttr.isShowEmail()) {
            sb.append(",").append(HTMLWriterUtils.writeJQueryUXButton(reportWebAttr, httpURL, reportWebAttr.getEmailIconObject(), Inter.getLocText("Email"), "mainEl.emailReport", "mainEl"));
        }

        return sb.append("]");
    }
}
