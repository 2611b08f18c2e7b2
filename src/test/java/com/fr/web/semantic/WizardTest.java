package com.fr.web.semantic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fr.data.DatasourceManager;
import com.fr.data.Semantic;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.web.ServerTestSupport;

import java.io.File;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * W15: group and cross wizard reports made, saved, listed, opened and deleted through the
 * semantic ops, over a copy of the sample whose table data "sales" gives its columns semantic
 * names, and with a connection "semantic" to the database that keeps the wizard reports.
 */
public class WizardTest extends ServerTestSupport {

	@BeforeClass
	public static void startServer() throws Exception {
		File webapp = copySampleWebApp();
		File file = new File(webapp, "WEB-INF/resources/datasource.xml");
		DatasourceManager datasource = new DatasourceManager();
		datasource.readXMLFile(file);
		datasource.putConnection("semantic", new JDBCDatabaseConnection("org.h2.Driver",
				"jdbc:h2:mem:wizard;DB_CLOSE_DELAY=-1", "sa", ""));
		DBTableData sales = (DBTableData) datasource.getTableData("sales");
		Semantic semantic = new Semantic();
		semantic.putColumnSemantic("REGION", "Area");
		semantic.putColumnSemantic("PRODUCT", "Fruit");
		semantic.putColumnSemantic("AMOUNT", "Sales");
		sales.setSemantic(semantic);
		datasource.putTableData("sales", sales);
		datasource.writeXMLFile(file);
		startServer(webapp);
	}

	private static String cell(String tag, String column, int summary) {
		return "<" + tag + "><WCellAttr tableDataName=\"sales\" columnName=\"" + column
				+ "\" order=\"1\" summary=\"" + summary + "\"/></" + tag + ">";
	}

	private static String save(String op, String name, String xml) throws Exception {
		String body = "op=" + op + "&name=" + name + "&semanticRpt=" + URLEncoder.encode(xml, "UTF-8");
		Response r = post("", "application/x-www-form-urlencoded", body.getBytes("UTF-8"));
		assertEquals(200, r.status);
		return r.text();
	}

	private static String csv(String name) throws Exception {
		return get("reportlet=com.fr.web.semantic.ViewSemanticDSReportlet&format=csv&name=" + name).text();
	}

	@Test
	public void groupAndCrossReports() throws Exception {
		String manage = get("op=semantic").text();
		assertTrue(manage, manage.indexOf("<title>Wizard reports</title>") >= 0 && manage.indexOf("semantic_delete") > 0);
		// the wizard pages' columns (op=td) are the data sets of the sample user's role, logged in by
		// ServerTestSupport; that role, admin, sees the reportlets
		String td = get("op=td").text();
		assertTrue(td, td.indexOf("<span tdName=\"sales\">Area</span>") >= 0);
		assertTrue(get("reportlet=grouped.cpt").text().indexOf("FR.PagePane") >= 0);
		assertTrue(get("op=semantic_group&name=byArea").text().indexOf("value=\"byArea\"") > 0);

		// grouped by area, each area's sales listed and then summed
		save("semantic_group_save", "byArea", "<GroupWizardRpt><IndexGroup><IndexGroupAttr index=\"0\"/>"
				+ "<IndexSummary><IndexSummaryAttr index=\"1\" functionIndex=\"1\"/></IndexSummary></IndexGroup>"
				+ cell("WizardCellElement", "Area", 0) + cell("WizardCellElement", "Sales", 0) + "</GroupWizardRpt>");
		// area down, fruit across, the sum of the sales of each
		save("semantic_cross_save", "cross", "<CrossWizardRpt>" + cell("RowWizardCellElement", "Area", 0)
				+ cell("ColumnWizardCellElement", "Fruit", 0) + cell("SummaryWizardCellElement", "Sales", 1)
				+ "</CrossWizardRpt>");

		manage = get("op=semantic").text();
		assertTrue(manage, manage.indexOf("<td>byArea</td>") > 0 && manage.indexOf("<td>cross</td>") > 0);
		String group = get("op=semantic_open&name=byArea").text();
		assertTrue(group, group.indexOf("<title>Group report</title>") > 0 && group.indexOf("'true' == 'true'") > 0);
		assertTrue(get("op=semantic_open&name=cross").text().indexOf("<title>Cross report</title>") > 0);
		assertTrue(get("op=semantic_open_xml&name=cross").text().startsWith("<CrossWizardRpt>"));

		String byArea = csv("byArea");
		String cross = csv("cross");
		assertTrue(byArea, byArea.startsWith("Area,Sales"));
		assertTrue(byArea, byArea.indexOf("," + sum("East", null)) > 0);
		assertTrue(cross, cross.indexOf("East," + sum("East", "Apple") + "," + sum("East", "Pear")) > 0);

		// deleted: gone from the list, and its reportlet is an empty report
		get("op=semantic_delete&name=cross");
		assertTrue(get("op=semantic").text().indexOf("<td>cross</td>") < 0);
		assertEquals("", csv("cross").trim());
		assertEquals("", get("op=semantic_open&name=cross").text());
	}

	@Test
	public void listingGivesAVisitorNoRole() throws Exception {
		get("op=fs_u_logout");
		try {
			assertTrue(get("op=semantic").text().indexOf("<title>Wizard reports</title>") >= 0);
			// not logged in, so no role that may see the reportlets
			assertTrue(get("reportlet=grouped.cpt").text().indexOf("<h3>No privilege</h3>") >= 0);
		} finally {
			get("op=fs_u_login&uid=admin&pwd=admin");
		}
	}

	private static int sum(String region, String product) throws Exception {
		Connection conn = new NameDatabaseConnection("sample").createConnection();
		try {
			PreparedStatement ps = conn.prepareStatement("SELECT SUM(AMOUNT) FROM SALES WHERE REGION = ? AND PRODUCT LIKE ?");
			ps.setString(1, region);
			ps.setString(2, product == null ? "%" : product);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		} finally {
			conn.close();
		}
	}
}
