/*
 * Reads and writes a role as a Role element with name and r attributes, a Description, an
 * OrganizationNames block holding several groups of organization names, and a nested Privilege. On
 * writing, groups are joined with ".,;" and names within a group with ";..;". readXML splits on
 * the same strings and calls addOrgNames once per group. The privilege is read into a new
 * Privilege, handed to setPrivilege, and written back through its own writeXML.
 */
package com.fr.web.privilege.core.impl;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.web.privilege.Privilege;
import com.fr.web.privilege.core.RoleImpl;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DefaultRole extends RoleImpl {
	
	public DefaultRole(){
		super();
	}
	
	/**
	 * 解析XML格式 角色信息
	 * @param element Element
	 */
	public void readXML(Element element) {
		
		String tmpVal;
		
		/**
		 * 读取角色名
		 */
		if ((tmpVal = BaseUtils.getAttrValue(element, "name")) != null) {
			setName(tmpVal);
		}
		
		/**
		 * 读取是否能删除
		 */
		if ((tmpVal = BaseUtils.getAttrValue(element, "r")) != null) {
			removable = Boolean.valueOf(tmpVal).booleanValue();
		}
		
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
				
				if ("Description".equals(tagName)) {
					/**
					 * 读角色描述
					 */
					if ((tmpVal = BaseUtils.getElementValue(tmpElem)) != null) {
						setDescription(tmpVal);
					}
				} else if ("OrganizationNames".equals(tagName)) {
					/**
					 * 多组组织名, 组之间以 .,; 分隔, 组内以 ;..; 分隔
					 */
					if ((tmpVal = BaseUtils.getElementValue(tmpElem)) != null) {
						// split takes a regular expression, so each dot in these separators
						// matches any character; the literal separators written by writeXML still
						// match. Example: "A;..;B.,;C" splits into "A;..;B" and "C", then into
						// {"A","B"} and {"C"}.
						String[] orgs = tmpVal.split(".,;");
						
						int oCount = orgs.length;
						for(int j = 0;j < oCount;j++){
							String[] orgNames = orgs[j].split(";..;");
							addOrgNames(orgNames);
						}
					}
				}else if("Privilege".equals(tagName)){
					
					// Each Privilege element is read into a fresh object and passed to
					// setPrivilege.
					Privilege privilege = new Privilege();
					privilege.readXML(tmpElem);
					
					setPrivilege(privilege);
				}
			}
		}
		
		
	}
	
	/**
	 * 将角色导出成规定的格式
	 * @param writer 写流
	 */
	public void writeXML(PrintWriter writer) {

		writer.print("<Role");
		if ((getName() != null) && (getName().trim().length() > 0)) {
			writer.print(" name=\"" + BaseXMLUtils.xmlAttrEncode(getName()) +"\"");
		}
		
		if(removable == false){
			writer.print(" r=\"" + removable + "\"");
		}
		writer.println(">");

		if ((getDescription() != null) && (getDescription().trim().length() > 0)) {
			/**
			 * 存放角色描述
			 */
			writer.println("<Description>");
			writer.println("<![CDATA[" + getDescription() + "]]>");
			writer.println("</Description>");
		}
		
		// Example: groups {"A","B"} and {"C"} are written as A;..;B.,;C inside the CDATA section.
		int onCount = getOrgNamesCount();
		if(onCount > 0){
			writer.println("<OrganizationNames>");
			writer.print("<![CDATA[");
			for(int i = 0;i < onCount;i++){
				
				// The group separator goes before every group but the first, so no separator
				// trails the text.
				if(i != 0){
					writer.print(".,;");
				}
				
				String[] orgNames = getOrgNames(i);
				
				// A null or empty group writes nothing between its separators.
				if(orgNames != null && orgNames.length > 0){
					int oCount = orgNames.length;
					
					for(int j = 0;j < oCount;j++){
						
						if(j != 0){
							writer.print(";..;");
						}
						
						writer.print(orgNames[j]);
					}
				}
				
			}
			writer.println("]]>");
			writer.println("</OrganizationNames>");
		}
		
		// No privilege element is written when the role has none.
		if(getPrivilege() != null){
			getPrivilege().writeXML(writer);
		}
		
		writer.println("</Role>");
	}
	
}
