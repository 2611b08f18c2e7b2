/*
 * Holds the face settings read from and written to XML: a few display options (dayOfMonth, outlook
 * view, home page flags, home tab title and URL) and a tree of FaceNode items under a root node.
 * readXML fills the options from an Attributes element and replaces the root with a freshly read
 * FaceNode element; writeXML emits the same shape but writes the optional settings only when they
 * differ from the defaults. searchNodeDef walks the tree by a path of node names to find a
 * definition.
 */
package com.fr.web.face;

import com.fr.base.BaseUtils;
import com.fr.base.XMLFileManager;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.ComparatorUtils;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * @ClassName FaceManager
 * @Description 管理类,管理所有节点信息;
 **/
public class FaceManager extends XMLFileManager {

    /**
     * Defaults to 7 and is always written. readXML parses it with Integer.parseInt.
     */
    private int dayOfMonth = 7;

    /**
     * searchNodeDef never returns this node's own definition; a walk that stays at the root yields
     * null.
     */
    private FaceNode rootFaceNode = new FaceNode();

    /**
     * True by default; writeXML writes it only when it is false.
     */
    private boolean outlookView = true;

    /**
     * True by default; writeXML writes it only when it is false.
     */
    private boolean showHomePage = true;

    /**
     * False by default; writeXML writes it only when it is true.
     */
    private boolean homeTabClosable = false;

    /**
     * Null means unset, and writeXML then omits the attribute.
     */
    private String homeTabTitle = null;

    /**
     * Null means unset, and writeXML then omits the attribute.
     */
    private String homeURLPath = null;

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public void setDayOfMonth(int dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public FaceNode getRootFaceNode() {
        return rootFaceNode;
    }

    public void setRootFaceNode(FaceNode rootFaceNode) {
        this.rootFaceNode = rootFaceNode;
    }

    public boolean isOutlookView() {
        return outlookView;
    }

    public void setOutlookView(boolean outlookView) {
        this.outlookView = outlookView;
    }

    public boolean isShowHomePage() {
        return showHomePage;
    }

    public void setShowHomePage(boolean showHomePage) {
        this.showHomePage = showHomePage;
    }

    public boolean isHomeTabClosable() {
        return homeTabClosable;
    }

    public void setHomeTabClosable(boolean homeClosable) {
        this.homeTabClosable = homeClosable;
    }

    public String getHomeTabTitle() {
        return homeTabTitle;
    }

    public void setHomeTabTitle(String homeTabName) {
        this.homeTabTitle = homeTabName;
    }

    public String getHomeURLPath() {
        return homeURLPath;
    }

    public void setHomeURLPath(String homeURLPath) {
        this.homeURLPath = homeURLPath;
    }

    /**
     * 以路径节点的层次数组深度搜索节点
     *
     * @param faceNodeNames 节点路径名称,包含这个名称的之后的所有FaceNode
     * @return 搜索的节点
     */
    public NodeDef searchNodeDef(String[] faceNodeNames) {
        FaceNode currentFaceNode;
        // A null or empty path returns null without touching the tree.
        if (faceNodeNames == null || faceNodeNames.length <= 0) {
            return null;
        }
        // 逐层搜索节点.
        currentFaceNode = this.getRootFaceNode();
        // Each name is matched against the current node's children in order, and the first match
        // becomes current. If no child matches, current stays put and the next name is tried at
        // the same level, so a path [a, x, b] still reaches a then b.
        for (int i = 0; i < faceNodeNames.length; i++) {
            int childCount = currentFaceNode.getChildCount();
            for (int j = 0; j < childCount; j++) {
                FaceNode tmpFaceNode = currentFaceNode.getChild(j);
                NodeDef tmpNodeDef = tmpFaceNode.getNodeDef();
                // Children that have no definition are skipped.
                if (tmpNodeDef != null && ComparatorUtils.equals(tmpNodeDef.getName(), faceNodeNames[i])) {
                    currentFaceNode = tmpFaceNode;
                    break;
                }
            }
        }
        // Null results when no name in the path matched anything at the root's child level, since
        // the walk never left the root.
        if (currentFaceNode == null || currentFaceNode == this.getRootFaceNode()) {
            return null;
        }

        return currentFaceNode.getNodeDef();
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
            if ("Attributes".equals(tagName)) {
                String tmpVal;
                // 天数,
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "dayOfMonth")) != null) {
                    // Integer.parseInt throws NumberFormatException on non-numeric text, which
                    // stops the rest of the read.
                    this.setDayOfMonth(Integer.parseInt(tmpVal));
                }
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "outlookView")) != null) {
                    // Boolean.valueOf gives true only for "true" in any letter case; any other
                    // text sets false.
                    this.setOutlookView(Boolean.valueOf(tmpVal).booleanValue());
                }
                // 显示首页.
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "showHomePage")) != null) {
                    this.setShowHomePage(Boolean.valueOf(tmpVal).booleanValue());
                }
                // 首页可关.
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "homeTabClosable")) != null) {
                    this.setHomeTabClosable(Boolean.valueOf(tmpVal).booleanValue());
                }
                // 首页标签标题.
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "homeTabTitle")) != null) {
                    this.setHomeTabTitle(tmpVal);
                }
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "homeURLPath")) != null) {
                    this.setHomeURLPath(tmpVal);
                }
            } else if ("FaceNode".equals(tagName)) {
                // rootFace
                FaceNode rootFaceNode = new FaceNode();
                this.setRootFaceNode(rootFaceNode);
                rootFaceNode.readXML(tmpElem);
            }
        }

    }

    public void writeXML(PrintWriter writer) {
        writer.println("<FaceManager>");

        // println ends the line after dayOfMonth; the optional attributes follow on the next line,
        // still inside the same start tag.
        writer.println("<Attributes" +
                " dayOfMonth=\"" + this.getDayOfMonth() + "\"");
        // The boolean options are written only when they differ from the field defaults, which a
        // fresh instance keeps when an attribute is absent.
        if (!this.isOutlookView()) {
            writer.print(" outlookView=\"" + this.isOutlookView() + "\"");
        }
        if (!this.isShowHomePage()) {
            writer.print(" showHomePage=\"" + this.isShowHomePage() + "\"");
        }
        if (this.isHomeTabClosable()) {
            writer.print(" homeTabClosable=\"" + this.isHomeTabClosable() + "\"");
        }
        if (this.getHomeTabTitle() != null) {
            writer.print(" homeTabTitle=\"" + BaseXMLUtils.xmlAttrEncode(this.getHomeTabTitle()) + "\"");
        }
        if (this.getHomeURLPath() != null) {
            writer.print(" homeURLPath=\"" + BaseXMLUtils.xmlAttrEncode(this.getHomeURLPath()) + "\"");
        }
        writer.println(" />");

        // RootFaceNode
        FaceNode rootFaceNode = this.getRootFaceNode();
        // Skipped when the root has been set to null.
        if (rootFaceNode != null) {
            rootFaceNode.writeXML(writer);
        }

        writer.println("</FaceManager>");
    }

}
