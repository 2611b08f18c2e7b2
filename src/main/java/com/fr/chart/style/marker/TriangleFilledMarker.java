package com.fr.chart.style.marker;

import com.fr.base.core.GraphHelper;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class TriangleFilledMarker extends AbstractMarker {
    public void paint(Graphics2D g2d, double x, double y, double size) {
        // Fills the triangle that TriangleMarker outlines: base along y + size, apex at (x, y - size).
        GeneralPath triangle = new GeneralPath();
        // The base is 2 * size wide. For example, size 4 at (0, 0) gives corners (-4, 4), (4, 4)
        // and apex (0, -4).
        triangle.moveTo((float)(x - size), (float)(y + size));
        triangle.lineTo((float)(x + size), (float)(y + size));
        triangle.lineTo((float)x, (float)(y - size));
        triangle.closePath();
        GraphHelper.fill(g2d, triangle);
    }
}
