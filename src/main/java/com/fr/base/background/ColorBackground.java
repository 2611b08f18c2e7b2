/*
 * Provides solid-color backgrounds shared per color: getInstance looks up a static weak-keyed map
 * and creates and stores an instance only on a miss, so equal colors yield the same object.
 * Because instances are shared, clone hands back the same object, and readResolve swaps a
 * deserialized copy for the cached one, or caches it when none exists yet.
 */
package com.fr.base.background;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.GraphHelper;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.io.InvalidObjectException;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 纯颜色背景。
 */
public class ColorBackground extends AbstractBackground {
  private static Map initializeCBG = new WeakHashMap();

  private Color color = null;

  /**
   * A null color is a valid map key; its shared instance paints nothing.
   */
  public static ColorBackground getInstance() {
		return getInstance(null);
  }

  public static ColorBackground getInstance(Color color) {
		Object valueBg = initializeCBG.get(color);
		if (valueBg != null)
			return (ColorBackground)valueBg;
		ColorBackground cbg = new ColorBackground(color);
		initializeCBG.put(color, cbg);
		return cbg;
  }

  private ColorBackground() {
  }

  private ColorBackground(Color color) {
    this.color = color;
  }

  public Color getColor() {
    return color;
  }

  /**
   * Fills with the color and then puts the previous paint back, so later drawing on g is
   * unaffected; a null color leaves g untouched.
   */
  public void paint(Graphics g, Shape shape) {
    Paint paint = getColor(); // Paint即可能表示Color，也可能表示GradientPaint
    if (paint == null) return;
    Graphics2D g2d = (Graphics2D)g;

    Paint oldPaint = g2d.getPaint();
    g2d.setPaint(paint);
    GraphHelper.fill(g2d, shape);
    g2d.setPaint(oldPaint);
  }

  public boolean equals(Object object) {
    return object instanceof ColorBackground &&
            ComparatorUtils.equals(((ColorBackground)object).getColor(), getColor());
  }

  public Object clone() throws CloneNotSupportedException {
		return this;
  }

  private static final long serialVersionUID = -6930147321476711514L;

  private static Class colorBackgroundClass;
  // 反序列化时返回缓存中的共享实例
  protected Object readResolve() throws InvalidObjectException {
	// Only the exact class may resolve through the cache; its Class object is looked up by name
	// once and then kept in a static field.
	if (getClass() != (colorBackgroundClass == null ?
			(colorBackgroundClass = classForName("com.fr.base.background.ColorBackground")) :
				colorBackgroundClass))
	    throw new InvalidObjectException("subclass didn't correctly implement readResolve");

	Object res = initializeCBG.get(color);
	if (res == null)
		initializeCBG.put(color, res = this);
	return res;
  }

  static Class classForName(String className) {
	try {
		return Class.forName(className);
	} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
  }
}
