/*
 * Wraps a report (the packee) so it can be embedded, run and drawn as cell content. execute works
 * on a clone of the template: it adds the owner's table data that the clone lacks, runs the clone
 * with the parameters and wraps the result in a new SubReport. paint lays out each cell of the
 * wrapped report from its column widths and row heights. readXML and writeXML store three child
 * elements: SubReportAttr, packee and KTVS. clone copies the report and the parameter array so the
 * copy is independent.
 */
package com.fr.report.cellElement.core;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.KTV;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.WorkSheet;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportHelper;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SubReport implements XMLable {
    public static final String XML_TAG = "SubReport";
    /**
     * The wrapped report. readXML reads into this object rather than replacing it, so it must be
     * non-null before reading; the no-arg constructor ensures this with an empty WorkSheet.
     */
    protected Report packee;
    /**
     * May be null. Null entries inside are kept by clone and skipped by writeXML.
     */
    protected KTV[] parameterKTVS;
    protected boolean isExtendOwnerParameters = false;

    public SubReport() {
        this(new WorkSheet());
    }

    public SubReport(Report packee) {
        this.packee = packee;
    }

    public Report getPackee() {
        return packee;
    }

    public void setPackee(Report packee) {
        this.packee = packee;
    }

    public KTV[] getParameterKTVS() {
        return parameterKTVS;
    }

    public void setParameterKTVS(KTV[] parameterKTVS) {
        this.parameterKTVS = parameterKTVS;
    }

    public boolean isExtendOwnerParameters() {
        return isExtendOwnerParameters;
    }

    public void setExtendOwnerParameters(boolean isExtendOwnerParameters) {
        this.isExtendOwnerParameters = isExtendOwnerParameters;
    }

    /**
     * Returns a new wrapper around the executed result. The template is cloned first, so it stays
     * unchanged for later runs.
     */
    public SubReport execute(Report ownerReport, Map parameterMap) {
        Report newPackee;
        try {
            newPackee = (Report) packee.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        
        // Copies in each table data the owner defines that the clone lacks; a name the sub-report
        // already defines keeps its own definition.
        Iterator it = ownerReport.getTableDataNameIterator();
        while(it.hasNext()) {
        	String name = (String)it.next();
        	if(newPackee.getTableData(name) == null)
        		newPackee.putTableData(name, ownerReport.getTableData(name));
        }

        Report resPackee = newPackee.execute(parameterMap);
        return new SubReport(resPackee);
    }

    public void paint(Graphics g, double width, double height) {
        Graphics2D g2d = (Graphics2D) g;
        // Sizes come from the wrapped report, so cells are placed in its own coordinate space,
        // starting at the current origin of g.
        DynamicValueList columnWidthList = ReportHelper.getColumnWidthList(packee);
        DynamicValueList rowHeightList = ReportHelper.getRowHeightList(packee);

        for (Iterator ceIt = packee.cellIterator(); ceIt.hasNext();) {
            CellElement ce = (CellElement) ceIt.next();
            Rectangle cellRect = new Rectangle(ce.getColumn(), ce.getRow(), ce.getColumnSpan(), ce.getRowSpan());
            // Example: column widths 50, 60, 70 and a cell at column 1 spanning 2 give x = 50 (the
            // width before column 1) and width = 60 + 70 = 130; rows follow the same rule.
            Rectangle paintRectangle =
                    new Rectangle(columnWidthList.getRangeValue(0, cellRect.x),
                            rowHeightList.getRangeValue(0, cellRect.y),
                            columnWidthList.getRangeValue(cellRect.x, cellRect.x + cellRect.width),
                            rowHeightList.getRangeValue(cellRect.y, cellRect.y + cellRect.height));
            // Translating to the cell corner lets the PaintUtils calls draw at 0,0, and the
            // reverse translate restores the origin for the next cell. The border is painted last
            // so it lies over the content.
            g2d.translate(paintRectangle.x, paintRectangle.y);
            PaintUtils.paintBackground(g2d, ce.getStyle(), paintRectangle.width, paintRectangle.height);
            PaintUtils.paintGridCellContent(g2d, ce, paintRectangle.width, paintRectangle.height);
            PaintUtils.paintBorder(g2d, ce.getStyle(), paintRectangle.width, paintRectangle.height);
            g2d.translate(-paintRectangle.x, -paintRectangle.y);
        }
    }

    public void readXML(Element element) {
        NodeList nodeList = element.getChildNodes();

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);

            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String tmpName = tmpElem.getTagName();
                // Tag names are matched exactly and unknown children are ignored.
                if (tmpName.equals("packee")) {
                    packee.readXML(tmpElem);
                } else if ("KTVS".equals(tmpName)) {
                    parameterKTVS = KTV.readKTVArray(tmpElem);
                } else if ("SubReportAttr".equals(tmpName)) {
                	String tmpVal;
                	// A missing attribute leaves the flag unchanged. Boolean.valueOf turns any
                	// text other than "true" (ignoring case) into false.
                	if((tmpVal = BaseUtils.getAttrValue(tmpElem, "extendOwnerParameter")) != null)
                		isExtendOwnerParameters = Boolean.valueOf(tmpVal).booleanValue();
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
    	writer.print("<SubReportAttr");
    	// The attribute is written only when true; on a freshly built object, its absence reads
    	// back as the default false.
    	if(isExtendOwnerParameters) {
    		writer.print(" extendOwnerParameter=\""+isExtendOwnerParameters+"\"");
    	}
    	writer.println(" />");

        writer.print("<packee>");
        packee.writeXML(writer);
        writer.print("</packee>");

        writer.println("<KTVS>");
        // A null array writes an empty KTVS element.
        int len = (parameterKTVS == null) ? 0 : parameterKTVS.length;
        for (int i = 0; i < len; i++) {
            if (parameterKTVS[i] != null) {
                parameterKTVS[i].writeXML(writer);
            }
        }
        writer.println("</KTVS>");
    }

    public Object clone() throws CloneNotSupportedException {
        SubReport cloneSubReport = (SubReport) super.clone();
        // super.clone copies fields shallowly, so the report and the array are replaced here with
        // copies.
        cloneSubReport.setPackee((Report) packee.clone());

        if (parameterKTVS != null) {
            List ktvList = new ArrayList();
            for (int i = 0; i < parameterKTVS.length; i++) {
                // Null entries are kept so each position in the copied array matches the original.
                if (parameterKTVS[i] == null) {
                    ktvList.add(null);
                } else {
                    ktvList.add(parameterKTVS[i].clone());
                }
            }
            cloneSubReport.setParameterKTVS((KTV[]) ktvList.toArray(new KTV[ktvList.size()]));
        }
        return cloneSubReport;
    }
}
