/*
 * Names one column of a named data set. It is stored as a single self-closing AnDSColumn element
 * with an encoded dsName attribute, and the column's attributes are written into the same tag.
 * toString gives "dsName.column".
 */
package com.fr.report.core;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.cellElement.TableDataColumn;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;

public class AnDSColumn implements Serializable, Cloneable {
	private String dsName;
	private TableDataColumn column;
	public String getDsName() {
		return dsName;
	}
	public void setDsName(String dsName) {
		this.dsName = dsName;
	}
	public TableDataColumn getColumn() {
		return column;
	}
	public void setColumn(TableDataColumn column) {
		this.column = column;
	}
	
	public String toString() {
		return dsName + "." + column;
	}
	
	public void writeXML(PrintWriter writer) {
		writer.print("<AnDSColumn");
		writer.print(" dsName=\"" + BaseXMLUtils.xmlAttrEncode(dsName) + "\"");
		// Column attributes are written into the still-open tag before " />" closes it.
		TableDataColumn.writeXML(writer, column);		
		writer.print(" />");
	}
	
    public void readXML(Element element) {
    	String tmpVal;
        if ((tmpVal = BaseUtils.getAttrValue(element, "dsName")) != null) {
            setDsName(tmpVal);
        }
        
        // The column is read from the same element's attributes, not from a child element.
        column = TableDataColumn.readXML(element);
    }
}
