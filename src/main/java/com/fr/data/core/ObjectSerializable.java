package com.fr.data.core;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Object序列化外壳
 */
public class ObjectSerializable implements Serializable {

    /**
     * A null object is allowed, since writing a null reference reads back as null.
     */
    public ObjectSerializable(Object object) {
        this.setObject(object);
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }


    /**
     * Performs the special deserialization of his class instance.
     * This method reads the wrapped object from the stream.
     *
     * @param oInput The ObjectInputStream from which the object is being deserialized.
     * @throws IOException            Any of the usual Input/Output exceptions.
     * @throws ClassNotFoundException If class of a serialized object cannot be found.
     */
    private void readObject(ObjectInputStream oInput) throws ClassNotFoundException, IOException {
        // The read order must mirror writeObject: default fields first, then the wrapped object.
        oInput.defaultReadObject();

        object = oInput.readObject();

    }

    /**
     * Performs the special serialization of his class instance.
     * This method writes the wrapped object to the stream.
     *
     * @param oOutput The ObjectOutputStream to which the object is being serialized.
     * @throws IOException Any of the usual Input/Output exceptions.
     */
    private void writeObject(ObjectOutputStream oOutput) throws IOException {
        oOutput.defaultWriteObject();

        oOutput.writeObject(object);
    }

    /**
     * This field is transient so that default serialization skips it, and writeObject and
     * readObject carry it instead.
     */
    private transient Object object = null;
}
