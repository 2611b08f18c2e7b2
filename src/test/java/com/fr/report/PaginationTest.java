/*
 * Builds a small sheet of sales grouped by region, with a page break after each group and row 0
 * repeated as a header, then executes it and checks how it is cut into pages. pageRows reduces
 * each page to a comma-joined string of column A, so the whole layout compares as one list string.
 * The second test adds a header with a parameter formula and a footer with page numbers. It paints
 * each page to an image and compares pixel bands. A temporary LocalEnv is installed before the
 * tests, and the previous environment is put back afterwards.
 */
package com.fr.report;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.dav.Env;
import com.fr.base.dav.LocalEnv;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.core.SheetIterator;
import com.fr.report.core.headerfooter.FormulaHFElement;
import com.fr.report.core.headerfooter.TextHFElement;

/**
 * A computed report cut into pages: page breaks, repeated rows, header and footer.
 */
public class PaginationTest {
	/**
	 * The environment that was current before the class ran. restoreEnv puts it back so later
	 * tests see it unchanged.
	 */
	private static Env oldEnv;

	@BeforeClass
	public static void setUpEnv() {
		oldEnv = FRContext.getCurrentEnv();
		// A fixed folder under the temp directory is reused across runs, and mkdirs leaves an
		// existing one as it is.
		File dir = new File(System.getProperty("java.io.tmpdir"), "pagination_test_env");
		dir.mkdirs();
		FRContext.setCurrentEnv(new LocalEnv(dir.getPath()));
	}

	@AfterClass
	public static void restoreEnv() {
		FRContext.setCurrentEnv(oldEnv);
	}

	/** A header row, then regions grouped down with a page break after each group. */
	private static WorkSheet groupsWithBreaks(boolean tail) {
		WorkSheet sheet = new WorkSheet();
		sheet.putTableData("sales", ReportEngineTest.sales(10));
		sheet.addCellElement(new CellElement(0, 0, "head"));
		// The break attribute set on the region cell ends a page after each group the cell
		// produces, as the expected page list shows.
		CellElement region = ReportEngineTest.cell(0, 1, ReportEngineTest.ds("region"), 0);
		CellPageAttr pageAttr = new CellPageAttr();
		pageAttr.setPageAfterRow(true);
		region.setCellPageAttr(pageAttr);
		sheet.addCellElement(region);
		sheet.addCellElement(ReportEngineTest.cell(1, 1, ReportEngineTest.ds("amount"), 0));
		// With tail set, a fixed cell follows the groups in row 2. The test expects it on a page
		// of its own, after north's break, under the repeated header.
		if (tail) {
			sheet.addCellElement(new CellElement(0, 2, "tail"));
		}
		// Rows 0 to 0 repeat, so only the "head" row is printed at the top of every page.
		ReportPageAttr repeat = new ReportPageAttr();
		repeat.setRepeatHeaderRowFrom(0);
		repeat.setRepeatHeaderRowTo(0);
		sheet.setReportPageAttr(repeat);
		return sheet;
	}

	/**
	 * For each page, column A of the page's report is read top to bottom and joined with commas,
	 * with empty cells as empty text. A page thus reads like "head,east,east".
	 */
	private static List pageRows(Iterator pages) {
		List rows = new ArrayList();
		while (pages.hasNext()) {
			ReportPage page = (ReportPage) pages.next();
			Report content = page.toReport();
			StringBuffer sb = new StringBuffer();
			for (int r = 0; r < content.getRowCount(); r++) {
				Object v = content.getCellValue(0, r);
				// The comma goes before every value except the first, so a one-row page has no
				// separator.
				sb.append(r == 0 ? "" : ",").append(v == null ? "" : v);
			}
			rows.add(sb.toString());
		}
		return rows;
	}

	@Test
	public void pageBreaksAfterEachGroupWithRepeatedHeader() throws Exception {
		Report result = groupsWithBreaks(false).execute(new HashMap());
		// east has 4 rows, west 4, north 2; no empty page after the last group
		List pages = pageRows(result.generateReportPageIterator());
		assertEquals("[head,east,east,east,east, head,west,west,west,west, head,north,north]", pages.toString());
		// The sheet iterator must yield the same pages as the report's own page iterator.
		assertEquals(pages, pageRows(new SheetIterator(result)));

		Report withTail = groupsWithBreaks(true).execute(new HashMap());
		assertEquals("[head,east,east,east,east, head,west,west,west,west, head,north,north, head,tail]",
				pageRows(withTail.generateReportPageIterator()).toString());
	}

	private static BufferedImage paint(ReportPage page) {
		// The image has the paper's size in pixels and is filled white first, so blankBand can
		// treat any non-white pixel as ink.
		BufferedImage image = new BufferedImage(page.getPaperWidth(), page.getPaperHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		page.paint(g);
		g.dispose();
		return image;
	}

	/**
	 * Compares rows y0 up to but not including y1, every pixel across a's width. b must be at
	 * least as wide and as tall.
	 */
	private static boolean sameBand(BufferedImage a, BufferedImage b, int y0, int y1) {
		for (int y = y0; y < y1; y++) {
			for (int x = 0; x < a.getWidth(); x++) {
				if (a.getRGB(x, y) != b.getRGB(x, y)) return false;
			}
		}
		return true;
	}

	private static boolean blankBand(BufferedImage a, int y0, int y1) {
		for (int y = y0; y < y1; y++) {
			for (int x = 0; x < a.getWidth(); x++) {
				// Only the low 24 bits are compared, which drops alpha; 0xffffff is white.
				if ((a.getRGB(x, y) & 0xffffff) != 0xffffff) return false;
			}
		}
		return true;
	}

	@Test
	public void headerAndFooterWithPageNumbersAndParameters() throws Exception {
		WorkSheet sheet = groupsWithBreaks(false);
		ReportHF header = new ReportHF();
		header.addLeftText("Sales", FRFont.getInstance());
		// The formula is worked out at execute time: with year 2008 it gives the text "2009".
		header.getRightList().add(new FormulaHFElement("=$year + 1"));
		sheet.setHeader(ReportConstants.REPORTPAGE_DEFAULT, header);
		ReportHF footer = new ReportHF();
		footer.addCenterPageNumber(FRFont.getInstance());
		footer.addRightNumberOfPage(FRFont.getInstance());
		sheet.setFooter(ReportConstants.REPORTPAGE_DEFAULT, footer);
		// Heights are in inches. At 96 pixels per inch, 0.3 becomes (int) 28.8 = 28 px below.
		sheet.getReportSettings().setHeaderHeight(0.3);
		sheet.getReportSettings().setFooterHeight(0.3);
		WorkBook book = new WorkBook();
		book.addReport(sheet);

		Map parameters = new HashMap();
		parameters.put("year", new Integer(2008));
		Report result = book.execute(parameters);
		// Execution gives a new book, and its header element holds the computed text.
		TextHFElement year = (TextHFElement) ((WorkBook) result).getReport(0).getHeader(ReportConstants.REPORTPAGE_DEFAULT).getRightList().get(0);
		assertEquals("2009", year.getText());
		// the template keeps its formula, not the result
		assertEquals("", ((TextHFElement) header.getRightList().get(0)).getText());

		List images = new ArrayList();
		for (Iterator it = result.generateReportPageIterator(); it.hasNext();) {
			images.add(paint((ReportPage) it.next()));
		}
		// One page per region group, and no extra page after the last break.
		assertEquals(3, images.size());
		BufferedImage first = (BufferedImage) images.get(0);
		BufferedImage second = (BufferedImage) images.get(1);
		int height = first.getHeight();
		// Margins in inches are turned into pixels at 96 per inch. The header band starts at the
		// top margin and the footer band ends at the bottom margin.
		int top = (int) (sheet.getReportSettings().getMargin().getTop() * 96);
		int bottom = (int) (sheet.getReportSettings().getMargin().getBottom() * 96);
		int band = (int) (0.3 * 96);
		// the header is the same on every page, the footer shows each page's own number
		assertFalse(blankBand(first, top, top + band));
		assertTrue(sameBand(first, second, top, top + band));
		assertFalse(blankBand(first, height - bottom - band, height - bottom));
		// The bands differ because the centre page number changes from 1 to 2.
		assertFalse(sameBand(first, second, height - bottom - band, height - bottom));
	}
}
