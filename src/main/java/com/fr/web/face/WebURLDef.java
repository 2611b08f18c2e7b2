/*
 * Stores a target URL and an optional parameter array, and builds the link by substituting the
 * servlet address and appending the parameters as a query string. readXML takes the url from the
 * WebURLAttributes element and the parameters from the Parameters element. writeXML emits those
 * same two elements after the base class output. clone gives the copy its own array of cloned
 * parameters.
 */
package com.fr.web.face;

import com.fr.base.BaseUtils;
import com.fr.base.CodeUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.util.Utils;
import com.fr.web.core.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WebURLDef extends AbstractNodeDef {
	
	/**
	 * The empty-string default lets createURI run before any URL is set; null parameters means
	 * none are appended.
	 */
	private String url = "";
	private Parameter[] parameters = null;
	
	public WebURLDef(){

	}
	
	public WebURLDef(String name){
		super.setName(name);
	}

	public String getURL() {
		return url;
	}
	
	public void setURL(String url) {
		this.url = url;
	}

	public Parameter[] getParameters() {
		return parameters;
	}
	
	public void setParameters(Parameter[] parameters) {
		this.parameters = parameters;
	}
	
	/**
	 * 核心方法,创建URL.
	 */
	public	String	createURI(HttpServletRequest req) {
		StringBuffer urlSB = new StringBuffer();
		
		//第一步,对url进行处理.
		//do:根据当前servletContext将url=$(servletURL)的都翻译掉.
		String url = getURL();
		// Every occurrence of $(servletURL) is replaced with the HTTP URL built from the request,
		// so $(servletURL)?op=x becomes that address followed by ?op=x.
		url = Utils.replaceAllString(url, "$(servletURL)", WebUtils.createHttpURL(req));
		
		//determine whether the URL has contained "?"
		boolean hasInterrogation = url.indexOf("?") != -1;
		
		urlSB.append(url);
		
		//第二步,对于toURL部分的参数进行处理,包括先将参数问号加上
		Parameter[] paras = getParameters();
		// A null or empty array leaves the URL as it stands after substitution.
		if(paras != null && paras.length > 0) {
			int pCount = paras.length;
			for(int i = 0; i < pCount; i++) {
				// The first parameter opens the query with ? only when the URL has none, so
				// page.jsp plus b=2 gives page.jsp?b=2, and page.jsp?a=1 plus b=2 gives
				// page.jsp?a=1&b=2.
				if(i == 0 && !hasInterrogation) {
					urlSB.append("?");
				} else {
					urlSB.append("&");
				}
				Parameter para = paras[i];
				// Each name and value is cjkEncoded on its own here, whereas the reportlet
				// definitions encode the whole finished string.
				urlSB.append(CodeUtils.cjkEncode(para.getName())).append("=").append(CodeUtils.cjkEncode(para.getValue().toString()));
			}
		}
		
		//返回创建URI
		return urlSB.toString();
	}

	/**
	 * 读XML文件.
	 */
	public void readXML(Element element) {
		
		super.readXML(element);
		
		NodeList nodeList = element.getChildNodes();
		int length = nodeList.getLength();
		for (int i = 0; i < length; i++)
		{
			Node node = nodeList.item(i);
			if (node instanceof Element)
			{
				Element tmpElem = (Element)node;
				String tagName = tmpElem.getTagName();
				if ("WebURLAttributes".equals(tagName))
				{
					// url
					String tmpVal;
					// A missing url attribute keeps the current value.
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "url")) != null) {
						setURL(tmpVal);
					}
				} else if ("Parameters".equals(tagName)) {
					// The whole array is replaced by the parameters read from this element.
					setParameters(ReportXMLUtils.readParameters(tmpElem));
				}
			}
		}
	}

	/**
	 * 输出XML.
	 */
	public void writeXML(PrintWriter writer) {
		
		super.writeXML(writer);
		
        writer.print("<WebURLAttributes");

        // The url attribute is written only when non-null, so a null URL produces a bare
        // WebURLAttributes element.
        if (getURL() != null) {
        	writer.print(
        			new StringBuffer()
						.append(" url=\"")
						.append(BaseXMLUtils.xmlAttrEncode(getURL()))
						.append("\"")
						.toString()
        	);
        }
        
        writer.print(" />");
        
        Parameter[] parameters = getParameters();
        ReportXMLUtils.writeParameters(writer, parameters);
	}
	
	/**
	 * 克隆.
	 */
	public Object clone() throws CloneNotSupportedException {
		
		WebURLDef newWebURLDef = (WebURLDef)super.clone();
		
		Parameter[] thisParameters = this.getParameters();
		// Each Parameter is cloned into a new array, so changes to the copy's parameters do not
		// reach this object's array.
		if(thisParameters != null) {
			Parameter[] newParameters = new Parameter[thisParameters.length];
			for(int i = 0; i < newParameters.length; i++) {
				newParameters[i] = (Parameter)thisParameters[i].clone();
			}
			newWebURLDef.setParameters(newParameters);
		}
		
		return newWebURLDef;
	}
}
