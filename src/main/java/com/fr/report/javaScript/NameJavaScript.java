package com.fr.report.javaScript;

import com.fr.base.BaseUtils;
import com.fr.base.Nameable;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.io.xml.ReportXMLUtils;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p/>
 * Title: FineReport NameJavaScript
 * <p/>
 * Description: JavaScript,本身带Name.
 * <p/>
 */

public class NameJavaScript implements Serializable, XMLable, Nameable {
	/**
	 * Pairs a name with one JavaScript. NameJavaScriptGroup looks entries up by this name.
	 */
	private String name;
	private JavaScript javaScript;

	/**
	 * 创建一个 NameJavaScript.
	 */
	public NameJavaScript() {
	}

	/**
	 * 创建一个 NameJavaScript.
	 *
	 * @param name       名称.
	 * @param javaScript javaScript.
	 */
	public NameJavaScript(String name, JavaScript javaScript) {
		this.name = name;
		this.javaScript = javaScript;
	}

	/**
	 * 返回名称.
	 *
	 * @return NameJavaScript的名称
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置NameJavaScript的名称.
	 *
	 * @param name NameJavaScript的名称.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 返回JavaScript.
	 *
	 * @return JavaScript.
	 */
	public JavaScript getJavaScript() {
		return javaScript;
	}

	/**
	 * 设置JavaScript.
	 *
	 * @param javaScript JavaScript.
	 */
	public void setJavaScript(JavaScript javaScript) {
		this.javaScript = javaScript;
	}

	/**
	 * 读XML
	 *
	 * @param element XML element.
	 */
	public void readXML(Element element) {
		String tmpVal;
		// The name attribute is optional. Without it, the current name stays.
		if ((tmpVal = BaseUtils.getAttrValue(element, "name")) != null) {
			setName(tmpVal);
		}

		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {

			Node node = nodeList.item(i);
			if (!(node instanceof Element)) {
				continue;
			}

			Element tmpElem = (Element) node;
			String tmpName = tmpElem.getNodeName();
			// Either tag is accepted. If several are present, the last one wins.
			if ("Hyperlink".equals(tmpName) || "JavaScript".equals(tmpName)) {
				setJavaScript(ReportXMLUtils.readJavaScript(tmpElem));
			}
		}
	}

	/**
	 * 输出XML.
	 *
	 * @param writer 输出流
	 */
	public void writeXML(PrintWriter writer) {
		writer.println("<NameJavaScript name=\"" + BaseXMLUtils.xmlAttrEncode(name) + "\">");
		ReportXMLUtils.writeJavaScript(writer, javaScript);
		writer.println("</NameJavaScript>");
	}

	/**
	 * 克隆 NameJavaScript.
	 *
	 * @return Object 拷贝的内容.
	 * @exception CloneNotSupportedException 不支持可拷贝性.
	 */
	public Object clone() throws CloneNotSupportedException {
        // javaScript is cloned so edits to the copy do not reach the original. javaScript must be
        // non-null here.
        NameJavaScript nameLink = (NameJavaScript) super.clone();
        nameLink.setJavaScript((JavaScript) javaScript.clone());
        return nameLink;
	}
}
