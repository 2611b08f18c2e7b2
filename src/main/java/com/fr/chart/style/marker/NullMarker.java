/*
 * paint returns without drawing, so points that use this marker show no shape.
 */
package com.fr.chart.style.marker;

import java.awt.Graphics2D;

public class NullMarker extends AbstractMarker {
    public void paint(Graphics2D g2d, double x, double y, double size) {
        return;
    }
}
