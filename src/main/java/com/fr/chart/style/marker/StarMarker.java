/*
 * Draws four strokes crossing at (x, y): horizontal, vertical and both diagonals. Each stroke
 * spans size on either side of the centre, inside a 2 * size square.
 */
package com.fr.chart.style.marker;

import com.fr.base.core.GraphHelper;

import java.awt.Graphics2D;

public class StarMarker extends AbstractMarker {
    public void paint(Graphics2D g2d, double x, double y, double size) {
        GraphHelper.drawLine(g2d, x - size, y, x + size, y);
        GraphHelper.drawLine(g2d, x, y + size, x, y - size);
        GraphHelper.drawLine(g2d, x - size, y - size, x + size, y + size);
        GraphHelper.drawLine(g2d, x - size, y + size, x + size, y - size);
    }
}
