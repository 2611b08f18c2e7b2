/*
 * Holds one summary column of a group. index is the position of the summarized field in the
 * wizard's field list, and functionIndex picks the function: GroupWizardRpt maps 1 to 5 to SUM,
 * COUNT, AVERAGE, MAX and MIN and adds no cell for other values. Both values are saved as
 * attributes of a single IndexSummaryAttr element.
 */
package com.fr.report.semantic;

import com.fr.base.BaseUtils;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IndexSummary implements Serializable, Cloneable {
    //当前一些的栏位
    private int index;
    /**
     * Defaults to 1, which produces a SUM formula.
     */
    private int functionIndex = 1;

    public IndexSummary() {
        this(0);
    }

    public IndexSummary(int index) {
        this(index, 1);
    }

    /**
     * 建构
     *
     * @param index         栏位序号
     * @param functionIndex 汇总函数序号
     */
    public IndexSummary(int index, int functionIndex) {
        this.index = index;
        this.functionIndex = functionIndex;
    }

    /**
     * 返回当前一些的栏位
     *
     * @return 栏位序号
     */
    public int getIndex() {
        return index;
    }

    /**
     * 设置当前一些的栏位
     *
     * @param index 栏位序号
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public int getFunctionIndex() {
        return functionIndex;
    }

    public void setFunctionIndex(int functionIndex) {
        this.functionIndex = functionIndex;
    }

    /**
     * read xml
     *
     * @param element xml
     */
    public void readXML(Element element) {
        // Fields are not reset first: an absent attribute keeps the current value, such as
        // functionIndex 1 from the constructor, and a non-numeric value makes Integer.parseInt
        // throw.
        NodeList nodeList = element.getChildNodes();

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String tmpName = tmpElem.getTagName();
                if ("IndexSummaryAttr".equals(tmpName)) {
                    String tmpVal;
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "index")) != null) {
                        setIndex(Integer.parseInt(tmpVal));
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "functionIndex")) != null) {
                        setFunctionIndex(Integer.parseInt(tmpVal));
                    }
                }
            }
        }
    }

    /**
     * write xml.
     *
     * @param writer xml file
     */
    public void writeXML(PrintWriter writer) {
        writer.println("<IndexSummaryAttr " +
                "index=\"" + getIndex() + "\" " +
                "functionIndex=\"" + getFunctionIndex() + "\" " +
                "/>");
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is complete because both fields are ints.
        return super.clone();
    }
}
