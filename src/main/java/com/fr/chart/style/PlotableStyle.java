/*
 * Contract for styles that carry a plot grid line style and color and read and write their plot
 * settings as XML.
 */
package com.fr.chart.style;

import java.awt.Color;
import java.io.PrintWriter;

import org.w3c.dom.Element;

public interface PlotableStyle {
    int getPlotGridLineStyle();

    void setPlotGridLineStyle(int plotGridLineStyle);

    Color getPlotGridLineColor();

    void setPlotGridLineColor(Color plotGridLineColor);

    void readPlotableXML(Element element);

    void writePlotableXML(PrintWriter writer);
}
