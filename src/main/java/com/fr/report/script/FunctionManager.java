package com.fr.report.script;

import com.fr.base.BaseUtils;
import com.fr.base.XMLFileManager;
import com.fr.base.core.BaseXMLUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 自定义函数的管理器, read from functions.xml:
 * 
 * <pre>
 * &lt;FunctionManager&gt;
 *   &lt;Function name="MYFUNC" class="com.example.MyFunc"/&gt;
 * &lt;/FunctionManager&gt;
 * </pre>
 * 
 * Each entry gives a function name and the class (a Function with a public no-argument
 * constructor) that formulas reach by that name. Names are matched ignoring case. A built-in
 * function of the same name comes first.
 */
public class FunctionManager extends XMLFileManager {
	// 大写的函数名 -> 类名
	private Map functionClassMap = new LinkedHashMap();

	public FunctionManager() {
	}

	/**
	 * @param name 函数名
	 * @return 该名字的自定义函数的类名, 没有时为null
	 */
	public String getFunctionClassName(String name) {
		// Names are stored upper-cased, so the lookup upper-cases too. A null name gives null.
		return name == null ? null : (String) functionClassMap.get(name.toUpperCase());
	}

	public void readXML(Element element) {
		// Cleared first, so reading again replaces the earlier entries instead of adding to them.
		functionClassMap.clear();
		NodeList nodeList = element.getChildNodes();
		for (int i = 0, n = nodeList.getLength(); i < n; i++) {
			Node node = nodeList.item(i);
			if (!(node instanceof Element)) {
				continue;
			}
			Element tmpElem = (Element) node;
			if ("Function".equals(tmpElem.getTagName())) {
				String name = BaseUtils.getAttrValue(tmpElem, "name");
				String className = BaseUtils.getAttrValue(tmpElem, "class");
				// An entry missing either attribute is skipped. A later entry of the same name
				// replaces the class but keeps the first entry's place.
				if (name != null && className != null) {
					// Both sides are trimmed, and the name upper-cased, so " myFunc " and "MYFUNC"
					// are the same function.
					functionClassMap.put(name.trim().toUpperCase(), className.trim());
				}
			}
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.println("<FunctionManager>");
		for (Iterator it = functionClassMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			// Names are written upper-cased, so reading this output back gives the same map.
			writer.println("<Function name=\"" + BaseXMLUtils.xmlAttrEncode((String) entry.getKey())
					+ "\" class=\"" + BaseXMLUtils.xmlAttrEncode((String) entry.getValue()) + "\"/>");
		}
		writer.println("</FunctionManager>");
	}
}
