/*
 * Describes one selector column by a name, a zero-based index, or both, where an index of -1 means
 * no index was set. writeXML and readXML carry both values as attributes of a single
 * SelectionColumn tag and leave out whichever is unset. equals and toString treat the name and
 * index pair as the column's identity. Instances change only through the setters, and clone copies
 * the two fields.
 */
package com.fr.data.core.define;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.ComparatorUtils;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * 选择器的列类型
 *
 */
public class SelectionColumn implements Cloneable, Serializable {

    /**
     * null means the column is identified by index alone; writeXML then drops the name attribute
     * and toString shows only the "#n" form.
     */
    private String name = null;

    // name和columnIndex同时存在，-1表示未设置索引
    private int columnIndex = -1;

    public SelectionColumn() {
    }

    public SelectionColumn(String name) {
        this.setName(name);
    }

    public SelectionColumn(int columnIndex) {
        this.setColumnIndex(columnIndex);
    }

    public SelectionColumn(String name, int columnIndex) {
        this.setName(name);
        this.setColumnIndex(columnIndex);
    }


    /**
     * 创建一个Column对象, 只使用列名
     *
     * @param name        列名
     * @param displayName 显示名
     * @param classType   列数据的Java类型
     */
    public SelectionColumn(String name, String displayName, Class classType) {
        // Only the name is kept; displayName and classType are accepted but not stored, so the
        // column's index stays -1.
        this.setName(name);
    }

    /**
     * 获得列的名字
     *
     * @return 列的名字
     */
    public String getName() {
        return this.name;
    }

    /**
     * 设置列的名字
     *
     * @param name 列的名字
     */
    public void setName(String name) {
        this.name = name;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    /**
     * 设置列索引
     *
     * @param columnIndex 列索引
     */
    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    /**
     * 输出 XML.
     *
     * @param writer XML输出流
     */
    public void writeXML(PrintWriter writer) {
        StringBuffer sb = new StringBuffer();
        if (this.name != null) {
            sb.append(" name=\"" + BaseXMLUtils.xmlAttrEncode(this.name) + "\"");
        }

        // The test is > -1, so any negative index, not just -1, is treated as unset and left out
        // of the XML.
        if (this.columnIndex > -1) {
            sb.append(" columnIndex=\"" + this.columnIndex + "\"");
        }
        writer.println("<SelectionColumn" + sb.toString() + " />");
    }

    /**
     * 读取 XML.
     *
     * @param element 树节点
     */
    public void readXML(Element element) {
        String tmpVal;

        // An attribute missing from the element leaves the current field untouched, so reading
        // into a fresh object keeps null or -1 for it.
        if ((tmpVal = BaseUtils.getAttrValue(element, "name")) != null) {
            this.setName(tmpVal);
        }

        if ((tmpVal = BaseUtils.getAttrValue(element, "columnIndex")) != null) {
            // A non-numeric columnIndex attribute makes Integer.parseInt throw
            // NumberFormatException out of readXML.
            this.setColumnIndex(Integer.parseInt(tmpVal));
        }
    }

	/**
     * 判断是否相等
     *
     * @return 列名和列索引都相同时返回true
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof SelectionColumn)) {
            return false;
        }

        SelectionColumn newSelectionColumn = (SelectionColumn) obj;
        // Both parts must match: a column named "x" with index 2 differs from one named "x" with
        // index -1.
        return ComparatorUtils.equals(newSelectionColumn.getName(), this.getName())
        		&& newSelectionColumn.getColumnIndex() == this.getColumnIndex();
    }

    public String toString() {
        // The index is shown one-based: index 2 with name "sales" gives "#3 --- sales", index 2
        // without a name gives "#3", and index -1 gives the bare name, which may be null.
        if (this.getColumnIndex() > -1) {
            if (this.getName() == null) {
                return ("#" + (this.getColumnIndex() + 1));
            } else {
                return ("#" + (this.getColumnIndex() + 1) + " --- " + this.getName());
            }
        } else {
            return this.getName();
        }
    }

    /**
     * 返回该对象的一个备份
     * @return 该bean的复制对象
     * @throws CloneNotSupportedException 不允许复制异常
     */
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies both fields; the class implements Cloneable, so the declared
        // exception is not raised here.
        return super.clone();
    }


}
