/*
 * Reads and writes one organization and its subtree as an Organization element. readXML takes the
 * r, id and name attributes and a Description child. It also reads a Child element whose nested
 * Organization elements are each built through
 * PrivilegeFactory.newInstance().createOrganization(), read recursively and attached with
 * addChild. writeXML emits the same shape in the layout readXML expects, recursing through
 * getChild so the whole subtree is written in child order.
 */
package com.fr.web.privilege.core.impl;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.web.privilege.Org;
import com.fr.web.privilege.PrivilegeFactory;
import com.fr.web.privilege.core.OrgImpl;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DefaultOrg extends OrgImpl {
	
	public DefaultOrg(){
		super();
	}
	/**
	 * 读组织中的信息.
	 * @param element 元素
	 */
	public void readXML(Element element) {
		
		String tmpVal;
		
		/**
		 * 读取是否能删除
		 */
		if ((tmpVal = BaseUtils.getAttrValue(element, "r")) != null) {
			// Boolean.valueOf gives true only for "true" in any letter case; any other value, such
			// as "no", makes the organization non-removable.
			removable = Boolean.valueOf(tmpVal).booleanValue();
		}
		
		/**
		 * 读组织编号
		 */
		if ((tmpVal = BaseUtils.getAttrValue(element, "id")) != null) {
			setID(tmpVal);
		}
		
		/**
		 * 读组织名称
		 */
		if ((tmpVal = BaseUtils.getAttrValue(element, "name")) != null) {
			setName(tmpVal);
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
					 * 读取组织信息的描述
					 */
					if ((tmpVal = BaseUtils.getElementValue(tmpElem)) != null) {
						setDescription(tmpVal);
					}
				}else if("Child".equals(tagName)){
					
					NodeList childNodes = tmpElem.getChildNodes();
					int childNodeCount = childNodes.getLength();
					
					for(int childIndex = 0;childIndex < childNodeCount;childIndex++){
						Node childNode = childNodes.item(childIndex);
						
						if(childNode instanceof Element){
							Element childElem = (Element)childNode;
							String childTagName = childElem.getTagName();
							
							if("Organization".equals(childTagName)){
								
								// The child's class depends on the factory that newInstance
								// returns, so child organizations need not be DefaultOrg.
								Org childOrg = PrivilegeFactory.newInstance().createOrganization();
								childOrg.readXML(childElem);
								
								addChild(childOrg);
								
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * 写组织信息到相应节点中
	 * @param writer
	 */
	public void writeXML(PrintWriter writer) {
		
		writer.print("<Organization");
		// Written only when false; readXML leaves the default true when r is absent.
		if(removable == false){
			writer.print(" r=\"" + removable + "\"");
		}

		writer.print(" id=\"" + getID() + "\"");
		
		// A name that is null or only whitespace is left out, and readXML then leaves the name
		// unset.
		if ((getName() != null) && (getName().trim().length() > 0)) {
			writer.print(" name=\"" + BaseXMLUtils.xmlAttrEncode(getName()) + "\"");
		}
		writer.println(">");
		
		if ((getDescription() != null) && (getDescription().trim().length() > 0)) {
			/**
			 * 写组织信息的说明文字
			 */
			writer.println("<Description>");
			writer.println("<![CDATA[" + getDescription() + "]]>");
			writer.println("</Description>");
		}
		
		int childCount = getChildCount();
		// The Child wrapper appears only when there are children, and readXML handles its absence
		// by adding none.
		if(childCount > 0){
			writer.println("<Child>");
			for(int i = 0;i < childCount;i++){
				
				Org org = getChild(i);
				
				org.writeXML(writer);
			}
			writer.println("</Child>");
		}
		
		
		writer.println("</Organization>");
	}


}
