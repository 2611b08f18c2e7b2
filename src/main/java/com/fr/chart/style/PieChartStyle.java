/*
 * Holds the pie chart's display settings on top of the shared chart style and round-trips them
 * through XML. writeXML emits the inherited output, then a Plot element with border and
 * background, then a PieStyle element whose attributes and optional nested Format mirror the pie
 * fields. readXML walks the direct children of the given element: PieStyle and Plot are parsed
 * here, and each other child element is handed to the parent reader. copyPropertiesTo and clone
 * cover the same pie fields, and clone also gives the copy its own percentage format.
 */
package com.fr.chart.style;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.Color;
import java.io.PrintWriter;
import java.text.Format;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PieChartStyle extends AbstractChartStyle {
    private boolean isShowPercentages = false;
    private Format percentagesFormat = null;
    private boolean isShowLabels = false;
    private boolean is3D = false;
    private boolean isDrawBorder = false;
    /**
     * Serialized as the signed ARGB int from getRGB and read back with its alpha kept, so a
     * translucent color survives the round trip.
     */
    private Color borderLineColor = Color.black;

    /**
     * Overrides the parent's defaults with no plot background and border line style 0; a later
     * Plot element can replace both.
     */
    public PieChartStyle() {
        setPlotBackground(null);
        setPlotBorderLineStyle(0);
    }

    public boolean isShowPercentages() {
        return isShowPercentages;
    }

    public void setShowPercentages(boolean isShowPercentages) {
        this.isShowPercentages = isShowPercentages;
    }

    public Format getPercentagesFormat() {
        return percentagesFormat;
    }

    public void setPercentagesFormat(Format percentagesFormat) {
        this.percentagesFormat = percentagesFormat;
    }

    public boolean isShowLabels() {
        return isShowLabels;
    }

    public void setShowLabels(boolean isShowLabels) {
        this.isShowLabels = isShowLabels;
    }

    public boolean isDrawBorder() {
        return isDrawBorder;
    }

    public void setDrawBorder(boolean drawBorder) {
        isDrawBorder = drawBorder;
    }

    public Color getBorderLineColor() {
        return borderLineColor;
    }

    public void setBorderLineColor(Color borderLineColor) {
        this.borderLineColor = borderLineColor;
    }

    public boolean is3D() {
        return is3D;
    }

    public void set3D(boolean is3D) {
        this.is3D = is3D;
    }

    /**
     * Base properties are always copied; pie fields are copied only when the target is also a
     * PieChartStyle, so any other target gets just the shared part.
     */
    public void copyPropertiesTo(AbstractChartStyle abstractChartStyle) {
        super.copyPropertiesTo(abstractChartStyle);
        if (abstractChartStyle instanceof PieChartStyle) {
            PieChartStyle p = (PieChartStyle) abstractChartStyle;
            p.setBorderLineColor(getBorderLineColor());
            p.set3D(is3D());
            p.setDrawBorder(isDrawBorder());
            p.setShowLabels(isShowLabels());
            p.setShowPercentages(isShowPercentages);
            // A null format is skipped rather than copied, so the target keeps whatever format it
            // already had instead of being cleared.
            if (getPercentagesFormat() != null) {
                p.setPercentagesFormat(getPercentagesFormat());
            }

        }
    }

    /**
     * super.clone yields a shallow copy that would share the Format instance; cloning the format
     * lets the copy's format be changed without touching the original's.
     */
    public Object clone() throws CloneNotSupportedException {
        PieChartStyle newPieStyle = (PieChartStyle) super.clone();
        if (getPercentagesFormat() != null)
            newPieStyle.setPercentagesFormat((Format) getPercentagesFormat().clone());

        return newPieStyle;
    }

    /**
     * An attribute that is absent leaves the current value in place, so reading into a fresh
     * instance falls back to the field defaults. Children are matched by name, so their order in
     * the document does not matter.
     */
    public void readXML(Element element) {
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String name = node.getNodeName();

                /*
                * pie style
                */
                if (name.equals("PieStyle")) {
                    String tmpVal;
                    // Boolean.valueOf returns true only for "true", ignoring case; any other text,
                    // such as "yes", gives false.
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "isShowPercentages")) != null)
                        setShowPercentages(Boolean.valueOf(tmpVal).booleanValue());
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "isShowLabels")) != null)
                        setShowLabels(Boolean.valueOf(tmpVal).booleanValue());
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "isDrawBorder")) != null)
                        setDrawBorder(Boolean.valueOf(tmpVal).booleanValue());
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "is3D")) != null)
                        set3D(Boolean.valueOf(tmpVal).booleanValue());
                    // Parsed as a signed decimal int with alpha, for example "-16777216" gives
                    // opaque black; non-numeric text throws NumberFormatException and stops the
                    // read.
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "borderLineColor")) != null)
                        setBorderLineColor(new Color(Integer.parseInt(tmpVal), true));

                    // Only Format children are read; if there are several, the last one wins.
                    NodeList nodeList1 = tmpElem.getChildNodes();
                    for (int i2 = 0; i2 < nodeList1.getLength(); i2++) {
                        Node node1 = nodeList1.item(i2);
                        if (node1 instanceof Element) {
                            Element tmpElem1 = (Element) node1;
                            String name1 = tmpElem1.getNodeName();
                            if (name1.equals("Format"))
                                setPercentagesFormat(ReportXMLUtils.readFormat(tmpElem1));
                        }
                    }
                } else if (name.equals("Plot")) {
                    readPlotableXML(tmpElem);
                } else
                    super.readXML(tmpElem);
            }
        }
    }

    /**
     * Output order is parent, Plot, PieStyle; readXML does not depend on this order.
     */
    public void writeXML(PrintWriter writer) {
        super.writeXML(writer);

        writePlotableXML(writer);

        writer.print("<PieStyle isShowPercentages=\"" + isShowPercentages() + "\"" +
                " isShowLabels=\"" + isShowLabels() + "\"" +
                " is3D=\"" + is3D() + "\"" +
                " isDrawBorder=\"" + isDrawBorder() + "\"");
        // A null color leaves the attribute out, and reading that back keeps the current value, so
        // a fresh instance ends up black rather than null.
        if (getBorderLineColor() != null)
            writer.println(" borderLineColor=\"" + getBorderLineColor().getRGB() + "\">");
        else
            writer.println(">");
        // The percentage format is written as a nested element only when it is set, which matches
        // the null check in copyPropertiesTo.
        if (getPercentagesFormat() != null)
            ReportXMLUtils.writeFormat(writer, getPercentagesFormat());
        writer.println("</PieStyle>");
    }

    /**
     * Reads only Border (style and color) and Background; a GridLine child or any other element is
     * ignored, so pie plots keep no grid line settings.
     */
    private void readPlotableXML(Element element) {
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String name = tmpElem.getNodeName();

                if (name.equals("Border")) {
                    String tmpVal;
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "style")) != null)
                        setPlotBorderLineStyle(Integer.parseInt(tmpVal));
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "color")) != null)
                        setPlotBorderLineColor(new Color(Integer.parseInt(tmpVal), true));

                } else if (name.equals("Background")) {
                    setPlotBackground(BaseXMLUtils.readBackground(tmpElem));
                }
            }
        }
    }

    /**
     * Writes exactly the Border and Background elements that readPlotableXML accepts, in the same
     * attribute format.
     */
    private void writePlotableXML(PrintWriter writer) {
        writer.println("<Plot>");
        writer.print("<Border style=\"" + getPlotBorderLineStyle() + "\"");
        if (getPlotBorderLineColor() != null)
            writer.println(" color=\"" + getPlotBorderLineColor().getRGB() + "\" />");
        else
            writer.println(" />");

        BaseXMLUtils.writeBackground(writer, getPlotBackground());
        writer.println("</Plot>");
    }
}
