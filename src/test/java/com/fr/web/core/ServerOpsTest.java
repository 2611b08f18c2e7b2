/*
 * Starts a GreenMail SMTP server and then a report server over a temporary copy of the sample web
 * application. The copy's config gets mail settings and JS and CSS imports, and a template
 * dict.cpt is added. The tests then send ReportServlet ops over HTTP through ServerTestSupport's
 * get and post. Most tests open a session with session() and pass its id to later ops, reading
 * exported bytes back with PDF, POI, XML, image and serialization libraries. The mail tests count
 * GreenMail's messages before sending, so their checks do not depend on test order.
 */
package com.fr.web.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fr.data.impl.DBTableData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.data.impl.TableDataDictionary;
import com.fr.report.CellElement;
import com.fr.report.ReportSettings;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.ComboBoxCellEditorDef;
import com.fr.report.cellElement.Formula;
import com.fr.report.io.TemplateExporter;
import com.fr.report.io.TemplateImporter;
import com.fr.report.parameter.Parameter;
import com.fr.web.ConfigManager;
import com.fr.web.ServerTestSupport;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ops of jobs W4 to W9 sent to ReportServlet over a copy of the sample web application whose
 * config names a GreenMail SMTP server and which has one more template, dict.cpt, whose parameter
 * is edited with a combo box over a dictionary of the sample database, with a filter formula.
 */
public class ServerOpsTest extends ServerTestSupport {
	/**
	 * Shared by the class setup, the teardown and the two tests that check delivered mail.
	 */
	private static GreenMail smtp;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 leaves the choice of port to the server, so the port that is actually used is
		// read from the running SMTP service after start.
		smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		// These credentials match the user and password written into the copied config below, so
		// the server's login to this SMTP server is accepted.
		smtp.setUser("report@localhost", "report@localhost", "secret");
		// MailHelper has no port setting (the SMTP default); point it at GreenMail's free port
		mailProperties().put("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));

		// A fresh temporary directory on each run means Files.copy never meets an existing target.
		File webapp = Files.createTempDirectory("ops-webapp").toFile();
		// Without the basedir property the source tree is taken as relative to the working
		// directory.
		Path from = new File(System.getProperty("basedir", "."), "src/main/webapp").toPath();
		// Files.walk yields each directory before its contents, so every directory exists by the
		// time files inside it are copied.
		for (Iterator it = Files.walk(from).iterator(); it.hasNext();) {
			Path file = (Path) it.next();
			Path target = webapp.toPath().resolve(from.relativize(file).toString());
			if (Files.isDirectory(file)) {
				Files.createDirectories(target);
			} else {
				Files.copy(file, target);
			}
		}
		// The copied config is read, changed and written back, all before startServer is called
		// with the copy.
		File config = new File(webapp, "WEB-INF/resources/config.xml");
		ConfigManager configManager = new ConfigManager();
		configManager.readXMLFile(config);
		configManager.getReportWebAttr().setMailHost("127.0.0.1");
		configManager.getReportWebAttr().setUser("report@localhost");
		configManager.getReportWebAttr().setPassword("secret");
		// The #(servletURL) placeholder in these imports is what pageLinksImports expects to find
		// replaced by /ReportServer in the report page.
		configManager.getReportWebAttr().addJsImport("#(servletURL)?op=resource&resource=/x.js");
		configManager.getReportWebAttr().addCssImport("#(servletURL)?op=resource&resource=/x.css");
		configManager.writeXMLFile(config);

		WorkBook book = new WorkBook();
		WorkSheet sheet = new WorkSheet();
		book.addReport(sheet);
		Parameter region = new Parameter("region");
		ComboBoxCellEditorDef combo = new ComboBoxCellEditorDef();
		// The dictionary takes column 1 (REGION) as value and column 2 (UPPER(REGION)) as text,
		// which dictionary() sees as pairs such as East to EAST.
		combo.setDictionary(new TableDataDictionary(new DBTableData(new NameDatabaseConnection("sample"),
				"SELECT DISTINCT REGION, UPPER(REGION) FROM SALES ORDER BY 1"), 1, 2));
		// This filter is the one formula that a dict op's query may apply; with it East is left
		// out of the list.
		combo.setFilter("=$$$ != \"East\"");
		region.setCellEditorDef(combo);
		book.getReportParameterAttr().addParameter(region);
		// Cell A1 shows the region parameter's value.
		sheet.addCellElement(new CellElement(0, 0, new Formula("=$region")));
		// The template file is fully written and closed before the server starts.
		OutputStream out = new FileOutputStream(new File(webapp, "WEB-INF/reportlets/dict.cpt"));
		new TemplateExporter(out).exportReport(book);
		out.close();

		startServer(webapp);
	}

	/**
	 * Removes the port from MailHelper's static properties, so a later test class does not keep a
	 * port whose server has stopped.
	 */
	@AfterClass
	public static void stopMail() throws Exception {
		mailProperties().remove("mail.smtp.port");
		smtp.stop();
	}

	/**
	 * The field is read by reflection because it is private and static, hence the null target in
	 * field.get.
	 */
	private static Properties mailProperties() throws Exception {
		Field field = MailHelper.class.getDeclaredField("mailProperties");
		field.setAccessible(true);
		return (Properties) field.get(null);
	}

	/**
	 * The server answers getSessionID with the id as text, so surrounding whitespace is trimmed
	 * before the id is put into later queries.
	 */
	private static String session(String reportlet) throws Exception {
		Response r = get("op=getSessionID&reportlet=" + reportlet);
		assertEquals(200, r.status);
		return r.text().trim();
	}

	private static String text(String query) throws Exception {
		Response r = get(query);
		// The query is the failure message, so a non-200 reply shows which op failed.
		assertEquals(query, 200, r.status);
		return r.text();
	}

	/**
	 * Sends the body URL-encoded as a form, the way a browser submits the dialogs.
	 */
	private static Response form(String query, String body) throws Exception {
		return post(query, "application/x-www-form-urlencoded", body.getBytes("UTF-8"));
	}

	/** W4: the parameter form, then the report computed with the values sent back. */
	@Test
	public void parameters() throws Exception {
		// Each test opens its own session, so state written into one session does not reach
		// another test.
		String id = session("parameter.cpt");
		String html = text("op=param&sessionID=" + id);
		assertTrue(html, html.indexOf("fr_param_form") >= 0 && html.indexOf("name:&quot;region&quot;") >= 0);

		// Posting region=West stores the value in the session, and the CSV export after it is
		// computed with West only: it starts with the title and has no East row.
		assertEquals(200, form("op=dialog_parameters&sessionID=" + id, "region=West").status);
		String csv = text("op=export&format=csv&sessionID=" + id);
		assertTrue(csv, csv.startsWith("Sales of West") && csv.indexOf("West,") > 0 && csv.indexOf("East") < 0);

		// an unknown session id
		assertTrue(text("op=param&sessionID=nosuch").indexOf("\"nosuch\" time out") >= 0);
	}

	/** W5: the current report in each format, read back with its library. */
	@Test
	public void export() throws Exception {
		String id = session("grouped.cpt");
		String q = "op=export&sessionID=" + id + "&format=";
		Response pdf = get(q + "pdf");
		assertEquals("application/pdf", pdf.contentType);
		// The first page's text must contain the column header, so the PDF is a real rendering and
		// not only a right content type.
		PdfReader reader = new PdfReader(pdf.body);
		assertTrue(new PdfTextExtractor(reader).getTextFromPage(1).indexOf("Region") >= 0);

		HSSFWorkbook xls = new HSSFWorkbook(new ByteArrayInputStream(get(q + "excel").body));
		// The header cell is the first cell of the first row of the first sheet.
		assertEquals("Region", xls.getSheetAt(0).getRow(0).getCell((short) 0).getRichStringCellValue().getString());
		assertTrue(text(q + "word").startsWith("{\\rtf"));
		assertTrue(text(q + "csv").startsWith("Region,Order,Product,Amount"));
		assertTrue(text(q + "text").startsWith("Region\tOrder\tProduct\tAmount"));
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Turning off external DTD loading lets the SVG be parsed without fetching any DTD it
		// declares.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		assertEquals("svg", factory.newDocumentBuilder().parse(new ByteArrayInputStream(get(q + "svg").body))
				.getDocumentElement().getNodeName());
		WorkBook cpt = new TemplateImporter(new ByteArrayInputStream(get(q + "cpt").body)).generateWorkBook();
		// A cpt export embeds the table data orders with its rows, here 120.
		assertEquals(120, ((EmbeddedTableData) cpt.getTableData("orders")).getRowCount());

		// a reportlet exported without a session first
		assertTrue(text("reportlet=parameter.cpt&region=North&format=csv").startsWith("Sales of North"));
		// an unknown format
		assertTrue(text(q + "xyz").indexOf("Cannot recognize the specifed export format:xyz") >= 0);
	}

	/** W6: PDF, Flash, PNG and applet printing. */
	@Test
	public void print() throws Exception {
		String id = session("grouped.cpt");
		assertEquals("ok", text("op=fr_checkpdfprint&sessionID=" + id));
		assertTrue(text("op=fr_pdfprint&sessionID=" + id).indexOf("?op=export&sessionID=" + id + "&format=pdf") > 0);
		assertEquals("false", text("op=flash_getflashprintsetting"));
		int pages = Integer.parseInt(text("op=flash_getpagecount&sessionID=" + id));
		assertTrue(pages >= 1);
		// The first three bytes are the SWF signature: FWS for an uncompressed file, CWS for a
		// compressed one.
		String swf = new String(get("op=flash_print&pn=0&sessionID=" + id).body, 0, 3, "ISO-8859-1");
		assertTrue(swf, swf.equals("FWS") || swf.equals("CWS"));
		assertTrue(ImageIO.read(new ByteArrayInputStream(get("op=png_print&pn=0&sessionID=" + id).body)).getWidth() > 100);
		assertTrue(text("op=fr_applet_load&sessionID=" + id).indexOf("com.fr.view.PrintApplet") > 0);
		// The applet print reply is a stream of serialized objects: the report settings, then a
		// list with one entry per page, so its size must equal the Flash page count.
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(get("op=fr_applet_print&sessionID=" + id).body));
		assertTrue(in.readObject() instanceof ReportSettings);
		assertEquals(pages, ((List) in.readObject()).size());

		// no session id
		assertEquals("error_1", text("op=fr_checkpdfprint"));
		assertEquals("done", text("op=flash_print"));
	}

	/** The parameters of a request, passed on as a query string, keep their values whole. */
	@Test
	public void sessionIDParameterStringEncodesValues() throws Exception {
		final Properties parameters = new Properties();
		parameters.put("op", "view");
		parameters.put("title", "Q&A=1");
		// The proxy answers getParameterNames and getParameter from the Properties and returns
		// null for every other method.
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[]{HttpServletRequest.class}, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				if ("getParameterNames".equals(method.getName())) {
					return parameters.keys();
				}
				return "getParameter".equals(method.getName()) ? parameters.get(args[0]) : null;
			}
		});
		// op is left out and title is URL-encoded, so Q&A=1 becomes Q%26A%3D1 and cannot split
		// into two parameters.
		assertEquals("&title=Q%26A%3D1", WebUtils.createSessionIDParameterString(req));
	}

	/** W7: the report mailed as an attachment through the SMTP server of the config. */
	@Test
	public void email() throws Exception {
		String id = session("grouped.cpt");
		// Counting the messages first lets the new one be found at index before, whatever the
		// other mail test has already sent.
		int before = smtp.getReceivedMessages().length;
		String html = text("op=email&sessionID=" + id + "&format=Excel&to=boss@localhost&from=report@localhost&subject=Sales&message=Attached");
		assertTrue(html, html.indexOf("Send successfully") >= 0);
		// Waits up to ten seconds for the total count to reach before + 1, since delivery may
		// finish after the HTTP reply.
		assertTrue(smtp.waitForIncomingEmail(10000, before + 1));
		MimeMessage mail = smtp.getReceivedMessages()[before];
		assertEquals("Sales", mail.getSubject());
		MimeMultipart parts = (MimeMultipart) mail.getContent();
		// Body part 0 holds the message text and part 1 the Excel attachment.
		assertEquals("Attached", parts.getBodyPart(0).getContent());
		assertEquals("report.xls", parts.getBodyPart(1).getFileName());
		HSSFWorkbook xls = new HSSFWorkbook(parts.getBodyPart(1).getInputStream());
		assertEquals("Region", xls.getSheetAt(0).getRow(0).getCell((short) 0).getRichStringCellValue().getString());

		// a format with no exporter is a failure, not an empty attachment
		html = text("op=email&sessionID=" + id + "&format=HTML&to=boss@localhost&from=report@localhost&subject=Sales&message=Attached");
		assertTrue(html, html.indexOf("Cannot recognize the specifed export format:HTML") >= 0 && html.indexOf("Send successfully") < 0);

		// no address to send to
		html = text("op=email&sessionID=" + id + "&format=Excel&subject=Sales&message=Attached");
		assertTrue(html, html.indexOf("Send failed") >= 0);
	}

	/** W8: page setup read and written, mail, print server and Acrobat Reader dialogs. */
	@Test
	public void dialogs() throws Exception {
		String id = session("grouped.cpt");
		String html = text("op=dialog_readPageSetupDialog&sessionID=" + id);
		assertTrue(html, html.indexOf("<option value=\"A4\" selected>") > 0);
		// Submitting orientation 1 and topmargin 25.4 changes the session's page setup, and
		// reading the dialog again shows orientation 1 checked and the top margin as 1.
		assertEquals("ok", form("op=dialog_submitPageSetupDialog&sessionID=" + id, "orientation=1&topmargin=25.4").text().trim());
		html = text("op=dialog_readPageSetupDialog&sessionID=" + id);
		assertTrue(html, html.indexOf("value=\"1\" checked") > 0 && html.indexOf("name=\"topmargin\" value=\"1\"") > 0);

		html = text("op=dialog_readEmailDialog&sessionID=" + id);
		assertTrue(html, html.indexOf("dialog_submitEmailDialog") > 0 && html.indexOf("sessionID=" + id) > 0);
		int before = smtp.getReceivedMessages().length;
		assertEquals("true", form("op=dialog_submitEmailDialog&sessionID=" + id,
				"format=PDF&to=boss@localhost&from=report@localhost&subject=Dialog&message=Hi").text().trim());
		assertTrue(smtp.waitForIncomingEmail(10000, before + 1));
		// The PDF attachment is named after the template, grouped.pdf.
		assertTrue(GreenMailUtil.getWholeMessage(smtp.getReceivedMessages()[before]).indexOf("filename=grouped.pdf") > 0);

		html = text("op=dialog_readPrintServerDialog&pn=0&sessionID=" + id);
		assertTrue(html, html.indexOf("<select name='serverPrinter'") > 0);
		assertTrue(text("op=dialog_acrobatReaderDialog&sessionID=" + id).indexOf("Adobe Reader") > 0);

		// an unknown session id
		assertTrue(text("op=dialog_readPageSetupDialog&sessionID=nosuch").indexOf("\"nosuch\" time out") >= 0);
	}

	/** The JS and CSS imports of the report's web attributes, linked from the report page. */
	@Test
	public void pageLinksImports() throws Exception {
		String html = text("reportlet=grouped.cpt");
		// The placeholder in the configured imports appears as /ReportServer in the page's script
		// and link tags.
		assertTrue(html, html.indexOf("<script type=\"text/javascript\" src=\"/ReportServer?op=resource&resource=/x.js\">") >= 0);
		assertTrue(html, html.indexOf("href=\"/ReportServer?op=resource&resource=/x.css\">") >= 0);
	}

	/** W9: the dictionary of a parameter's combo box editor. */
	@Test
	public void dictionary() throws Exception {
		String id = session("dict.cpt");
		String html = text("op=param&sessionID=" + id);
		// The parameter form refers to the combo box dictionary as op dict_0, index 0 among the
		// session's dictionaries.
		assertTrue(html, html.indexOf("&op=dict_0") > 0);
		// Without a key or query every value and text pair is listed, in the order set by ORDER BY
		// 1.
		assertEquals("[{value:\"East\",text:\"EAST\"},{value:\"North\",text:\"NORTH\"},{value:\"South\",text:\"SOUTH\"},{value:\"West\",text:\"WEST\"}]",
				text("op=dict_0&sessionID=" + id));
		// With a key the reply is the text for that one value: West gives WEST.
		assertEquals("WEST", text("op=dict_0&key=West&sessionID=" + id));
		// The query carries a formula under __fm__; because it equals the template's filter, East
		// is removed.
		String query = URLEncoder.encode("{__fm__:'=$$$ != \"East\"'}", "UTF-8");
		assertEquals("[{value:\"North\",text:\"NORTH\"},{value:\"South\",text:\"SOUTH\"},{value:\"West\",text:\"WEST\"}]",
				text("op=dict_0&sessionID=" + id + "&query=" + query));
		// a formula that is not the template's filter is not evaluated: the whole dictionary is listed
		query = URLEncoder.encode("{__fm__:'=$$$ != \"West\"'}", "UTF-8");
		assertEquals("[{value:\"East\",text:\"EAST\"},{value:\"North\",text:\"NORTH\"},{value:\"South\",text:\"SOUTH\"},{value:\"West\",text:\"WEST\"}]",
				text("op=dict_0&sessionID=" + id + "&query=" + query));
		// a dictionary the session does not have
		assertEquals("[]", text("op=dict_7&sessionID=" + id));
	}
}
