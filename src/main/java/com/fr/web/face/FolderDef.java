package com.fr.web.face;

import com.fr.base.BaseUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * @ClassName FolderDef
 * @Description 目录节点: 本身不链接到任何地址, 只把子节点归在一起.
 **/
public class FolderDef extends AbstractNodeDef {

	/**
	 * 作为顶层节点时是否在门户里显示.
	 */
	private boolean show = true;

	public FolderDef() {
	}

	public boolean isShow() {
		return show;
	}

	/**
	 * 目录没有链接地址, 打开的是它的子节点.
	 */
	public String createURI(HttpServletRequest req) {
		// This returns an empty string, not null.
		return "";
	}

	/**
	 * The superclass reads Attributes and RoleNames; this reads only FolderAttributes.
	 */
	public void readXML(Element element) {
		super.readXML(element);

		NodeList nodeList = element.getChildNodes();
		for (int i = 0, n = nodeList.getLength(); i < n; i++) {
			Node node = nodeList.item(i);
			if (!(node instanceof Element)) {
				// 元素节点才读.
				continue;
			}
			Element tmpElem = (Element) node;
			if ("FolderAttributes".equals(tmpElem.getTagName())) {
				String tmpVal;
				// An absent attribute keeps the folder shown.
				if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "show")) != null) {
					// Only "true", ignoring case, gives true. Any other text, such as "yes", hides
					// the folder. When there are several FolderAttributes, the last one wins.
					this.show = Boolean.valueOf(tmpVal).booleanValue();
				}
			}
		}
	}

	public void writeXML(PrintWriter writer) {
		super.writeXML(writer);

		// Only a hidden folder needs the attribute; readXML defaults to shown.
		writer.print("<FolderAttributes");
		if (!this.isShow()) {
			// This always writes show="false", since it runs only for a hidden folder.
			writer.print(" show=\"" + this.isShow() + "\"");
		}
		writer.print(" />");
	}
}
