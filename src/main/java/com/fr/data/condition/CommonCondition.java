/*
 * Filters values by comparing them, through a Compare made of an operator and a right-hand value,
 * for one named column. Before comparing, a right value that is neither a String nor a Primitive
 * is resolved through the Calculator. When that gives a non-null result, a cloned Compare carries
 * it, so the stored Compare keeps its unresolved expression for later calls. evalTableData finds
 * the column by exact name, walks the requested rows (null means the range built from the row
 * count), collects the indices whose cell passes, and releases the table data once the rows have
 * been walked. readXML and writeXML persist the column name and the Compare.
 */
package com.fr.data.condition;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.list.IntList;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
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
 * 常用的数据过滤条件.
 */
public class CommonCondition extends AbstractCondition {
    private String columnName;
    private Compare compare;

    public CommonCondition() {

    }

    /**
     * 根据指定的参数构建一个过滤条件.
     *
     * @param columnName 列名.
     * @param op         比较符
     * @param value      比较的值
     */
    public CommonCondition(final String columnName,
                           final int op,
                           final Object value) {
        this(columnName, new Compare(op, value));
    }

    public CommonCondition(String columnName, Compare compare) {
        this.columnName = columnName;
        this.compare = compare;
    }

    public Compare getCompare() {
        return compare;
    }

    public void setCompare(Compare compare) {
        this.compare = compare;
    }

    /**
     * 获取过滤的列名.
     *
     * @return 列名
     */
    public String getColumnName() {
        return this.columnName;
    }

    /**
     * 设置过滤的列名.
     *
     * @param columnName 列名
     */
    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    /**
     * 条件是否满足
     *
     * @param entryValue 被匹配的值
     * @param calculator 计算器
     * @return 满足返回true
     */
    public boolean eval(Object entryValue, Calculator calculator) {
        Compare c = getCompare();
        Object right = c.getValue();
        //如果右边的值不是字符串或者常量
        if (!(right instanceof String) && !(right instanceof Primitive)) {
            //当成变量或表达式来解析
            right = calculator.resolveVariable(right);
            //如果解析的值不为空
            if (right != null) {
                try {
                    // Cloning keeps the shared Compare holding its original expression, so another
                    // call with a different Calculator resolves it afresh.
                    c = (Compare) c.clone();
                    c.setValue(right);
                //有异常
                } catch (CloneNotSupportedException e) {
                    // If cloning fails, c stays the stored Compare with its unresolved right
                    // value, and the comparison below uses that value.
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }
        }

        // When resolution returns null, the original Compare and its unresolved value are used
        // unchanged.
        return c.eval(entryValue);
    }

    public int[] evalTableData(TableData data, int[] rows, Calculator calculator) {
        //如果数据或列名为空,返回空数组
        if (data == null || this.columnName == null) {
            // No table or no column name means nothing can match.
            return new int[0];
        }

        IntList res = new IntList();

        // -1 marks "column not found" and is checked right after the search.
        int columnIndex = -1;

        try {
            //取出列的个数
            int columnCount = data.getColumnCount();
            // Names are matched with case-sensitive equals, and the first matching column wins.
            for (int i = 0; i < columnCount; i++) {
                //如果与列名相等,记录列的索引并结束查找
                if (columnName.equals(data.getColumnName(i))) {
                    columnIndex = i;
                    break;
                }
            }
        } catch (TableDataException e) {
            // If reading the columns fails, columnIndex stays at whatever was found before the
            // failure, which is -1 unless a match came first.
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }

        // An unknown column yields an empty array.
        if (columnIndex == -1) {
            return res.toArray();
        }

        //取出行的个数
        int rowCount = 0;
        try {
            // On failure rowCount stays 0, so every row index fails the range check below and the
            // result is empty.
            rowCount = data.getRowCount();
        } catch (TableDataException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }

        if (rows == null) {
            // A null rows argument is replaced by IntList.range(rowCount), built from the row
            // count.
            rows = IntList.range(rowCount);
        }

        Compare c = getCompare();
        // With no Compare no row is added, but the data is still released below.
        if (c != null) {
            Object right = c.getValue();
            //如果右边的值不是字符串或者常量
            if (!(right instanceof String) && !(right instanceof Primitive)) {
                //当成变量或表达式来解析
                right = calculator.resolveVariable(right);
                //如果解析的值不为空
                if (right != null) {
                    try {
                        c = (Compare) c.clone();
                        c.setValue(right);
                    //有异常
                    } catch (CloneNotSupportedException e) {
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    }
                }
            }
            // Rows are checked in the order given; for example, with rowCount 3 and rows {2, 5,
            // -1, 0}, only 2 and 0 are read, and a matching pair comes out as [2, 0].
            for (int i = 0; i < rows.length; i++) {
                int rowIndex = rows[i];
                //如果行索引在0到行的个数范围类
                if (rowIndex >= 0 && rowIndex < rowCount) {
                    try {
                        Object value = data.getValueAt(rowIndex, columnIndex);
                        if (c.eval(value)) {
                            res.add(rowIndex);
                        }
                    } catch (TableDataException e) {
                        // A failed cell read is logged and only that row is skipped.
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    }
                }
            }
        }
        try {
            // Release comes after all cell reads; any failure here is printed and the result is
            // still returned.
            data.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res.toArray();

    }

    /**
     * 是否相等.
     *
     * @param obj 对象
     * @return 满足返回true
     */
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof CommonCondition)) {
            return false;
        }

        CommonCondition newCondition = (CommonCondition) obj;
        // Two conditions are equal when both the column name and the Compare are equal by
        // ComparatorUtils.equals.
        return ComparatorUtils.equals(newCondition.getColumnName(), this.getColumnName()) &&
                ComparatorUtils.equals(newCondition.getCompare(), this.getCompare());
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getColumnName());
        sb.append(" ");
        String s = ReportCoreConstants.conditionToString(getCompare());
        sb.append(s);
        return sb.toString();
    }

    public void readXML(Element element) {
        NodeList childNodes = element.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node child = childNodes.item(i);
            if (child instanceof Element) {
                Element tmpElem = (Element) child;
                String tmpNodeName = tmpElem.getNodeName();
                // Either element name loads the Compare, starting from a placeholder Compare(0,
                // "") that its readXML then fills; a later matching element replaces an earlier
                // one.
                if ("Compare".equals(tmpNodeName) || "Condition".equals(tmpNodeName)) {
                    this.compare = new Compare(0, "");
                    this.compare.readXML(tmpElem);
                } else if ("CNAME".equals(tmpNodeName)) {
                    // The column name comes from CNAME text or from a SelectionColumn name
                    // attribute, and whichever element appears last wins.
                    this.columnName = BaseUtils.getElementValue(tmpElem);
                } else if ("SelectionColumn".equals(tmpNodeName)) {
                    this.columnName = BaseUtils.getAttrValue(tmpElem, "name");
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        // A null or empty name is not written, so reading the XML back leaves columnName untouched
        // (null on a fresh instance).
        if (columnName != null && columnName.length() > 0) {
            writer.print("<CNAME><![CDATA[" + columnName + "]]></CNAME>");
        }
        if (getCompare() != null) {
            getCompare().writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // The Compare is cloned so that changing the copy's operator or value does not affect this
        // condition.
        CommonCondition newCondition = (CommonCondition) super.clone();
        if (this.compare != null) {
            newCondition.compare = (Compare) this.compare.clone();
        }
        return newCondition;
    }

}
