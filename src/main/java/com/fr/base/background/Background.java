/*
 * Defines a background that fills a shape on a Graphics, and re-declares equals and a public clone
 * so callers can compare and copy backgrounds.
 */
package com.fr.base.background;

import java.awt.Graphics;
import java.awt.Shape;
import java.io.Serializable;

/**
 * 图形背景的抽象接口
 */
public interface Background extends Cloneable, Serializable {
  /**
   * 使用背景填充指定图形。
   */
  public void paint(Graphics g, Shape shape);

  public boolean equals(Object ob);

  public Object clone() throws CloneNotSupportedException;
}
