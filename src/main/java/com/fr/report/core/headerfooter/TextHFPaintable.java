/*
 * Draws a TextHFElement's text at the inherited paint location, one line per row, in the element's
 * font and foreground colour. Lines are split by the same first-break rule as
 * TextHFElement.getSize. The caller's font is restored at the end, but the paint set here is left
 * in place.
 */
package com.fr.report.core.headerfooter;

import com.fr.base.FRFont;
import com.fr.base.core.GraphHelper;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.StringTokenizer;

/**
 * headerfooter paintabel for text
 * 
 */
public class TextHFPaintable extends AbstractHFPaintable {

    private TextHFElement textHFElement;


    public TextHFPaintable(TextHFElement textHFElement) {
        this.textHFElement = textHFElement;
    }

    public TextHFPaintable(Point2D paintLocation, TextHFElement textHFElement) {
        super(paintLocation);
        this.textHFElement = textHFElement;
    }

    public HFElement getHFElement() {
        return textHFElement;
    }

    /**
     * Paint
     */
    public void paint(Graphics2D g2d) {
        FRFont frFont = textHFElement.getFRFont();
        // Metrics come from this graphics context, so line height and ascent follow the target
        // device's rendering.
        FontMetrics fm = g2d.getFontMetrics(frFont);

        // Saved so the caller's font can be put back after drawing; the paint is not saved.
        Font oldFont = g2d.getFont();

        g2d.setPaint(frFont.getForeground());
        g2d.setFont(frFont);

        String text = textHFElement.getText();

        // As in TextHFElement.getSize, the first CR or LF decides the delimiters, and empty lines
        // are skipped by the tokenizer.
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


        // yPX steps down one line height per row; each baseline is location y plus ascent, so the
        // location is the text block's top-left. Example: line height 15, ascent 12, y 100 give
        // baselines 112, 127, 142.
        int yPX = 0;
        while (perLine.hasMoreElements()) {
            String oneLine = perLine.nextToken();
            if (oneLine == null) {
                oneLine = "";
            }

            GraphHelper.drawString(g2d,
                    oneLine,
                    getPaintLocation().getX(),
                    yPX + getPaintLocation().getY() + fm.getAscent());
            yPX += fm.getHeight();

        }

        g2d.setFont(oldFont);
    }

}
