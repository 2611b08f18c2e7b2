/*
 * Maps keys to values by reading two columns of one database table through a DatabaseConnection,
 * caching the rows as a list of Dictionary.Entry objects. The cache is built lazily by createKVS
 * on the first get or entrys call, and each setter drops it when its value actually changes, so
 * the next lookup re-queries. prepareColumnNames first reads the table's column names to turn the
 * 1-based column indexes into names for the real select. readXML and writeXML persist the table
 * name, both indexes and the connection, and readXML also accepts two other tag names for the same
 * attributes.
 */
package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.AbstractDict;
import com.fr.data.Dictionary;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;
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
 * 数据库字典
 */
public class DatabaseDictionary extends AbstractDict {

    /**
     * Shared by both queries in createKVS and prepareColumnNames; compared with
     * ComparatorUtils.equals in the setter, so setting an equal connection keeps the cache.
     */
    private DatabaseConnection databaseConnection;
    private String tableName;
    /**
     * 1-based column positions, since prepareColumnNames subtracts one before asking for a column
     * name; the no-argument constructor uses 1 and 2.
     */
    private int keyColumnIndex;
    private int valueColumnIndex;
    
    /**
     * Lazily filled cache of Dictionary.Entry rows; null means "rebuild on next access", and it is
     * transient so it is never serialized.
     */
    private transient List kvs;
	
    public DatabaseDictionary() {
        this(new JDBCDatabaseConnection(), "", 1, 2);
    }

    public DatabaseDictionary(DatabaseConnection databaseConnection, String tableName, int keyColumnIndex, int valueColumnIndex){
        setDatabaseConnection(databaseConnection);
        setTableName(tableName);
        setKeyColumnIndex(keyColumnIndex);
        setValueColumnIndex(valueColumnIndex);
    }

    public DatabaseConnection getDatabaseConnection() {
        return this.databaseConnection;
    }

    public void setDatabaseConnection(DatabaseConnection databaseConnection) {
        if (!ComparatorUtils.equals(this.databaseConnection, databaseConnection)) {
            this.databaseConnection = databaseConnection;
            kvs = null;
        }
    }

    public String getTableName() {
        return this.tableName;
    }

    public void setTableName(String tableName) {
        if (!ComparatorUtils.equals(this.tableName, tableName)) {
            this.tableName = tableName;
            kvs = null;
        }
    }

    public int getKeyColumnIndex() {
        return this.keyColumnIndex;
    }

    public void setKeyColumnIndex(int keyColumnIndex) {
        if (this.keyColumnIndex != keyColumnIndex) {
            this.keyColumnIndex = keyColumnIndex;
            kvs = null;
        }
    }

    public int getValueColumnIndex() {
        return this.valueColumnIndex;
    }

    public void setValueColumnIndex(int valueColumnIndex) {
        if (this.valueColumnIndex != valueColumnIndex) {
            this.valueColumnIndex = valueColumnIndex;
            kvs = null;
        }
    }


    /**
     * Builds the cache only when it is null. The list is assigned before querying, so if the
     * column count is zero or the query fails, the empty list stays cached and later calls return
     * nothing until a setter changes a field.
     */
    private void createKVS() {
        if (kvs != null) {
            return;
        }
        kvs = new ArrayList();
        // Selects only the key and value columns whose names prepareColumnNames resolved, in that
        // order, which is why the loop below reads column 0 as key and column 1 as value.
        String sqlStr = DataUtils.createSelectSQL(null, getTableName(), prepareColumnNames());
        TableData tableData = new DBTableData(databaseConnection, sqlStr);
        int columnCount = 0;
        try {
        	columnCount = tableData.getColumnCount();
		} catch (TableDataException e) {
        	FRContext.getLogger().log(Level.WARNING,e.getMessage(), e);
		}
        if(columnCount <= 0){
        	return;
        }
        
        int rowCount = 0;
        try {
			rowCount = tableData.getRowCount();
		} catch (TableDataException e) {
        	FRContext.getLogger().log(Level.WARNING,e.getMessage(), e);
		}
        // A row whose value read throws is logged and skipped, so the cache can hold fewer entries
        // than rowCount.
        for (int i = 0; i < rowCount; i++){
        	try {
				kvs.add(new Dictionary.Entry(tableData.getValueAt(i, 0), tableData.getValueAt(i, 1)));
			} catch (TableDataException e) {
	        	FRContext.getLogger().log(Level.WARNING,e.getMessage(), e);
			}
        }

        try {
			tableData.release();
		} catch (Exception exp) {
        	FRContext.getLogger().log(Level.WARNING,exp.getMessage(), exp);
		}
    }

    /**
     * Runs a select over the whole table just to learn its column names. Indexes beyond the column
     * count are clamped to the last column, e.g. with 3 columns and keyColumnIndex 5 the field
     * becomes 3 and the name at position 2 is used. The fields are written directly, not through
     * the setters, so the clamp does not clear the cache.
     */
    private String[] prepareColumnNames() {
    	DBTableData tableData = new DBTableData(databaseConnection,
                DataUtils.createSelectSQL(getTableName()));
        int columnCount = 0;
        try {
			columnCount = tableData.getColumnCount();
		} catch (TableDataException e) {
        	FRContext.getLogger().log(Level.WARNING,e.getMessage(), e);
		}
        if(columnCount <= 0){
        	return null;
        }
        
        if (columnCount < keyColumnIndex) {
            keyColumnIndex = columnCount;
        }
        if (columnCount < valueColumnIndex) {
            valueColumnIndex = columnCount;
        }
        // If reading a name throws, that name stays as the empty string.
        String keyColumnName = "", valueColumnName = "";
        try {
			keyColumnName = tableData.getColumnName(keyColumnIndex-1);
			valueColumnName = tableData.getColumnName(valueColumnIndex-1);
		} catch (TableDataException e) {
        	FRContext.getLogger().log(Level.WARNING,e.getMessage(), e);
		}
        try {
			tableData.release();
		} catch (Exception exp) {
            exp.printStackTrace();
		}
		
        return new String[] { keyColumnName, valueColumnName };
    }

    /**
     * 获取键对应的值.
     * @param key 键
     * @return key对应的值. 若key不存在, 返回null.
     */
    public Object get(Object key) {
        // Linear scan of the cached list; with duplicate keys the first entry wins, and null is
        // returned for a missing key or an empty cache.
        createKVS();
        int len = kvs.size();
        for (int i = 0; i < len; i++) {
            Entry entry = (Entry) kvs.get(i);
            if (ComparatorUtils.equals(entry.getKey(), key)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * 所有键值对
     */
    public Iterator entrys() {
        createKVS();
        return new EntryIterator();
    }
    
    /**
     * Walks the live cache list by position; next past the end throws from ArrayList.get, and
     * remove leaves the list unchanged.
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
        	// do nothing
        }
    };

    /**
     * 读取xml
     * @param element 父节点
     */
    public void readXML(Element element) {
        NodeList nodeList = element.getChildNodes();

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);

            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String tmpName = tmpElem.getTagName();
                String tmpVal;

                // Any of the three tag names sets the same fields; an absent attribute keeps the
                // current value and a non-numeric index makes Integer.parseInt throw
                // NumberFormatException.
                if ("DBDictAttr".equals(tmpName) 
                    || "DBMapAttr".equals(tmpName) || "JDBCMapAttr".equals(tmpName)) {
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "tableName")) != null) {
                        setTableName(tmpVal);
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "keyColumnIndex")) != null) {
                        setKeyColumnIndex(Integer.parseInt(tmpVal));
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "valueColumnIndex")) != null) {
                        setValueColumnIndex(Integer.parseInt(tmpVal));
                    }
                }
                else if("Connection".equals(tmpName) || "Database".equals(tmpName)){
                    // A connection read here is kept only when it is a DatabaseConnection; other
                    // connection types are ignored.
                    Connection con = DataXMLUtils.readXMLConnection(tmpElem);
                    if(con instanceof DatabaseConnection){
                        this.setDatabaseConnection((DatabaseConnection)con);
                    }
                }
                else if ("JDBCDatabase".equals(tmpName)) {
                	JDBCDatabaseConnection jdbcDatabase = new JDBCDatabaseConnection();
                    jdbcDatabase.readXML(tmpElem);
                    setDatabaseConnection(jdbcDatabase);
                }
            }
        }
    }

    /**
     * 输出xml
     * @param writer writer
     */
    public void writeXML(PrintWriter writer) {
        // Writes the DBDictAttr form, which readXML accepts, so output written here reads back
        // into the same table and indexes.
        writer.println("<DBDictAttr tableName=\"" + BaseXMLUtils.xmlAttrEncode(getTableName()) + "\"" + " keyColumnIndex=\"" + getKeyColumnIndex() + "\"" + " valueColumnIndex=\"" + getValueColumnIndex() + "\"" + "/>");
        if(this.getDatabaseConnection() != null){
            DataXMLUtils.writeXMLConnection(writer, this.getDatabaseConnection());
        }
    }

    /**
     * 克隆
     * @return clone
     */
    public Object clone() throws CloneNotSupportedException {
        DatabaseDictionary cloned = (DatabaseDictionary) super.clone();
        // Gives the copy its own connection object rather than sharing this one.
        cloned.databaseConnection = (DatabaseConnection)getDatabaseConnection().clone();
        return cloned;
    }

    /**
     * 判断是否相等.
     * @param obj DatabaseDictionary对象
     * @return 相等返回true, 反之返回false.
     */
    public boolean equals(Object obj) {
        if(obj == this) return true;
        if (!(obj instanceof DatabaseDictionary))
            return false;
        // Only the connection and table name take part; two dictionaries on the same table with
        // different column indexes compare equal.
        return ComparatorUtils.equals(((DatabaseDictionary) obj).databaseConnection, this.databaseConnection) &&
            ComparatorUtils.equals(((DatabaseDictionary) obj).tableName, this.tableName);
    }

    /**
     * 打印字符串
     * @return 打印字符串
     */
    public String toString() {
        return "DBDictionary" + this.databaseConnection + "[TableName:" + this.getTableName() + "]";
    }
    
}
