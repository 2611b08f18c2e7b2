/*
 * A chart point marker: paint draws a shape for the point (x, y) scaled by size, and clone copies
 * the marker.
 */
package com.fr.chart.style.marker;

import java.awt.Graphics2D;
import java.io.Serializable;

public interface Marker extends Cloneable, Serializable {
    void paint(Graphics2D g2d, double x, double y, double size);    
    Object clone() throws CloneNotSupportedException;
}
