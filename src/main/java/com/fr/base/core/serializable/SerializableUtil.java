/*
 * Serializes one object graph to a file and reads it back, using standard object streams over
 * buffered file streams. Each method closes its stream in a finally block, and readSerializable
 * expects a file written by writeSerializable.
 */
package com.fr.base.core.serializable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 把对象序列化到文件和从文件读回.
 */
public class SerializableUtil {
    private SerializableUtil() {
    }

    /**
     * 把obj序列化写入file, 文件原有内容被覆盖.
     */
    public static void writeSerializable(File file, Object obj) throws IOException {
        // A FileOutputStream opened without append truncates the file at once, so earlier content
        // is gone even if writeObject then fails.
        ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
        try {
            out.writeObject(obj);
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * 从file读回writeSerializable写入的对象.
     */
    public static Object readSerializable(File file) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
