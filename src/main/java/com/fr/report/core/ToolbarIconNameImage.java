/*
 * Pairs an icon name with an AWT image and makes the pair serializable even though the image field
 * is transient: writeObject appends the image wrapped in ImageSerializable, or null, after the
 * default fields, and readObject reads them back in that same order.
 */
package com.fr.report.core;

import com.fr.base.core.serializable.ImageSerializable;

import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 存储中间工具条分享节点用的图片和图片名称类.
 */
public class ToolbarIconNameImage implements Cloneable, Serializable {
    private String iconName; //图片名称
    /**
     * Transient because java.awt.Image is not serializable; the custom stream methods carry it
     * instead.
     */
    private transient Image image; //图片

    public ToolbarIconNameImage(String iconName, Image image) {
        this.setIconName(iconName);
        this.setImage(image);
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    private void readObject(ObjectInputStream s)
            throws ClassNotFoundException, IOException {

        s.defaultReadObject();

        // 图片以ImageSerializable包装后写入
        Object imageSerializableObj = s.readObject();
        // A null entry, written when no image was set, leaves the field null.
        if (imageSerializableObj != null) {
            image = ((ImageSerializable) imageSerializableObj).getImage();
        }
    }

    private void writeObject(ObjectOutputStream stream)
            throws IOException {

        stream.defaultWriteObject();

        if (image != null) {
            ImageSerializable wrapper = new ImageSerializable(image);
            stream.writeObject(wrapper);
        } else {
            stream.writeObject(null);
        }
    }
}
