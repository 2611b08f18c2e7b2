/*
 * Base for database connection definitions that holds two charset names, an original one and a new
 * one, and stores them as a DatabaseAttr element. Subclasses call super.readXML and super.writeXML
 * with the same element and writer, so the DatabaseAttr tag sits beside their own attribute tag.
 * equals compares only these two names.
 */
package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.core.ComparatorUtils;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 数据库连接的逻辑抽象。
 *
 */
public abstract class AbstractDatabaseConnection implements DatabaseConnection {

    /**
     * null means unset; writeXML then omits the matching attribute.
     */
    private String originalCharsetName = null;
    private String newCharsetName = null;

    public String getOriginalCharsetName() {
        return originalCharsetName;
    }

    public void setOriginalCharsetName(String originalCharsetName) {
        this.originalCharsetName = originalCharsetName;
    }

    public String getNewCharsetName() {
        return newCharsetName;
    }

    public void setNewCharsetName(String newCharsetName) {
        this.newCharsetName = newCharsetName;
    }

    public boolean equals(Object obj) {
        // Any DatabaseConnection is accepted, not just this class, and no subclass state such as
        // driver or URL is compared, so two connections with equal charset names are equal.
        return ((obj instanceof DatabaseConnection)
                &&ComparatorUtils.equals(this.getOriginalCharsetName(), ((DatabaseConnection)obj).getOriginalCharsetName())
                &&ComparatorUtils.equals(this.getNewCharsetName(), ((DatabaseConnection)obj).getNewCharsetName()));
    }

    /**
     * 读取 XML.
     *
     * @param element 树节点
     */
    public void readXML(Element element) {
        // Only direct children are scanned; each DatabaseAttr child found is applied in document
        // order, so a later one overrides attributes set by an earlier one.
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String tmpTagName = tmpElem.getTagName();

                if ("DatabaseAttr".equals(tmpTagName)) {
                    String tmpVal;

                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "originalCharsetName")) != null) {
                        this.setOriginalCharsetName(tmpVal);
                    }

                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "newCharsetName")) != null) {
                        this.setNewCharsetName(tmpVal);
                    }
                }
            }
        }
    }

    /**
     * 输出xml
     *
     * @param writer XML输出流
     */
    public void writeXML(PrintWriter writer) {
        // Writes one self-closing tag with only the non-null charset attributes, under the same
        // attribute names readXML looks for.
        writer.print("<DatabaseAttr");

        if (this.getOriginalCharsetName() != null) {
            writer.print(" originalCharsetName=\"" + this.getOriginalCharsetName() + "\"");
        }

        if (this.getNewCharsetName() != null) {
            writer.print(" newCharsetName=\"" + this.getNewCharsetName() + "\"");
        }

        writer.println(" />");
    }

    /**
     * clone
     *
     * @return 对象的clone
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
