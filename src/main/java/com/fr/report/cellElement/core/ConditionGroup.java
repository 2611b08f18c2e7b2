/*
 * Pairs a display label with a Condition, forming one group in CustomGrouper: rows whose condition
 * holds join the group, and the label becomes the group's value. The pair is read from and written
 * to XML, and clone copies the condition so the copy can be changed on its own.
 */
package com.fr.report.cellElement.core;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.data.condition.Condition;
import com.fr.data.core.DataXMLUtils;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 条件组
 */
public class ConditionGroup implements XMLable {

    /**
     * Used as the group's value in CustomGrouper; it may be null when no Display element was read.
     */
    private String display; //描述
    /**
     * CustomGrouper evaluates this for each row.
     */
    private Condition condition; //条件
    
    /**
     * 默认构造函数
     */
    public ConditionGroup() {
    }

    /**
     * 新建对象
     * @param displayName 名字
     * @param liteCondition 精简条件
     */
    public ConditionGroup(String displayName, Condition liteCondition) {
        this.display = displayName;
        this.condition = liteCondition;
    }

    /**
     * 得到名字
     * @return 名字
     */
    public String getDisplay() {
        return display;
    }

    /**
     * 设置名字
     * @param displayName 名字
     */
    public void setDisplay(String displayName) {
        this.display = displayName;
    }

    /**
     * 得到条件
     * @return 条件
     */
    public Condition getCondition() {
        return condition;
    }

    /**
     * 更改条件
     * @param condition 条件
     */
    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    /**
     * 从xml读取
     * @param element xml元素
     */
    public void readXML(Element element) {
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String tmpName = tmpElem.getNodeName();

                if ("Display".equals(tmpName)) {
                    String tmpVal;
                    if ((tmpVal = BaseUtils.getElementValue(tmpElem)) != null) {
                        setDisplay(tmpVal);
                    }
                }else if("Condition".equals(tmpName)){
                    // A "Condition" element is read directly, while a "List" element is converted
                    // into a single lite condition; when both occur, the later one wins.
                    condition = DataXMLUtils.readXMLCondition(tmpElem);
                }
                else if(tmpName.equals("List")){
                    condition = DataXMLUtils.readOldLineJionConditionListToLiteCondition(tmpElem);
                }
            }
        }
    }

    /**
     * 写到xml文件
     * @param writer 写入
     */
    public void writeXML(PrintWriter writer) {
        if (display!=null) {
            // The label is written inside CDATA without escaping and skipped when null, so readXML
            // then leaves it null.
            writer.print("<Display>" + "<![CDATA[" + display + "]]>" + "</Display>");
        }

        DataXMLUtils.writeXMLCondition(writer,condition);
    }
    
    /**
     * 克隆方法
     * @return 克隆对象
     * @throws CloneNotSupportedException  不支持克隆
     */
    public Object clone() throws CloneNotSupportedException {
    	// The label string is shared, but the condition is cloned when present, so edits to the
    	// copy's condition do not reach the original.
    	ConditionGroup newConditionListGroup = (ConditionGroup)super.clone();
        if(condition != null){        
            newConditionListGroup.setCondition((Condition)condition.clone());        
        }
        return newConditionListGroup;
    }
}
