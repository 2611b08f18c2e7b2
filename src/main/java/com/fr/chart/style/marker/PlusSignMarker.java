package com.fr.chart.style.marker;

import com.fr.base.core.GraphHelper;

import java.awt.Graphics2D;

public class PlusSignMarker extends AbstractMarker {
    public void paint(Graphics2D g2d, double x, double y, double size) {
        // The horizontal stroke is drawn at y, so it passes through the center of the vertical
        // stroke.
        GraphHelper.drawLine(g2d, x - size, y, x + size, y);        
        GraphHelper.drawLine(g2d, x, y + size, x, y - size);
    }
}
