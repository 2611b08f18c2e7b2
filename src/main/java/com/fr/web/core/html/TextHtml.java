/*
 * Wraps a plain string as an Html fragment.
 */
package com.fr.web.core.html;

/**
 * @ClassName TextHtml
 * @Description 以字符串的形式存储,将内容全部转换为字符串或者输出字符串给流.
 **/
public class TextHtml extends Html {

    private String text;

    public TextHtml(String text) {
        this.text = text;
    }

    public String toHtml() {
        // Null renders as an empty string; any other text is trimmed, so " ab " gives "ab".
        return text == null ? "" : text.trim();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
