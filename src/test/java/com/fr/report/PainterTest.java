/*
 * Checks the report painters by drawing them onto white images and counting pixels. blank makes
 * the canvas, count tallies pixels close to a colour inside a box, and bars counts dark runs along
 * one row the way a scanner would. Each test either builds a painter directly or places it in a
 * WorkSheet that is executed and paginated, then paints and asserts on those counts. setUpEnv
 * replaces FRContext's current environment with a LocalEnv in a temporary folder before any test
 * runs, and restoreEnv puts the previous one back after all of them.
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
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.base.dav.Env;
import com.fr.base.dav.LocalEnv;
import com.fr.report.cellElement.BarcodeAttr;
import com.fr.report.cellElement.BarcodePresent;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.barcode.BarCodeUtils;
import com.fr.report.core.barcode.BarcodeException;
import com.fr.report.painter.BarcodePainter;
import com.fr.report.painter.BiasTextPainter;
import com.fr.report.painter.shape.AbstractShapePainter;
import com.fr.report.painter.shape.IssoscelesTriangleShapePainter;
import com.fr.report.painter.shape.LineShapePainter;
import com.fr.report.painter.shape.OvalShapePainter;
import com.fr.report.painter.shape.RectangleShapePainter;
import com.fr.report.painter.shape.RoundedRectangleShapePainter;

/**
 * Painters of cells and floating elements: barcodes, bias text, shapes and images.
 */
public class PainterTest {
	/**
	 * The environment that was current before this class ran. FRContext holds it globally, so
	 * restoreEnv must set it back or later test classes would keep seeing the LocalEnv.
	 */
	private static Env oldEnv;

	@BeforeClass
	public static void setUpEnv() {
		oldEnv = FRContext.getCurrentEnv();
		// The result of mkdirs is not checked, so a folder left by an earlier run is simply
		// reused.
		File dir = new File(System.getProperty("java.io.tmpdir"), "painter_test_env");
		dir.mkdirs();
		FRContext.setCurrentEnv(new LocalEnv(dir.getPath()));
	}

	@AfterClass
	public static void restoreEnv() {
		FRContext.setCurrentEnv(oldEnv);
	}

	/**
	 * TYPE_INT_RGB has no alpha, so every pixel a painter leaves untouched reads back as pure
	 * white 0xffffff.
	 */
	static BufferedImage blank(int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, width, height);
		g.dispose();
		return image;
	}

	/**
	 * Counts pixels in the half-open box [x0,x1)×[y0,y1), clipped to the image, whose RGB lies
	 * within Euclidean distance 60 of the colour. For black, (30,30,30) is about 52 away and
	 * counts, while anti-aliased grey (70,70,70) is about 121 away and does not.
	 */
	static int count(BufferedImage image, int x0, int y0, int x1, int y1, Color color) {
		int n = 0;
		for (int x = Math.max(0, x0); x < Math.min(x1, image.getWidth()); x++) {
			for (int y = Math.max(0, y0); y < Math.min(y1, image.getHeight()); y++) {
				int rgb = image.getRGB(x, y);
				int dr = ((rgb >> 16) & 255) - color.getRed(), dg = ((rgb >> 8) & 255) - color.getGreen(), db = (rgb & 255) - color.getBlue();
				if (dr * dr + dg * dg + db * db < 60 * 60) n++;
			}
		}
		return n;
	}

	/** Dark-to-light changes along row y between x0 and x1: the bars a scanner would read. */
	static int bars(BufferedImage image, int x0, int x1, int y) {
		int n = 0;
		boolean dark = false;
		for (int x = x0; x < x1; x++) {
			// Only the blue byte is tested, which is enough on black-and-white drawings. A dark
			// run counts once, at its left edge. x0..x1 are not clipped, so they must lie inside
			// the image.
			boolean d = (image.getRGB(x, y) & 0xff) < 128;
			if (d && !dark) n++;
			dark = d;
		}
		return n;
	}

	@Test
	public void paintersDrawnOnAReportPage() throws Exception {
		WorkSheet sheet = new WorkSheet();
		// A plain text value with a CODE39 present, so the painted cell shows a barcode instead of
		// the text.
		CellElement barcode = new CellElement(0, 0, "REPORT-42");
		barcode.setPresent(new BarcodePresent(new BarcodeAttr(BarcodeAttr.CODE39)));
		sheet.addCellElement(barcode);
		sheet.addCellElement(new CellElement(1, 0, new BiasTextPainter("x|y")));
		BufferedImage red = blank(20, 20);
		Graphics2D g = red.createGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 20, 20);
		g.dispose();
		sheet.addCellElement(new CellElement(2, 0, red));
		// Anchored at column D, row 1, with zero offset and a 100×60 size, so its box matches the
		// cell exactly.
		FloatElement oval = new FloatElement(3, 0, 0, 0, new Dimension(100, 60), new OvalShapePainter());
		sheet.addFloatElement(oval);
		sheet.setRowHeight(0, 60);
		// Cell origins fall at x = 0, 220, 370 and 470 from the left margin, and every cell is 60
		// px high. All the pixel boxes below are built from these numbers.
		int[] widths = {220, 150, 100, 150};
		for (int c = 0; c < 4; c++) {
			sheet.setColumnWidth(c, widths[c]);
		}

		// execute computes the sheet, and the page iterator cuts the result into printable pages.
		// This sheet fits on the first page.
		Iterator pages = sheet.execute(new HashMap()).generateReportPageIterator();
		assertTrue(pages.hasNext());
		ReportPage page = (ReportPage) pages.next();
		BufferedImage image = blank(page.getPaperWidth(), page.getPaperHeight());
		page.paint(image.createGraphics());
		// Cells are painted offset by the page margins, so every probe below starts from this
		// corner.
		int x = page.getMarginLeft(), y = page.getMarginTop();
		// 9 characters plus start and stop, 5 bars each
		assertEquals(55, bars(image, x, x + 220, y + 20));
		// the page's cells, which the HTML page and the Word export write, carry the barcode too
		assertTrue(page.toReport().getCellValue(0, 0) instanceof BarcodePainter);
		// the bias line runs from the bottom left corner to the top right corner
		assertTrue(count(image, x + 220 + 70, y + 25, x + 220 + 80, y + 35, Color.black) > 0);
		// Probes near (125,13) in the bias cell, where a line from (0,60) to (150,0) passes: y =
		// 60 − 125·0.4 = 10.
		assertTrue(count(image, x + 220 + 120, y + 8, x + 220 + 130, y + 18, Color.black) > 0);
		// The other diagonal would pass near (125,50), so this box must stay empty.
		assertEquals(0, count(image, x + 220 + 120, y + 40, x + 220 + 130, y + 55, Color.black));
		// The 20×20 red image holds exactly 400 red pixels, so all of it must appear in column C.
		assertTrue(count(image, x + 370, y, x + 470, y + 60, Color.red) >= 400);
		// the oval floats over column D: its outline touches the middle of each side, not the corners
		assertTrue(count(image, x + 470, y + 25, x + 473, y + 35, Color.black) > 0);
		// The oval's top reaches the middle of its 100 px width, at x = 470 + 50.
		assertTrue(count(image, x + 515, y, x + 525, y + 3, Color.black) > 0);
		// Just inside the top-left corner of the box, outside any ellipse inscribed in it.
		assertEquals(0, count(image, x + 474, y + 3, x + 482, y + 8, Color.black));
	}

	@Test
	public void everyBarcodeTypeEncodesAndChecksItsText() throws Exception {
		// texts[type] is indexed by the type constant itself, so this array holds one entry per
		// value from CODE39 up to NW_7, in that order.
		String[] texts = {"CODE39", "CODE39", "123456", "Mixed 128", "UPPER", "lower", "123456",
				"(01)04006381333931", "12345", "1234567890123456", "12345678901234567", "0400638133393",
				"0400638133393", "two dimensional", "123", "123"};
		for (int type = BarcodeAttr.CODE39; type <= BarcodeAttr.NW_7; type++) {
			BarcodeAttr attr = new BarcodeAttr(type);
			BufferedImage image = blank(400, 100);
			// Style.getInstance() is the default style. Each type is painted at 400×100.
			new BarcodePainter(attr, texts[type]).paint(image.createGraphics(), 400, 100, Style.getInstance());
			// More than 200 black pixels and more than 10 dark runs on row 40 mean real bars were
			// drawn, not just a stray mark.
			assertTrue("type " + type, count(image, 0, 0, 400, 100, Color.black) > 200);
			assertTrue("type " + type, bars(image, 0, 400, 40) > 10);
		}
		// the mod 43 check character is one more symbol of 16 modules
		assertEquals(BarCodeUtils.getBarcodeImpl(new BarcodeAttr(BarcodeAttr.CODE39), "CODE39").getWidth() + 16,
				BarCodeUtils.getBarcodeImpl(new BarcodeAttr(BarcodeAttr.CODE39CHECK), "CODE39").getWidth());
		// 13 digits get their GS1 check digit, 14 digits must carry the right one
		assertEquals(BarCodeUtils.getBarcodeImpl(new BarcodeAttr(BarcodeAttr.SCC_14), "0400638133393").getWidth(),
				BarCodeUtils.getBarcodeImpl(new BarcodeAttr(BarcodeAttr.SCC_14), "04006381333931").getWidth());
		// A wrong GS1 check digit, lower case in CODE39, an odd digit count for CODE128C, and a
		// letter in USPS. The type is stored as text and parsed back.
		String[][] refused = {{"" + BarcodeAttr.SCC_14, "04006381333932"}, {"" + BarcodeAttr.CODE39, "lower"},
				{"" + BarcodeAttr.CODE128C, "12345"}, {"" + BarcodeAttr.USPS, "12a45"}};
		for (int i = 0; i < refused.length; i++) {
			try {
				// Each of these must throw BarcodeException. The empty catch lets the loop go on
				// to the next pair.
				BarCodeUtils.getBarcodeImpl(new BarcodeAttr(Integer.parseInt(refused[i][0])), refused[i][1]);
				fail(refused[i][1]);
			} catch (BarcodeException e) {
			}
		}
		// a barcode that cannot be encoded paints nothing and does not fail the page
		BufferedImage image = blank(200, 50);
		new BarcodePainter(new BarcodeAttr(BarcodeAttr.CODE39), "lower").paint(image.createGraphics(), 200, 50, Style.getInstance());
		assertEquals(0, count(image, 0, 0, 200, 50, Color.black));
	}

	@Test
	public void shapesFillTheirOwnOutline() throws Exception {
		// shapes[i] is checked against corners[i], so both arrays must stay in the same order.
		AbstractShapePainter[] shapes = {new RectangleShapePainter(), new RoundedRectangleShapePainter(),
				new OvalShapePainter(), new IssoscelesTriangleShapePainter(), new LineShapePainter()};
		// which of the corners top-left, top-right, bottom-left, bottom-right the shape covers
		boolean[][] corners = {{true, true, true, true}, {false, false, false, false}, {false, false, false, false},
				{false, false, true, true}, {true, false, false, true}};
		// The style's green background is the fill colour that the middle-of-shape count looks
		// for.
		Style style = Style.getInstance(ColorBackground.getInstance(Color.green));
		for (int i = 0; i < shapes.length; i++) {
			BufferedImage image = blank(100, 60);
			shapes[i].paint(image.createGraphics(), 100, 60, style);
			// One pixel in from each corner of the 100×60 canvas, in the same order as the rows of
			// corners.
			int[][] at = {{1, 1}, {98, 1}, {1, 58}, {98, 58}};
			for (int k = 0; k < 4; k++) {
				// Any pixel that is not pure white counts as painted, whether it is outline or
				// fill.
				boolean painted = (image.getRGB(at[k][0], at[k][1]) & 0xffffff) != 0xffffff;
				assertEquals(shapes[i].getClass().getName() + " corner " + k, corners[i][k], painted);
			}
			// everything but the line has a filled middle
			assertEquals(i < 4, count(image, 45, 25, 55, 35, Color.green) == 100);
		}
	}

	@Test
	public void distributedSingleCharacter() {
		// one character spread over the cell width is still drawn
		BufferedImage image = blank(100, 20);
		PaintUtils.paintContent(image.createGraphics(), "A", Style.getInstance().deriveHorizontalAlignment(6), 100, 20);
		assertTrue(count(image, 0, 0, 100, 20, Color.black) > 0);
	}

	@Test
	public void biasTextWithoutDividerSurvivesSerialization() throws Exception {
		// A painter whose text has no '|' is serialized and read back. It must then accept a
		// divided text and return it unchanged from getText.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(new BiasTextPainter("plain"));
		out.close();
		BiasTextPainter back = (BiasTextPainter) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		back.setText("a|b");
		assertEquals("a|b", back.getText());
	}
}
