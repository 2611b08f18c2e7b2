/*
 * Routes every web request to the report server by reading the "op" parameter, after a run-time
 * check of the server environment and a session and privilege gate. Requests that name a reportlet
 * go to the reportlet handler; other requests may first apply cell values posted as "reportXML" to
 * the session's executed workbook, then go to the branch chosen by the lower-cased op. Many
 * handlers look up a SessionIDInfor in the shared session map from FRCoreContext and work on its
 * executed workbook or its cached report pages. Export, printing, email and download branches
 * stream a generated result back to the client. The other branches stream classpath or environment
 * resources, or write short status and HTML text.
 */
package com.fr.web.core;

import com.fr.base.BaseUtils;
import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.util.vt.VT4FR;
import com.fr.base.dav.Env;
import com.fr.base.dav.FileNode;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.ReportWebAttr;
import com.fr.report.WorkBook;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.core.ReportUtils;
import com.fr.report.io.CSVExporter;
import com.fr.report.io.ExcelExporter;
import com.fr.report.io.Exporter;
import com.fr.report.io.PDFExporter;
import com.fr.report.io.SVGExporter;
import com.fr.report.io.TemplateImporter;
import com.fr.report.io.TextExporter;
import com.fr.report.io.WordExporter;
import com.fr.report.io.core.EmbeddedTableDataExporter;
import com.fr.util.Utils;
import com.fr.web.core.dialog.DialogProcessor;
import com.fr.web.core.parameter.ParameterDealWith;
import com.fr.web.core.write.WriteProcessor;
import com.fr.web.privilege.core.PrivilegeDealWith;
import com.fr.web.privilege.core.PrivilegeUtils;
import com.fr.web.semantic.SemanticDealWith;
import com.fs.web.core.FSDispatcher;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.swing.GrayFilter;

/**
 * Holds only static handlers, so the private constructor keeps it from being instantiated.
 */
public class ReportDispatcher {
    private ReportDispatcher() {
    }

    /**
     * 处理WEB方面的请求.
     */
    public static void dealWithRequest(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The environment check runs first, so no other operation, not even getSessionID, is
        // served when it fails.
        boolean pass = checkOperation();

        if (!pass) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Please restart your web server, or contact ExampleVendor to purchase a license.");
            return;
        }

        String op = WebUtils.getHTTPRequestParameter(req, "op");

        // getSessionID is answered before the sessionID parameter is read, so a client with no
        // session yet can obtain one.
        if ("getSessionID".equals(op)) {
            SessionDealWith.resSessionID(req, res);
            return;
        }

        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");

        if (sessionID != null) {
            // The "__conn__" keep-alive is answered before the session map lookup, so it only
            // refreshes the last visit time and does not take the timeout path below.
            if ("__conn__".equals(op)) {
                SessionDealWith.refreshLastVisitTime(sessionID, res);
                return;
            }

            Map sessionIDMap = FRCoreContext.getSessionIDMap();

            // A sessionID that is supplied but not in the shared map gets the timeout response. A
            // request with no sessionID passes this gate and goes on to the role, privilege and op
            // handling.
            if (!sessionIDMap.containsKey(sessionID)) {
                SessionDealWith.writeSessionTimeout(req, res);
                return;
            }
        }

        String reportlet = WebUtils.getHTTPRequestParameter(req, "reportlet");
        String reportlets = WebUtils.getHTTPRequestParameter(req, "reportlets");
        HttpSession s = req.getSession();
        Object roleName = s.getAttribute("FR_ROLE_NAME");

        // The role is taken from FR_ROLE_NAME first and from REPORTLET_ROLE only when that is
        // absent. Here it is only logged.
        if (roleName == null) {
            roleName = s.getAttribute("REPORTLET_ROLE");
        }

        if (roleName != null) {
            FRContext.getLogger().info(new StringBuffer().append("Current User's Role is:'").append(roleName).append("'.").toString());
        }

        // 先判断有没有权限.
        if (!(reportlet == null && reportlets == null) && !PrivilegeUtils.accessReportlet(req, reportlet, false)) {
            PrivilegeDealWith.dealWithNoPrivilege(req, res);
            return;
        }

        // A "__rtype__" parameter also routes to the reportlet handler, even with no reportlet
        // named.
        if (reportlet != null || reportlets != null ||
            WebUtils.getHTTPRequestParameter(req, "__rtype__") != null) {
            ReportletDealWith.dealWithReportlet(req, res);
            return;
        }

        // This step runs before the op dispatch, so any posted reportXML edits are applied to the
        // workbook before that op reads it, for example before an export.
        if (sessionID != null) {
            Map sessionIDMap = FRCoreContext.getSessionIDMap();
            SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap.get(sessionID);

            if (sessionIDInfor != null) {
                String reportXMLStr = WebUtils.getHTTPRequestParameter(req, "reportXML");

                if (reportXMLStr != null && reportXMLStr.length() > 0) {
                    applyExecutedReportData(sessionIDInfor, reportXMLStr);
                }
            }
        }

        // With no op and no reportlet, the method writes nothing to the response.
        if (op != null) {
            // The fs check runs before op is lower-cased, so it is case-sensitive, while every
            // later branch compares the lower-cased op.
            if ("fs".equals(op) || op.startsWith("fs_")) {
                FSDispatcher.dealWithRequest(req, res);
            } else {
                op = op.toLowerCase();

                if (op.equals("dialog_acrobatreaderdialog")) {
                    PrintWriter writer = WebUtils.createPrintWriter(res);
                    ReportUtils.dealWithTemplate("/com/fr/web/core/dialog/loadAcrobatReader.html", writer, new HashMap());
                    writer.flush();
                    writer.close();
                } else if (op.equals("resource")) {
                    dealWithResource(req, res);
                } else if (op.equals("page_content")) {
                    PageDealWith.readReportPageContent(req, res);
                } else if (op.equals("page_image")) {
                    PageDealWith.readReportPageImage(req, res);
                } else if (op.equals("export")) {
                    dealWithExport(req, res, sessionID, false);
                } else if (op.equals("fr_checkpdfprint")) {
                    dealWithCheckPDFPrint(req, res);
                } else if (op.equals("fr_pdfprint")) {
                    dealWithPDFPrint(req, res);
                } else if (op.equals("flash_getflashprintsetting")) {
                    dealWithGetFlashPrintSetting(res);
                } else if (op.equals("flash_getpagecount")) {
                    dealWithGetPageCount(req, res);
                } else if (op.equals("flash_print")) {
                    dealWithPaintReportPage(req, res, true);
                } else if (op.equals("png_print")) {
                    dealWithPaintReportPage(req, res, false);
                } else if (op.equals("fr_applet_load")) {
                    dealAppletLoad(req, res);
                } else if (op.equals("fr_applet_print")) {
                    dealAppletPrint(req, res);
                } else if (op.equals("email")) {
                    dealWithEmail(req, res);
                } else if (op.equals("closesessionid")) {
                    SessionDealWith.closeSession(sessionID, null);
                    PrintWriter writer = WebUtils.createPrintWriter(res);
                    writer.write("ok");
                    writer.flush();
                    writer.close();
                } else if ((op.startsWith("write_") || op.equals("dialog_submituploaddialog")) && VT4FR.V_T_4_FR == 1) {
                    WriteProcessor.dealWithRequest(op, sessionID, req, res);
                } else if (op.startsWith("dialog_")) {
                    DialogProcessor.dealWithRequest(op, sessionID, req, res);
                } else if (op.startsWith("sheet_content")) {
                    SheetDealWith.readReportPageContent(req, res);
                } else if (op.startsWith("dict_")) {
                    HTMLWriterUtils.dealWithDictionary(req, res, op, sessionID);
                } else if (op.equals("schedule") || op.startsWith("schedule_")) {
                    ScheduleDealWith.dealWithRequest(req, res);
                } else if (op.equals("semantic") || op.startsWith("semantic_")) {
                    SemanticDealWith.dealWithRequest(req, res);
                } else if ("download".equals(op)) {
                    dealWithDownload(req, res);
                } else if (op.equals("test")) { // 用于检查环境.
                    dealWithTest(res);
                } else if (op.equals("reg") || op.startsWith("reg_")) {
                    RegProcessor.dealWithRequest(req, res);
                } else if (op.startsWith("design_")) {
                    DesignProcessor.dealWithRequest(req, res);
                } else if (op.startsWith("lucene_")) {
                    LuceneDealWith.dealWithRequest(req, res);
                } else if (op.equals("td")) {
                    PrivilegeDealWith.dealWithCurrentUserGlobalTableData(req, res);
                } else if (op.equals("param")) {
                    ParameterDealWith.dealWithRequest(req, res);
                } else if ("__treeview__".equals(op)) {
                    dealWithTreeView(req, res);
                } else if ("__env_resource__".equals(op)) {
                    dealWithEnvResource(req, res);
                } else if (op.startsWith("utils_")) {
                    UtilsDealWith.dealWithOperation(req, res);
                } else if (op.equals("appserver_config")) {
                    checkAppServerConfig(req, res);
                } else {
                    dealWithUnresolvableOperation(res, op);
                }
            }
        }
    }

    /**
     * Merges cell values parsed from posted template XML into the session's executed workbook,
     * then recalculates it. Report i of the parsed workbook is matched to report i of the stored
     * one, and each report's recalculation uses entry i of the session's parameter map list. Those
     * stored lists must therefore be at least as long as the parsed workbook's report count.
     */
    private static void applyExecutedReportData(SessionIDInfor sessionIDInfor, String reportXMLContent) throws Exception {
        FRContext.getLogger().log(Level.INFO, reportXMLContent);

        ByteArrayInputStream input = new ByteArrayInputStream(reportXMLContent.getBytes("UTF-8"));
        TemplateImporter importer = new TemplateImporter(input);
        WorkBook newWorkBook = (WorkBook) importer.generateReport();
        WorkBook storedWorkBook = sessionIDInfor.getExecutedWorkBook();
        // The cached report pages are cleared whenever reportXML is applied, even when the parsed
        // workbook has no cells.
        sessionIDInfor.clearReportPage();

        boolean needRecalculate = false;
        int newReportCount = newWorkBook.getReportCount();

        for (int i = 0; i < newReportCount; i++) {
            Report newReport = newWorkBook.getReport(i);
            Report storedReport = storedWorkBook.getReport(i);

            for (Iterator ceIt = newReport.cellIterator(); ceIt.hasNext();) {
                CellElement newCellElement = (CellElement) ceIt.next();
                CellElement storedCellement = storedReport.getCellElement(newCellElement.getColumn(), newCellElement.getRow());

                // A cell that exists only in the posted XML is created at the same column and row,
                // so its value can be stored.
                if (storedCellement == null) {
                    //如果以前不存在, 则创建新的cell
                    storedCellement = new CellElement(newCellElement.getColumn(), newCellElement.getRow());
                    storedReport.addCellElement(storedCellement, false);
                }

                // ORIGINAL is written only once. If a stored cell holds 10 and is set to 15,
                // ORIGINAL keeps 10; a later edit to 20 still leaves ORIGINAL at 10.
                if (storedCellement.getAttribute(CellElementAttribute.ORIGINAL) == null) {
                    //首次修改时, 保存原始值
                    storedCellement.setAttribute(CellElementAttribute.ORIGINAL, storedCellement.getValue());
                }

                storedCellement.setValue(newCellElement.getValue());
                needRecalculate = true;
            }
        }

        // Recalculation runs only when at least one cell was copied, and then over every stored
        // report, not just the edited ones.
        if (needRecalculate) {
            List paraMapList = sessionIDInfor.getParaMapList();
            newReportCount = storedWorkBook.getReportCount();

            for (int i = 0; i < newReportCount; i++) {
                Report newReport = storedWorkBook.getReport(i);
                newReport.recalculate((Map) paraMapList.get(i));
            }
        }
    }

    /**
     * Serves the resource named by the "resource" parameter in one of three ways. Toolbar icons
     * are encoded as GIF, text types are rendered as templates, and everything else is copied as
     * bytes from the classpath.
     */
    private static void dealWithResource(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String resourceName = WebUtils.getHTTPRequestParameter(req, "resource");
        String lowerName = resourceName.toLowerCase();

        // The suffix test is case-insensitive, and the substring strips the same number of
        // characters from the original name. "Save_ToolbarIcon" therefore gives the icon name
        // "Save".
        if (lowerName.endsWith("_toolbaricon")) {
            res.setContentType("image/gif");
            String toolbarIconResource = resourceName.substring(0, resourceName.length() - "_toolbaricon".length());
            Image iconImage = FRContext.getConfigManager().getReportWebAttr().getToolbarIconImage(toolbarIconResource);
            // The image is fully loaded before it is filtered or encoded.
            GraphHelper.waitForImage(iconImage);

            boolean disabled = false;
            String disabledString = WebUtils.getHTTPRequestParameter(req, "disabled");

            if (disabledString != null) {
                // Boolean.valueOf yields true only for "true", ignoring case, so any other
                // disabled value keeps the normal icon.
                disabled = Boolean.valueOf(disabledString).booleanValue();
            }

            if (disabled) {
                iconImage = GrayFilter.createDisabledImage(iconImage);
            }

            try {
                OutputStream output = res.getOutputStream();
                BaseUtils.writeImage(iconImage, "gif", output);
                output.flush();
                output.close();
            } catch (Exception exp) {
                FRContext.getLogger().log(Level.SEVERE, exp.getMessage(), exp);
                ErrorHandlerHelper.getErrorHandler().error(req, res, exp);
            }
            return;
        }

        // The type code also sets the content type. Code 0 covers JS, CSS, XML and any
        // unrecognised extension, all of which are rendered through the template engine with the
        // request's template map.
        int resourceType = setResourceContentType(resourceName, res);

        try {
            if (resourceType == 0) {
                PrintWriter writer = WebUtils.createPrintWriter(res);
                Map map = WebUtils.createTemplateMap(req);
                ReportUtils.dealWithTemplate(resourceName, writer, map);
                writer.close();
            } else {
                // Classpath names get a leading separator when they lack a leading slash or
                // backslash, so "x.png" becomes File.separator + "x.png".
                if (!(resourceName.startsWith("/")) && !(resourceName.startsWith("\\")))
                    resourceName = new StringBuffer().append(File.separator).append(resourceName).toString();

                InputStream resouceInputStream = null;

                if (resouceInputStream == null) {
                    resouceInputStream = BaseUtils.readResource(resourceName);
                }

                OutputStream output = res.getOutputStream();

                try {
                    Utils.copyBinaryTo(resouceInputStream, output);
                    output.flush();
                } catch (Exception e) {
                }

                output.close();
                resouceInputStream.close();
            }
        } catch (Exception exp) {
            FRContext.getLogger().log(Level.SEVERE, exp.getMessage(), exp);
        }
    }

    /**
     * Streams the session's executed report in the requested format as a download. isEmbbed
     * changes only the PDF Content-disposition type. A missing session makes the method return
     * without writing anything.
     */
    static void dealWithExport(HttpServletRequest req, HttpServletResponse res, String sessionID, boolean isEmbbed) throws Exception {
        if (sessionID == null) {
            sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        }

        Map sessionIDMap = FRCoreContext.getSessionIDMap();
        SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap.get(sessionID);

        if (sessionIDInfor == null) {
            return;
        }

        String format = WebUtils.getHTTPRequestParameter(req, "format");
        // The reset discards any headers or buffered output already on the response before the
        // export headers are set.
        res.reset();

        // Whitespace in the display name becomes underscores, so "Sales Report" is sent as
        // "Sales_Report".
        String reportName = sessionIDInfor.displayReportName().replaceAll("\\s", "_");

        // Browser code 0 gets a URL-encoded UTF-8 name. A name whose encoded form is longer than
        // 147 characters is instead sent as server-charset bytes reinterpreted as ISO8859-1
        // characters.
        if (WebUtils.getClientBrowser(req) == 0) {
            String oldName = reportName;
            reportName = URLEncoder.encode(reportName, "UTF-8");

            if ((reportName.length() > 147)) {
                // 编码后文件名过长时, 改用服务器字符集转码.
                reportName = new String(oldName.getBytes(FRContext.getConfigManager().getServerCharset()), "ISO8859-1");
            }
        } else {
            // Other browsers get the raw UTF-8 bytes carried as ISO8859-1 characters, one
            // character per byte, so the header holds the UTF-8 byte sequence.
            reportName = new String(reportName.getBytes("UTF-8"), "ISO8859-1");
        }

        res.setHeader("Cache-Control", "public");
        // setHeader replaces the earlier Cache-Control value, so the header sent is max-age=180.
        res.setHeader("Cache-Control", "max-age=180");

        Exporter exporter;

        if (format.equalsIgnoreCase("PDF")) {
            res.setContentType("application/pdf");
            res.setHeader("extension", "pdf");

            // When embedded, the disposition type is not "attachment", so the response is not
            // marked as a file download.
            if (isEmbbed) {
                res.setHeader("Content-disposition", new StringBuffer().append("anyword; filename=").append(reportName).append(".pdf").toString());
            } else {
                res.setHeader("Content-disposition", new StringBuffer().append("attachment; filename=").append(reportName).append(".pdf").toString());
            }

            boolean isPDFPrint = ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req, "isPDFPrint"), "true");
            // The session flag stays true while the PDF is generated and is cleared at the end of
            // this method. dealWithCheckPDFPrint reports it as "gening" to clients polling for
            // print readiness.
            sessionIDInfor.setGenPDF4Print(isPDFPrint);

            exporter = new PDFExporter(isPDFPrint);
        } else if (format.equalsIgnoreCase("Excel")) {
            res.setContentType("application/x-excel");
            res.setHeader("extension", "xls");

            res.setHeader("Content-disposition", new StringBuffer().append("attachment; filename=").append(reportName).append(".xls").toString());
            exporter = new ExcelExporter();
        } else if (format.equalsIgnoreCase("Word")) {
            res.setContentType("application/msword");
            res.setHeader("extension", "doc");

            res.setHeader("Content-disposition", new StringBuffer().append("attachment; filename=").append(reportName).append(".doc").toString());
            exporter = new WordExporter();
        } else if (format.equalsIgnoreCase("SVG")) {
            res.setContentType("image/svg+xml");
            res.setHeader("extension", "svg");

            res.setHeader("Content-disposition", new StringBuffer().append("attachment; filename=").append(reportName).append(".svg").toString());
            exporter = new SVGExporter();
        } else if (format.equalsIgnoreCase("CSV")) {
            res.setContentType("application/octet-stream");
            res.setHeader("extension", "csv");

            res.setHeader("Content-disposition", new StringBuffer().append("attachment; filename=").append(reportName).append(".csv").toString());
            exporter = new CSVExporter();
        } else if (format.equalsIgnoreCase("Text")) {
            res.setContentType("application/octet-stream");
            res.setHeader("extension", "txt");

            res.setHeader("Content-disposition", new StringBuffer().append("attachment; filename=").append(reportName).append(".txt").toString());
            exporter = new TextExporter();
        } else if (format.equalsIgnoreCase("cpt")) {
            res.setContentType("application/octet-stream");
            res.setHeader("extension", "cpt");

            res.setHeader("Content-disposition", new StringBuffer().append("attachment; filename=").append(reportName).append(".cpt").toString());
            exporter = new EmbeddedTableDataExporter();
        } else {
            ErrorHandlerHelper.getErrorHandler().error(req, res, new StringBuffer().append("Cannot recognize the specifed export format:").append(format).toString());
            return;
        }

        OutputStream outputStream = res.getOutputStream();
        exporter.setOutputStream(outputStream);

        try {
            // PDF and Word take the session's page iterator, so they export paginated pages. The
            // other formats take the whole executed workbook through clone().
            if (exporter instanceof PDFExporter) {
                //PDF按页导出
                exporter.exportReport(sessionIDInfor.toReportPageIterator());
            } else if (exporter instanceof WordExporter) {
                exporter.exportReport(sessionIDInfor.toReportPageIterator());
            } else {
                Report excelReport = (WorkBook) sessionIDInfor.getExecutedWorkBook().clone();
                exporter.exportReport(excelReport);
            }
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            ErrorHandlerHelper.getErrorHandler().error(req, res, e);
        }

        outputStream.flush();
        outputStream.close();

        sessionIDInfor.setGenPDF4Print(false);
    }

    /**
     * Answers a polling client in plain text: "error_1" for an unknown session, "gening" while a
     * print PDF is being generated, otherwise "ok".
     */
    private static void dealWithCheckPDFPrint(HttpServletRequest req, HttpServletResponse res) throws Exception {
        res.setContentType("text/html");
        PrintWriter writer = WebUtils.createPrintWriter(res);
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        Map sessionIDMap = FRCoreContext.getSessionIDMap();
        SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap.get(sessionID);

        if (sessionIDInfor == null) {
            writer.print("error_1");
        } else if (sessionIDInfor.isGenPDF4Print()) {
            writer.print("gening");
        } else {
            writer.print("ok");
        }

        writer.flush();
        writer.close();
    }

    /**
     * Writes "true" or "false" from the configuration, telling the Flash client whether to show
     * its print setting dialog.
     */
    private static void dealWithGetFlashPrintSetting(HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);

        // 根据配置,决定是否弹出打印设置
        writer.write(new StringBuffer().append(FRContext.getConfigManager().isPopupFlashPrintSetting()).append("").toString());
        writer.flush();
        writer.close();
    }

    /**
     * Replies with the total page count taken from the report page at index 0 of the session.
     */
    private static void dealWithGetPageCount(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        Map sessionIDMap = FRCoreContext.getSessionIDMap();
        SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap.get(sessionID);
        int page_numbers = sessionIDInfor.getIndexAndReportPage(0).getReportPage().getTotalPages();
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.write(new StringBuffer().append(page_numbers).append("").toString());
        writer.flush();
        writer.close();
    }

    /**
     * Renders one page as Flash or PNG. The page index "pn" defaults to 0 when absent and is
     * parsed with Integer.parseInt.
     */
    private static void dealWithPaintReportPage(HttpServletRequest req, HttpServletResponse res, boolean isFlash) throws Exception {
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        int pn = 0;
        String pnValue = WebUtils.getHTTPRequestParameter(req, "pn");

        if (pnValue != null) {
            pn = Integer.parseInt(pnValue);
        }

        Map sessionIDMap = FRCoreContext.getSessionIDMap();
        SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap.get(sessionID);

        // An unknown session is answered with the plain text "done" instead of page data.
        if (sessionIDInfor == null) {
            resFlashDone(res);
            return;
        }

        IndexAndReportPage indexAndReportPage = sessionIDInfor.getIndexAndReportPage(pn);
        OutputStream out = res.getOutputStream();

        if (isFlash) {
            res.setContentType("application/x-shockwave-flash");
            ReportUtils.reportPage2Flash(indexAndReportPage.getReportPage(), out, true);
        } else {
            res.setContentType("image/png");
            indexAndReportPage.getReportPage().writePNGImage(out, true);
        }

        out.flush();
        out.close();
    }

    private static void resFlashDone(HttpServletResponse res) throws Exception {
        res.setContentType("text/plain");
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print("done");
        writer.flush();
        writer.close();
    }

    /**
     * Replies with an HTML OBJECT element whose src is an export URL for this session with
     * format=pdf and isPDFPrint=true. Loading that URL makes dealWithExport produce the print PDF.
     */
    static void dealWithPDFPrint(HttpServletRequest req, HttpServletResponse res) throws Exception {
        res.setContentType("text/html");

        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");

        if (sessionID == null) {
            // When no sessionID is supplied, one is generated. A null result ends the request
            // without a reply body.
            sessionID = SessionDealWith.generateSessionID(req, res);
            if (sessionID == null) {
                return;
            }
        }

        Map map = WebUtils.createTemplateMap(req);
        // frandom joins Math.random() and the current time, so each generated export URL differs
        // from the last and a cached PDF is not reused.
        String pdfFileUrl = new StringBuffer().append(map.get("servletURL")).append("?op=export&sessionID=").append(sessionID).append("&format=pdf").append("&frandom=").append(Math.random()).append(System.currentTimeMillis()).append("&isPDFPrint=true").toString();
        String codebase = WebUtils.getHTTPRequestParameter(req, "codebase");

        // With codebase=true the element is full size and names an installer served through the
        // resource op. Otherwise it is zero-sized, so only the PDF load happens.
        if ("true".equals(codebase)) {
            String objectObj = "<OBJECT ID='PDFReader' WIDTH='100%' HEIGHT='100%' CLASSID='CLSID:CA8A9780-280D-11CF-A24D-444553540000'";
            objectObj = new StringBuffer().append(objectObj).append(" codebase=\"").append(map.get("servletURL")).append("?op=resource&resource=/AdobeReader.exe\">").toString();
            objectObj = new StringBuffer().append(objectObj).append("<param name='src' value='").append(pdfFileUrl).append("'></OBJECT>").toString();

            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.print(objectObj);
            writer.flush();
            writer.close();
        } else {
            String objectObj = new StringBuffer().append("<OBJECT ID='PDFReader' WIDTH='0' HEIGHT='0' CLASSID='CLSID:CA8A9780-280D-11CF-A24D-444553540000'><param name='src' value='").append(pdfFileUrl).append("'></OBJECT>").toString();
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.print(objectObj);
            writer.flush();
            writer.close();
        }
    }

    /**
     * Exports the session's report to a file in the cache directory, mails it as an attachment and
     * reports the outcome as an HTML page. The HTML head is written before the session is looked
     * up.
     */
    private static void dealWithEmail(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");

        res.setContentType("text/html");

        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.println("<html><head>");
        writer.println("<meta http-equiv=\"Content-Type\" content=\"text/html;charset=UTF-8\">");
        writer.println(new StringBuffer().append("<link rel='stylesheet' href='").append(WebUtils.createHttpURL(req)).append("?op=resource&resource=/com/fr/web/core/reportPage.css' type='text/css'>").toString());
        writer.println(new StringBuffer().append("<title>").append(Inter.getLocText("Email")).append("</title>").toString());
        writer.println("</head><body>");

        Map sessionIDMap = FRCoreContext.getSessionIDMap();
        SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap.get(sessionID);

        if (sessionIDInfor == null) {
            return;
        }

        String ext = "";

        String format = WebUtils.getHTTPRequestParameter(req, "format");

        // "HTML" maps to the zip extension, but the exporter selection below has no HTML case.
        // HTML, and any format not listed, therefore ends in the unrecognised-format page.
        if (format.equalsIgnoreCase("PDF"))
            ext = "pdf";
        else if (format.equalsIgnoreCase("Excel"))
            ext = "xls";
        else if (format.equalsIgnoreCase("SVG"))
            ext = "svg";
        else if (format.equalsIgnoreCase("HTML"))
            ext = "zip";
        else if (format.equalsIgnoreCase("CSV"))
            ext = "csv";
        else if (format.equalsIgnoreCase("Text"))
            ext = "txt";

        // The file goes in a "_<millis>" subdirectory of the cache directory. While the path
        // exists, a new name "report_<i>" is built with a fresh timestamp and i counting from 0.
        File attachFile = new File(FRContext.getCacheDirectory(), new StringBuffer().append("_").append(System.currentTimeMillis()).append(File.separator).append("report.").append(ext).toString());

        for (int i = 0; attachFile.exists(); i++) {
            attachFile = new File(FRContext.getCacheDirectory(), new StringBuffer().append("_").append(System.currentTimeMillis()).append(File.separator).append("report_").append(i).append(".").append(ext).toString());
        }

        Utils.mkdirs(attachFile.getParentFile());

        FileOutputStream attachFileOutput = new FileOutputStream(attachFile);

        Exporter exporter = null;

        if (format.equalsIgnoreCase("PDF"))
            exporter = new PDFExporter(attachFileOutput);
        else if (format.equalsIgnoreCase("Excel"))
            exporter = new ExcelExporter(attachFileOutput);
        else if (format.equalsIgnoreCase("SVG"))
            exporter = new SVGExporter(attachFileOutput);
        else if (format.equalsIgnoreCase("CSV"))
            exporter = new CSVExporter(attachFileOutput);
        else if (format.equalsIgnoreCase("Text"))
            exporter = new TextExporter(attachFileOutput);

        try {
            if (exporter != null) {
                // PDF exports paginated pages from the session iterator. The other exporters get
                // the executed workbook itself.
                if (exporter instanceof PDFExporter) {
                    exporter.exportReport(sessionIDInfor.toReportPageIterator());
                } else {
                    exporter.exportReport(sessionIDInfor.getExecutedWorkBook());
                }
            } else {
                throw new Exception("Cannot recognize the specifed export format:" + format);
            }

            // Both the file and its timestamp directory are registered for deletion when the JVM
            // exits, not when the mail is sent.
            attachFile.deleteOnExit();
            attachFile.getParentFile().deleteOnExit();
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);

            writer.println("<form><input type=\"button\" value=\"Back\" onClick=\"history.back();\">");
            writer.println("<input type=\"button\" value=\"Close\" onClick=\"window.close();\"></form>");
            writer.println("<pre>");
            e.printStackTrace(writer);
            writer.println("</pre>");

            writer.println("<br>");
            writer.println("</body></html>");
            writer.flush();
            writer.close();
            return;
        } finally {
            // The file stream is closed before mailing, on success and on export failure alike, so
            // the attachment is complete when it is read.
            attachFileOutput.close();
        }

        try {
            ReportWebAttr reportWebAttr = FRContext.getConfigManager().getReportWebAttr();

            // SMTP host and credentials come from the global report web attributes. Recipients,
            // sender, subject and body come from request parameters.
            MailHelper.setSMTPHost(reportWebAttr.getMailHost(), reportWebAttr.getUser(), reportWebAttr.getPassword());
            MailHelper.send(WebUtils.getHTTPRequestParameter(req, "to"), WebUtils.getHTTPRequestParameter(req, "cc"), WebUtils.getHTTPRequestParameter(req, "bcc"), WebUtils.getHTTPRequestParameter(req, "from"), WebUtils.getHTTPRequestParameter(req, "subject"), WebUtils.getHTTPRequestParameter(req, "message"), attachFile);
            writer.println("Send successfully...<br>");
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);

            writer.println("<form><input type=\"button\" value=\"Back\" onClick=\"history.back();\">");
            writer.println("<input type=\"button\" value=\"Close\" onClick=\"window.close();\"></form>");
            writer.println("<p>");
            writer.println("<pre>");
            writer.println("Send failed...");
            e.printStackTrace(writer);
            writer.println("</pre>");
            writer.println("</body></html>");
            writer.flush();
            writer.close();
            return;
        }

        writer.println("<form><input type=\"button\" value=\"Back\" onClick=\"history.back();\">");
        writer.println("<input type=\"button\" value=\"Close\" onClick=\"window.close();\"></form>");
        writer.println("</body></html>");
        writer.flush();
        writer.close();
    }

    /**
     * Sends the print applet a Java-serialized stream holding the original workbook's report
     * settings, followed by a list of every page. The reader must deserialize the two objects in
     * that order.
     */
    static void dealAppletPrint(HttpServletRequest req, HttpServletResponse res) throws Exception {
        res.setContentType("application/octet-stream");

        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");

        if (sessionID == null) {
            sessionID = SessionDealWith.generateSessionID(req, res);
            if (sessionID == null) {
                return;
            }
        }

        Map sessionIDMap = FRCoreContext.getSessionIDMap();
        SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap.get(sessionID);

        if (sessionIDInfor == null) {
            return;
        }

        ObjectOutputStream out = new ObjectOutputStream(res.getOutputStream());
        List reportPageList = new ArrayList();
        // Starting at -1 makes the first hasNextReportPage call ask about index 0. Each pass
        // advances the index by one, and null page entries are left out of the list.
        int pageIndex = -1;

        while (sessionIDInfor.hasNextReportPage(pageIndex)) {
            pageIndex++;

            IndexAndReportPage indexAndReportPage = sessionIDInfor.getIndexAndReportPage(pageIndex);

            if (indexAndReportPage != null) {
                reportPageList.add(indexAndReportPage.getReportPage());
            }
        }

        out.writeObject(sessionIDInfor.getOriginalWorkBook().getReportSettings());
        out.writeObject(reportPageList);
        out.flush();
        out.close();
    }

    /**
     * Writes an invisible OBJECT element that loads the print applet from the server's content
     * path. The applet is given this session's id and the fr_applet_print URL from which it
     * fetches the serialized pages.
     */
    static void dealAppletLoad(HttpServletRequest req, HttpServletResponse res) throws Exception {

        res.setContentType("text/html");

        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");

        if (sessionID == null) {
            sessionID = SessionDealWith.generateSessionID(req, res);
            if (sessionID == null) {
                return;
            }
        }

        Map map = WebUtils.createTemplateMap(req);

        StringBuffer objectBuf = new StringBuffer();

        objectBuf.append(
                "<OBJECT ID='AppletPrinter' WIDTH='0' HEIGHT='0'");
        objectBuf.append(" CLASSID='clsid:8AD9C840-044E-11D1-B3E9-00805F499D93'");

        objectBuf.append(new StringBuffer().append(" codebase=\"").append(map.get("serverURL")).append(map.get("contentPath")).append("/j2re-1_4_2_19-windows-i586-p.exe#Version=1,4,2,mn\">").toString());
        objectBuf.append("<param name='code' value='com.fr.view.PrintApplet'>");

        objectBuf.append(new StringBuffer().append("<param name='archive' value='").append(map.get("serverURL")).append(map.get("contentPath")).append("/fr-server-6.2.jar'>").toString());

        objectBuf.append(new StringBuffer().append("<param name='sessionid' value='").append(sessionID).append("'>").toString());
        objectBuf.append(new StringBuffer().append("<param name='url' value='").append(map.get("serverURL")).append(req.getContextPath()).append("/").append("ReportServer").append("?op=fr_applet_print&sessionID=").append(sessionID).append("'>").toString());

        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(objectBuf);
        writer.flush();
        writer.close();
    }

    /**
     * Streams a byte array stored in the session under the index "sidx", using its stored name as
     * the download filename. The content type is chosen from that name's extension.
     */
    private static void dealWithDownload(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        Map sessionIDMap = FRCoreContext.getSessionIDMap();
        SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap.get(sessionID);
        int sidx = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "sidx"));
        byte[] bytes = sessionIDInfor.getSerializable(sidx);

        res.setHeader("Pragma", "No-cache");
        res.setHeader("Cache-Control", "max-age=180");

        String reportName = sessionIDInfor.getSerializableName(sidx);

        // URLEncoder leaves "." unencoded, so the extension tests below still match after
        // encoding; "a b.pdf" becomes "a+b.pdf".
        if (WebUtils.getClientBrowser(req) == 0) {
            reportName = URLEncoder.encode(reportName, "UTF-8");
        } else {
            reportName = new String(reportName.getBytes("UTF-8"), "ISO8859-1");
        }

        res.setHeader("Content-disposition", new StringBuffer().append("attachment; filename=").append(reportName).toString());

        // Lower-casing happens after the header is set, so the filename keeps its case while the
        // extension test ignores it.
        reportName = reportName.toLowerCase();

        if (reportName.endsWith(".pdf")) {
            res.setContentType("application/pdf");
            res.setHeader("extension", "pdf");
        } else if (reportName.endsWith(".xls")) {
            res.setContentType("application/x-excel");
            res.setHeader("extension", "xls");
        } else if (reportName.endsWith(".doc")) {
            res.setContentType("application/msword");
            res.setHeader("extension", "doc");
        } else if (reportName.endsWith(".svg")) {
            res.setContentType("image/svg+xml");
            res.setHeader("extension", "svg");
        } else if (reportName.endsWith(".csv")) {
            res.setContentType("application/octet-stream");
            res.setHeader("extension", "csv");
        } else if (reportName.endsWith(".txt")) {
            res.setContentType("application/octet-stream");
            res.setHeader("extension", "txt");
        } else {
            // Names with no listed extension are sent as a generic download type and no extension
            // header is set.
            res.setContentType("application/x-msdownload");
        }

        OutputStream out = res.getOutputStream();
        out.write(bytes);
        out.flush();
        out.close();
    }

    private static void dealWithTest(HttpServletResponse res) throws IOException {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.println("ReportServer installed successfully!");
        writer.flush();
        writer.close();
    }

    /**
     * The unknown op is HTML-encoded before it is echoed in the reply.
     */
    private static void dealWithUnresolvableOperation(HttpServletResponse res, String op) throws IOException {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.println(new StringBuffer().append("Unresolvable Operation:").append(CodeUtils.htmlEncode(op)).toString());
        writer.flush();
        writer.close();
    }

    /**
     * Renders tree.html with the server charset and a nested list of the "reportlets" directory
     * built by writeJSON, wrapped in square brackets.
     */
    private static void dealWithTreeView(HttpServletRequest req, HttpServletResponse res) throws IOException {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        Map map = WebUtils.createTemplateMap(req);
        map.put("charset", FRContext.getConfigManager().getServerCharset());
        map.put("reportlets", new StringBuffer("[").append(writeJSON("reportlets")).append("]").toString());

        ReportUtils.dealWithTemplate("/com/fr/web/core/tree.html", writer, map);
        writer.flush();
        writer.close();
    }

	/**
	 * Builds the comma-separated items for a directory listing as JavaScript object literals, for
	 * example {text:'sales',items:[{text:'a.cpt',dir:'...'}]}. It recurses into each subdirectory
	 * through its environment path. Directories come before files, and ".svn" entries are skipped.
	 */
	private static StringBuffer writeJSON(String directory) {
		StringBuffer tot = new StringBuffer();
		FileNode[] fns = null;
		try {
			fns = FRContext.getCurrentEnv().listFile(directory);
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
		// A listing that fails, was logged above, or is empty returns an empty buffer, which shows
		// as an empty items array.
		if (fns == null || fns.length == 0) {
			return tot;
		}
		StringBuffer dirBuf = new StringBuffer();
		StringBuffer fileBuf = new StringBuffer();
		for (int i = 0; i < fns.length; i++) {
			FileNode fn = fns[i];
			// This strips the "reportlets/" prefix, 10 characters plus one for the separator, so
			// "reportlets/sales/a.cpt" gives "sales/a.cpt". Every node's path is assumed to begin
			// with that prefix.
			String reportletPath = fn.getEnvPath().substring("reportlets".length() + 1);
			if (ComparatorUtils.equals(fn.getName(), ".svn")) {
				continue;
			}
			// Separate buffers keep all directories ahead of all files whatever order listFile
			// returns.
			StringBuffer sb = (fn.isDirectory() ? dirBuf : fileBuf);
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append("{");
			sb.append("text:'").append(fn.getName()).append('\'');
			if (!fn.isDirectory()) {
				sb.append(",");
				// File paths are JavaScript-encoded, then CJK-encoded, before they are placed in
				// the quoted dir value.
				sb.append("dir:'").append(CodeUtils.cjkEncode(CodeUtils.javascriptEncode(reportletPath))).append('\'');
			} else if (fn.isDirectory()) {
				sb.append(",");
				sb.append("items:").append('[').append(writeJSON(fn.getEnvPath())).append(']');
			}
			sb.append("}");
		}

        tot.append(dirBuf);

        // The comma goes between the two groups only when both are non-empty.
        if(dirBuf.length() > 0 && fileBuf.length() > 0) {
            tot.append(',');
        }
		tot.append(fileBuf);
		return tot;
	}

    /**
     * Streams a file from the current environment. The content type is set before the path check,
     * so a rejected path still gets a content type but an empty body.
     */
    private static void dealWithEnvResource(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String resourceName = WebUtils.getHTTPRequestParameter(req, "resource");
        setResourceContentType(resourceName, res);

        try {
            if (!isInsideEnv(resourceName)) {
                return;
            }

            InputStream in = FRContext.getCurrentEnv().fileInputStream(resourceName);
            OutputStream output = res.getOutputStream();
            Utils.copyBinaryTo(in, output);
            output.close();
            in.close();
        } catch (Exception exp) {
        }
    }

    /**
     * Rejects null and any path with a ".." segment, after backslashes become slashes and each
     * segment is trimmed. "a\\..\\b" and "a/ .. /b" fail, while "a/..b" passes because its segment
     * is "..b".
     */
    static boolean isInsideEnv(String path) {
        if (path == null) {
            return false;
        }

        String[] parts = path.replace('\\', '/').split("/");

        for (int i = 0; i < parts.length; i++) {
            if ("..".equals(parts[i].trim())) {
                return false;
            }
        }

        return true;
    }

    /**
     * 设置资源内容类型.
     *
     * @param resourceName 资源
     * @param res          http响应
     * @return 1=Image资源; 0=文本资源; 2=二进制
     */
    private static int setResourceContentType(String resourceName, HttpServletResponse res) {
        // Extensions are tested case-insensitively and in order, and the first match returns.
        String lowerName = resourceName.toLowerCase();

        if (lowerName.endsWith(".png")) {
            res.setContentType("image/png");
            return 1;
        }

        if (lowerName.endsWith(".gif")) {
            res.setContentType("image/gif");
            return 1;
        }

        if (lowerName.endsWith(".jpg")) {
            res.setContentType("image/jpeg");
            return 1;
        }

        if (lowerName.endsWith(".js")) {
            res.setContentType("application/x-javascript");
            return 0;
        }

        if (lowerName.endsWith(".css")) {
            res.setContentType("text/css");
            return 0;
        }

        if (lowerName.endsWith(".xml")) {
            res.setContentType("text/xml");
            return 0;
        }

        // SWF, JNLP, XLS and EXE all return 2. EXE also gets a fixed attachment filename.
        if (lowerName.endsWith(".swf")) {
            res.setContentType("application/x-shockwave-flash");
        } else if (lowerName.endsWith(".jnlp")) {
            res.setContentType("application/x-java-jnlp-file");
        } else if (lowerName.endsWith(".xls")) {
            res.setContentType("application/vnd.ms-excel");
        } else if (lowerName.endsWith(".exe")) {
            res.setContentType("application/x-msdownload");
            res.setHeader("extension", "exe");

            res.setHeader("Content-disposition", "attachment; filename=AcrobatReader.exe");
        } else {
            res.setContentType("text/html");
            return 0;
        }

        return 2;
    }

    /**
     * Returns false when the current environment is not a ServerEnv. It also returns false when
     * the servlet context's "__initTime_" is non-zero and at least 7 days have passed since it.
     */
    private static boolean checkOperation() {
        boolean flag = true;

        Env env = FRContext.getCurrentEnv();

        if (env == null || !(env instanceof ServerEnv)) {
            flag = false;
        } else {
            ServerEnv serverEnv = (ServerEnv) env;
            ServletContext servletContext = serverEnv.getServletContext();

            long initTime = ((Long) servletContext.getAttribute("__initTime_")).longValue();

            // An init time of zero skips the elapsed-time test, so the check then depends only on
            // the environment type.
            if(initTime != 0) {
                long lastTime = System.currentTimeMillis() - initTime;

                // 7 * 24 * 60 * 60 * 1000 is 604,800,000 ms, which still fits in int before it is
                // widened for the comparison.
                if (lastTime >= 7 * 24 * 60 * 60 * 1000) {
                    flag = false;
                }
            }
        }

        return flag;
    }

    /**
     * Reports JVM memory in whole megabytes using integer division, so 268,435,456 bytes shows as
     * 256M and any remainder is dropped.
     */
    private static void checkAppServerConfig(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        Runtime r = Runtime.getRuntime();

        writer.println("The memory configuration of the server:<br>");
        writer.println(new StringBuffer().append("Free memory:").append(r.freeMemory() / 1024 / 1024).append("M<br>").toString());
        writer.println(new StringBuffer().append("Total memory:").append(r.totalMemory() / 1024 / 1024).append("M<br>").toString());
        writer.println(new StringBuffer().append("Max memory:").append(r.maxMemory() / 1024 / 1024).append("M").toString());

        writer.flush();
        writer.close();
    }
}
