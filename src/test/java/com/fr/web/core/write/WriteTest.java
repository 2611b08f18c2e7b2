/*
 * Fills and submits reports through a second servlet, /WriteServer, that hands write_* ops to
 * WriteProcessor while ReportServlet keeps refusing them. Every write request goes out through
 * send, which points the shared servletURL at /WriteServer only for that call. The database behind
 * connection "sample" is an H2 in-memory one that the test also reaches directly to check rows.
 * formReport builds form.cpt with expanding cells, edit attributes, four submiters and one
 * verifier. The tests then open a write session, read the form, append, delete, verify, submit and
 * upload, and inspect the session's executed report.
 */
package com.fr.web.core.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fr.base.ColumnRow;
import com.fr.base.core.FRCoreContext;
import com.fr.data.UpdateInsertDBColumn;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.CellWriteAttr;
import com.fr.report.cellElement.FileCellEditorDef;
import com.fr.report.cellElement.NumberCellEditorDef;
import com.fr.report.cellElement.TextCellEditorDef;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.FunctionGrouper;
import com.fr.report.core.FormException;
import com.fr.report.core.UploadedImage;
import com.fr.report.io.TemplateExporter;
import com.fr.report.write.AbstractNote;
import com.fr.report.write.AbstractSubmiter;
import com.fr.report.write.BindDataConsistency;
import com.fr.report.write.BuiltInSQLSubmiter;
import com.fr.report.write.ClassSubmiter;
import com.fr.report.write.FreeSQLSubmiter;
import com.fr.report.write.ValueVerifier;
import com.fr.web.ServerTestSupport;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Job W10, fill and submit reports. The standard edition refuses write_* ops, so the ops are sent to
 * a servlet of this test (/WriteServer, on the same context as ReportServlet) that hands them to
 * WriteProcessor as ReportDispatcher does behind its edition check. The server runs over a copy of
 * the sample web application whose connection "sample" names a database of this test only, with a
 * second template to fill, form.cpt, made here.
 */
public class WriteTest extends ServerTestSupport {
	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between the short connections of query
	 * and sql. INIT runs the sample script from a path relative to the working directory.
	 */
	private static final String DB_URL = "jdbc:h2:mem:writetest;DB_CLOSE_DELAY=-1;"
			+ "INIT=RUNSCRIPT FROM 'src/main/webapp/WEB-INF/resources/sample.sql'";
	/**
	 * The ReportServer URL the base support gives, kept so that send can swap servletURL and
	 * restore it.
	 */
	private static String reportServerURL;

	@BeforeClass
	public static void startServer() throws Exception {
		File webapp = copySampleWebApp();
		File datasource = new File(webapp, "WEB-INF/resources/datasource.xml");
		String xml = new String(Files.readAllBytes(datasource.toPath()), "UTF-8");
		// Rewrites the copy's datasource.xml, so that connection "sample" and this test's direct
		// queries reach the same database.
		Files.write(datasource.toPath(), xml.replace("jdbc:h2:mem:sample;", "jdbc:h2:mem:writetest;").getBytes("UTF-8"));
		// The tables exist before the server starts. IF NOT EXISTS lets the statements run against
		// a database that already has them.
		sql("CREATE TABLE IF NOT EXISTS SUBMIT_LOG (NOTE VARCHAR(40))");
		sql("CREATE TABLE IF NOT EXISTS PRODUCT_LOG (PRODUCT VARCHAR(40))");
		// A row that must survive the submits; it is checked at the end of the append test.
		sql("INSERT INTO PRODUCT_LOG (PRODUCT) VALUES ('Old')");
		// form.cpt goes into the copy's reportlets, so openForWriting("form.cpt") can find it.
		OutputStream out = new FileOutputStream(new File(webapp, "WEB-INF/reportlets/form.cpt"));
		new TemplateExporter(out).exportReport(formReport());
		out.close();

		ServerTestSupport.startServer(webapp);
		((WebAppContext) server.getHandler()).addServlet(new ServletHolder(new WriteServlet()), "/WriteServer");
		reportServerURL = servletURL;
	}

	/**
	 * Sales 11 to 13: the ID cell can be appended and deleted, product and amount are edited, F1
	 * takes an uploaded file. Submitted by a class (which refuses a blank product), the built-in SQL
	 * submiter and a free SQL; a value verifier keeps the amounts under 1000.
	 */
	private static WorkBook formReport() {
		WorkBook book = new WorkBook();
		WorkSheet sheet = new WorkSheet();
		book.addReport(sheet);
		// Sales 11 to 13 in ID order; each of the three down cells reads one column of it.
		book.putTableData("orders", new DBTableData(new NameDatabaseConnection("sample"),
				"SELECT ID, PRODUCT, AMOUNT FROM SALES WHERE ID BETWEEN 11 AND 13 ORDER BY ID"));
		// ID is the only cell that may be appended to or deleted, which is why deleting at B2 is
		// refused later.
		CellElement id = down(0, "ID");
		CellWriteAttr writeAttr = new CellWriteAttr();
		writeAttr.setAppendType(CellWriteAttr.APPEND_CURRENT);
		writeAttr.setDeleteType(CellWriteAttr.DELETE_TRUE);
		id.setCellWriteAttr(writeAttr);
		sheet.addCellElement(id);
		CellElement product = down(1, "PRODUCT");
		product.setCellEditorDef(new TextCellEditorDef());
		product.setNote(new TestNote());
		sheet.addCellElement(product);
		CellElement amount = down(2, "AMOUNT");
		amount.setCellEditorDef(new NumberCellEditorDef());
		sheet.addCellElement(amount);
		// F1 (column 5, row 0) is a single unexpanded cell that takes the upload.
		CellElement file = new CellElement(5, 0);
		file.setCellEditorDef(new FileCellEditorDef());
		sheet.addCellElement(file);

		ClassSubmiter classSubmiter = new ClassSubmiter();
		// Only the class name is stored; LogSubmiter is created from it at submit time.
		classSubmiter.setClassName(LogSubmiter.class.getName());
		sheet.getReportWriteAttr().addSubmiter("class", classSubmiter);
		BuiltInSQLSubmiter builtIn = new BuiltInSQLSubmiter();
		builtIn.setDBName("sample");
		builtIn.getUpdateInsertRow().setTableName("SALES");
		// ID is the only column here with true as the third argument, and products has no such
		// column, which is the case the final check of the append test relies on.
		builtIn.getUpdateInsertRow().addUpdateInsertDBColumn(new UpdateInsertDBColumn("ID", ColumnRow.valueOf(0, 1), true, false));
		// A constant rather than a cell, so every row written gets the region North.
		builtIn.getUpdateInsertRow().addUpdateInsertDBColumn(new UpdateInsertDBColumn("REGION", "North", false, false));
		builtIn.getUpdateInsertRow().addUpdateInsertDBColumn(new UpdateInsertDBColumn("PRODUCT", ColumnRow.valueOf(1, 1), false, false));
		builtIn.getUpdateInsertRow().addUpdateInsertDBColumn(new UpdateInsertDBColumn("AMOUNT", ColumnRow.valueOf(2, 1), false, false));
		sheet.getReportWriteAttr().addSubmiter("sales", builtIn);
		BuiltInSQLSubmiter products = new BuiltInSQLSubmiter();
		products.setDBName("sample");
		products.getUpdateInsertRow().setTableName("PRODUCT_LOG");
		products.getUpdateInsertRow().addUpdateInsertDBColumn(new UpdateInsertDBColumn("PRODUCT", ColumnRow.valueOf(1, 1), false, false));
		sheet.getReportWriteAttr().addSubmiter("products", products);
		FreeSQLSubmiter free = new FreeSQLSubmiter();
		free.setDBName("sample");
		free.setSQL("INSERT INTO SUBMIT_LOG (NOTE) VALUES ('free')");
		sheet.getReportWriteAttr().addSubmiter("free", free);
		// Written against C2, the first amount cell. After expansion it applies per row, so the
		// amount typed in row 5 is reported as C5<1000.
		sheet.getReportWriteAttr().addValueVerifier(new ValueVerifier("C2<1000", "Amount must be under 1000"));
		return book;
	}

	/**
	 * Builds a row-1 cell that lists column columnName of "orders", one record per row. Sales 11,
	 * 12 and 13 therefore land in rows 2, 3 and 4 (A2 to A4 in column A).
	 */
	private static CellElement down(int column, String columnName) {
		DSColumn dsColumn = new DSColumn();
		dsColumn.setDSName("orders");
		dsColumn.setColumnName(columnName);
		FunctionGrouper grouper = new FunctionGrouper();
		grouper.setDivideMode(FunctionGrouper.LIST_MODE);
		dsColumn.setGrouper(grouper);
		CellElement cell = new CellElement(column, 1, dsColumn);
		CellExpandAttr expandAttr = new CellExpandAttr();
		expandAttr.setDirection((byte) 0);
		cell.setCellExpandAttr(expandAttr);
		return cell;
	}

	@Test
	public void fillTheSampleReportAndSubmitIt() throws Exception {
		String sessionID = openForWriting("fill.cpt");
		String form = write("op=write_readcontent&reportIndex=0&sessionID=" + sessionID).text();
		// (?s) lets .* cross line breaks; C2-0 is cell C2 of report 0.
		assertTrue(form, form.matches("(?s).*<td id=\"C2-0\"[^>]* editor=\"text\".*"));
		assertTrue(form, form.matches("(?s).*<td id=\"D2-0\"[^>]* editor=\"number\".*"));

		// the page recomputes its formulas with the values typed
		assertEquals("[10,\"ab\"]", write("op=write_calculate&sessionID=" + sessionID + "&__pending__="
				+ URLEncoder.encode("[\"2*5\",\"\\\"a\\\"+\\\"b\\\"\"]", "UTF-8")).text());

		// the page sends the cells typed in as reportXML with the submit
		assertEquals("true", write("op=write_writeContent&sessionID=" + sessionID + "&reportXML="
				+ cells(new String[]{"<C c=\"2\" r=\"1\"><O>Mango</O></C>", "<C c=\"3\" r=\"1\"><O t=\"I\">77</O></C>"})).text());
		// The typed cells C2 and D2 of the first row were submitted to SALES as sale 1.
		assertEquals("Mango 77", query("SELECT PRODUCT || ' ' || AMOUNT FROM SALES WHERE ID = 1"));
	}

	@Test
	public void saveAndTemporarilySaveTheFilledReport() throws Exception {
		String sessionID = openForWriting("fill.cpt");
		assertEquals("Content saved successfully!", write("op=write_saveContent&sessionID=" + sessionID + "&reportXML="
				+ cells(new String[]{"<C c=\"2\" r=\"1\"><O>Papaya</O></C>"})).text());
		assertEquals("Content saved successfully!", write("op=write_tmpSaveContent&sessionID=" + sessionID + "&reportXML="
				+ cells(new String[]{"<C c=\"3\" r=\"1\"><O t=\"I\">88</O></C>"})).text());
		// both are kept in the session: the form read again shows them
		String form = write("op=write_readcontent&reportIndex=0&sessionID=" + sessionID).text();
		// The value saved first (Papaya) and the one only temporarily saved (88) both show up in
		// the same form.
		assertTrue(form, form.matches("(?s).*<td id=\"C2-0\"[^>]*>Papaya<.*<td id=\"D2-0\"[^>]*>88<.*"));
	}

	@Test
	public void appendDeleteVerifyAndSubmitThroughEverySubmiter() throws Exception {
		String sessionID = openForWriting("form.cpt");
		// the page (as ReportletDealWith gives it for __rtype__=write): every toolbar handler is in its write script
		String page = write("op=write&sessionID=" + sessionID).text();
		// The session ID must be passed to the FormPane, and no "#(" may be left anywhere in the
		// page.
		assertTrue(page, page.indexOf("new FR.FormPane('" + sessionID + "')") > 0 && page.indexOf("#(") < 0);
		// Each toolbar handler named as mainEl.name must be defined in the page, either as
		// prototype.name = or as name: function.
		Matcher handler = Pattern.compile("handler:mainEl\\.(\\w+)").matcher(page);
		int handlers = 0;
		for (; handler.find(); handlers++) {
			assertTrue(handler.group(1), Pattern.compile("prototype\\." + handler.group(1) + " = |\\b" + handler.group(1) + ": function").matcher(page).find());
		}
		assertTrue(handlers >= 4); // submit, verify, append and delete rows, ...
		String form = write("op=write_readcontent&reportIndex=0&sessionID=" + sessionID).text();
		// The append and delete attributes set on the ID cell show up as ap="row" and del="row".
		assertTrue(form, form.matches("(?s).*<td id=\"A2-0\"[^>]* ap=\"row\" del=\"row\".*"));
		// The note set in formReport survives export, import and execution.
		assertTrue(executed(sessionID).getCellElement(1, 1).getNote() instanceof TestNote);

		// a row appended after sale 13 (A4), sale 12 (A3) deleted
		assertEquals("", write("op=write_appenddata&reportIndex=0&column=0&row=3&sessionID=" + sessionID).text());
		// Both ops answer with an empty body on success. Row 2 is A3, sale 12, which stays in the
		// form marked as deleted.
		assertEquals("", write("op=write_deletedata&reportIndex=0&column=0&row=2&sessionID=" + sessionID).text());
		assertEquals("B2 is not deletable.", write("op=write_deletedata&reportIndex=0&column=1&row=1&sessionID=" + sessionID).text());
		form = write("op=write_readcontent&reportIndex=0&sessionID=" + sessionID).text();
		// The appended row is row 5, right after A4 (sale 13).
		assertTrue(form, form.matches("(?s).*<td id=\"A5-0\".*"));
		assertTrue(form, form.matches("(?s).*<td id=\"A3-0\"[^>]* class=\"del .*"));

		String newRow = cells(new String[]{"<C c=\"0\" r=\"4\"><O t=\"I\">1001</O></C>",
				"<C c=\"1\" r=\"4\"><O>Kiwi</O></C>", "<C c=\"2\" r=\"4\"><O t=\"I\">5000</O></C>"});
		// The new row is row index 4, that is A5 to C5; the amount 5000 breaks the verifier's
		// rule.
		String verify = write("op=write_verify&sessionID=" + sessionID + "&reportXML=" + newRow).text();
		assertTrue(verify, verify.matches("\\[\\{expression:\"C5<1000\",message:\"Amount must be under 1000\"\\}\\]"));

		// the class submiter refuses a blank product before the SQL submiters write anything
		assertEquals("false", write("op=write_writeContent&sessionID=" + sessionID + "&reportXML="
				+ cells(new String[]{"<C c=\"1\" r=\"4\"></C>"})).text());
		// A failing submit gives "false", and SUBMIT_LOG stays empty, so not even the free SQL
		// ran.
		assertEquals("0", query("SELECT COUNT(*) FROM SUBMIT_LOG"));

		assertEquals("true", write("op=write_writeContent&sessionID=" + sessionID + "&reportXML="
				+ cells(new String[]{"<C c=\"1\" r=\"4\"><O>Kiwi</O></C>", "<C c=\"2\" r=\"4\"><O t=\"I\">50</O></C>"})).text());
		// ID and product come from the cells, and North from the constant column.
		assertEquals("North Kiwi 50", query("SELECT REGION || ' ' || PRODUCT || ' ' || AMOUNT FROM SALES WHERE ID = 1001"));
		// The deleted row is removed from SALES by its ID key.
		assertEquals("0", query("SELECT COUNT(*) FROM SALES WHERE ID = 12"));
		// LogSubmiter skipped deleted sale 12. ORDER BY NOTE puts its "class ..." row before the
		// free submiter's "free".
		assertEquals("class 11,13,1001 free", query("SELECT GROUP_CONCAT(NOTE ORDER BY NOTE SEPARATOR ' ') FROM SUBMIT_LOG"));
		// a deleted row of a submiter without a key column leaves the other rows of its table
		assertEquals("1", query("SELECT COUNT(*) FROM PRODUCT_LOG WHERE PRODUCT = 'Old'"));
	}

	@Test
	public void uploadAnImageAndAFileIntoACell() throws Exception {
		String sessionID = openForWriting("form.cpt");
		String upload = "op=dialog_submitUploadDialog&reportIndex=0&col=5&row=0&sessionID=" + sessionID;
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new java.awt.image.BufferedImage(4, 3, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		// Posted to /WriteServer as one multipart part; the 4x3 PNG comes back as a JSON-like
		// object whose url points at page_image.
		String image = write(upload, multipart("dot.png", "image/png", png.toByteArray())).text();
		assertTrue(image, image.matches("\\{image:true,url:\".*\\?op=page_image&sessionID=" + sessionID + "&imageIndex=\\d+&format=png\"\\}"));
		assertTrue(executed(sessionID).getCellValue(5, 0) instanceof UploadedImage);
		// The substring cuts from op=page_image up to just before the closing quote and brace,
		// which leaves a query for get. The width 4 matches the image made above.
		assertEquals(4, ImageIO.read(new ByteArrayInputStream(get(image.substring(image.indexOf("op=page_image"), image.length() - 2)).body)).getWidth());

		// The same cell F1 now takes a plain file, which gives image:false and a download url.
		String file = write(upload, multipart("notes.txt", "text/plain", "some notes".getBytes("UTF-8"))).text();
		assertTrue(file, file.matches("\\{image:false,url:\".*\\?op=download&sessionID=" + sessionID + "&sidx=\\d+\"\\}"));
		// the file is in the cell and the server gives it back
		assertEquals("some notes", new String((byte[]) executed(sessionID).getCellValue(5, 0), "UTF-8"));
		assertEquals("some notes", get(file.substring(file.indexOf("op=download"), file.length() - 2)).text());
	}

	@Test
	public void theStandardServerRefusesToWrite() throws Exception {
		String sessionID = openForWriting("fill.cpt");
		// The same op sent to ReportServer instead of /WriteServer is refused by name.
		assertEquals("Unresolvable Operation:write_readcontent", get("op=write_readcontent&reportIndex=0&sessionID=" + sessionID).text().trim());
		assertTrue(get("reportlet=fill.cpt&__rtype__=write").text().indexOf("The report cannot be written in this edition.") >= 0);
		// The upload goes to ReportServer, with the same boundary that multipart writes, and
		// leaves cell J1 (column 9, row 0) empty.
		post("op=dialog_submitUploadDialog&reportIndex=0&col=9&row=0&sessionID=" + sessionID,
				"multipart/form-data; boundary=XyZ", multipart("notes.txt", "text/plain", new byte[]{1}));
		assertEquals(null, executed(sessionID).getCellValue(9, 0));
	}

	private static Report executed(String sessionID) {
		// Report 0 of the workbook the session executed, which is the one write ops change.
		return ((SessionIDInfor) FRCoreContext.getSessionIDMap().get(sessionID)).getExecutedWorkBook().getReport(0);
	}

	/**
	 * op=getSessionID&__rtype__=write: a session of the report executed for writing.
	 */
	private static String openForWriting(String reportlet) throws Exception {
		// The body is returned as is, with no trim.
		return get("op=getSessionID&__rtype__=write&reportlet=" + reportlet).text();
	}

	/**
	 * The reportXML the page sends: a workbook of the cells typed in.
	 */
	private static String cells(String[] cells) throws Exception {
		StringBuffer xml = new StringBuffer("<WorkBook><Report class=\"com.fr.report.WorkSheet\"><CellElementList>");
		for (int i = 0; i < cells.length; i++) {
			xml.append(cells[i]);
		}
		// Encoded, so the whole XML fits in one query-string parameter.
		return URLEncoder.encode(xml.append("</CellElementList></Report></WorkBook>").toString(), "UTF-8");
	}

	/**
	 * One part named "file", framed by the boundary XyZ that both multipart content types in this
	 * test declare.
	 */
	private static byte[] multipart(String fileName, String contentType, byte[] content) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: " + contentType + "\r\n\r\n").getBytes("UTF-8"));
		body.write(content);
		body.write("\r\n--XyZ--\r\n".getBytes("UTF-8"));
		return body.toByteArray();
	}

	/**
	 * A form POST (or a multipart one) to the servlet behind the edition check.
	 */
	private static Response write(String query) throws Exception {
		// The parameters ride in the query string, so the form body is empty.
		return send(query, "application/x-www-form-urlencoded", new byte[0]);
	}

	private static Response write(String query, byte[] multipart) throws Exception {
		return send(query, "multipart/form-data; boundary=XyZ", multipart);
	}

	/**
	 * servletURL is shared with get and post. Synchronizing keeps two sends from swapping it over
	 * each other, and finally restores it even if post throws.
	 */
	private static synchronized Response send(String query, String contentType, byte[] body) throws Exception {
		// $ anchors the match, so only a trailing /ReportServer is replaced.
		servletURL = reportServerURL.replaceAll("/ReportServer$", "/WriteServer");
		try {
			return post(query, contentType, body);
		} finally {
			servletURL = reportServerURL;
		}
	}

	/**
	 * Returns the first column of the first row as a string. Each call opens and closes its own
	 * connection.
	 */
	private static String query(String select) throws Exception {
		Connection conn = DriverManager.getConnection(DB_URL, "sa", "");
		try {
			ResultSet rs = conn.createStatement().executeQuery(select);
			rs.next();
			return rs.getString(1);
		} finally {
			conn.close();
		}
	}

	private static void sql(String sql) throws Exception {
		Connection conn = DriverManager.getConnection(DB_URL, "sa", "");
		try {
			conn.createStatement().execute(sql);
		} finally {
			conn.close();
		}
	}

	/**
	 * Does what ReportDispatcher does for an op=write_... (or dialog_submitUploadDialog) request of
	 * the enterprise edition: applies the cells typed in the page (reportXML) to the session, then
	 * hands the op, lower case, to WriteProcessor. op=write gives the page of the session, as
	 * ReportletDealWith does for __rtype__=write.
	 */
	public static class WriteServlet extends HttpServlet {
		protected void service(HttpServletRequest req, HttpServletResponse res) {
			try {
				String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
				String reportXML = WebUtils.getHTTPRequestParameter(req, "reportXML");
				SessionIDInfor infor = (SessionIDInfor) FRCoreContext.getSessionIDMap().get(sessionID);
				// Typed cells are applied only when the session exists and reportXML is not empty,
				// and always before the op runs, so the op sees them.
				if (infor != null && reportXML != null && reportXML.length() > 0) {
					// Invoked with a null target, so the method is static; setAccessible lets the
					// test call it from outside ReportDispatcher.
					Method apply = ReportDispatcher.class.getDeclaredMethod("applyExecutedReportData", new Class[]{SessionIDInfor.class, String.class});
					apply.setAccessible(true);
					apply.invoke(null, new Object[]{infor, reportXML});
				}
				// Lower-casing turns write_writeContent into write_writecontent before
				// WriteProcessor sees it.
				String op = WebUtils.getHTTPRequestParameter(req, "op").toLowerCase();
				if ("write".equals(op)) {
					WriteProcessor.dealWithPageHtml(req, res, sessionID);
				} else {
					WriteProcessor.dealWithRequest(op, sessionID, req, res);
				}
			} catch (Exception e) {
				// Wrapped unchecked, because service here declares no exceptions.
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * The class submiter: refuses a blank product, else logs the IDs it was given.
	 */
	public static class LogSubmiter extends AbstractSubmiter {
		public void execute(Report report, Map extraInfo) throws Exception {
			StringBuffer ids = new StringBuffer("class ");
			// Walks column A from row index 1 and stops at the first row with no cell.
			for (int row = 1; report.getCellElement(0, row) != null; row++) {
				// Rows marked deleted are skipped, so sale 12 never reaches the log.
				if (Boolean.TRUE.equals(report.getCellElement(0, row).getAttribute(com.fr.report.cellElement.core.CellElementAttribute.DEL))) {
					continue;
				}
				Object product = report.getCellValue(1, row);
				if (product == null || product.toString().length() == 0) {
					// The address counts rows from 1: a blank product at row index 4 is reported
					// as B5. The throw ends the submit before anything is logged.
					throw new FormException(new BindDataConsistency("B" + (row + 1), 1, row, "blank").toString());
				}
				// "class " is 6 characters, so no comma goes before the first ID. IDs 11, 13 and
				// 1001 give "class 11,13,1001".
				ids.append(ids.length() > 6 ? "," : "").append(report.getCellValue(0, row));
			}
			// Opened through the named connection, which the rewritten datasource.xml points at
			// this test's database.
			Connection conn = new NameDatabaseConnection("sample").createConnection();
			try {
				PreparedStatement insert = conn.prepareStatement("INSERT INTO SUBMIT_LOG (NOTE) VALUES (?)");
				insert.setString(1, ids.toString());
				insert.executeUpdate();
			} finally {
				conn.close();
			}
		}

		/**
		 * Nothing to read or write: the template keeps only the class name.
		 */
		public void readXML(Element element) {
		}

		public void writeXML(PrintWriter writer) {
		}
	}

	/**
	 * A note on the product cells, kept through the template and the executed form.
	 */
	public static class TestNote extends AbstractNote {
	}
}
