package com.fr.chart.style.marker;

import com.fr.base.core.GraphHelper;

import java.awt.Graphics2D;

public class PlusSignMarker extends AbstractMarker {
    public void paint(Graphics2D g2d, double x, double y, double size) {
        // The horizontal stroke is drawn at y + size, so it sits at the bottom of the vertical
        // stroke, not through the center.
        GraphHelper.drawLine(g2d, x - size, y + size, x + size, y + size);        
        GraphHelper.drawLine(g2d, x, y + size, x, y - size);
    }
}
