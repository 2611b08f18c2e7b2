/*
 * Declares what any chart axis must provide: settings for the title, axis line colour, labels
 * (visibility, stagger, font, vertical text, rotation, count, format) and tick mark type. It also
 * covers measuring space for a position and label list, painting into bounds, public cloning, and
 * reading and writing XML. The constants are implicitly public static final and shared by all
 * implementations.
 */
package com.fr.chart.axis;

import com.fr.base.FRFont;
import com.fr.chart.Title;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.Format;
import java.util.List;

import org.w3c.dom.Element;

public interface Axis extends Cloneable, Serializable {

    /**
     * Element name that CategoryAxis, RadarAxis and ValueAxis use for their opening and closing
     * tags in writeXML.
     */
    String XML_TAG = "Axis";
    int LINE_SIZE = 1;
    int LINE_LABEL_GAP = 6;
    int LABEL_TITLE_GAP = 1;
    int TICKMARK_LENGTH = 4;

    public Title getTitle();

    public void setTitle(Title title);

    public Color getAxisLineColor();

    public void setAxisLineColor(Color newColor);

    public boolean isLabelVisible();

    public void setIsStagger(boolean isStagger);

    public boolean isStagger();

    public void setLabelVisible(boolean visible);

    public FRFont getLabelFont();

    public void setLabelFont(FRFont labelFont);

    public int getIsVerticalText();

    public void setIsVerticalText(int isVerticalText);

    public int getLabelRotation();

    public void setLabelRotation(int labelRotation);

    public void setLabelNumber(int labelNumber);

    public int getLabelNumber();

    public Format getLabelFormat();

    public void setLabelFormat(Format newFormat);

    public int getTickMarkType();

    public void setTickMarkType(int tickMarkType);

    public double getTitleSpace(int position);

    public double getMaxSpace(int position, List axisLabelList, boolean isMainAxis);

    public void paint(Graphics2D g, Rectangle2D drawAreaBounds, int position, List axisLabelList, boolean isOnlyLineAreaType, boolean isOnlyOverlapAreaType, double standardAxis, boolean isInversion, double angle);

    /**
     * Redeclared public because Object.clone is protected, so code holding only an Axis can copy
     * it.
     */
    public Object clone() throws CloneNotSupportedException;

    public void readXML(Element element);

    public void writeXML(PrintWriter writer);
}
