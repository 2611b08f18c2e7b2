/*
 * Base for painters: reading and writing XML do nothing, and clone defers to Object.clone, so
 * subclasses only need to paint.
 */
package com.fr.report.painter;

import com.fr.base.Painter;

import java.io.PrintWriter;

import org.w3c.dom.Element;

public abstract class AbstractPainter implements Painter {
    
    public void readXML(Element tagElm) {
        //Do nothing.
    }
    
    public void writeXML(PrintWriter writer) {
        //Do nothing.
    }
    
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
