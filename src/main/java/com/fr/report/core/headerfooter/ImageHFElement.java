/*
 * Header/footer element holding an AWT image and reporting its pixel size for layout. The image
 * field is transient, so custom serialization writes one extra object after the default fields, an
 * ImageSerializable or null, and reads it back in the same order.
 */
package com.fr.report.core.headerfooter;

import com.fr.base.core.serializable.ImageSerializable;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.geom.Dimension2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * headerfooter element for image
 * 
 */
public class ImageHFElement extends AbstractHFElement {
    /**
     * java.awt.Image is not Serializable; writeObject and readObject carry it wrapped in an
     * ImageSerializable.
     */
    private transient Image image = null;


    public ImageHFElement() {
    }

    public ImageHFElement(Image image) {
        setImage(image);
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    /**
     * The width of the image, 0 without an image.
     */
    public int getWidth() {
        // Image.getWidth(null) gives -1 while the size is not yet known; that case is clamped to
        // 0.
        return image == null ? 0 : Math.max(0, image.getWidth(null));
    }

    /**
     * The height of the image, 0 without an image.
     */
    public int getHeight() {
        // Same clamping as the width, so an image still loading has size 0.
        return image == null ? 0 : Math.max(0, image.getHeight(null));
    }

    public Dimension2D getSize() {
        return new Dimension(getWidth(), getHeight());
    }

    private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
        s.defaultReadObject();
        // One object always follows the default fields; null means there was no image, and the
        // field stays null.
        Object imageSerializableObj = s.readObject();
        if (imageSerializableObj != null) {
            this.image = ((ImageSerializable) imageSerializableObj).getImage();
        }
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.defaultWriteObject();
        if (this.image != null) {
            stream.writeObject(new ImageSerializable(this.image));
        } else {
            // null is still written so the reader always finds exactly one object to read.
            stream.writeObject(null);
        }
    }
}
