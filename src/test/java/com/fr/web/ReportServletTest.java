package com.fr.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fr.base.FRContext;
import com.fr.base.core.FRCoreContext;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.web.core.ServerEnv;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * ReportServlet in Jetty over the sample web application (src/main/webapp): start, the paged and
 * sheet views, several reportlets in one page, and the utility ops.
 */
public class ReportServletTest extends ServerTestSupport {

	/** W1: init made the server's Env over WEB-INF, and the managers read WEB-INF/resources. */
	@Test
	public void startReadsTheWebApplication() throws Exception {
		// The same FRContext as the servlet's, because the web app loads the engine from the test
		// class path.
		assertTrue(FRContext.getCurrentEnv() instanceof ServerEnv);
		assertEquals("UTF-8", FRContext.getConfigManager().getServerCharset());
		assertNotNull(FRContext.getDatasourceManager().getConnection("sample"));
		assertEquals("ReportServer installed successfully!", get("op=test").text().trim());
	}

	/** W2: the page of a reportlet, then its pages one by one from op=page_content. */
	@Test
	public void pagedView() throws Exception {
		Response page = get("reportlet=grouped.cpt");
		assertEquals(200, page.status);
		// The id is read from the page's FR.SessionMgr.register call.
		String sessionID = sessionID(page.text());
		assertTrue(page.text().indexOf("new FR.PagePane('" + sessionID + "')") >= 0);
		assertTrue(page.text().indexOf("mainEl.gotoNextPage") >= 0);

		// pn is zero-based; currentPageIndex answers the same numbering.
		String first = get("op=page_content&sessionID=" + sessionID + "&pn=0").text();
		assertTrue(first.indexOf("currentPageIndex=0;") >= 0);
		assertTrue(first.indexOf("reportTotalPage=3;") >= 0);
		// grouped: the region is one cell over the rows of its sales
		assertEquals(1, count(first, ">East<"));
		assertTrue(first.indexOf(">Region<") >= 0);

		String second = get("op=page_content&sessionID=" + sessionID + "&pn=1").text();
		assertTrue(second.indexOf("currentPageIndex=1;") >= 0);
		// All of East's rows are on the first page.
		assertFalse(second.indexOf(">East<") >= 0);

		// a page past the end answers the last one, which ends with the total of all sales
		String last = get("op=page_content&sessionID=" + sessionID + "&pn=99").text();
		assertTrue(last.indexOf("currentPageIndex=2;") >= 0);
		assertTrue(last.indexOf(">Total<") >= 0);
		// Summed from the database, so the assertion holds if the sample data change.
		assertTrue(last.indexOf(">" + totalAmount() + "<") >= 0);
	}

	/** W2: the chart of a page is an image that op=page_image draws. */
	@Test
	public void pageImage() throws Exception {
		String sessionID = sessionID(get("reportlet=chart.cpt").text());
		String content = get("op=page_content&sessionID=" + sessionID + "&pn=0").text();
		Matcher m = Pattern.compile("op=page_image&sessionID=" + sessionID + "&imageIndex=(\\d+)").matcher(content);
		assertTrue(m.find());

		// group() is the whole matched query, image index included.
		Response image = get(m.group());
		assertEquals("image/png", image.contentType);
		BufferedImage png = ImageIO.read(new ByteArrayInputStream(image.body));
		// the chart fills its cell: 6 columns of 72 px, 16 rows of 19 px
		assertEquals(6 * 72, png.getWidth());
		assertEquals(16 * 19, png.getHeight());
	}

	/** W3: the sheet view answers the whole sheet at once. */
	@Test
	public void sheetView() throws Exception {
		Response page = get("reportlet=grouped.cpt&op=sheet");
		String sessionID = sessionID(page.text());
		assertTrue(page.text().indexOf("new FR.SheetPane('" + sessionID + "')") >= 0);

		String sheet = get("op=sheet_content&sessionID=" + sessionID + "&reportIndex=0").text();
		assertTrue(sheet.indexOf("id=\"sheet-0\"") >= 0);
		assertEquals(1, count(sheet, ">East<"));
		assertEquals(1, count(sheet, ">South<"));
		assertTrue(sheet.indexOf(">" + totalAmount() + "<") >= 0);
	}

	/** W17: two reportlets in one page, each computed with its own parameters. */
	@Test
	public void reportletsInOnePage() throws Exception {
		String reportlets = "({reportlet:chart.cpt},{reportlet:parameter.cpt,region:West})";
		// Braces and commas in the reportlets value must be URL-encoded.
		String sessionID = sessionID(get("reportlets=" + URLEncoder.encode(reportlets, "UTF-8")).text());

		String chart = get("op=page_content&sessionID=" + sessionID + "&pn=0").text();
		// One page per reportlet: pn=0 is the chart, pn=1 is parameter.cpt.
		assertTrue(chart.indexOf("reportTotalPage=2;") >= 0);
		assertTrue(chart.indexOf("op=page_image") >= 0);

		String west = get("op=page_content&sessionID=" + sessionID + "&pn=1").text();
		assertTrue(west.indexOf(">Sales of West<") >= 0);
		assertTrue(west.indexOf(">West<") >= 0);
		// The region given in the reportlets value replaces the parameter's default East.
		assertFalse(west.indexOf(">East<") >= 0);
	}

	/** W19: a session made by getSessionID lives until closesessionid; then it has timed out. */
	@Test
	public void sessionLifecycle() throws Exception {
		String sessionID = get("op=getSessionID&reportlet=grouped.cpt").text().trim();
		assertTrue(FRCoreContext.getSessionIDMap().containsKey(sessionID));
		// __conn__ answers ok while the session lives and timeout after it is closed.
		assertEquals("ok", get("op=__conn__&sessionID=" + sessionID).text());
		assertTrue(get("op=page_content&sessionID=" + sessionID + "&pn=0").text().indexOf(">Region<") >= 0);

		assertEquals("ok", get("op=closesessionid&sessionID=" + sessionID).text());
		assertFalse(FRCoreContext.getSessionIDMap().containsKey(sessionID));
		assertEquals("timeout", get("op=__conn__&sessionID=" + sessionID).text());
		String closed = get("op=page_content&sessionID=" + sessionID + "&pn=0").text();
		assertTrue(closed.indexOf("<title>Error</title>") >= 0);
		assertTrue(closed.indexOf("SessionID: \"" + sessionID + "\" time out.") >= 0);
	}

	/** An unknown reportlet gives the error page and leaves no session. */
	@Test
	public void unknownReportlet() throws Exception {
		// The server is shared by the whole class, so the count is compared with the one before
		// the request, not with zero.
		int sessions = FRCoreContext.getSessionIDMap().size();
		String error = get("reportlet=nosuch.cpt").text();
		assertTrue(error.indexOf("<title>Error</title>") >= 0);
		assertTrue(error.indexOf("nosuch.cpt") >= 0);
		assertEquals(sessions, FRCoreContext.getSessionIDMap().size());
	}

	/** W19: resource, appserver_config, __treeview__, __env_resource__, utils_*, reg, and an unknown op. */
	@Test
	public void utilityOps() throws Exception {
		Response png = get("op=resource&resource=/com/fr/web/images/first.png");
		assertEquals("image/png", png.contentType);
		assertNotNull(ImageIO.read(new ByteArrayInputStream(png.body)));
		// The _toolbaricon suffix turns the PNG into a 16 px wide GIF.
		Response icon = get("op=resource&resource=/com/fr/web/images/first.png_toolbaricon&disabled=true");
		assertEquals("image/gif", icon.contentType);
		assertEquals(16, ImageIO.read(new ByteArrayInputStream(icon.body)).getWidth());
		Response script = get("op=resource&resource=/com/fr/web/core/tpl_page_script.js");
		assertTrue(script.contentType.startsWith("application/x-javascript"));
		assertTrue(script.text().indexOf("FR.PagePane") >= 0);

		assertTrue(get("op=appserver_config").text().indexOf("Max memory:") >= 0);

		String tree = get("op=__treeview__").text();
		assertTrue(tree.indexOf("{text:'grouped.cpt',dir:'grouped.cpt'}") >= 0);
		assertTrue(tree.indexOf("dir:'fill.cpt'") >= 0);

		assertTrue(get("op=__env_resource__&resource=reportlets/grouped.cpt").text().indexOf("<WorkBook>") >= 0);
		// nothing outside the Env's directory
		assertEquals(0, get("op=__env_resource__&resource=reportlets/../web.xml").body.length);

		assertEquals("[{\"text\":\"sales\",\"value\":\"sales\"}]", get("op=utils_servertabledataname").text());
		String columns = get("op=utils_servertabledatacolumn&name=sales").text();
		assertTrue(columns.indexOf("{\"text\":\"REGION\",\"value\":\"REGION\"}") >= 0);
		assertTrue(columns.indexOf("{\"text\":\"AMOUNT\",\"value\":\"AMOUNT\"}") >= 0);

		// no licence ships: the registration page shows the unregistered notice and loads its form
		assertTrue(get("op=reg").text().indexOf("not registered") >= 0);
		assertTrue(get("op=reg_load").text().indexOf("fr_reg_form") >= 0);

		assertEquals("Unresolvable Operation:nosuchop", get("op=nosuchop").text().trim());
	}

	private static String sessionID(String page) {
		Matcher m = Pattern.compile("FR.SessionMgr.register\\('([^']+)'").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	private static int count(String text, String part) {
		int n = 0;
		// Starting each search one past the last match counts overlapping matches too.
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}

	/** The total of all sales, read from the sample database itself. */
	private static int totalAmount() throws Exception {
		Connection conn = new NameDatabaseConnection("sample").createConnection();
		try {
			ResultSet rs = conn.createStatement().executeQuery("SELECT SUM(AMOUNT) FROM SALES");
			rs.next();
			// SUM over no rows is SQL NULL, which getInt gives as 0.
			return rs.getInt(1);
		} finally {
			conn.close();
		}
	}
}
