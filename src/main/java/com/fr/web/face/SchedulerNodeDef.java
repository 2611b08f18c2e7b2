/*
 * Node definition for a scheduled task. It adds a task name and an action name to the inherited
 * name and roles, writes them as a ScheduleAttributes element after the base elements, and turns
 * them into a ReportServer schedule link.
 */
package com.fr.web.face;

import com.fr.base.BaseUtils;
import com.fr.base.CodeUtils;
import com.fr.base.core.BaseXMLUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * @ClassName SchedulerNodeDef
 * @Description NodeDef接口的扩展类
 **/
public class SchedulerNodeDef extends AbstractNodeDef {

    private String taskName = null;

    private String actionName = null;

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    /**
     * Builds a relative link such as ReportServer?op=schedule&task=T&action=A, passing both values
     * through CodeUtils.cjkEncode; the request is not used.
     */
    public String createURI(HttpServletRequest req) {
        StringBuffer urlSB = new StringBuffer();
        urlSB.append("ReportServer").append("?");
        // 调度.
        urlSB.append("op=schedule&task=")
                .append(CodeUtils.cjkEncode(this.getTaskName()))
                .append("&action=")
                .append(CodeUtils.cjkEncode(this.getActionName()));

        return urlSB.toString();
    }

    public void readXML(Element element) {
        // The base read handles Attributes and RoleNames; this loop then scans the same children
        // again, looking only for ScheduleAttributes.
        super.readXML(element);
        NodeList nodeList = element.getChildNodes();
        for (int i = 0, n = nodeList.getLength(); i < n; i++) {
            Node node = nodeList.item(i);
            if (!(node instanceof Element)) {
                // 元素节点才读.
                continue;
            }
            Element tmpElem = (Element) node;
            String tagName = tmpElem.getTagName();
            if ("ScheduleAttributes".equals(tagName)) {
                String tmpVal;
                // A missing attribute keeps the current value, which is null by default.
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "taskName")) != null) {
                    this.setTaskName(tmpVal);
                }
                // 动作名称
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "actionName")) != null) {
                    this.setActionName(tmpVal);
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        // The base elements are written first, then a self-closing ScheduleAttributes element that
        // omits null values.
        super.writeXML(writer);

        writer.print("<ScheduleAttributes");
        if (this.getTaskName() != null) {
            writer.print(" taskName=\"" + BaseXMLUtils.xmlAttrEncode(this.getTaskName()) + "\"");
        }
        if (this.getActionName() != null) {
            writer.print(" actionName=\"" + BaseXMLUtils.xmlAttrEncode(this.getActionName()) + "\"");
        }
        writer.print(" />");

    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The clone is shallow as in the base class, so the role list stays shared.
        SchedulerNodeDef schedulerNodeDef = (SchedulerNodeDef) super.clone();
        return schedulerNodeDef;
    }
}
