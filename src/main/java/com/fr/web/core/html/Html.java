/*
 * Abstract base for HTML fragments: each subclass supplies toHtml, and both writeHtml and toString
 * reuse that one string.
 */
package com.fr.web.core.html;

import java.io.PrintWriter;
import java.io.Serializable;

/**
 * @ClassName Html
 * @Description Html类的顶层父类
 **/
public abstract class Html implements Serializable, Cloneable {

    public abstract String toHtml();

    public void writeHtml(PrintWriter writer) {
        writer.write(this.toHtml());
    }

    public String toString() {
        return this.toHtml();
    }
}
