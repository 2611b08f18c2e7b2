/*
 * Holds an ordered list of named scripts, looked up by position or by the first matching name.
 * readXML clears the list and turns each child tagged NameHyperlink or NameJavaScript into a new
 * NameJavaScript. writeXML writes nothing for an empty group and otherwise writes one
 * NameJavaScriptGroup element. Cloning builds a new list of cloned entries.
 */
package com.fr.report.javaScript;

import com.fr.base.FCloneable;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p/>
 * Title: FineReport NameJavaScriptGroup
 * <p/>
 * Description: 带Name的JavaScript的List.
 * <p/>
 */

public class NameJavaScriptGroup implements Serializable, FCloneable {

	public static final String OLD_XML_TAG = "NameHyperlinkGroup";
	public static final String XML_TAG = "NameJavaScriptGroup";
	private List links = new ArrayList();

	/**
	 * 创建一个 NameJavaScriptGroup.
	 */
	public NameJavaScriptGroup() {
	}

	/**
	 * 创建一个命名为"Default"的NameJavaScriptGroup.
	 *
	 * @param javaScript 名为"Default"的JavaScript.
	 */
	public NameJavaScriptGroup(JavaScript javaScript) {
		// A single script becomes a one-entry group whose entry is named Default.
		this(new NameJavaScript("Default", javaScript));
	}

	/**
	 * 用指定命名的NameJavaScript构造一个 NameJavaScriptGroup.
	 *
	 * @param nameJavaScript 名命的JavaScript.
	 */
	public NameJavaScriptGroup(NameJavaScript nameJavaScript) {
		this(new NameJavaScript[]{nameJavaScript});
	}

	/**
	 * 用常量数组构造一个 NameJavaScriptGroup.
	 *
	 * @param links 名命的JavaScript 数组.
	 */
	public NameJavaScriptGroup(NameJavaScript[] links) {
		// The array's elements are copied into this group's own list, so later changes to the
		// array do not reach the group.
		this.links.addAll(Arrays.asList(links));
	}

	/**
	 * 分组大小
	 *
	 * @return 大小.
	 */
	public int size() {
		return links.size();
	}

	/**
	 * 返回NameJavaScript.
	 *
	 * @param index 位置.
	 * @return NameJavaScript.
	 */
	public NameJavaScript getNameHyperlink(int index) {
		return (NameJavaScript) links.get(index);
	}

	/**
	 * 返回名为name的NameJavaScript.
	 *
	 * @param name NameJavaScript的名.
	 * @return NameJavaScript.
	 */
	public NameJavaScript getNameHyperlink(String name) {
		for (int i = 0; i < links.size(); i++) {
            NameJavaScript nameHyperlink = getNameHyperlink(i);
            // A linear search that returns the first match, so entries with a repeated name cannot
            // be reached by name. It returns null when nothing matches, and it needs every entry
            // checked before the match to have a non-null name.
            if (nameHyperlink.getName().equals(name)) {
                return nameHyperlink;
            }
        }
		return null;
	}


	/**
	 * 添加NameJavaScript对象.
	 *
	 * @param link NameJavaScript对象.
	 */
	public void addNameHyperlink(NameJavaScript link) {
		links.add(link);
	}

	/**
	 * 读XML.
	 *
	 * @param element XML element.
	 */
	public void readXML(Element element) {
		// Clearing first makes reading replace the group's contents; children with any other tag
		// are ignored.
		links.clear();

		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (!(node instanceof Element)) {
				continue;
			}

			Element tmpElem = (Element) node;
			String name = tmpElem.getNodeName();
			if ("NameHyperlink".equals(name)||"NameJavaScript".equals(name))  {
				NameJavaScript nl = new NameJavaScript();
				nl.readXML(tmpElem);
				links.add(nl);
			}
		}
	}

	/**
	 * 输出 XML以便保存.
	 *
	 * @param writer 输出流
	 */
	public void writeXML(PrintWriter writer) {
        // Returning early means an empty group leaves no element at all in the output.
        if (size() == 0) {
            return;
        }

		writer.println("<NameJavaScriptGroup>");
		for (int i = 0; i < size(); i++) {
			getNameHyperlink(i).writeXML(writer);
		}
		writer.println("</NameJavaScriptGroup>");
	}

	/**
	 * 克隆 NameJavaScriptGroup
	 *
	 * @return Object 拷贝的常量组
	 * @exception CloneNotSupportedException 不支持可拷贝性
	 */
	public Object clone() throws CloneNotSupportedException {

		NameJavaScriptGroup newNameHyperlinkGroup = (NameJavaScriptGroup) super.clone();
		if (links != null) {
			// super.clone shares the list with the original, so a fresh list of cloned entries
			// keeps edits to either group from reaching the other.
			newNameHyperlinkGroup.links = new ArrayList(size());
			for (int i = 0, len = size(); i < len; i++) {
				newNameHyperlinkGroup.links.add(
                        (NameJavaScript) getNameHyperlink(i).clone());
            }
		}
        return newNameHyperlinkGroup;
	}
}
