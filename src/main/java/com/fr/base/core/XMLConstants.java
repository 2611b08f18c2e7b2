/*
 * Holds the XML tag names used for fonts, images, objects, backgrounds and formats, plus a
 * separator string. The private constructor keeps the class from being instantiated.
 */
package com.fr.base.core;

public class XMLConstants {
    /**字型*/
    public final static String FRFont_TAG = "FRFont";
    /**图片*/
    public final static String Image_TAG = "Image";
    /**对象*/
    public final static String OBJECT_TAG = "O";
    public final static String OLD_OBJECT_TAG = "Object";
    /**背景*/
    public final static String Background_TAG = "Background";
    
    /**FORMAT*/
    public final static String FORMAT_TAG = "Format";

    public final static String SeparatorText = ",,.,,";

    private XMLConstants() {

    }
}
