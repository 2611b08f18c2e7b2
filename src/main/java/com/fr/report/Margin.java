package com.fr.report;

import java.io.Serializable;

/**
 * 页边距,单位为英寸
 */
public class Margin implements Cloneable, Serializable {
    private double top;
    private double left;
    private double bottom;
    private double right;

    /**
     * The same margins as a new ReportSettings: 0.27 top and bottom, 0.75 left and right.
     */
    public Margin() {
        this(0.27D, 0.75D, 0.27D, 0.75D);
    }

    /**
     * The arguments are in the order top, left, bottom, right.
     */
    public Margin(double top, double left, double bottom, double right) {
        // Goes through the setters, so a subclass overriding them also sees the constructor's
        // values.
        setTop(top);
        setLeft(left);
        setBottom(bottom);
        setRight(right);
    }

    public double getTop() {
        return top;
    }

    public void setTop(double top) {
        this.top = top;
    }

    public double getLeft() {
        return left;
    }

    public void setLeft(double left) {
        this.left = left;
    }

    public double getBottom() {
        return bottom;
    }

    public void setBottom(double bottom) {
        this.bottom = bottom;
    }

    public double getRight() {
        return right;
    }

    public void setRight(double right) {
        this.right = right;
    }

    /**
     * All four fields are doubles, so the shallow copy from Object.clone shares nothing with this
     * margin.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
