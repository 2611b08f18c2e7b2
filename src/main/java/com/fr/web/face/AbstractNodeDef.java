/*
 * Shared base for face node definitions. It holds a name and an ordered list of role names, and
 * reads and writes them as an Attributes element plus a RoleNames element whose CDATA joins the
 * roles. Subclasses such as SchedulerNodeDef call super.readXML and super.writeXML and then handle
 * their own elements.
 */
package com.fr.web.face;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * @ClassName AbstractNodeDef
 * @Description 继承NodeDef接口的抽象类,实现接口中公共的方法.
 **/
public abstract class AbstractNodeDef implements NodeDef {

    private String name;
    /**
     * 角色
     */
    private List roleNameList = new ArrayList();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRoleNameCount() {
        return roleNameList.size();
    }

    public String getRoleName(int index) {
        return (String) roleNameList.get(index);
    }

    /**
     * No duplicate or null check; the name is appended at the end.
     */
    public void addRoleName(String roleName) {
        roleNameList.add(roleName);
    }

    public void clearAllRoleNames() {
        roleNameList.clear();
    }

    /**
     * Only direct child elements are examined and unknown tags are ignored, so subclass elements
     * pass through untouched; read roles are added after any already present.
     */
    public void readXML(Element element) {
        NodeList nodeList = element.getChildNodes();
        for (int i = 0, n = nodeList.getLength(); i < n; i++) {
            Node node = nodeList.item(i);
            if (!(node instanceof Element)) {
                // 元素节点才读.
                continue;
            }
            Element tmpElem = (Element) node;
            String tagName = tmpElem.getTagName();
            String tmpVal;
            // Only the name attribute is read here; when it is missing, the current name is kept.
            if ("Attributes".equals(tagName)) {
                // 节点名.
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "name")) != null) {
                    this.setName(tmpVal);
                }
            } else if ("RoleNames".equals(tagName)) {
                // 角色,以CDATA的形式放入标签中.
                if ((tmpVal = BaseUtils.getElementValue(tmpElem)) != null) {
                    String[] roleNames = tmpVal.split(".,;");
                    if (roleNames == null || roleNames.length <= 0) {
                        continue;
                    }
                    for (int j = 0, rLength = roleNames.length; j < rLength; j++) {
                        this.addRoleName(roleNames[j]);
                    }
                }
            }
        }

    }

    /**
     * Attributes is written as a self-closing element, and RoleNames is omitted entirely when
     * there are no roles.
     */
    public void writeXML(PrintWriter writer) {
        writer.print("<Attributes");
        if (this.getName() != null) {
            writer.print(" name=\"" + BaseXMLUtils.xmlAttrEncode(this.getName()) + "\"");
        }
        writer.print(" />");
        int rnCount = this.getRoleNameCount();
        if (rnCount > 0) {
            writer.println("<RoleNames>");
            writer.print("<![CDATA[");
            for (int i = 0; i < rnCount; i++) {
                // The separator goes between names only, so roles a and b are written as a.,;b.
                if (i != 0) {
                    writer.print(".,;");
                }
                writer.print(this.getRoleName(i));
            }
            writer.println("]]>");
            writer.println("</RoleNames>");
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone is shallow, so the clone shares the same roleNameList with the original.
        AbstractNodeDef abstractNodeDef = (AbstractNodeDef) super.clone();
        return abstractNodeDef;
    }
}
