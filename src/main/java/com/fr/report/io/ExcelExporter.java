/*
 * Converts a report, or a workbook of reports, into an HSSF workbook and writes it to the
 * exporter's output stream. exportReport unwraps packed reports, resets the per-export caches, can
 * drop zero-size rows and columns, and then, while holding a lock on HSSFWorkbook.class, calls
 * innerExportReport for each report. innerExportReport cuts a report into tiles of at most 256
 * columns by 65536 rows and gives each tile to iterateReport. iterateReport sets print options,
 * sizes, cell values, styles, merged regions and floating elements. Formula texts from every sheet
 * collect in two parallel lists and are written only after all sheets exist, falling back to
 * literal text when POI rejects or rewrites them.
 */
package com.fr.report.io;

import com.fr.base.BaseUtils;
import com.fr.base.FRFont;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.PatternBackground;
import com.fr.base.core.GraphHelper;
import com.fr.chart.Chart;
import com.fr.chart.core.ChartPainter;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Margin;
import com.fr.report.PaperSize;
import com.fr.report.Report;
import com.fr.report.ReportHF;
import com.fr.report.ReportSettings;
import com.fr.report.WorkBook;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.Present;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.PackedReport;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.headerfooter.HFElement;
import com.fr.report.core.headerfooter.TextHFElement;
import com.fr.report.painter.shape.LineShapePainter;
import com.fr.report.painter.shape.OvalShapePainter;
import com.fr.report.painter.shape.ShapePainter;
import com.fr.report.script.Calculator;
import org.apache.poi.hssf.usermodel.EscherGraphics;
import org.apache.poi.hssf.usermodel.EscherGraphics2d;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFFooter;
import org.apache.poi.hssf.usermodel.HSSFHeader;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFShapeGroup;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFTextbox;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.hssf.util.Region;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Dimension2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class ExcelExporter extends AbstractExporter{
	
	// 避免相同的Style产生太多的HSSFCellStyle，不均衡的cellStyle会使得生成的
	// excel文档样式差别太远

	private HSSFCellStyle defaultHSSFCellStyle = null;
	/**
	 * Maps each Font already seen in this export to the HSSFFont made for it; createHSFFFont scans
	 * the keys with equals, so equal fonts share one workbook font.
	 */
	private Hashtable hssfFontHash            = new Hashtable();
	
	//CellStyle具有相同格式的只存放一个
	//用此Hashtable进行存放
    private Hashtable hssfCellStyleHash 	  = new Hashtable();

	//设置HSSFDataFormat
	private HSSFDataFormat	 format           = null;
    //自定义调色板中最后使用的颜色编号
	private short colorIndex = 8;

	//每个excel页的最大列数和行数
	private static int EXCELCOLS = 256;
	/**
	 * These limits set the tile size: innerExportReport advances its offsets by them, and
	 * iterateReport clips every index and span to them.
	 */
	private static int EXCELROWS = 65536;

	public ExcelExporter(){
	}
	
    /**
     * Construct an excel exporter.
	 * @param excelFilePath the path of excel file.
     */
	public ExcelExporter(String excelFilePath) throws IOException{
		// Delegates to the File constructor, which opens a FileOutputStream on the path;
		// exportReport closes that stream after writing.
		this(new File(excelFilePath));
	}
    
    /**
     * Construct an excel exporter.
     */
	public ExcelExporter(File excelFile) throws IOException{
		// Opening the FileOutputStream creates or truncates the file at construction time and
		// throws if it cannot be opened.
		this(new FileOutputStream(excelFile));
	}
   
    /**
     * Construct an excel exporter.
     */
	public ExcelExporter(OutputStream outputStream){
		// Every export path writes to this stream through getOutputStream and then closes it.
		super(outputStream);
	}
	
	/**
	 * Merges the page sequence into one report with ReportUtils and exports it through
	 * exportReport(Report).
	 */
	public void exportReport(Iterator reportPageIterator)throws Exception{
		Report newReport = ReportUtils.createReportFromReportPages(reportPageIterator);
		exportReport(newReport);
	}
	
	/**
	 * A WorkBook is itself a Report, so exportReport recognises it and writes one or more sheets
	 * per inner report.
	 */
	public void exportWorkBook(WorkBook workBook)throws Exception{
		exportReport(workBook);
	}
	
	/**
	 * Export a report to a excel file and write to outputStream.
	 */
    public void exportReport(Report report) throws Exception{
		// A null report, or a packed chain that ends in null, stops the export before anything is
		// written.
		if(report == null){
			throw new Exception("Report can not be null!");
		}
		// Packed reports can wrap each other, so unwrapping repeats until a report that is not a
		// PackedReport is reached.
		while(report instanceof PackedReport){
			report = ((PackedReport)report).getPackee();
			if(report == null){
				throw new Exception("Report can not be null!");
			}
		}
		if(report instanceof WorkBook){
			WorkBook workBook = (WorkBook)report;
			for(int i = 0; i < workBook.getReportCount(); i++){
				Report innerReport = workBook.getReport(i);
				// Unwrapped inner reports are stored back into the caller's workbook, so the loops
				// below and getReport(i) see the unpacked report.
				while(innerReport instanceof PackedReport){
					innerReport = ((PackedReport)innerReport).getPackee();
					workBook.setReport(i, innerReport);
				}
			}
		}
		
		// The style, font, data-format and palette caches refer to objects of the previous
		// HSSFWorkbook, so they are cleared before a new workbook is built. colorIndex returns to
		// 8, so the first new palette colour takes slot 9.
		defaultHSSFCellStyle = null;
		hssfFontHash.clear();
		hssfCellStyleHash.clear();
		
		format           = null;
	    colorIndex = 8;
		
		// A null password means the workbook is written without write protection.
		String pwd = null;
		ReportExportAttr reAttr = report.getReportExportAttr();
		if(reAttr != null && reAttr.getExcelExportAttr() != null){
			ExcelExportAttr eeAttr = reAttr.getExcelExportAttr();
			pwd = eeAttr.getPassword();
			// Zero-height rows are removed from the report object itself. The loop runs backwards
			// so each removal leaves the indices still to be visited unchanged.
			if(!eeAttr.isExportHidedRow()){
				int rowCount = report.getRowCount();
				for(int i = rowCount-1; i >= 0; i--){
					if(report.getRowHeight(i) <= 0){
						report.removeRow(i);
					}
				}
			}
			// Zero-width columns are removed in the same backward order, again changing the
			// caller's report.
			if(!eeAttr.isExportHidedColumn()){
				int columnCount = report.getColumnCount();
				for(int i = columnCount-1; i >= 0; i--){
					if(report.getColumnWidth(i) <= 0){
						report.removeColumn(i);
					}
				}
			}
		}
		// POI 3.0.2 fills a plain static map from its record classes' initializers, so two threads
		// that build records at once can corrupt it and hang. All POI work holds this one lock.
		synchronized(HSSFWorkbook.class){
			// A workbook becomes one HSSF workbook with sheets for each inner report. One pair of
			// formula lists is shared by all sheets, so the formulas are set only after every
			// sheet exists.
			if(report instanceof WorkBook){
				HSSFWorkbook hssfWorkbook = new HSSFWorkbook();
				List hssfCellList = new ArrayList();
				List hssfCellFormulaList = new ArrayList();
			
				WorkBook workBook = (WorkBook)report;
			
				for(int i = 0; i < workBook.getReportCount(); i++){
					Report innerReport = (Report)workBook.getReport(i);
					// innerExportReport creates sheets only while its offsets are below the
					// report's column and row counts, so a report with no cells is given an empty
					// cell at (0,0) first.
					if(!innerReport.cellIterator().hasNext()){
	                    innerReport.addCellElement(new CellElement(0, 0, ""));
					}
					innerExportReport(innerReport, workBook.getSheetName(i), hssfWorkbook, i, hssfCellList, hssfCellFormulaList);
				}
			
				// hssfCellList and hssfCellFormulaList are parallel: entry i of the second holds
				// the formula text, without its leading '=', for cell i of the first.
				if(hssfCellList.size() > 0){
					for(int i = 0; i < hssfCellList.size(); i++){
						HSSFCell hssfCell = (HSSFCell)hssfCellList.get(i);
						String contentFormula = (String)hssfCellFormulaList.get(i);
						try{
							hssfCell.setCellType(HSSFCell.CELL_TYPE_FORMULA);
							hssfCell.setCellFormula(contentFormula);
						
							// POI's parsed formula is kept if its text matches the source ignoring
							// case (for example "sum(A1:A3)" against "SUM(A1:A3)"), or if the
							// source matches the pattern of a sheet-qualified reference such as
							// "Sheet2!B3*2". Otherwise the cell shows the original text with '='
							// as a string.
							if(!contentFormula.equalsIgnoreCase(hssfCell.getCellFormula()) && !contentFormula.matches(".+![\\w&&[\\D]]+\\d+.*")){
								hssfCell.setCellType(HSSFCell.CELL_TYPE_STRING);
								hssfCell.setCellValue(new HSSFRichTextString("="+contentFormula));
							}
						}
						catch(Exception exp){
							// Any parse failure also leaves the cell as the literal "=" text, so
							// one bad formula does not stop the export.
							hssfCell.setCellType(HSSFCell.CELL_TYPE_STRING);
							hssfCell.setCellValue(new HSSFRichTextString("="+contentFormula));
						
						}
					}
				}
				if(pwd != null){
					// The password is applied to the whole workbook after all sheets and formulas
					// are in place.
					hssfWorkbook.writeProtectWorkbook(pwd, "");
				}
	            // The stream given at construction is written and then closed here.
	            hssfWorkbook.write(getOutputStream());
				getOutputStream().close();
	        }
	        else{
				// A plain report becomes one workbook whose base sheet name is "Sheet", with
				// "Sheet_2" and later names added when the report needs more than one tile.
				List hssfCellList = new ArrayList();
				List hssfCellFormulaList = new ArrayList();
	            HSSFWorkbook wb = new HSSFWorkbook();
				innerExportReport(report, "Sheet", wb, 0, hssfCellList, hssfCellFormulaList);
				if(hssfCellList != null && hssfCellList.size() > 0){
					for(int i = 0; i < hssfCellList.size(); i++){
						HSSFCell hssfCell = (HSSFCell)hssfCellList.get(i);
						String contentFormula = (String)hssfCellFormulaList.get(i);
						try{
							hssfCell.setCellType(HSSFCell.CELL_TYPE_FORMULA);
							hssfCell.setCellFormula(contentFormula);
							// Same acceptance test as in the workbook branch: keep a formula whose
							// text survives POI unchanged apart from case, or that contains a
							// sheet-qualified cell reference.
							if(!contentFormula.equalsIgnoreCase(hssfCell.getCellFormula()) && !contentFormula.matches(".+![\\w&&[\\D]]+\\d+.*")){
								hssfCell.setCellType(HSSFCell.CELL_TYPE_STRING);
								hssfCell.setCellValue(new HSSFRichTextString("="+contentFormula));
							}
						}
						catch(Exception exp){
							hssfCell.setCellType(HSSFCell.CELL_TYPE_STRING);
							hssfCell.setCellValue(new HSSFRichTextString("="+contentFormula));
						}
					}
				}
				if(pwd != null){
					wb.writeProtectWorkbook(pwd, "");
				}
			
	            wb.write(getOutputStream());
				getOutputStream().close();
	        }
		}
    }

	/**
	 * Tiles the report column band by column band. For example, 300 columns and 70000 rows give
	 * sheets named after offsets (0,0), (0,65536), (256,0) and (256,65536): sheetName,
	 * sheetName_2, sheetName_3 and sheetName_4.
	 */
	private void innerExportReport(Report report, String sheetName, HSSFWorkbook wb, int sheetIndex, List hssfCellList, List hssfCellFormulaList)throws Exception{
		Point offset       = new Point(0, 0);
		int columnCount    = report.getColumnCount();
		int rowCount       = report.getRowCount();
		int sheetCounter   = 1;

		while(offset.x < columnCount){
			// Each column band starts again at the first row.
			offset.y       = 0;;

			while(offset.y < rowCount){
				HSSFSheet hssfSheet = wb.createSheet();	
				// The new sheet is always the last one, so it is named by the index
				// getNumberOfSheets()-1. sheetCounter keeps counting across column bands, so
				// suffixes never repeat within one report.
				wb.setSheetName(wb.getNumberOfSheets()-1, sheetCounter == 1 ? sheetName : new StringBuffer().append(sheetName).append("_").append(sheetCounter).toString());
                
				// offset is one mutable Point that iterateReport reads as the tile origin; it
				// changes after each call.
				iterateReport(report, hssfSheet, wb, sheetIndex, hssfCellList, hssfCellFormulaList, offset);

				offset.y += EXCELROWS;
				sheetCounter++;
			}

			offset.x += EXCELCOLS;
		}
	}
	
	/**
	 * Fills one sheet with the tile whose top-left report position is offset. Report indices stay
	 * absolute when reading sizes and cells and are shifted by offset when writing sheet rows and
	 * columns.
	 */
	private void iterateReport(Report report, HSSFSheet hssfSheet, HSSFWorkbook wb, int sheetIndex, List hssfCellList, List hssfCellFormulaList, Point offset)throws Exception{
		ReportSettings reportSettings = report.getReportSettings();
		// Columns that get no explicit width below keep this default width.
		hssfSheet.setDefaultColumnWidth((short)(9));

		hssfSheet.setHorizontallyCenter(reportSettings.isHorizontalCenterOnPage());
		hssfSheet.setVerticallyCenter(reportSettings.isVerticalCenterOnPage());

		HSSFPrintSetup hssfPrintSetup = hssfSheet.getPrintSetup();
		PaperSize      paperSize      = reportSettings.getPaperSize();
        
		// Each known PaperSize is translated to a print-setup paper code; any size not listed
		// falls through to the same code as A4.
		if(paperSize.equals(PaperSize.PAPERSIZE_LETTER)){
			// Letter maps to paper code 1 here.
			hssfPrintSetup.setPaperSize((short)1);
		}
		else if(paperSize.equals(PaperSize.PAPERSIZE_HALFLETTER)){
			hssfPrintSetup.setPaperSize((short)2);
		}
		else if(paperSize.equals(PaperSize.PAPERSIZE_TABLOID)){
			hssfPrintSetup.setPaperSize((short)3);
		}
		else if(paperSize.equals(PaperSize.PAPERSIZE_LEDGER)){
			hssfPrintSetup.setPaperSize((short)4);
		}
		else if(paperSize.equals(PaperSize.PAPERSIZE_LEGAL)){
			hssfPrintSetup.setPaperSize((short)5);
		}
		else if(paperSize.equals(PaperSize.PAPERSIZE_A3)){
			hssfPrintSetup.setPaperSize((short)8);
		}
		else if(paperSize.equals(PaperSize.PAPERSIZE_A4)){
			hssfPrintSetup.setPaperSize((short)9);
		}
		else if(paperSize.equals(PaperSize.PAPERSIZE_A5)){
			hssfPrintSetup.setPaperSize((short)11);
		}
		else if(paperSize.equals(PaperSize.PAPERSIZE_A6)){
			hssfPrintSetup.setPaperSize((short)70);
		}
		else if(paperSize.equals(PaperSize.PAPERSIZE_B4)){
			hssfPrintSetup.setPaperSize((short)12);
		}
		else if(paperSize.equals(PaperSize.PAPERSIZE_B5)){
			hssfPrintSetup.setPaperSize((short)13);
		}
		else if(paperSize.equals(PaperSize.PAPERSIZE_NOTE)){
			hssfPrintSetup.setPaperSize((short)18);
		}
		else{
			hssfPrintSetup.setPaperSize((short)9);
		}
		// Orientation value 1 selects landscape; every other value prints portrait.
		if(reportSettings.getOrientation() == 1){
			hssfPrintSetup.setLandscape(true);
		}
		else{
			hssfPrintSetup.setLandscape(false);
		}
		
		// Page order value 1 sets left-to-right printing; any other value clears it.
		if(reportSettings.getPageOrder() == 1){
			hssfPrintSetup.setLeftToRight(true);
		}
		else{
			hssfPrintSetup.setLeftToRight(false);
		}
		
		Margin margin = reportSettings.getMargin();
		// Header and footer heights are added to the top and bottom margins and also used as the
		// header and footer margins, so the body begins below the header space.
		hssfSheet.setMargin(HSSFSheet.TopMargin, margin.getTop() + reportSettings.getHeaderHeight());
		hssfSheet.setMargin(HSSFSheet.LeftMargin, margin.getLeft());
		hssfSheet.setMargin(HSSFSheet.BottomMargin, margin.getBottom() + reportSettings.getFooterHeight());
		hssfSheet.setMargin(HSSFSheet.RightMargin, margin.getRight());
		hssfPrintSetup.setHeaderMargin(reportSettings.getHeaderHeight());
		hssfPrintSetup.setFooterMargin(reportSettings.getFooterHeight());
		
		// Only the header and footer at index 0 are exported; the sheet uses them on every page.
		applyReportHFHeader(report.getHeader(0), hssfSheet.getHeader());
        applyReportHFFooter(report.getFooter(0), hssfSheet.getFooter());
		
		// Both lists are indexed by absolute report row or column, not by sheet position.
		DynamicValueList rowHeightList    = ReportHelper.getRowHeightList(report);
		DynamicValueList columnWidthList = ReportHelper.getColumnWidthList(report);

		//设定列宽
        int firstColumnIndex = offset.x;
        // Last report column in this tile. With 300 columns and offset.x 256 it is min(300, 512) -
        // 1 = 299, filling sheet columns 0 to 43.
        int columnLastIndex  = Math.min(report.getColumnCount(), firstColumnIndex+EXCELCOLS) - 1;
		for(int i = firstColumnIndex; i <= columnLastIndex; i++){
            // A column of zero or negative width is hidden instead of sized. Otherwise the width
            // is scaled by 34.6, so a width of 100 becomes 3460.
            if(columnWidthList.get(i) <= 0){
                hssfSheet.setColumnHidden((short)(i-firstColumnIndex), true);
            }
            else{
                hssfSheet.setColumnWidth((short)(i-firstColumnIndex), (short)(int)(columnWidthList.get(i) * 34.6));
            }
		}
        
        //设定行高
        int firstRowIndex = offset.y;
        // Every row of the tile is created in advance, so the cell loop below usually finds it
        // through getRow.
        int rowLastIndex  = Math.min(report.getRowCount(), firstRowIndex+EXCELROWS) - 1;
		for(int i = firstRowIndex; i <= rowLastIndex; i++){
			HSSFRow hssfRow = hssfSheet.createRow(i - firstRowIndex);
            if(rowHeightList.get(i) <= 0){
                hssfRow.setZeroHeight(true);
            }
            else{
                // Heights are scaled by 15.2076..., so a row height of 20 becomes 304 after
                // truncation.
                hssfRow.setHeight((short)(int)(rowHeightList.get(i) * 15.207675329298683));
            }
		}
        
		//遍历合并整个报表的每个单元格到excel页面上
		HSSFRow  hssfRow         = null;
		// The calculator is bound to this report and is used only by Present.present when a cell's
		// value is shown.
		Calculator calculator    = new Calculator();
		calculator.setCurrentReport(report);
		// One drawing patriarch per sheet holds all pictures, shapes and text boxes added below.
		HSSFPatriarch patriarch = hssfSheet.createDrawingPatriarch();
		
		// Only cells that overlap the tile rectangle are visited.
		Iterator cellIterator = report.intersect(offset.x, offset.y, EXCELCOLS, EXCELROWS);            
		while(cellIterator.hasNext()){
			CellElement cellElement = (CellElement)cellIterator.next();
			
			// Page-break flags become sheet breaks: a break before column c is placed at c-1 and a
			// break after it at c. After-breaks are skipped when the index is at or past the last
			// sheet column or row.
			CellPageAttr cellPageAttr = cellElement.getCellPageAttr();
			if(cellPageAttr != null){
				int column = cellElement.getColumn();
				int row    = cellElement.getRow();
				if(cellPageAttr.isPageBeforeColumn()){
					hssfSheet.setColumnBreak((short)(column - 1));
				}
				if(cellPageAttr.isPageAfterColumn()){
					if(column < EXCELCOLS-1){
						hssfSheet.setColumnBreak((short)(column));
					}
				}
				if(cellPageAttr.isPageBeforeRow()){
					hssfSheet.setRowBreak((short)(row - 1));
				}
				if(cellPageAttr.isPageAfterRow()){
					if(row < EXCELROWS-1){
						hssfSheet.setRowBreak((short)(row));
					}
				}
			}
			
			// A missing GUI attribute counts as the default one. The continue for invisible cells
			// also skips the merged-region step at the end of the loop.
			CellGUIAttr cellGUIAttr = cellElement.getCellGUIAttr();
			if(cellGUIAttr == null){
				cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
			}
			if(!cellGUIAttr.isVisible()){
				//隐藏的cell对象不予导出
				continue;
			}
			
			Style style = cellElement.getStyle();
			
			int column      = cellElement.getColumn();
			int row         = cellElement.getRow();
			int columnSpan  = cellElement.getColumnSpan();
			int rowSpan     = cellElement.getRowSpan();
            
            // The span is clipped to the tile. A cell at column 250 spanning 10 writes columns 250
            // to 255 in the tile at offset.x 0, and columns 256 to 259 in the tile at 256.
            int colF  = Math.max(column, offset.x);
            int colT  = Math.min(column+columnSpan, offset.x+EXCELCOLS);
			for(int colidx = colF; colidx < colT; colidx++){
                int rowF = Math.max(row, offset.y);
                int rowT = Math.min(row+rowSpan, offset.y+EXCELROWS);
				for(int rowidx = rowF; rowidx < rowT; rowidx++){
					// hssfRow is reused while consecutive positions stay on the same row, and
					// looked up again when the row changes, created only if it does not exist.
					if(hssfRow == null || hssfRow.getRowNum() != (rowidx - offset.y)){
                        hssfRow = hssfSheet.getRow(rowidx - offset.y);
                        if(hssfRow == null){
                            hssfRow = hssfSheet.createRow(rowidx - offset.y);
                        }
                    }
					// Height is set again from the list at each covered position, since this loop
					// may have created the row.
					hssfRow.setHeight((short)(int)(rowHeightList.get(rowidx) * 15.207675329298683));
					// Sheet column is the report column minus the tile offset.
					HSSFCell hssfCell = hssfRow.createCell((short)(colidx - offset.x));
					
					hssfCell.setEncoding(HSSFCell.ENCODING_UTF_16);
					
					//需要即时执行的单元格合并及赋值
					
                    if(colidx == colF && rowidx == rowF){
						Object value      = cellElement.getValue();
						if(value == null){
							value = "";
						}

						//处理Formula类，即处理公式值-->begin
						if(value instanceof Formula){							
							Formula formula = (Formula)value;
							// A formula that must be re-executed, or that has no result yet, is
							// queued by its text without the leading '='. The cell gets no value
							// here. Otherwise the computed result replaces the formula as the
							// value.
							if(formula.isReserveExecute() || formula.getResult() == null){
								String content = ((Formula)value).getContent();
								
								if(content != null){
									if(content.startsWith("=")){
										String content2 = content.substring(1);
										hssfCellList.add(hssfCell);
										hssfCellFormulaList.add(content2);
									}
									else{
										hssfCellList.add(hssfCell);
										hssfCellFormulaList.add(content);
									}   									
								}
							}
							else{
								value = formula.getResult();
							}
						}
						//处理Formula类，即处理公式值--<end
						
						Present present = cellElement.getPresent();
						if(present != null){
							// The Present step may turn the value into another type. Any formula
							// queued above is written after all sheets, so it replaces whatever is
							// stored here.
							value = present.present(value, calculator);
						}
						Style cStyle = cellElement.getStyle();
						Format cFormat = cStyle.getFormat();
						
						// A value still holding a Formula object is written only through the
						// queued formula pass, if it was queued.
						if(value instanceof Formula){
							//公式在导出结束时统一写入
						}
						else if(value instanceof Number){
							hssfCell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
							hssfCell.setCellValue(((Number)value).doubleValue());
						}
						else if(value instanceof Boolean){
							hssfCell.setCellType(HSSFCell.CELL_TYPE_BOOLEAN);
							hssfCell.setCellValue(((Boolean)value).booleanValue());
						}
						else if(value instanceof String || value instanceof java.util.Date){
							String text = PaintUtils.valueToText(value, style.getFormat());
							text = replaceNewLineChar(text);
							
							if(text != null){
								if(text.startsWith("=")){
									String content2 = text.substring(1);
									hssfCellList.add(hssfCell);
									hssfCellFormulaList.add(content2);
								}
								else{
									if(text.length() > 0){
										// With a NumberFormat the text is tried as a number:
										// "12.5" is stored as numeric, but "1,234" fails
										// Double.parseDouble and is stored as text.
										if(cFormat instanceof NumberFormat){
											try{
												hssfCell.setCellValue(Double.parseDouble(text));
												hssfCell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
											}
											catch(NumberFormatException numberFormatException){
												hssfCell.setCellType(HSSFCell.CELL_TYPE_STRING);
												hssfCell.setCellValue(text);
											}		
										}
										else{
											hssfCell.setCellType(HSSFCell.CELL_TYPE_STRING);
											hssfCell.setCellValue(text);
										}
									}
								}
							}
						}
						else if(value instanceof Painter || value instanceof Image){
							// Painters and images are drawn into an ARGB bitmap as large as the
							// spanned cells plus one pixel, then stored as a PNG picture anchored
							// over the span.
							if(value instanceof ChartPainter){
								((ChartPainter)value).setModel(1);
							}
							
							HSSFClientAnchor hssfClientAnchor = new HSSFClientAnchor(0, 0, 0, 0, (short)(column), row, (short)(column+columnSpan), row+rowSpan);
                            if(value != null){
								hssfClientAnchor.setAnchorType(2);

								// getRangeValue totals the widths, and then the heights, over the
								// span's columns and rows and gives the bitmap's size.
								int width  = columnWidthList.getRangeValue(column, column+columnSpan);
								int height = rowHeightList.getRangeValue(row, row+rowSpan);
								java.awt.image.BufferedImage bufferedImage = new java.awt.image.BufferedImage(width+1, height+1, java.awt.image.BufferedImage.TYPE_INT_ARGB);
								java.awt.Graphics2D g2d = bufferedImage.createGraphics();
								PaintUtils.paintContent(g2d, value, style, width, height);
								bufferedImage.flush();
								g2d.dispose();
                              
								patriarch.createPicture(hssfClientAnchor, loadPicture(bufferedImage, wb));								
							}
						}
						else if(value != null){
							String text = value.toString();
								
							if(text != null){
								if(text.startsWith("=")){
									String content2 = text.substring(1);
									hssfCellList.add(hssfCell);
									hssfCellFormulaList.add(content2);
								}
								else if(text.length() > 0){
									text = replaceNewLineChar(text);								
									if(cFormat instanceof NumberFormat){
										try{
											hssfCell.setCellValue(Double.parseDouble(text));
											hssfCell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
										}
										catch(NumberFormatException numberFormatException){
											hssfCell.setCellType(HSSFCell.CELL_TYPE_STRING);
											hssfCell.setCellValue(text);
										}		
									}
									else{
										hssfCell.setCellType(HSSFCell.CELL_TYPE_STRING);
										hssfCell.setCellValue(text);
									}
								}
							}
						}
						
						// Equal styles reuse one cached HSSFCellStyle instead of creating a new
						// one for each cell.
						hssfCell.setCellStyle(createHSSFCellStyle(wb, cellElement.getStyle()));
					}
					else{
						//需要延迟执行的单元格合并及赋值
						//创建一个空的单元格
						CellElement mergedCellElement = report.getCellElement(colidx, rowidx);
                        
						hssfCell.setCellStyle(createHSSFCellStyle(wb, mergedCellElement.getStyle()));
					}
				}
			}

			// The merged region is clipped to the tile. A cell at row 65530 spanning 10 merges
			// rows 65530 to 65535 in the first tile, and rows 0 to 3 in the tile starting at row
			// 65536.
			if(rowSpan > 1 || columnSpan > 1){
				Region mergeRegion = new Region(Math.max(0, row - offset.y), (short)Math.max(0, column - offset.x), Math.min(EXCELROWS-1, row+rowSpan-1-offset.y), (short)Math.min(EXCELCOLS-1, column+columnSpan-1-offset.x));
				hssfSheet.addMergedRegion(mergeRegion);
			}
		}
        
        //合并表格中的Float对象
		Iterator floatIterator = report.floatIterator();
		while(floatIterator.hasNext()){
			FloatElement floatElement = (FloatElement)floatIterator.next();
            // A float belongs to the tile that contains its anchor cell; its far end may lie
            // beyond the tile.
            if(floatElement.getColumn() < offset.x
                    || floatElement.getColumn() >= offset.x+EXCELCOLS
                    || floatElement.getRow() < offset.y
                    || floatElement.getRow() >= offset.y+EXCELROWS){
                continue;
            }
			// Element 0 holds the end column and row, and element 1 holds the offsets inside that
			// end cell, as used for the anchor's second corner.
			Point[] endColumnRowInfo = ReportHelper.calculateLastColumnAndRowOfFloatElement(report, floatElement);
			Object value = floatElement.getValue();

			int leftDistance = 0, topDistance = 0;
			leftDistance = floatElement.getLeftDistance();
			topDistance  = floatElement.getTopDistance();
            int offColumn = 0;
            int offRow = 0;
            // A negative left distance adds column widths and moves the anchor column left. For
            // example, -30 with a width of 80 gives 50 and an offset of -1.
            for(int i = floatElement.getColumn(); leftDistance < 0 && i >= 0; i--){
                leftDistance += columnWidthList.get(i);
                offColumn--;
			}
			// A distance larger than the column moves the anchor right. With widths of 80, a
			// distance of 200 gives 120 and then 40, leaving the anchor two columns right with an
			// offset of 40.
			for(int i = floatElement.getColumn(); leftDistance > columnWidthList.get(i) && i <= columnLastIndex; i++){
                leftDistance -= columnWidthList.get(i);
                offColumn++;
			}
			
			// Top distance is normalised the same way, using row heights.
			for(int i = floatElement.getRow(); topDistance < 0 && i >= 0; i--){
                topDistance += rowHeightList.get(i);
                offRow--;
			}
			for(int i = floatElement.getRow(); topDistance > rowHeightList.get(i) && i <= rowLastIndex; i++){
                topDistance -= rowHeightList.get(i);
                offRow++;
			}

			// Start offsets are the remainders left after the loops. The start column and row are
			// shifted by the tile offset and the computed column and row moves.
			HSSFClientAnchor hssfClientAnchor = new HSSFClientAnchor(leftDistance, topDistance, endColumnRowInfo[1].x, endColumnRowInfo[1].y, (short)(floatElement.getColumn()-offset.x+offColumn), floatElement.getRow()-offset.y+offRow, (short)endColumnRowInfo[0].x, endColumnRowInfo[0].y);

			if(value instanceof ShapePainter){
				ShapePainter shapePainter = (ShapePainter)value;
				
				Style style = floatElement.getStyle();
				if(style == null){
					style = Style.DEFAULT_STYLE;
				}
				
				// Shapes are drawn as vector drawings into a group that covers the anchor, using
				// the group's coordinate space.
				HSSFShapeGroup group = (HSSFShapeGroup)patriarch.createGroup(hssfClientAnchor);
			
				// Points per unit of group height is the anchor's height in points divided by the
				// group's height, which lets EscherGraphics scale its drawing to the sheet.
				float verticalPointsPerPixel = hssfClientAnchor.getAnchorHeightInPoints(hssfSheet) / Math.abs(group.getY2()-group.getY1());
				EscherGraphics escherGraphics = new EscherGraphics(group, wb, java.awt.Color.black, verticalPointsPerPixel);
				EscherGraphics2d g2d = new EscherGraphics2d(escherGraphics);
				 
			    g2d.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
	
				if(shapePainter instanceof LineShapePainter){
					LineShapePainter lineShapePainter = (LineShapePainter)shapePainter;
					
					g2d.setPaint(style.getFRFont().getForeground());
					// A positive arrow runs from bottom-left to top-right; otherwise the line runs
					// from top-left to bottom-right, in the font's foreground colour.
					if(lineShapePainter.isPositiveArrow()){
						g2d.drawLine(group.getX1(), group.getY2(), group.getX2(), group.getY1());
					}
					else{
						g2d.drawLine(group.getX1(), group.getY1(), group.getX2(), group.getY2());
					}
				}
				else if(shapePainter instanceof OvalShapePainter){
					// Ovals and the default rectangle are filled with the background paint, then
					// outlined in the font foreground colour.
					applyBackgroundToGraphic2d(g2d, style.getBackground());
					g2d.fillOval(group.getX1(), group.getY1(), group.getX2()-group.getX1(), group.getY2()-group.getY1());
					
					g2d.setPaint(style.getFRFont().getForeground());
					g2d.drawOval(group.getX1(), group.getY1(), group.getX2()-group.getX1(), group.getY2()-group.getY1());
				}
				else {
					applyBackgroundToGraphic2d(g2d, style.getBackground());
					g2d.fillRect(group.getX1(), group.getY1(), group.getX2()-group.getX1(), group.getY2()-group.getY1());
					
					g2d.setPaint(style.getFRFont().getForeground());
					g2d.drawRect(group.getX1(), group.getY1(), group.getX2()-group.getX1(), group.getY2()-group.getY1());
				}
				g2d.dispose();
			}
			else if(value instanceof String){
				String text  = (String)value;
				Style  style = floatElement.getStyle();
				
				if(style == null){
					style = Style.DEFAULT_STYLE;
				}
								
				// Text floats become text boxes filled with the style's colour background, or
				// white for any other or missing background.
				HSSFTextbox textbox = patriarch.createTextbox(hssfClientAnchor); 
				Color fillColor = java.awt.Color.white;
				
				Background background = style.getBackground();
				if(background != null && background instanceof ColorBackground){
					fillColor = ((ColorBackground)background).getColor();
				}				

				textbox.setFillColor(fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue());
				
				HSSFRichTextString hssfRichTextString = new HSSFRichTextString(text);
				// The whole string takes one font, taken from the shared font cache.
				hssfRichTextString.applyFont(createHSFFFont(wb,style.getFRFont()));
				
				textbox.setString(hssfRichTextString);
			}
			else if(value instanceof Image){
				Image image = (Image)value;
				if(image != null){
					// Images are converted to a BufferedImage and embedded as PNG, with the same
					// anchor type used for cell pictures.
					hssfClientAnchor.setAnchorType(2);
					patriarch.createPicture(hssfClientAnchor, loadPicture(GraphHelper.createBufferedImageFromImage(image), wb));					
				}
			}
			else if(value instanceof Chart){
				if(value instanceof ChartPainter){
					((ChartPainter)value).setModel(1);
				}

				Painter chartP = (Painter)value;
				if(chartP != null){
					hssfClientAnchor.setAnchorType(2);
					java.awt.geom.Dimension2D floatElementSize = floatElement.getSize();
					// Charts are painted at the float's own size plus one pixel, not at the size
					// of the anchor cells.
					BufferedImage bufferedImage = new BufferedImage((int)floatElementSize.getWidth()+1, (int)floatElementSize.getHeight()+1, BufferedImage.TYPE_INT_ARGB);
					java.awt.Graphics2D g2d = bufferedImage.createGraphics();
					chartP.paint(g2d, floatElementSize.getWidth(), floatElementSize.getHeight(), floatElement.getStyle());
					bufferedImage.flush();					
					g2d.dispose();
				  
					patriarch.createPicture(hssfClientAnchor, loadPicture(bufferedImage, wb));								
				}
			}
		}
	}
	
	/**
	 * Returns the palette index for an exact RGB match, treating null as white. A match above
	 * colorIndex is not reused, because a later new colour could overwrite that slot, so the
	 * colour is written into the next slot instead; the first new colour goes to slot 9.
	 */
	public short getNearestColor(HSSFWorkbook wb, Color awtColor){
		if(awtColor == null){
			awtColor = java.awt.Color.WHITE;
		}
	    HSSFPalette hssfPalette = wb.getCustomPalette();
	    HSSFColor hssfColor = hssfPalette.findColor((byte)awtColor.getRed(),
                                                 (byte)awtColor.getGreen(),
                                                 (byte)awtColor.getBlue());
	    if(hssfColor == null || hssfColor.getIndex() > colorIndex){
			colorIndex++;
			hssfPalette.setColorAtIndex(colorIndex, (byte)awtColor.getRed(),
											(byte)awtColor.getGreen(),
											(byte)awtColor.getBlue());
		    // Searching again returns the slot just written, or an earlier slot with the same RGB.
		    hssfColor = hssfPalette.findColor((byte)awtColor.getRed(),
                                                 (byte)awtColor.getGreen(),
                                                 (byte)awtColor.getBlue());
	    }
	    return hssfColor.getIndex();
	}

	private void applyReportHFHeader(ReportHF reportHF, HSSFHeader header){
        // Each section uses the header's own codes for date, time, page number and page count.
        header.setLeft(createHFString(reportHF.getLeftList(), HSSFHeader.date(), HSSFHeader.time(), HSSFHeader.page(), HSSFHeader.numPages()));
        
        header.setCenter(createHFString(reportHF.getCenterList(), HSSFHeader.date(), HSSFHeader.time(), HSSFHeader.page(), HSSFHeader.numPages()));
        
        header.setRight(createHFString(reportHF.getRightList(), HSSFHeader.date(), HSSFHeader.time(), HSSFHeader.page(), HSSFHeader.numPages()));
    }
    
    private void applyReportHFFooter(ReportHF reportHF, HSSFFooter footer){
        // Footers use the same conversion as headers, with footer codes for the fields.
        footer.setLeft(createHFString(reportHF.getLeftList(), HSSFFooter.date(), HSSFFooter.time(), HSSFFooter.page(), HSSFFooter.numPages()));
        
        footer.setCenter(createHFString(reportHF.getCenterList(), HSSFFooter.date(), HSSFFooter.time(), HSSFFooter.page(), HSSFFooter.numPages()));
        
        footer.setRight(createHFString(reportHF.getRightList(), HSSFFooter.date(), HSSFFooter.time(), HSSFFooter.page(), HSSFFooter.numPages()));
    }
    
    /**
     * Builds one section's text from its elements. Only TextHFElement instances contribute. Each
     * element adds a font code, a size code and a space, and then its content, chosen by exact
     * class.
     */
    private String createHFString(List list, String date, String time, String pageNumber, String numberOfPages){
        StringBuffer hfBuf = new StringBuffer();
        for(int i = 0; i < list.size(); i++){
            HFElement hfElement = (HFElement)list.get(i);
            if(hfElement instanceof TextHFElement){
                FRFont frFont = ((TextHFElement)hfElement).getFRFont();
				String fontStyle = "";

				// Style values 0 to 3 map to Plain, Bold, Italic and Bold Italic; any other value
				// leaves the style name empty.
				if (frFont.getStyle() == 0) {
					fontStyle = "Plain";
				} else if (frFont.getStyle() == 1) {
					fontStyle = "Bold";
				} else if (frFont.getStyle() == 2) {
					fontStyle = "Italic";
				} else if (frFont.getStyle() == 3) {
					fontStyle = "Bold Italic";
				}
                // Header font and size codes are used for footers as well.
                hfBuf.append(HSSFHeader.font(frFont.getName(), fontStyle));
				hfBuf.append(HSSFHeader.fontSize((short)frFont.getSize()));
				hfBuf.append(" ");
				
                //按确切的类比较，子类不会被当作父类处理
                if(hfElement.getClass().equals(textHFElementClass == null ? (textHFElementClass = classForName("com.fr.report.core.headerfooter.TextHFElement")) : textHFElementClass)){
                    // Date, time and page elements are reached only if they are TextHFElement
                    // subclasses, because of the instanceof test above. An element of another
                    // subclass of TextHFElement adds only its font prefix.
                    hfBuf.append(((TextHFElement)hfElement).getText());
                }
                else if(hfElement.getClass().equals(dateHFElementClass == null ? (dateHFElementClass = classForName("com.fr.report.core.headerfooter.DateHFElement")) : dateHFElementClass)){
                    hfBuf.append(date);
                }
                else if(hfElement.getClass().equals(timeHFElementClass == null ? (timeHFElementClass = classForName("com.fr.report.core.headerfooter.TimeHFElement")) : timeHFElementClass)){
                    hfBuf.append(time);
                }
                else if(hfElement.getClass().equals(pageNumberHFElementClass == null ? (pageNumberHFElementClass = classForName("com.fr.report.core.headerfooter.PageNumberHFElement")) : pageNumberHFElementClass)){
                    hfBuf.append(pageNumber);
                }
                else if(hfElement.getClass().equals(numberOfPageHFElementClass == null ? (numberOfPageHFElementClass = classForName("com.fr.report.core.headerfooter.NumberOfPageHFElement")) : numberOfPageHFElementClass)){
                    hfBuf.append(numberOfPages);
                }
                else if(hfElement.getClass().equals(newLineHFElementClass == null ? (newLineHFElementClass = classForName("com.fr.report.core.headerfooter.NewLineHFElement")) : newLineHFElementClass)){
                }
            }
        }
        return hfBuf.toString();
    }
	
	/**
	 * Returns one shared cell style per distinct Style. A null Style gets one default style built
	 * from Style.DEFAULT_STYLE on first use.
	 */
	private HSSFCellStyle createHSSFCellStyle(HSSFWorkbook wb, Style style){
		if(style == null){
			if(defaultHSSFCellStyle == null){
				defaultHSSFCellStyle = wb.createCellStyle();
				executeHSSFCellStyle(wb, defaultHSSFCellStyle, Style.DEFAULT_STYLE);
			}
			return defaultHSSFCellStyle;
		}
		else{
			//Style先行搜索
			HSSFCellStyle hssfCellStyle = null;
			// Matching uses equals over every key, so equal styles share a cell style even when
			// their hash codes differ.
			Enumeration keys = hssfCellStyleHash.keys();
			while(keys.hasMoreElements()){
				Object nextObj = keys.nextElement();
				if(style.equals(nextObj)){
					hssfCellStyle = (HSSFCellStyle)hssfCellStyleHash.get(nextObj);
					break;
				}
			}
			if(hssfCellStyle == null){
				hssfCellStyle = wb.createCellStyle();
				executeHSSFCellStyle(wb, hssfCellStyle, style);
				//put进Hashtable
				hssfCellStyleHash.put(style,hssfCellStyle);
			}

			return hssfCellStyle;
		}
	}

	/**
	 * Copies the format, font, borders, wrapping, rotation, alignment and fill of a Style onto a
	 * new HSSFCellStyle, registering colours in the workbook palette as it goes.
	 */
	private void executeHSSFCellStyle(HSSFWorkbook wb, HSSFCellStyle hssfCellStyle, Style style){
		Format format = style.getFormat();
		if(format != null){
			// Only DecimalFormat and SimpleDateFormat patterns become data formats; any other
			// Format sets no data format.
			if(format instanceof DecimalFormat){
				String pattern = ((DecimalFormat)format).toPattern();
				hssfCellStyle.setDataFormat(getHSSFDataFormat(wb).getFormat(pattern));
			}
			else if(format instanceof SimpleDateFormat){
				hssfCellStyle.setDataFormat(getHSSFDataFormat(wb).getFormat(((SimpleDateFormat)format).toPattern()));
			}
		}

		HSSFFont hssfFont = createHSFFFont(wb,style.getFRFont());
		if(hssfFont != null){
			hssfCellStyle.setFont(hssfFont);
		}
		//边框
		hssfCellStyle.setBorderTop(getMapHSSFBorder(style.getBorderTop()));
		hssfCellStyle.setTopBorderColor(getNearestColor(wb,style.getBorderTopColor()));

		hssfCellStyle.setBorderLeft(getMapHSSFBorder(style.getBorderLeft()));
		hssfCellStyle.setLeftBorderColor(getNearestColor(wb,style.getBorderLeftColor()));

		hssfCellStyle.setBorderBottom(getMapHSSFBorder(style.getBorderBottom()));
		hssfCellStyle.setBottomBorderColor(getNearestColor(wb,style.getBorderBottomColor()));

		hssfCellStyle.setBorderRight(getMapHSSFBorder(style.getBorderRight()));
		hssfCellStyle.setRightBorderColor(getNearestColor(wb,style.getBorderRightColor()));

		// Text style 0 turns on wrapping; every other value turns it off.
		hssfCellStyle.setWrapText(style.getTextStyle() == 0);
		hssfCellStyle.setRotation((short)style.getRotation());

		// Horizontal values 2, 0 and 4 set left, centre and right alignment; 6 and all other
		// values keep the default.
		if(style.getHorizontalAlignment() == 2){
			hssfCellStyle.setAlignment(HSSFCellStyle.ALIGN_LEFT);
		}
		else if(style.getHorizontalAlignment() == 0){
			hssfCellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		}
		else if(style.getHorizontalAlignment() == 4){
			hssfCellStyle.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
		}
		else if(style.getHorizontalAlignment() == 6){
			
		}
		
		// Vertical values 1, 0 and 3 set top, centre and bottom; 6 and all other values keep the
		// default.
		if(style.getVerticalAlignment() == 1){
			hssfCellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
		}
		else if(style.getVerticalAlignment() == 0){
			hssfCellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		}
		else if(style.getVerticalAlignment() == 3){
			hssfCellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_BOTTOM);
		}
		else if(style.getVerticalAlignment() == 6){
			
		}
		
		Background background = style.getBackground();
		if(background != null){
			// A colour background becomes a solid fill, with the same palette index as both
			// foreground and background colour.
			if(background instanceof ColorBackground){
				ColorBackground colorBackground = (ColorBackground)background;
				hssfCellStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
				hssfCellStyle.setFillForegroundColor(getNearestColor(wb,colorBackground.getColor()));
				hssfCellStyle.setFillBackgroundColor(getNearestColor(wb,colorBackground.getColor()));
			}
			else if(background instanceof PatternBackground){
			   // A pattern background uses fill pattern 16 with the pattern's two colours; any
			   // other background type adds no fill.
			   PatternBackground patternBackground = (PatternBackground)background;
			   hssfCellStyle.setFillPattern((short)16);
			   hssfCellStyle.setFillBackgroundColor(getNearestColor(wb,patternBackground.getBackground()));
			   hssfCellStyle.setFillForegroundColor(getNearestColor(wb,patternBackground.getForeground()));
			}
		}
	}

	/**
	 * Returns one HSSFFont per distinct Font, or null for a null Font. Its attributes are set
	 * again on every call, including when the font is already cached.
	 */
	private HSSFFont createHSFFFont(HSSFWorkbook wb, Font font){
		if(font == null){
			return null;
		}
		//找寻相同的HSSFFont
		HSSFFont hssfFont = null;
		Enumeration keys = hssfFontHash.keys();
		while(keys.hasMoreElements()){
			Object nextObj = keys.nextElement();
			if(font.equals(nextObj)){
				hssfFont = (HSSFFont)hssfFontHash.get(nextObj);
				break;
			}
		}
		if(hssfFont == null){
			hssfFont = wb.createFont();	
			hssfFontHash.put(font, hssfFont);
		}

		//设置FRFont的相关属性

		//控制字号
		hssfFont.setFontHeight((short)(font.getSize() * 20 * 3 / 4));
		hssfFont.setFontName(font.getName());
		if(font.isBold()){
			hssfFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		}
		else{
			hssfFont.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
		}
		if(font.isItalic()){
			hssfFont.setItalic(true);
		}
		else{
			hssfFont.setItalic(false);
		}
				
		// Only FRFont adds colour, strikethrough and underline. Underline size 0, 1 or 2 maps to
		// none, single or double, and other sizes leave it unchanged.
		if(font instanceof FRFont){
			FRFont frFont = (FRFont)font;
			Color foreground = frFont.getForeground();
			hssfFont.setColor(getNearestColor(wb, foreground));
			if(frFont.isStrikethrough()){
				hssfFont.setStrikeout(true);
			}
			int underLineSize = GraphHelper.getLineStyleSize(frFont.getUnderline());
			if(underLineSize == 0){
				hssfFont.setUnderline((byte)(HSSFFont.U_NONE));
			}
			else if(underLineSize == 1){
				hssfFont.setUnderline((byte)(HSSFFont.U_SINGLE));
			}
			else if(underLineSize == 2){
				hssfFont.setUnderline((byte)(HSSFFont.U_DOUBLE));
			}
		}
		
		return hssfFont;
	}
	
	/**
	 * Creates one data format table per export on first use; exportReport clears it between
	 * exports.
	 */
	private HSSFDataFormat getHSSFDataFormat(HSSFWorkbook wb){
		if(format == null){
			format = wb.createDataFormat();
		}
		return format;
	}
	
	/**
	 * Border codes 1 to 13 pass through unchanged, and any other value maps to 0.
	 */
	private short getMapHSSFBorder(int border){
		if(border == 1){
			return 1;
		}
		else if(border == 2){
			return 2;
		}
		else if(border == 3){
			return 3;
		}
		else if(border == 4){
			return 4;
		}
		else if(border == 5){
			return 5;
		}
		else if(border == 6){
			return 6;
		}
		else if(border == 7){
			return 7;
		}
		else if(border == 8){
			return 8;
		}
		else if(border == 9){
			return 9;
		}
		else if(border == 10){
			return 10;
		}
		else if(border == 11){
			return 11;
		}
		else if(border == 12){
			return 12;
		}
		else if(border == 13){
			return 13;
		}
		else {
			return 0;
		}
	}

	/**
	 * Sets the fill paint: null for no background, the colour for a colour background, and white
	 * for any other kind.
	 */
	private void applyBackgroundToGraphic2d(EscherGraphics2d g2d, Background background){
		if(background == null){
			g2d.setPaint(null);
		}
		else if(background instanceof ColorBackground){
			ColorBackground colorBackground = (ColorBackground)background;
			g2d.setPaint(colorBackground.getColor());
		}
		else{
			g2d.setPaint(java.awt.Color.white);
		}
	}

	/**
	 * Encodes the image as PNG in memory and adds it to the workbook, returning the picture index
	 * that createPicture expects.
	 */
	private int loadPicture(BufferedImage bufferedImage, HSSFWorkbook wb)throws IOException{
	    ByteArrayOutputStream bos = null;
		
		try{
			bos = new ByteArrayOutputStream();
			BaseUtils.writeImage(bufferedImage, "png", bos);
			return wb.addPicture(bos.toByteArray(), HSSFWorkbook.PICTURE_TYPE_PNG);
		}
		finally{
			if(bos != null){
				bos.flush();
				bos.close();
			}
		}
    }
	
	/**
	 * Turns each two-character sequence of backslash and n into a real line break; null and empty
	 * strings are returned unchanged.
	 */
	private String replaceNewLineChar(String allString){
		if ( allString != null && allString.length() > 0 ) {
			return allString.replaceAll("\\\\n","\n");
		}
		return allString;
	}
    
    //页眉页脚元素类的缓存
    static Class textHFElementClass                      = null;
    /**
     * Each of these fields is filled on first use in createHFString and then reused for
     * exact-class comparison.
     */
    static Class dateHFElementClass                      = null;
    static Class timeHFElementClass                      = null;
    static Class pageNumberHFElementClass                = null;
    static Class numberOfPageHFElementClass              = null;
    static Class newLineHFElementClass                   = null;
    
    /**
     * A missing class becomes a NoClassDefFoundError, so createHFString needs no checked-exception
     * handling.
     */
    static Class classForName(String className){
        try{
            return Class.forName(className);
        }
        catch(ClassNotFoundException exception){
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }
}
