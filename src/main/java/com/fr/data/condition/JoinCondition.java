/*
 * Pairs a Condition with a join code that toString reads as "and" when it is 0 and "or" for any
 * other value, so a list of these can describe a chain of filters. The join code is only held,
 * compared, copied and persisted here, never applied to an evaluation. The XML form writes the
 * join code as an attribute of a JoinCondition element and hands the wrapped condition to
 * DataXMLUtils for both reading and writing.
 */
package com.fr.data.condition;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.core.DataXMLUtils;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 过滤链接条件.
 */
public class JoinCondition implements XMLable {

    // 0 表示 and, 其他表示 or
    private int join = 0;
    private Condition condition;

    public JoinCondition() {

    }

    /**
     * 链接条件的构造函数.
     *
     * @param join      链接类型.
     * @param condition 条件
     */
    public JoinCondition(final int join,
                         final Condition condition) {
        this.join = join;
        this.condition = condition;
    }

    public int getJoin() {
        return join;
    }

    public void setJoin(int join) {
        this.join = join;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }


    /**
     * 是否相等
     *
     * @param obj 对象
     * @return 相等返回true
     */
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof JoinCondition)) {
            return false;
        }

        JoinCondition newCondition = (JoinCondition) obj;

        // Join codes are compared as exact ints, so codes 1 and 2, which both print as "or", are
        // not equal.
        return newCondition.getJoin() == getJoin()
                && ComparatorUtils.equals(newCondition.getCondition(), getCondition());
    }

    public void readXML(Element element) {
        String tmpVal;
        if ((tmpVal = BaseUtils.getAttrValue(element, "join")) != null) {
            // A missing attribute keeps the current join (0 on a fresh instance); a non-numeric
            // value throws NumberFormatException.
            this.join = Integer.parseInt(tmpVal);
        }
        NodeList childNodes = element.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node child = childNodes.item(i);
            if (child instanceof Element) {
                Element tmpElem = (Element) child;
                String tmpNodeName = tmpElem.getNodeName();
                // Any child element whose name ends with "Condition" is read as the condition, and
                // a later match replaces an earlier one.
                if (tmpNodeName.endsWith(Condition.XML_TAG)) {
                    this.condition = DataXMLUtils.readXMLCondition(tmpElem);
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        writer.println("<JoinCondition join=\"" + getJoin() + "\">");
        DataXMLUtils.writeXMLCondition(writer, this.condition);
        writer.println("</JoinCondition>");
    }

    public Object clone() throws CloneNotSupportedException {
        JoinCondition joinCondition = (JoinCondition) super.clone();
        joinCondition.join = this.join;
        if (this.condition != null) {
            // The wrapped condition is cloned so the copy can be changed without touching this
            // one.
            joinCondition.condition = (Condition) this.condition.clone();
        }
        return joinCondition;
    }

    public String toString() {
        StringBuffer sBuf = new StringBuffer();
        if (getJoin() == 0) {
            sBuf.append("and ");
        } else {
            // "or" is padded with two spaces so both prefixes are four characters wide; a null
            // condition is appended as "null".
            sBuf.append("or  ");
        }
        sBuf.append(getCondition());

        return sBuf.toString();
    }
}
