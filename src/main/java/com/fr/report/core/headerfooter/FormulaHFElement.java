/*
 * Text element that also keeps a formula string, stored and returned exactly as given and separate
 * from the inherited text.
 */
package com.fr.report.core.headerfooter;

/**
 * headerfooter element for formula
 * 
 */
public class FormulaHFElement extends TextHFElement {
    /** Formula content */
    String formulaContent;


    /**
     * Starts with an empty formula; the implicit super() gives empty text and the default font.
     */
    public FormulaHFElement() {
        this("");
    }

    public FormulaHFElement(String content) {
        formulaContent = content;
    }

    public String getFormulaContent() {
        return formulaContent;
    }

    public void setFormulaContent(String content) {
        formulaContent = content;
    }

}
