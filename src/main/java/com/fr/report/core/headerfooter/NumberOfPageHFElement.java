package com.fr.report.core.headerfooter;

import com.fr.base.FRFont;

/**
 * headerfooter element for number of page
 * 
 */
public class NumberOfPageHFElement extends TextHFElement {
    public NumberOfPageHFElement() {
        super();
    }

    /**
     * The text stays empty. A null font falls back to the default font.
     */
    public NumberOfPageHFElement(FRFont frFont) {
        super("", frFont);
    }

}
