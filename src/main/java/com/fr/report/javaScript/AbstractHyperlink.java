/*
 * Wraps the URL that a subclass's createURL builds in a navigation script, and stores the target
 * frame and window features that decide its form. A non-blank target frame gives a window.open
 * call carrying the frame and features; otherwise the script assigns window.location. Subclasses
 * call super.writeXML before writing their own elements, so frame and features come first. clone
 * is a shallow Object.clone.
 */
package com.fr.report.javaScript;

import com.fr.base.CodeUtils;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public abstract class AbstractHyperlink implements Hyperlink {
	private String targetFrame = "";
    private String features = "";
    
	public String getTargetFrame() {
		return targetFrame;
	}

	public String createJSContent(HttpServletRequest req, List parameterList) {
		StringBuffer contentSB = new StringBuffer();

        String url = createURL(req, parameterList);
        // A frame made only of spaces counts as blank. Example: frame "_blank" and features ""
        // give window.open('<url>','_blank',''); each of the three pieces goes through
        // CodeUtils.javascriptEncode before being placed between single quotes.
        if (targetFrame != null && !targetFrame.trim().equals("")) {
            contentSB.append("window.open('");
            contentSB.append(CodeUtils.javascriptEncode(url));
            contentSB.append("','");
            contentSB.append(CodeUtils.javascriptEncode(getTargetFrame()));
            contentSB.append("','");
            contentSB.append(CodeUtils.javascriptEncode(getFeatures()));
            contentSB.append("');");
        } else {
            contentSB.append(" window.location = '" + CodeUtils.javascriptEncode(url) + "';");
        }
        
        return contentSB.toString();
	}

	public void setTargetFrame(String targetFrame) {
		this.targetFrame = targetFrame;
	}

    /**
     * return the value of property 'features'.
     *
     * @return the value of property 'features'.
     */
    public String getFeatures() {
        return features;
    }

    /**
     * set the value of property 'features'.
     *
     * @param features string value to set to 'features' property.
     */
    public void setFeatures(String features) {
        this.features = features;
    }
    
	/**
	 * 读取 XML, 本方法未实现.
	 * 
	 * @param element
	 *            XML 元素
	 */
	public void readXML(Element element) {
	}

	/**
	 * 输出 XML,以便保存.
	 * 
	 * @param writer
	 *            输出流
	 */
	public void writeXML(PrintWriter writer) {
		// TargetFrame
        if (getTargetFrame() != null && getTargetFrame().length() > 0 && !getTargetFrame().equalsIgnoreCase("null")) {
            // Null, empty and the literal text null (in any case) are not written, so a reader
            // keeps its default empty frame or features.
            writer.println("<TargetFrame><![CDATA["
                    + getTargetFrame() + "]]></TargetFrame>");
        }

        // Features
        if (getFeatures() != null && getFeatures().length() > 0 && !getFeatures().equalsIgnoreCase("null")) {
            writer.println("<Features><![CDATA["
                    + getFeatures() + "]]></Features>");
        }
	}
	
	/**
	 * 克隆方法.
	 * 
	 * @return 克隆对象.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
