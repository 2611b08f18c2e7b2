/*
 * Holds the radar chart's settings (axis, fill and transparency, line, markers and plot grid line)
 * on top of the shared chart style. As a PlotableStyle it serializes the plot border, background
 * and grid line together. writeXML emits the inherited output, then Plot, then RadarStyle with the
 * axis nested inside it. readXML sends Values to the parent, Plot to readPlotableXML and
 * RadarStyle to its own parser, and ignores any other child. clone deep-copies only the axis,
 * while copyPropertiesTo passes the same axis object to the target.
 */
package com.fr.chart.style;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.chart.axis.Axis;
import com.fr.chart.axis.RadarAxis;

import java.awt.Color;
import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RadarChartStyle extends AbstractChartStyle implements PlotableStyle {
    /**
     * Starts non-null, so a default axis is written even when none was set; it can become null
     * only through setRadarAxis(null), which is why write, copy and clone all check for null.
     */
    private RadarAxis radarAxis = new RadarAxis();
    private boolean isFilled = false;
    /**
     * No range check is made here or when reading; the value is written as float text such as
     * "0.5" and parsed back with Float.parseFloat.
     */
    private float alpha = 0.5F;
    private boolean isShowLine = true;
    private boolean isShowMarker = true;
    private int markerSize = 5;
    /**
     * Defaults to 1, unlike the plot border style, which the constructor sets to 0.
     */
    private int plotGridLineStyle = 1;
    private Color plotGridLineColor = Color.black;

    /**
     * The plot background and border style set here can be replaced by a Plot element during
     * readXML.
     */
    public RadarChartStyle() {
        setPlotBackground(null);
        setPlotBorderLineStyle(0);
    }

    public RadarAxis getRadarAxis() {
        return radarAxis;
    }

    public void setRadarAxis(RadarAxis radarAxis) {
        this.radarAxis = radarAxis;
    }

    public boolean isFilled() {
        return isFilled;
    }

    public void setFilled(boolean isFilled) {
        this.isFilled = isFilled;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isShowLine() {
        return isShowLine;
    }

    public void setShowLine(boolean isShowLine) {
        this.isShowLine = isShowLine;
    }

    public boolean isShowMarker() {
        return isShowMarker;
    }

    public void setShowMarker(boolean isShowMarkers) {
        this.isShowMarker = isShowMarkers;
    }

    public int getMarkerSize() {
        return markerSize;
    }

    public void setMarkerSize(int markerSize) {
        this.markerSize = markerSize;
    }

    public int getPlotGridLineStyle() {
        return plotGridLineStyle;
    }

    public void setPlotGridLineStyle(int plotGridLineStyle) {
        this.plotGridLineStyle = plotGridLineStyle;
    }

    public Color getPlotGridLineColor() {
        return plotGridLineColor;
    }

    public void setPlotGridLineColor(Color plotGridLineColor) {
        this.plotGridLineColor = plotGridLineColor;
    }

    /**
     * The axis is passed by reference, not cloned, so later changes to it through either style
     * show up in both; use clone when an independent axis is needed.
     */
    public void copyPropertiesTo(AbstractChartStyle abstractChartStyle) {
        super.copyPropertiesTo(abstractChartStyle);

        if (abstractChartStyle instanceof RadarChartStyle) {
            RadarChartStyle r = (RadarChartStyle) abstractChartStyle;
            r.setAlpha(getAlpha());
            r.setFilled(isFilled());
            r.setShowLine(isShowLine());
            r.setShowMarker(isShowMarker());
            r.setMarkerSize(getMarkerSize());
            r.setPlotGridLineColor(getPlotGridLineColor());
            r.setPlotGridLineStyle(getPlotGridLineStyle());

            // A null axis is skipped, so the target keeps its own axis instead of losing it.
            if (getRadarAxis() != null)
                r.setRadarAxis(getRadarAxis());
        }
    }

    /**
     * super.clone is shallow; the axis is the only field cloned here, and the remaining fields are
     * primitives or Color values.
     */
    public Object clone() throws CloneNotSupportedException {
        RadarChartStyle newRadarStyle = (RadarChartStyle) super.clone();

        if (getRadarAxis() != null)
            newRadarStyle.setRadarAxis((RadarAxis) getRadarAxis().clone());

        return newRadarStyle;

    }

    /**
     * Unlike the pie style, only a Values child goes to super.readXML, and other unknown elements
     * are skipped. Absent attributes keep their current values.
     */
    public void readXML(Element element) {
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String name = node.getNodeName();

                /*
                 * values
                 */
                if (name.equals("Values")) {
                    super.readXML(tmpElem);
                } else if (name.equals("Plot"))
                    readPlotableXML(tmpElem);
                    /*
                    * radar style
                    */
                else if (name.equals("RadarStyle")) {
                    String tmpVal;
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "isFilled")) != null)
                        setFilled(Boolean.valueOf(tmpVal).booleanValue());
                    // Non-numeric text throws NumberFormatException and stops the whole read.
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "alpha")) != null)
                        setAlpha(Float.parseFloat(tmpVal));
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "isShowLine")) != null)
                        setShowLine(Boolean.valueOf(tmpVal).booleanValue());
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "isShowMarker")) != null)
                        setShowMarker(Boolean.valueOf(tmpVal).booleanValue());
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "markerSize")) != null)
                        setMarkerSize(Integer.parseInt(tmpVal));

                    NodeList nodeList2 = tmpElem.getChildNodes();
                    for (int i2 = 0; i2 < nodeList2.getLength(); i2++) {
                        Node node2 = nodeList2.item(i2);
                        if (node2 instanceof Element) {
                            Element tmpElem2 = (Element) node2;
                            String name2 = tmpElem2.getNodeName();
                            // The class attribute names the concrete axis type, which is loaded
                            // through FRCoreContext and built with its no-arg constructor. An
                            // unknown class, a missing constructor or a class that is not an Axis
                            // all land in the catch and are rethrown as a RuntimeException, ending
                            // the read.
                            if (name2.equals("Axis")) {
                                String axisClassName = BaseUtils.getAttrValue(tmpElem2, "class");
                                // An Axis element without a class attribute is ignored, and the
                                // current axis stays.
                                if (axisClassName != null) {
                                    Axis axis = null;
                                    try {
                                        axis = (Axis) FRCoreContext.classForName(axisClassName).newInstance();
                                    } catch (Exception nExp) {
                                        throw new RuntimeException(nExp.getMessage(), nExp);
                                    }
                                    // The axis parses its own element first; it replaces the
                                    // current axis only if it is a RadarAxis, so any other Axis
                                    // subclass is parsed and then dropped.
                                    if (axis != null) {
                                        axis.readXML(tmpElem2);
                                        if (axis instanceof RadarAxis) {
                                            setRadarAxis((RadarAxis) axis);
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Output order is parent, Plot, RadarStyle; readXML matches children by name, so it does not
     * depend on this order.
     */
    public void writeXML(PrintWriter writer) {
        super.writeXML(writer);

        writePlotableXML(writer);

        // All values are booleans or numbers, so they go into the attributes unescaped; alpha
        // prints in float form, for example 0.5 becomes "0.5".
        writer.println("<RadarStyle isFilled=\"" + isFilled() + "\"" +
                " alpha=\"" + getAlpha() + "\"" +
                " isShowLine=\"" + isShowLine() + "\"" +
                " isShowMarker=\"" + isShowMarker() + "\"" +
                " markerSize=\"" + getMarkerSize() + "\">");

        // The axis writes its own element, and readXML restores it only if that element is named
        // Axis and carries a class attribute.
        if (getRadarAxis() != null)
            getRadarAxis().writeXML(writer);

        writer.println("</RadarStyle>");
    }

    /**
     * GridLine uses the same style and color attribute names as Border, with colors parsed as
     * signed ARGB ints, for example "-16777216" for opaque black. Unknown children are ignored.
     */
    public void readPlotableXML(Element element) {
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
                } else if (name.equals("GridLine")) {
                    String tmpVal;
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "style")) != null)
                        setPlotGridLineStyle(Integer.parseInt(tmpVal));
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "color")) != null)
                        setPlotGridLineColor(new Color(Integer.parseInt(tmpVal), true));

                }
            }
        }
    }

    /**
     * Writes Border, GridLine and Background in that order, each in the form readPlotableXML
     * parses.
     */
    public void writePlotableXML(PrintWriter writer) {
        writer.println("<Plot>");

        writer.print("<Border style=\"" + getPlotBorderLineStyle() + "\"");
        if (getPlotBorderLineColor() != null)
            writer.println(" color=\"" + getPlotBorderLineColor().getRGB() + "\" />");
        else
            writer.println(" />");

        writer.print("<GridLine style=\"" + getPlotGridLineStyle() + "\"");
        // A null grid color leaves the attribute out, so rereading keeps the current color, which
        // is black on a fresh instance.
        if (getPlotGridLineColor() != null)
            writer.println(" color=\"" + getPlotGridLineColor().getRGB() + "\" />");
        else
            writer.println(" />");

        BaseXMLUtils.writeBackground(writer, getPlotBackground());
        writer.println("</Plot>");
    }
}
