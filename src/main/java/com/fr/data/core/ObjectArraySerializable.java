package com.fr.data.core;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Object[]序列化外壳。
 */
public class ObjectArraySerializable implements Serializable {

    /**
     * The array field is transient and written element by element in writeObject, so a null array
     * and each element are handled explicitly.
     */
    public ObjectArraySerializable(Object objectArray[]) {
        this.setObjectArray(objectArray);
    }

    public Object[] getObjectArray() {
        return objectArray;
    }

    public void setObjectArray(Object objectArray[]) {
        this.objectArray = objectArray;
    }

    /**
     * Performs the special deserialization of his class instance.
     * This method first reads the array length (-1 for a null array),
     * then reads that many objects into the array.
     *
     * @param oInput The ObjectInputStream from which the object is being deserialized.
     * @throws IOException            Any of the usual Input/Output exceptions.
     * @throws ClassNotFoundException If class of a serialized object cannot be found.
     */
    private void readObject(ObjectInputStream oInput) throws ClassNotFoundException, IOException {
        oInput.defaultReadObject();

        // A length of -1 leaves the field null, because a transient field starts at its default
        // value when deserialized.
        int arrayLength = oInput.readInt();
        if (arrayLength != -1) {
            objectArray = new Object[arrayLength];
            for (int i = 0; i < arrayLength; i++) {
                objectArray[i] = oInput.readObject();
            }
        }
    }

    /**
     * Performs the special serialization of his class instance.
     * This method first writes the array length (-1 for a null array),
     * then writes each element of the array.
     *
     * @param oOutput The ObjectOutputStream to which the object is being serialized.
     * @throws IOException Any of the usual Input/Output exceptions.
     */
    private void writeObject(ObjectOutputStream oOutput) throws IOException {
        // The write order must mirror readObject: default fields first, then the length, then the
        // elements.
        oOutput.defaultWriteObject();

        if (objectArray != null) {
            oOutput.writeInt(objectArray.length);
            for (int i = 0; i < objectArray.length; i++) {
                oOutput.writeObject(objectArray[i]);
            }
        } else {
            oOutput.writeInt(-1);
        }
    }

    /**
     * This field is transient so that default serialization skips it, and writeObject and
     * readObject carry it instead.
     */
    private transient Object objectArray[] = null;
}
