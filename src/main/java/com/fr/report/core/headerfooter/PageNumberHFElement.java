/*
 * Adds no behaviour to TextHFElement; both constructors start with empty text, and a missing font
 * falls back to the default.
 */
package com.fr.report.core.headerfooter;

import com.fr.base.FRFont;

/**
 * headerfooter element for page number
 * 
 */
public class PageNumberHFElement extends TextHFElement {
    public PageNumberHFElement() {
        super();
    }

    public PageNumberHFElement(FRFont frFont) {
        super("", frFont);
    }

}
