/*
 * Fills a shape with an optional gradient paint and restores the previous paint afterwards. The
 * paint is transient and written by hand: writeObject stores both points wrapped in serializable
 * holders, then both colors, then the cyclic flag, and readObject reads them back in that same
 * order to rebuild it. Equality compares those five parts rather than the paint objects.
 */
package com.fr.base.background;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.serializable.Point2DSerializable;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;

public class GradientBackground extends AbstractBackground {
  /**
   * Null means no gradient; paint then draws nothing and nothing is serialized.
   */
  private transient GradientPaint gradientPaint = null;

  public GradientBackground() {
    this(null);
  }

  public GradientBackground(GradientPaint gradientPaint) {
    setGradientPaint(gradientPaint);
  }

  public GradientPaint getGradientPaint() {
    return gradientPaint;
  }

  public void setGradientPaint(GradientPaint gradientPaint) {
    this.gradientPaint = gradientPaint;
  }

  public void paint(Graphics g, Shape shape) {
    Paint paint = getGradientPaint();
    if (paint == null) return;
    Graphics2D g2d = (Graphics2D)g;

    Paint oldPaint = g2d.getPaint();
    g2d.setPaint(paint);
    GraphHelper.fill(g2d, shape);
    g2d.setPaint(oldPaint);
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof GradientBackground))
      return false;

    GradientBackground newGradientBackground = (GradientBackground)obj;
    if (gradientPaintEquals(getGradientPaint(), newGradientBackground.getGradientPaint())) {
      return true;
    }
    return false;
  }

  /**
   * Two nulls are equal and one null is not; otherwise colors, points and cyclic flag must all
   * match, so the same colors with the two points swapped compare unequal.
   */
  private boolean gradientPaintEquals(GradientPaint gradientPaint1, GradientPaint gradientPaint2) {
    if (gradientPaint1 == null || gradientPaint2 == null) {
      return gradientPaint1 == null && gradientPaint2 == null;
    }
    if (ComparatorUtils.equals(gradientPaint1.getColor1(), gradientPaint2.getColor1())
            && ComparatorUtils.equals(gradientPaint1.getColor2(), gradientPaint2.getColor2())
            && ComparatorUtils.equals(gradientPaint1.getPoint1(), gradientPaint2.getPoint1())
            && ComparatorUtils.equals(gradientPaint1.getPoint2(), gradientPaint2.getPoint2())
            && gradientPaint1.isCyclic() == gradientPaint2.isCyclic()) {
      return true;
    }
    return false;
  }

  private void readObject(ObjectInputStream stream) throws ClassNotFoundException, IOException {
    Point2DSerializable point2DSerial1;
    try {
      // An end-of-data OptionalDataException here means writeObject skipped a null gradient; any
      // other optional data is rethrown.
      point2DSerial1 = (Point2DSerializable)stream.readObject();
    } catch (OptionalDataException e) {
      if (!e.eof) throw e;
      // Nothing was written for a background without a gradient.
      this.gradientPaint = null;
      return;
    }
    Point2DSerializable point2DSerial2 = (Point2DSerializable)stream.readObject();
    // Arguments are evaluated left to right, which keeps the reads in writeObject's order: point1,
    // point2, color1, color2, then the cyclic flag.
    this.gradientPaint = new GradientPaint(
            point2DSerial1.getPoint2D(),
      (Color) stream.readObject(),
            point2DSerial2.getPoint2D(),
      (Color) stream.readObject(),
      stream.readBoolean());
  }

  private void writeObject(ObjectOutputStream stream) throws IOException {

    // Writing nothing for a null paint is what readObject's end-of-data check relies on.
    if(gradientPaint == null) {
      return;
    }
    stream.writeObject(new Point2DSerializable(gradientPaint.getPoint1()));
    stream.writeObject(new Point2DSerializable(gradientPaint.getPoint2()));
    stream.writeObject(gradientPaint.getColor1());
    stream.writeObject(gradientPaint.getColor2());
    stream.writeBoolean(gradientPaint.isCyclic());
  }
}
