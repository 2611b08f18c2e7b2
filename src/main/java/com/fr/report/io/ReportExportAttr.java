/*
 * Holds a report's Excel export settings and moves them to and from XML: readXML takes them from
 * the matching direct child element, and writeXML wraps them in a ReportExportAttr element. clone
 * gives the copy its own nested settings.
 */
package com.fr.report.io;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReportExportAttr implements Cloneable, Serializable {
    /**
     * Starts as a fresh instance, which is kept when the XML holds no ExcelExportAttr child; null
     * is allowed, and writeXML and clone skip it.
     */
    private ExcelExportAttr excelExportAttr = new ExcelExportAttr();

    public ReportExportAttr() {

    }

    public ExcelExportAttr getExcelExportAttr() {
        return this.excelExportAttr;
    }

    public void setExcelExportAttr(ExcelExportAttr eea) {
        this.excelExportAttr = eea;
    }

    public void readXML(Element element) {
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node ctemp = children.item(i);
            if (!(ctemp instanceof Element)) {
                continue;
            }
            Element celmElph = (Element) ctemp;
            String tagTetn = celmElph.getNodeName();

            // Other tags are ignored; if several children match, the last one read wins.
            if ("ExcelExportAttr".equals(tagTetn)) {
                ExcelExportAttr eea = new ExcelExportAttr();
                eea.readXML(celmElph);
                setExcelExportAttr(eea);
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        writer.println("<ReportExportAttr>");
        if (getExcelExportAttr() != null) {
            getExcelExportAttr().writeXML(writer);
        }
        writer.println("</ReportExportAttr>");
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone shares the nested reference, so it is swapped for a clone.
        ReportExportAttr rea = (ReportExportAttr) super.clone();
        if (this.getExcelExportAttr() != null) {
            rea.setExcelExportAttr((ExcelExportAttr) this.getExcelExportAttr().clone());
        }
        return rea;
    }

}
