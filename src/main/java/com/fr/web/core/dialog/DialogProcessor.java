/*
 * Serves the dialog requests of a report web session: page setup, server printing, e-mailing an
 * exported report, the Acrobat Reader download prompt, and parameter resubmission. dealWithRequest
 * looks up the session by ID and dispatches on the operation name to one private handler. The
 * "read" handlers fill a template map and render an HTML template from the classpath. The "submit"
 * handlers act on the session's report (changing its settings, printing its pages, exporting and
 * mailing it) and answer with a short plain result such as "ok", "true" or "false". Handlers share
 * no state of their own; everything they read or change lives in the session's SessionIDInfor or
 * in the global configuration manager.
 */
package com.fr.web.core.dialog;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.BaseCoreConstants;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.list.IntList;
import com.fr.base.core.util.ListMap;
import com.fr.report.Margin;
import com.fr.report.PaperSize;
import com.fr.report.ReportSettings;
import com.fr.report.ReportWebAttr;
import com.fr.report.core.ReportUtils;
import com.fr.report.io.CSVExporter;
import com.fr.report.io.ExcelExporter;
import com.fr.report.io.Exporter;
import com.fr.report.io.PDFExporter;
import com.fr.report.io.SVGExporter;
import com.fr.report.io.TextExporter;
import com.fr.report.io.WordExporter;
import com.fr.util.Utils;
import com.fr.web.ConfigManager;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.HTMLWriterUtils;
import com.fr.web.core.MailHelper;
import com.fr.web.core.ReportSettingsManager;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;

import java.awt.print.PrinterException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 对流程为Dialog的请求进行处理.
 */
public class DialogProcessor {

    /**
     * Private so the class is never instantiated; every entry point is static.
     */
    private DialogProcessor() {
    }

    /**
     * 初始化模板，以及从模板文件中读取模版参数.
     *
     * @param op        操作编号
     * @param sessionID 会话号
     * @param req       请求
     * @param res       返回
     * @throws Exception 出现在处理Dialog过程中的一切异常
     */
    public static void dealWithRequest(String op, String sessionID, HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        // Sessions are stored in a global map keyed by session ID, so a request carries only the
        // ID and all report state is recovered from here.
        Map sessionIDMap = FRCoreContext.getSessionIDMap();

        // 会话信息
        SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap.get(sessionID);
        // An unknown or expired ID is reported through the shared error handler and nothing else
        // runs, so every handler below can assume a non-null session.
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, new StringBuffer().append("SessionID: \"").append(sessionID).append("\" time out.").toString());
            return;
        }

        // 存储模版参数.
        Map map = WebUtils.createTemplateMap(req);
        // Templates rendered from this map use the session ID, so the page they produce can
        // address follow-up requests to the same session.
        map.put("sessionID", sessionID);
        // 根据不同的操作进行处理.
        if ("dialog_readPageSetupDialog".equalsIgnoreCase(op)) { // 读取页面设置.
            // Operation names are compared case-insensitively; an operation matching none of these
            // branches writes no response at all.
            readPageSetup(sessionID, sessionIDInfor, req, res);
        } else if ("dialog_submitPageSetupDialog".equalsIgnoreCase(op)) { // 提交页面设置.
            submitPageSetup(sessionIDInfor, req, res);
        } else if ("dialog_readPrintServerDialog".equalsIgnoreCase(op)) { // 读取服务器打印.
            readPrintServerDialog(map, sessionIDInfor, req, res);
        } else if ("dialog_submitPrintServerDialog".equalsIgnoreCase(op)) { // 提交服务器打印.
            submitPrintServerDialog(sessionIDInfor, req, res);
        } else if ("dialog_readEmailDialog".equalsIgnoreCase(op)) { // 读取邮件.
            readEmailDialog(sessionIDInfor, map, res);
        } else if ("dialog_submitEmailDialog".equalsIgnoreCase(op)) { // 提交邮件.
            submitEmailDialog(sessionIDInfor, req, res);
        } else if ("dialog_acrobatReaderDialog".equalsIgnoreCase(op)) { // Acrobat Reader for pdf.
            readAcrobatReaderDialog(map, res);
        } else if ("dialog_parameters".equalsIgnoreCase(op)) { // 参数
            WebUtils.storeHttpParameters(req);
			// 保存参数，执行清除当前工作簿-->重新生成工作簿操作.
            sessionIDInfor.addParameterMap(WebUtils.storeHttpParameters(req));
            // Clearing the content after storing the new parameters means the next request for the
            // report rebuilds the workbook with those parameters.
            sessionIDInfor.clearContent();
        }
    }

    /**
     * 读取服务器打印提示框.
     *
     * @param map      存储模版参数的Map.
     * @param req      请求
     * @param res      返回
     * @param infor    对应的会话ID信息
     * @throws Exception 出现在读取过程中的一切异常
     */
    private static void readPrintServerDialog(Map map, SessionIDInfor infor, HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        // Builds a select box of server printer names from the session's web attributes and the
        // global configuration. The first entry is preselected; an empty list yields an empty
        // select.
        List printServerNameList = HTMLWriterUtils.createServerPrintNameList(infor.getReportWebAttr(), FRContext.getConfigManager());
        StringBuffer printServerBuf = new StringBuffer();
        printServerBuf.append("<select name='serverPrinter' style='width:360px'>");
        for (int i = 0; i < printServerNameList.size(); i++) {
            String tmpPrinterName = (String) printServerNameList.get(i);
            String selected = "";
            if (i == 0) {
                selected = " selected ";
            }
            printServerBuf.append("<option value='");
            printServerBuf.append(tmpPrinterName);
            printServerBuf.append("'");
            printServerBuf.append(selected);
            printServerBuf.append(">");
            printServerBuf.append(tmpPrinterName);
            printServerBuf.append("</option>");
        }
        printServerBuf.append("</select>");

        // The markup is passed as a StringBuffer and the template inserts it as-is.
        map.put("PrinterServerNameList", printServerBuf);
        // The page number from "pn" is forwarded as "pageIndex". submitPrintServerDialog later
        // reads a parameter of that name when the range is "current".
        String pageIndexStr = WebUtils.getHTTPRequestParameter(req, "pn");
        if (pageIndexStr != null) {
            map.put("pageIndex", pageIndexStr);
        }

        // The writer is flushed and closed after rendering, so nothing more can be written to this
        // response.
        PrintWriter writer = WebUtils.createPrintWriter(res);

        ReportUtils.dealWithTemplate("/com/fr/web/core/dialog/printServer.html", writer, map);

        writer.flush();
        writer.close();
    }


    /**
     * 提交服务器打印提示框.
     *
     * @param infor  对应的会话ID信息
     * @param req    请求
     * @param res    返回
     * @throws Exception 出现在提交编辑过程中的一切异常
     */
    private static void submitPrintServerDialog(SessionIDInfor infor, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Collects the pages to print according to "range". "all" takes every page. "current"
        // takes the single page at "pageIndex", used directly as a zero-based index. "specify"
        // takes a comma-separated list of one-based page numbers.
        Iterator reportPageIterator = null;
        String range = WebUtils.getHTTPRequestParameter(req, "range");
        if (range.equals("all")) {
            reportPageIterator = infor.toReportPageIterator();
        } else if (range.equals("current")) {
            int pageIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "pageIndex"));
            List reportPageList = new ArrayList();
            reportPageList.add(
                    infor.getIndexAndReportPage(pageIndex).getReportPage()
            );
            reportPageIterator = reportPageList.iterator();
        } else if (range.equals("specify")) {
            String specifiedString = WebUtils.getHTTPRequestParameter(req, "specify");

            // 用IntList解析页码, 并排序去重

            List reportPageList = new ArrayList();
            // For "3,1,3", the list parses to [3,1,3], sorts to [1,3,3] and drops the repeat to
            // [1,3]. After subtracting 1, this prints the pages at indexes 0 and 2, once each, in
            // ascending order.
            IntList intList = IntList.toIntListDecimal(specifiedString, ',');
            intList.sort();
            intList.removeEqual();
            for (int i = 0; i < intList.size(); i++) {
                reportPageList.add(
                        infor.getIndexAndReportPage(intList.get(i) - 1).getReportPage()
                );
            }
            reportPageIterator = reportPageList.iterator();

        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        try {
            String tmpServerPrinter = WebUtils.getHTTPRequestParameter(req, "serverPrinter");

            // A configured alias stands for a physical printer name. If the submitted name is a
            // key in the alias map, it is replaced by the mapped name before printing.
            ListMap printerAliasListMap = FRContext.getConfigManager().getPrinterAliasListMap();
            /**
             * 别名一定为Configuration中的某一个物理显示的打印名称.
             */
            if (printerAliasListMap != null && printerAliasListMap.get(tmpServerPrinter) != null) {
                tmpServerPrinter = printerAliasListMap.get(tmpServerPrinter).toString();
            }
            // With a non-empty name the pages go to that printer; otherwise the overload without a
            // printer name is used. The second argument false is passed in both cases.
            if (tmpServerPrinter != null && tmpServerPrinter.length() > 0) {
                GraphHelper.print(reportPageIterator, false, tmpServerPrinter, null);
            } else {
                GraphHelper.print(reportPageIterator, false, null);
            }
            // The client gets the text "true" when printing returns normally. It gets "false" only
            // for a PrinterException; any other exception propagates out of the handler.
            writer.print(true);
        } catch (PrinterException exp) {
            exp.printStackTrace();
            writer.print(false);
        }
        writer.flush();
        writer.close();
    }

    /**
     * 读取页面设置提示框.
     *
     * @param sessionID 会话号
     * @param infor     对应的会话ID信息
     * @param req       请求
     * @param res       返回
     * @throws Exception 出现在读取过程中的一切异常
     */
    private static void readPageSetup(String sessionID, SessionIDInfor infor, HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        // Builds its own template map rather than using the one from dealWithRequest, so the
        // sessionID entry is added again here.
        Locale locale = FRContext.getLocale();

        // 存储模版参数.
        Map map = WebUtils.createTemplateMap(req);
        map.put("sessionID", sessionID);

        // The dialog is filled from the session's current report settings, so it shows whatever
        // the last submitPageSetup left there.
        ReportSettings reportSettings = infor.getReportSettings();

        int orientation = reportSettings.getOrientation();
        PaperSize selectedPaperSize = reportSettings.getPaperSize();
        Margin margin = reportSettings.getMargin();
        double left = margin.getLeft();
        double top = margin.getTop();
        double right = margin.getRight();
        double bottom = margin.getBottom();

        // A report without a paper size is shown as A4. This affects both the selected option and
        // the width and height fields.
        if (selectedPaperSize == null) {
            selectedPaperSize = PaperSize.PAPERSIZE_A4;
        }

        // Set once the current paper size matches an entry in the predefined table. It makes
        // "predefined" get put only once, and it decides below whether the "custom" radio is
        // checked.
        boolean isPredefined = false;

        // Each row of PaperSizeNameSizeArray is read as [name, PaperSize]. The name is both the
        // option value and its label, and submitPageSetup matches the submitted name against the
        // same column.
        StringBuffer predefinedPaperSizeBuf = new StringBuffer();
        predefinedPaperSizeBuf.append("<select name=\"predefinedPaperSize\">");
        for (int i = 0; i < BaseCoreConstants.PaperSizeNameSizeArray.length; i++) {
            Object[] tmpPaperSizeNameArray = BaseCoreConstants.PaperSizeNameSizeArray[i];


            if (!isPredefined && ComparatorUtils.equals(selectedPaperSize, tmpPaperSizeNameArray[1])) {
                map.put("predefined", "checked");
                isPredefined = true;
            }

            predefinedPaperSizeBuf.append("<option value=\"");
            predefinedPaperSizeBuf.append(tmpPaperSizeNameArray[0]);
            predefinedPaperSizeBuf.append("\" ");

            // Every option whose size equals the current one gets "selected", not only the first.
            if (ComparatorUtils.equals(selectedPaperSize, tmpPaperSizeNameArray[1])) {
                predefinedPaperSizeBuf.append("selected");
            }

            predefinedPaperSizeBuf.append(">");
            predefinedPaperSizeBuf.append(tmpPaperSizeNameArray[0]);
            //显示纸张大小名及大小值
            PaperSize paperSize = (PaperSize) tmpPaperSizeNameArray[1];
            predefinedPaperSizeBuf.append(" [");

            /**
             * 依照中国人的习惯显示中文的界面.
             */
            if (ComparatorUtils.equals(Locale.CHINA, locale)) {
                predefinedPaperSizeBuf.append(Utils.doubleToString(BaseCoreUtils.convertInchesToMillimeters(paperSize.getWidth())));
                predefinedPaperSizeBuf.append("x");
                predefinedPaperSizeBuf.append(Utils.doubleToString(BaseCoreUtils.convertInchesToMillimeters(paperSize.getHeight())));
                predefinedPaperSizeBuf.append(" ");
                predefinedPaperSizeBuf.append(Inter.getLocText("PageSetup-mm"));
            } else {
                predefinedPaperSizeBuf.append(paperSize.getWidth());
                predefinedPaperSizeBuf.append("x");
                predefinedPaperSizeBuf.append(paperSize.getHeight());
                predefinedPaperSizeBuf.append(" ");
                predefinedPaperSizeBuf.append(Inter.getLocText("PageSetup-inches"));
            }

            predefinedPaperSizeBuf.append("]");
            predefinedPaperSizeBuf.append("</option>");
        }
        predefinedPaperSizeBuf.append("</select>");
        map.put("predefinedPaperSize", predefinedPaperSizeBuf);

        /**
         * 根据得到的参数，初始化当前工作簿的属性.
         */
        // 报表的方向
        if (orientation == 0) {
            map.put("portrait", "checked");
        } else {
            map.put("landscape", "checked");
        }

        /**
         * 依照中国人的习惯显示中文的界面.
         */
        if (ComparatorUtils.equals(Locale.CHINA, locale)) {
            map.put("Unit", Inter.getLocText("PageSetup-mm"));
        } else {
            map.put("Unit", Inter.getLocText("PageSetup-inches"));
        }
        // When no predefined size matched, the custom option is checked and the fields below carry
        // the actual dimensions.
        if (!isPredefined) {
            map.put("custom", "checked");
        }

        // 报表页面单位由英寸转成毫米显示
        map.put("paperwidth", Utils.doubleToString(BaseCoreUtils.convertInchesToMillimeters(selectedPaperSize.getWidth())));
        map.put("paperheight", Utils.doubleToString(BaseCoreUtils.convertInchesToMillimeters(selectedPaperSize.getHeight())));

        /**
         * 根据中国人的习惯显示的界面.
         * 预览页面设置的单位变成毫米.
         */
        if (ComparatorUtils.equals(Locale.CHINA, locale)) {
            map.put("topmargin", Utils.doubleToString(BaseCoreUtils.convertInchesToMillimeters(top)));
            map.put("leftmargin", Utils.doubleToString(BaseCoreUtils.convertInchesToMillimeters(left)));
            map.put("bottommargin", Utils.doubleToString(BaseCoreUtils.convertInchesToMillimeters(bottom)));
            map.put("rightmargin", Utils.doubleToString(BaseCoreUtils.convertInchesToMillimeters(right)));
        } else {
            map.put("topmargin", Utils.doubleToString(top));
            map.put("leftmargin", Utils.doubleToString(left));
            map.put("bottommargin", Utils.doubleToString(bottom));
            map.put("rightmargin", Utils.doubleToString(right));
        }
        // The "save to server" checkbox appears only when the request names report settings to
        // save to. Otherwise a bare line break is rendered in its place. The checkbox is "saving",
        // which submitPageSetup tests for the value "on".
        String reportSettingsStr = WebUtils.getHTTPRequestParameter(req, "reportSettings");

        map.put("saveReportSettings", "<br>");
        if (reportSettingsStr != null && !reportSettingsStr.equals("")) {
            map.put("saveReportSettings", new StringBuffer()
                    .append("<input type =\"checkbox\" name=\"saving\"  checked>")
                    .append(Inter.getLocText("PageSetup-Saving_current_settings_to_server"))
                    .append("." + "<br>").toString());
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        ReportUtils.dealWithTemplate("/com/fr/web/core/dialog/pageSetup.html", writer, map);
        writer.flush();
        writer.close();
    }

    /**
     * 提交页面设置提示框的改变.
     *
     * @param infor 对应的会话ID信息
     * @param req   请求
     * @param res   返回
     * @throws Exception 出现在提交编辑过程中的一切异常
     */
    private static void submitPageSetup(SessionIDInfor infor, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // 当前工作簿的所有内容清空, 此时要重新计算工作簿.
        infor.clearContent();
        // Changes are made directly on the settings object held by the session, so they take
        // effect for this session without any separate store step.
        ReportSettings reportSettings = infor.getReportSettings();

        //报表页面方向
        String orientationStr = WebUtils.getHTTPRequestParameter(req, "orientation");
        // Only the exact string "1" selects landscape; a missing or other value falls back to
        // portrait (0).
        if (ComparatorUtils.equals(orientationStr, "1")) {
            reportSettings.setOrientation(1);
        } else { // 默认纵向
            reportSettings.setOrientation(0);
        }

        String pagesizeStr = WebUtils.getHTTPRequestParameter(req, "pagesize");
        // A missing "pagesize" leaves the paper size untouched. "0" selects a predefined size by
        // name and "1" a custom size; any other value also changes nothing.
        if (pagesizeStr != null) { // 等于0表示选择系统报表大小;等于1表示自定义报表大小
            if (ComparatorUtils.equals(pagesizeStr, "0")) { // 预定义纸张大小
                String predefinedPaperSizeStr = WebUtils.getHTTPRequestParameter(req, "predefinedPaperSize");
                // The submitted name is matched against column 0 of the same table readPageSetup
                // rendered. No match keeps the old size, and if several rows matched, the last one
                // would win.
                for (int i = 0; i < BaseCoreConstants.PaperSizeNameSizeArray.length; i++) {
                    Object[] tmpPaperSizeNameArray = BaseCoreConstants.PaperSizeNameSizeArray[i];
                    if (ComparatorUtils.equals(predefinedPaperSizeStr, tmpPaperSizeNameArray[0])) {
                        reportSettings.setPaperSize((PaperSize) tmpPaperSizeNameArray[1]);
                    }
                }
            } else if (ComparatorUtils.equals(pagesizeStr, "1")) { // 自定义纸张大小
                // Custom sizes start from A4. A dimension that is absent or not a number keeps the
                // A4 value, so submitting only a width of 100 gives a 100-wide page with the A4
                // height.
                double paperwidth = PaperSize.PAPERSIZE_A4.getWidth();
                double paperheight = PaperSize.PAPERSIZE_A4.getHeight();
                String paperwidthStr = WebUtils.getHTTPRequestParameter(req, "paperwidth");
                if (paperwidthStr != null) {
                    try {
                        // The submitted value is converted with convertChinaMillToInch before
                        // being stored.
                        paperwidth = FRCoreContext.convertChinaMillToInch(Double.parseDouble(paperwidthStr));
                    } catch (NumberFormatException numberFormatException) {
                        numberFormatException.printStackTrace();
                    }
                }
                String paperheightStr = WebUtils.getHTTPRequestParameter(req, "paperheight");
                if (paperheightStr != null) {
                    try {
                        paperheight = FRCoreContext.convertChinaMillToInch(Double.parseDouble(paperheightStr));
                    } catch (NumberFormatException numberFormatException) {
                        numberFormatException.printStackTrace();
                    }
                }
                reportSettings.setPaperSize(new PaperSize(paperwidth, paperheight));
            }
        }
        // Each margin is handled on its own: absent or unparsable input leaves that margin
        // unchanged and only prints the stack trace. The other margins are still applied.
        String topmarginStr = WebUtils.getHTTPRequestParameter(req, "topmargin");
        if (topmarginStr != null) {
            try {
                double topmargin = FRCoreContext.convertChinaMillToInch(Double.parseDouble(topmarginStr));
                reportSettings.getMargin().setTop(topmargin);
            } catch (NumberFormatException numberFormatException) {
                numberFormatException.printStackTrace();
            }
        }
        String leftmarginStr = WebUtils.getHTTPRequestParameter(req, "leftmargin");
        if (leftmarginStr != null) {
            try {
                double leftmargin = FRCoreContext.convertChinaMillToInch(Double.parseDouble(leftmarginStr));

                reportSettings.getMargin().setLeft(leftmargin);
            } catch (NumberFormatException numberFormatException) {
                numberFormatException.printStackTrace();
            }
        }
        String bottommarginStr = WebUtils.getHTTPRequestParameter(req, "bottommargin");
        if (bottommarginStr != null) {
            try {
                double bottommargin = FRCoreContext.convertChinaMillToInch(Double.parseDouble(bottommarginStr));
                reportSettings.getMargin().setBottom(bottommargin);
            } catch (NumberFormatException numberFormatException) {
                numberFormatException.printStackTrace();
            }
        }
        String rightmarginStr = WebUtils.getHTTPRequestParameter(req, "rightmargin");
        if (rightmarginStr != null) {
            try {
                double rightmargin = FRCoreContext.convertChinaMillToInch(Double.parseDouble(rightmarginStr));
                reportSettings.getMargin().setRight(rightmargin);
            } catch (NumberFormatException numberFormatException) {
                numberFormatException.printStackTrace();
            }
        }
        String whetherSave = WebUtils.getHTTPRequestParameter(req, "saving");

        // A checked HTML checkbox submits "on", so saving happens only when the "saving" checkbox
        // from readPageSetup was ticked and the request names the report settings to update.
        if ("on".equals(whetherSave)) {
            Object reportSettingsObj = WebUtils.getHTTPRequestParameter(req, "reportSettings");
            if (reportSettingsObj != null) {
                // Appending the parameter to an empty StringBuffer turns it into a String. The
                // settings just applied are passed together with the report setting paths derived
                // from the session's reportlet paths.
                ReportSettingsManager.adjustXML(new StringBuffer().append("").append(reportSettingsObj).toString(),
                        SessionIDInfor.getReportSettingReportPaths(infor.getReportletPathList()), reportSettings);
            }
        }
        // The client only receives "ok"; invalid numbers do not change this response.
        res.setContentType("text/html");
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print("ok");
        writer.flush();
        writer.close();
    }

    /**
     * 读取邮件提示框.
     *
     * @param infor 对应会话的信息
     * @param map   存储模版参数的Map.
     * @param res   返回
     * @throws Exception 出现在读取过程中的一切异常
     */
    private static void readEmailDialog(SessionIDInfor infor, Map map, HttpServletResponse res) throws Exception {
        // The sender address is prefilled only when the session has web attributes; otherwise the
        // template gets no "fromAddress" entry.
        ReportWebAttr reportWebAttr = infor.getReportWebAttr();
        if (reportWebAttr != null) {
            map.put("fromAddress", reportWebAttr.getFromEmailAddress());
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        ReportUtils.dealWithTemplate("/com/fr/web/core/dialog/email.html", writer, map);
        writer.flush();
        writer.close();
    }

    /**
     * 提交邮件提示框.
     *
     * @param infor    对应的会话ID信息
     * @param req      请求
     * @param res      返回
     * @throws Exception 出现在提交编辑过程中的一切异常
     */
    private static void submitEmailDialog(SessionIDInfor infor, HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        ConfigManager reportServerManager = FRContext.getConfigManager();
        // Whitespace in the display name becomes underscores, so "Sales Report" becomes
        // "Sales_Report" before encoding.
        String reportName = infor.displayReportName().replaceAll("\\s", "_");

        // When the client browser code is 0, the name is URL-encoded as UTF-8. Otherwise its UTF-8
        // bytes are reinterpreted as ISO8859-1 characters.
        if (WebUtils.getClientBrowser(req) == 0) {
            reportName = URLEncoder.encode(reportName, "UTF-8");
        } else {
            reportName = new String(reportName.getBytes("UTF-8"), "ISO8859-1");
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);

        String ext = "";

        // Maps the requested format name, compared case-insensitively, to the attachment's file
        // extension. The exporter itself is chosen by the separate chain further down.
        String format = WebUtils.getHTTPRequestParameter(req, "format");
        if (format.equalsIgnoreCase("PDF")) { // pdf
            ext = "pdf";
        } else if (format.equalsIgnoreCase("Excel")) { // excel
            ext = "xls";
        } else if (format.equalsIgnoreCase("SVG")) { // svg
            ext = "svg";
        } else if (format.equalsIgnoreCase("HTML")) { // html分页
            ext = "zip";
        } else if (format.equalsIgnoreCase("CSV")) { // csv
            ext = "csv";
        } else if (format.equalsIgnoreCase("Text")) { // txt
            ext = "txt";
        } else if (format.equalsIgnoreCase("Word")) { // word
            ext = "doc";
        }

        /**
         * 文件流目录在缓存目录, 不一定等于当前目录
         */
        File attachFile = new File(FRContext.getCacheDirectory(), new StringBuffer().append("_").append(System.currentTimeMillis())
                .append(File.separator).append(reportName).append(".").append(ext).toString());
        // The attachment goes into a directory named "_" plus the current milliseconds under the
        // cache directory, for example _1000/Sales_Report.pdf. If that file exists, the loop
        // retries with a fresh timestamp and a counter suffix: Sales_Report_0.pdf, then
        // Sales_Report_1.pdf, and so on.
        int i = 0;
        while (attachFile.exists()) { // 如果此文件存在，则必须产生另外一个文件名.
            attachFile = new File(FRContext.getCacheDirectory(), new StringBuffer().append("_").append(System.currentTimeMillis())
                    .append(File.separator).append(reportName).append("_").append(i).append(".").append(ext).toString());
            i++;
        }

        // The per-timestamp directory usually does not exist yet, so it is created before the
        // stream is opened.
        Utils.mkdirs(attachFile.getParentFile());

        FileOutputStream attachFileOutput = new FileOutputStream(attachFile);

        Exporter exporter = null;

        if (format.equalsIgnoreCase("PDF")) { // pdf
            exporter = new PDFExporter(attachFileOutput);
        } else if (format.equalsIgnoreCase("Excel")) { // excel
            exporter = new ExcelExporter(attachFileOutput);
        } else if (format.equalsIgnoreCase("SVG")) { // svg
            exporter = new SVGExporter(attachFileOutput);
        } else if (format.equalsIgnoreCase("CSV")) { // csv
            exporter = new CSVExporter(attachFileOutput);
        } else if (format.equalsIgnoreCase("Text")) { // txt
            exporter = new TextExporter(attachFileOutput);
        } else if (format.equalsIgnoreCase("Word")) {
            exporter = new WordExporter(attachFileOutput);
        } else {
            attachFileOutput.close();
            ErrorHandlerHelper.getErrorHandler().error(req, res, new StringBuffer()
                    .append("Cannot recognize the specifed export format:").append(format)
                    .toString());
            return;
        }

        try {
            // PDF and Word exports are written from the report's page iterator. CSV, Excel, SVG
            // and text exports are written from the executed workbook.
            if ((exporter instanceof PDFExporter)) {
                exporter.exportReport(infor.toReportPageIterator());
            } else if (exporter instanceof WordExporter) {
                exporter.exportReport(infor.toReportPageIterator());
            } else {
                exporter.exportReport(infor.getExecutedWorkBook());
            }

            // deleteOnExit removes paths in reverse order of registration, so the file is
            // registered first and goes before its directory, which must be empty to be deleted.
            attachFile.deleteOnExit();  // 退出时一定删除文件及文件路径
            attachFile.getParentFile().deleteOnExit();
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);

            writer.print("false");
            writer.flush();
            writer.close();
            return;
        } finally {
            // Closing the stream here, before mailing, makes sure the whole export is on disk when
            // the file is attached.
            attachFileOutput.close();
        }

        try {
            /**
             * 从报表服务器管理器中读取属性，然后，进行发送.
             */
            ReportWebAttr reportWebAttr = reportServerManager.getReportWebAttr();
            MailHelper.setSMTPHost(reportWebAttr.getMailHost(), reportWebAttr.getUser(), reportWebAttr.getPassword());

            // Recipients, sender, subject and message come straight from the form fields of the
            // e-mail dialog. Any exception from configuring or sending is logged and answered with
            // "false".
            MailHelper.send(
                    WebUtils.getHTTPRequestParameter(req, "to"),
                    WebUtils.getHTTPRequestParameter(req, "cc"),
                    WebUtils.getHTTPRequestParameter(req, "bcc"),
                    WebUtils.getHTTPRequestParameter(req, "from"),
                    WebUtils.getHTTPRequestParameter(req, "subject"),
                    WebUtils.getHTTPRequestParameter(req, "message"),
                    attachFile
            );

            writer.print("true");
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            writer.print("false");
        }
        writer.flush();
        writer.close();
    }


    /**
     * 读取 AcrobatReader 下载提示框.
     *
     * @param map  存储模版参数的Map.
     * @param res  返回
     * @throws Exception 出现在读取过程中的一切异常
     */
    private static void readAcrobatReaderDialog(Map map, HttpServletResponse res) throws Exception {
        // Unlike the other read handlers, this one names the UTF8 encoding explicitly when
        // creating the writer. Only the shared template map from dealWithRequest is passed to the
        // template.
        PrintWriter writer = WebUtils.createPrintWriter(res, "UTF8");
        ReportUtils.dealWithTemplate("/com/fr/web/core/dialog/loadAcrobatReader.html", writer, map);
        writer.flush();
        writer.close();
    }


}
