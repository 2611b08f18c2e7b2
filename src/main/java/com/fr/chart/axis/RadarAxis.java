/*
 * Radar axis with tick mark type 0 that never has a title and decides label visibility itself from
 * the position.
 */
package com.fr.chart.axis;

import com.fr.chart.Title;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;
import java.util.List;

import org.w3c.dom.Element;

public class RadarAxis extends AbstractAxis {

    public RadarAxis() {
        setTickMarkType(0);
    }

    /**
     * Always null, and setTitle below drops its argument, so a radar axis never carries a title.
     */
    public Title getTitle() {
        return null;
    }

    public void setTitle(Title title) {}

    /**
     * Ignores outside requests; labels change only through super.setLabelVisible in the two
     * methods below.
     */
    public void setLabelVisible(boolean labelsVisible) {}

    public double getMaxSpace(int position, List axisLabelList, boolean isIncludeTitle) {
        // Position 2 shows labels and any other position hides them; this is set before
        // delegating, so the measurement sees the same visibility.
        if (position == 2) {
            super.setLabelVisible(true);
        } else {
            super.setLabelVisible(false);
        }
        return super.getMaxSpace(position, axisLabelList, isIncludeTitle);
    }

    /**
     * Applies the same position rule as getMaxSpace; visibility is reset only when this
     * five-argument form or getMaxSpace is called.
     */
    public void paint(Graphics2D g, Rectangle2D availableBounds, int position, List axisLabelList, boolean isOnlyLineAreaType) {
        if (position == 2) {
            super.setLabelVisible(true);
        } else {
            super.setLabelVisible(false);
        }
        super.paint(g, availableBounds, position, axisLabelList, isOnlyLineAreaType);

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
