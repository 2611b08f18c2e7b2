package com.fr.web;

import com.fr.base.XMLFileManager;
import com.fr.chart.Title;
import com.fr.chart.core.ChartPainter;
import com.fr.data.DatasourceManager;
import com.fr.data.UpdateInsertDBColumn;
import com.fr.data.condition.CommonCondition;
import com.fr.data.core.Compare;
import com.fr.data.core.define.ChartDataDefinition;
import com.fr.data.core.define.ChartSummaryColumn;
import com.fr.data.core.define.SortColumn;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.data.impl.NameTableData;
import com.fr.data.util.function.SumFunction;
import com.fr.report.CellElement;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.NumberCellEditorDef;
import com.fr.report.cellElement.TextCellEditorDef;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.FunctionGrouper;
import com.fr.report.io.TemplateExporter;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.FunctionManager;
import com.fr.report.write.BuiltInSQLSubmiter;
import com.fr.web.face.FaceManager;
import com.fr.web.privilege.FileFrag;
import com.fr.web.privilege.PrivilegeManager;
import com.fr.web.privilege.Role;
import com.fr.web.privilege.User;
import com.fr.web.privilege.core.impl.DefaultRole;
import com.fr.web.privilege.core.impl.DefaultUser;
import com.fr.web.schedule.ScheduleManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Writes the sample web application's config files (WEB-INF/resources) with the managers' own
 * writeXML, and its sample templates (WEB-INF/reportlets) with the engine's template writer.
 * Run it from the project root after changing it, and commit what it writes:
 * <pre>java -cp ... com.fr.web.SampleWebAppWriter [src/main/webapp]</pre>
 */
public class SampleWebAppWriter {
	/** The connection to the sample database, as datasource.xml names it. */
	public static final String CONNECTION = "sample";
	/**
	 * An H2 database, kept in memory while the server runs, that makes itself from sample.sql when a
	 * connection opens. The script's path is from the server's working directory (the project root
	 * for mvn jetty:run and the tests). In memory, so that several servers (a test run beside
	 * mvn jetty:run) do not lock each other out of one database file.
	 */
	public static final String SAMPLE_URL = "jdbc:h2:mem:sample;DB_CLOSE_DELAY=-1;"
			+ "INIT=RUNSCRIPT FROM 'src/main/webapp/WEB-INF/resources/sample.sql'";

	public static void main(String[] args) throws Exception {
		// args[0] is the web application directory; without it, the path is relative to the
		// working directory.
		File webINF = new File(args.length > 0 ? args[0] : "src/main/webapp", "WEB-INF");
		File resources = new File(webINF, "resources");
		File reportlets = new File(webINF, "reportlets");
		// Created first, so a fresh checkout can be written into.
		resources.mkdirs();
		reportlets.mkdirs();

		ConfigManager config = new ConfigManager();
		config.setServerCharset("UTF-8");
		writeManager(config, new File(resources, "config.xml"));

		DatasourceManager datasource = new DatasourceManager();
		// With DB_CLOSE_DELAY=-1 the in-memory database lasts while the JVM runs. H2 runs INIT at
		// every new connection, so sample.sql must tolerate being run again.
		datasource.putConnection(CONNECTION, new JDBCDatabaseConnection("org.h2.Driver", SAMPLE_URL, "sa", ""));
		// the wizard reports (op=semantic) are kept in the sample database too
		datasource.putConnection("semantic", new JDBCDatabaseConnection("org.h2.Driver", SAMPLE_URL, "sa", ""));
		datasource.putTableData("sales", new DBTableData(new NameDatabaseConnection(CONNECTION),
				"SELECT REGION, PRODUCT, AMOUNT FROM SALES ORDER BY ID"));
		writeManager(datasource, new File(resources, "datasource.xml"));

		// privileges on, as op=td (the wizard's column list) wants a logged-in user; op=semantic puts
		// the session in the role "admin", which may use the data set sales and the reportlets
		PrivilegeManager privilege = new PrivilegeManager();
		privilege.setUsePrivilege(true);
		Role role = new DefaultRole();
		role.setName("admin");
		role.getPrivilege().addView(new FileFrag("/", true));
		role.getPrivilege().addServerDS("sales");
		privilege.addRole(role);
		User admin = new DefaultUser();
		admin.setID("admin");
		admin.setName("admin");
		// ServerTestSupport logs in with uid=admin and pwd=admin; the two must match.
		admin.setPassword("admin");
		admin.setOrgID("0001");
		admin.setOrgNames(new String[]{"Company"});
		admin.addRoleName("admin");
		privilege.addUser(admin);
		// LDAP (off) asks the stand-in stubs/.../ActiveDirectoryStandIn.java at its default address
		privilege.getLdapConfigure().setLdapURL("ldap://127.0.0.1:10389/dc=example,dc=com");
		writeManager(privilege, new File(resources, "privilege.xml"));
		writeManager(new ScheduleManager(), new File(resources, "schedule.xml"));
		writeManager(new FaceManager(), new File(resources, "face.xml"));
		writeManager(new FunctionManager(), new File(resources, "functions.xml"));

		// The file names are the reportlet names the server tests request.
		writeTemplate(groupedReport(), new File(reportlets, "grouped.cpt"));
		writeTemplate(parameterReport(), new File(reportlets, "parameter.cpt"));
		writeTemplate(chartReport(), new File(reportlets, "chart.cpt"));
		writeTemplate(fillReport(), new File(reportlets, "fill.cpt"));
	}

	/**
	 * Sales grouped by region: one region cell over the lines of its sales, and the region's total.
	 */
	static WorkBook groupedReport() {
		WorkBook book = new WorkBook();
		WorkSheet sheet = new WorkSheet();
		book.addReport(sheet);
		book.putTableData("orders", new DBTableData(new NameDatabaseConnection(CONNECTION),
				"SELECT ID, REGION, PRODUCT, AMOUNT FROM SALES ORDER BY REGION, ID"));
		header(sheet, new String[]{"Region", "Order", "Product", "Amount"});
		// REGION alone is grouped, one cell per region; the other columns list one cell per
		// record.
		sheet.addCellElement(down(0, 1, column("orders", "REGION", false)));
		sheet.addCellElement(down(1, 1, column("orders", "ID", true)));
		sheet.addCellElement(down(2, 1, column("orders", "PRODUCT", true)));
		sheet.addCellElement(down(3, 1, column("orders", "AMOUNT", true)));
		sheet.addCellElement(new CellElement(2, 2, "Total"));
		// D2 is column 3, row 1 (zero-based): the expanding amount cell the total sums.
		sheet.addCellElement(new CellElement(3, 2, new Formula("=SUM(D2)")));
		return book;
	}

	/**
	 * The sales of the region given by the parameter "region" (East when none is given).
	 */
	static WorkBook parameterReport() {
		WorkBook book = new WorkBook();
		WorkSheet sheet = new WorkSheet();
		book.addReport(sheet);
		book.getReportParameterAttr().addParameter(new Parameter("region", "East"));
		sheet.addCellElement(new CellElement(0, 0, new Formula("=\"Sales of \" + $region")));
		// The header starts at row 1, because row 0 holds the title formula.
		header(sheet, 1, new String[]{"Region", "Product", "Amount"});
		DSColumn region = column("sales", "REGION", true);
		// Keeps only the sales whose REGION equals the parameter.
		region.setCondition(new CommonCondition("REGION", Compare.EQUALS, new Formula("=$region")));
		sheet.addCellElement(down(0, 2, region));
		sheet.addCellElement(down(1, 2, column("sales", "PRODUCT", true)));
		sheet.addCellElement(down(2, 2, column("sales", "AMOUNT", true)));
		return book;
	}

	/**
	 * A bar chart of the amounts summed by region.
	 */
	static WorkBook chartReport() {
		WorkBook book = new WorkBook();
		WorkSheet sheet = new WorkSheet();
		book.addReport(sheet);
		sheet.addCellElement(new CellElement(0, 0, "Amount by region"));
		ChartPainter chart = new ChartPainter(new ChartDataDefinition(new NameTableData("sales"),
				new SortColumn[]{new SortColumn("REGION")},
				new ChartSummaryColumn[]{new ChartSummaryColumn("AMOUNT", new SumFunction())}));
		chart.setTitle(new Title("Amount by region"));
		// Column 0, row 1, 6 columns wide and 16 rows high. ReportServletTest expects the image to
		// be 6 × 72 by 16 × 19 px.
		sheet.addCellElement(new CellElement(0, 1, 6, 16, chart));
		return book;
	}

	/**
	 * The first ten sales, their product and amount editable; the built-in SQL submiter writes them
	 * back to the SALES table by ID.
	 */
	static WorkBook fillReport() {
		WorkBook book = new WorkBook();
		WorkSheet sheet = new WorkSheet();
		book.addReport(sheet);
		book.putTableData("orders", new DBTableData(new NameDatabaseConnection(CONNECTION),
				"SELECT ID, REGION, PRODUCT, AMOUNT FROM SALES WHERE ID <= 10 ORDER BY ID"));
		header(sheet, new String[]{"Order", "Region", "Product", "Amount"});
		sheet.addCellElement(down(0, 1, column("orders", "ID", true)));
		sheet.addCellElement(down(1, 1, column("orders", "REGION", true)));
		CellElement product = down(2, 1, column("orders", "PRODUCT", true));
		product.setCellEditorDef(new TextCellEditorDef());
		sheet.addCellElement(product);
		CellElement amount = down(3, 1, column("orders", "AMOUNT", true));
		amount.setCellEditorDef(new NumberCellEditorDef());
		sheet.addCellElement(amount);

		BuiltInSQLSubmiter submiter = new BuiltInSQLSubmiter();
		submiter.setDBName(CONNECTION);
		submiter.getUpdateInsertRow().setTableName("SALES");
		// The cells given are where the data columns start: A2 (ID), C2 (PRODUCT) and D2 (AMOUNT).
		// REGION in B2 is not written back.
		submiter.getUpdateInsertRow().addUpdateInsertDBColumn(new UpdateInsertDBColumn("ID", com.fr.base.ColumnRow.valueOf(0, 1), true, false));
		submiter.getUpdateInsertRow().addUpdateInsertDBColumn(new UpdateInsertDBColumn("PRODUCT", com.fr.base.ColumnRow.valueOf(2, 1), false, false));
		submiter.getUpdateInsertRow().addUpdateInsertDBColumn(new UpdateInsertDBColumn("AMOUNT", com.fr.base.ColumnRow.valueOf(3, 1), false, false));
		book.getReportWriteAttr().addSubmiter(submiter);
		return book;
	}

	private static void header(WorkSheet sheet, String[] titles) {
		header(sheet, 0, titles);
	}

	private static void header(WorkSheet sheet, int row, String[] titles) {
		for (int i = 0; i < titles.length; i++) {
			// Column first, then row, as in every CellElement here.
			sheet.addCellElement(new CellElement(i, row, titles[i]));
		}
	}

	/**
	 * A data column: grouped (equal values in one cell) or listed (one cell per record).
	 */
	private static DSColumn column(String dsName, String columnName, boolean list) {
		DSColumn column = new DSColumn();
		column.setDSName(dsName);
		column.setColumnName(columnName);
		// When list is false, the column keeps its default grouper, which groups equal values.
		if (list) {
			FunctionGrouper grouper = new FunctionGrouper();
			grouper.setDivideMode(FunctionGrouper.LIST_MODE);
			column.setGrouper(grouper);
		}
		return column;
	}

	/**
	 * A cell that expands from top to bottom.
	 */
	private static CellElement down(int column, int row, Object value) {
		CellElement cell = new CellElement(column, row, value);
		CellExpandAttr expandAttr = new CellExpandAttr();
		expandAttr.setDirection((byte) 0);
		cell.setCellExpandAttr(expandAttr);
		return cell;
	}

	private static void writeManager(XMLFileManager manager, File file) throws Exception {
		manager.writeOutputStreamXML(new FileOutputStream(file));
	}

	private static void writeTemplate(WorkBook book, File file) throws Exception {
		OutputStream out = new FileOutputStream(file);
		new TemplateExporter(out).exportReport(book);
		out.close();
	}
}
