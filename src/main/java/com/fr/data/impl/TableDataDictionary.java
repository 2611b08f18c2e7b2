/*
 * Serves as a key-to-value dictionary built from two columns of a TableData, with column indices
 * counted from 1. Lookups and iteration first call createKVS, which reads every row once into a
 * cached list of entries and releases the table; later calls reuse that list. readXML and writeXML
 * store the two indices and the table data in a TableDataDictAttr element.
 */
package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.AbstractDict;
import com.fr.data.Dictionary;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.DataXMLUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 用两列来充当字典。
 *
 */
public class TableDataDictionary extends AbstractDict {
    //表数据的列索引(从1开始).
    private int keyColumnIndex = 1;
    private int valueColumnIndex = 2;
    private TableData tableData;
    /**
     * Built lazily by createKVS and not serialized, so a deserialized copy rebuilds it on first
     * use. It is never cleared, so setting a new table or index after the first lookup does not
     * change results.
     */
    private transient List kvs;    //key-value集合

    //默认使用空表数据，第1列为键，第2列为值
    public TableDataDictionary() {
        this(TableData.EMPTY_TABLEDATA, 1, 2);
    }

    /**
     * 构造函数
     * @param tableData 表数据
     * @param keyColumnIndex 键指定的表列索引
     * @param valueColumnIndex 值指定的表列索引
     */
    public TableDataDictionary(TableData tableData, int keyColumnIndex, int valueColumnIndex) {
        setTableData(tableData);
        setKeyColumnIndex(keyColumnIndex);
        setValueColumnIndex(valueColumnIndex);
    }

    /**
     * 键取得值的表数据
     * @return 键取得值的表数据
     */
    public TableData getTableData() {
        return tableData;
    }

    /**
     * 设置键取得值的表数据.
     * @param tableData 键取得值的表数据
     */
    public void setTableData(TableData tableData) {
        this.tableData = tableData;
    }

    /**
     * 键的表的列索引
     * @return 列索引
     */
    public int getKeyColumnIndex() {
        return keyColumnIndex;
    }

    /**
     * 设置键的表的列索引.
     * @param keyColumnIndex 键的列索引
     */
    public void setKeyColumnIndex(int keyColumnIndex) {
        this.keyColumnIndex = keyColumnIndex;
    }

    /**
     * 取值的表的列索引
     * @return 列索引
     */
    public int getValueColumnIndex() {
        return valueColumnIndex;
    }

    /**
     * 设置取值的表的列索引.
     * @param valueColumnIndex 取值的表的列索引
     */
    public void setValueColumnIndex(int valueColumnIndex) {
        this.valueColumnIndex = valueColumnIndex;
    }

    // 由tableData生成对应的kv List
    private void createKVS() {
        if (kvs != null) {
            return;
        }
        // The list is assigned before reading, so a failed read still leaves an empty or partial
        // list and createKVS does not try again.
        kvs = new ArrayList();

        int columnCount = 0;
        try {
            columnCount = tableData.getColumnCount();
        } catch (TableDataException tableDataExp) {
            FRContext.getLogger().log(Level.WARNING, tableDataExp.getMessage(), tableDataExp);
        }

        // Indices past the last column are clamped to it and written back to the fields. With 2
        // columns, a valueColumnIndex of 5 becomes 2 and reads zero-based column 1, and writeXML
        // then saves the clamped value.
        if (columnCount < keyColumnIndex) {
            keyColumnIndex = columnCount;
        }

        if (columnCount < valueColumnIndex) {
            valueColumnIndex = columnCount;
        }
        // A read error stops filling the list but keeps the rows read so far, and the table is
        // still released afterwards.
        try {
            int len = tableData.getRowCount();
            for (int i = 0; i < len; i++) {
                kvs.add(new Dictionary.Entry(
                    tableData.getValueAt(i, keyColumnIndex - 1),
                    tableData.getValueAt(i, valueColumnIndex - 1)));
            }
        } catch (TableDataException tableDataExp) {
            FRContext.getLogger().log(Level.WARNING, tableDataExp.getMessage(), tableDataExp);
        }
        try {
            tableData.release();
        } catch (Exception exp) {
            FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
        }
    }

    /**
     *根据参数键返回值.
     * @param key 键
     * @return 值
     */
    public Object get(Object key) {
        createKVS();
        // Linear scan of the cached entries: the first matching key wins when keys repeat, and
        // null means no match.
        int len = kvs.size();
        for (int i = 0; i < len; i++) {
            Dictionary.Entry entry = (Dictionary.Entry) kvs.get(i);
            if (ComparatorUtils.equals(entry.getKey(), key)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
	 * 返回entries
	 *
	 * @return entries
	 */
	public Iterator entrys() {
		createKVS();
		return new EntryIterator();
	}

    /**
     * Walks the cached list by position; remove does nothing, so entries cannot be removed through
     * it.
     */
    private class EntryIterator implements Iterator {
        private int next = 0;

        public boolean hasNext() {
            return next < kvs.size();
        }

        public Object next() {
            Object res = kvs.get(next);
            next++;
            return res;
        }

        public void remove() {
        }
    }

    /**
     * 从xml中读取.
     * @param element 指定的xml标签元素
     */
    public void readXML(Element element) {
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String tmpName = tmpElem.getTagName();

                // Both tag names are accepted. A tableDataName attribute sets a NameTableData, and
                // a nested TableData element read afterwards replaces it when both appear.
                if ("TableDataDictAttr".equals(tmpName) || "TableDataMapAttr".equals(tmpName)) {
                    String tmpVal;
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "keyColumnIndex")) != null) {
                        setKeyColumnIndex(Integer.parseInt(tmpVal));
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "valueColumnIndex")) != null) {
                        setValueColumnIndex(Integer.parseInt(tmpVal));
                    }
                    
                    //Table名称的读取
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "tableDataName")) != null){
                        setTableData(new NameTableData(tmpVal));
                    }

                    NodeList _nodeList = tmpElem.getChildNodes();
                    int len = _nodeList.getLength();
                    for (int j = 0; j < len; j++) {
                        Node _node = _nodeList.item(j);
                        if (_node instanceof Element) {
                            Element _tmpElem = (Element) _node;
                            String _tmpName = _tmpElem.getTagName();

                            if ("TableData".equals(_tmpName)){
                                tableData = DataXMLUtils.readXMLTableData(_tmpElem);                                
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 输出到xml.
     * @param writer 指定的输出
     */
    public void writeXML(PrintWriter writer) {
        // Only the TableDataDictAttr tag is written, with the table data nested inside instead of
        // as a tableDataName attribute.
        writer.println(new StringBuffer().append("<TableDataDictAttr keyColumnIndex=\"")
            .append(getKeyColumnIndex())
            .append("\"")
            .append(" valueColumnIndex=\"")
            .append(getValueColumnIndex())
            .append("\">").toString());
        DataXMLUtils.writeXMLTableData(writer, tableData);
        writer.println("</TableDataDictAttr>");
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof TableDataDictionary)) {
            return false;
        }
        
        // Equality depends only on the table data; the column indices are not compared.
        return ComparatorUtils.equals(((TableDataDictionary)obj).tableData,tableData);        
    }

    public String toString() {
        return new StringBuffer().append("TableDataDict[")
         .append(getTableData())
        .append("]").toString();
    }

    /**
     * 复制
     * @return 复制对象
     * @exception CloneNotSupportedException 如果不支持复制或异常则抛出
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone(); // shallow clone
    }
}
