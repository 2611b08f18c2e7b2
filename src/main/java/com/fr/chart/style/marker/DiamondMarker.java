package com.fr.chart.style.marker;

import com.fr.base.core.GraphHelper;

import java.awt.Graphics2D;

public class DiamondMarker extends AbstractMarker {
    public void paint(Graphics2D g2d, double x, double y, double size) {
        // Outlines a diamond centred on (x, y) whose corners lie size away up, right, down and left.
        GraphHelper.drawLine(g2d, x, y - size, x + size, y);
        GraphHelper.drawLine(g2d, x + size, y, x, y + size);
        GraphHelper.drawLine(g2d, x, y + size, x - size, y);
        // The fourth edge ends at the top corner where the first began, which closes the outline.
        GraphHelper.drawLine(g2d, x - size, y, x, y - size);
    }
}
