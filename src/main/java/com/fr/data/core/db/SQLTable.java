/*
 * A bean describing one database object by schema, name and type (TABLE, VIEW or PROCEDURE), as
 * listed by the environment's getSQLTables and searched by name in DBUtils.isExsitedTable. It
 * converts to and from a single XML element, and two instances are equal when all three fields
 * match.
 */
package com.fr.data.core.db;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.ComparatorUtils;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * 数据库中的MetaData表的属性bean
 *
 */
public class SQLTable implements Serializable, Cloneable {
	public final static String TABLE = "TABLE";
	public final static String VIEW  = "VIEW";
	public final static String PROCEDURE  = "PROCEDURE"; //存储过程
	
	private String schema;  
	private String name = ""; 
	private String type = TABLE;
	
	/**
	 * Defaults: schema null, name "", type TABLE.
	 */
	public SQLTable(){};
	
	public SQLTable(String schema, String name, String type) {
		this.schema = schema;
		this.name   = name;
		this.type	= type;
	}

	public String getName() {
		return name;
	}
	
	public String getSchema() {
		return this.schema;
	}
	
	public String getType() {
		return this.type;
	}
	
	public void setSchema(String s) {
		this.schema = s;
	}

	public void setName(String s) {
		this.name = s;
	}

	public void setType(String s) {
		this.type = s;
	}
	
	public boolean equals(Object object) {
		if (!(object instanceof SQLTable)) {
			return false;
		}
		SQLTable newSQLTable = (SQLTable) object;
		return	ComparatorUtils.equals(newSQLTable.getName(), getName()) && 
				ComparatorUtils.equals(newSQLTable.getSchema(), getSchema()) && 
				ComparatorUtils.equals(newSQLTable.getType(), getType());
	}
	
	public String toString() {
		// Schema "HR" and name "EMP" give "HR.EMP"; a null schema gives just "EMP".
		return (schema != null ? schema + "." : "") + getName();
	}

	public void readXML(Element element) {
		String tmpVal;
		// Only attributes present in the element overwrite a field, so a missing schema attribute
		// leaves the current schema as it is.
		if ((tmpVal = BaseUtils.getAttrValue(element, "schema")) != null) {
			this.setSchema(tmpVal);
		}
		if ((tmpVal = BaseUtils.getAttrValue(element, "name")) != null) {
			this.setName(tmpVal);
		}
		if ((tmpVal = BaseUtils.getAttrValue(element, "type")) != null) {
			this.setType(tmpVal);
		}
	}
	  
    /**
     * The name and schema are attribute-encoded but the type is written as is. The schema
     * attribute is left out when it is null, which readXML then reads back as no change.
     */
    public void writeXML(PrintWriter writer) {
    	writer.print("<SQLTable");
    	writer.print(" type=\"" + this.getType() + "\"");
    	writer.print(" name=\"" + BaseXMLUtils.xmlAttrEncode(this.getName()) + "\"");
    	if( this.getSchema() != null) {
    		writer.print(" schema=\"" + BaseXMLUtils.xmlAttrEncode(this.getSchema()) + "\"");
    	}
		writer.println(" />");
		
    }

	public Object clone() throws CloneNotSupportedException {
		// The shallow copy shares its three String fields, which cannot be modified.
		return super.clone();
	}
    
}
