/*
 * Plain-text header/footer element holding text and a font, falling back to the context's default
 * font when none is given. getSize measures the text as stacked lines: the first line break found
 * picks the delimiter, a tokenizer splits the text, and the size is the widest line by line count
 * times font height. Cloning copies the font; the text String is shared.
 */
package com.fr.report.core.headerfooter;

import com.fr.base.DefaultValues;
import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.core.GraphHelper;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.geom.Dimension2D;
import java.util.StringTokenizer;

/**
 * headerfooter element for text
 * 
 */
public class TextHFElement extends AbstractHFElement {
    /** text */
    private String text = null;
    /** font */
    private FRFont frFont = null;


    public TextHFElement() {
        this("", null);
    }

    /**
     * A null font is replaced with FRContext's default font, so after construction the font is not
     * null.
     */
    public TextHFElement(String text, FRFont frFont) {
        setText(text);

        if (frFont == null) {
            DefaultValues defaultValues = FRContext.getDefaultValues();
            frFont = defaultValues.getFRFont();
        }

        setFRFont(frFont);

    }

    public String getText() {
        return text;

    }

    public void setText(String text) {
        this.text = text;

    }

    public FRFont getFRFont() {
        return frFont;
    }

    public void setFRFont(FRFont frFont) {
        this.frFont = frFont;
    }

    /**
     * Get the size of header or footer elem
     */
    public Dimension2D getSize() {

        String text = getText();

        // Splits on LF unless the loop below finds a CR first: CR followed by LF splits on both
        // characters, a lone CR splits on CR. Example: "a\r\nb" hits CR at index 1 with LF next,
        // so it splits into "a" and "b".
        StringTokenizer perLine = new StringTokenizer(text, "\n");
        int textLength = text.length();

        for (int i = 0; i < textLength; i++) {
            char iTh = text.charAt(i);

            if (iTh == '\r') {

                if (i < textLength - 1 && text.charAt(i + 1) == '\n') {
                    perLine = new StringTokenizer(text, "\r\n");

                } else {
                    perLine = new StringTokenizer(text, "\r");
                }

                break;
            }

            if (iTh == '\n') {
                break;
            }

        }

        // StringTokenizer skips empty tokens, so blank lines and trailing breaks are not counted,
        // and empty text gives 0 lines and a 0 by 0 size. Example: "ab\n\ncd" counts 2 lines.
        int numLines = perLine.countTokens();

        int maxWidth = 0;

        FontMetrics fm = GraphHelper.getFontMetrics(getFRFont());

        while (perLine.hasMoreElements()) {

            String oneLine = perLine.nextToken();
            if (oneLine == null) {
                oneLine = "";
            }

            maxWidth = Math.max(fm.stringWidth(oneLine), maxWidth);

        }

        // Width is the widest line in font-metric units; height is the font's line height times
        // the line count.
        return new Dimension(maxWidth, fm.getHeight() * numLines);

    }

    /**
     * The font is cloned so the copy can change it independently of this element.
     */
    public Object clone() throws CloneNotSupportedException {
        TextHFElement newElement = (TextHFElement) super.clone();
        if (this.getFRFont() != null) {

            newElement.setFRFont((FRFont) this.getFRFont().clone());
        }

        return newElement;

    }

}
