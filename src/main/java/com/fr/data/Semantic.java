/*
 * Maps column names to semantic names, read from and written to a ColumnMap element holding Column
 * entries with name and semantic attributes. readXML clears the map before reading. writeXML skips
 * columns whose semantic is null. clone gives the copy its own map, so copies can be changed
 * independently. AbstractTableData holds one of these and wraps its XML in a Semantic element.
 */
package com.fr.data;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.util.ListMap;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Semantic implements Cloneable, Serializable, XMLable {
	/**
	 * Starts as a HashMap, so iteration order and written order are unspecified until setColumnMap
	 * installs another map or clone copies it into a LinkedHashMap.
	 */
	private Map columnMap = new HashMap();

	public Semantic() {
	}

	/**
	 * Stores the given map itself, so later changes made through either reference are seen by
	 * both.
	 */
	public void setColumnMap(ListMap columnMap) {
		this.columnMap = columnMap;
	}

	public Iterator getColumnNameIterator() {
		return this.columnMap.keySet().iterator();
	}

	public String getColumnSemantic(String name) {
		return (String) this.columnMap.get(name);
	}

	/**
	 * AbstractTableData.writeXML checks this and writes nothing when it is zero.
	 */
	public int size() {
		return this.columnMap.size();
	}

	public void putColumnSemantic(String name, String semantic) {
		if (semantic == null)
			this.columnMap.remove(name);

		this.columnMap.put(name, semantic);
	}

	public void removeColumn(String name) {
		this.columnMap.remove(name);
	}

	public void clearAllColumn() {
		this.columnMap.clear();
	}

	public void readXML(Element element) {
		// Clearing first makes a read replace the current columns rather than merge with them.
		this.clearAllColumn();

		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				Element tmpElem = (Element) node;
				String tmpName = tmpElem.getTagName();
				// Only ColumnMap children are read and other tags are ignored; several ColumnMap
				// elements all add to the same map.
				if ("ColumnMap".equals(tmpName)) {
					readColumnMap(tmpElem);
				}
			}
		}
	}

	private void readColumnMap(Element element) {
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				Element tmpElem = (Element) node;
				String tagName = tmpElem.getTagName();
				// For example, <Column name="price" semantic="money"/> maps price to money.
				if ("Column".equals(tagName)) {
					String columnName = null;
					String semanticName = null;
					String tmpVal = null;
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "name")) != null) {
						columnName = tmpVal;
					}
					// A Column without a name is skipped; one without a semantic attribute passes
					// null to putColumnSemantic.
					if (columnName != null) {
						if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "semantic")) != null) {
							semanticName = tmpVal;
						}
						putColumnSemantic(columnName, semanticName);
					}
				}
			}
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.println("<ColumnMap>");
		for (Iterator columnNameIterator = this.getColumnNameIterator(); columnNameIterator.hasNext();) {
			String columnName = (String) columnNameIterator.next();
			String semanticName = this.getColumnSemantic(columnName);
			// Columns with a null semantic are not written, so they are gone after a write
			// followed by a read.
			if (semanticName == null) {
				continue;
			}
			// Both attribute values are passed through xmlAttrEncode, so names containing quotes
			// or ampersands can be written into the attribute.
			writer.println("<Column name=\"" + BaseXMLUtils.xmlAttrEncode(columnName) + "\""
					+ " semantic=\"" + BaseXMLUtils.xmlAttrEncode(semanticName) + "\" />");
		}
		writer.println("</ColumnMap>");
	}

	/**
	 * 克隆
	 */
	public Object clone() throws CloneNotSupportedException {
		// The copy gets its own columnMap, keeping the original iteration order.
		Semantic cloned = (Semantic) super.clone();
		cloned.columnMap = new LinkedHashMap(this.columnMap);
		return cloned;
	}
}
