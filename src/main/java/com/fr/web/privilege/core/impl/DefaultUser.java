/*
 * Reads and writes a user as a User element. Scalar fields travel as attributes (r, id, name,
 * password, phone, email, orgID); organization names, role names, a description and the superior's
 * details travel as child elements. writeXML joins organization names with ";..;" and role names
 * with ".,;" inside CDATA sections, and readXML splits them with the same strings. The Superior
 * element carries the superior type as an attribute plus optional RoleName,
 * OrganizationNamesOfSuperiorRole and UserID children. readXML only sets what it finds, so fields
 * missing from the element keep their current values, and role names are appended to the existing
 * list.
 */
package com.fr.web.privilege.core.impl;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.web.privilege.core.UserImpl;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 默认情况下的User. 
 *
 */
public class DefaultUser extends UserImpl{

	public DefaultUser(){
		super();
	}
	
	/**
	 * 读取XML文件
	 * @param element 元素
	 */
	public void readXML(Element element) {
		
		String tmpVal;
		
		/**
		 * 读取是否能够删除
		 */
		if ((tmpVal = BaseUtils.getAttrValue(element, "r")) != null) {
			// Any value other than "true" in any letter case makes the user non-removable.
			removable = Boolean.valueOf(tmpVal).booleanValue();
		}
		
		/**
		 * 读取用户ID
		 */
		if ((tmpVal = 	BaseUtils.getAttrValue(element, "id")) != null) {
			setID(tmpVal);
		}
		
		/**
		 * 读取用户名
		 */
		if ((tmpVal = 	BaseUtils.getAttrValue(element, "name")) != null) {
			setName(tmpVal);
		}
		
		/**
		 * 读取用户密码
		 */
		if ((tmpVal = 	BaseUtils.getAttrValue(element, "password")) != null) {
			// The stored password is the attribute value after ReportXMLUtils.unPasswordString,
			// not the raw text.
			setPassword(ReportXMLUtils.unPasswordString(tmpVal));
		}
		
		/**
		 * 读取用户电话
		 */
		if ((tmpVal = 	BaseUtils.getAttrValue(element, "phone")) != null) {
			setPhone(tmpVal);
		}
		
		/**
		 * 读取用户邮件地址
		 */
		if ((tmpVal = 	BaseUtils.getAttrValue(element, "email")) != null) {
			setEmail(tmpVal);
		}
		
		/**
		 * 读取组织编号
		 */
		if ((tmpVal = 	BaseUtils.getAttrValue(element, "orgID")) != null) {
			setOrgID(tmpVal);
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
				
				if ("OrganizationNames".equals(tagName)) {
					/**
					 * 读组织名称
					 */
					if ((tmpVal = BaseUtils.getElementValue(tmpElem)) != null) {
						
						// split takes a regular expression in which each dot matches any
						// character; the literal ";..;" that writeXML emits still matches, so
						// "Company;..;Sales" gives {"Company","Sales"}.
						String[] orgNames = tmpVal.split(";..;");
						
						setOrgNames(orgNames);
					}
				}else if("RoleNames".equals(tagName)){
					
					/**
					 * 读角色名称
					 */
					if ((tmpVal = BaseUtils.getElementValue(tmpElem)) != null) {
						
						// Example: "Administrator.,;Viewer" gives "Administrator" and "Viewer",
						// each added below in order.
						String[] roleNames = tmpVal.split(".,;");
						
						if(roleNames != null && roleNames.length > 0){
							int rLength = roleNames.length;
							
							for(int j = 0;j < rLength;j++){
								
								// Names are appended after any the user already holds, since the
								// list is not cleared first.
								addRoleName(roleNames[j]);
							}
							
						}
					}
				} else if ("Description".equals(tagName)) {
					/**
					 * 读用户的具体信息
					 */
					if ((tmpVal = BaseUtils.getElementValue(tmpElem)) != null) {
						setDescription(tmpVal);
					}
				} else if ("Superior".equals(tagName)) {
					/**
					 * 读上级信息
					 */
					
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "type")) != null) {
						// Integer.parseInt throws NumberFormatException when the type is not a
						// whole number, which ends readXML at this point.
						setSuperiorType(Integer.parseInt(tmpVal));
					}
					
					NodeList superiorNodes = tmpElem.getChildNodes();
					
					for( int k = 0; k < superiorNodes.getLength(); k++){
						Node superiorNode = superiorNodes.item(k);
						
						if(superiorNode instanceof Element){
							Element superiorElem = (Element)superiorNode;
							String superiorTagName = superiorElem.getNodeName();
							
							if("RoleName".equals(superiorTagName)){
								/**
								 * 读上级角色的名称
								 */
								if ((tmpVal = BaseUtils.getElementValue(superiorElem)) != null) {
									setSuperiorRoleName(tmpVal);
								}
							}else if("OrganizationNamesOfSuperiorRole".endsWith(superiorTagName)){
								if ((tmpVal = BaseUtils.getElementValue(superiorElem)) != null) {
									String[] orgNames = tmpVal.split(";..;");
									setSuperiorOrgNames(orgNames);
								}
							}else if("UserID".equals(superiorTagName)){
								if ((tmpVal = BaseUtils.getElementValue(superiorElem)) != null) {
									setSuperiorUserID(tmpVal);
								}
							}
							
						}
						
					}
					
					
				}		
			}
		}
	}
	
	/**
	 * 将对象数据写成一定的格式
	 * @param writer 写
	 */
	public void writeXML(PrintWriter writer) {
		
		writer.print("<User");
		
		// Only the non-default false is written; an absent r reads back as the default true.
		if(removable == false){
			writer.print(" r=\"" + removable + "\"");
		}
		
		if ((getID() != null) && (getID().trim().length() > 0)) {
			writer.print(" id=\"" + BaseXMLUtils.xmlAttrEncode(getID()) + "\"");
		}
		
		if ((getName() != null) && (getName().trim().length() > 0)) {
			writer.print(" name=\"" + BaseXMLUtils.xmlAttrEncode(getName()) + "\"");
		}
		
		if ((getPassword() != null) && (getPassword().trim().length() > 0)) {
			writer.print(" password=\"");
			writer.print(BaseXMLUtils.xmlAttrEncode(getPassword()) + "\"");
		}
		
		if ((getPhone() != null) && (getPhone().trim().length() > 0)) {
			writer.print(" phone=\"" + BaseXMLUtils.xmlAttrEncode(getPhone()) +"\"");
		}
		
		if ((getEmail() != null) && (getEmail().trim().length() > 0)) {
			writer.print(" email=\"" + BaseXMLUtils.xmlAttrEncode(getEmail()) + "\"");
		}
		
		if ((getOrgID() != null) && (getOrgID().trim().length() > 0)) {
			writer.print(" orgID=\"" + BaseXMLUtils.xmlAttrEncode(getOrgID())+"\"");
		}
		
		writer.println(">");
		
		String[] orgs = getOrgNames();
		// A null or empty array writes no OrganizationNames element, and readXML then leaves the
		// names unset.
		if(orgs != null && orgs.length > 0){
			writer.println("<OrganizationNames>");
			writer.print("<![CDATA[");
			
			int length = orgs.length;
			for(int i = 0;i < length;i++){
				if(i != 0){
					writer.print(";..;");
				}
				
				writer.print(orgs[i]);
			}
			writer.println("]]>");
			writer.println("</OrganizationNames>");
		}
		
		int rnCount = getRoleNameCount();
		if(rnCount > 0){
			writer.println("<RoleNames>");
			writer.print("<![CDATA[");
			
			for(int j = 0;j < rnCount;j++){
				if(j != 0){
					// The separator goes between names only, so a single role is written without
					// one.
					writer.print(".,;");
				}
				
				writer.print(getRoleName(j));
			}
			writer.println("]]>");
			writer.println("</RoleNames>");	
		}
		
		String description = getDescription();
		if ((description != null) && (description.trim().length() > 0)) {
			writer.println("<Description>");
			writer.println("<![CDATA[" + getDescription() + "]]>");
			writer.println("</Description>");
		}
				
		// readXML leaves the type at its default when no Superior element exists, so skipping the
		// element for that value keeps the default on reading back.
		if(getSuperiorType() != 0){          //0 表示无上级
			writer.println("<Superior type=\"" + getSuperiorType() + "\">");
			
			
			// Each child of Superior is written only when it has a value, matching readXML, which
			// sets only the children present.
			if(getSuperiorRoleName() != null){
				
				writer.println("<RoleName>");
				writer.println("<![CDATA[" + getSuperiorRoleName() + "]]>");
				writer.println("</RoleName>");
			}
			
			orgs = getSuperiorOrgNames();
			if(orgs != null && orgs.length > 0){
				writer.println("<OrganizationNamesOfSuperiorRole>");
				writer.print("<![CDATA[");
				
				int length = orgs.length;
				for(int i = 0;i < length;i++){
					if(i != 0){
						writer.print(";..;");
					}
					
					writer.print(orgs[i]);
				}
				writer.println("]]>");
				writer.println("</OrganizationNamesOfSuperiorRole>");
			}
			
			if(getSuperiorUserID() != null){
				
				writer.println("<UserID>");
				writer.println("<![CDATA[" + getSuperiorUserID() + "]]>");
				writer.println("</UserID>");
			}
			
			writer.println("</Superior>");
		}
		
		writer.println("</User>");
		
	}

	
}
