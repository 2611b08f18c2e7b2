/*
 * Reads named data sources stored in an older XML layout, turning each one into an NO that pairs
 * the name with a table data object. readNamedDatasource_2006_02 chooses the reader from the
 * suffix of the class attribute. The JDBC reader builds a DBTableData with its connection, query
 * and parameters, and the class reader builds a ClassTableData from a class name. Both scan only
 * direct child elements and leave the name null when no Attributes child supplies one.
 */
package com.fr.report.io.xml;

import com.fr.base.BaseUtils;
import com.fr.base.core.NO;
import com.fr.data.impl.ClassTableData;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.DatabaseConnection;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.report.parameter.Parameter;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReportDeprecatedXMLUtils {
	public static NO readNamedDatasource_2006_02(Element elem) {
		String tmpVal;
		if ((tmpVal = BaseUtils.getAttrValue(elem, "class")) != null) {
			// The NamedJDBCDatasource and JDBCNamedDatasource suffixes both go to the JDBC reader;
			// a missing or unmatched class attribute gives null.
			if (tmpVal.endsWith(".NamedJDBCDatasource") ||
				tmpVal.endsWith(".JDBCNamedDatasource")) {
				return readNamedJDBCDatasource_2006_02(elem);
			}
			else if(tmpVal.endsWith(".ClassNamedDatasource")) {
				return readNamedClassDatasource_2006_02(elem);
			}
		}
		return null;
	}

	private static NO readNamedJDBCDatasource_2006_02(Element elem) {
		String name = null;
		DBTableData dbtd = new DBTableData();
		NodeList namedJDBCDB = elem.getChildNodes();
		for (int j = 0; j < namedJDBCDB.getLength(); j++) {
			Node child = namedJDBCDB.item(j);
			if (child instanceof Element) {
				Element tmpElem = (Element) child;
				String tmpTagName = tmpElem.getTagName();
				if (tmpTagName.equals("Attributes")) {
					String tmpVal;
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "name")) != null) {
						name = tmpVal;
					}
				}
				else if (tmpTagName.equals("NamedJDBCDatabase") ||
						 tmpTagName.equals("JDBCNamedDatabase")) {
					// The connection is created on the first database tag and reused by later
					// ones, so repeated tags merge their attributes, with later values overriding
					// earlier ones.
					DatabaseConnection db = dbtd.getDatabase();
					if(db == null){
						db = new JDBCDatabaseConnection();
						dbtd.setDatabase(db);
					}
					JDBCDatabaseConnection jdbcdb = (JDBCDatabaseConnection)db;
					String tmpVal;
					// Each connection attribute is set only when present, so an absent attribute
					// leaves the connection's existing value in place.
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "driver")) != null) {
						jdbcdb.setDriver(tmpVal);
					}
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "url")) != null) {
						jdbcdb.setURL(tmpVal);
					}
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "user")) != null) {
						jdbcdb.setUser(tmpVal);
					}
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "password")) != null) {
						// The stored password is passed through ReportXMLUtils.unPasswordString
						// before it is set.
						jdbcdb.setPassword(ReportXMLUtils.unPasswordString(tmpVal));
					}
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "originalCharsetNamee")) != null) {
						jdbcdb.setOriginalCharsetName(tmpVal);
					}
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "newCharsetName")) != null) {
						jdbcdb.setNewCharsetName(tmpVal);
					}
				}
				else if (tmpTagName.equals("Query")) {
					String tmpVal;
					if ((tmpVal = BaseUtils.getElementValue(tmpElem)) != null) {
						dbtd.setQuery(tmpVal);
					}
				}
				else if ("Parameters".equals(tmpTagName)) {
					// Only Parameter elements directly under Parameters are collected, and the
					// array is set only when at least one was found, so an empty Parameters tag
					// leaves the table data's parameters untouched.
					List parameterList = new ArrayList();
					NodeList parameterNodeList = tmpElem.getChildNodes();
					for (int k = 0; k < parameterNodeList.getLength(); k++) {
						Node parameterNode = parameterNodeList.item(k);
						if (parameterNode instanceof Element) {
							Element parameterElement = (Element)parameterNode;
							String parameterName = parameterElement.getNodeName();
							if ("Parameter".equals(parameterName)) {
								parameterList.add(ReportXMLUtils.readParameter(parameterElement));
							}
						}
					}
					if (parameterList.size() > 0) {
						Parameter[] parameters = new Parameter[parameterList.size()];
						parameterList.toArray(parameters);
						dbtd.setParameters(parameters);
					}
				}
			}
		}
		return new NO(name, dbtd);
	}

	/**
	 * Read Class Datasource
	 */
	private static NO readNamedClassDatasource_2006_02(Element elem) {
		String name = null;
		ClassTableData ctd = new ClassTableData();

		NodeList children = elem.getChildNodes();
		for(int j = 0; j < children.getLength(); j++) {
			Node child = children.item(j);
			if (child instanceof Element) {
				Element tmpElem = (Element)child;
				String tmpTagName = tmpElem.getTagName();
				// Only the Attributes child is read, giving the source name and the table data
				// class name; all other children are ignored.
				if(tmpTagName.equals("Attributes")){
					String tmpVal;
					if((tmpVal = BaseUtils.getAttrValue(tmpElem, "name")) != null){
						name = tmpVal;
					}
					if((tmpVal = BaseUtils.getAttrValue(tmpElem, "className")) != null){
						ctd.setClassName(tmpVal);
					}
				}
			}
		}
		return new NO(name, ctd);
	}
}
