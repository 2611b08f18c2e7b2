/*
 * Presents a table data that is only a reference by name: the real table is resolved the first
 * time any data method runs, and every column, row, value and parameter query is forwarded to it.
 * Resolution first asks the current report of the thread's calculator, then falls back to a cloned
 * copy from the global datasource manager. The result is cached in a transient field that release
 * clears. Only the name is persisted, through readXML and writeXML, so an instance that was just
 * read resolves again on first use.
 */
package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.FRCoreContext;
import com.fr.data.AbstractTableData;
import com.fr.data.DatasourceManager;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;
import com.fr.report.Report;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NameTableData extends AbstractTableData implements XMLable {
    private String name;
    /**
     * Resolved target cached between calls; transient so it is left out of serialization, and
     * reset to null by release.
     */
    private transient TableData _tableData;

    /**
     * 构造函数
     */
    public NameTableData() {

    }

    public NameTableData(String name) {
        this.name = name;
    }

    /**
     * 返回表格名称
     */
    public String getName() {
        return this.name;
    }

    /**
     * 返回按名称查找到的表格数据，先查当前报表，再查数据源管理器
     */
    private TableData createTableData() {
        // Each lookup runs only while nothing is cached, so once resolved the report and the
        // manager are not consulted again until release.
        if (_tableData == null) {
            Calculator c = FRCoreContext.currentCalculator();
            if (c != null) {
                Report currentR = c.getCurrentReport();
                if (currentR != null) {
                    this._tableData = currentR.getTableData(this.name);
                }
            }
        }
        if (_tableData == null) {
            DatasourceManager datasourceManager = FRContext.getDatasourceManager();
            try {
                // Also reached when no calculator or report is active; a checked failure here is
                // rethrown unchecked so the data methods need not declare it.
                this._tableData = DataUtils.getClonedTableData(datasourceManager, this.name);
            } catch (Exception exp) {
                exp.printStackTrace();
                throw new RuntimeException(exp.getMessage(), exp);
            }
        }
        // Neither source knew the name, so every data method fails here rather than returning
        // empty data.
        if (_tableData == null) {
            throw new RuntimeException("Cannot found tableData with the name: " + this.name);
        }

        return _tableData;
    }

    /**
     * 返回列数
     */
    public int getColumnCount() throws TableDataException {
        return createTableData().getColumnCount();
    }

    /**
     * 返回列名
     */
    public String getColumnName(int columnIndex) throws TableDataException {
        return createTableData().getColumnName(columnIndex);
    }

    /**
     * 返回行数
     */
    public int getRowCount() throws TableDataException {
        return createTableData().getRowCount();
    }

    /**
     * 返回对应值
     */
    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        return createTableData().getValueAt(rowIndex, columnIndex);
    }

    /**
     *返回指定列的类引用
     */
    public Class getColumnClass(int columnIndex) throws TableDataException {
        return createTableData().getColumnClass(columnIndex);
    }

    /**
     * 返回参数定义
     * @return 参数定义
     */
    public Parameter[] getParameters() {
        return createTableData().getParameters();
    }

    /**
     * 是否有记录存在
     */
    public boolean hasRow(int rowIndex) throws TableDataException {
        return createTableData().hasRow(rowIndex);
    }


    public void release() throws Exception {
        // Resolves first if nothing is cached, releases the target, then drops the cache so the
        // next call looks the name up again.
        createTableData().release();
        this._tableData = null;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void readXML(Element element) {
        NodeList nodeList = element.getChildNodes();
        String tmpName;
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                tmpName = tmpElem.getTagName();
                String tmpVal = null;
                // Only a Name child with a value sets the name; other children are ignored, and a
                // missing Name leaves the current name unchanged.
                if ("Name".equals(tmpName) && (tmpVal = BaseUtils.getElementValue(tmpElem)) != null) {
                    this.name = tmpVal;
                }
            }
        }
    }

    /**
     * 输出
     * @param writer 输出流
     */
    public void writeXML(PrintWriter writer) {
        writer.print("<Name><![CDATA[");
        writer.print(name);
        writer.println("]]></Name>");
    }

    public String toString() {
        return "TableData[" + name + "]";
    }
}
