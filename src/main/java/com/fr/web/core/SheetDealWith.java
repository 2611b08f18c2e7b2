/*
 * Builds the browser side of a sheet-style report view: the HTML page shell with its toolbar, the
 * positioned HTML for one report's content, and the PNG images that content refers to. All three
 * entry points look up the same SessionIDInfor by session ID in the shared session map and return
 * with no output when it is missing. readReportPageContent clears the session's page images before
 * the cell writers run, and readReportPageImage then serves them by index. A static initializer
 * reads registration bytes once per class load into flagString, which the content writer checks.
 */
package com.fr.web.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.background.Background;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.util.vt.VT4FR;
import com.fr.report.Report;
import com.fr.report.ReportWebAttr;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.util.Consts;
import com.fr.web.core.chwriter.PageCellWriter;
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
 * 处理报表的后台响应类，包括页面html模板、页面内容、页面图片及工具栏按钮的生成
 * 
 */
public class SheetDealWith {
	/**
	 * Holds one of "unregistered", "regerror" or "success", set once by the static block and read
	 * on every content request.
	 */
	private static String flagString;
	/**
	 * 构造函数
	 */
	private SheetDealWith() {	}
	
	/**
	 * 1. 如果没有注册就是未注册
	 * 2. 如果注册的版本符合当前的版本，而且注册的mac地址符合当前的mac地址，就是successs
	 */
	static {
		byte[] bytes = FRCoreContext.getBytes();
		// Null or empty registration bytes mean there is nothing to parse, so the properties are
		// never loaded.
		if(bytes == null || bytes.length == 0){
			flagString = "unregistered";
		} else {
			Properties sp = new Properties();
			try {
				sp.load(new ByteArrayInputStream(bytes));
				//判断版本号和mac地址
				boolean register_error = !Consts.getVersion().equalsIgnoreCase(sp.getProperty("version"))
								|| BaseCoreUtils.getMacAddress2((String)sp.get("macaddress")).equals("");
				//判断是否注册了vt4的产品，如果是注册了，但是不是vt4的产品，报regerror
				try {
					// A missing vt4 key leaves the result unchanged; a non-numeric value throws
					// inside parseInt, and the catch below keeps the error state from the version
					// and MAC checks alone.
					boolean version = (String)sp.get("vt4") != null && VT4FR.V_T_4_FR != Integer.parseInt((String)sp.get("vt4"));
					register_error = register_error || version; 
				} catch (Exception e) {
					//ignore
				}
				if (register_error) {
					flagString = "regerror";
				} else {
					flagString = "success";
				}
			} catch (IOException e) {
				// Unreadable registration data is logged and counts as a registration error, not
				// as unregistered.
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
				flagString = "regerror";
			}
		}
	}

	/**
	 * 处理报表的js版本的html模板的生成
	 * 
	 * @param req 浏览器端请求
	 * @param res 给浏览器端的响应
	 * @param sessionID 给出当前报表所在会话的ID
	 * @throws Exception 如果生成出错，则抛出异常
	 */
	public static void dealWithPageHtml(HttpServletRequest req,
			HttpServletResponse res, String sessionID) throws Exception {
		Map sessionIDMap = FRCoreContext.getSessionIDMap();
		SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap
				.get(sessionID);
		if (sessionIDInfor == null) {
			return;
		}

		// Every value put into this map is a placeholder for page.html; toolbarButtons,
		// showToolBar and position are added before writePageScript so the script template can see
		// them.
		Map map = WebUtils.createTemplateMap(req);
		map.put("charset", FRContext.getConfigManager().getServerCharset());
		map.put("reportlet.title", sessionIDInfor.displayReportName());
		map.put("sessionID", sessionID);
		map.put("FRPane", "SheetPane");
		map.put("toolbarButtons", writePageToolbar(WebUtils
				.createHttpURL(req), sessionIDInfor));
		
		map.put("showToolBar", sessionIDInfor.getReportWebAttr()
				.isShowToolBar() + "");
		int position = sessionIDInfor.getReportWebAttr().getToolbarPosition();
		// 3 表示工具栏在底部
		if (position == 3) {
			map.put("position", "south");
		} else {
			map.put("position", "north");
		}
		// csslink and jslink are added after this call, so the script template never sees them.
		map.put("script", writePageScript(map));
		map.put("csslink", HTMLWriterUtils.writeCssLink(sessionIDInfor,
				WebUtils.createHttpURL(req)));
		map.put("jslink", HTMLWriterUtils.writeJsLink(sessionIDInfor,
				WebUtils.createHttpURL(req)));
		try {
			PrintWriter writer = WebUtils.createPrintWriter(res);
			ReportUtils.dealWithTemplate(
					"/com/fr/web/core/page.html", writer, map); //生成模板
			writer.flush();
			writer.close();
		} catch (IOException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
	}

	/**
	 * 生成页面js
	 * 
	 * @param map
	 *            模板中的参数
	 * @return 返回html中生成的页面js
	 */
	private static StringBuffer writePageScript(Map map) {
		// Renders tpl_sheet_script.js into memory; on an IOException the warning is logged and
		// whatever text was written so far is returned.
		StringWriter sw = new StringWriter();
		try {
			PrintWriter writer = new PrintWriter(sw);
			ReportUtils.dealWithTemplate(
					"/com/fr/web/core/tpl_sheet_script.js", writer, map);
			writer.flush();
			writer.close();
		} catch (IOException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(),e);
		}
		return sw.getBuffer();
	}

	
	/**
	 * 处理获取报表页面的html内容
	 * 
	 * @param req
	 *            浏览器的请求
	 * @param res
	 *            响应
	 * @throws Exception
	 *             生成内容发生异常时
	 */
	public static void readReportPageContent(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		String actionPath = WebUtils.createHttpURL(req);
		String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");

		PrintWriter writer = WebUtils.createPrintWriter(res);

		// Parsed before the session lookup, so a missing or non-numeric reportIndex throws
		// NumberFormatException even when the session is unknown.
		int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(
				req, "reportIndex"));
		Map sessionIDMap = FRCoreContext.getSessionIDMap();
		SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap
				.get(sessionID);
		if (sessionIDInfor == null) {
			return;
		}
		Report report = sessionIDInfor.getExecutedWorkBook();
		// Images left from an earlier render are dropped before the background and cell writers
		// below run, so the indexes that readReportPageImage resolves refer to this render.
		sessionIDInfor.clearReportPageImages();
		
		// The background layer is written as its own absolutely positioned div ahead of the report
		// div, sized from the full row and column ranges of the executed report.
		if(report.getReportWebAttr().getBackground()!=null) {
			int contentHeight = ReportHelper.getRowHeightList(report).getRangeValue(0, report.getRowCount());
			int contentWidth = ReportHelper.getColumnWidthList(report).getRangeValue(0, report.getColumnCount());
			Tag contenBGTag = new Tag("div");
			Background background = report.getReportWebAttr().getBackground();
			HTMLWriterUtils.writeBackground(contenBGTag, background, 
					new ReportBackgroundDimension(contentWidth, contentHeight), true, sessionID, sessionIDInfor, req);
			contenBGTag.css("height","100%");
			contenBGTag.css("width","100%");
			contenBGTag.css("position","absolute");
			contenBGTag.writeHtml(writer);
		}
		
		
		int table_height = ReportHelper.getRowHeightList(report).getRangeValue(
				0, report.getRowCount());
		int table_width = ReportHelper.getColumnWidthList(report)
				.getRangeValue(0, report.getColumnCount());

		// 生成的html大div
		Tag resTag = new Tag("div");
		resTag.css("position", "absolute"); // 报表绝对位置。

		// The outer div is 100px larger than the table in each direction, which leaves a 50px
		// margin around the sheet placed at left 50 and top 50; for a 400x300 table the div is
		// 500x400.
		resTag.css("height", (100 + table_height) + "px");
		resTag.css("width", (100 + table_width) + "px");

		Tag sheetTag = new Tag("div");
		resTag.sub(sheetTag);
		sheetTag.attr("id", "sheet-" + reportIndex);
		// The vv attribute tells the client whether the report defines any value verifiers, as the
		// text "true" or "false".
		boolean hasValueVerifier = report.getReportWriteAttr().getValueVerifierCount() > 0;
		sheetTag.attr("vv", hasValueVerifier + ""); // 标志出是否有数据校验

		sheetTag.cls("sheet");
		sheetTag.css("left", 50 + "px");
		sheetTag.css("top", 50 + "px");
		Tag reportTableTag = HTMLWriterUtils.writeJSReport(report, reportIndex,
				new PageCellWriter(sessionIDInfor, req, sessionID), sessionID, sessionIDInfor,req);
		sheetTag.sub(reportTableTag);

		// The focus div and its children get ids suffixed with reportIndex, so several sheets on
		// one page keep distinct ids.
		Tag focusTag = new Tag("div");
		sheetTag.sub(focusTag);
		focusTag.attr("id", "fD-" + reportIndex);
		focusTag.cls("fD");

		Tag spanTag = new Tag("span");
		focusTag.sub(spanTag);
		spanTag.attr("id", "tS-" + reportIndex);
		spanTag.cls("tS");
		spanTag.css("display", "none");
		spanTag.sub(new TextHtml("<img width=\"1\" height=\"1\" src=\""
				+ actionPath + "?op=resource&resource=/com/fr/web/images/s.gif\"/>"));

		Tag divTag = new Tag("div");
		focusTag.sub(divTag);
		divTag.attr("id", "fSC-" + reportIndex);
		divTag.cls("fSC");
		divTag
				.sub(new TextHtml(
						"<img width=\"1\" height=\"1\" style=\"display:none;\"src=\""
								+ actionPath + "?op=resource&resource=/com/fr/web/images/s.gif\"/>"));

		// The whole tag tree, including the sheet table, is serialized to the response at this
		// point.
		resTag.writeHtml(writer);
		if (!flagString.equals("success")) {
			resTag.sub(WebUtils.createRegistrationTag(req));
		}
		writer.flush();
		writer.close();
	}

	/**
	 * 处理单张图片请求
	 * 
	 * @param req
	 *            浏览器的请求
	 * @param res
	 *            给浏览器的响应
	 * @throws Exception
	 *             生成图片过程发生异常
	 */
	public static void readReportPageImage(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
		Map sessionIDMap = FRCoreContext.getSessionIDMap();
		SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap
				.get(sessionID);

		if (sessionIDInfor == null) {
			return;
		}

		String format = WebUtils.getHTTPRequestParameter(req, "format");
		// The format defaults to png when absent and is passed to the image writer, while the
		// content type header is always image/png.
		if (format == null) {
			format = "png";
		}
		res.setContentType("image/png");
		OutputStream output = res.getOutputStream();
		// With no imageIndex parameter, -1 is passed to the session's image lookup.
		int imageIndex = -1;
		String imageIndexString = WebUtils.getHTTPRequestParameter(req, "imageIndex");
		if (imageIndexString != null) {
			imageIndex = Integer.parseInt(imageIndexString);
		}
		Image image = sessionIDInfor.getReportPageImage(imageIndex);
		BaseUtils.writeImage(image, format, output);
		// A failure while flushing is ignored so that the stream is still closed.
		try {
			output.flush();
		} catch (Exception e) {
			//donothing
		}
		output.close();
	}
		
	
	/**
	 * Returns a JavaScript array literal of button definitions, one per enabled option, in a fixed
	 * order: page setup, flash print, PDF print, applet print, server print, PDF, Excel, export,
	 * email.
	 */
	private static StringBuffer writePageToolbar(String actionPath,
			SessionIDInfor sessionIDInfor) {
		ReportWebAttr reportWebAttr = sessionIDInfor.getReportWebAttr();
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		if (reportWebAttr.isShowPageSetup()) {
			sb.append(HTMLWriterUtils.writeJQueryUXButton(reportWebAttr, actionPath,
					reportWebAttr.getPageSetupIconObject(), Inter
							.getLocText("PageSetup-Page_Setup"),
							"mainEl.pageSetup", "mainEl"));
		}
		// Every button after the first is written with a leading comma, so the array needs fixing
		// up when page setup is hidden.
		if (reportWebAttr.isShowPrintClientFlash()) {
			sb.append(",").append(HTMLWriterUtils.writeJQueryUXButton(reportWebAttr, actionPath,
					reportWebAttr.getFlashPrintIconObject(), Inter
							.getLocText("Utils-Print[Client]"),
							"mainEl.flashPrint", "mainEl"));
		}
		if (reportWebAttr.isShowPrintClientPDF()) {
			sb.append(",").append(HTMLWriterUtils.writeJQueryUXButton(reportWebAttr, actionPath,
					reportWebAttr.getPdfPrintIconObject(), Inter
							.getLocText("Utils-Print[Client]"),
							"mainEl.pdfPrint", "mainEl"));
		}
		// 显示PDF客户端打印时，同时添加Applet打印按钮
		if (reportWebAttr.isShowPrintClientPDF()) {
			sb.append(",").append(HTMLWriterUtils.writeJQueryUXButton(reportWebAttr, actionPath,
					reportWebAttr.getPdfPrintIconObject(), Inter
							.getLocText("Utils-Print[Client]"),
							"mainEl.appletPrint", "mainEl"));
		}
		if (reportWebAttr.isShowPrint()) {
			sb.append(",").append(HTMLWriterUtils.writeJQueryUXButton(reportWebAttr, actionPath,
					reportWebAttr.getServerPrintIconObject(), Inter
							.getLocText("ReportServerP-Print[Server]"),
							"mainEl.printReportServer", "mainEl"));
		}
		if (reportWebAttr.isShowPDF()) {
			sb.append(",").append(HTMLWriterUtils.writeJQueryUXButton(reportWebAttr, actionPath,
					reportWebAttr.getPdfIconObject(), Inter
							.getLocText("ReportServerP-PDF"),
							"mainEl.exportReportToPDF", "mainEl"));
		}
		// 导出为 excel
		if (reportWebAttr.isShowExcel()) {
			sb.append(",").append(HTMLWriterUtils.writeJQueryUXButton(reportWebAttr, actionPath,
					reportWebAttr.getExcelIconObject(), Inter
							.getLocText("Excel"),
							"mainEl.exportReportToExcel", "mainEl"));
		}

		if (reportWebAttr.isShowExport()) {
			sb.append(",").append(HTMLWriterUtils.writeJQueryUXButton(reportWebAttr, actionPath,
					reportWebAttr.getExportIconObject(), Inter
							.getLocText("Export"), "mainEl.exportReport",
							"mainEl"));
		}
		if (reportWebAttr.isShowEmail()) {
			sb.append(",").append(HTMLWriterUtils.writeJQueryUXButton(reportWebAttr, actionPath,
					reportWebAttr.getEmailIconObject(), Inter
							.getLocText("Email"), "mainEl.emailReport",
							"mainEl"));
		}
		// When the page setup button is off, the first appended button starts with a comma at
		// index 1 right after "["; removing it turns "[,a,b" into "[a,b". With no buttons the
		// result is "[]".
		if (sb.length() > 1 && sb.charAt(1) == ',') {
			sb.deleteCharAt(1);
		}
		sb.append("]");
		return sb;
	}
}
