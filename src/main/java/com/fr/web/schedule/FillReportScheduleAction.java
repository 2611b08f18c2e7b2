/*
 * Runs a scheduled fill of a report template. execute passes the trigger's fire time to run, which
 * reads the template named by the inherited ReportletInfo and evaluates each formula parameter
 * with $date bound to that time. It then executes the report for writing and submits every
 * contained report through its write attributes. Failures are logged rather than thrown, and
 * readXML and writeXML persist the action name and ReportletInfo as sibling elements.
 */
package com.fr.web.schedule;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.Report;
import com.fr.report.ReportWriteAttr;
import com.fr.report.WorkBook;
import com.fr.report.cellElement.Formula;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;

import java.io.PrintWriter;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 根据模板填充数据库。
 * 
 */
public class FillReportScheduleAction extends AbstractScheduleAction {

	/**
	 * 执行填充, 以调度触发时间为$date。
	 * @param context context
	 * @exception ScheduleExecutionException if an exception is thrown
	 */
	public void execute(ScheduleExecutionContext context) throws ScheduleExecutionException {
		// run never reads its scheduleTask argument, so null is passed; only the fire time in
		// milliseconds is used.
		run(null, context.getScheduledFireTime().getTime());
	}
	
	/**
	 * 执行填充。
	 * @param scheduleTask the schedule task
	 * @param currentTimeInMillis the schedule time
	 */
	public void run(ScheduleTask scheduleTask, long currentTimeInMillis) {
		
		//准备参数
    	Calendar scheduleCalendar = Calendar.getInstance();
		scheduleCalendar.setTimeInMillis(currentTimeInMillis);
		
    	ReportletInfo reportletInfo = getReportletInfo();
    	String reportPath = reportletInfo.getReporletPath();

    	if (reportPath == null) {
    		FRContext.getLogger().log(Level.WARNING, "Reporlet path is null.");
    		return;
    	}
    	
    	Map paramMap = new HashMap();  //放参数
    	Report report = null;
		try {
			//读取模板。
			report = FRContext.getCurrentEnv().readTemplateReport(reportPath);
			int parameterCount = reportletInfo.getParameterCount();
			for (int p=0; p<parameterCount; p++) {
				Parameter parameter = reportletInfo.getParameter(p);
				Object value = parameter.getValue();
				// Only Formula values are computed, while any other value, including null, goes to
				// the report as stored. For example, the formula "=$date" loses its leading "="
				// and evaluates to the fire time.
				if (value instanceof Formula) {
					Formula formula = (Formula)value;
					Calculator calculator = new Calculator();
					// If evaluation throws, value still holds the Formula object itself, so the
					// report receives it unevaluated.
					try {
						calculator.set("$date", scheduleCalendar.getTime());
						String fContext = formula.getContent();
						if (fContext.startsWith("=")) {
							fContext = fContext.substring(1);
						}
						Object vv = calculator.eval(fContext); 
						value = vv;
					} catch (Exception e) { //这里计算失败，保存默认值。
						FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
					}
				} 
	 			// A later parameter with the same name overwrites an earlier one in the map.
	 			paramMap.put(parameter.getName(), value);
			}
    		if (report == null) {
    			FRContext.getLogger().log(Level.WARNING, "Not found reportlet: " + reportPath);
    		}
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			return;
		}
		if (report == null) {
			FRContext.getLogger().log(Level.WARNING, "Not found reportlet: " + reportPath);
			return;
		}
		try {
			// The result of execute4Write replaces the template, so the filled report is what gets
			// submitted.
			report = report.execute4Write(paramMap);
			Map extraInfo = new HashMap();
			writeReportData(report, extraInfo);
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}		
	}

	/**
	 * Recurses through a WorkBook so each contained report is submitted, skipping those without
	 * write attributes. An exception from submit stops the remaining reports and is logged by run.
	 */
	private void writeReportData(Report report, Map extraInfo) throws Exception {
		if (report instanceof WorkBook) {
			WorkBook workBook = (WorkBook)report;
			for (int i = 0; i < workBook.getReportCount(); i++) {
				writeReportData(workBook.getReport(i), extraInfo);
			}
		} else if (report != null) {
			ReportWriteAttr reportWriteAttr = report.getReportWriteAttr();
			if (reportWriteAttr == null) {
				return;
			}
			reportWriteAttr.submit(report, extraInfo);
		}
	}

	public void readXML(Element element) {
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i ++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				Element tmpElement = (Element)node;
				String name = tmpElement.getTagName();

			    if ("Action".equals(name)) {
					String tmpVal = null;
			    	if ((tmpVal = BaseUtils.getAttrValue(tmpElement, "name")) != null) {
			    		setName(tmpVal);
			    	}
				} else if ("ReportletInfo".equals(name)) {
					// A fresh ReportletInfo replaces the current one before reading, so earlier
					// parameters are not carried over.
					ReportletInfo reportletInfo = new ReportletInfo();
					setReportletInfo(reportletInfo);
					reportletInfo.readXML(tmpElement);
				}
			}
		}
	}
	
	public void writeXML(PrintWriter writer) {
		writer.println("<Action name=\"" + BaseXMLUtils.xmlAttrEncode(getName()) + "\"" + " />");
	    ReportletInfo reportletInfo = getReportletInfo();
		reportletInfo.writeXML(writer);
	}
}
