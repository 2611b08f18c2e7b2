/*
 * Fills a full 0 to 360 degree arc in a size-by-size box whose corner is at (x - size, y - size).
 */
package com.fr.chart.style.marker;

import com.fr.base.core.GraphHelper;

import java.awt.Graphics2D;

public class CircleFilledMarker extends AbstractMarker {
    public void paint(Graphics2D g2d, double x, double y, double size) {
        GraphHelper.fillArc(g2d, x - size, y - size, size, size, 0, 360);
    }
}
