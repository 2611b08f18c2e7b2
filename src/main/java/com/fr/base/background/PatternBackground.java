package com.fr.base.background;

import com.fr.base.core.ComparatorUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * 图案背景: 用前景色和背景色画出的 8x8 点阵图案平铺填充图形. patternIndex 选择图案.
 */
public class PatternBackground extends AbstractBackground {

  private static final long serialVersionUID = 1L;

  /**
   * The 8x8 patterns, one int per row; bit 7 is the leftmost pixel, a set bit takes the
   * foreground. Index 0 is solid foreground; the others are dot densities, lines and grids.
   */
  private static final int[][] PATTERNS = {
    {0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF}, // solid
    {0x77, 0xDD, 0x77, 0xDD, 0x77, 0xDD, 0x77, 0xDD}, // 75% dots
    {0xAA, 0x55, 0xAA, 0x55, 0xAA, 0x55, 0xAA, 0x55}, // 50% dots
    {0x88, 0x22, 0x88, 0x22, 0x88, 0x22, 0x88, 0x22}, // 25% dots
    {0x80, 0x00, 0x08, 0x00, 0x80, 0x00, 0x08, 0x00}, // 12.5% dots
    {0x80, 0x00, 0x00, 0x00, 0x08, 0x00, 0x00, 0x00}, // 6.25% dots
    {0xFF, 0xFF, 0x00, 0x00, 0xFF, 0xFF, 0x00, 0x00}, // thick horizontal lines
    {0xCC, 0xCC, 0xCC, 0xCC, 0xCC, 0xCC, 0xCC, 0xCC}, // thick vertical lines
    {0xCC, 0x66, 0x33, 0x99, 0xCC, 0x66, 0x33, 0x99}, // thick backward diagonals
    {0x33, 0x66, 0xCC, 0x99, 0x33, 0x66, 0xCC, 0x99}, // thick forward diagonals
    {0x99, 0x66, 0x66, 0x99, 0x99, 0x66, 0x66, 0x99}, // thick diagonal crosshatch
    {0xFF, 0xFF, 0xFF, 0x33, 0xFF, 0xFF, 0xFF, 0x33}, // thick cross
    {0xFF, 0x00, 0x00, 0x00, 0xFF, 0x00, 0x00, 0x00}, // thin horizontal lines
    {0x88, 0x88, 0x88, 0x88, 0x88, 0x88, 0x88, 0x88}, // thin vertical lines
    {0x88, 0x44, 0x22, 0x11, 0x88, 0x44, 0x22, 0x11}, // thin backward diagonals
    {0x11, 0x22, 0x44, 0x88, 0x11, 0x22, 0x44, 0x88}, // thin forward diagonals
    {0xFF, 0x88, 0x88, 0x88, 0xFF, 0x88, 0x88, 0x88}, // thin grid
    {0x88, 0x55, 0x22, 0x55, 0x88, 0x55, 0x22, 0x55}, // thin diagonal crosshatch
  };

  private int patternIndex = 0;
  private Color foreground = Color.black;
  private Color background = Color.white;

  public PatternBackground() {
  }

  public int getPatternIndex() {
    return patternIndex;
  }

  public void setPatternIndex(int patternIndex) {
    this.patternIndex = patternIndex;
  }

  public Color getForeground() {
    return foreground;
  }

  public void setForeground(Color foreground) {
    this.foreground = foreground;
  }

  public Color getBackground() {
    return background;
  }

  public void setBackground(Color background) {
    this.background = background;
  }

  /**
   * Tiles the pattern from the top-left corner of the shape's bounds. A null color leaves its
   * pixels transparent, and an index out of range falls back to the solid pattern.
   */
  public void paint(Graphics g, Shape shape) {
    Graphics2D g2d = (Graphics2D)g;

    int[] pattern = PATTERNS[(patternIndex >= 0 && patternIndex < PATTERNS.length) ? patternIndex : 0];
    int foreRGB = foreground == null ? 0 : foreground.getRGB();
    int backRGB = background == null ? 0 : background.getRGB();

    BufferedImage tile = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
    for (int y = 0; y < 8; y++) {
      for (int x = 0; x < 8; x++) {
        boolean set = (pattern[y] & (0x80 >> x)) != 0;
        tile.setRGB(x, y, set ? foreRGB : backRGB);
      }
    }

    Rectangle2D bounds = shape.getBounds2D();
    Paint oldPaint = g2d.getPaint();
    g2d.setPaint(new TexturePaint(tile, new Rectangle2D.Double(bounds.getX(), bounds.getY(), 8, 8)));
    g2d.fill(shape);
    g2d.setPaint(oldPaint);
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof PatternBackground)) {
      return false;
    }

    PatternBackground newPatternBackground = (PatternBackground)obj;
    return newPatternBackground.getPatternIndex() == getPatternIndex()
            && ComparatorUtils.equals(newPatternBackground.getForeground(), getForeground())
            && ComparatorUtils.equals(newPatternBackground.getBackground(), getBackground());
  }
}
