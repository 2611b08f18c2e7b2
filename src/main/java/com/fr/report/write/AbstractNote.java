/*
 * Gives Note implementations empty paint, readXML and writeXML bodies and a shallow Object.clone,
 * so subclasses override only what they need.
 */
package com.fr.report.write;

import com.fr.base.Style;

import java.awt.Graphics;
import java.io.PrintWriter;

import org.w3c.dom.Element;

public abstract class AbstractNote implements Note {

    public void paint(Graphics g, double w, double h, Style currentCellStyle) {

    }


    public void readXML(Element element) {

    }

    public void writeXML(PrintWriter writer) {

    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
