/*
 * Holds a directory location string for file-based data and saves it to and from an XML
 * DirectoryAttr element.
 */
package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.ComparatorUtils;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 文件夹相关的连接.
 */
public class DirectoryConnection implements Connection {
    /**
     * Stays null until set by the constructor, the setter or readXML.
     */
    private String location = null;

    public DirectoryConnection() {
    }
    public DirectoryConnection(String location) {
        this.location = location;
    }

    public String getLocation() {
        return this.location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean equals(Object obj){
        DirectoryConnection newTextDatasource = (DirectoryConnection)obj;
        // Equality depends only on location, compared through ComparatorUtils.equals.
        return ComparatorUtils.equals(this.getLocation(), newTextDatasource.getLocation());
    }

    public void readXML(Element element) {
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String tmpTagName = tmpElem.getTagName();
                String tmpVal;
                // Only a DirectoryAttr child is read; a missing location attribute keeps the
                // current value.
                if ("DirectoryAttr".equals(tmpTagName)) {
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "location")) != null) {
                        location = tmpVal;
                    }
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        writer.print ("<DirectoryAttr");
        // A null location is written as a bare DirectoryAttr, which readXML reads back without
        // changing location.
        if (location != null) {
            writer.print(" location=\"" + BaseXMLUtils.xmlAttrEncode(location) + "\"");
        }
        writer.print(" />");
    }

    public Object clone() throws CloneNotSupportedException{
        // The copy shares the same location string reference, which is harmless because strings
        // are immutable.
        return super.clone();
    }
}
