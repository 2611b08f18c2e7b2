/*
 * One node of the face tree: an optional NodeDef plus an ordered list of child FaceNodes. readXML
 * builds children recursively from nested FaceNode elements and creates the definition from a
 * NodeDef element's class attribute. writeXML writes the same shape back, using the definition's
 * runtime class name, so reading and writing mirror each other.
 */
package com.fr.web.face;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.FRCoreContext;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * @ClassName FaceNode
 * @Description 层次结构的FaceNode;保存目录结构
 **/
public class FaceNode implements XMLable {

    /**
     * Null for nodes without a definition, such as a freshly created root;
     * FaceManager.searchNodeDef skips such children.
     */
    private NodeDef nodeDef;

    /**
     * Child order is the order the children are read from and written to XML.
     */
    private List faceNodeList = new ArrayList();

    public NodeDef getNodeDef() {
        return nodeDef;
    }

    public void setNodeDef(NodeDef nodeDef) {
        this.nodeDef = nodeDef;
    }

    /**
     * No duplicate or null check; the child is appended at the end.
     */
    public void addChild(FaceNode faceNode) {
        faceNodeList.add(faceNode);
    }

    public int getChildCount() {
        return faceNodeList.size();
    }

    public FaceNode getChild(int index) {
        return (FaceNode) faceNodeList.get(index);
    }

    public void clearChildren() {
        faceNodeList.clear();
    }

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
            if ("FaceNode".equals(tagName)) {
                FaceNode newFaceNode = new FaceNode();
                // The child is attached before it is read, so it stays in the tree even if its own
                // read stops partway.
                this.addChild(newFaceNode);
                newFaceNode.readXML(tmpElem);
            } else if ("NodeDef".equals(tagName)) {
                String tmpVal;
                // 已知的类按类名后缀直接创建,其他类反射创建
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "class")) != null) {
                    NodeDef nodeDef = null;
                    // Matching is by suffix only, so the package part is not checked, and both
                    // .ReportletDef and .ViewReportletDef produce a ViewReportletDef.
                    if (tmpVal.endsWith(".ReportletDef")) {
                        nodeDef = new ViewReportletDef();
                    } else if (tmpVal.endsWith(".ViewReportletDef")) {
                        nodeDef = new ViewReportletDef();
                    } else if (tmpVal.endsWith(".WriteReportletDef")) {
                        nodeDef = new WriteReportletDef();
                    } else if (tmpVal.endsWith(".WebURLDef")) {
                        nodeDef = new WebURLDef();
                    } else if (tmpVal.endsWith(".FolderDef")) {
                        nodeDef = new FolderDef();
                    } else {
                        // Any other name, such as SchedulerNodeDef's full class name, is loaded by
                        // reflection and needs an accessible no-argument constructor.
                        try {
                            nodeDef = (NodeDef) FRCoreContext.classForName(tmpVal).newInstance();
                        } catch (Exception e) {
                            // A class that cannot be loaded or created is logged, and this node's
                            // definition stays unchanged.
                            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                        }
                    }
                    if (nodeDef != null) {
                        // A later NodeDef element in the same node replaces an earlier one.
                        nodeDef.readXML(tmpElem);
                        this.setNodeDef(nodeDef);
                    }
                }
            }
        }

    }

    public void writeXML(PrintWriter writer) {
        writer.println("<FaceNode>");

        if (this.nodeDef != null) {
            // The full runtime class name is written so that readXML can recreate the same type,
            // either by suffix or by reflection.
            writer.println(new StringBuffer().append("<NodeDef class=\"")
                    .append(this.nodeDef.getClass().getName()).append("\">")
                    .toString());
            this.nodeDef.writeXML(writer);
            writer.println("</NodeDef>");
        }
        // faceNodeList的存取顺序即节点关系,节点的XML写与读可以递归
        for (int i = 0, cc = getChildCount(); i < cc; i++) {
            FaceNode tmpFaceNode = getChild(i);
            tmpFaceNode.writeXML(writer);
        }

        writer.println("</FaceNode>");
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone is shallow: the clone shares nodeDef and the child list, so adding a child
        // to one adds it to both.
        FaceNode faceNode = (FaceNode) super.clone();
        return faceNode;
    }

}
