/*
 * Checks the server's scheduled tasks end to end and the cron strings that task frequencies give.
 * Setup starts a GreenMail SMTP server and points both MailHelper and config.xml at it. It also
 * swaps the "sample" connection for an H2 file database, writes stamp.cpt and a schedule.xml whose
 * four tasks all fire at the moment held in due, and only then starts the server. The main test
 * waits for the mails, polls for the saved result folders, reads the filled row back through dbURL
 * and asks the schedule ops for their HTML. The static fields carry these values from setup to the
 * tests.
 */
package com.fr.web.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fr.base.ColumnRow;
import com.fr.data.DatasourceManager;
import com.fr.data.UpdateInsertDBColumn;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.report.CellElement;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.Formula;
import com.fr.report.io.TemplateExporter;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.report.write.BuiltInSQLSubmiter;
import com.fr.web.ConfigManager;
import com.fr.web.ServerTestSupport;
import com.fr.web.core.MailHelper;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.CronExpression;

/**
 * Schedules run by the server over a copy of the sample web application (with a database of its
 * own): its schedule.xml has four tasks, one per frequency, all due a few seconds after the start.
 * Each saves parameter.cpt for region West; the daily one also mails it, mails a note and fills
 * stamp.cpt into the database. The SMTP server is GreenMail.
 */
public class ScheduleTest extends ServerTestSupport {
	/**
	 * Task names, indexed in step with attrs in startServer; each also names a Frequency class
	 * suffix and the task's folder under schedule/.
	 */
	private static final String[] FREQUENCIES = {"Day", "Week", "Month", "Year"};
	private static GreenMail smtp;
	private static File webINF;
	private static String dbURL;
	/**
	 * The one moment all four tasks are due; the test derives the expected folder names, weeks,
	 * months and fdate from it.
	 */
	private static Calendar due;

	@BeforeClass
	public static void startServer() throws Exception {
		// Quartz reads this system property and skips its update check at start-up.
		System.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
		// Port 0 lets the SMTP socket take a free port, which the code reads back two lines down.
		smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		// The login and password match what config.xml is given below, so the server's
		// authenticated sends are accepted.
		smtp.setUser("report@localhost", "report@localhost", "secret");
		// MailHelper has no port setting (always the SMTP default): point it at GreenMail's port
		mailProperties().put("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));

		File webapp = copySampleWebApp();
		webINF = new File(webapp, "WEB-INF");
		File config = new File(webINF, "resources/config.xml");
		ConfigManager configManager = new ConfigManager();
		// config.xml is read, changed and written back before the server starts.
		configManager.readXMLFile(config);
		configManager.getReportWebAttr().setMailHost("127.0.0.1");
		configManager.getReportWebAttr().setUser("report@localhost");
		configManager.getReportWebAttr().setPassword("secret");
		configManager.writeXMLFile(config);
		// H2 keeps a file database under webapp/db and runs sample.sql when a connection opens;
		// the test opens this same URL to read the filled row.
		dbURL = "jdbc:h2:" + new File(webapp, "db").getAbsolutePath() + ";INIT=RUNSCRIPT FROM '"
				+ new File(webINF, "resources/sample.sql").getAbsolutePath() + "'";
		File datasource = new File(webINF, "resources/datasource.xml");
		DatasourceManager datasourceManager = new DatasourceManager();
		datasourceManager.readXMLFile(datasource);
		// stamp.cpt's submitter names the database "sample", so the fill action writes into this
		// H2 database.
		datasourceManager.putConnection("sample", new JDBCDatabaseConnection("org.h2.Driver", dbURL, "sa", ""));
		datasourceManager.writeXMLFile(datasource);
		writeStampTemplate(new File(webINF, "reportlets/stamp.cpt"));

		due = Calendar.getInstance();
		// Calendar carries overflow on its own, e.g. 10:59:50 plus 15 s gives hour 11, minute 0,
		// second 5.
		due.add(Calendar.SECOND, 15);
		// These are the extra Attr attributes for Day, Week, Month and Year in that order; MONTH
		// is 0-based, so March (2) is written as month='3', while DAY_OF_WEEK runs 1 (Sunday) to
		// 7.
		String[] attrs = {"", " dayOfWeek='" + due.get(Calendar.DAY_OF_WEEK) + "'", " day='" + due.get(Calendar.DAY_OF_MONTH) + "'",
				" month='" + (due.get(Calendar.MONTH) + 1) + "' day='" + due.get(Calendar.DAY_OF_MONTH) + "'"};
		StringBuffer xml = new StringBuffer("<ScheduleManager>");
		for (int i = 0; i < FREQUENCIES.length; i++) {
			xml.append("<ScheduleTask name='" + FREQUENCIES[i] + "'><Frequency class='com.fr.web.schedule.Frequency" + FREQUENCIES[i] + "'>")
					.append("<Attr" + attrs[i] + " hour='" + due.get(Calendar.HOUR_OF_DAY) + "' minute='" + due.get(Calendar.MINUTE)
							+ "' second='" + due.get(Calendar.SECOND) + "'/></Frequency>")
					.append("<ScheduleAction class='com.fr.web.schedule.ViewReportScheduleAction'><Action name='view'/>")
					.append("<ReportletInfo reporletPath='parameter.cpt' isConvertToPdf='true' isConvertToExcel='true'")
					.append((i == 0 ? " mailToAdd='boss@localhost'>" : ">") + parameters(new Parameter("region", "West")))
					.append("</ReportletInfo></ScheduleAction>");
			if (i == 0) {
				xml.append("<ScheduleAction class='com.fr.web.schedule.SendEmailScheduleAction'>")
						.append("<Action name='note' address='a@localhost; b@localhost' subject='Saved' content='See the server.'/>")
						.append("</ScheduleAction><ScheduleAction class='com.fr.web.schedule.FillReportScheduleAction'><Action name='fill'/>")
						.append("<ReportletInfo reporletPath='stamp.cpt'>" + parameters(new Parameter("product", new Formula("=\"Kiwi\""))))
						.append("</ReportletInfo></ScheduleAction>");
			}
			xml.append("</ScheduleTask>");
		}
		FileOutputStream out = new FileOutputStream(new File(webINF, "resources/schedule.xml"));
		out.write(xml.append("</ScheduleManager>").toString().getBytes("UTF-8"));
		out.close();
		// All files are in place before the server starts and reads them.
		startServer(webapp);
	}

	@AfterClass
	public static void stopMail() throws Exception {
		// MailHelper's properties are static, so the port of the stopped GreenMail is removed from
		// them.
		mailProperties().remove("mail.smtp.port");
		smtp.stop();
	}

	@Test
	public void tasksSaveMailAndFillAndTheSavedReportsCanBeViewed() throws Exception {
		// the view action's mail to boss with the pdf and the xls, and the note to a and b
		assertTrue(smtp.waitForIncomingEmail(40000, 3));
		MimeMessage[] mails = smtp.getReceivedMessages();
		assertEquals(3, mails.length);
		StringBuffer all = new StringBuffer();
		for (int i = 0; i < mails.length; i++) {
			// Each message's first recipient, subject and body go into one string, so the checks
			// below hold whatever order the mails arrive in; the note to a and b counts as two of
			// the three mails.
			all.append(mails[i].getAllRecipients()[0]).append(' ').append(mails[i].getSubject()).append(' ')
					.append(GreenMailUtil.getBody(mails[i])).append('\n');
		}
		assertTrue(all.toString(), all.indexOf("boss@localhost view") >= 0 && all.indexOf("filename=parameter") >= 0
				&& all.indexOf(".pdf") >= 0 && all.indexOf(".xls") >= 0);
		assertTrue(all.toString(), all.indexOf("a@localhost Saved") >= 0 && all.indexOf("b@localhost Saved") >= 0
				&& all.indexOf("See the server.") >= 0);

		String year = String.valueOf(due.get(Calendar.YEAR));
		String week = String.valueOf(due.get(Calendar.WEEK_OF_YEAR));
		// MM is zero-padded, e.g. March gives 03, while the week number is not padded.
		String month = new SimpleDateFormat("MM").format(due.getTime());
		File[] saved = {new File(webINF, "schedule/Day/view/day/" + new SimpleDateFormat("yyyy-MM-dd").format(due.getTime())),
				new File(webINF, "schedule/Week/view/week/" + year + "-" + week),
				new File(webINF, "schedule/Month/view/month/" + year + "-" + month), new File(webINF, "schedule/Year/view/year/" + year)};
		for (int i = 0; i < saved.length; i++) {
			// Mails can arrive before the results are written, so each folder is polled up to 100
			// × 200 ms = 20 s for its info.xml.
			for (int t = 0; t < 100 && !new File(saved[i], "info.xml").exists(); t++) {
				Thread.sleep(200);
			}
			// info.xml with the cpt, the xls and the pdf
			assertEquals(saved[i].getPath(), 4, saved[i].list().length);
		}
		Connection db = DriverManager.getConnection(dbURL, "sa", "");
		// Row 500 exists only if the fill action submitted stamp.cpt.
		ResultSet filled = db.createStatement().executeQuery("SELECT PRODUCT FROM SALES WHERE ID = 500");
		assertTrue(filled.next());
		assertEquals("Kiwi", filled.getString(1));
		db.close();

		// the forms and lists of the saved results, then a saved report itself
		String fdate = new SimpleDateFormat("MM/dd/yyyy").format(due.getTime()).replaceAll("/", "%2F");
		String select = "<select name=\"region\"><option value=\"West\">West</option>";
		// Each pair is an op query and a substring its answer must hold; a day with no results and
		// a month value that climbs out of the Month folder both answer -1.
		String[][] answers = {{"schedule&task=Day&action=view", "schedule_d_date"}, {"schedule&task=Week&action=view", "schedule_w_listyear"},
				{"schedule&task=Month&action=view", "schedule_m_listyear"}, {"schedule&task=Year&action=view", "schedule_y_listyear"},
				{"schedule_d_date&task=Day&action=view&fdate=" + fdate, select},
				{"schedule_d_date&task=Day&action=view&fdate=01%2F01%2F2001", "-1"},
				{"schedule_w_listyear&task=Week&action=view", "<option value='" + year + "' selected='selected'>"},
				{"schedule_w_listweekbyyear&task=Week&action=view&fyear=" + year, "<option value='" + week + "' selected='selected'>"},
				{"schedule_w_listparameter&task=Week&action=view&fyear=" + year + "&fweek=" + week, select},
				{"schedule_m_listyear&task=Month&action=view", "<option value='" + year + "' selected='selected'>"},
				{"schedule_m_listmonthbyyear&task=Month&action=view&fyear=" + year, "<option value='" + month + "' selected='selected'>"},
				{"schedule_m_listparameter&task=Month&action=view&fyear=" + year + "&fmonth=" + month, select},
				{"schedule_m_listparameter&task=Month&action=view&fyear=" + year + "&fmonth=..%2F..%2F..%2FDay", "-1"},
				{"schedule_y_listyear&task=Year&action=view", "<option value='" + year + "' selected='selected'>"},
				{"schedule_y_listparameter&task=Year&action=view&fyear=" + year, select}};
		for (int i = 0; i < answers.length; i++) {
			String text = get("op=" + answers[i][0]).text();
			assertTrue(answers[i][0] + "\n" + text, text.indexOf(answers[i][1]) >= 0);
		}
		// Opening the saved daily report through schedule.cpt gives a page whose sessionID is
		// needed to fetch its content.
		Matcher page = Pattern.compile("sessionID: '(\\w+)'").matcher(
				get("reportlet=schedule.cpt&_schedule=true&task=Day&action=view&region=West&fdate=" + fdate).text());
		assertTrue(page.find());
		// Page 0 must show the West data that the task's region parameter chose.
		assertTrue(get("op=page_content&pn=0&sessionID=" + page.group(1)).text().indexOf("Sales of West") >= 0);
	}

	@Test
	public void frequenciesGiveCronExpressions() throws Exception {
		// Each pair is frequency XML and its cron (second minute hour day-of-month month
		// day-of-week); Attr without a time gives 0 0 0, dayOfWeek 7 gives SAT, and an unknown
		// class falls back to midnight on the 1st of each month.
		String[][] tasks = {{"<Frequency class='x.FrequencyDay'><Attr hour='8' minute='30' second='5'/></Frequency>", "5 30 8 * * ?"},
				{"<Frequency class='x.FrequencyWeek'><Attr dayOfWeek='2' hour='8' minute='30' second='5'/></Frequency>", "5 30 8 ? * MON"},
				{"<Frequency class='x.FrequencyWeek'><Attr dayOfWeek='7'/></Frequency>", "0 0 0 ? * SAT"},
				{"<Frequency class='x.FrequencyMonth'><Attr day='31' hour='23' minute='59' second='59'/></Frequency>", "59 59 23 31 * ?"},
				{"<Frequency class='x.FrequencyYear'><Attr month='2' day='29' hour='8' minute='30' second='5'/></Frequency>", "5 30 8 29 2 ?"},
				{"<Frequency class='no.such.Frequency'/>", "0 0 0 1 * ?"}};
		for (int i = 0; i < tasks.length; i++) {
			assertEquals(tasks[i][1], readTask("<ScheduleTask>" + tasks[i][0] + "</ScheduleTask>").getFrequency().getCronExpression());
			// Quartz must also accept each expected string.
			assertTrue(CronExpression.isValidExpression(tasks[i][1]));
		}
		// the old format: type 4 is weekly at the weekday and time of timeInMillis (a Wednesday)
		Calendar wednesday = Calendar.getInstance();
		// set leaves the current milliseconds in place, which a cron string to the second ignores.
		wednesday.set(2009, Calendar.MARCH, 18, 8, 30, 5);
		assertEquals("5 30 8 ? * WED", readTask("<ScheduleTask type='4' timeInMillis='" + wednesday.getTimeInMillis() + "'/>")
				.getFrequency().getCronExpression());
	}

	/**
	 * Parses the XML with DOM and hands its root element to ScheduleTask.readXML.
	 */
	private static ScheduleTask readTask(String xml) throws Exception {
		ScheduleTask task = new ScheduleTask();
		task.readXML(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement());
		return task;
	}

	/**
	 * Serialises one parameter with ReportXMLUtils into the XML text that the schedule embeds in a
	 * ReportletInfo.
	 */
	private static String parameters(Parameter parameter) {
		StringWriter xml = new StringWriter();
		ReportXMLUtils.writeParameters(new PrintWriter(xml, true), new Parameter[]{parameter});
		return xml.toString();
	}

	/**
	 * One row to fill: sale 500 whose product is the parameter "product".
	 */
	private static void writeStampTemplate(File file) throws Exception {
		WorkBook book = new WorkBook();
		WorkSheet sheet = new WorkSheet();
		book.addReport(sheet);
		// Cells go into row 0, columns 0 to 3, in the order of columns below.
		Object[] row = {new Integer(500), "North", new Formula("=$product"), new Integer(7)};
		String[] columns = {"ID", "REGION", "PRODUCT", "AMOUNT"};
		BuiltInSQLSubmiter submiter = new BuiltInSQLSubmiter();
		submiter.setDBName("sample");
		submiter.getUpdateInsertRow().setTableName("SALES");
		for (int i = 0; i < row.length; i++) {
			sheet.addCellElement(new CellElement(i, 0, row[i]));
			// Each database column is bound to its cell (i, 0); the first flag is true only for
			// ID.
			submiter.getUpdateInsertRow().addUpdateInsertDBColumn(new UpdateInsertDBColumn(columns[i], ColumnRow.valueOf(i, 0), i == 0, false));
		}
		book.getReportWriteAttr().addSubmiter(submiter);
		FileOutputStream out = new FileOutputStream(file);
		new TemplateExporter(out).exportReport(book);
		out.close();
	}

	/**
	 * Reads MailHelper's private static mailProperties by reflection; get(null) suits a static
	 * field, and the same Properties object comes back, so put and remove change what MailHelper
	 * uses.
	 */
	private static Properties mailProperties() throws Exception {
		Field field = MailHelper.class.getDeclaredField("mailProperties");
		field.setAccessible(true);
		return (Properties) field.get(null);
	}
}
