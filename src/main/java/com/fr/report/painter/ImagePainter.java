/*
 * Holds an image and an int layout value, with custom serialization. The image is kept out of
 * default serialization and written through an ImageSerializable wrapper after the other fields.
 */
package com.fr.report.painter;

import com.fr.base.core.GraphHelper;
import com.fr.base.core.serializable.ImageSerializable;

import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ImagePainter implements Serializable {

    /**
     * java.awt.Image is not Serializable, so writeObject and readObject carry this field
     * themselves.
     */
    private transient Image image = null;
    private int layout = 3;

    //构造函数
    public ImagePainter(){
        super();
    }

    //构造函数
    public ImagePainter(Image img){
        super();
        setImage(img);
        GraphHelper.waitForImage(img);
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image){
        this.image = image;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout){
        this.layout = layout;
    }


    /***************for serialize*******************/
    private void readObject(ObjectInputStream s)
            throws ClassNotFoundException, IOException {
        s.defaultReadObject();

        // Exactly one object follows the default fields, matching writeObject. A null leaves image
        // null.
        Object imageSerializableObj = s.readObject(); // ImageSerializable
        if( imageSerializableObj != null ) {
            image = ((ImageSerializable)imageSerializableObj).getImage();
        }
    }


    private void writeObject( ObjectOutputStream s ) throws IOException {
        s.defaultWriteObject();
        // A null is written when there is no image, so readObject always has one object to read.
        if (image != null) {
            ImageSerializable imageSerializable = new ImageSerializable(image);
            s.writeObject(imageSerializable);
        } else {
            s.writeObject(null);
        }
    }
}
