/*
 * Abstract Dictionary base whose XML read and write do nothing and whose clone delegates to
 * Object.clone.
 */
package com.fr.data;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * 所有字典的抽象基类
 *
 */
public abstract class AbstractDict implements Dictionary {
    public AbstractDict() {
    }

    public void readXML(Element element) {
    }

    public void writeXML(PrintWriter writer) {
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
