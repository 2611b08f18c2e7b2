/*
 * Holds one ReportletInfo and builds a ReportServer URL that opens it in write mode, passing its
 * path and parameters. readXML keeps the last ReportletInfo child element it finds. writeXML emits
 * the stored info after the base class output when one is present.
 */
package com.fr.web.face;

import com.fr.base.CodeUtils;
import com.fr.report.parameter.Parameter;
import com.fr.web.schedule.ReportletInfo;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 写Reportlet页面
 */
public class WriteReportletDef extends AbstractNodeDef {

	private ReportletInfo reportletInfo;
	
	public WriteReportletDef() {
	}
	
	public ReportletInfo getReportletInfo() {
		return reportletInfo;
	}
	
	public void setReportletInfo(ReportletInfo reportletInfo) {
		this.reportletInfo = reportletInfo;
	}

	public String createURI(HttpServletRequest req) {
		// With no info set, the result is an empty string rather than a server URL.
		if(reportletInfo == null) {
			return "";
		}
		
		StringBuffer urlSB = new StringBuffer();
		
		// Path P with x=1 yields ReportServer?op=write&reportlet=P&x=1; each piece is
		// component-encoded, then the whole string is cjkEncoded.
		urlSB.append("ReportServer").append("?op=write");
		
		urlSB.append("&reportlet=").append(CodeUtils.encodeURIComponent(reportletInfo.getReporletPath()));
		
		int paraCount = reportletInfo.getParameterCount();
		if(paraCount > 0) {
			for(int j = 0; j < paraCount; j++) {
				urlSB.append("&");
				Parameter para = reportletInfo.getParameter(j);
				Object value = para.getValue();
				// A parameter whose value is null contributes no name=value pair.
				if(value != null) {
					urlSB.append(CodeUtils.encodeURIComponent(para.getName())).append("=").append(CodeUtils.encodeURIComponent(para.valueToString()));
				}
			}
		}
		
		return CodeUtils.cjkEncode(urlSB.toString());
	}

	public void readXML(Element element) {
		super.readXML(element);
		
        NodeList nodeList = element.getChildNodes();
        int length = nodeList.getLength();
        for (int i = 0; i < length; i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String tagName = tmpElem.getTagName();
                if ("ReportletInfo".equals(tagName)) {
                    ReportletInfo reportletInfo = new ReportletInfo();
                    reportletInfo.readXML(tmpElem);
                    // Each matching child overwrites the previous one, so only the last
                    // ReportletInfo element is kept.
                    this.setReportletInfo(reportletInfo);
                }
            }
        }
	}

	public void writeXML(PrintWriter writer) {
		super.writeXML(writer);
		
		if(this.getReportletInfo() != null) {
			this.getReportletInfo().writeXML(writer);
		}
	}

	public Object clone() throws CloneNotSupportedException{
		// No extra copying happens here; the copy holds whatever reportletInfo reference
		// super.clone carries over.
		return super.clone();
	}
}
