/*
 * Serves the browser side of form-filling mode for an executed workbook. dealWithPageHtml renders
 * the page shell from templates with a toolbar and script. dealWithRequest sends the op parameter
 * to handlers that render one sheet's table, append or delete expanded data, evaluate formulas,
 * run value verifiers, submit or temporarily save data, and store uploaded files into cells. Every
 * handler works on the executed workbook held by the session's SessionIDInfor in the shared
 * session map, so that entry must already exist. FormCellWriter turns each cell into a td tag
 * whose attributes carry editor, permission, format and value data for the client script.
 */
package com.fr.web.core.write;

import com.fr.base.BaseUtils;
import com.fr.base.CodeUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.core.BaseCoreConstants;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.FRCoreContext;
import org.json.JSONArray;
import org.json.JSONObject;
import com.fr.base.core.util.vt.VT4FR;
import com.fr.base.dav.Env;
import com.fr.data.Dictionary;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.ReportGUIAttr;
import com.fr.report.ReportWebAttr;
import com.fr.report.ReportWriteAttr;
import com.fr.report.WorkBook;
import com.fr.report.cellElement.CellEditorDef;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.CellWriteAttr;
import com.fr.report.cellElement.CheckBoxCellEditorDef;
import com.fr.report.cellElement.ComboBoxCellEditorDef;
import com.fr.report.cellElement.DateCellEditorDef;
import com.fr.report.cellElement.DictPresent;
import com.fr.report.cellElement.FileCellEditorDef;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.NumberCellEditorDef;
import com.fr.report.cellElement.Present;
import com.fr.report.cellElement.TextCellEditorDef;
import com.fr.report.cellElement.TextFormat;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.core.FormException;
import com.fr.report.core.FormReport;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.UploadedImage;
import com.fr.report.javaScript.Hyperlink;
import com.fr.report.javaScript.JavaScript;
import com.fr.report.javaScript.NameJavaScript;
import com.fr.report.javaScript.NameJavaScriptGroup;
import com.fr.report.script.Calculator;
import com.fr.report.write.ValueVerifier;
import com.fr.util.Consts;
import com.fr.util.Utils;
import com.fr.web.ConfigManager;
import com.fr.web.Processor;
import com.fr.web.core.CellBackgroundDimension;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.HTMLWriterUtils;
import com.fr.web.core.ReportBackgroundDimension;
import com.fr.web.core.ServerEnv;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.html.Tag;
import com.fr.web.core.html.TextHtml;
import com.fr.web.core.upload.SmartFile;
import com.fr.web.core.upload.SmartFiles;
import com.fr.web.core.upload.SmartUpload;
import com.fr.web.privilege.core.PrivilegeUtils;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Blob;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WriteProcessor {
	
	/**
	 * Set once when the class loads; writeReportPane compares it with "success", and any other
	 * value makes it append the registration tag after each sheet.
	 */
	private static String flagString;
	
	static {
		// Null or empty registration bytes give "unregistered" without parsing anything.
		byte[] regInfo = FRCoreContext.getBytes();
		if (regInfo == null || regInfo.length == 0) {
			flagString = "unregistered";
		} else {
			Properties sp = new Properties();
			try {
				// The bytes are read as a properties file; an IOException here is logged and gives
				// "regerror".
				sp.load(new ByteArrayInputStream(regInfo));
				// The check fails when the stored version differs from Consts.getVersion()
				// ignoring case, or when the MAC address lookup for the stored value returns an
				// empty string.
				boolean register_error = (!Consts.getVersion().equalsIgnoreCase(sp.getProperty("vers" + "ion")) || BaseCoreUtils.getMacAddress2((String)sp.get("macaddress")).equals(""));
				try {
					// A vt4 entry counts only when present; a parsed value different from
					// VT4FR.V_T_4_FR adds an error, and a non-numeric value throws into the empty
					// catch so that only the earlier result stands.
					boolean vt4Error = (String)sp.get("vt4") != null && VT4FR.V_T_4_FR != Integer.parseInt((String)sp.get("vt4"));
					register_error = register_error || vt4Error;
				} catch (Exception e) {
					// vt4缺失或无效时保留之前的判断结果
				}
				if (register_error) {
					flagString = "regerror";
				} else {
					flagString = "success";
				}
			} catch (IOException ioe) {
				FRContext.getLogger().log(Level.WARNING, ioe.getMessage(), ioe);
				flagString = "regerror"; 
			}
		}
	}
	
	/**
	 * All members are static, so no instance is ever created.
	 */
	private WriteProcessor() {

	}

	/**
	 * 浏览器向服务器发请求来读/写服务器上的报表
	 *
	 * @param op
	 *            操作
	 * @param sessionID
	 *            WEB浏览器的SessionID
	 * @param req
	 *            request
	 * @param res
	 *            response
	 * @throws Exception
	 *             文件处理异常
	 */
	public static void dealWithRequest(String op, String sessionID,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		// An absent session entry is reported through the error handler as a timeout, and no op
		// handler runs.
		Map sessionIDMap = FRCoreContext.getSessionIDMap();
		SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap
				.get(sessionID);
		if (sessionIDInfor == null) {
			ErrorHandlerHelper.getErrorHandler().error(
					req,
					res,
					new StringBuffer("SessionID: \"").append(sessionID)
							.append("\" time out.").toString());
			return;
		}
		// The first four op names are matched case-sensitively and the rest ignoring case; an op
		// matching none of them leaves the response empty.
		if ("write_readcontent".equals(op)) {
			readContent(sessionID, sessionIDInfor, req, res);
		} else if ("write_appenddata".equals(op)) {
			appendData(sessionIDInfor, req, res);
		} else if ("write_deletedata".equals(op)) {
			deleteData(sessionIDInfor, req, res);
		} else if ("write_calculate".equals(op)) {
			calculate(req, res);
		} else if ("write_verify".equalsIgnoreCase(op)) {
			verifyReportResult(sessionID, req, res);
		}  else if("write_saveContent".equalsIgnoreCase(op)) {
			saveContent(res);
		} else if("write_writeContent".equalsIgnoreCase(op)) {
			writeContent(sessionIDInfor, req, res, sessionID);		
		} else if("write_undoContent".equalsIgnoreCase(op)) {
			// 服务器端不做处理
		} else if("write_tmpSaveContent".equalsIgnoreCase(op)) {
			tmpSaveContent(sessionIDInfor, req, res, sessionID);		
		} else if("dialog_submitUploadDialog".equalsIgnoreCase(op)){
			submitUpload(sessionID, sessionIDInfor, req, res);		
		} 
	}

	/**
	 * 输出填报页面的html
	 *
	 * @param req
	 *            request
	 * @param res
	 *            response
	 * @param sessionID
	 *            WEB浏览器的SessionID
	 * @throws Exception
	 *             异常
	 */
	public static void dealWithPageHtml(HttpServletRequest req,
			HttpServletResponse res, String sessionID) throws Exception {
		// Unlike dealWithRequest, an unknown session returns here without writing any error.
		Map sessionIDMap = FRCoreContext.getSessionIDMap();
		SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap
				.get(sessionID);
		if (sessionIDInfor == null) {
			return;
		}

		// This map fills placeholders in page.html, and it is also rendered into the script at
		// writeFormScript, so every key the script template reads must be put before that call.
		Map map = WebUtils.createTemplateMap(req);
		map.put("charset", FRContext.getConfigManager().getServerCharset());
		map.put("sessionID", sessionID);
		map.put("reportlet.title", sessionIDInfor.displayReportName());
		
		WorkBook workBook = sessionIDInfor.getExecutedWorkBook();
		// Frozen column and row come from the executed workbook's web attribute; without a frozen
		// cell both are 0.
		if (workBook.getReportWebAttr().getFrozenColumnRow() != null) {
			map.put("frozenColumn", new Integer(workBook.getReportWebAttr().getFrozenColumnRow().getColumn()));
			map.put("frozenRow", new Integer(workBook.getReportWebAttr().getFrozenColumnRow().getRow()));
		} else {
			map.put("frozenColumn", new Integer(0));
			map.put("frozenRow", new Integer(0));
		}
		map.put("FRPane", "FormPane");
		map.put("toolbarButtons", writeFormToolBar(WebUtils.createHttpURL(req), sessionIDInfor));
		// The boolean is turned into the text "true" or "false" for the template.
		map.put("showToolBar", new StringBuffer().append(sessionIDInfor.getReportWebAttr().isShowToolBar()).append("").toString());
		// Any toolbar position other than 3 renders as "north".
		int position = sessionIDInfor.getReportWebAttr().getToolbarPosition();
		// 3 表示工具栏位于底部
		map.put("position", position == 3 ? "south" : "north");
		// The script is rendered from the same map, so it already sees charset, sessionID, title,
		// frozen cells, toolbar buttons and position.
		map.put("script", writeFormScript(map));
		map.put("csslink", HTMLWriterUtils.writeCssLink(sessionIDInfor, WebUtils.createHttpURL(req)));
		map.put("jslink", HTMLWriterUtils.writeJsLink(sessionIDInfor, WebUtils.createHttpURL(req)));
		// An IOException while writing the page is only logged, and the client gets whatever part
		// was written.
		try {
			PrintWriter writer = WebUtils.createPrintWriter(res);
			ReportUtils.dealWithTemplate(
					"/com/fr/web/core/page.html", writer, map);
			writer.flush();
			writer.close();
		} catch (IOException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
	}

	/**
	 * Renders tpl_write_script.js into memory and returns its buffer; if an IOException is logged,
	 * the text written before it is still returned.
	 */
	private static StringBuffer writeFormScript(Map map) {
		StringWriter sw = new StringWriter();
		try {
			PrintWriter writer = new PrintWriter(sw);
			ReportUtils.dealWithTemplate(
					"/com/fr/web/core/tpl_write_script.js", writer, map);
			writer.flush();
			writer.close();
		} catch (IOException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
		return sw.getBuffer();
	}

	/**
	 * 读取报表的html
	 */
	private static void readContent(String sessionID,
			SessionIDInfor sessionIDInfor, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		// A non-numeric reportIndex throws NumberFormatException out of dealWithRequest.
		int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req,
				"reportIndex"));

		WorkBook workBook = sessionIDInfor.getExecutedWorkBook();
		Report report = workBook.getReport(reportIndex);
		PrintWriter writer = WebUtils.createPrintWriter(res);

		writeReportPane(writer, report, reportIndex, WebUtils.createHttpURL(req),
				sessionIDInfor, sessionID, req);
		writer.flush();
		writer.close();
	}


	/**
	 * Writes one sheet in this order: an optional full-size background layer, then the sheet
	 * container holding the table, the focus helpers and the hidden editor, and last the
	 * registration tag when the flag is not "success".
	 */
	private static void writeReportPane(PrintWriter writer, Report report,
			int reportIndex, String httpURL, SessionIDInfor sessionIDInfor,
			String sessionID, HttpServletRequest req) {
		if (report.getReportWebAttr().getBackground() != null) {
			// Background size is the sum of all row heights and all column widths; for example,
			// three rows of 20 give a height of 60.
			int contentHeight = ReportHelper.getRowHeightList(report).getRangeValue(0, report.getRowCount());
			int contentWidth = ReportHelper.getColumnWidthList(report).getRangeValue(0, report.getColumnCount());
			Tag contenBGTag = new Tag("div");
			Background background = report.getReportWebAttr().getBackground();
			HTMLWriterUtils.writeBackground(contenBGTag, background, new ReportBackgroundDimension(contentWidth, contentHeight), true, sessionID, sessionIDInfor, req);
			contenBGTag.css("height", "100%");
			contenBGTag.css("width", "100%");
			contenBGTag.css("position", "absolute");
			contenBGTag.writeHtml(writer);
		}
		
		// 填报表中内嵌表
		int table_height = ReportHelper.getRowHeightList(report).getRangeValue(0, report.getRowCount()) + 2;
		int table_width = ReportHelper.getColumnWidthList(report).getRangeValue(
				0, report.getColumnCount()) + 2;
		Tag sheet_container_tag = new Tag("div");
		sheet_container_tag.css("position", "absolute").cls("sheet-container");

		// A new FormCellWriter is built for each sheet render, so its lazily created Calculator
		// lasts only for this call.
		Tag reportTableTag = HTMLWriterUtils.writeJSReport(report, reportIndex, new FormCellWriter(reportIndex,
				sessionIDInfor, req, sessionID), sessionID, sessionIDInfor, req);
		
		sheet_container_tag.sub(reportTableTag);

		// The focus div (class fD) holds the hidden text span (tS) and the copy div (fSC), each
		// containing a 1x1 s.gif image served through the resource op.
		Tag focusTag = new Tag("div");
		sheet_container_tag.sub(focusTag);
		focusTag.cls("fD");

		// text span
		Tag __spanTag__ = new Tag("span");
		focusTag.sub(__spanTag__);
		__spanTag__.cls("tS");
		__spanTag__.css("display", "none");
		__spanTag__
				.sub(
						new TextHtml(
								new StringBuffer("<img width=\"1\" height=\"1\" src=\"")
										.append(httpURL)
										.append(
												"?op=resource&resource=/com/fr/web/images/s.gif\"/>")
										.toString()));

		// copy span
		Tag __divTag__ = new Tag("div");
		focusTag.sub(__divTag__);
		__divTag__.cls("fSC");
		__divTag__
				.sub(
						new TextHtml(
								new StringBuffer(
										"<img width=\"1\" height=\"1\" style=\"display:none;\"src=\"")
										.append(httpURL)
										.append(
												"?op=resource&resource=/com/fr/web/images/s.gif\"/>")
										.toString()));

		// The editor div starts hidden, is positioned absolutely and sits at z-index 4.
		Tag editorTag = new Tag("div");
		sheet_container_tag.sub(editorTag);
		editorTag.cls("x-editor").css("position", "absolute").css("display",
				"none").css("z-index", "4").css("padding-left", "0px");

		sheet_container_tag.writeHtml(writer);
		if(!flagString.equals("success")){
			WebUtils.createRegistrationTag(req).writeHtml(writer);
		}

	}

	/**
	 * Only a FormReport is changed; other report types leave the response empty. On success
	 * nothing is written, and a FormException's message becomes the whole response body.
	 */
	private static void appendData(SessionIDInfor sessionIDInfor,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req,
				"reportIndex"));
		int column = Integer.parseInt(req.getParameter("column"));
		int row = Integer.parseInt(req.getParameter("row"));
		WorkBook workBook = sessionIDInfor.getExecutedWorkBook();

		Report report = workBook.getReport(reportIndex);

		List paraMapList = sessionIDInfor.getParaMapList();

		if (report instanceof FormReport) {
			try {
				((FormReport)report).appendData(ColumnRow.valueOf(column, row));
				// Recalculation uses the parameter map at the same index as the sheet, so
				// paraMapList needs one entry per sheet.
				report.recalculate((Map)paraMapList.get(reportIndex));
			} catch (FormException e) {
				PrintWriter writer = WebUtils.createPrintWriter(res);
				writer.print(e.getMessage());
				writer.flush();
				writer.close();
			}
		}
	}

	/**
	 * Mirrors appendData: deletes the data unit at the given cell of a FormReport, recalculates
	 * with that sheet's parameter map, and writes only a FormException message.
	 */
	private static void deleteData(SessionIDInfor sessionIDInfor,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req,
				"reportIndex"));
		int column = Integer.parseInt(req.getParameter("column"));
		int row = Integer.parseInt(req.getParameter("row"));
		WorkBook workBook = sessionIDInfor.getExecutedWorkBook();

		Report report = workBook.getReport(reportIndex);

		List paraMapList = sessionIDInfor.getParaMapList();

		if (report instanceof FormReport) {
			try {
				((FormReport)report).deleteData(ColumnRow.valueOf(column, row));
				report.recalculate((Map)paraMapList.get(reportIndex));
			} catch (FormException e) {
				PrintWriter writer = WebUtils.createPrintWriter(res);
				writer.print(e.getMessage());
				writer.flush();
				writer.close();
			}
		}
	}

	/**
	 * 生成填报页面工具栏按钮
	 * @param httpURL
	 * @param sessionIDInfor
	 * @return
	 */
	private static StringBuffer writeFormToolBar(String httpURL,
			SessionIDInfor sessionIDInfor) {

		// The result is a JavaScript array literal: Submit is always first, and each later button
		// is appended with a leading comma before the closing bracket.
		ReportWebAttr reportWebAttr = sessionIDInfor.getReportWebAttr();

		StringBuffer sb = new StringBuffer("[");
		// submit
		sb.append(HTMLWriterUtils.writeJQueryUXButton(reportWebAttr,
				httpURL, "/com/fr/web/images/file/save.png",
        		Inter.getLocText("Submit"),
				"mainEl.verifyAndWriteReport", "mainEl"));

		// Which optional buttons appear is decided from the original workbook, not the executed
		// one.
		WorkBook wb = sessionIDInfor.getOriginalWorkBook();
		
		// verify 存在valueVerify才出现
		boolean verify = false;
		// The Verify button appears when any sheet has at least one value verifier; the loop does
		// not stop early.
		for(int i = 0; i < wb.getReportCount(); i++) {
			Report report = wb.getReport(i);
			if(report.getReportWriteAttr().getValueVerifierCount() > 0) {
				verify = true;
			}
		}	
		if(verify) {
			sb.append(",").append(HTMLWriterUtils.writeJQueryUXButton(reportWebAttr,
					httpURL, "/com/fr/web/images/verify.gif",
        			Inter.getLocText("Verify-Verify"), "mainEl.verifyReport", "mainEl"));
		}
		
		// 具有追加/删除功能才出现
		boolean columnAppendable = false,  rowAppendable = false;
		boolean columnDeletable = false, rowDeletable = false;
		// Cells without a write attribute or an expand attribute are skipped. Any append type
		// other than 2 counts as appendable, and any delete type other than 0 counts as deletable.
		// Expand direction 0 sets the row flag, 1 sets the column flag, and other directions set
		// neither.
		for(int i = 0; i < wb.getReportCount(); i++) {
			Report report = wb.getReport(i);
			Iterator ceIt = report.cellIterator();
			while(ceIt.hasNext()) {
				CellElement ce = (CellElement)ceIt.next();
				CellWriteAttr writeAttr = ce.getCellWriteAttr();
				if(writeAttr == null) {
					continue;
				}
				CellExpandAttr expandAttr = ce.getCellExpandAttr();
				if(expandAttr == null) {
					continue;
				}
				if(writeAttr.getAppendType() != 2) {
					switch(expandAttr.getDirection()) {
					case 0: rowAppendable = true;
					break;
					case 1: columnAppendable = true;
					break;
					}
				}
				if(writeAttr.getDeleteType() != 0) {
					switch(expandAttr.getDirection()) {
					case 0: rowDeletable = true;
					break;
					case 1: columnDeletable = true;
					break;
					}
				}
				// Both loops stop once all four flags are set, since further cells cannot add a
				// button.
				if(columnAppendable && rowAppendable && columnDeletable && rowDeletable) {
					break;
				}
			}
			if(columnAppendable && rowAppendable && columnDeletable && rowDeletable) {
				break;
			}
		}
		// The order of the optional buttons is fixed: add row, add column, delete row, delete
		// column, then the print, export and email buttons as the web attribute enables them.
		if(rowAppendable) {
			sb.append(",").append(HTMLWriterUtils.writeJQueryUXButton(reportWebAttr, httpURL, 
					"/com/fr/web/images/appendRow.png", Inter.getLocText("Utils-Add_Row"),
					"mainEl.appendReportRow", "mainEl"));
		}
		if(columnAppendable) {
			sb.append(",").append(HTMLWriterUtils.writeJQueryUXButton(reportWebAttr, httpURL, 
					"/com/fr/web/images/appendColumn.png", Inter.getLocText("Utils-Add_Column"),
					"mainEl.appendReportColumn", "mainEl"));
		}
		if(rowDeletable) {
			sb.append(",").append(HTMLWriterUtils.writeJQueryUXButton(reportWebAttr, httpURL,
					"/com/fr/web/images/deleteRow.png", Inter.getLocText("Utils-Delete_Row"),
					"mainEl.deleteReportRow", "mainEl"));
		}
		if(columnDeletable) {
			sb.append(",").append(HTMLWriterUtils.writeJQueryUXButton(reportWebAttr, httpURL,
					"/com/fr/web/images/deleteColumn.png", Inter.getLocText("Utils-Delete_Column"),
					"mainEl.deleteReportColumn", "mainEl"));
		}
		if (reportWebAttr.isShowPrintClientFlash()) {
			sb.append(",").append(HTMLWriterUtils.writeJQueryUXButton(
					reportWebAttr, httpURL, reportWebAttr
							.getFlashPrintIconObject(),
					Inter.getLocText("Utils-Print[Client]"),
					"mainEl.flashPrint", "mainEl"));
		}
		if (reportWebAttr.isShowPrintClientPDF()) {
			sb.append(",").append(
					HTMLWriterUtils.writeJQueryUXButton(reportWebAttr, httpURL,
							reportWebAttr.getPdfPrintIconObject(),
							Inter.getLocText("Utils-Print[Client]"),
							"mainEl.pdfPrint", "mainEl"));
		}
		if (reportWebAttr.isShowAppletPrint()) {
			sb.append(",").append(
					HTMLWriterUtils.writeJQueryUXButton(reportWebAttr, httpURL,
							reportWebAttr.getPdfPrintIconObject(),
							Inter.getLocText("Utils-Print[Client]"),
							"mainEl.appletPrint", "mainEl"));
		}
		if (reportWebAttr.isShowPrint()) {
			sb.append(",").append(
					HTMLWriterUtils.writeJQueryUXButton(reportWebAttr, httpURL,
							reportWebAttr.getServerPrintIconObject(),
							Inter.getLocText("ReportServerP-Print[Server]"),
							"mainEl.printReportServer", "mainEl"));
		}
		if (reportWebAttr.isShowPDF()) {
			sb.append(",").append(
					HTMLWriterUtils.writeJQueryUXButton(reportWebAttr, httpURL,
							reportWebAttr.getPdfIconObject(),
							Inter.getLocText("ReportServerP-PDF"),
							"mainEl.exportReportToPDF", "mainEl"));
		}
		if (reportWebAttr.isShowExcel()) {
			sb.append(",").append(
					HTMLWriterUtils.writeJQueryUXButton(reportWebAttr, httpURL,
							reportWebAttr.getExcelIconObject(),
							Inter.getLocText("Excel"),
							"mainEl.exportReportToExcel", "mainEl"));
		}
		if (reportWebAttr.isShowExport()) {
			sb.append(",").append(
					HTMLWriterUtils.writeJQueryUXButton(reportWebAttr, httpURL,
							reportWebAttr.getExportIconObject(),
							Inter.getLocText("Export"),
							"mainEl.exportReport", "mainEl"));
		}
		if (reportWebAttr.isShowEmail()) {
			sb.append(",").append(
					HTMLWriterUtils.writeJQueryUXButton(reportWebAttr, httpURL,
							reportWebAttr.getEmailIconObject(),
							Inter.getLocText("Email"),
							"mainEl.emailReport", "mainEl"));
		}
		return sb.append("]");
	}

	/**
	 * 计算客户端提交的公式
	 * @param req
	 * @param res
	 * @throws Exception
	 */
	private static void calculate(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		// The __pending__ parameter holds a JSON array of formula strings. Each is evaluated in
		// order by one Calculator that is not bound to any report, and the results are written
		// back as a JSON array in the same positions.
		String json = WebUtils.getHTTPRequestParameter(req, "__pending__");
		JSONArray ja = new JSONArray(json);
		Calculator ca = new Calculator();
		int len = ja.length();
		Object[] result_array = new Object[len];
		for (int i = 0; i < len; i++) {
			String statement = ja.getString(i);
			Object result = ca.eval(statement);
			// A Date result becomes an object such as {"date": 1000} holding its milliseconds
			// since the epoch, so the client can rebuild it.
			if (result instanceof Date) {
				result = new JSONObject().put("date", new Long(((Date)result)
						.getTime()));
			}
			result_array[i] = result;
		}
		PrintWriter writer = WebUtils.createPrintWriter(res);
		new JSONArray(result_array).write(writer);
		writer.flush();
		writer.close();
	}

	/**
	 * 报表cell的Tag，包括权限以及控件的描述
	 */
	private static class FormCellWriter implements CellHtmlWriter {

		/**
		 * The sheet index is added to every td id as ColumnRow text, a dash, and this index, which
		 * keeps ids unique across sheets.
		 */
		private int reportIndex;
		private SessionIDInfor sessionIDInfor;
		private HttpServletRequest req;
		private String sessionID;
		/**
		 * Created on the first cell with a dictionary presentation, then reused for later cells in
		 * the same sheet after its current column and row are moved.
		 */
		private Calculator calculator;

		public FormCellWriter (int reportIndex,
				SessionIDInfor sessionIDInfor, HttpServletRequest req,
				String sessionID) {
			this.reportIndex = reportIndex;
			this.sessionIDInfor = sessionIDInfor;
			this.req = req;
			this.sessionID = sessionID;
		}

		/**
		 * Builds the td for one cell. Zero-height cells stop after their borders, and invisible
		 * cells stop after permission, editor and format attributes. All other cells also get a
		 * value or image, an optional link span, and CSS from the cell style.
		 */
		public Tag cell2Tag(CellElement ce, Report report) {
			Tag resTag = new Tag("td").attr("id", new StringBuffer().append(
					ColumnRow.valueOf(ce.getColumn(), ce.getRow())).append("-")
					.append(reportIndex).toString());
			// Span attributes are written only for spans above 1.
			if (ce.getColumnSpan() > 1) {
				resTag.attr("colSpan", new StringBuffer().append(
						ce.getColumnSpan()).append("").toString());
			}
			if (ce.getRowSpan() > 1) {
				resTag.attr("rowSpan", new StringBuffer().append(
						ce.getRowSpan()).append("").toString());
			}
			// Height sums the rows the cell spans; for example, rowSpan 2 over rows of 20 and 0
			// gives 20, which still renders.
			int cellHeight = 0; // 单元格高
            for (int ri = ce.getRow(), rs = ce.getRow() + ce.getRowSpan(); ri < rs; ri++) {
                cellHeight += report.getRowHeight(ri);
            }
			// 当高度为零时,该格子不会被显示
			if(cellHeight == 0) {
				// A hidden cell keeps only its left and right borders and gets no editor, value or
				// style.
				resTag.css("border-right", "1px solid #C0C0C0");
				resTag.css("border-left", "1px solid #C0C0C0");
				return resTag;
			}
			// The privilege array is read by position: index 0 gates the editor, index 1 the
			// append marker, and index 2 the delete marker.
			boolean[] cellPrivileges=PrivilegeUtils.formCellPrivileges(req, ce);
			//control attribute append , delete
			CellWriteAttr  write_attr=ce.getCellWriteAttr();
			// The ap attribute needs an appendable write type, the append privilege and an expand
			// direction of 0 (row) or 1 (col); any other direction adds nothing.
			if(write_attr!=null&&write_attr.getAppendType()!=2&&cellPrivileges[1]){
				if (ce.getCellExpandAttr()!=null){
					if(ce.getCellExpandAttr().getDirection()==0){
						resTag.attr("ap", "row");
					}else if(ce.getCellExpandAttr().getDirection()==1){
						resTag.attr("ap", "col");
					}
				}
			}
			if(write_attr!=null&&write_attr.getDeleteType()!=0&&cellPrivileges[2]){
				if (ce.getCellExpandAttr()!=null){
					if(ce.getCellExpandAttr().getDirection()==0){
						resTag.attr("del", "row");
					}else if(ce.getCellExpandAttr().getDirection()==1){
						resTag.attr("del", "col");
					}
				}
			}

			// tooltip
			CellGUIAttr cellGUIAttr = ce.getCellGUIAttr();
			// A missing GUI attribute falls back to the default, which then decides the tooltip,
			// editability and image display.
			if (cellGUIAttr == null)
				cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
			String tooltip = cellGUIAttr.getTooltipText();
			if (tooltip != null) {
				// The tooltip text is wrapped with "&#10" on both sides.
				resTag.attr("title", new StringBuffer("&#10")
						.append(tooltip).append("&#10").toString());
			}

			// 有是否可编辑控件的权限,可编辑的不为空,且全局属性可编辑时，启用编辑功能
			boolean editable;
			// Editable state 0 defers to the report's GUI attribute, using a new ReportGUIAttr
			// when none is set, and only this branch writes editable="false". State 1 is editable,
			// and any other state is not.
			if (cellGUIAttr.getEditableState() == 0) {
				ReportGUIAttr reportGUIAttr = report.getReportGUIAttr();
				if (reportGUIAttr == null) {
					reportGUIAttr = new ReportGUIAttr();
				}
				editable = reportGUIAttr.isEditable();
				if (!reportGUIAttr.isEditable()) {
					resTag.attr("editable", "false");
				}
			} else {
				editable = (cellGUIAttr.getEditableState() == 1);
			}
			CellEditorDef cellEditorDef = ce.getCellEditorDef();
			// Editor attributes need an editor definition, an editable cell and the edit privilege
			// together.
			if (cellEditorDef != null && editable && cellPrivileges[0]) {
				// 针对不同的编辑控件,可以加不同的属性
				if (cellEditorDef instanceof TextCellEditorDef) {
					resTag.attr("editor", "text");
					
					String text="";
					// Regex and error message become attributes only when they are non-empty.
					if ((text = ((TextCellEditorDef) cellEditorDef).getRegex())
							.length() > 0) {
						resTag.attr("regex", text);
					}
					if ((text = ((TextCellEditorDef) cellEditorDef)
							.getErrorMessage()).length() > 0) {
						resTag.attr("emsg", text);
					}
					if(((TextCellEditorDef) cellEditorDef).isMultiLine()) {
						resTag.attr("multiline", "true");
					}
					if(!((TextCellEditorDef) cellEditorDef).isAllowBlank()) {
						resTag.attr("blank", "false");
					}
				} else if (cellEditorDef instanceof NumberCellEditorDef) {
					resTag.attr("editor", "number");
					NumberCellEditorDef def = (NumberCellEditorDef) cellEditorDef;
					// Bounds equal to Double.MAX_VALUE or -Double.MAX_VALUE count as unbounded and
					// are left out; a maximum of 100 becomes mxv="100.0", because StringBuffer
					// appends a double that way.
					if (def.getMaxValue() != Double.MAX_VALUE) {
						resTag.attr("mxv", new StringBuffer().append(
								def.getMaxValue()).append("")
								.toString());
					}
					if (def.getMinValue() != -Double.MAX_VALUE) {
						resTag.attr("mnv", new StringBuffer().append(
								def.getMinValue()).append("")
								.toString());
					}
					resTag.attr("dec", new StringBuffer().append(
							def.getMaxDecimalLength()).append("")
							.toString());
					resTag.attr("isNeg", new StringBuffer().append(
							def.isAllowNegative()).append("")
							.toString());
					resTag.attr("isDec", new StringBuffer().append(
							def.isAllowDecimals()).append("")
							.toString());
				} else if (cellEditorDef instanceof ComboBoxCellEditorDef) {
					// CheckBoxCellEditorDef sits inside the ComboBoxCellEditorDef branch, so a
					// checkbox also gets the dictionary and filter attributes below.
					if (cellEditorDef instanceof CheckBoxCellEditorDef) {
						resTag.attr("editor", "checkbox");
					}else{
						resTag.attr("editor", "combo");
					}
					Dictionary dict = ((ComboBoxCellEditorDef) cellEditorDef).getDictionary();
					if (dict != null) {
						// The dictionary is registered with the session and referenced by its
						// index with a "d" prefix; for example, index 3 gives "d3".
						resTag.attr(
								"dict",
								new StringBuffer("d").append(
										sessionIDInfor.getDictionaryIndex(dict,
												true)).toString());
					}
					String filter = ((ComboBoxCellEditorDef) cellEditorDef).getFilter();
					if (filter != null) {
						// The filter is CJK-encoded for the attribute and also recorded on the
						// session.
						resTag.attr("fi", CodeUtils.cjkEncode(filter));
						sessionIDInfor.addDictionaryFilter(filter);
					}
				} else if(cellEditorDef instanceof DateCellEditorDef) {
					resTag.attr("editor", "date");
				} else if(cellEditorDef instanceof FileCellEditorDef) {
					resTag.attr("editor", "file");
				}
			}
			// Cells carrying the DEL attribute get the del CSS class.
			if(Boolean.TRUE.equals(ce.getAttribute(CellElementAttribute.DEL))) {
				resTag.cls("del");
			}
			Format fmt = ce.getStyle().getFormat();
			// 如果是日期类型,则自动加上所对应的格式
			if (fmt == null && cellEditorDef instanceof DateCellEditorDef) {
				String formatText = ((DateCellEditorDef) cellEditorDef)
						.getFormatText();
				fmt = new SimpleDateFormat(formatText);
			}
			// 处理日期格式
			if (fmt instanceof SimpleDateFormat) {
				resTag
						.attr(
								"fmt",
								new StringBuffer("D").append(
										((SimpleDateFormat) fmt).toPattern()
												.trim()).toString());
			} else if (fmt instanceof DecimalFormat) {
				resTag.attr("fmt", ((DecimalFormat) fmt).toPattern().trim());
			} else if(fmt == TextFormat.getInstance()) {
				resTag.attr("fmt", "T");
			}
			Object value = ce.getValue();
			// This check reads the cell's own GUI attribute, not the default, so only an
			// explicitly invisible cell returns here without a value, link or style.
			if(ce.getCellGUIAttr()!= null && !ce.getCellGUIAttr().isVisible()) {
				return resTag;
			}
			if(value instanceof Formula) {
				// The fm attribute drops the formula's first character, so "=A1+1" becomes "A1+1";
				// the cached result then stands in as the value.
				resTag.attr("fm", ((Formula)value).getContent().substring(1));
				value = ((Formula)value).getResult();
			}
			// A Blob is read as an image when show-as-image is set, and as a string otherwise; if
			// reading fails, the Blob stays the value and the error is logged.
			if(value instanceof Blob) {
				Blob blob = (Blob)value;
				
				if(cellGUIAttr.isShowAsImage()) {
					try {
						value = BaseUtils.readImage(blob.getBinaryStream());
					} catch(Exception e) {
						FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
					}
				} else {
					try {
						value = Utils.inputStreamToString(blob.getBinaryStream());
					} catch(Exception e) {
						FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
					}
				}
			}
			
			// 带有超级链接,则加上超级链接内容
			Tag valWrapTag = resTag;
			// With links, a pointer span inside the td takes the value text, and its onclick
			// passes the link content to FR.doHyperlink.
			NameJavaScriptGroup links = ce.getNameHyperlinkGroup();
			if(links != null && links.size()>0) {
				Tag linkTag = new Tag("span");
				linkTag.css("cursor", "pointer");
				linkTag.attr("onclick", new StringBuffer().append(
						"FR.doHyperlink(event||window.event, ").append(
						(Object) HTMLWriterUtils.writeJSLinkContent(links, req, sessionIDInfor)).append(
						")").toString());
				resTag.sub(linkTag);
				valWrapTag = linkTag;
			}
			
			//写字典
			Present present = ce.getPresent();
			DictPresent dictPresent = null;
			// The calculator is pointed at this cell here, because dictPresent.present uses it
			// further down to map the value to its display text.
			if (present != null && present instanceof DictPresent) {
				if (calculator == null) {
					calculator = new Calculator(report);
				}
				dictPresent = (DictPresent)present;
				calculator.setCurrentColumnRow(ColumnRow.valueOf(ce
						.getColumn(), ce.getRow()));
				resTag.attr("dictP", new StringBuffer().append("d").append(
						sessionIDInfor.getDictionaryIndex(dictPresent
								.getDictionary(), true)).toString());
			}

			// 如果单元格里的值为图片,则转化成图片显示
			boolean image = false;
			String text = "";
			// Painters, images and show-as-image cells are drawn at the summed width and height of
			// their span instead of as text, and their style later drops padding and vertical
			// text.
			if((value instanceof Painter) || (value instanceof Image)
					|| cellGUIAttr.isShowAsImage()) {		// 图片背景的处理
				int cellWidth = 0;
                for (int ci = ce.getColumn(), cs = ce.getColumn() + ce.getColumnSpan(); ci < cs; ci++) {
                    cellWidth += report.getColumnWidth(ci);
                }
				HTMLWriterUtils.writeCellElementImageValue(valWrapTag, ce, cellWidth, cellHeight, req, sessionIDInfor, sessionID);
				image = true;
			} else if (value != null) { // 处理日期
				// cv holds the full date-time text for the client, while the display uses the
				// plain date format when no other format is set.
				if (value instanceof Date) {
					resTag.attr("cv", BaseCoreConstants.dateTimeFormat.format((Date)value));
					if(fmt == null) {
						fmt = BaseCoreConstants.dateFormat;
					}
				} else if(value.toString().length() > 0) {
					resTag.attr("cv", Utils.objectToString(value));
				}
				// A non-empty string with no format is marked "T" so the client treats it as text.
				if(fmt == null && value instanceof String && value.toString().length() > 0) {
					resTag.attr("fmt", "T");
				}
				if(dictPresent != null) {
					value = dictPresent.present(value, calculator);
				}
				// The text is HTML-encoded before it goes in as raw TextHtml, so value characters
				// cannot form markup.
				text = PaintUtils.valueToText(value, fmt);
				text = CodeUtils.htmlEncode(text);
				valWrapTag.sub(new TextHtml(text));
			}

			// html css
			Style style = ce.getStyle();
			if (image)
				style = style.derivePadding(0, 0).deriveVerticalText(0);
			// CellBackgroundDimension gives the background the cell's own size and report.
			HTMLWriterUtils.style2css(style, resTag, new CellBackgroundDimension(ce, report), sessionID,
					sessionIDInfor, req);
			return resTag;
		}
	}
	
	/**
	 *	检查校验
	 * @param sessionID
	 * @param req
	 * @param res
	 * @throws IOException
	 */
	private static void verifyReportResult(String sessionID, HttpServletRequest req,
			HttpServletResponse res) throws IOException {
		// The session was already checked in dealWithRequest. Type 1 results are inserted at the
		// front, so they end up reversed ahead of type 2 results; types [1a, 2b, 1c] give [1c, 1a,
		// 2b]. Results of any other type are dropped.
		Map sessionIDMap = FRCoreContext.getSessionIDMap();
		SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap.get(sessionID);
		Report storedReport = sessionIDInfor.getExecutedWorkBook();
		ValueVerifier[] allVV = storedReport.checkValueVerifiers();
		List failedVVList = new ArrayList();
		for(int i=0; i<allVV.length; i++) {
			ValueVerifier vv = allVV[i];
			if(vv.getType() == 1) {
				failedVVList.add(0, vv);
			} else if(vv.getType() == 2){
				failedVVList.add(vv);
			}
		}
		//输出
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.write("[");
		for(int i=0, len=failedVVList.size(); i<len; i++) {
			if(i>0) {
				writer.write(",");
			}
			ValueVerifier vv =(ValueVerifier) failedVVList.get(i);
			// Each entry is an object literal with unquoted keys: the quoted expression, then the
			// verifier's own message for type 1 or a localized parser-error text for type 2.
			writer.write(new StringBuffer("{expression:")
					.append(JSONObject.quote(vv.getExpression())).append(",")
					.append("message:").toString());
			if(vv.getType() == 1) {
				writer.write(JSONObject.quote(vv.getMessage()));
			} else {
				writer.write(JSONObject.quote(Inter.getLocText("Verify-Formular_Parser_Error")));
			}
			writer.write("}");
		}
		writer.write("]");
		writer.flush();
		writer.close();
	}
	
	/**
	 * Only writes the localized success message followed by "!"; nothing is stored.
	 */
	private static void saveContent(HttpServletResponse res) throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.print(new StringBuffer().append(Inter
				.getLocText("HTML-Write_Content_Save_Successfully")).append("!").toString());
		writer.flush();
		writer.close();
	}
	
	private static void writeContent(SessionIDInfor sessionIDInfor, HttpServletRequest req,
			 HttpServletResponse res, String sessionID) throws Exception {
		// The write attribute's links are read before submitting, so both the success and the
		// failure branch can use them. The body is "true" or "false", optionally followed by ",;,"
		// and a window.location assignment.
		Report currentReport = sessionIDInfor.getExecutedWorkBook();
		ReportWriteAttr rwa = currentReport.getReportWriteAttr();
		NameJavaScriptGroup nameHyperlinkGroup = null;
		if(rwa != null && rwa.getLinks()!=null) {
			nameHyperlinkGroup = rwa.getLinks();
		}
		try {
			//提交数据
			writeReportData(sessionIDInfor, currentReport, WebUtils.storeHttpParameters(req), req, res);
			ConfigManager serverConfigManager = FRContext .getConfigManager();
			String processorPath = serverConfigManager.getProcessorPath();
			// When a processor class path is configured, a new instance is created by reflection
			// on each request and called after the data is submitted; an exception from it also
			// leads to the "false" reply.
			if (processorPath != null) {
				// 通过反射调用Processor来对报表进行处理
				Processor processor = (Processor) FRCoreContext.classForName(
					processorPath).newInstance();
				if (processor != null) {
					processor.dealWithOperation(req, res, currentReport, sessionID);
				}
			}
			
			PrintWriter writer = WebUtils.createPrintWriter(res);
			writer.print("true");
			if (nameHyperlinkGroup != null) {
				// Only a link named "success" whose script is a Hyperlink gives a redirect, and
				// "#(servletURL)" in its URL is replaced by this request's servlet URL.
				NameJavaScript nameHyperlink = nameHyperlinkGroup.getNameHyperlink("success");
				if(nameHyperlink != null && nameHyperlink.getJavaScript() != null) {
					JavaScript javaScript = nameHyperlink.getJavaScript();
					if(javaScript instanceof Hyperlink) {
						String turl = ((Hyperlink)javaScript).createURL(req, sessionIDInfor.getOriginalParametersList());
						turl = Utils.replaceAllString(turl, "#(servletURL)", WebUtils.createHttpURL(req));
						writer.print(new StringBuffer(",;,window.location=\"").append(turl).append("\"").toString());
					}				
				}
				
			}
			
			writer.flush();
			writer.close();
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			PrintWriter writer = WebUtils.createPrintWriter(res);
			writer.print("false");
			if (nameHyperlinkGroup != null) {
				NameJavaScript nameHyperlink = nameHyperlinkGroup.getNameHyperlink("fail");
				if(nameHyperlink != null && nameHyperlink.getJavaScript() != null) {
					JavaScript javaScript = nameHyperlink.getJavaScript();
					if(javaScript instanceof Hyperlink) {
						String turl = ((Hyperlink)javaScript).createURL(req, sessionIDInfor.getOriginalParametersList());
						turl = Utils.replaceAllString(turl, "#(servletURL)", WebUtils.createHttpURL(req));
						writer.print(new StringBuffer(",;,window.location=\"").append(turl).append("\"").toString());
					}				
				}
			}
			writer.flush();
			writer.close();
		}
	}

	/**
	 * Recurses into each sheet of a workbook. A sheet with a write attribute submits its data and
	 * then has the ORIGINAL attribute removed from every cell; a sheet without one is skipped.
	 */
	private static void writeReportData(SessionIDInfor sessionIDInfor, Report currentReport,
			Map extraInfor, HttpServletRequest req, HttpServletResponse res) throws Exception {
		if(currentReport instanceof WorkBook) {
			WorkBook workBook = (WorkBook)currentReport;
			int reportCount = workBook.getReportCount();
			for(int i = 0; i < reportCount; i++) {
				writeReportData(sessionIDInfor, workBook.getReport(i), extraInfor, req, res);
			}
		} else if(currentReport != null) {
			ReportWriteAttr reportWriteAttr = currentReport.getReportWriteAttr();
			if(reportWriteAttr == null)
				return;
			reportWriteAttr.submit(currentReport, extraInfor);
			//清理掉ORIGINAL标记
			Iterator it = currentReport.cellIterator();
			while(it.hasNext()) {
				CellElement ce = (CellElement)it.next();
				ce.removeAttribute(CellElementAttribute.ORIGINAL);
			}
		}
	}

	/**
	 * 临时保存用户编辑过的报表.
	 * 
	 * @param sessionIDInfor
	 *            报表执行完后的session信息
	 * @param req
	 *            HttpServletRequest
	 * @param res
	 *            HttpServletResponse
	 * @param sessionID
	 *            SessionID
	 * @throws Exception
	 *             文件处理异常
	 */
	private static void tmpSaveContent(SessionIDInfor sessionIDInfor,
			HttpServletRequest req, HttpServletResponse res, String sessionID)
			throws Exception {
		// Follows the same steps as writeContent with an empty parameter map and the same
		// processor call, but replies with a localized saved or save-failed message instead of
		// true or false.
		Report currentReport = sessionIDInfor.getExecutedWorkBook();
		try {
			//提交数据
			tmpSaveReportData(sessionIDInfor, currentReport, Collections.EMPTY_MAP, req);

			ConfigManager serverConfigManager = FRContext.getConfigManager();
			String processorPath = serverConfigManager.getProcessorPath();
			if (processorPath != null) {
				// 通过反射调用Processor来对报表进行处理
				Processor processor = (Processor) FRCoreContext.classForName(
					processorPath).newInstance();
				if (processor != null) {
					processor.dealWithOperation(req, res, currentReport, sessionID);
				}
			}

			PrintWriter writer = WebUtils.createPrintWriter(res);
			writer.print(new StringBuffer().append(Inter
				.getLocText("HTML-Write_Content_Save_Successfully")).append("!").toString());
			writer.flush();
			writer.close();
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);

			PrintWriter writer = WebUtils.createPrintWriter(res);
			writer.print(new StringBuffer().append(Inter
					.getLocText("HTML-Write_Content_Save_Failed")).append("!")
					.toString());
			writer.flush();
			writer.close();
		}
	}

	/**
	 * 临时保存用户输入的数据，目前只遍历工作簿中的各个报表
	 * @param sessionIDInfor
	 * @param currentReport
	 * @param extraInfor
	 * @param req
	 * @throws Exception
	 */
	private static void tmpSaveReportData(SessionIDInfor sessionIDInfor,
			Report currentReport, Map extraInfor, HttpServletRequest req)
			throws Exception {
		if (currentReport instanceof WorkBook) {
			WorkBook workBook = (WorkBook) currentReport;
			int reportCount = workBook.getReportCount();
			for (int i = 0; i < reportCount; i++) {
				tmpSaveReportData(sessionIDInfor, workBook.getReport(i),
						extraInfor, req);
			}
		}
	}


	/**
	 * 提交上传的文件。
	 * 
	 * @param sessionID
	 *            WEB浏览器的SessionID
	 * @param sessionIDInfor
	 *            报表执行完后的session信息
	 * @param req
	 *            request
	 * @param res
	 *            response
	 * @throws Exception
	 *             文件处理异常
	 */
	private static void submitUpload(String sessionID,
			SessionIDInfor sessionIDInfor, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		// Outside a ServerEnv the method returns without writing any response.
		Env currentEnv = FRContext.getCurrentEnv();
		if (currentEnv instanceof ServerEnv == false) {
			return;
		}
		final ServerEnv serverEnv = (ServerEnv) currentEnv;
		final ServletContext servletContext = serverEnv.getServletContext();
		// isImage starts true, so an upload with no files answers image:true with the error.png
		// URL.
		boolean isImage = true;
		StringBuffer urlBuf = new StringBuffer();

		// 利用SmartUpload提交上传的文件
		SmartUpload smartUpload = new SmartUpload();
		// 初始化
		smartUpload.initialize(servletContext, req, res);
		// 上传文件
		smartUpload.upload();

		// initialize and upload must run in this order before getFiles can return the request's
		// files.
		SmartFiles uploadFiles = smartUpload.getFiles();
		if (uploadFiles.getCount() <= 0) {
			// 上传文件出错，显示图片不存在的提示图
			urlBuf.append(WebUtils.createHttpURL(req)).append(
					"?op=resource&resource=/com/fr/web/images/error.png");
		} else {
			WorkBook currentWorkBook = sessionIDInfor.getExecutedWorkBook();

			// reportIndex, col and row default to 0; a non-numeric value prints a stack trace and
			// keeps 0.
			int reportIndex = 0;
			String reportIndexString = WebUtils.getHTTPRequestParameter(req, "reportIndex");
			if (reportIndexString != null) {
				try {
					reportIndex = Integer.parseInt(reportIndexString);
				} catch (NumberFormatException numberFormatException) {
					numberFormatException.printStackTrace();
				}
			}
			int columnIndex = 0;
			String columnIndexString = WebUtils.getHTTPRequestParameter(req, "col");
			if (columnIndexString != null) {
				try {
					columnIndex = Integer.parseInt(columnIndexString);
				} catch (NumberFormatException numberFormatException) {
					numberFormatException.printStackTrace();
				}
			}
			int rowIndex = 0;
			String rowIndexString =WebUtils.getHTTPRequestParameter(req, "row");
			if (rowIndexString != null) {
				try {
					rowIndex = Integer.parseInt(rowIndexString);
				} catch (NumberFormatException numberFormatException) {
					numberFormatException.printStackTrace();
				}
			}
			// A reportIndex at or beyond the sheet count changes no cell and leaves the URL empty,
			// so the reply holds url:"".
			if (currentWorkBook.getReportCount() > reportIndex) {
				Report report = currentWorkBook.getReport(reportIndex);
				// A missing target cell is created and added to the report before the value is
				// set.
				CellElement cellElement = report.getCellElement(columnIndex,rowIndex);
				if (cellElement == null) {
					cellElement = new CellElement(columnIndex, rowIndex);
					report.addCellElement(cellElement, false);
				}
				// Only the first uploaded file is used.
				SmartFile smartFile = uploadFiles.getFile(0);
				byte[] fileBytes = smartFile.getBytes();
				// Any content type containing "image", such as "image/png", takes the image path.
				isImage = smartFile.getContentType().indexOf("image") >= 0;

				if (isImage) {
					UploadedImage uploadedImage = new UploadedImage(fileBytes);
					cellElement.setValue(uploadedImage);

					// The image is registered with the session, and the returned index is served
					// through the page_image op as PNG.
					int imageIndex = sessionIDInfor
							.addReportPageImage(uploadedImage.getImage());
					urlBuf.append(WebUtils.createHttpURL(req));
					urlBuf.append("?op=page_image&sessionID=");
					urlBuf.append(sessionID);
					urlBuf.append("&imageIndex=");
					urlBuf.append(imageIndex);
					urlBuf.append("&format=png");
				} else {
					cellElement.setValue(fileBytes);
					// 如果上传的是非图片的文件，提供下载链接
					String filename = smartFile.getFileName();
					String chartset = FRContext.getConfigManager().getServerCharset();
					// 按服务器编码取字节后以UTF8重新解码文件名
					filename = new String(filename.getBytes(chartset), "UTF8");
					// The bytes are stored in the session under the file name, and the returned
					// index forms the download link.
					int sidx = sessionIDInfor.addSerializable(filename, fileBytes);
					urlBuf.append(WebUtils.createHttpURL(req)).append("?op=download")
							.append("&sessionID=").append(sessionID).append("&sidx=")
							.append(sidx);
				}
			}
		}

		// The reply is an object literal such as {image:true,url:"..."} that the client reads to
		// show the image or the download link.
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.print(new StringBuffer().append("{image:").append(isImage).append(
				",url:\"").append(urlBuf.toString()).append("\"").append("}")
				.toString());
		writer.flush();
		writer.close();

	}
}
