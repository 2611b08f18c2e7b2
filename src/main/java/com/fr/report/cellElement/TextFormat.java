package com.fr.report.cellElement;

import com.fr.util.Utils;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * This single Format shows any value as text and parses text to itself.
 */
public class TextFormat extends Format {
    private static TextFormat format = new TextFormat();

    private TextFormat() {
    }

    public static TextFormat getInstance() {
        return format;
    }

    /**
     * 重新定义format方法,将任意对象都转换为字符串.
     *
      * @param obj          按字符串格式化的对象
     * @param toAppendTo    添加的字符串格式
     * @param pos         FieldPosition
     * @return 要填充的格式
     */
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        // Null gives an empty buffer. The result is always a new buffer; toAppendTo is not
        // appended to.
        if (obj == null) {
            return new StringBuffer();
        }

        return new StringBuffer(Utils.objectToString(obj));
    }

    /**
     * 文本格式解析字符串为其本身
     *
     * @param source 根据字符串格式
     * @param pos   ParsePosition
     * @return 解析成功的对象
     */
    public Object parseObject(String source, ParsePosition pos) {
        if (source != null) {
            pos.setIndex(source.length());
        }
        return source;
    }

    /**
     * Any text, the empty text included, parses to itself.
     */
    public Object parseObject(String source) {
        return source;
    }

    /**
     * Equal only to the single instance; readResolve keeps that true after deserialization.
     */
    public boolean equals(Object object) {
        return object == format;
    }

    /**
     * 反序列化时返回单例.
     *
     * @return 单例对象
     */
    private Object readResolve() {
        return format;
    }
}
