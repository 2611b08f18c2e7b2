/*
 * Extends Privilege with a type string and an ordered list of reportlet paths it applies to.
 * readXML lets Privilege read the element first, then scans its direct children: an Attributes
 * element supplies the type and each Reportlet element adds its path. writeXML emits the base
 * Privilege output followed by one Attributes line and one Reportlet line per path, the same
 * children readXML looks for.
 */
package com.fr.web.privilege.core.impl;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.web.privilege.Privilege;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 针对模版的权限
 *
 */

public class ReportletPrivilege extends Privilege{
	
	//type 指代权限的种类
	private String type;
	
	/**
	 * 哪些模版适用这个权限
	 */
	private List reportletList = new ArrayList();
	
	
	/**
	 * 获取权限类别
	 * @return 权限类别
	 */
	
	public String getType() {
		return type;
	}
	
	/**
	 * 设置权限类别
	 * @param type 权限类别
	 */
	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * 添加模版名称
	 * @param reportPath 添加模版名称
	 */
	public void addReportlet(String reportPath){
		// Appends without checking, so duplicate paths are kept and counted.
		reportletList.add(reportPath);
	}
	
	/**
	 * 获取模版个数
	 * @return 模版个数
	 */
	public int getReportletCount(){
		return reportletList.size();
	}
	
	/**
	 * 获取模版名称
	 * @param index 位置
	 * @return 模版名称
	 */
	public String getReportlet(int index){
		// index must lie between 0 and getReportletCount() - 1, otherwise List.get throws
		// IndexOutOfBoundsException.
		return (String)reportletList.get(index);
	}
	
	/**
	 *  清空所有模版名称
	 */
	public void clearAllReportlets(){
		reportletList.clear();
	}
	
	/**
	 * 读权限相关信息
	 * @param element 元素
	 */
	public void readXML(Element element) {
		// The base class reads its own part of the element before the children handled here are
		// scanned.
		super.readXML(element);
		
		NodeList nodeList = element.getChildNodes();
		int length = nodeList.getLength();		
		for (int i = 0; i < length; i++) {
			Node node = nodeList.item(i);
			
			/**
			 * 子元素影响
			 */
			if (node instanceof Element) {
				Element tmpElem = (Element)node;
				String tagName = tmpElem.getTagName();
				
				/**
				 * 读类别
				 */
				String tmpVal;
				if ("Attributes".equals(tagName)) {
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "type")) != null) {
						setType(tmpVal);
					}
				} else if ("Reportlet".equals(tagName)) {
					/**
					 * 读模版名称
					 */
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "path")) != null) {
						// Paths are appended in document order, after any already in the list.
						addReportlet(tmpVal);
					}
				}
			}
		}
	}
	
	/**
	 * 将权限写入xml,并在相关节点下 写入各个模版的名称
	 * @param writer 为了写入而使用的和xml文件建立联系的writer流
	 */
	public void writeXML(PrintWriter writer) {
		writeXMLContent(writer);
	}
	
	private void writeXMLContent(PrintWriter writer) {
		// Base output comes first, then this class's Attributes and Reportlet lines.
		super.writeXML(writer);
		
		writer.println("<Attributes type=\"" + getType() + "\" />");
		
		if(reportletList != null && reportletList.size() > 0){
			int size = reportletList.size();
			for(int i = 0; i < size; i++){
				// Paths are written with attribute encoding.
				writer.println("<Reportlet path=\"" + BaseXMLUtils.xmlAttrEncode(reportletList.get(i).toString()) + "\" />");
			}
		}
	}
	
}
