/*
 * Renders report pages into one SVG document with Batik and writes it to the exporter's output
 * stream as UTF-8. The workbook and report entry points execute with an empty parameter map. They
 * hand the resulting page iterator to exportReport(Iterator), which paints every page into one
 * shared SVG generator and serializes it once at the end.
 */
package com.fr.report.io;

import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.WorkBook;

import java.awt.Graphics2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.Iterator;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

public class SVGExporter extends AbstractExporter {
    public SVGExporter() {
    }

    public SVGExporter(String pdfFilePath) throws IOException {
        this(new File(pdfFilePath));
    }

    public SVGExporter(File pdfFile) throws IOException {
        this(new FileOutputStream(pdfFile));
    }

    public SVGExporter(OutputStream outputStream) {
        super(outputStream);
    }

    public void exportWorkBook(WorkBook workBook) throws Exception {
        exportReport(workBook.execute(Collections.EMPTY_MAP).generateReportPageIterator());
    }

    public void exportReport(Report report) throws Exception {
        exportReport(report.execute(Collections.EMPTY_MAP).generateReportPageIterator());
    }

    public void exportReport(Iterator reportPageIterator) throws Exception {

        // Get a DOMImplementation.  
        DOMImplementation domImpl = GenericDOMImplementation.getDOMImplementation();

        // Create an instance of org.w3c.dom.Document.  
        Document document
                = domImpl.createDocument(null, "svg", null);

        // Create an instance of the SVG Generator.  
        SVGGraphics2D svgGenerator = new SVGGraphics2D(document);

        // Pages are painted one below the other.
        int tmpY = 0;

        while (reportPageIterator.hasNext()) {
            ReportPage reportPage = (ReportPage) reportPageIterator.next();
            double width = reportPage.getPaperWidth();
            double height = reportPage.getPaperHeight();

            // create translates the child graphics to (0, tmpY) and clips it to the page size, so
            // each page paints from its own origin; sizes are truncated to int. Two pages 800 high
            // land at y 0 and y 800.
            Graphics2D g2d = (Graphics2D) svgGenerator.create(0, tmpY, (int) width, (int) height);


            reportPage.paint(g2d);
            tmpY += (int) height;
            g2d.dispose();
        }

        Writer out = new OutputStreamWriter(this.getOutputStream(), "UTF-8");
        // Streaming happens only after all pages are painted; closing the writer also closes the
        // exporter's output stream.
        svgGenerator.stream(out, true /* use css */);
        out.flush();
        out.close();
    }

}
