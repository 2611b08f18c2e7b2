/*
 * Fills a shape with a tiled texture, and offers twenty-four preset textures built once from
 * bundled GIF resources, each anchored to a 58 by 42 rectangle. Painting tiles the texture image
 * into an off-screen ARGB buffer the size of the shape's bounds, then draws that buffer clipped to
 * the shape. The texture paint is transient: serialization writes the default fields, then the
 * anchor rectangle wrapped in a ShapeSerializable, then the image wrapped in an ImageSerializable,
 * and readObject rebuilds the paint from those parts.
 */
package com.fr.base.background;

import com.fr.base.BaseUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.serializable.ImageSerializable;
import com.fr.base.core.serializable.ShapeSerializable;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;

public class TextureBackground extends AbstractBackground {
  /**
   * Must be declared before the presets: static fields initialize in text order, so a later
   * declaration would still be null when the preset TexturePaints are built.
   */
  private static final Rectangle2D embededImageRect = new Rectangle2D.Double(0, 0, 58, 42);

  /**
   * Every preset image is read and converted when the class initializes, so all of them load
   * together even if only one is used.
   */
  public static final TexturePaint NewsprintTexturePaint = new TexturePaint(
          createBufferedImage("/com/fr/base/background/images/Newsprint.gif"), embededImageRect);
  public static final TexturePaint RecycledPaperTexturePaint = new TexturePaint(
          createBufferedImage("/com/fr/base/background/images/RecycledPaper.gif"), embededImageRect);
  public static final TexturePaint ParchmentTexturePaint = new TexturePaint(
          createBufferedImage("/com/fr/base/background/images/Parchment.gif"), embededImageRect);
  public static final TexturePaint StationeryTexturePaint = new TexturePaint(
          createBufferedImage("/com/fr/base/background/images/Stationery.gif"), embededImageRect);

  public static final TexturePaint GreenMarbleTexturePaint = new TexturePaint(
          createBufferedImage("/com/fr/base/background/images/GreenMarble.gif"), embededImageRect);
  public static final TexturePaint WhiteMarbleTexturePaint = new TexturePaint(
          createBufferedImage("/com/fr/base/background/images/WhiteMarble.gif"), embededImageRect);
  public static final TexturePaint BrownMarbleTexturePaint = new TexturePaint(
          createBufferedImage("/com/fr/base/background/images/BrownMarble.gif"), embededImageRect);
  public static final TexturePaint GraniteTexturePaint = new TexturePaint(
          createBufferedImage("/com/fr/base/background/images/Granite.gif"), embededImageRect);

  public static final TexturePaint BlueTissuePaperTexturePaint = new TexturePaint(
          createBufferedImage("/com/fr/base/background/images/BlueTissuePaper.gif"), embededImageRect);
  public static final TexturePaint PinkTissuePaperTexturePaint = new TexturePaint(
          createBufferedImage("/com/fr/base/background/images/PinkTissuePaper.gif"), embededImageRect);
  public static final TexturePaint PurpleMeshTexturePaint = new TexturePaint(
          createBufferedImage("/com/fr/base/background/images/PurpleMesh.gif"), embededImageRect);
  public static final TexturePaint BouquetTexturePaint = new TexturePaint(
          createBufferedImage("/com/fr/base/background/images/Bouquet.gif"), embededImageRect);

  public static final TexturePaint PapyrusTexturePaint = new TexturePaint(
          createBufferedImage("/com/fr/base/background/images/Papyrus.gif"), embededImageRect);
  public static final TexturePaint CanvasTexturePaint = new TexturePaint(
          createBufferedImage("/com/fr/base/background/images/Canvas.gif"), embededImageRect);
  public static final TexturePaint DenimTexturePaint = new TexturePaint(
          createBufferedImage("/com/fr/base/background/images/Denim.gif"), embededImageRect);
  public static final TexturePaint WovenMatTexturePaint = new TexturePaint(
          createBufferedImage("/com/fr/base/background/images/WovenMat.gif"), embededImageRect);

  public static final TexturePaint WaterDropletsTexturePaint = new TexturePaint(
          createBufferedImage("/com/fr/base/background/images/WaterDroplets.gif"), embededImageRect);
  public static final TexturePaint PaperBagTexturePaint = new TexturePaint(
          createBufferedImage("/com/fr/base/background/images/PaperBag.gif"), embededImageRect);
  public static final TexturePaint FishFossilTexturePaint = new TexturePaint(
          createBufferedImage("/com/fr/base/background/images/FishFossil.gif"), embededImageRect);
  public static final TexturePaint SandTexturePaint = new TexturePaint(
          createBufferedImage("/com/fr/base/background/images/Sand.gif"), embededImageRect);
  public static final TexturePaint CorkTexturePaint = new TexturePaint(
          createBufferedImage("/com/fr/base/background/images/Cork.gif"), embededImageRect);

  public static final TexturePaint WalnutTexturePaint = new TexturePaint(
          createBufferedImage("/com/fr/base/background/images/Walnut.gif"), embededImageRect);
  public static final TexturePaint OakTexturePaint = new TexturePaint(
          createBufferedImage("/com/fr/base/background/images/Oak.gif"), embededImageRect);
  public static final TexturePaint MediumWoodTexturePaint = new TexturePaint(
          createBufferedImage("/com/fr/base/background/images/MediumWood.gif"), embededImageRect);

  /**
   * Reads a classpath image through BaseUtils and converts it to the BufferedImage that
   * TexturePaint requires.
   */
  private static BufferedImage createBufferedImage(String res) {
    return GraphHelper.createBufferedImageFromImage(BaseUtils.readImage(res));
  }

  /**
   * Null means no texture; paint then does nothing, and serialization writes only the default
   * fields.
   */
  private transient TexturePaint texturePaint = null;

  public TextureBackground() {
    this(null);
  }

  public TextureBackground(TexturePaint texturePaint) {
    setTexturePaint(texturePaint);
  }

  /**
   * The cast below comes before the null check, so a Graphics that is not a Graphics2D fails even
   * when there is no texture.
   */
  public void paint(Graphics g, Shape shape) {
    Graphics2D g2d = (Graphics2D)g;

    if (getTexturePaint() == null) {
      return;
    }

    // Buffer size is the bounds truncated to int. Bounds under one pixel wide or high give a zero
    // size, which BufferedImage rejects, so nothing is painted for them.
    Rectangle2D rec2D = shape.getBounds2D();
    if ((int)rec2D.getWidth() <= 0 || (int)rec2D.getHeight() <= 0) {
      return;
    }

    // 从shape的左上角开始把纹理图片平铺到缓冲图像中,再画到图形上
    BufferedImage bi = new BufferedImage((int)rec2D.getWidth(),
      (int)rec2D.getHeight(), BufferedImage.TYPE_INT_ARGB);
    // Tiles are drawn at the anchor rectangle's truncated size, scaled if the image differs from
    // it; the anchor's x and y are not used, so tiling always starts at the buffer's top-left.
    Graphics2D bufImage2d = bi.createGraphics();
    Image image = getTexturePaint().getImage();
    Rectangle2D anchorRect = getTexturePaint().getAnchorRect();
    int imgWidth = (int)anchorRect.getWidth();
    int imgHeight = (int)anchorRect.getHeight();
    if (imgWidth > 0 && imgHeight > 0) {
      // For 100 by 50 bounds and a 58 by 42 anchor, x takes 0 and 58 and y takes 0 and 42, giving
      // four tiles; the right and bottom ones are cut off at the buffer edge. A zero anchor size
      // skips tiling and leaves the buffer fully transparent.
      for (int y = 0; y < rec2D.getHeight(); y += imgHeight) {
        for (int x = 0; x < rec2D.getWidth(); x += imgWidth) {
          bufImage2d.drawImage(image, x, y, imgWidth, imgHeight, null);
        }
      }
    }
    // The buffer's graphics is released once tiling is done; bi itself stays usable for the
    // drawing below.
    bufImage2d.dispose();


    Shape oldClip = g2d.getClip(); // 先备份原有的clip
    // 然后clip区域到shape
    g2d.clip(shape);

    // Moves the buffer's 0,0 onto the bounds corner, while the earlier clip trims its rectangle to
    // the shape's outline, such as an ellipse.
    g2d.translate(rec2D.getX(), rec2D.getY());

    g2d.drawImage(bi, 0, 0, null);

    g2d.translate(-rec2D.getX(), -rec2D.getY());

    g2d.setClip(oldClip); // 恢复原有的clip
  }

  public TexturePaint getTexturePaint() {
    return texturePaint;
  }

  public void setTexturePaint(TexturePaint texturePaint) {
    this.texturePaint = texturePaint;
  }

  private void readObject(ObjectInputStream stream) throws ClassNotFoundException, IOException {
    stream.defaultReadObject();
    ShapeSerializable shapeSerializable;
    try {
      // An end-of-data exception means writeObject stopped after the default fields for a null
      // paint; any other optional data is rethrown.
      shapeSerializable = (ShapeSerializable) stream.readObject();
    } catch (OptionalDataException e) {
      // Nothing follows the default fields when no texture paint was written.
      if (!e.eof) {
        throw e;
      }
      this.texturePaint = null;
      return;
    }
    // The anchor rectangle is written first and read first; the cast assumes the wrapped shape is
    // a Rectangle2D, as writeObject stores getAnchorRect.
    Rectangle2D anchorRect = (Rectangle2D)shapeSerializable.getShape();
    BufferedImage bufferedImage = null;

    // The image wrapper follows the rectangle; a non-null one is converted to a BufferedImage for
    // the rebuilt paint.
    Object imageSerializerObj = stream.readObject();
    if (imageSerializerObj != null) {
      ImageSerializable imageSerializable = (ImageSerializable) imageSerializerObj;
      bufferedImage = GraphHelper.createBufferedImageFromImage(imageSerializable.getImage());
    }

    this.texturePaint = new TexturePaint(bufferedImage, anchorRect);
  }

  private void writeObject(ObjectOutputStream stream) throws IOException {
    stream.defaultWriteObject();

    // Returning early for a null paint leaves the stream at end of data, which readObject treats
    // as no texture.
    if(texturePaint == null) {
      return;
    }
    Rectangle2D rectangle2D = texturePaint.getAnchorRect();
    ShapeSerializable shapeSerializable = new ShapeSerializable(rectangle2D);
    stream.writeObject(shapeSerializable);

    BufferedImage image = texturePaint.getImage();
    if (image != null) {
      ImageSerializable wrapper = new ImageSerializable(image);
      stream.writeObject(wrapper);
    }
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof TextureBackground))
      return false;

    TextureBackground textureBackground = (TextureBackground) obj;
    return texturePaintEquals(getTexturePaint(), textureBackground.getTexturePaint());
  }

  /**
   * Two nulls are equal and one null is not; otherwise anchor rectangles and images must both
   * match, so one image anchored at 58 by 42 and at 116 by 84 compares unequal.
   */
  private boolean texturePaintEquals(TexturePaint texturePaint1, TexturePaint texturePaint2) {
    if (texturePaint1 == null || texturePaint2 == null) {
      return texturePaint1 == null && texturePaint2 == null;
    }

    return ComparatorUtils.equals(texturePaint1.getAnchorRect(), texturePaint2.getAnchorRect())
            && ComparatorUtils.imageEquals(texturePaint1.getImage(), texturePaint2.getImage());
  }
}
