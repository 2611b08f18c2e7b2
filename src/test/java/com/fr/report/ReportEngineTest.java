/*
 * Builds reports in code over a data set made by sales, then checks what the engine makes of them.
 * The tests cover templates written and read in XML and zip form, cell expansion and parent cells,
 * filters, sorting, top-n selection, sub-reports, cycle detection, highlights, appending rows in
 * write mode, and pagination. ds and cell create data-column cells with a given expand direction,
 * while column and xml turn a report into strings the asserts can compare. As in the painter
 * tests, FRContext's environment is a LocalEnv in a temporary folder for the whole run.
 */
package com.fr.report;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fr.base.ColumnRow;
import com.fr.base.dav.Env;
import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.KTV;
import com.fr.base.dav.LocalEnv;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.FormulaCondition;
import com.fr.data.core.Compare;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.util.function.SumFunction;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.CellWriteAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.FormulaPresent;
import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.FunctionGrouper;
import com.fr.report.cellElement.core.SelectCount;
import com.fr.report.cellElement.core.SubReport;
import com.fr.report.cellElement.core.SummaryGrouper;
import com.fr.report.core.DeathCycleException;
import com.fr.report.core.FormException;
import com.fr.report.core.FormReport;
import com.fr.report.core.RSE;
import com.fr.report.core.ReportUtils;
import com.fr.report.highlight.BackgroundHighlightAction;
import com.fr.report.highlight.DefaultHighlight;
import com.fr.report.highlight.Highlight;
import com.fr.report.highlight.HighlightGroup;
import com.fr.report.io.TemplateExporter;
import com.fr.report.io.TemplateImporter;
import com.fr.report.io.TemplateXMLExporter;
import com.fr.report.io.ZipTemplateExporter;
import com.fr.report.io.ZipTemplateImporter;
import com.fr.report.parameter.Parameter;

/**
 * The report engine: a template written and read back, computed over a data set made here, and
 * cut into pages.
 */
public class ReportEngineTest {
	/**
	 * Saved so restoreEnv can put back the global environment that setUpEnv replaces.
	 */
	private static Env oldEnv;

	@BeforeClass
	public static void setUpEnv() {
		oldEnv = FRContext.getCurrentEnv();
		File dir = new File(System.getProperty("java.io.tmpdir"), "report_engine_test_env");
		dir.mkdirs();
		FRContext.setCurrentEnv(new LocalEnv(dir.getPath()));
	}

	@AfterClass
	public static void restoreEnv() {
		FRContext.setCurrentEnv(oldEnv);
	}

	/**
	 * A cycle of five, so any run of 5k rows holds east 2k times, west 2k times and north k times.
	 * For 120 rows that is 48, 48 and 24.
	 */
	private static final String[] REGIONS = {"east", "west", "east", "north", "west"};

	/** n rows: region cycles east, west, east, north, west; amount is 1..n. */
	static EmbeddedTableData sales(int n) {
		EmbeddedTableData td = new EmbeddedTableData();
		td.addColumn("region", String.class);
		td.addColumn("amount", Integer.class);
		for (int i = 0; i < n; i++) {
			// Row i gets REGIONS[i % 5] and amount i + 1. For example, i = 3 gives north, 4.
			td.addRow(new ArrayList(Arrays.asList(new Object[]{REGIONS[i % 5], new Integer(i + 1)})));
		}
		return td;
	}

	/**
	 * The data-set name "sales" is looked up when the cell is computed. Most tests register it
	 * with putTableData, and the sub-report test registers it with the data source manager.
	 */
	static DSColumn ds(String column) {
		DSColumn d = new DSColumn();
		d.setDSName("sales");
		d.setColumn(TableDataColumn.createColumn(column));
		d.setGrouper(new FunctionGrouper());
		return d;
	}

	/**
	 * The tests pass 0 for cells that expand down and 1 for cells that expand across. The value is
	 * narrowed to a byte.
	 */
	static CellElement cell(int c, int r, Object value, int direction) {
		CellElement ce = new CellElement(c, r, value);
		CellExpandAttr attr = new CellExpandAttr();
		attr.setDirection((byte) direction);
		ce.setCellExpandAttr(attr);
		return ce;
	}

	/**
	 * Formula cells hold their computed value as the formula's result, so this unwraps it. Any
	 * other value is returned as it is.
	 */
	static Object value(CellElement ce) {
		Object v = ce.getValue();
		return v instanceof Formula ? ((Formula) v).getResult() : v;
	}

	/** The non-empty values of the cells that start in column c, top to bottom, joined by commas. */
	static String column(Report report, int c) {
		StringBuffer sb = new StringBuffer();
		for (int r = 0; r < report.getRowCount(); r++) {
			CellElement ce = report.getCellElement(c, r);
			// A merged cell is returned for every row it covers, so the origin check lists each
			// merged cell once, at its first row.
			if (ce != null && ce.getColumn() == c && ce.getRow() == r && value(ce) != null && value(ce).toString().length() > 0) {
				sb.append(sb.length() == 0 ? "" : ",").append(value(ce));
			}
		}
		return sb.toString();
	}

	/**
	 * Two reports whose exported XML strings are equal are treated as the same template by the
	 * round-trip asserts.
	 */
	static String xml(Report report) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new TemplateExporter(out).exportReport(report);
		return new String(out.toByteArray(), "UTF-8");
	}

	@Test
	public void groupedReportWrittenReadComputedAndPaginated() throws Exception {
		// A is the region group, B lists every amount under it, C sums B for each region, and B3
		// holds the grand total.
		WorkBook book = new WorkBook();
		WorkSheet sheet = new WorkSheet();
		book.addReport("sales", sheet);
		sheet.putTableData("sales", sales(120));
		sheet.addCellElement(new CellElement(0, 0, "Region"));
		sheet.addCellElement(new CellElement(1, 0, "Amount"));
		sheet.addCellElement(cell(0, 1, ds("region"), 0));
		sheet.addCellElement(cell(1, 1, ds("amount"), 0));
		// Naming A2 as C2's left parent makes C2 expand once per region, not once per amount.
		CellElement groupSum = new CellElement(2, 1, new Formula("=SUM(B2)"));
		CellExpandAttr toRegion = new CellExpandAttr();
		toRegion.setLeftParentDefault(false);
		toRegion.setLeftParentColumnRow(ColumnRow.valueOf(0, 1));
		groupSum.setCellExpandAttr(toRegion);
		sheet.addCellElement(groupSum);
		// B3 has the default parent and sits below the expanding rows. It ends up as the total of
		// all 120 amounts, placed under the last of them.
		sheet.addCellElement(new CellElement(1, 2, new Formula("=SUM(B2)")));
		// Row 1 is repeated at the top of every page. The page row counts below depend on this.
		ReportPageAttr repeat = new ReportPageAttr();
		repeat.setRepeatHeaderRowFrom(0);
		repeat.setRepeatHeaderRowTo(0);
		sheet.setReportPageAttr(repeat);
		sheet.getReportWebAttr().setPassword("s3cret");

		File cpt = File.createTempFile("grouped", ".cpt");
		cpt.deleteOnExit();
		FileOutputStream fout = new FileOutputStream(cpt);
		new TemplateXMLExporter(fout).exportReport(book);
		fout.close();
		WorkBook read = new TemplateImporter(cpt).generateWorkBook();
		String written = xml(book);
		// The workbook is written to a file, read back and exported again. Equal XML means the
		// file round trip lost nothing the exporter writes.
		assertEquals(written, xml(read));
		assertEquals("sales", read.getSheetName(0));
		// The web password does not appear as plain text in the exported XML, yet reading it back
		// restores it.
		assertTrue(written.indexOf("s3cret") < 0);
		assertEquals("s3cret", read.getReport(0).getReportWebAttr().getPassword());

		Report result = ((WorkBook) read.execute(new HashMap())).getReport(0);
		// 1 header row + 120 amount rows + 1 total row = 122.
		assertEquals(122, result.getRowCount());
		assertEquals("Region,east,west,north", column(result, 0));
		CellElement east = result.getCellElement(0, 1);
		// East covers rows 2..49 (48 rows), west rows 50..97, and north starts at row 98 with 24
		// rows.
		assertEquals(48, east.getRowSpan());
		assertEquals(24, result.getCellElement(0, 97).getRowSpan());
		// East and west totals are recomputed from REGIONS. North is the rest of 1+…+120 = 7260.
		int eastSum = 0, westSum = 0;
		for (int i = 0; i < 120; i++) {
			if (REGIONS[i % 5].equals("east")) eastSum += i + 1;
			if (REGIONS[i % 5].equals("west")) westSum += i + 1;
		}
		// the group sum stays beside its group, one per region; B keeps every row of its group
		assertEquals(eastSum + "," + westSum + "," + (7260 - eastSum - westSum), column(result, 2));
		// The first east amount is 1 (i=0) and the next is 3 (i=2). The west group begins at row
		// 50 with amount 2.
		assertEquals(new Integer(1), value(result.getCellElement(1, 1)));
		assertEquals(new Integer(3), value(result.getCellElement(1, 2)));
		assertEquals(new Integer(2), value(result.getCellElement(1, 49)));
		assertEquals(7260, ((Number) value(result.getCellElement(1, 121))).intValue());

		// A4 at 96 dpi holds 56 rows of 19 px; pages after the first repeat the header row
		List rows = new ArrayList();
		int pages = 0;
		for (Iterator it = read.execute(new HashMap()).generateReportPageIterator(); it.hasNext();) {
			ReportPage page = (ReportPage) it.next();
			pages++;
			assertEquals(pages, page.getCurrentPageNumber());
			assertEquals(3, page.getTotalPages());
			// Page 1 takes rows 1..56. Page 2 repeats the header plus 55 more rows. Page 3 repeats
			// the header plus the last 11 rows, giving 56, 56 and 12.
			rows.add(new Integer(page.getRowHeightArray().length));
			assertEquals("Region", page.toReport().getCellValue(0, 0));
			BufferedImage image = new BufferedImage(page.getPaperWidth(), page.getPaperHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			page.paint(g);
			g.dispose();
			// Over 100 dark pixels shows the page actually painted text, not only its background.
			assertTrue(darkPixels(image) > 100);
		}
		assertEquals(Arrays.asList(new Integer[]{new Integer(56), new Integer(56), new Integer(12)}), rows);
	}

	/**
	 * A pixel is dark when its three channels add up to under 300, meaning an average below 100.
	 */
	static int darkPixels(BufferedImage image) {
		int n = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				int rgb = image.getRGB(x, y);
				if (((rgb >> 16) & 255) + ((rgb >> 8) & 255) + (rgb & 255) < 300) n++;
			}
		}
		return n;
	}

	@Test
	public void expansionDirectionAndParentCells() throws Exception {
		WorkSheet down = new WorkSheet();
		down.putTableData("sales", sales(6));
		// With six rows, east gets amounts 1, 3 and 6, west gets 2 and 5, and north gets 4. This
		// is the order column B shows.
		down.addCellElement(cell(0, 0, ds("region"), 0));
		down.addCellElement(cell(1, 0, ds("amount"), 0));
		// default left parent of C1 is B1, the nearest cell expanding down on its left: one per row
		down.addCellElement(new CellElement(2, 0, new Formula("=B1*10")));
		// a value cell whose parents are none stays single and sees every row
		CellElement all = new CellElement(3, 0, new Formula("=COUNT(B1)"));
		// Turning off the default left parent without naming another leaves D1 with no left
		// parent, so COUNT sees all 6 amounts.
		CellExpandAttr none = new CellExpandAttr();
		none.setLeftParentDefault(false);
		all.setCellExpandAttr(none);
		down.addCellElement(all);
		down.addCellElement(new CellElement(0, 1, "end"));
		Report r = down.execute(new HashMap());
		// "end" is pushed down from row 2 to row 7 by the six expanded rows.
		assertEquals("east,west,north,end", column(r, 0));
		assertEquals("1,3,6,2,5,4", column(r, 1));
		assertEquals("10,30,60,20,50,40", column(r, 2));
		assertEquals("6", column(r, 3));
		assertEquals(3, r.getCellElement(0, 0).getRowSpan());
		// the rows of A1 and the row just below them touch, so they meet; a row further down does not
		assertTrue(ReportUtils.cellRCAcross(0, 3, 3, 1));
		assertFalse(ReportUtils.cellRCAcross(0, 3, 4, 1));

		// a range with an empty cell in it sums the cells that are there
		WorkSheet gap = new WorkSheet();
		gap.addCellElement(new CellElement(0, 0, new Integer(1)));
		gap.addCellElement(new CellElement(0, 2, new Integer(3)));
		gap.addCellElement(new CellElement(1, 0, new Formula("=SUM(A1:A3)")));
		// A2 is empty, so the sum is 1 + 3 = 4.
		assertEquals(4, ((Number) value(gap.execute(new HashMap()).getCellElement(1, 0))).intValue());

		WorkSheet across = new WorkSheet();
		across.putTableData("sales", sales(6));
		// The regions spread across columns B..D, which pushes "end" from C1 to E1.
		across.addCellElement(cell(1, 0, ds("region"), 1));
		across.addCellElement(new CellElement(2, 0, "end"));
		DSColumn total = ds("amount");
		SummaryGrouper sum = new SummaryGrouper();
		sum.setFunction(new SumFunction());
		total.setGrouper(sum);
		// up parent of B2 defaults to B1, which expands across
		across.addCellElement(cell(1, 1, total, 2));
		Report a = across.execute(new HashMap());
		// Expanding across adds columns, not rows.
		assertEquals(2, a.getRowCount());
		assertEquals("east", a.getCellValue(1, 0));
		assertEquals("west", a.getCellValue(2, 0));
		assertEquals("north", a.getCellValue(3, 0));
		assertEquals("end", a.getCellValue(4, 0));
		// The sum for each region comes from its own column: east 1+3+6, west 2+5, north 4.
		assertEquals(10, ((Number) a.getCellValue(1, 1)).intValue());
		assertEquals(7, ((Number) a.getCellValue(2, 1)).intValue());
		assertEquals(4, ((Number) a.getCellValue(3, 1)).intValue());

		// the cell expander writes what it expanded to out.cpt in the temporary folder
		File expandedFile = new File(System.getProperty("java.io.tmpdir"), "out.cpt");
		expandedFile.delete();
		WorkSheet rse = new WorkSheet();
		rse.putTableData("sales", sales(6));
		rse.addCellElement(cell(0, 0, ds("region"), 0));
		rse.addCellElement(cell(1, 0, ds("amount"), 0));
		// RSE is given the template and an empty parameter map. The expanded result is then read
		// back from the file it writes.
		new RSE(rse, new HashMap()).execute();
		Report expanded = new TemplateImporter(expandedFile).generateReport();
		// the root gives one row to each region
		assertEquals(3, expanded.getRowCount());
		assertEquals("west", expanded.getCellValue(0, 1));
		assertEquals("north", expanded.getCellValue(0, 2));
	}

	@Test
	public void filtersSortsAndSelection() throws Exception {
		WorkSheet sheet = new WorkSheet();
		sheet.putTableData("sales", sales(10));
		DSColumn region = ds("region");
		// Order 2 sorts regions descending, giving west, north, east.
		region.setOrder(2);
		sheet.addCellElement(cell(0, 0, region, 0));
		DSColumn amount = ds("amount");
		// Only amounts greater than 3 pass the filter.
		amount.setCondition(new CommonCondition("amount", Compare.GREATER_THAN, new Integer(3)));
		amount.setOrder(1);
		// $$$ is the current value. Sorting ascending on its negation puts the largest amounts
		// first.
		amount.setSortFormula("=-$$$");
		// Keeps the first two amounts of each region after the filter and sort.
		SelectCount top = new SelectCount();
		top.setType(SelectCount.TOP);
		top.setFormulaCount("2");
		amount.setSelectCount(top);
		// The cell shows the value times 100 while grouping still uses the raw amount.
		amount.setResult("=$$$ * 100");
		sheet.addCellElement(cell(1, 0, amount, 0));
		for (int c = 2; c <= 3; c++) {
			// C1 and D1 both filter to odd amounts with A1 as left parent. Only D1 reselects.
			DSColumn odd = ds("amount");
			odd.setCondition(new FormulaCondition(new Formula("=amount % 2 = 1")));
			odd.setReselect(c == 3);
			CellElement ce = cell(c, 0, odd, 0);
			ce.getCellExpandAttr().setLeftParentDefault(false);
			ce.getCellExpandAttr().setLeftParentColumnRow(ColumnRow.valueOf(0, 0));
			sheet.addCellElement(ce);
		}
		Report r = sheet.execute(new HashMap());
		// regions descending; per region amounts over 3, largest first, the first two, times 100
		assertEquals("west,north,east", column(r, 0));
		// West 10 and 7, north 9 and 4 (only two pass), east 8 and 6. East's 1 and 3 are filtered
		// out.
		assertEquals("1000,700,900,400,800,600", column(r, 1));
		// odd amounts of each region; a reselected column ignores its parent's rows, not its filter
		assertEquals("5,7,9,1,3", column(r, 2));
		// Reselecting ignores the rows A1 gives each region, so all five odd amounts appear once
		// per region.
		assertEquals("1,3,5,7,9,1,3,5,7,9,1,3,5,7,9", column(r, 3));
	}

	@Test
	public void subReportTakesParametersFromItsCell() throws Exception {
		// the sub-report's data set is not in any report: it is found through the data source manager
		FRContext.getDatasourceManager().putTableData("sales", sales(10));
		try {
			WorkSheet sub = new WorkSheet();
			DSColumn amount = ds("amount");
			// The filter compares region with the sub-report's own parameter r.
			amount.setCondition(new CommonCondition("region", Compare.EQUALS, new Parameter("r")));
			sub.addCellElement(cell(0, 0, amount, 0));
			// $title comes from the owner's parameters through setExtendOwnerParameters, and $r
			// comes from the KTV.
			sub.addCellElement(new CellElement(1, 0, new Formula("=$title + $r")));
			SubReport subReport = new SubReport(sub);
			// r is evaluated from A1 in the owner cell's row, so each region's sub-report gets its
			// own name.
			subReport.setParameterKTVS(new KTV[]{new KTV("r", new Formula("=A1"))});
			subReport.setExtendOwnerParameters(true);

			WorkSheet sheet = new WorkSheet();
			sheet.addCellElement(cell(0, 0, ds("region"), 0));
			sheet.addCellElement(new CellElement(1, 0, subReport));
			Map parameters = new HashMap();
			parameters.put("title", "in ");
			// The KTV binding overrides this outer value of r.
			parameters.put("r", "ignored");
			Report r = sheet.execute(parameters);
			assertEquals("east,west,north", column(r, 0));
			// Amounts for east, west and north out of 1..10.
			String[] expected = {"1,3,6,8", "2,5,7,10", "4,9"};
			for (int i = 0; i < 3; i++) {
				Report filled = ((SubReport) r.getCellValue(1, i)).getPackee();
				assertEquals(expected[i], column(filled, 0));
				assertEquals("in " + r.getCellValue(0, i), value(filled.getCellElement(1, 0)));
			}
		} finally {
			// The data source manager is global, so the data set is removed even when an assert
			// fails.
			FRContext.getDatasourceManager().removeTableData("sales");
		}
	}

	@Test
	public void referenceCyclesAreRefused() throws Exception {
		// A1's up parent is A2 and A2's is A1. Executing must detect the loop and name A1 in the
		// message.
		WorkSheet parents = new WorkSheet();
		parents.putTableData("sales", sales(3));
		CellElement a1 = cell(0, 0, ds("region"), 0);
		a1.getCellExpandAttr().setUpParentDefault(false);
		a1.getCellExpandAttr().setUpParentColumnRow(ColumnRow.valueOf(0, 1));
		CellElement a2 = cell(0, 1, ds("amount"), 0);
		a2.getCellExpandAttr().setUpParentDefault(false);
		a2.getCellExpandAttr().setUpParentColumnRow(ColumnRow.valueOf(0, 0));
		parents.addCellElement(a1);
		parents.addCellElement(a2);
		try {
			parents.execute(new HashMap());
			fail("cells that are each other's parent");
		} catch (DeathCycleException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("A1") >= 0);
		}

		// B1 needs A1 and A1 needs B1.
		WorkSheet formulas = new WorkSheet();
		formulas.addCellElement(new CellElement(0, 0, new Formula("=B1 + 1")));
		formulas.addCellElement(new CellElement(1, 0, new Formula("=A1 + 1")));
		try {
			formulas.execute(new HashMap());
			fail("formulas that need each other");
		} catch (RuntimeException e) {
			// The cycle error may arrive wrapped in other exceptions, so the cause chain is
			// searched for it.
			Throwable cause = e;
			while (cause != null && !(cause instanceof DeathCycleException)) {
				cause = cause.getCause();
			}
			assertNotNull(e.toString(), cause);
		}
	}

	@Test
	public void iteratorRemoveTakesTheCellJustReturned() {
		WorkSheet sheet = new WorkSheet();
		sheet.addCellElement(new CellElement(0, 0, "a"));
		sheet.addCellElement(new CellElement(0, 1, "b"));
		sheet.addCellElement(new CellElement(1, 1, "c"));
		// getColumn(0) iterates column A. remove must delete A1, the cell next just returned, and
		// leave A2 alone.
		Iterator it = sheet.getColumn(0);
		it.next();
		it.remove();
		assertNull(sheet.getCellElement(0, 0));
		assertEquals("b", sheet.getCellValue(0, 1));
		// getRow(1) iterates row 2 from column A, so remove deletes A2 and leaves B2.
		it = sheet.getRow(1);
		it.next();
		it.remove();
		assertNull(sheet.getCellElement(0, 1));
		assertEquals("c", sheet.getCellValue(1, 1));
	}

	@Test
	public void zipTemplateHighlightsAndWriteForm() throws Exception {
		WorkSheet sheet = new WorkSheet();
		sheet.putTableData("sales", sales(4));
		CellElement region = cell(0, 0, ds("region"), 0);
		// The cell displays each region with "!" appended, while its value stays the plain region.
		region.setPresent(new FormulaPresent("=$$$ + \"!\""));
		sheet.addCellElement(region);
		CellElement amount = cell(1, 0, ds("amount"), 0);
		amount.setStyle(Style.getInstance(new DecimalFormat("0.00")));
		// Cells whose value is 3 or more get a red background.
		DefaultHighlight big = new DefaultHighlight();
		big.setCondition(new FormulaCondition(new Formula("=$$$ >= 3")));
		big.addHighlightAction(new BackgroundHighlightAction(ColorBackground.getInstance(Color.red), 0));
		amount.setHighlightGroup(new HighlightGroup(new Highlight[]{big}));
		// Appending at B1 inserts the default value "new" as a row in the current group.
		CellWriteAttr write = new CellWriteAttr();
		write.setAppendType(CellWriteAttr.APPEND_CURRENT);
		write.setDefaultInsertValue("new");
		amount.setCellWriteAttr(write);
		sheet.addCellElement(amount);
		sheet.addCellElement(new CellElement(0, 1, "end"));
		sheet.addFloatElement(new FloatElement(2, 0, 5, 5, new Dimension(60, 20), "note"));
		sheet.getReportSettings().setMargin(new Margin(0.47, 0.75, 0.47, 0.75));
		sheet.getReportSettings().setHeaderHeight(0.53);
		sheet.getReportWebAttr().setSpecifiedToolbar(true);
		sheet.getReportWebAttr().setExcelIconObject("/com/fr/web/images/pdf.png");

		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// The zip exporter and importer round trip, checked by the same XML comparison as before.
		new ZipTemplateExporter(zip).exportReport(sheet);
		Report read = new ZipTemplateImporter(new ByteArrayInputStream(zip.toByteArray())).generateReport();
		assertEquals(xml(sheet), xml(read));
		assertEquals(0.47, read.getReportSettings().getMargin().getTop(), 0);
		assertEquals(0.53, read.getReportSettings().getHeaderHeight(), 0);
		assertEquals("/com/fr/web/images/pdf.png", read.getReportWebAttr().getExcelIconObject());
		// an older template's style number keeps automatic row height in bit 256
		CellGUIAttr gui = new CellGUIAttr();
		gui.readXML(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
				new ByteArrayInputStream("<CellGUIAttr style=\"511\"/>".getBytes())).getDocumentElement());
		assertTrue(gui.isAutoAdjustHeightOfRow());

		// sales(4) gives east 1 and 3, west 2 and north 4, so B reads 1,3,2,4.
		Report r = read.execute(new HashMap());
		assertEquals("1,3,2,4", column(r, 1));
		for (int row = 0; row < 4; row++) {
			CellElement ce = r.getCellElement(1, row);
			// A cell is red only if its background is a ColorBackground whose colour is red.
			boolean red = ce.getStyle().getBackground() instanceof ColorBackground
					&& Color.red.equals(((ColorBackground) ce.getStyle().getBackground()).getColor());
			assertEquals("row " + row, ((Number) ce.getValue()).intValue() >= 3, red);
		}

		// execute4Write returns a FormReport, which accepts appended rows.
		FormReport form = (FormReport) read.execute4Write(new HashMap());
		// The new row goes right after B1 inside east's group, so the A1 region cell grows from 2
		// rows to 3.
		form.appendData(ColumnRow.valueOf(1, 0));
		assertEquals("1,new,3,2,4", column((Report) form, 1));
		assertEquals(3, ((Report) form).getCellElement(0, 0).getRowSpan());
		try {
			// A6 has no write attribute, so appendData must refuse it with FormException.
			form.appendData(ColumnRow.valueOf(0, 5));
			fail("a plain cell takes no appended row");
		} catch (FormException e) {
		}
	}
}
