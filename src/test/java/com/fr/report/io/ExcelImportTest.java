/*
 * Builds a one-sheet Excel workbook in memory with POI, imports it with ExcelImporter, and checks
 * the cell values, the merge, the title style, the number format and the formula text. The
 * imported book is then executed under a temporary LocalEnv to show that the formula gets
 * evaluated, and a finally block restores the previous environment.
 */
package com.fr.report.io;

import static org.junit.Assert.*;

import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.base.dav.Env;
import com.fr.base.dav.LocalEnv;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.cellElement.Formula;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.Collections;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.hssf.util.Region;
import org.junit.Test;

/**
 * An Excel file written with POI comes back as a workbook with its values, merges and styles.
 */
public class ExcelImportTest {

	@Test
	public void importsValuesMergesAndStyles() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet("Data");
		HSSFCellStyle titleStyle = wb.createCellStyle();
		HSSFFont bold = wb.createFont();
		bold.setFontName("Arial");
		// 12 points; the imported font size is asserted as 16, which equals 12 * 96 / 72.
		bold.setFontHeightInPoints((short) 12);
		bold.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		titleStyle.setFont(bold);
		// a solid fill as Excel writes it: the colour is the pattern's foreground
		titleStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		titleStyle.setFillForegroundColor(HSSFColor.YELLOW.index);
		titleStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		titleStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		HSSFRow row = sheet.createRow(0);
		row.createCell((short) 0).setCellValue("Title");
		row.getCell((short) 0).setCellStyle(titleStyle);
		// Region(0, 0, 0, 2) merges row 0 across columns A to C, which the import gives as a
		// column span of 3.
		sheet.addMergedRegion(new Region(0, (short) 0, 0, (short) 2));
		row = sheet.createRow(1);
		row.createCell((short) 0).setCellValue(true);
		row.createCell((short) 1).setCellValue(12.5);
		HSSFCellStyle money = wb.createCellStyle();
		money.setDataFormat(wb.createDataFormat().getFormat("#,##0.00"));
		row.getCell((short) 1).setCellStyle(money);
		// The formula refers to B2, which holds 12.5, so evaluation should give 25.
		row.createCell((short) 2).setCellFormula("B2*2");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);

		WorkBook book = new ExcelImporter(new ByteArrayInputStream(out.toByteArray())).generateWorkBook();
		assertEquals(1, book.getReportCount());
		assertEquals("Data", book.getSheetName(0));
		Report report = book.getReport(0);

		CellElement title = report.getCellElement(0, 0);
		assertEquals("Title", title.getValue());
		assertEquals(3, title.getColumnSpan());
		assertEquals(1, title.getRowSpan());
		Style style = title.getStyle();
		assertEquals("Arial", style.getFRFont().getName());
		assertEquals(Font.BOLD, style.getFRFont().getStyle());
		assertEquals(16, style.getFRFont().getSize());
		// The yellow pattern foreground comes back as a colour background equal to Color.YELLOW.
		assertEquals(Color.YELLOW, ((ColorBackground) style.getBackground()).getColor());
		// Centre alignment and a thin bottom border are expected as 0 and 1 in the imported style.
		assertEquals(0, style.getHorizontalAlignment());
		assertEquals(1, style.getBorderBottom());

		assertEquals(Boolean.TRUE, report.getCellValue(0, 1));
		assertEquals(new Double(12.5), report.getCellValue(1, 1));
		assertEquals("#,##0.00", ((DecimalFormat) report.getCellElement(1, 1).getStyle().getFormat()).toPattern());
		// Before execution, the cell holds the formula text with a leading "=".
		assertEquals("=B2*2", ((Formula) report.getCellValue(2, 1)).getContent());

		// the imported book runs: the formula is worked out by the engine
		Env oldEnv = FRContext.getCurrentEnv();
		// Execution runs with a fresh temp directory as the environment. The finally block
		// restores the old one even when an assertion fails.
		FRContext.setCurrentEnv(new LocalEnv(Files.createTempDirectory("import").toString()));
		try {
			Report result = ((WorkBook) book.execute(Collections.EMPTY_MAP)).getReport(0);
			// 12.5 * 2 = 25, compared with zero tolerance.
			assertEquals(25, ((Number) ((Formula) result.getCellValue(2, 1)).getResult()).doubleValue(), 0);
		} finally {
			FRContext.setCurrentEnv(oldEnv);
		}
	}
}
