/*
 * Holds the settings of a scatter chart: an X category axis, a Y value axis, line and marker
 * flags, marker size, and grid line style and colour. Instances can be copied into another style
 * or cloned, and they round-trip through XML. writeXML emits the base-class content, then a Plot
 * block, then an XYScatterStyle block holding the axes. readXML dispatches on the child element
 * names Values, Plot and XYScatterStyle, so their order does not matter, but the order of the axes
 * inside XYScatterStyle does.
 */
package com.fr.chart.style;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.chart.axis.Axis;
import com.fr.chart.axis.CategoryAxis;
import com.fr.chart.axis.ValueAxis;

import java.awt.Color;
import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XYScatterChartStyle extends AbstractChartStyle 
implements PlotableStyle {

    /**
     * readXML always builds this from the first Axis element as a plain CategoryAxis, whatever
     * class that element names.
     */
    private CategoryAxis xAxis = new CategoryAxis();
    
    /**
     * readXML casts the instance built from a later Axis element to ValueAxis, so its class
     * attribute must name a ValueAxis type or a ClassCastException follows.
     */
    private ValueAxis yAxis = new ValueAxis();
    
    /**
     * Defaults to true and is written as the isShowLine attribute.
     */
    private boolean isShowLine = true;
    
    private boolean isShowMarker = true;

    /**
     * Written as the markerSize attribute and parsed back with Integer.parseInt, so non-integer
     * text throws NumberFormatException.
     */
    private int markerSize = 5;
    
    private int plotGridLineStyle = 1;
    
    /**
     * Stored in XML as the signed ARGB int from getRGB and read back with its alpha kept.
     */
    private Color plotGridLineColor = Color.black;
    

    public CategoryAxis getXAxis() {
        return this.xAxis;
    }
    
    /**
     * A null axis is allowed: clone and writeXML both skip it.
     */
    public void setXAxis(CategoryAxis xAxis) {
        this.xAxis = xAxis;
    }
    
    public ValueAxis getYAxis() {
        return this.yAxis;
    }
    
    public void setYAxis(ValueAxis yAxis) {
        this.yAxis = yAxis;
    }
    
    public boolean isShowLine() {
        return this.isShowLine;
    }
    
    public void setShowLine(boolean isShowLine) {
        this.isShowLine = isShowLine;
    }
    
    public boolean isShowMarker() {
        return this.isShowMarker;
    }
    
    public void setShowMarker(boolean isShowMarkers) {
        this.isShowMarker = isShowMarkers;
    }

    public int getMarkerSize() {
        return this.markerSize;
    }
    
    public void setMarkerSize(int markerSize) {
        this.markerSize = markerSize;
    }
    
    public int getPlotGridLineStyle() {
        return this.plotGridLineStyle;
    }
    
    public void setPlotGridLineStyle(int plotGridLineStyle) {
        this.plotGridLineStyle = plotGridLineStyle;
    }
    
    public Color getPlotGridLineColor() {
        return this.plotGridLineColor;
    }
    
    public void setPlotGridLineColor(Color plotGridLineColor) {
        this.plotGridLineColor = plotGridLineColor;
    }
    
    /**
     * Base properties are copied first. The scatter fields are copied only when the target is an
     * XYScatterChartStyle; any other target gets just the base properties. The axes are passed by
     * reference, so both styles then share the same axis objects, unlike clone.
     */
    public void copyPropertiesTo(AbstractChartStyle abstractChartStyle) {
        super.copyPropertiesTo(abstractChartStyle);

        if(abstractChartStyle instanceof XYScatterChartStyle) {
            XYScatterChartStyle xy = (XYScatterChartStyle)abstractChartStyle;
            xy.setShowLine(isShowLine());
            xy.setShowMarker(isShowMarker());
            xy.setMarkerSize(getMarkerSize());
            xy.setPlotGridLineColor(getPlotGridLineColor());
            xy.setPlotGridLineStyle(getPlotGridLineStyle());
            xy.setXAxis(getXAxis());
            xy.setYAxis(getYAxis());
        }
    }
    
    /**
     * super.clone gives a shallow copy, so each non-null axis is replaced with its own clone and
     * changes to the copy's axes do not reach this style. Colour and primitive fields need no copy
     * because java.awt.Color is immutable.
     */
    public Object clone() throws CloneNotSupportedException {
        XYScatterChartStyle newXYScatterStyle = (XYScatterChartStyle)super.clone();
        if(getXAxis() != null) {
            newXYScatterStyle.setXAxis((CategoryAxis)getXAxis().clone());
        }
        if(getYAxis() != null) {
            newXYScatterStyle.setYAxis((ValueAxis)getYAxis().clone());
        }
        return newXYScatterStyle;
    }
    
    /**
     * Only direct child elements are examined and unknown names are ignored. An absent attribute
     * leaves the current value in place. Boolean.valueOf yields false for any text other than a
     * case-insensitive "true".
     */
    public void readXML(Element element) {
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            
            if (node instanceof Element) {
                Element tmpElem = (Element)node;
                
                String name = node.getNodeName();
                if (name.equals("Values")) {
                    super.readXML(tmpElem);
                } else if (name.equals("Plot")) {
                    readPlotableXML(tmpElem);
                } else if (name.equals("XYScatterStyle")) {
                    String tmpVal = null;
                    
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "isShowLine")) != null) {
                        setShowLine(Boolean.valueOf(tmpVal));
                    }                   
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "isShowMarker")) != null) {
                        setShowMarker(Boolean.valueOf(tmpVal));
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "markerSize")) != null) {
                        setMarkerSize(Integer.parseInt(tmpVal));
                    } 

                    // the first Axis element is the X axis, the next one the Y axis
                    boolean isX = true;
                    NodeList nodeList2 = tmpElem.getChildNodes();
                    for (int i2 = 0; i2 < nodeList2.getLength(); i2++) {                        
                        Node node2 = nodeList2.item(i2);                                        
                        if (node2 instanceof Element) {
                            Element tmpElem2 = (Element)node2;                                            
                            String name2 = tmpElem2.getNodeName();
                           
                            // An Axis element without a class attribute is skipped and does not
                            // clear isX, so the next classed Axis element still becomes the X
                            // axis.
                            if (name2.equals("Axis")) {
                                String axisClassName;
                                if ((axisClassName = BaseUtils.getAttrValue(tmpElem2, "class")) != null) {
                                    Axis axis = null;
                                    try {
                                        // The class is loaded and instantiated reflectively. Any
                                        // failure, including a failed cast to Axis, is rethrown
                                        // unchecked and stops the whole read.
                                        axis = (Axis)FRCoreContext.classForName(axisClassName).newInstance();
                                    } catch(Exception nExp) {
                                        throw new RuntimeException(nExp.getMessage(), nExp);
                                    }
                                    
                                    if (axis != null) {
                                        // For the X axis the reflected instance is discarded in
                                        // favour of a new CategoryAxis, but the reflective step
                                        // above still runs and can still throw.
                                        if(isX) {
                                            axis = new CategoryAxis();
                                        }
                                        axis.readXML(tmpElem2);
                                        
                                        if(isX) {
                                            setXAxis((CategoryAxis)axis);
                                            isX = false;
                                        } else {
                                            // isX stays false after the first axis, so each later
                                            // Axis element overwrites the Y axis. With three Axis
                                            // elements, X comes from the first and Y from the
                                            // third.
                                            setYAxis((ValueAxis)axis);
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
     * Both axes are written inside XYScatterStyle, X before Y, because readXML assigns them by
     * position.
     */
    public void writeXML(PrintWriter writer) {
        super.writeXML(writer);
        
        writePlotableXML(writer);
        
        writer.println("<XYScatterStyle isShowLine=\"" + isShowLine() + "\"" + 
                       " isShowMarker=\"" + isShowMarker() +"\"" + 
                       " markerSize=\"" + getMarkerSize() + "\"" + ">");
        if (getXAxis() != null) {
            getXAxis().writeXML(writer);
        }
        if (getYAxis() != null) {
            getYAxis().writeXML(writer);
        }
        writer.println("</XYScatterStyle>");
    }
    
    /**
     * Reads the Border, Background and GridLine children written by writePlotableXML. Any
     * attribute that is missing keeps the current setting.
     */
    public void readPlotableXML(Element element) {
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element)node;
                
                String name = tmpElem.getNodeName();
                if (name.equals("Border")) {
                    String tmpVal = null;
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "style")) != null) {
                        this.setPlotBorderLineStyle(Integer.parseInt(tmpVal));
                    }
                    
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "color")) != null) {
                        // Colours are signed ints with alpha kept. Opaque black is written as
                        // -16777216 (0xFF000000), parseInt accepts the minus sign, and new
                        // Color(-16777216, true) restores alpha 255.
                        this.setPlotBorderLineColor(new Color(Integer.parseInt(tmpVal), true));
                    }
                } else if (name.equals("Background")) {
                    this.setPlotBackground(BaseXMLUtils.readBackground(tmpElem));
                } else if (name.equals("GridLine")) {
                    String tmpVal = null;
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "style")) != null) {
                        this.setPlotGridLineStyle(Integer.parseInt(tmpVal));
                    }
                    
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "color")) != null) {
                        this.setPlotGridLineColor(new Color(Integer.parseInt(tmpVal), true));
                    }
                }
                
            }
        }
    }
    
    /**
     * Border and GridLine are self-closing elements. When a colour is null its attribute is left
     * out, so reading the block back keeps whatever colour the reader already had.
     */
    public void writePlotableXML(PrintWriter writer) {
        writer.println("<Plot>");
        
        writer.print("<Border style=\"" + getPlotBorderLineStyle() + "\"");
        if (getPlotBorderLineColor() != null) {
            writer.println(" color=\"" + getPlotBorderLineColor().getRGB() + "\" />");
        } else {
            writer.println(" />");
        }
        
        writer.print("<GridLine style=\"" + getPlotGridLineStyle() + "\"");
        if (getPlotGridLineColor() != null) {
            writer.println(" color=\"" + getPlotGridLineColor().getRGB() + "\" />");
        } else {
            writer.println(" />");
        }
        
        // The background is written last, and readPlotableXML finds it by name, not by position.
        BaseXMLUtils.writeBackground(writer, getPlotBackground());
        
        writer.println("</Plot>");
    }
    
}
