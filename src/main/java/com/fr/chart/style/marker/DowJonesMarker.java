/*
 * Halves size, then draws one horizontal stroke from (x, y) rightward by that half, passing 2 as
 * GraphHelper's extra argument.
 */
package com.fr.chart.style.marker;

import com.fr.base.core.GraphHelper;

import java.awt.Graphics2D;

public class DowJonesMarker extends AbstractMarker {
    public void paint(Graphics2D g2d, double x, double y, double size) {
        size /= 2;
        
        GraphHelper.drawLine(g2d, x, y, x + size, y, 2);
    }
}
