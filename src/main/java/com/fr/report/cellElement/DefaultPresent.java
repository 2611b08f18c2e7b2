package com.fr.report.cellElement;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * 默认格式
 */
public class DefaultPresent extends AbstractPresent {
    /**
     * Reads the <code>Object</code> from the element
     *
     * @param   element the Dom element
     */
    public void readXML(Element element) {
    }



    /**
     * Writes the <code>Object</code> to the <code>PrintWriter</code>.
     *
     * @param   writer the writer
     */
    public void writeXML(PrintWriter writer) {
    }
}
