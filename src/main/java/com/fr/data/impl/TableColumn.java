/*
 * Holds a reference to one column of a named table data, as a name plus a column index, and reads
 * and writes it as a single TableColumnAttr XML element.
 */
package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TableColumn implements XMLable {
		private String tableDataName;
		private int columnIndex;

		public TableColumn() {
		}

		public TableColumn(String tableDataName,int columnName) {
			this.columnIndex = columnName;
			this.tableDataName = tableDataName;
		}

		public String getTableDataName() {
			return tableDataName;
		}

		public void setTableDataName(String tableDataName) {
			this.tableDataName = tableDataName;
		}

		public int getColumnIndex() {
			return columnIndex;
		}

		public void setColumnIndex(int columnIndex) {
			this.columnIndex = columnIndex;
		}

		public void readXML(Element element) {
			NodeList nodeList = element.getChildNodes();

			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				if (node instanceof Element) {
					Element tmpElem = (Element) node;
					String tmpTagName = tmpElem.getTagName();

					// Only TableColumnAttr children are read; a missing attribute keeps the
					// current value, and a non-numeric index makes Integer.parseInt throw
					// NumberFormatException.
					if (tmpTagName.equals("TableColumnAttr")) {
						String tmpVal;
						if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "table")) != null) {
							setTableDataName(tmpVal);
						}
						// The attribute is spelled cloumnIndex in both readXML and writeXML, and
						// the two must keep matching spellings for saved files to read back.
						if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "cloumnIndex")) != null) {
							setColumnIndex(Integer.parseInt(tmpVal));
					}
					}
				}
			}
		}

		public void writeXML(PrintWriter writer) {
			writer.println(
				new StringBuffer().append("<TableColumnAttr table=\"")
				.append(BaseXMLUtils.xmlAttrEncode(tableDataName))
				.append("\" ")
				.append("cloumnIndex =\"")
				.append(columnIndex).append("\" />").toString());
		}

		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
}
