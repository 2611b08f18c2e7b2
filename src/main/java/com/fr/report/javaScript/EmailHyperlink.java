/*
 * Makes a mailto link to one address and saves it along with the inherited frame and features.
 * readXML takes the Email, TargetFrame and Features children in any order and ignores all others;
 * an absent or valueless element leaves the current value. createURL supplies the address that
 * AbstractHyperlink wraps in the navigation script.
 */
package com.fr.report.javaScript;

import com.fr.base.BaseUtils;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EmailHyperlink extends AbstractHyperlink {
    private String email = "";

    public EmailHyperlink() {
    }

    public EmailHyperlink(String email) {
        this(email, "");
    }

    /**
     * An empty target frame makes the generated script replace the current page instead of opening
     * a window.
     */
    public EmailHyperlink(String email, String targetFrame) {
        setEmail(email);
        setTargetFrame(targetFrame);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * 读取XML
     *
     * @param element XML元素
     */
    public void readXML(Element element) {
        String tmpVal = null;
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {

            Node node = nodeList.item(i);
            if (!(node instanceof Element)) continue;

            Element tmpElem = (Element) node;
            String name = tmpElem.getNodeName();
            if (name.equals("Email")) {
                tmpVal = BaseUtils.getElementValue(tmpElem);
                if (tmpVal != null)
                    setEmail(tmpVal);
            } else if (name.equals("TargetFrame")) {
                tmpVal = BaseUtils.getElementValue(tmpElem);
                if (tmpVal != null)
                    setTargetFrame(tmpVal);
            } else if (name.equals("Features")) {
                tmpVal = BaseUtils.getElementValue(tmpElem);
                if (tmpVal != null)
                    setFeatures(tmpVal);
            }

        }  // end for
    }  //end readXML

    /**
     * 输出XML
     *
     * @param writer 输出流
     */
    public void writeXML(PrintWriter writer) {
        super.writeXML(writer);
        // Email is always written, even when empty, after the elements the superclass writes.
        writer.println("<Email><![CDATA[" + getEmail() + "]]></Email>");
    }

    /**
     * Href地址.
     *
     * @param req           请求
     * @param parameterList request中参数
     * @return mailto的地址，如果没有mailto前缀则添加了mailto：；如果有，则直接返回连接。
     */
    public String createURL(HttpServletRequest req, List parameterList) {
        // The prefix test ignores case: "MAILTO:info" is returned unchanged, while "info" becomes
        // "mailto:info". The address must not be null.
        if (getEmail().toLowerCase().startsWith("mailto:")) {
            return getEmail();
        } else {
            return "mailto:" + getEmail();
        }
    }
}
