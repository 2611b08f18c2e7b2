/*
 * Reads an Excel binary workbook through POI and rebuilds it as a WorkBook with one WorkSheet per
 * sheet, in sheet order. generateWorkBook parses the stream held by the base importer and copies
 * each sheet's print setup and margins. It then walks every stored row and cell, turning merged
 * regions into spans and cell contents into values or Formula objects, and converts each cell's
 * POI style with createStyle, which relies on createColor for palette lookups and getBorderStyle
 * for border codes. The input stream is closed once all sheets are read, so another import needs a
 * fresh stream from setInputStream or generateWorkBook(File).
 */
package com.fr.report.io;

import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.Inter;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.BaseCoreUtils;
import com.fr.report.CellElement;
import com.fr.report.Margin;
import com.fr.report.Report;
import com.fr.report.ReportSettings;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.TextFormat;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.hssf.util.Region;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import com.fr.util.Utils;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * 将一个EXCEL文档导入成报表对象.
 * 
 * @see Importer
 * @see com.fr.report.Report
 */
public class ExcelImporter extends AbstractImporter {

	/**
	 * excel导入器对象
	 * @param excelFile  excel文件
	 * @throws FileNotFoundException 文件找不到
	 */
	public ExcelImporter(File excelFile) throws FileNotFoundException {
		// The file stream opened here becomes the importer's input and is closed at the end of a
		// successful generateWorkBook.
		this(new FileInputStream(excelFile));
	}
	
	/**
	 * excel导入器对象
	 * @param inputStream excel输入流
	 */
	public ExcelImporter(InputStream inputStream) {
		super(inputStream);
	}

	/**
	 * 转义成报表对象
	 * @return 报表对象
	 * @throws Exception IO异常
	 */
	public Report generateReport() throws Exception {
		// A WorkBook is returned as the Report, so callers of the Importer interface receive every
		// sheet, not just the first.
		return generateWorkBook();
	}

	/**
	 * 生成一个WorkBook
	 * @return WorkBook
	 * @throws Exception IO异常
	 * @see 	com.fr.report.WorkBook
	 */
	public WorkBook generateWorkBook() throws Exception {
	    // The whole stream is read as an OLE2 file system here, so a stream that is not such a
	    // file fails before any WorkSheet is made.
	    POIFSFileSystem fs = new POIFSFileSystem(this.getInputStream());
	
		// Same lock as ExcelExporter: no two threads initialise POI record classes at once.
		HSSFWorkbook hssfWorkbook;
		synchronized(HSSFWorkbook.class){
			hssfWorkbook = new HSSFWorkbook(fs);
		}
	
	
		WorkBook workBook = new WorkBook();
	
		int numberOfSheets = hssfWorkbook.getNumberOfSheets();
		for(int sheetIdx = 0; sheetIdx < numberOfSheets; sheetIdx++){
			HSSFSheet hssfSheet = hssfWorkbook.getSheetAt(sheetIdx);
			
			WorkSheet workSheet = new WorkSheet();
			// Sheets are added under their Excel names in index order, the same order used later
			// to collect names for formula quoting.
			workBook.addReport(hssfWorkbook.getSheetName(sheetIdx), workSheet);
	
			
			ReportSettings reportSettings = workSheet.getReportSettings();

			HSSFPrintSetup hssfPrintSetup = hssfSheet.getPrintSetup();
			reportSettings.setHeaderHeight(hssfPrintSetup.getHeaderMargin());
			reportSettings.setFooterHeight(hssfPrintSetup.getFooterMargin());
			
			// Landscape maps to orientation 1 and portrait to 0; page order likewise maps
			// left-to-right to 1 and anything else to 0.
			if (hssfPrintSetup.getLandscape()) {
				reportSettings.setOrientation(1);
			}
			else {
				reportSettings.setOrientation(0);
			}

	
			if (hssfPrintSetup.getLeftToRight()) {
				reportSettings.setPageOrder(1);
			}
			else {
				reportSettings.setPageOrder(0);
			}
	
			Margin margin = reportSettings.getMargin();
			margin.setTop(hssfSheet.getMargin(HSSFSheet.TopMargin));
			margin.setLeft(hssfSheet.getMargin(HSSFSheet.LeftMargin));
			margin.setBottom(hssfSheet.getMargin(HSSFSheet.BottomMargin));
			margin.setRight(hssfSheet.getMargin(HSSFSheet.RightMargin));
	
			// Only rows POI has stored are handled; getRow gives null for gaps between the first
			// and last row, and those rows keep their default height.
			int lastRowNum = hssfSheet.getLastRowNum();
			for (int i = hssfSheet.getFirstRowNum(); i <= lastRowNum; i++) {
				HSSFRow row = hssfSheet.getRow(i);
		
				if (row != null) {
			
					// The raw POI row height is divided by a fixed constant and truncated, e.g.
					// 300 becomes 19.
					workSheet.setRowHeight(i, (int)(row.getHeight() / 15.207675329298683));
	
					int lastCellNum = row.getLastCellNum();
					// A negative first-cell number is clamped to 0. Column widths are set inside
					// this row loop, so only columns crossed by some stored row get sized, and the
					// same width is set again for each such row.
					for (int j = Math.max(0, row.getFirstCellNum()); j <= lastCellNum; j++) {
		
		
						// A raw width of 8 is left alone; any other width is divided by 34.6 and
						// truncated, e.g. 2560 gives 73.
						if (hssfSheet.getColumnWidth((short)j) != 8) {
			
							workSheet.setColumnWidth(j, (int)(hssfSheet.getColumnWidth((short)j) / 34.6));
						}
				

						HSSFCell cell = row.getCell((short)j);

						// Cells inside a merged region but not at its top-left corner are skipped,
						// so only the anchor cell carries the value and the span.
						if ((cell != null) && !isHiddenMergedCell(hssfSheet, j, i)) {
	
				
							// When no merged region contains the cell the lookup returns null and
							// the element spans one column and one row.
							int[] columnRow = getMergetColumnRow(hssfSheet, j, i);
					
							int columnSpan = 1;
							int rowSpan = 1;
					
							if (columnRow != null) {
						
								columnSpan = columnRow[0];
								rowSpan = columnRow[1];
							}

							Object value = null;
				
							// Each cell type yields one value: strings as they are, numbers as
							// Double, booleans, formulas, error codes as their decimal text and
							// blanks as an empty string; any other type leaves the value null.
							if (cell.getCellType() == HSSFCell.CELL_TYPE_STRING) {
					
								value = cell.getStringCellValue();
							}
							else if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
					
								value = new Double(cell.getNumericCellValue());
							}
							else if (cell.getCellType() == HSSFCell.CELL_TYPE_BOOLEAN) {
					
								value = cell.getBooleanCellValue() ? Boolean.TRUE : Boolean.FALSE;
							}
							else if (cell.getCellType() == HSSFCell.CELL_TYPE_FORMULA) {
								String formulaString = cell.getCellFormula();

								
								// Formula text ending in "EXP PTG" is not converted: a warning
								// with the sheet name, the column passed through
								// BaseCoreUtils.convertIntToABC from j + 1 and the row as i + 1 is
								// printed, and the localized message becomes the cell value.
								if (formulaString.endsWith("EXP PTG")) {
									
									System.err.println(Inter.getLocText("Import-Unconverted_Formula") 
											+ ": " 
											+ hssfWorkbook.getSheetName(sheetIdx) 
											+ "!" 
											+ BaseCoreUtils.convertIntToABC(j + 1) 
											+ (i + 1));
									
									value = Inter.getLocText("Import-Unconverted_Formula");
								}
								else {
									// Every "Name!" reference gets quotes around the sheet name,
									// e.g. Sheet1!A1 becomes 'Sheet1'!A1. This runs once for each
									// sheet in the workbook, longest names first, so a name that
									// ends another name is not quoted inside it.
									String[] sheetNames = new String[numberOfSheets];
									for (int s = 0; s < numberOfSheets; s++) {
										sheetNames[s] = hssfWorkbook.getSheetName(s);
									}
									// The name list is rebuilt and sorted for each formula cell;
									// Arrays.sort on objects is stable, so names of equal length
									// stay in sheet order.
									Arrays.sort(sheetNames, new Comparator() {
										public int compare(Object a, Object b) {
											return ((String)b).length() - ((String)a).length();
										}
									});
									for (int s = 0; s < numberOfSheets; s++) {
								
										String tmpSheetName = sheetNames[s];
								
										formulaString = Utils.replaceAllString(formulaString, tmpSheetName + "!", "'" + tmpSheetName + "'!");
									}
							
									value = new Formula(formulaString);
								}	
							}
							else if (cell.getCellType() == HSSFCell.CELL_TYPE_ERROR) {
					
								value = "" + cell.getErrorCellValue();
							}
							else if (cell.getCellType() == HSSFCell.CELL_TYPE_BLANK) {
								
								value = "";
							}
				
							// The element holds column j, row i, the spans and the value; its
							// style is derived from the POI cell after the element has been added.
							CellElement cellElement = new CellElement(j, i, columnSpan, rowSpan, value);
							workSheet.addCellElement(cellElement, false);
							cellElement.setStyle(createStyle(hssfWorkbook, cell));
						}
					}
				}
			}
		}
        this.getInputStream().close();
		return workBook;
	}

	/**
	 * Decided by the first merged region containing the cell: false when the cell is that region's
	 * top-left corner, true for any other cell in it, and false when no region contains it. Each
	 * call scans the regions from the start, so the cost grows with regions times cells.
	 */
	private boolean isHiddenMergedCell(HSSFSheet sheet, int column, int row) {
		for (int k = 0; k < sheet.getNumMergedRegions(); k++) {
			Region region = sheet.getMergedRegionAt(k);
			
			if ((region.getColumnFrom() <= column) && (region.getColumnTo() >= column) && (region.getRowFrom() <= row) && (region.getRowTo() >= row)) {
				if ((region.getColumnFrom() == column) && (region.getRowFrom() == row)) {
					return false;
				}
				else {
					return true;					
				}
			}
		}
		return false;
	}

	/**
	 * Returns the column and row counts, both inclusive, of the first merged region containing the
	 * cell; e.g. columns 1 to 3 and rows 1 to 2 yield {3, 2}. Returns null when no region contains
	 * the cell.
	 */
	private int[] getMergetColumnRow(HSSFSheet sheet, int column, int row) {
		for (int k = 0; k < sheet.getNumMergedRegions(); k++) {
			Region region = sheet.getMergedRegionAt(k);
			
			if ((region.getColumnFrom() <= column) && (region.getColumnTo() >= column) && (region.getRowFrom() <= row) && (region.getRowTo() >= row)) {
				return new int[] {
						region.getColumnTo() - region.getColumnFrom() + 1,
						region.getRowTo() - region.getRowFrom() + 1
				};
			}
		}
		return null;
	}

	/**
	 * Builds the Style from DEFAULT_STYLE by successive derive calls: number format, font,
	 * background, alignments, wrapping, rotation and borders. A format pattern Java cannot parse
	 * is reported and skipped, and the rest of the style is still built.
	 */
	private Style createStyle(HSSFWorkbook workbook, HSSFCell hssfCell) {

		Style style = Style.DEFAULT_STYLE;

		HSSFCellStyle hssfCellStyle = hssfCell.getCellStyle();

		try{
			short dataFormatNr = hssfCellStyle.getDataFormat();
			// The cell's data format index is resolved to its pattern text; a null text leaves the
			// format of the style untouched.
			String formatString = workbook.createDataFormat().getFormat(dataFormatNr);
			Format format;
		
			if(formatString != null){
				// "@" marks text and gets TextFormat; "General" in any letter case derives a null
				// format.
				if (formatString.equals("@")) {
					format = TextFormat.getInstance();
				}	else if (formatString.toUpperCase().equals("GENERAL")) {
					format = null;
				}	else {
					
				
					// Excel padding markers are stripped before the pattern reaches DecimalFormat:
					// a trailing "_" is cut, otherwise everything from "_);" on is cut and a
					// leading "_(*" removed, e.g. "#,##0_);(#,##0)" becomes "#,##0".
					formatString = formatString.trim();
					if(formatString.endsWith("_")){
						formatString = formatString.substring(0, formatString.length() - 1);	//strip off _
					}else {
						int idx = formatString.indexOf("_);");	//strip off _)
						if(idx != -1){
							formatString = formatString.substring(0, idx);
						}
						if(formatString.startsWith("_(*")){	//strip off _(*
							formatString = formatString.substring(3);
						}
					}
				
		
					// A pattern still containing "#,##0_" collapses to "#,##0", and one containing
					// "#,##0.00" to exactly "#,##0.00", so text around them such as a currency
					// symbol is dropped.
					if(formatString.indexOf("#,##0_") != -1){	//strip off _
						formatString = "#,##0";
					}
				
					if(formatString.indexOf("#,##0.00") != -1){
						formatString = "#,##0.00";
					}
				
					int index = -1;
					// Only the first "+" is removed, e.g. "0.00E+00" becomes "0.00E00".
					if((index = formatString.indexOf("+")) != -1){  //strip off +
						formatString = formatString.substring(0, index) + formatString.substring(index + 1);
					}				
							
					DecimalFormat decimalFormat = new DecimalFormat();
					// applyPattern throws IllegalArgumentException for a pattern DecimalFormat
					// rejects, which lands in the catch below and leaves the style without a new
					// format.
					decimalFormat.applyPattern(formatString);
					format = decimalFormat;			
				}
			
				style = style.deriveFormat(format);
			}
		}
		catch(Exception exp){
			System.err.println("Excel format pattern not supported by java: ");
			exp.printStackTrace();
		}

		
		HSSFFont hssfFont = workbook.getFontAt(hssfCellStyle.getFontIndex());
		
		// Bold adds 1 and italic adds 2 to the font type, so bold italic gives 3 and plain gives
		// 0.
		int fontType = 0;
		if (hssfFont.getBoldweight() == HSSFFont.BOLDWEIGHT_BOLD) {
			fontType++;
		}
		if (hssfFont.getItalic()) {
			fontType += 2;
		}
		// Point size is scaled by 4/3 in integer arithmetic, so 12 pt gives 16 and 11 pt gives 14.
		int fontSize = hssfFont.getFontHeightInPoints() * 4 / 3;
		FRFont frFont = FRFont.getInstance(hssfFont.getFontName(), fontType, fontSize); 
        if(FRContext.getLocale().equals(Locale.CHINA) && !frFont.canDisplay('宋')){//中文环境下字体无法显示中文时改用宋体
            frFont = FRFont.getInstance("宋体", fontType, fontSize); 
        }
		// createColor returns null for automatic or unknown palette entries, and then the font
		// keeps its own foreground.
		Color foreground = createColor(workbook, hssfFont.getColor());
		if (foreground != null) {
			frFont = frFont.applyForeground(foreground);
		}
		if (hssfFont.getStrikeout()) {
			frFont = frFont.applyStrikethrough(true);
		}

		// No underline maps to 0, single and single-accounting to 1, double and double-accounting
		// to 6; any other value leaves the font's underline as it was.
		if (hssfFont.getUnderline() == HSSFFont.U_NONE) {
		  frFont = frFont.applyUnderline(0);
		}
		else if ((hssfFont.getUnderline() == HSSFFont.U_SINGLE) || (hssfFont.getUnderline() == HSSFFont.U_SINGLE_ACCOUNTING)) {
		  frFont = frFont.applyUnderline(1);
		}
		else if ((hssfFont.getUnderline() == HSSFFont.U_DOUBLE) || (hssfFont.getUnderline() == HSSFFont.U_DOUBLE_ACCOUNTING)) {
		  frFont = frFont.applyUnderline(6);
		}
		style = style.deriveFRFont(frFont);


		// Uses the fill background colour index, or for a solid fill the foreground colour index
		// that it shows; a null result leaves no background.
		Color background = createColor(workbook, hssfCellStyle.getFillPattern() == HSSFCellStyle.SOLID_FOREGROUND
				? hssfCellStyle.getFillForegroundColor() : hssfCellStyle.getFillBackgroundColor());
		if (background != null) {
			style = style.deriveBackground(ColorBackground.getInstance(background));
		}


		// Center maps to 0, right to 4, and every other horizontal value, left and general
		// included, to 2.
		short alignment = hssfCellStyle.getAlignment();
		if (alignment == HSSFCellStyle.ALIGN_CENTER) {
			style = style.deriveHorizontalAlignment(0);
		}
		else if (alignment == HSSFCellStyle.ALIGN_RIGHT) {
			style = style.deriveHorizontalAlignment(4);
		}
		else {
			style = style.deriveHorizontalAlignment(2);
		}
		
		short valignment = hssfCellStyle.getVerticalAlignment();
		// Top maps to 1, bottom to 3, and every other vertical value, center included, to 0.
		if (valignment == HSSFCellStyle.VERTICAL_TOP) {
			style = style.deriveVerticalAlignment(1);
		}
		else if (valignment == HSSFCellStyle.VERTICAL_BOTTOM) {
			style = style.deriveVerticalAlignment(3);
		}
		else {
			style = style.deriveVerticalAlignment(0);
		}


		// Wrapped text maps to text style 0 and unwrapped text to 1.
		if (hssfCellStyle.getWrapText()) {
			style = style.deriveTextStyle(0);
		}
		else {
			style = style.deriveTextStyle(1);
		}

		// The POI rotation value is passed through unchanged.
		style = style.deriveRotation(hssfCellStyle.getRotation());

		Color topColor = createColor(workbook, hssfCellStyle.getTopBorderColor());
		Color leftColor = createColor(workbook, hssfCellStyle.getLeftBorderColor());
		Color bottomColor = createColor(workbook, hssfCellStyle.getBottomBorderColor());
		Color rightColor = createColor(workbook, hssfCellStyle.getRightBorderColor());

		// Each side takes its mapped line style; a side whose colour is automatic or missing from
		// the palette keeps the colour already in the style.
		style = style.deriveBorder(getBorderStyle(hssfCellStyle.getBorderTop()), topColor == null ? style.getBorderTopColor() : topColor,
		                           getBorderStyle(hssfCellStyle.getBorderBottom()), bottomColor == null ? style.getBorderBottomColor() : bottomColor,
		                           getBorderStyle(hssfCellStyle.getBorderLeft()), leftColor == null ? style.getBorderLeftColor() : leftColor,
		                           getBorderStyle(hssfCellStyle.getBorderRight()), rightColor == null ? style.getBorderRightColor() : rightColor);
		return style;
	}

	/**
	 * Looks the index up in the workbook's custom palette and returns its RGB triplet as a Color;
	 * returns null when the index has no entry or is the automatic colour, so callers can keep a
	 * default.
	 */
	private Color createColor(HSSFWorkbook workbook, short colorIndex) {

		HSSFColor hssfColor = workbook.getCustomPalette().getColor(colorIndex);
		if (hssfColor == null) {
			return null;
		}

		if (hssfColor instanceof HSSFColor.AUTOMATIC) {
			return null;
		}

		short[] triplet = hssfColor.getTriplet();
		return new Color(triplet[0], triplet[1], triplet[2]);
	}

	/**
	 * Codes 1 through 13 pass through as the same number; 0 and any other value, negatives
	 * included, map to 0.
	 */
	private int getBorderStyle(short hssfBorderStyle) {
		switch (hssfBorderStyle) {
				case 1:
					return 1;
				case 2:
					return 2;
				case 3:
					return 3;
				case 4:
					return 4;
				case 5:
					return 5;
				case 6:
					return 6;
				case 7:
					return 7;
				case 8:
					return 8;
				case 9:
					return 9;
				case 10:
					return 10;
				case 11:
					return 11;
				case 12:
					return 12;
				case 13:
					return 13;
				default:
					return 0;
		}
	}
	
	/**
	 * 用EXCEL输入流中生成WorkBook对象
	 */
	public WorkBook generateWorkBook(File excelFile) throws Exception {
		// Replaces the importer's stream with a new one on the given file, so this overload still
		// works after an earlier import has closed the previous stream.
		this.setInputStream(new FileInputStream(excelFile));
		return this.generateWorkBook();	
	}

}
