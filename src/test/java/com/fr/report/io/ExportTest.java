/*
 * Builds one report in setUp and computes it once; each test then exports the shared computed book
 * with a different exporter and reads the output back. The sheet has a bold yellow title merged
 * over A1:B1, NAME and AMOUNT listed down from an H2 query, a SUM total, and a red 20x20 image and
 * a chart as floating elements. export(Exporter, boolean) stores the output in the static bytes
 * field and also returns it as UTF-8 text, so a test reads bytes right after its own export call.
 * The PDF, Word, SVG, SWF and image tests pass the page iterator; the others pass a clone of the
 * book. Small extra books cover hidden rows, merged cells in CSV, quoting, and markup in
 * templates.
 */
package com.fr.report.io;

import static org.junit.Assert.*;

import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.base.dav.Env;
import com.fr.base.dav.LocalEnv;
import com.fr.chart.core.ChartPainter;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.PaperSize;
import com.fr.report.ReportPage;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.core.ReportHelper;
import com.fr.data.core.define.ChartDataDefinition;
import com.fr.data.core.define.ChartSummaryColumn;
import com.fr.data.core.define.SortColumn;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.NameTableData;
import com.fr.data.util.function.SumFunction;
import com.fr.report.io.core.EmbeddedTableDataExporter;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each exporter writes one computed report (a styled merged title, rows listed from a database
 * query, a sum, a floating image and a floating chart), and the output is read back with its own
 * library or as plain text.
 */
public class ExportTest {

	private static Env oldEnv;
	private static Connection db;
	/**
	 * The computed book shared by every test. Exports that go by pages iterate it afresh, and the
	 * others get a clone.
	 */
	private static WorkBook result;
	/**
	 * Overwritten by each export(Exporter, boolean) call. The other export overload leaves it
	 * untouched.
	 */
	private static byte[] bytes;

	@BeforeClass
	public static void setUp() throws Exception {
		oldEnv = FRContext.getCurrentEnv();
		File tempDir = Files.createTempDirectory("export").toFile();
		FRContext.setCurrentEnv(new LocalEnv(tempDir.getAbsolutePath()));

		// This connection stays open until tearDown. An in-memory H2 database without
		// DB_CLOSE_DELAY is dropped when its last connection closes, so the query below on the
		// same URL sees the table only while db is open.
		db = DriverManager.getConnection("jdbc:h2:mem:exporttest", "sa", "");
		Statement st = db.createStatement();
		st.execute("create table fruit(name varchar(20), amount int)");
		st.execute("insert into fruit values('Apple', 12), ('Pear', 24)");
		st.close();

		WorkSheet sheet = new WorkSheet();
		// Spans 2 columns and 1 row, covering A1:B1. The Excel check expects a merge from column 0
		// to column 1.
		CellElement title = new CellElement(0, 0, 2, 1, "Fruit Sales");
		title.setStyle(Style.getInstance(FRFont.getInstance("Dialog", Font.BOLD, 14))
				.deriveBackground(ColorBackground.getInstance(Color.YELLOW)));
		sheet.addCellElement(title);
		sheet.addCellElement(column(0, "NAME"));
		sheet.addCellElement(column(1, "AMOUNT"));
		sheet.addCellElement(new CellElement(0, 2, "Total"));
		// SUM(B2) adds up the cells that B2 expands into, here 12 + 24 = 36. After expansion the
		// total sits in zero-based row 3.
		sheet.addCellElement(new CellElement(1, 2, new Formula("=SUM(B2)")));
		BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 20, 20);
		g.dispose();
		sheet.addFloatElement(new FloatElement(2, 0, 0, 0, new Dimension(20, 20), image));
		// The chart groups the fruit rows by NAME and sums AMOUNT, reading the same named data set
		// as the cells.
		sheet.addFloatElement(new FloatElement(3, 0, 0, 0, new Dimension(200, 150), new ChartPainter(new ChartDataDefinition(
				new NameTableData("fruit"), new SortColumn[]{new SortColumn("NAME")},
				new ChartSummaryColumn[]{new ChartSummaryColumn("AMOUNT", new SumFunction())}))));

		WorkBook book = new WorkBook();
		book.addReport("Sales", sheet);
		// ORDER BY name gives Apple, then Pear, which the CSV, text and Excel checks depend on.
		book.putTableData("fruit", new DBTableData("org.h2.Driver", "jdbc:h2:mem:exporttest", "sa", "",
				"select name, amount from fruit order by name"));
		result = (WorkBook) book.execute(Collections.EMPTY_MAP);
	}

	/** A cell in row 2 that lists a column of the data set downwards. */
	private static CellElement column(int col, String name) {
		DSColumn column = new DSColumn();
		column.setDSName("fruit");
		column.setColumn(TableDataColumn.createColumn(name));
		CellElement cell = new CellElement(col, 1, column);
		CellExpandAttr down = new CellExpandAttr();
		// Direction 0 expands the cell downwards, so Apple and Pear fill zero-based rows 1 and 2.
		down.setDirection((byte) 0);
		cell.setCellExpandAttr(down);
		return cell;
	}

	@AfterClass
	public static void tearDown() throws Exception {
		FRContext.setCurrentEnv(oldEnv);
		db.close();
	}

	/** Exports the pages (as the server does for PDF and Word) or a clone of the computed book. */
	private static String export(Exporter exporter, boolean byPages) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		exporter.setOutputStream(out);
		if (byPages) {
			// Each call takes a fresh page iterator from the computed book.
			exporter.exportReport(result.generateReportPageIterator());
		} else {
			exporter.exportReport((WorkBook) result.clone());
		}
		// Kept in the shared field so the calling test can parse binary output; the returned
		// string is only meaningful for text formats.
		bytes = out.toByteArray();
		return new String(bytes, "UTF-8");
	}

	@Test
	public void pdf() throws Exception {
		export(new PDFExporter(), true);
		PdfReader reader = new PdfReader(bytes);
		// The whole report fits on one page.
		assertEquals(1, reader.getNumberOfPages());
		String text = new PdfTextExtractor(reader).getTextFromPage(1);
		assertTrue(text, text.indexOf("Fruit Sales") >= 0);
		assertTrue(text, text.indexOf("Apple") >= 0);
		// In the PDF text the label and the total appear together as "Total 36".
		assertTrue(text, text.indexOf("Total 36") >= 0);
	}

	@Test
	public void excel() throws Exception {
		export(new ExcelExporter(), false);
		HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(bytes));
		HSSFSheet sheet = wb.getSheetAt(0);
		assertEquals("Sales", wb.getSheetName(0));
		assertEquals("Fruit Sales", sheet.getRow(0).getCell((short) 0).getRichStringCellValue().getString());
		assertEquals("Apple", sheet.getRow(1).getCell((short) 0).getRichStringCellValue().getString());
		// Rows are shifted by expansion: the title is in row 0, Apple and Pear in rows 1 and 2,
		// and the total in row 3.
		assertEquals(12, sheet.getRow(1).getCell((short) 1).getNumericCellValue(), 0);
		assertEquals(24, sheet.getRow(2).getCell((short) 1).getNumericCellValue(), 0);
		assertEquals(36, sheet.getRow(3).getCell((short) 1).getNumericCellValue(), 0);
		// POI gives normal weight as 400, so anything above it counts as bold.
		assertTrue(wb.getFontAt(sheet.getRow(0).getCell((short) 0).getCellStyle().getFontIndex()).getBoldweight() > 400);
		assertEquals(1, sheet.getNumMergedRegions());
		Region merged = sheet.getMergedRegionAt(0);
		assertEquals(0, merged.getRowFrom());
		assertEquals(0, merged.getRowTo());
		assertEquals(0, merged.getColumnFrom());
		assertEquals(1, merged.getColumnTo());
		// the floating image and chart become two pictures
		assertEquals(2, wb.getAllPictures().size());
		// a hidden row under a cell spanning two rows stays hidden, and Letter paper is paper size 1
		WorkSheet spanned = new WorkSheet();
		spanned.addCellElement(new CellElement(0, 0, 1, 2, "a"));
		spanned.addCellElement(new CellElement(1, 0, "b"));
		// Row 1 gets height 0 and setExportHidedRow is turned on. The row lies beneath A1, which
		// spans rows 0 and 1.
		spanned.setRowHeight(1, 0);
		spanned.getReportExportAttr().getExcelExportAttr().setExportHidedRow(true);
		spanned.getReportSettings().setPaperSize(PaperSize.PAPERSIZE_LETTER);
		WorkBook book = new WorkBook();
		book.addReport(spanned);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ExcelExporter exporter = new ExcelExporter();
		exporter.setOutputStream(out);
		exporter.exportReport(book);
		sheet = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheetAt(0);
		assertTrue(sheet.getRow(1).getZeroHeight());
		assertEquals(1, sheet.getPrintSetup().getPaperSize());
	}

	@Test
	public void word() throws Exception {
		// RTF output is text, so the returned string is searched directly.
		String rtf = export(new WordExporter(), true);
		assertTrue(rtf.startsWith("{\\rtf"));
		assertTrue(rtf.indexOf("Fruit Sales") >= 0);
		assertTrue(rtf.indexOf("Apple") >= 0);
		assertTrue(rtf.indexOf("36") >= 0);
		// a picture in a cell keeps its size: 40 x 20 pixels are 30 x 15 points (600 x 300 twips)
		WorkSheet sheet = new WorkSheet();
		sheet.addCellElement(new CellElement(0, 0, new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB)));
		WorkBook book = new WorkBook();
		book.addReport(sheet);
		// This overload exports the book itself rather than its pages.
		rtf = export(new WordExporter(), book);
		assertTrue(rtf, rtf.indexOf("\\picwgoal600\\pichgoal300") >= 0);
	}

	@Test
	public void csvAndText() throws Exception {
		String nl = System.getProperty("line.separator");
		// Each row becomes one line, joined with the platform line separator and with none after
		// the last. The title line has a single field because B1 is covered by the merged title.
		assertEquals("Fruit Sales" + nl + "Apple,12" + nl + "Pear,24" + nl + "Total,36", export(new CSVExporter(), false));
		assertEquals("Fruit Sales" + nl + "Apple\t12" + nl + "Pear\t24" + nl + "Total\t36", export(new TextExporter(), false));
		// a row whose first column is covered by a cell above still starts with its separator
		WorkSheet merged = new WorkSheet();
		merged.addCellElement(new CellElement(0, 0, 1, 2, "a"));
		merged.addCellElement(new CellElement(1, 0, "b"));
		merged.addCellElement(new CellElement(1, 1, "c"));
		WorkBook book = new WorkBook();
		book.addReport(merged);
		assertEquals("a,b" + nl + ",c", export(new CSVExporter(), book));
		assertEquals("a\tb" + nl + "\tc", export(new TextExporter(), book));
		// a value holding a comma or a quote is quoted, its quotes doubled
		WorkSheet quoted = new WorkSheet();
		quoted.addCellElement(new CellElement(0, 0, "a,b"));
		quoted.addCellElement(new CellElement(1, 0, "say \"hi\""));
		book = new WorkBook();
		book.addReport(quoted);
		// Expected output: "a,b" and "say ""hi""" joined by a comma.
		assertEquals("\"a,b\",\"say \"\"hi\"\"\"", export(new CSVExporter(), book));
	}

	@Test
	public void svg() throws Exception {
		export(new SVGExporter(), true);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// This Xerces feature stops the parser from loading a DTD that the SVG document names.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		org.w3c.dom.Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes));
		assertEquals("svg", doc.getDocumentElement().getNodeName());
		String text = doc.getDocumentElement().getTextContent();
		assertTrue(text, text.indexOf("Fruit Sales") >= 0);
		assertTrue(text, text.indexOf("36") >= 0);
		// At least one image element carries a floating picture.
		assertTrue(doc.getElementsByTagName("image").getLength() >= 1);
	}

	@Test
	public void swf() throws Exception {
		export(new SWFExporter(), true);
		assertTrue(bytes.length > 100);
		// The first three bytes are the SWF signature: FWS when uncompressed, CWS when
		// zlib-compressed.
		String header = new String(bytes, 0, 3, "ISO-8859-1");
		assertTrue(header, header.equals("FWS") || header.equals("CWS"));
	}

	@Test
	public void image() throws Exception {
		ImageExporter exporter = new ImageExporter();
		// The PNG suffix lets ImageIO decode the output below.
		exporter.setSuffix("png");
		export(exporter, true);
		BufferedImage png = ImageIO.read(new ByteArrayInputStream(bytes));
		Iterator pages = result.generateReportPageIterator();
		assertTrue(pages.hasNext());
		ReportPage page = (ReportPage) pages.next();
		// The image has the first page's paper size in pixels.
		assertEquals(page.getPaperWidth(), png.getWidth());
		assertEquals(page.getPaperHeight(), png.getHeight());
	}

	/** Each template form reads back into a book that writes the same template again. */
	@Test
	public void templates() throws Exception {
		// The template text from a clone of the computed book. It must read back and write the
		// same text again, so nothing is lost in a round trip.
		String cpt = export(new TemplateExporter(), false);
		WorkBook back = new TemplateImporter(new ByteArrayInputStream(bytes)).generateWorkBook();
		assertEquals(new Integer(12), back.getReport(0).getCellValue(1, 1));
		assertEquals(cpt, export(new TemplateExporter(), back));

		// Built with a null stream; export then sets the real one through setOutputStream.
		export(new ZipTemplateExporter((java.io.OutputStream) null), false);
		back = new ZipTemplateImporter(new ByteArrayInputStream(bytes)).generateWorkBook();
		// The zipped form is compared through the plain template text it reads back to.
		assertEquals(cpt, export(new TemplateExporter(), back));

		// the database query is written as embedded rows
		export(new EmbeddedTableDataExporter(), false);
		back = new TemplateImporter(new ByteArrayInputStream(bytes)).generateWorkBook();
		EmbeddedTableData data = (EmbeddedTableData) back.getTableData("fruit");
		assertEquals(2, data.getRowCount());
		assertEquals("Pear", data.getValueAt(1, 0));
		// Cell B4 keeps the computed 36 as the formula's stored result.
		assertEquals(new Integer(36), ((Formula) back.getReport(0).getCellValue(1, 3)).getResult());
		// so is the chart's data
		ChartPainter chart = (ChartPainter) ReportHelper.getAllChartsOfReportWithOutWorkBook(back.getReport(0)).get(0);
		data = (EmbeddedTableData) ((ChartDataDefinition) chart.getDefinition()).getTableData();
		assertEquals(2, data.getRowCount());
		// Compared as text, so the check holds whatever number type the embedded column gives.
		assertEquals("24", data.getValueAt(1, 1).toString());

		// a text result holding markup characters reads back as written
		Formula formula = new Formula("=\"a<b&c\"");
		// The result is set by hand because this book is never executed.
		formula.setResult("a<b&c");
		WorkSheet sheet = new WorkSheet();
		sheet.addCellElement(new CellElement(0, 0, formula));
		WorkBook book = new WorkBook();
		book.addReport(sheet);
		cpt = export(new TemplateExporter(), book);
		// Read back from the written text as UTF-8, so the escaping of < and & must be undone on
		// import.
		back = new TemplateImporter(new ByteArrayInputStream(cpt.getBytes("UTF-8"))).generateWorkBook();
		assertEquals("a<b&c", ((Formula) back.getReport(0).getCellValue(0, 0)).getResult());
	}

	/**
	 * Exports the given book directly: no clone, no pages, and the shared bytes field is left as
	 * it was.
	 */
	private static String export(Exporter exporter, WorkBook book) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		exporter.setOutputStream(out);
		exporter.exportReport(book);
		return new String(out.toByteArray(), "UTF-8");
	}
}
