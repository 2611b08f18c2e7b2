/*
 * Draws report pages onto a single SWF canvas with FreeHEP, stacking them vertically.
 * exportReport(Iterator) works in two passes. It first buffers all pages to size the canvas,
 * because the SWF graphics takes its dimension when constructed. It then paints each page between
 * startExport and endExport.
 */
package com.fr.report.io;

import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.WorkBook;

import java.awt.Dimension;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.freehep.graphicsio.swf.SWFGraphics2D;

public class SWFExporter extends AbstractExporter {

    public SWFExporter() {

    }

    public SWFExporter(String pdfFilePath) throws IOException {
        this(new File(pdfFilePath));
    }

    public SWFExporter(File pdfFile) throws IOException {
        this(new FileOutputStream(pdfFile));
    }

    public SWFExporter(OutputStream outputStream) {
        super(outputStream);
    }

    public void exportWorkBook(WorkBook workBook) throws Exception {
       // The WorkBook is passed on as a Report and executed with an empty parameter map.
       exportReport(workBook); 
    }

    public void exportReport(Report report) throws Exception {
        exportReport(report.execute(Collections.EMPTY_MAP).generateReportPageIterator());
    }

    public void exportReport(Iterator reportPageIterator) throws Exception {
        int swfWidth = 0;
        int swfHeight = 0;

        List pages = new ArrayList();
        while (reportPageIterator.hasNext()) {
            ReportPage reportPage = (ReportPage) reportPageIterator.next();

            // The canvas width is the widest page and its height the sum of all heights: pages of
            // 600x800 and 700x800 give 700x1600. With no pages the canvas is 0x0.
            swfWidth = Math.max(swfWidth, reportPage.getPaperWidth());
            swfHeight += reportPage.getPaperHeight();
            pages.add(reportPage);
        }

        SWFGraphics2D swfGraphics2D = new SWFGraphics2D(this.getOutputStream(), new Dimension(swfWidth, swfHeight));
        swfGraphics2D.startExport();

        int currentTop = 0;

        int len = pages.size();
        for (int i = 0; i < len; i++) {
            ReportPage reportPage = (ReportPage) pages.get(i);

            // The translation is undone after painting, so each page is offset only by the heights
            // of the pages above it.
            swfGraphics2D.translate(0, currentTop);
            reportPage.printPaint(swfGraphics2D, false);
            swfGraphics2D.translate(0, - currentTop);

            currentTop += reportPage.getPaperHeight();
        }
        swfGraphics2D.endExport();
    }
}
