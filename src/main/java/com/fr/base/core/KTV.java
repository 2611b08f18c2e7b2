/*
 * Pairs a string key with an arbitrary value and reads or writes such pairs as XML elements.
 * readKTVArray scans an element's children and builds one KTV for each matching child, and
 * writeXML emits the same shape. clone copies a Formula value, so the clone does not share it with
 * the original.
 */
package com.fr.base.core;

import com.fr.report.cellElement.Formula;
import com.fr.report.io.xml.ReportXMLUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 键和值(Key-Value), 如子报表的一个参数名和它的值. 值可以是公式(Formula), 由使用者计算.
 * XML: &lt;KTV key="name"&gt;&lt;O ...&gt;值&lt;/O&gt;&lt;/KTV&gt;, 值按ReportXMLUtils的对象格式读写.
 */
public class KTV implements Cloneable {
    private static final String XML_TAG = "KTV";

    private String key;
    private Object value;

    public KTV(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /**
     * 保存的值, 不做计算.
     */
    public Object getRealValue() {
        return value;
    }

    /**
     * 读一个元素下所有KTV子元素. 没有key的KTV被跳过.
     */
    public static KTV[] readKTVArray(Element parentElement) {
        List ktvList = new ArrayList();
        NodeList nodeList = parentElement.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (!(node instanceof Element)) {
                continue;
            }
            Element ktvElem = (Element) node;
            // Only child elements named KTV that carry a key attribute count; other nodes,
            // including whitespace text, are skipped, and duplicate keys are all kept in document
            // order.
            if (!XML_TAG.equals(ktvElem.getNodeName()) || !ktvElem.hasAttribute("key")) {
                continue;
            }
            String key = ktvElem.getAttribute("key");
            Object value = null;
            NodeList valueNodes = ktvElem.getChildNodes();
            // If several O or Object children appear, the last one read wins; with none, the value
            // stays null.
            for (int j = 0; j < valueNodes.getLength(); j++) {
                Node valueNode = valueNodes.item(j);
                if (valueNode instanceof Element) {
                    String name = valueNode.getNodeName();
                    if ("O".equals(name) || "Object".equals(name)) {
                        value = ReportXMLUtils.readObject((Element) valueNode);
                    }
                }
            }
            ktvList.add(new KTV(key, value));
        }
        return (KTV[]) ktvList.toArray(new KTV[ktvList.size()]);
    }

    public void writeXML(PrintWriter writer) {
        writer.println("<" + XML_TAG + " key=\"" + BaseXMLUtils.xmlAttrEncode(key) + "\">");
        ReportXMLUtils.writeObject(writer, value);
        writer.println("</" + XML_TAG + ">");
    }

    /**
     * 键是字符串, 不必复制; 公式值会保存计算结果, 所以也复制一份.
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so only a Formula value is replaced by its own
        // clone; any other value object stays shared with the original.
        KTV cloned = (KTV) super.clone();
        if (value instanceof Formula) {
            cloned.value = ((Formula) value).clone();
        }
        return cloned;
    }
}
