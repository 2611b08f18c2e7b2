/*
 * Wraps one Compare and tests an object against it. A comparison value that is neither a String
 * nor a Primitive is resolved through the Calculator first, and the comparison runs on a clone so
 * the stored Compare keeps its original value. A null Compare matches everything. XML reading,
 * writing and cloning all go through that single Compare.
 */
package com.fr.data.condition;

import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.core.Compare;
import com.fr.report.core.ReportCoreConstants;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;

import java.io.PrintWriter;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 用于单值比较的简单条件
 * <br/><seealso cref="com.fr.data.core.Compare"/>
 */
public class ObjectCondition extends AbstractCondition {
    /// 一个比较
    private Compare compare;

    /**
     * 构造函数。
     */
    public ObjectCondition() {
    }

    /**
     * 构造函数。
     * @param c 一个比较对象，用于替换默认的对象。
     */
    public ObjectCondition(Compare c) {
        setCompare(c);
    }

    /**
     * 返回这个比较对象。
     * @return 这个比较对象。
     */
    public Compare getCompare() {
        return compare;
    }

    /**
     * 设置比较
     * @param compare 比较
     */
    public void setCompare(Compare compare) {
        this.compare = compare;
    }

    /**
     * 条件比较看是否符合条件
     *
     * @param obj 被比较的对象
     * @return 如果符合条件返回true
     */
    public boolean eval(Object obj, Calculator calculator) {
        // No compare means no constraint, so every object matches.
        if (compare == null) {
            return true;
        }
        Compare c = getCompare();
        Object right = c.getValue();
        // Only values that are not String or Primitive are resolved, so the calculator is used
        // only in that case. A null result, or a failed clone, falls back to the stored compare.
        if (!(right instanceof String) && !(right instanceof Primitive)) {
            right = calculator.resolveVariable(right);
            if (right != null) {
                try {
                    c = (Compare) c.clone();
                    c.setValue(right);
                } catch (CloneNotSupportedException e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }
        }
        return c.eval(obj);
    }
    
	public boolean equals(Object obj) {
        // Matches any ObjectCondition, subclasses included, whose Compare is equal through
        // ComparatorUtils.
        if (obj != null && obj instanceof ObjectCondition) {
			ObjectCondition newCondition = (ObjectCondition)obj;
			return ComparatorUtils.equals(newCondition.getCompare(),getCompare());
		}
        return false;
    }

    /**
     * toString.
     * @return 条件的visual描述。
     */
    public String toString() {
        return new StringBuffer().append("currentValue ")
                .append(ReportCoreConstants.conditionToString(getCompare()))
                .toString();
    }

    /**
     * 读序列化XML.
     * @param element XML元素.
     */
    public void readXML(Element element) {
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String tmpNodeName = tmpElem.getNodeName();
                // Either tag name is accepted. Each match replaces the compare, so the last one
                // wins, and with no match the existing compare is kept.
                if ("Compare".equals(tmpNodeName)
                        || tmpNodeName.equals("Condition")) {
                    compare = new Compare(0, "");
                    compare.readXML(tmpElem);
                }
            }
        }
    }

    /**
     * 序列化XML.
     * @param writer XML输出流.
     */
    public void writeXML(PrintWriter writer) {
        // A null compare writes nothing, so reading that output into a new instance leaves its
        // compare null.
        if (getCompare() != null) {
            getCompare().writeXML(writer);
        }
    }

    /**
     * 返回当前对象的一个拷贝。
     * <br/><seealso cref="java.lang.Object"/>
     * @return 当前对象的一个拷贝。
     */
    public Object clone() throws CloneNotSupportedException {
        ObjectCondition newCondition = (ObjectCondition) super.clone();
        // The Compare is cloned too, so the copy and the original can change their values
        // independently.
        if (compare != null) {
            newCondition.compare = (Compare) compare.clone();
        }
        return newCondition;
    }
}
