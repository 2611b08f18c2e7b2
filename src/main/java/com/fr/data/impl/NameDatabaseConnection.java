/*
 * Stands in for a database connection known only by name: each connection method resolves the real
 * DatabaseConnection from the DatasourceManager on first use, caches it, and forwards the call.
 * Equality, hashing and the XML form all depend on the name alone. The XML stores just that name
 * in a DatabaseName element.
 */
package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.DatasourceManager;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This javabean means name db connection which is a Database but can't store at the same time.
 * @see DatasourceManager
 */
public class NameDatabaseConnection implements DatabaseConnection, Serializable {
    private String name = null;
    /**
     * Transient, so it is not serialized; after deserialization it is null and is looked up again
     * on the next call.
     */
    private transient DatabaseConnection _database = null;

    public NameDatabaseConnection() {
    }

    public NameDatabaseConnection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    private DatabaseConnection createDatabase() {
        if (_database == null) {
        	DatasourceManager datasourceManager = FRContext.getDatasourceManager();
            Connection connection = datasourceManager.getConnection(getName());
            // A null result also fails this test, since instanceof is false for null, so every
            // delegating method then fails with this RuntimeException.
            if (!(connection instanceof DatabaseConnection)) {
                throw new RuntimeException("Cannot found database with the name: " + name);
            }
            _database = (DatabaseConnection)connection;
        }
        return _database;
    }

    /**
     * @return 原始编码集
     */
    public String getOriginalCharsetName() {
        return createDatabase().getOriginalCharsetName();
    }

    /**
     * @param originalCharsetName 原始编码集
     */
    public void setOriginalCharsetName(String originalCharsetName) {
        // The value is set on the resolved delegate rather than on this object, so writeXML does
        // not persist it.
        createDatabase().setOriginalCharsetName(originalCharsetName);
    }

    /**
     * @return 新编码集
     */
    public String getNewCharsetName() {
        return createDatabase().getNewCharsetName();
    }

    /**
     * @param newCharsetName 新编码集
     */
    public void setNewCharsetName(String newCharsetName) {
        createDatabase().setNewCharsetName(newCharsetName);
    }

    /**
     * 测试连接
     */
    public void testConnection() throws Exception {
    	createDatabase().testConnection();
    }

    /**
     * 得到连接
     * @return 连接
     */
    public java.sql.Connection createConnection() throws Exception {
        return createDatabase().createConnection();
    }

    public int hashCode() {
        // Requires a non-null name; equals below compares names null-safely through
        // ComparatorUtils.
        return getName().hashCode();
    }

    public boolean equals(Object obj) {
        return obj instanceof NameDatabaseConnection && ComparatorUtils.equals(getName(), ((NameDatabaseConnection)obj).getName());
    }

    public String toString() {
        return "[" + getName() + " Database]";
    }

    /**
     * Reads this object from Xml.
     */
    public void readXML(Element element) {
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {

            Node node = nodeList.item(i);

            if (node instanceof Element) {
                Element tmpElem = (Element)node;
                String tmpTagName = tmpElem.getTagName();
                String tmpVal;

                if ("DatabaseName".equals(tmpTagName)) {
                    // Only DatabaseName children are read; when several are present, the last
                    // non-null value wins.
                    if ((tmpVal = BaseUtils.getElementValue(tmpElem)) != null)
                        this.name = tmpVal;
                }
            }
        }
    }

    /**
     * Writes this object as Xml.
     */
    public void writeXML(PrintWriter writer) {
        if (getName() != null) {
            writer.print("<DatabaseName>");
            // CDATA keeps characters such as < and & in the name from needing escaping.
            writer.print("<![CDATA[");
            writer.print(getName());
            writer.print("]]>");
            writer.println("</DatabaseName>");
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields directly, so a clone keeps the same name and any delegate
        // already resolved.
        return super.clone();
    }


}
