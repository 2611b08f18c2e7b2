/*
 * Holds Excel export options: whether hidden rows and columns are exported, and an optional
 * protection password. writeXML writes one ExcelExportAttr element with hideRow and hideColumn
 * attributes. When the password is non-empty it also writes a pwd attribute encoded by
 * ReportXMLUtils.passwordString. readXML reverses this and also accepts ExportHidedRow and
 * ExportHidedColumn child elements.
 */
package com.fr.report.io;

import com.fr.base.BaseUtils;
import com.fr.report.io.xml.ReportXMLUtils;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 导出时的一些 配置
 */
public class ExcelExportAttr implements Cloneable, Serializable {
	
	/**
	 * Both flags stay false when readXML finds neither the attribute nor the child element.
	 */
	private boolean isExportHidedRow = false;//默认为false。
	private boolean isExportHidedColumn = false;//默认为false。
	private String password = null;//Excel的保护密码。

	public ExcelExportAttr() {
		
	}
	
    public boolean isExportHidedRow() {
		return isExportHidedRow;
	}


	public void setExportHidedRow(boolean isExportHidedRow) {
		this.isExportHidedRow = isExportHidedRow;
	}


	public boolean isExportHidedColumn() {
		return isExportHidedColumn;
	}


	public void setExportHidedColumn(boolean isExportHidedColumn) {
		this.isExportHidedColumn = isExportHidedColumn;
	}
	
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void writeXML(PrintWriter writer) {
		writer.print("<ExcelExportAttr hideRow=\""+isExportHidedRow+"\""+
		" hideColumn=\""+isExportHidedColumn+"\"");
		// A null or empty password writes no pwd attribute, so reading the XML back leaves
		// password null.
		if(password!=null&&password.length()>0){
		    writer.print(" pwd=\""+ReportXMLUtils.passwordString(password)+"\"");
		}
		writer.println(" />");  
	}
	
	public void readXML(Element element) {
		String tmpVal = null;
        if((tmpVal = BaseUtils.getAttrValue(element, "hideRow")) != null) { 
        	// Boolean.valueOf gives true only for "true", ignoring case; any other text gives
        	// false.
        	setExportHidedRow(Boolean.valueOf(tmpVal));
        }
        if((tmpVal = BaseUtils.getAttrValue(element, "hideColumn")) != null) { 
            setExportHidedColumn(Boolean.valueOf(tmpVal));
        }
        if((tmpVal = BaseUtils.getAttrValue(element, "pwd")) != null) { 
            this.setPassword(ReportXMLUtils.unPasswordString(tmpVal));
        }
        
		// Child elements are read after the attributes, so ExportHidedRow or ExportHidedColumn
		// overrides hideRow or hideColumn.
		NodeList nodeList = element.getChildNodes();
		
		for(int i=0; i<nodeList.getLength(); i++) {
			Node node = nodeList.item(i);			
			if(node instanceof Element) {
				Element tmpElem = (Element) node;
				String tmpName = tmpElem.getNodeName();
				if("ExportHidedRow".equals(tmpName)){
					if((tmpVal = BaseUtils.getElementValue(tmpElem)) != null) {
						setExportHidedRow(Boolean.valueOf(tmpVal));
					}
				}else if("ExportHidedColumn".equals(tmpName)){
					if((tmpVal = BaseUtils.getElementValue(tmpElem)) != null) {
						setExportHidedColumn(Boolean.valueOf(tmpVal));
					}
				} 
			}
		}
	}
	
	public Object clone() throws CloneNotSupportedException {
	    // Because the class extends Object directly, super.clone already copies all three fields,
	    // including the password reference; the setters below assign the same flag values again.
	    ExcelExportAttr excelExportAtrr = (ExcelExportAttr)super.clone();
	    excelExportAtrr.setExportHidedColumn(this.isExportHidedColumn());
	    excelExportAtrr.setExportHidedRow(this.isExportHidedRow());
	    return excelExportAtrr;
	}
	
}
