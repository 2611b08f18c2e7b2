package com.fr.data.condition;

import com.fr.base.XMLable;
import com.fr.data.TableData;
import com.fr.report.script.Calculator;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * <p/>
 * 数据过滤条件的抽象基类.
 */
public class AbstractCondition implements Condition, XMLable {

    /**
     * 判断条件是否满足
     *
     * @param entryValue 当前数据
     * @param calculator 计算器
     * @return 满足返回true反之返回false
     */
    public boolean eval(Object entryValue, Calculator calculator) {
        // Subclasses that do not override these methods match nothing: eval returns false and
        // evalTableData returns an empty array.
        return false;
    }

    /**
     * 判断条件是否满足,返回满足条件的行数组
     *
     * @param data       表格数据
     * @param rows       行数组
     * @param calculator 计算器
     * @return 返回满足条件的行
     */
    public int[] evalTableData(TableData data, int[] rows, Calculator calculator) {
        return new int[0];
    }

    /**
     * Reading and writing XML do nothing here, so a subclass with state must override both.
     */
    public void readXML(Element parentElement) {
    }

    public void writeXML(PrintWriter writer) {
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
