/*
 * Stands in for a directory connection known only by name: location reads and writes are forwarded
 * to the connection that the global datasource manager holds under that name. The lookup is
 * repeated on every call and nothing is cached, so a change in the manager takes effect at once.
 * Equality, XML form and text form all rest on the name alone.
 */
package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.DatasourceManager;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NameTextDatasource extends DirectoryConnection {
    private String name = null;

    /**
     * 生成一个名字数据源
     */
    public NameTextDatasource() {
    }

    public NameTextDatasource(String name) {
        setName(name);
    }

    /**
     * 返回名字
     */
    public String getName() {
        return this.name;
    }

    /**
     * 设置名字
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 返回TextDatasource引用
     */
    private DirectoryConnection createTextDatasource() {
        DatasourceManager datasourceManager = FRContext.getDatasourceManager();
        // Fails with a runtime exception when the name is unknown or maps to a connection that is
        // not a DirectoryConnection.
        Connection datasource = datasourceManager.getConnection(getName());
        if (datasource instanceof DirectoryConnection) {
            return (DirectoryConnection) datasource;
        } else {
            throw new RuntimeException("Cannot found TextDatasource with the name: " + this.name);
        }
    }

    public String getLocation() {
        DirectoryConnection textDatasource = createTextDatasource();
        return textDatasource.getLocation();
    }

    public void setLocation(String location) {
        DirectoryConnection textDatasource = createTextDatasource();
        // Changes the location on the connection held by the manager, not on this object, so every
        // user of that name sees the new value.
        textDatasource.setLocation(location);
    }

    /**
     * 重载equals
     */
    public boolean equals(Object obj) {
        // Two instances are equal when their names are equal, whatever connection each would
        // currently resolve to.
        return (obj instanceof NameTextDatasource &&
                ComparatorUtils.equals(this.getName(),
                        ((NameTextDatasource) obj).getName()));

    }

    /**
     * 描述
     */

    public String toString() {
        return "[" + getName() + " Database]";
    }

    /**
     * 读取XML
     * @param element 读取的节点
     */

    public void readXML(Element element) {
        NodeList nodeList = element.getChildNodes();
        String tmpTagName;
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                tmpTagName = tmpElem.getTagName();
                String tmpVal = null;
                // Only a DatabaseName child with a value sets the name; when it is missing the
                // current name is kept.
                if ("DatabaseName".equals(tmpTagName) && (tmpVal = BaseUtils.getElementValue(tmpElem)) != null) {
                    this.setName(tmpVal);
                }
            }
        }
    }

    /**
     * 输出
     * @param writer 输出流
     */
    public void writeXML(PrintWriter writer) {
        // A null name writes nothing, which readXML then reads back as leaving the name unchanged.
        if (this.getName() != null) {
            writer.print("<DatabaseName>");
            writer.print("<![CDATA[");
            writer.print(this.getName());
            writer.print("]]>");
            writer.println("</DatabaseName>");
        }
    }


    /**
     * 复制
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
