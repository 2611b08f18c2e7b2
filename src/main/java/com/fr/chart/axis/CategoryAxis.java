/*
 * Category axis that starts with tick mark type 1 and writes an Axis element whose class attribute
 * names its runtime class.
 */
package com.fr.chart.axis;

import java.io.PrintWriter;

import org.w3c.dom.Element;

public class CategoryAxis extends AbstractAxis {

    public CategoryAxis() {
        setTickMarkType(1);
    }

    public void readXML(Element axisEle) {
        super.readXML(axisEle);
    }

    public void writeXML(PrintWriter writer) {
        writer.print("<Axis class=\"" + this.getClass().getName() + "\"");
        super.writeXML(writer);
        writer.println("</Axis>");
    }
}
