/*
 * Writes a report's cell values as tab-separated text, one line per row that holds cells. Each
 * value is formatted with its style's format, with null becoming an empty string. Values go into a
 * row buffer that is written out whenever a later row starts. The last row ends without a line
 * break, and the output stream is closed at the end.
 */
package com.fr.report.io;

import com.fr.base.Style;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.core.PaintUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.Format;
import java.util.Iterator;

public class TextExporter extends AbstractExporter {
    public TextExporter() {
    }

    public TextExporter(String csvFilePath) throws IOException {
        this(new File(csvFilePath));
    }

    public TextExporter(File csvFile) throws IOException {
        this(new FileOutputStream(csvFile));
    }

    public TextExporter(OutputStream outputStream) {
        super(outputStream);
    }

    public void exportReport(Report report) throws Exception {
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(this.getOutputStream()));

        StringBuffer csvRowBuf = new StringBuffer();

        String text = null;

        int currentBufRow = 0;
        int currentBufCol = 0;

        // The layout depends on cellIterator yielding cells row by row in ascending column order;
        // a cell with a lower row or column is appended to the current buffer with no tabs.
        for (Iterator ceIt = report.cellIterator(); ceIt.hasNext();) {
            CellElement cellElement = (CellElement) ceIt.next();

            Object value = cellElement.getValue();
            if (value == null) {
                value = "";
            }

            Style style = cellElement.getStyle();

            Format format = style.getFormat();
            text = PaintUtils.valueToText(value, format);

            int column = cellElement.getColumn();
            int row = cellElement.getRow();
            // Empty rows between cells produce no blank line. The first cell of a new row gets one
            // leading tab per column before it.
            if (row > currentBufRow) {
                if (csvRowBuf != null) {
                    // When the first cell lies below row 0, this prints the still-empty buffer as
                    // a blank first line.
                    writer.println(csvRowBuf.toString());
                }

                currentBufRow = row;

                currentBufCol = 0;
                csvRowBuf = new StringBuffer();
                for (int c = 0; c < column; c++) {
                    csvRowBuf.append("\t");
                }

                csvRowBuf.append(text);
                currentBufCol = column;
            } else {
                // Cells of the same row are separated by tabs.
                for (int c = currentBufCol; c < column; c++) {
                    // Text at column k ends up after k tabs in total: cells at columns 0 and 2
                    // give the first value, two tabs, then the second value.
                    csvRowBuf.append("\t");
                }
                csvRowBuf.append(text);
                currentBufCol = column;
            }
        }

        if (csvRowBuf != null) {
            writer.print(csvRowBuf.toString());
        }

        writer.flush();
        writer.close();

        this.getOutputStream().close();
    }

}
