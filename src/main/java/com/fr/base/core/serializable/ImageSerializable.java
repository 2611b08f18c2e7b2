/*
 * Wraps an AWT Image so it survives Java serialization. The image field is transient, so
 * writeObject converts it with GraphHelper to a BufferedImage, encodes it as PNG and writes it as
 * a length-prefixed byte block. readObject reads that block back with ImageIO. A length of -1
 * marks the case where no BufferedImage was produced, and any negative length restores null.
 */
package com.fr.base.core.serializable;

import com.fr.base.core.GraphHelper;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.imageio.ImageIO;

/**
 * 让Image可以序列化: 图片以PNG字节写出, 读回为BufferedImage. null图片也可以写出和读回.
 */
public class ImageSerializable implements Serializable {
    private static final long serialVersionUID = 1L;

    private transient Image image;

    public ImageSerializable(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.defaultWriteObject();
        BufferedImage bufferedImage = GraphHelper.createBufferedImageFromImage(image);
        if (bufferedImage == null) {
            stream.writeInt(-1);
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(bufferedImage, "png", out);
        byte[] bytes = out.toByteArray();
        // The length prefix lets readObject size its array and call readFully for exactly the PNG
        // bytes, leaving the stream at whatever follows.
        stream.writeInt(bytes.length);
        stream.write(bytes);
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        int len = stream.readInt();
        if (len < 0) {
            image = null;
            return;
        }
        byte[] bytes = new byte[len];
        stream.readFully(bytes);
        image = ImageIO.read(new ByteArrayInputStream(bytes));
    }
}
