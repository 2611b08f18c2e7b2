/*
 * Prints a report in an applet from two objects read off the URL given by the "url" parameter. The
 * stream must hold the report settings first and the page list second, matching the order of the
 * reads. The settings give the paper size, margins and orientation for the page format, and
 * GraphHelper prints the pages with it. If reading fails, the error is shown in a dialog and
 * nothing is printed.
 */
package com.fr.view;

import com.fr.base.FRContext;
import com.fr.base.core.GraphHelper;
import com.fr.report.Margin;
import com.fr.report.PaperSize;
import com.fr.report.ReportSettings;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JApplet;
import javax.swing.JOptionPane;

public class PrintApplet extends JApplet {
    public void init(){
        getParameter("sessionid");

        ReportSettings reportSettings = null;
        List reportPageList = null;
        URL url = null;
        URLConnection connection = null;
        ObjectInputStream in = null;
        try{
            url = new URL(getParameter("url"));
            connection = url.openConnection();
            // Only the classes a template value may hold are rebuilt from the stream.
            in = new ObjectInputStream(url.openStream()) {
                // Rejecting a class name throws InvalidClassException, which the catch below turns
                // into a message while leaving the values null.
                protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!ReportXMLUtils.isAllowedSerializedClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Class not allowed in a print stream");
                    }
                    return super.resolveClass(desc);
                }
            };
            reportSettings = (ReportSettings) in.readObject();
            reportPageList = (List) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, " e="+e.getMessage());
        }
        // Either read failing leaves its value null, and the method stops without printing.
        if (reportSettings == null || reportPageList == null){
            return ;
        }

        PageFormat pageFormat = new PageFormat();
        int orientation = reportSettings.getOrientation();
        PaperSize paperSize = reportSettings.getPaperSize();
        Margin margin = reportSettings.getMargin();
        Paper paper = pageFormat.getPaper();
        // Sizes are multiplied by 72 into Paper's 1/72 inch units, and the imageable area is the
        // sheet minus the four margins.
        paper.setSize(paperSize.getWidth() * 72, paperSize.getHeight() * 72);
        paper.setImageableArea(margin.getLeft() * 72, margin.getTop() * 72, paperSize.getWidth() * 72 - margin.getLeft() * 72 - margin.getRight() * 72, paperSize.getHeight() * 72 - margin.getTop() * 72 - margin.getBottom() * 72);
        pageFormat.setPaper(paper);
        // Orientation 1 means landscape; any other value gives portrait.
        if (orientation == 1){
            pageFormat.setOrientation(PageFormat.LANDSCAPE);
        } else {
            pageFormat.setOrientation(PageFormat.PORTRAIT);
        }

        try {
            GraphHelper.print(reportPageList.iterator(), pageFormat);
        } catch (PrinterException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            JOptionPane.showMessageDialog(null, e.getMessage());
        }
    }
}
