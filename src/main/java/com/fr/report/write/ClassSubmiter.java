package com.fr.report.write;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.report.Report;
import com.fr.report.core.FormException;

import java.io.PrintWriter;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Submits through a class the user writes: the class, named by its full name, must implement
 * Submiter and have a public no-argument constructor. A new instance is made for every submit and
 * is handed the report and the extra information.
 */
public class ClassSubmiter extends AbstractSubmiter {
    /**
     * A null or empty name means nothing is submitted, and writeXML then writes no Attributes
     * element.
     */
    private String className = null;

    public ClassSubmiter() {
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Nothing is submitted when no class name is set.
     */
    public void execute(Report report, Map extraInfo) throws Exception {
        if (className == null || className.length() == 0) {
            return;
        }

        Submiter submiter;
        try {
            // The class needs a public no-argument constructor. A class that does not implement
            // Submiter fails here with a ClassCastException.
            submiter = (Submiter) FRCoreContext.classForName(className).newInstance();
        } catch (Exception e) {
            // Loading, construction and cast failures all become one FormException that carries
            // the class name and the cause.
            throw new FormException("can't load submiter class: " + className + "\n" + e.getMessage(), e);
        }

        // Exceptions from the user's own execute pass through unwrapped.
        submiter.execute(report, extraInfo);
    }

    public void readXML(Element element) {
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                if ("Attributes".equals(tmpElem.getNodeName())) {
                    String tmpVal;
                    // A missing className attribute leaves the current name as it is. When there
                    // are several Attributes elements, the last one wins.
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "className")) != null) {
                        setClassName(tmpVal);
                    }
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        if (className != null) {
            // The name is encoded so that quotes or ampersands in it cannot break the attribute.
            writer.println("<Attributes className=\"" + BaseXMLUtils.xmlAttrEncode(className) + "\" />");
        }
    }
}
