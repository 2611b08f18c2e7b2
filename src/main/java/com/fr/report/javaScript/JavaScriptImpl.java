/*
 * Renders a user-written script as page text. Each import path becomes an FR.$import call, and
 * then the content is emitted fragment by fragment, with each [?name?] placeholder replaced by a
 * parameter value. getParameters parses the content lazily into the parameter array and the
 * rawList fragments, so createJSContent must call it before walking rawList; its parameter loop
 * does this. setContent and readXML reset that cache, and the import list and content are saved to
 * and read from XML.
 */
package com.fr.report.javaScript;

import com.fr.base.BaseUtils;
import com.fr.report.core.ParameterHelper;
import com.fr.report.parameter.Parameter;
import com.fr.util.Utils;
import com.fr.web.core.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p/>
 * Title: FineReport JavaScriptImpl
 * <p/>
 * Description: 自定义JavaScript.
 * <p/>
 */

public class JavaScriptImpl implements JavaScript {
	private List jsImportList = new ArrayList();
	private String content;

	private Parameter[] parameters = null;
	private List rawList = new ArrayList();

	/**
	 * 创建一个 JavaScriptImpl
	 */
	public JavaScriptImpl() { }

	/**
	 * 创建JavaScript内容.
	 *
	 * @param req request
	 * @param parameterList 参数
	 * @return 链接URL
	 */
	public String createJSContent(HttpServletRequest req, List parameterList) {
		StringBuffer sb = new StringBuffer();
		
		for(int i=0; i<jsImportList.size(); i++){
			String importString = (String)jsImportList.get(i);
            // Each #(servletURL) marker in an import path is replaced by the URL that WebUtils
            // builds from the current request.
            importString = Utils.replaceAllString(importString, "#(servletURL)", WebUtils.createHttpURL(req));
            
            sb.append("FR.$import('" + importString + "'" + ", 'js'); ");
        }

		Map paraNameValueMap = new HashMap();

		// Calling getParameters here parses the content at most once and fills rawList before the
		// loop below reads it. If two parameters share a name, the later value wins in the map.
		for (int i = 0; i < getParameters().length; i++) {
            paraNameValueMap.put(parameters[i].getName(), parameters[i].getValue());
        }

		for (int i = 0; i < rawList.size(); i++) {
			String value = (String) rawList.get(i);
			// Only a fragment that is wholly a placeholder is substituted. Example: in "[?area?]"
			// the text "?]" is at index 6, so substring(2, 6) gives area. If area maps to East,
			// East is appended; an unknown or null-valued name appends nothing.
			if (value.startsWith("[?") && value.endsWith("?]")) {

				// [?parameterName?]形式的参数是报表参数
				int startIndex = value.indexOf("[?");
				int endIndex = value.indexOf("?]");
				String paraName = value.substring(startIndex + 2, endIndex);

				// 修改java script中的report parameter value
				Object paraValue = paraNameValueMap.get(paraName);
				if (paraValue != null) {
					sb.append(paraValue);
				} else {
					sb.append("");
				}
			} else {
				sb.append(value.toString());
			}
		}

		return sb.toString();
	}

	/**
	 * 返回content中的参数
	 *
	 * @return 参数
	 */
	public Parameter[] getParameters() {
		// Parsed once and cached. setContent clears the cache.
		if (parameters == null) {
			// Clearing first stops fragments of earlier content from piling up when the cache is
			// rebuilt after setContent.
			rawList.clear();
			parameters = ParameterHelper.analyzeParametersFromQuery(getContent(), rawList, 7);
		}

		return parameters;
	}

	/**
	 * 添加JSImport项
	 *
	 * @return 个数.
	 */
	public int getImportListSize() {
		return this.jsImportList.size();
	}

	/**
	 * 添加指定JSImport项
	 *
	 * @param index 索引
	 * @return 指定JSimport项
	 */
	public String getJSImport(int index) {
		return (String) this.jsImportList.get(index);
	}

	/**
	 * 添加JSImport项
	 *
	 * @param jsImport 外部JS文件路径
	 */
	public void addJSImort(String jsImport) {
		this.jsImportList.add(jsImport);
	}

	/**
	 * 返回javascript内容.
	 *
	 * @return javascript内容.
	 */
	public String getContent() {
		return this.content;
	}

	/**
	 * 设置javascript内容.
	 *
	 * @param content javascript内容.
	 */
	public void setContent(String content) {
		this.content = content;
		this.parameters = null;
	}

	/**
	 * 读XML.
	 *
	 * @param element XML 元素
	 */
	public void readXML(Element element) {
		// Reading XML again replaces the imports rather than adding to them. Content changes only
		// if a Content element with a value is found, and setContent then drops the cached parse.
		jsImportList.clear();

		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (!(node instanceof Element)) {
				continue;
			}

			Element tmpElem = (Element) node;
			String name = tmpElem.getNodeName();
			if ("JSImportList".equals(name)) {
				readImportList(tmpElem);
			} else if ("Content".equals(name)) {
				String tmpVal = null;
				tmpVal = BaseUtils.getElementValue(tmpElem);
				if (tmpVal != null) {
					setContent(tmpVal);
				}
			}
		}
	}

	/**
	 * 读取JSImportList
	 *
	 * @param element xml元素.
	 */
	private void readImportList(Element element) {
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {

			Node node = nodeList.item(i);
			if (!(node instanceof Element)) {
				continue;
			}

			Element tmpElem = (Element) node;
			String name = tmpElem.getNodeName();
			if ("JSImport".equals(name)) {
				String tmpVal = null;
				tmpVal = BaseUtils.getElementValue(tmpElem);
				if (tmpVal != null) {
					// Only JSImport children that have a value are added, in document order;
					// createJSContent emits the import calls in this order.
					jsImportList.add(tmpVal);
				}
			}
		}
	}

	/**
	 * 输出XML.
	 * <p/>
	 * <p><JSImportList>
	 * <JSImport><![CDATA[地址]]></JSImport>
	 * <JSImport><![CDATA[地址]]></JSImport>
	 * </JSImportList></p>
	 * <p><Content><![CDATA[ ..... ]]></Content></p>
	 *
	 * @param writer 输出流
	 */
	public void writeXML(PrintWriter writer) {
		writer.println("<JSImportList>");
		for (int i = 0; i < jsImportList.size(); i++) {
			writer.println("<JSImport><![CDATA["
					+ getJSImport(i) + "]]></JSImport>");
		}
		writer.println("</JSImportList>");

		writer.println("<Content><![CDATA["
				+ getContent() + "]]></Content>");
	}

	/**
	 * 克隆对象.
	 *
	 * @return 克隆对象.
	 * @exception CloneNotSupportedException
	 *                没有实现克隆.
	 */
	public Object clone() throws CloneNotSupportedException {
		// The clone gets its own jsImportList and rawList, and shares parameters with the original.
		JavaScriptImpl cloned = (JavaScriptImpl) super.clone();
		cloned.jsImportList = new ArrayList(this.jsImportList);
		cloned.rawList = new ArrayList(this.rawList);
		return cloned;
	}
}
