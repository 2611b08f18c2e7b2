/*
 * Draws a horizontal and a vertical stroke through (x, y), each reaching size on both sides, so
 * each stroke is 2 * size long.
 */
package com.fr.chart.style.marker;

import com.fr.base.core.GraphHelper;

import java.awt.Graphics2D;

public class CrossMarker extends AbstractMarker {
    public void paint(Graphics2D g2d, double x, double y, double size) {
        GraphHelper.drawLine(g2d, x - size, y, x + size, y);
        GraphHelper.drawLine(g2d, x, y + size, x, y - size);
    }
}
