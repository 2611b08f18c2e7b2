/*
 * Holds an ordered list of ReportletInfo entries, each a reportlet path with its parameters, and
 * turns them into a ReportServer query string. readXML appends one entry per ReportletInfo child
 * element after the base class reads its own part. writeXML emits the entries in list order after
 * the base output, so a round trip keeps their order. createURI picks a single-reportlet form for
 * one entry and a bracketed list form for several, and it never reads the request argument.
 */
package com.fr.web.face;

import com.fr.base.CodeUtils;
import com.fr.report.parameter.Parameter;
import com.fr.web.schedule.ReportletInfo;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ViewReportletDef extends AbstractNodeDef {
	
	/**
	 * Raw list whose accessors all cast to ReportletInfo, so only ReportletInfo objects may be
	 * added or set here.
	 */
	private java.util.List reportletInfoList;
	
	public ViewReportletDef() {
		reportletInfoList = new ArrayList();
	}
	
	public int getReportletInfoCount() {
		return reportletInfoList.size();
	}
	
	/**
	 * An index outside 0..count-1 throws from the list; setReportletInfo behaves the same way.
	 */
	public ReportletInfo getReportletInfo(int index) {
		return (ReportletInfo)reportletInfoList.get(index);
	}
	
	public void addReportletInfo(ReportletInfo reportletInfo) {
		this.reportletInfoList.add(reportletInfo);
	}
	
	public void setReportletInfo(int index, ReportletInfo reportletInfo) {
		reportletInfoList.set(index, reportletInfo);
	}
	
	public void clearReportletInfos() {
		reportletInfoList.clear();
	}
	
	/**
	 * 创建URI
	 */
	public String createURI(HttpServletRequest req) {
		
		StringBuffer urlSB = new StringBuffer();
		
		int riCount = getReportletInfoCount();
		// With no entries nothing is appended, and the result is cjkEncode applied to an empty
		// buffer.
		if(riCount > 0) {
			
			urlSB.append("ReportServer").append("?");
			// One entry gives plain query pairs: path P with parameter x=1 yields
			// ReportServer?reportlet=P&x=1, each name, value and path passed through
			// encodeURIComponent first.
			if(riCount == 1) {
				
				ReportletInfo rInfo = getReportletInfo(0);
				urlSB.append("reportlet=").append(CodeUtils.encodeURIComponent(rInfo.getReporletPath()));
				
				int paraCount = rInfo.getParameterCount();
				if(paraCount > 0) {
					
					for(int j = 0; j < paraCount; j++) {
						urlSB.append("&");
						Parameter para = rInfo.getParameter(j);
						urlSB.append(CodeUtils.encodeURIComponent(para.getName())).append("=").append(CodeUtils.encodeURIComponent(para.valueToString()));
					}
				}
				
			} else {
				
				// Several entries give reportlets=({reportlet:P1,x:1},{reportlet:P2}); the comma
				// is added only before entries after the first, so separators fall between
				// entries.
				urlSB.append("reportlets=");
				urlSB.append("(");
				for(int i = 0; i < riCount; i++) {
					
					ReportletInfo rInfo = getReportletInfo(i);
					
					if (i != 0) {
						urlSB.append(",");
					}
					
					urlSB.append("{reportlet:").append(CodeUtils.encodeURIComponent(rInfo.getReporletPath()));
					
					int paraCount = rInfo.getParameterCount();
					if(paraCount > 0) {
						
						for(int j = 0; j < paraCount; j++) {
							// Inside an entry's braces, parameters follow the path as
							// comma-separated name:value pairs.
							urlSB.append(",");
							Parameter para = rInfo.getParameter(j);
							urlSB.append(CodeUtils.encodeURIComponent(para.getName())).append(":").append(CodeUtils.encodeURIComponent(para.valueToString()));
						}
						
					}
					
					urlSB.append("}");
				}
				urlSB.append(")");
			}
		}
		
		// The assembled string, whose pieces are already component-encoded, goes through cjkEncode
		// once more as a whole.
		return CodeUtils.cjkEncode(urlSB.toString());
	}

	/**
	 * 读取XML
	 */
	public void readXML(Element element) {
		// The base class reads its own part of the element before the ReportletInfo children are
		// scanned.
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
                    // Entries are appended, so reading into an instance that already has entries
                    // keeps them; call clearReportletInfos first to replace them.
                    this.addReportletInfo(reportletInfo);
                }
            }
        }
		
	}

	/**
	 * 输出XML
	 */
	public void writeXML(PrintWriter writer) {
		super.writeXML(writer);
		
		int reportletInfoCount = this.getReportletInfoCount();
        // Entries are written in list order after the base output, which is the order readXML
        // restores.
        for(int i = 0; i < reportletInfoCount; i++) {
            ReportletInfo reportletInfo = this.getReportletInfo(i);
            reportletInfo.writeXML(writer);
        }		
	}

	/**
	 * 克隆
	 */
	public Object clone() throws CloneNotSupportedException{
		// The copy gets its own reportletInfoList, holding the same ReportletInfo entries.
		ViewReportletDef cloned = (ViewReportletDef)super.clone();
		cloned.reportletInfoList = new ArrayList(this.reportletInfoList);
		return cloned;
	}
}
