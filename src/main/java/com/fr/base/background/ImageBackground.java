/*
 * Draws an optional image inside a shape, delegating placement to GraphHelper with a layout code
 * and a specified width and height. Both paint methods clip to the shape, move the origin to the
 * corner of the shape's bounds so the helper draws from 0,0, then undo the move and restore the
 * clip. The image is transient and, when present, follows the default fields in the stream,
 * wrapped in an ImageSerializable.
 */
package com.fr.base.background;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.serializable.ImageSerializable;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;

/**
 * 图片背景。
 */
public class ImageBackground extends AbstractBackground {
  private transient Image image = null;
  /**
   * Every constructor overwrites this through setLayout; the one-argument and no-argument forms
   * pass 0.
   */
  private int layout = 3;
  /**
   * Kept as a double but truncated to int when handed to GraphHelper, so 12.9 becomes 12.
   */
  private double specifiedImageWidth = -1;
  private double specifiedImageHeight = -1;

  public ImageBackground() {
    this(null);
  }

  public ImageBackground(Image image) {
    this(image, 0);
  }

  public ImageBackground(Image image, int layout) {
    setImage(image);
    setLayout(layout);
  }

  public Image getImage() {
    return image;
  }

  public void setImage(Image image) {
    this.image = image;
  }

  public int getLayout() {
    return layout;
  }

  public void setLayout(int layout) {
    this.layout = layout;
  }

  public double getSpecifiedImageWidth() {
        return specifiedImageWidth;
    }

    public void setSpecifiedImageWidth(double specifiedImageWidth) {
        this.specifiedImageWidth = specifiedImageWidth;
    }

    public double getSpecifiedImageHeight() {
        return specifiedImageHeight;
    }

    public void setSpecifiedImageHeight(double specifiedImageHeight) {
        this.specifiedImageHeight = specifiedImageHeight;
    }

  public void paint(Graphics g, Shape shape) {
    if (getImage() == null)
      return;

    Rectangle2D rec2D = shape.getBounds2D();

    Graphics2D g2d = (Graphics2D)g;

    Shape oldClip = g2d.getClip(); // 先备份原有的clip
    // 然后clip区域到shape
    g2d.clip(shape);

    g2d.translate(rec2D.getX(), rec2D.getY());

    // Bounds sizes are truncated, so a 10.7 by 5.2 box is passed as 10 by 5, measured from the
    // shifted origin.
    GraphHelper.paintImage(g2d, (int)rec2D.getWidth(), (int)rec2D.getHeight(),
            getImage(), null, getLayout(), (int)getSpecifiedImageWidth(), (int)getSpecifiedImageHeight());

    g2d.translate(-rec2D.getX(), -rec2D.getY());

    g2d.setClip(oldClip); // 恢复原有的clip
  }

  // 按指定的偏移量绘制背景图像
  public void paint2(Graphics g, Shape shape, int moveWidth, int moveHeight) {
    if (getImage() == null)
      return;

    Rectangle2D rec2D = shape.getBounds2D();

    Graphics2D g2d = (Graphics2D)g;

    Shape oldClip = g2d.getClip(); // 先备份原有的clip
    // 然后clip区域到shape
    g2d.clip(shape);

    g2d.translate(rec2D.getX(), rec2D.getY());

    GraphHelper.paintImage2(g2d, (int)rec2D.getWidth(), (int)rec2D.getHeight(),
            getImage(), null, getLayout(), (int)getSpecifiedImageWidth(), (int)getSpecifiedImageHeight(), moveWidth, moveHeight);

    g2d.translate(-rec2D.getX(), -rec2D.getY());

    g2d.setClip(oldClip); // 恢复原有的clip
  }



  private void readObject(ObjectInputStream stream) throws ClassNotFoundException, IOException {
    stream.defaultReadObject();
    Object imageSerializableObj;
    try {
      // A missing image shows up as end of data and leaves image null; a non-null object is taken
      // as the wrapper that writeObject stored.
      imageSerializableObj = stream.readObject();
    } catch (OptionalDataException e) {
      // Nothing follows the default fields when no image was written.
      if (!e.eof) {
        throw e;
      }
      return;
    }
    if (imageSerializableObj != null) {
      ImageSerializable imageSerializable = (ImageSerializable) imageSerializableObj;
      this.image = imageSerializable.getImage();
    }
  }

  private void writeObject(ObjectOutputStream stream) throws IOException {
    stream.defaultWriteObject();
    if (image != null) {
      ImageSerializable wrapper = new ImageSerializable(this.image);
      stream.writeObject(wrapper);
    }
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof ImageBackground))
	    return false;

    ImageBackground newImageBackground = (ImageBackground) obj;
      // Specified sizes compare with ==, so -1 equals -1, but any fractional difference makes two
      // backgrounds unequal.
      return (getLayout() == newImageBackground.getLayout())
              && (ComparatorUtils.imageEquals(getImage(), newImageBackground.getImage()))
              && (getSpecifiedImageWidth() == newImageBackground.getSpecifiedImageWidth())
              && (getSpecifiedImageHeight() == newImageBackground.getSpecifiedImageHeight());
  }
}
