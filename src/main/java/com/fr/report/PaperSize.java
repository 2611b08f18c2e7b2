/*
 * Models a paper size as a width and height in inches, with shared constants for common formats.
 * rotate returns a new size with the sides swapped, and equals and hashCode compare the two
 * doubles so sizes can be matched against the constants or used as map keys.
 */
package com.fr.report;

import java.io.Serializable;

/**
 * 纸张大小,单位为英寸
 */
public class PaperSize implements Cloneable, Serializable {

    //纸张大小
    //Letter	8.5 x 11 in
    public static final PaperSize PAPERSIZE_LETTER = new PaperSize(8.5, 11);
    //Note	7.5 x 10 in.
    public static final PaperSize PAPERSIZE_NOTE = new PaperSize(7.5, 10);
    //Legal	8.5 x 14 in.
    public static final PaperSize PAPERSIZE_LEGAL = new PaperSize(8.5, 14);
    public static final PaperSize PAPERSIZE_A0 = new PaperSize(33.056, 46.778);
    public static final PaperSize PAPERSIZE_A1 = new PaperSize(23.389, 33.056);
    public static final PaperSize PAPERSIZE_A2 = new PaperSize(16.528, 23.389);
    public static final PaperSize PAPERSIZE_A3 = new PaperSize(11.693, 16.536);
    //A4	8.268 x 11.693 in.
    public static final PaperSize PAPERSIZE_A4 = new PaperSize(8.268, 11.693);
    public static final PaperSize PAPERSIZE_A5 = new PaperSize(5.827, 8.268);
    public static final PaperSize PAPERSIZE_A6 = new PaperSize(4.125, 5.847);
    public static final PaperSize PAPERSIZE_A7 = new PaperSize(2.917, 4.125);
    public static final PaperSize PAPERSIZE_A8 = new PaperSize(2.056, 2.917);

    public static final PaperSize PAPERSIZE_B0 = new PaperSize(39.389, 55.667);
    public static final PaperSize PAPERSIZE_B1 = new PaperSize(27.833, 39.389);
    public static final PaperSize PAPERSIZE_B2 = new PaperSize(19.694, 27.833);
    public static final PaperSize PAPERSIZE_B3 = new PaperSize(13.917, 19.694);

    public static final PaperSize PAPERSIZE_B4 = new PaperSize(9.842976, 13.937654);

    public static final PaperSize PAPERSIZE_B5 = new PaperSize(7.165687, 10.118579);

    //Tabloid	11 x 17 in.
    public static final PaperSize PAPERSIZE_TABLOID = new PaperSize(11, 17);
    //Ledger	17 x 11 in.
    public static final PaperSize PAPERSIZE_LEDGER = new PaperSize(17, 11);

    //half-letter
    public static final PaperSize PAPERSIZE_HALFLETTER = new PaperSize(5.5, 8.5);

    //纸张宽度,单位为英寸
    private double width;
    //纸张高度,单位为英寸
    private double height;

    public PaperSize() {
        // Copies A4's width and height rather than sharing the constant, so setWidth or setHeight
        // on the new object leaves PAPERSIZE_A4 untouched.
        this(PAPERSIZE_A4.getWidth(), PAPERSIZE_A4.getHeight());
    }

    public PaperSize(double width, double height) {
        setWidth(width);
        setHeight(height);
    }

    /**
     * 纸张宽度,单位为英寸
     */
    public double getWidth() {
        return width;
    }

    /**
     * 设置纸张宽度,单位为英寸
     */
    public void setWidth(double width) {
        this.width = width;
    }

    /**
     * 纸张高度,单位为英寸
     */
    public double getHeight() {
        return height;
    }

    /**
     * 设置纸张高度,单位为英寸
     */
    public void setHeight(double height) {
        this.height = height;
    }

    /**
     * Returns a new object and leaves this one unchanged; rotating PAPERSIZE_TABLOID (11 x 17)
     * gives 17 x 11, which equals PAPERSIZE_LEDGER.
     */
    public PaperSize rotate() {
        return new PaperSize(this.getHeight(), this.getWidth());
    }

    public boolean equals(Object o) {
        if (!(o instanceof PaperSize)) {
            return false;
        } else {
            PaperSize newPaperSize = (PaperSize)o;
            // Uses exact == on the doubles, so 8.268 and 8.2680001 differ, -0.0 equals 0.0, and a
            // size with a NaN side does not equal even itself.
            return (this.getWidth() == newPaperSize.getWidth()) && (this.getHeight() == newPaperSize.getHeight());

        }
    }

    public int hashCode() {
        // Adding 0.0 maps -0.0 to 0.0, matching the == comparison in equals.
        long w = Double.doubleToLongBits(this.getWidth() + 0.0);
        long h = Double.doubleToLongBits(this.getHeight() + 0.0);
        // Folds each double's 64 bits into 32 by XOR of its halves, then combines width and height
        // with factor 31, so equal sizes give equal codes while swapped sides usually differ.
        return 31 * (int)(w ^ (w >>> 32)) + (int)(h ^ (h >>> 32));
    }

    public Object clone() throws CloneNotSupportedException {
        // The shallow copy from super.clone is complete because the only instance fields are two
        // primitive doubles.
        PaperSize newPaperSize = (PaperSize)super.clone();
        return newPaperSize;
    }
}
