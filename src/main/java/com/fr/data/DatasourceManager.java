/*
 * Keeps named database connections, table data sets and dictionaries in three name-keyed ListMaps,
 * plus a list of FalseCondition relations between table data fields. Callers add, rename and
 * remove entries by name. Table data and dictionaries handed out by name are clones, so changes
 * made through them do not touch the stored objects. readXML clears everything and rebuilds the
 * maps from child elements, accepting several alternative tag names. writeXML writes a
 * DatasourceManager element with ConnectionMap, TableDataMap, DictMap and Relations sections that
 * readXML reads back.
 */
package com.fr.data;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.XMLFileManager;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.NO;
import com.fr.base.core.util.ListMap;
import com.fr.data.condition.FalseCondition;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.impl.Connection;
import com.fr.report.io.xml.ReportDeprecatedXMLUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 统一的数据源管理器
 *
 */
public class DatasourceManager extends XMLFileManager {
    /**
     * Connections by name; getConnection returns these instances directly, without cloning.
     */
    private ListMap nameConnectionMap = new ListMap();
    /**
     * Table data by name; getStoredTableData reads the stored instance, and getTableData hands out
     * clones of it.
     */
    private ListMap nameTableDataMap = new ListMap();
    /**
     * Dictionaries by name; getStoredDictionary reads them directly, and getDictionary returns
     * clones like getTableData does.
     */
    private ListMap nameDictionaryMap = new ListMap();
    /**
     * FalseCondition relations kept in the order they were added or read; writeXML writes each one
     * as a Relation element in that order.
     */
    private List nameCondition = new ArrayList();

    /**
     * 获取表间关系
     *
     * @return 列表
     */
    public List getNameCondition() {
        // Returns the live list, so additions or removals made by the caller change what writeXML
        // writes.
        return this.nameCondition;
    }

    /**
     * 设置表间关系
     *
     * @param fc 表间关系
     */
    public void setNameCondition(FalseCondition fc) {
        // Appends rather than replaces: calling it twice with different conditions leaves two
        // relations in the list.
        this.nameCondition.add(fc);
    }

    /**
     * 返回数据库连接名列表
     *
     * @return 名列表
     *
     */
    public Iterator getConnectionNameIterator() {
        // writeXML walks this same iterator, so connections are written in the key-set order of
        // nameConnectionMap.
        return nameConnectionMap.keySet().iterator();
    }

    /**
     * 返回指定数据库连接
     *
     * @param name 连接名
     * @return 数据库连接
     *
     */
    public Connection getConnection(String name) {
        // Returns the stored connection itself, not a copy, so changes made by the caller affect
        // what is later written.
        return (Connection) nameConnectionMap.get(name);
    }

    /**
     * 存储指定名字和数据库连接
     *
     * @param name 名称
     * @param connection 数据库连接
     *
     */
    public void putConnection(String name, Connection connection) {
        if (connection == null)
            nameConnectionMap.remove(name);
        nameConnectionMap.put(name, connection);
    }

    /**
     * 删除指定名字的连接
     *
     * @param name 名称
     *
     */
    public void removeConnection(String name) {
        nameConnectionMap.remove(name);
    }

    /**
     * 清空所有的数据库连接
     *
     */
    public void clearAllConnection() {
        nameConnectionMap.clear();
    }

    /**
     * 返回所有表格数据名列表
     *
     * @return 列表
     *
     */
    public Iterator getTableDataNameIterator() {
        // writeXML uses this same iterator, so table data is written in this key order.
        return nameTableDataMap.keySet().iterator();
    }

    /**
     * 通过名字返回表格数据
     *
     * @param name 名称
     * @return 表格数据
     *
     */
    private TableData getStoredTableData(String name) {
        // Returns the stored instance; it is private so that outside callers only get clones
        // through getTableData.
        return (TableData) nameTableDataMap.get(name);
    }

    /**
     * 通过名字返回表格数据的克隆
     *
     * @param name 名称
     * @return 表格数据
     *
     */
    public TableData getTableData(String name) {
        TableData storedTableData = getStoredTableData(name);
        try {
            // A clone is returned so the caller can change or release its copy without altering
            // the stored table data; a null stored value gives null.
            return storedTableData == null ? null : (TableData) storedTableData.clone();
        } catch (CloneNotSupportedException e) {
            // When cloning fails, the exception is logged as a warning and the caller gets null.
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        return null;
    }

    /**
     * 根据指定名字存储表格数据
     *
     * @param name 名称
     * @param tableData 表格数据
     *
     */
    public void putTableData(String name, TableData tableData) {
        if (tableData == null)
            nameTableDataMap.remove(name);
        nameTableDataMap.put(name, tableData);
    }

    public boolean renameTableData(String oldName, String newName) {
        // Returns false without changing anything when oldName is absent or newName is already
        // used, so an existing entry is never overwritten.
        if (nameTableDataMap.containsKey(oldName) && !nameTableDataMap.containsKey(newName)) {
            // The value is put under newName at the index oldName had, so its position among the
            // entries is kept.
            int idx = nameTableDataMap.indexOf(oldName);
            nameTableDataMap.put(idx, newName, nameTableDataMap.get(oldName));
            return true;
        }
        return false;
    }

    /**
     * 删除指定名字的表格数据
     *
     * @param name 名称
     *
     */
    public void removeTableData(String name) {
        nameTableDataMap.remove(name);
    }

    /**
     * 删除所有的表格数据
     *
     */
    public void clearAllTableData() {
        nameTableDataMap.clear();
    }

    /**
     * 删除指定类型的所有表格数据
     *
     * @param classType 类型
     *
     */
    public void clearAllTableData(Class classType) {
        // A null type removes nothing.
        if (classType == null)
            return;

        // Names are gathered first and removed afterwards, so the map is not changed while its key
        // set is being iterated.
        List selectedTableDataNameList = new ArrayList();
        for (Iterator tableDataNameIterator = this.getTableDataNameIterator(); tableDataNameIterator.hasNext();) {
            String name = (String) tableDataNameIterator.next();
            TableData tableData = this.getStoredTableData(name);
            // isInstance also matches subclasses of classType, and it is false for a null stored
            // value.
            if (classType.isInstance(tableData)) {
                selectedTableDataNameList.add(name);
            }
        }
        for (int i = 0; i < selectedTableDataNameList.size(); i++) {
            this.removeTableData("" + selectedTableDataNameList.get(i));
        }
    }

    /**
     * 返回指定类型的表格数据名列表
     *
     * @param classType 类型
     * @return 名列表
     *
     */
    public String[] getTableDataNames(Class classType) {
        // A null type gives null here, while getDictionarys gives an empty array for a null type,
        // so callers must check each case differently.
        if (classType == null)
            return null;

        List tableDataNameList = new ArrayList();
        for (Iterator tableDataNameIterator = this.getTableDataNameIterator(); tableDataNameIterator.hasNext();) {
            String name = (String) tableDataNameIterator.next();
            TableData tableData = this.getStoredTableData(name);
            if (classType.isInstance(tableData)) {
                tableDataNameList.add(name);
            }
        }
        // Names come back in key-set order; when nothing matches, the result is an empty array
        // rather than null.
        String[] tableDataNames = new String[tableDataNameList.size()];
        tableDataNameList.toArray(tableDataNames);
        return tableDataNames;
    }

    /**
     * 返回字典表迭代器
     *
     * @return 迭代器
     *
     */
    public Iterator getDictionaryNameIterator() {
        return nameDictionaryMap.keySet().iterator();
    }

    /**
     * 返回指定名字的字典
     *
     * @param name 名称
     * @return 字典
     *
     */
    private Dictionary getStoredDictionary(String name) {
        return (Dictionary) nameDictionaryMap.get(name);
    }

    /**
     * 返回指定名字的克隆字典
     *
     * @param name 名称
     * @return 字典
     *
     */
    public Dictionary getDictionary(String name) {
        // Cloned for the same reason as getTableData; a clone failure is logged and yields null.
        Dictionary dict = getStoredDictionary(name);
        try {
            return dict == null ? null : (Dictionary) dict.clone();
        } catch (CloneNotSupportedException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        return null;
    }

    /**
     * 存储指定名字的字典
     *
     * @param name 名称
     * @param dict 字典
     *
     */
    public void putDictionary(String name, Dictionary dict) {
        if (dict == null)
            nameDictionaryMap.remove(name);
        nameDictionaryMap.put(name, dict);
    }

    public boolean renameDictionary(String oldName, String newName) {
        // Same rule as renameTableData: false when oldName is missing or newName is taken, and
        // otherwise the value moves to newName at oldName's index.
        if (nameDictionaryMap.containsKey(oldName) && !nameDictionaryMap.containsKey(newName)) {
            int idx = nameDictionaryMap.indexOf(oldName);
            nameDictionaryMap.put(idx, newName, nameDictionaryMap.get(oldName));
            return true;
        }
        return false;
    }

    /**
     * 删除指定名字的字典
     *
     * @param name 名称
     *
     */
    public void removeDictionary(String name) {
        nameDictionaryMap.remove(name);
    }

    /**
     * 删除所有的字典
     *
     */
    public void clearAllDictionary() {
        nameDictionaryMap.clear();
    }

    /**
     * 返回指定类型的所有字典
     *
     * @param classType 类型
     * @return 字典
     *
     */
    public Dictionary[] getDictionarys(Class classType) {
        if (classType == null)
            return new Dictionary[0];

        // Unlike getDictionary, this collects the stored dictionary instances themselves, not
        // clones, in key-set order.
        List selectedDictList = new ArrayList();
        for (Iterator dictNameIterator = this.getDictionaryNameIterator(); dictNameIterator.hasNext();) {
            String name = (String) dictNameIterator.next();
            Dictionary dict = this.getStoredDictionary(name);
            if (classType.isInstance(dict)) {
                selectedDictList.add(dict);
            }
        }
        return (Dictionary[]) selectedDictList.toArray(new Dictionary[selectedDictList.size()]);
    }

    /**
     * 清空指定类型的所有字典
     *
     * @param classType 类型
     */
    public void clearAllDictionary(Class classType) {
        // A null type removes nothing.
        if (classType == null)
            return;

        // Names are collected first and removed afterwards, as in clearAllTableData, to avoid
        // changing the map during iteration.
        List selectedDictNameList = new ArrayList();
        for (Iterator dictNameIterator = this.getDictionaryNameIterator(); dictNameIterator.hasNext();) {
            String name = (String) dictNameIterator.next();
            Dictionary dict = this.getStoredDictionary(name);
            if (classType.isInstance(dict)) {
                selectedDictNameList.add(name);
            }
        }
        for (int i = 0; i < selectedDictNameList.size(); i++) {
            this.removeDictionary("" + selectedDictNameList.get(i));
        }
    }

    /**
     * Connections, table data, dictionaries and relations are cleared first so a read replaces
     * them.
     */
    public void readXML(Element element) {
        clearAllConnection();
        clearAllTableData();
        clearAllDictionary();
        this.nameCondition.clear();
        // Child sections may come in any order; tags not listed below are ignored.
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String name = tmpElem.getTagName();
                // ConnectionMap and DatasourceMap are read the same way, as are DictMap and MapMap
                // below. writeXML only ever writes ConnectionMap and DictMap.
                if ("ConnectionMap".equals(name) || "DatasourceMap".equals(name)) {
                    readDatasourceMap(tmpElem);
                } else if ("TableDataMap".equals(name)) {
                    readTableDataMap(tmpElem);
                } else if ("DictMap".equals(name) || "MapMap".equals(name)) {
                    readDictionaryMap(tmpElem);
                } else if ("Relations".equals(name)) {
                    readRelationsList(tmpElem);
                } else if ("Databases".equals(name)) {
                    readDatabases(tmpElem);
                } else if (name.equals("NamedDatasource")) {
                    // A NamedDatasource element is read by the deprecated reader, and its object
                    // goes straight into the table data map, bypassing putTableData.
                    NO nameObject = ReportDeprecatedXMLUtils.readNamedDatasource_2006_02(tmpElem);
                    if (nameObject != null) {
                        nameTableDataMap.put(nameObject.getName(), nameObject.getObject());
                    }
                }
            }
        }
    }

    /**
     * 读取关联列表
     *
     * @param element  关联列表
     *
     */
    private void readRelationsList(Element element) {
        // Each Relation found is appended; readXML emptied nameCondition beforehand, so the
        // relations read here replace the previous ones.
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String tagName = tmpElem.getTagName();
                if ("Relation".equals(tagName)) {
                    // Missing attributes default to the empty string, so every Relation element
                    // yields a FalseCondition even when it has no attributes at all.
                    String selfData = "";
                    String selfField = "";
                    String fatherData = "";
                    String fatherField = "";
                    String tmpVal = null;
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "selfData")) != null) {
                        selfData = tmpVal;
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "selfField")) != null) {
                        selfField = tmpVal;
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "fatherData")) != null) {
                        fatherData = tmpVal;
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "fatherField")) != null) {
                        fatherField = tmpVal;
                    }
                    FalseCondition sc = new FalseCondition(selfData, selfField, fatherData, fatherField);
                    this.nameCondition.add(sc);
                }
            }
        }
    }

    /**
     * 读取数据源映射
     *
     * @param element  数据源映射
     *
     */
    private void readDatasourceMap(Element element) {
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String tagName = tmpElem.getTagName();
                // Connection and Datasource tags are treated alike. An element without a name
                // attribute, or whose connection reads back as null, is skipped.
                if ("Connection".equals(tagName) || "Datasource".equals(tagName)) {
                    String name = null;
                    String tmpVal = null;
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "name")) != null) {
                        name = tmpVal;
                    }
                    if (name != null) {
                        Connection connection = DataXMLUtils.readXMLConnection(tmpElem);
                        if (connection != null) {
                            putConnection(name, connection);
                        }
                    }
                }
            }
        }
    }

    /**
     * 读取数据库列表
     *
     * @param element  数据库列表
     *
     */
    private void readDatabases(Element element) {
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String tagName = tmpElem.getTagName();
                if ("Database".equals(tagName)) {
                    String name = null;
                    NodeList nodeList2 = tmpElem.getChildNodes();
                    // If several DatabaseAttr children carry a name, the last one wins.
                    for (int i2 = 0; i2 < nodeList2.getLength(); i2++) {
                        Node node2 = nodeList2.item(i2);
                        if (node2 instanceof Element) {
                            Element tmpElem2 = (Element) node2;
                            String name2 = tmpElem2.getNodeName();
                            String tmpVal = null;
                            if ("DatabaseAttr".equals(name2)) {
                                if ((tmpVal = BaseUtils.getAttrValue(tmpElem2, "name")) != null) {
                                    name = tmpVal;
                                }
                            }
                        }
                    }
                    if (name != null) {
                        // The connection is read from the whole Database element, not from its
                        // DatabaseAttr child.
                        Connection connection = DataXMLUtils.readXMLConnection(tmpElem);
                        putConnection(name, connection);
                    }
                }
            }
        }
    }

    /**
     * 读取数据集映射
     *
     * @param element  数据集映射
     *
     */
    private void readTableDataMap(Element element) {
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String tagName = tmpElem.getTagName();
                if ("TableData".equals(tagName)) {
                    String name = null;
                    String tmpVal = null;
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "name")) != null) {
                        name = tmpVal;
                    }
                    // Elements without a name, or whose table data reads back as null, are
                    // skipped.
                    if (name != null) {
                        TableData tableData = DataXMLUtils.readXMLTableData(tmpElem);
                        if (tableData != null)
                            putTableData(name, tableData);
                    }
                }
            }
        }
    }

    /**
     * 读取字典映射
     *
     * @param element  字典映射
     *
     */
    private void readDictionaryMap(Element element) {
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String tagName = tmpElem.getTagName();
                // Dict and Map tags are read alike. An element is skipped when it has no name or
                // when no dictionary can be read from it.
                if ("Dict".equals(tagName) || "Map".equals(tagName)) {
                    String name = null;
                    String tmpVal = null;
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "name")) != null) {
                        name = tmpVal;
                    }
                    if (name != null) {
                        Dictionary dict = DataXMLUtils.readDictionary(tmpElem);
                        if (dict != null) {
                            putDictionary(name, dict);
                        }
                    }
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        // Sections are always written in this order with these tag names, all of which readXML
        // accepts.
        writer.println("<DatasourceManager>");
        writer.println("<ConnectionMap>");
        for (Iterator connectionNameIterator = getConnectionNameIterator(); connectionNameIterator.hasNext();) {
            String name = (String) connectionNameIterator.next();
            Connection connection = getConnection(name);
            // A name mapped to null is left out of the file, so reading the file back drops that
            // name.
            if (connection == null) {
                continue;
            }
            // The map key is passed along so that it is written with the connection;
            // readDatasourceMap reads it back from the name attribute.
            DataXMLUtils.writeXMLConnection(writer, connection, name);
        }
        writer.println("</ConnectionMap>");
        writer.println("<TableDataMap>");
        for (Iterator tableDataNameIterator = getTableDataNameIterator(); tableDataNameIterator.hasNext();) {
            String name = (String) tableDataNameIterator.next();
            TableData tableData = getStoredTableData(name);
            if (tableData == null) {
                continue;
            }
            DataXMLUtils.writeXMLTableData(writer, tableData, name);
        }
        writer.println("</TableDataMap>");
        writer.println("<DictMap>");
        for (Iterator mapNameIterator = getDictionaryNameIterator(); mapNameIterator.hasNext();) {
            String name = (String) mapNameIterator.next();
            Dictionary dict = getStoredDictionary(name);
            if (dict == null) {
                continue;
            }
            DataXMLUtils.writeDictionary(writer, dict, name);
        }
        writer.println("</DictMap>");
        writer.println("<Relations>");
        for (int i = 0; i < this.nameCondition.size(); i++) {
            FalseCondition fc = (FalseCondition) this.nameCondition.get(i);
            // Relation attribute values are XML-escaped before writing.
            writer.println("<Relation selfData=\"" + BaseXMLUtils.xmlAttrEncode(fc.getSelfData()) + "\" "
                    + "selfField=\"" + BaseXMLUtils.xmlAttrEncode(fc.getSelfField()) + "\" "
                    + "fatherData=\"" + BaseXMLUtils.xmlAttrEncode(fc.getFatherData()) + "\" "
                    + "fatherField=\"" + BaseXMLUtils.xmlAttrEncode(fc.getFatherField()) + "\"/>");
        }
        writer.println("</Relations>");
        writer.println("</DatasourceManager>");
    }
}
