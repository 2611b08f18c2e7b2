/*
 * Draws one horizontal stroke from x - size to x + size at y, passing 6 as GraphHelper's extra
 * argument.
 */
package com.fr.chart.style.marker;

import com.fr.base.core.GraphHelper;

import java.awt.Graphics2D;

public class MinusSignMarker extends AbstractMarker {
    public void paint(Graphics2D g2d, double x, double y, double size) {
        GraphHelper.drawLine(g2d, x - size, y, x + size, y, 6);
    }
}
