/*
 * Writes a report's cells as comma-separated text. A page iterator is first merged into one
 * report, a workbook is handed straight to exportReport, and both reach exportReport(Report). That
 * method copies the cells into a new WorkSheet, calls fillBlank, formats each value with its
 * cell's style and quotes it. Commas pad each field out to its column, and a row is printed when a
 * cell from a later row appears. Closing the writer at the end also closes the output stream.
 */
package com.fr.report.io;

import com.fr.base.Style;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportUtils;
import com.fr.report.io.core.IOHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.Format;
import java.util.Iterator;

/**
 * 表格, CSV导出
 *
 */
public class CSVExporter extends AbstractExporter {

	public CSVExporter(){
		
	}



	public CSVExporter(String csvFilePath) throws IOException {
		this(new File(csvFilePath));
	}

	public CSVExporter(File csvFile) throws IOException {
		this(new FileOutputStream(csvFile));
	}

	public CSVExporter(OutputStream outputStream) {
		super(outputStream);
	}
	

	@Override
	public void exportReport(Iterator reportPageIterator) throws Exception {
		Report newReport = ReportUtils.createReportFromReportPages(reportPageIterator);
		this.exportReport(newReport);
	}

	@Override
	public void exportWorkBook(WorkBook workBook)throws Exception {
		this
		.exportReport(workBook);
	}

	@Override
	public void exportReport(Report report)throws Exception{
		WorkSheet ws = new WorkSheet();

		Iterator ceIt = report.cellIterator();
		while(ceIt.hasNext()) {
			ws.addCellElement((CellElement)ceIt.next());
		}
		ws.fillBlank();

		PrintWriter writer = new PrintWriter(new OutputStreamWriter(
				this.getOutputStream()));

		StringBuffer csvRowBuf = new StringBuffer();
		String text = null;
		int currentBufRow = 0;
		int currentBufCol = 0;
		ceIt = ws.cellIterator();
		while (ceIt.hasNext()) {
			CellElement cellElement = (CellElement) ceIt.next();
			Object value = cellElement.getValue();
			// A null value prints as an empty field.
			if(value == null){
				value="";
			}
			Style style = cellElement.getStyle();
			Format format = style.getFormat();
			// ',' is the separator passed for quoting.
			text = IOHelper.quoteCSVText(PaintUtils.valueToText(value, format), ',');
			int column = cellElement.getColumn();
			int row = cellElement.getRow();
			// A later row prints the buffered row, then starts the new one with one comma per
			// earlier column; a first cell at column 2 gives ",,text".
			if(row > currentBufRow){
				if(csvRowBuf != null){
					writer.println(csvRowBuf.toString());
				}
				currentBufRow = row;
				currentBufCol = 0;
				csvRowBuf = new StringBuffer();
				for(int c = 0;c<column;c++){
					csvRowBuf.append(",");
				}
				csvRowBuf.append(text);
				currentBufCol = column;
			}else{
				// On the same row, commas run from the last column up to this one; going from
				// column 1 to column 4 adds three commas, as in "a,,,b".
				for(int c = currentBufCol;c<column;c++){
					csvRowBuf.append(",");
				}
				csvRowBuf.append(text);
				currentBufCol = column;
			}

		}
		// The last row is printed without a trailing line break.
		if(csvRowBuf != null){
			writer.print(csvRowBuf.toString());
		}
		writer.flush();
		writer.close();
	}
}
