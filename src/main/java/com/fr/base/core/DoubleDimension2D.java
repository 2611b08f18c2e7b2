/*
 * Holds a width and a height as plain doubles, so fractional sizes such as rotated text bounds
 * keep their fractions instead of being rounded to int; setSize replaces both values at once.
 */
package com.fr.base.core;

import java.awt.geom.Dimension2D;
import java.io.Serializable;

/**
 * 以double保存宽和高的Dimension2D.
 */
public class DoubleDimension2D extends Dimension2D implements Serializable {
    private static final long serialVersionUID = 1L;

    private double width;
    private double height;

    public DoubleDimension2D(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public void setSize(double width, double height) {
        this.width = width;
        this.height = height;
    }
}
