/*
 * Fills a diamond centred on (x, y) whose corners lie size away above, right, below and left of
 * it, traced from the top corner and closed back to it.
 */
package com.fr.chart.style.marker;

import com.fr.base.core.GraphHelper;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class DiamondFilledMarker extends AbstractMarker {
    public void paint(Graphics2D g2d, double x, double y, double size) {
        // Fills the diamond that DiamondMarker outlines.
        GeneralPath diamond = new GeneralPath();
        diamond.moveTo((float)x, (float)(y - size));
        diamond.lineTo((float)(x + size), (float)y);
        diamond.lineTo((float)x, (float)(y + size));
        diamond.lineTo((float)(x - size), (float)y);
        diamond.closePath();
        GraphHelper.fill(g2d, diamond);
    }
}
