package com.fr.report.painter;

import java.io.Serializable;

/**
 * One piece of text of a bias line together with the span it is drawn on.
 */
class BiasLineElement implements Cloneable, Serializable {
    private String text;
    private BiasLineSpan span;

    BiasLineElement(String text, BiasLineSpan span) {
        this.text = text;
        this.span = span;
    }

    public String getText() {
        return text;
    }

    public BiasLineSpan getSpan() {
        return span;
    }
}
