package com.fr.report.core.headerfooter;

import com.fr.base.core.GraphHelper;

import java.awt.Dimension;
import java.awt.geom.Dimension2D;

/**
 * headerfooter element for new line: ends the current line; on an empty line it advances by one
 * line of its font.
 * 
 */
public class NewLineHFElement extends TextHFElement {

    public NewLineHFElement() {
        super();
    }

    /**
     * No width, and the height of one line of the font.
     */
    public Dimension2D getSize() {
        // Width 0, so it never widens a line. The height is one line in the metrics of the
        // element's FRFont.
        return new Dimension(0, GraphHelper.getFontMetrics(getFRFont()).getHeight());
    }
}
