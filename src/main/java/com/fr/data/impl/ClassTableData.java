/*
 * A table data that holds an implementation class name and passes every table call to an instance
 * of that class. The instance is made by reflection on first use and cached in _tableData, so all
 * later column, row, value, parameter and release calls reach the same object. If the class cannot
 * be loaded, instantiated or cast, the failure is logged and an empty table data is used instead.
 * Only the class name goes to XML and into clone.
 */
package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.FRCoreContext;
import com.fr.data.AbstractTableData;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.report.parameter.Parameter;

import java.io.PrintWriter;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 按类名创建相应的数据集, 并将调用委托给该数据集
 *
 */
public class ClassTableData extends AbstractTableData implements XMLable {
    private String className;

    /**
     * null until the first delegated call; afterwards it holds either the created instance or
     * TableData.EMPTY_TABLEDATA.
     */
    private TableData _tableData = null;

    public ClassTableData() {

    }

    public ClassTableData(String className) {
        this.setClassName(className);
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    private TableData createTableData() {
        if (_tableData != null) {
            return _tableData;
        }

        try {
            // The class needs an accessible no-argument constructor; a missing class, a failing
            // constructor or a class that is not a TableData all end in the catch below.
            _tableData = (TableData) FRCoreContext.classForName(this.getClassName()).newInstance();
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, "ClassName: " + this.getClassName());
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            // The fallback is cached like a real instance, so later calls do not retry, and
            // calling setClassName after the first call does not replace the delegate.
            _tableData = TableData.EMPTY_TABLEDATA;
        }

        return _tableData;
    }

    public int getColumnCount() throws TableDataException {
        return createTableData().getColumnCount();
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        return createTableData().getColumnName(columnIndex);
    }

    public int getRowCount() throws TableDataException {
        return createTableData().getRowCount();
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        return createTableData().getValueAt(rowIndex, columnIndex);
    }

    public Parameter[] getParameters() {
        return createTableData().getParameters();
    }

    public void release() throws java.lang.Exception {
        // If no delegate exists yet, release first creates one through createTableData and then
        // releases it.
        createTableData().release();
    }

    public String toString() {
        return "ClassTableData[Class:" + this.getClassName() + "]";
    }

    public Object clone() throws CloneNotSupportedException {
        // A new object is built from the class name alone, so the copy creates its own delegate on
        // first use instead of sharing this one.
        return new ClassTableData(this.getClassName());
    }

    /**
     * 读取 XML.
     *
     * @param element 树节点
     */
    public void readXML(Element element) {
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String tmpTagName = tmpElem.getTagName();

                String tmpVal;
                if (tmpTagName.equals("ClassTableDataAttr")) {
                    // Only the className attribute of a ClassTableDataAttr child is read; if it is
                    // missing, the current name is kept.
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "className")) != null) {
                        this.setClassName(tmpVal);
                    }
                }
            }
        }
    }

    /**
     * 输出XML.
     *
     * @param writer XML输出流
     */
    public void writeXML(PrintWriter writer) {
        // Writes the one tag and attribute that readXML reads back.
        writer.println("<ClassTableDataAttr className=\"" + this.getClassName() + "\" />");
    }
}
