/*
 * Runs one scheduled report job. It expands the configured reportlet parameters into one parameter
 * map per combination of table-data rows, evaluates formula parameters against the scheduled fire
 * time, and runs the report once for each map. Each run writes the chosen formats into a save
 * directory, and an info.xml index is written there at the end. Excel and PDF outputs are also
 * gathered in fileList and, when a mail-to list is set, sent as attachments to each recipient.
 * readXML and writeXML store the action name and the ReportletInfo that execute later reads
 * through getReportletInfo.
 */
package com.fr.web.schedule;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.util.ListMap;
import com.fr.data.DatasourceManager;
import com.fr.data.TableData;
import com.fr.data.core.DataUtils;
import com.fr.data.impl.TableColumn;
import com.fr.report.Report;
import com.fr.report.cellElement.Formula;
import com.fr.report.io.ExcelExporter;
import com.fr.report.io.Exporter;
import com.fr.report.io.PDFExporter;
import com.fr.report.io.TemplateExporter;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.web.Reportlet;
import com.fr.web.ReportletException;
import com.fr.web.ReportletRequest;
import com.fr.web.core.MailHelper;
import com.fr.web.core.WebUtils;
import com.fr.web.schedule.core.DateUtils;
import com.fr.web.schedule.core.ScheduleUtils;
import com.fr.web.schedule.core.ViewScheduleSavedInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.mail.MessagingException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Schedule action that exports a reportlet to files and optionally mails them, using the SMTP
 * settings it reads when constructed.
 */
public class ViewReportScheduleAction extends AbstractScheduleAction {

	/* 发件人*/
	private String fromAddress = null;
	
	/*邮件发送服务器名字*/
	private String mailHost = null;
	
	/*用户名*/
	private String user = null;
	
	/*密码*/
	private String password = null;
	
	/**
	 * Collects the Excel and PDF files exported by execute to use as mail attachments; .cpt
	 * template output is never added here.
	 */
	private List fileList = new ArrayList();
	
	/**
	 * Reads the sender, SMTP host, user and password once from the report web attributes of the
	 * config manager.
	 */
	public ViewReportScheduleAction() {
		fromAddress = FRContext.getConfigManager().getReportWebAttr().getUser();
		mailHost = FRContext.getConfigManager().getReportWebAttr().getMailHost();
		user = FRContext.getConfigManager().getReportWebAttr().getUser();
		password = FRContext.getConfigManager().getReportWebAttr().getPassword();
	}

	/**
	 * Export runs first and mailing second; any exception during export is logged and returns
	 * early, so no mail is sent for a failed export.
	 */
	public void execute(ScheduleExecutionContext executionContext) throws ScheduleExecutionException {
		Date scheduledFireTime = executionContext.getScheduledFireTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.format(scheduledFireTime);
        // This calendar carries the scheduled fire time, not the current time, into
        // dealWithFormula as $date.
        Calendar scheduleCalendar = Calendar.getInstance();
        scheduleCalendar.setTimeInMillis(scheduledFireTime.getTime());   
		Map  jobMap = executionContext.getJobMap();
		String taskName = (String)jobMap.get("TaskName");
		
		ReportletInfo reportletInfo = getReportletInfo();
		String reportPath = reportletInfo.getReporletPath();
        // Without a reportlet path there is nothing to export or mail.
        if(reportPath == null){
        	return;
        }
        try {
            Reportlet reportlet = WebUtils.initReportletFromPath(reportPath);
            if(reportlet == null){
            	FRContext.getLogger().log(Level.WARNING,
               					new StringBuffer().append("Not found reportlet: ").append(reportPath).toString());
            }
            int n = reportletInfo.getParameterCount();
            Parameter[] tmpParameters = new Parameter[n];
            for(int i = 0; i < n; ++i){
                Parameter parameter = reportletInfo.getParameter(i);
                tmpParameters[i] = parameter ;
            }
            
            // 依照参数处理tableData
            List parametersList = replaceTableColumnParameter(tmpParameters);
            for (int i = 0 ; i < parametersList.size(); i ++) {
            	Map tmpMap = (Map) parametersList.get(i);
            	dealWithFormula(tmpMap, scheduleCalendar);
            }
            
            File saveDirectory = null;
            // A null or blank save-as path makes the directory depend only on the task name,
            // action name and fire time; otherwise that path is used as the base.
            if (reportletInfo.getSaveAsPath() == null || reportletInfo.getSaveAsPath().trim().equals("")) {
            	/* 由任务调度配置传过来的saveas路径生成一个目录来保存导出后的结果*/
            	saveDirectory = ScheduleUtils.getSaveDiractoryFromTaskAction(taskName, getName(), scheduledFireTime);
            } else {
            	saveDirectory = ScheduleUtils.getSaveDirectory(reportletInfo.getSaveAsPath(), taskName, getName(), scheduledFireTime);
            }
            // Records which file names came from which parameter map, and is checked below so that
            // no file name repeats within this run.
            ViewScheduleSavedInfo viewScheduleSavedInfo = new ViewScheduleSavedInfo();
            // 对每一个参数map导出一次报表
            for (int i = 0 ; i < parametersList.size(); i ++) {
	            Map tmpMap = (Map)parametersList.get(i);
	
	            // Wraps the map so the reportlet looks up parameters by name.
	            ReportletRequest reportletRequest = new ScheduleReportletRequestImpl(tmpMap);
	            Report report= null;
				try {
					report = reportlet.createReport(reportletRequest);
				} catch (ReportletException e1) {
           			FRContext.getLogger().log(Level.WARNING,
           					new StringBuffer().append(Inter.getLocText("Not_Found_Reportlet"))
           					.append(": ").append(reportPath).toString());
				}
				// The same map is passed to execute, so the values the reportlet saw are the
				// values used for calculation.
				report = report.execute(tmpMap);
				report.getReportParameterAttr().setShowWindow(false);
				String repP = reportletInfo.getReporletPath();
				// Keeps only the file name without its folder or extension, for example
				// "/demo/sales.cpt" becomes "sales".
				repP =  repP.substring(repP.lastIndexOf("/") + 1, repP.lastIndexOf("."));
	            if(reportletInfo.isConvertToCpt() ){
	            	// Names are the base plus a millisecond timestamp. If two exports fall in the
	            	// same millisecond, the name is already recorded, so the loop sleeps 10 ms and
	            	// builds a new name until it is unused.
	            	String templateFileName = repP + DateUtils.getDate2AllIncludeSSS(new Date()) + ".cpt";
	            	while (viewScheduleSavedInfo.containTemplateFileName(templateFileName)) {
	            		try {
	            			Thread.currentThread();
							Thread.sleep(10);
						} catch (InterruptedException exp) {
							FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
						}
	            		templateFileName = repP + DateUtils.getDate2AllIncludeSSS(new Date()) + ".cpt";
	            	}
	            	viewScheduleSavedInfo.addMapTemplateFileName(tmpMap, templateFileName);
	                // The stream is closed in finally, so a failed export still releases the file
	                // handle before the outer catch logs the error.
	                OutputStream outputStream = new FileOutputStream(new File(saveDirectory, templateFileName));
	                try {
	                	Exporter xmlExporter = new TemplateExporter(outputStream);
	                	xmlExporter.exportReport(report);
	                } finally {
	                	outputStream.close();
	                }
	            }
	            // Same naming loop as the template branch; the file is also added to fileList so
	            // it can be attached.
	            if(reportletInfo.isConvertToExcel()) {
	            	
	            	String templateFileName = repP + DateUtils.getDate2AllIncludeSSS(new Date()) + ".xls";
	            	while (viewScheduleSavedInfo.containTemplateFileName(templateFileName)) {
	            		try {
	            			Thread.currentThread();
							Thread.sleep(10);
						} catch (InterruptedException exp) {
							FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
						}
	            		templateFileName = repP + DateUtils.getDate2AllIncludeSSS(new Date()) + ".xls";
	            	}
	            	viewScheduleSavedInfo.addMapTemplateFileName(tmpMap, templateFileName);
	                OutputStream outputStream = new FileOutputStream(new File(saveDirectory, templateFileName));
	                try {
	                	Exporter excelExporter = new ExcelExporter(outputStream);
	                	excelExporter.exportReport(report);
	                } finally {
	                	outputStream.close();
	                }
	                fileList.add(new File(saveDirectory, templateFileName));
	            }
	            // PDF output follows the same steps as Excel, including being added to fileList.
	            if(reportletInfo.isConvertToPdf()) {
	            	String templateFileName = repP + DateUtils.getDate2AllIncludeSSS(new Date()) + ".pdf";
	            	while (viewScheduleSavedInfo.containTemplateFileName(templateFileName)) {
	            		try {
	            			Thread.currentThread();
							Thread.sleep(10);
						} catch (InterruptedException exp) {
							FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
						}
	            		templateFileName = repP + DateUtils.getDate2AllIncludeSSS(new Date()) + ".pdf";
	            	}
	            	viewScheduleSavedInfo.addMapTemplateFileName(tmpMap, templateFileName);
	                OutputStream outputStream = new FileOutputStream(new File(saveDirectory, templateFileName));
	                try {
	                	Exporter pdfExporter = new PDFExporter(outputStream);
	                	pdfExporter.exportReport(report);
	                } finally {
	                	outputStream.close();
	                }
	                fileList.add(new File(saveDirectory, templateFileName));
	            }
            }
            // Written only after every map has been exported, so it lists every file name recorded
            // above.
            OutputStream infoOutputStream = new FileOutputStream(new File(saveDirectory, "info.xml"));
            try {
            	BaseXMLUtils.writeXMLFile(infoOutputStream, viewScheduleSavedInfo);
            } finally {
            	infoOutputStream.close();
            }
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            return;
        }
        
        // 发送邮件
        if (reportletInfo.getMailToAdd() == null || reportletInfo.getMailToAdd().trim().equals("")) {
        	return;
        }

        // The SMTP host and credentials must be set before any send call.
        MailHelper.setSMTPHost(mailHost, user, password);
        
        // Copies the collected files into the array form that the send call takes.
        File[] attchArry = new File[fileList.size()];
        for (int i = 0; i < fileList.size(); i ++) {
        	attchArry[i] = (File)fileList.get(i);
        }
        // 如果要发邮件, 发送邮件附件
        if (reportletInfo.getMailToAdd() == null || reportletInfo.getMailToAdd().trim().equals("")) {
			return;
		}
		String toAddress = reportletInfo.getMailToAdd();
		String [] adressArray = toAddress.split(",");
		for (int adrIndex = 0; adrIndex < adressArray.length; adrIndex ++) {
			adressArray[adrIndex] = adressArray[adrIndex].trim();
		}
		// Each address gets its own send with the same attachments; a MessagingException for one
		// address is logged and the remaining addresses are still tried.
		for (int adrIndex = 0; adrIndex < adressArray.length; adrIndex ++) {
			try {
				MailHelper.send(adressArray[adrIndex], fromAddress, getName(), "", attchArry);
			} catch (MessagingException e) {
				FRContext.getLogger().log(Level.WARNING, 
						e.getMessage(), e);
			}
		}
	}
	
	
	/**
	 * Only child elements are read. An Action tag supplies the name, a ReportletInfo tag is parsed
	 * into a new ReportletInfo, and other tags are ignored.
	 */
	public void readXML(Element element) {
        NodeList nodeList = element.getChildNodes();

        for(int i = 0; i < nodeList.getLength(); ++i){
            Node node = nodeList.item(i);

            if(node instanceof Element){
                Element tmpElem = (Element)node;
                String name = tmpElem.getTagName();

                if("Action".equals(name)){
                    String tmpVal;
                    if((tmpVal = BaseUtils.getAttrValue(tmpElem, "name")) != null){
                        setName(tmpVal);
                    }
                }else if("ReportletInfo".equals(name)){
                    ReportletInfo reportletInfo = new ReportletInfo();
                    reportletInfo.readXML(tmpElem);

                    setReportletInfo(reportletInfo);
                }
            }
        }
    }
	
	/**
	 * Writes the counterpart of readXML: an Action tag with the encoded name, then the
	 * ReportletInfo if one is set.
	 */
	public void writeXML(PrintWriter writer) {
        writer.println(new StringBuffer().append("<Action name=\"").
                                          append(BaseXMLUtils.xmlAttrEncode(getName())).
                                          append("\" />").toString());
        ReportletInfo reportletInfo = getReportletInfo();
        if(reportletInfo != null){
            reportletInfo.writeXML(writer);
        }
    }
	
	
	/**
	 * Request backed only by a parameter map; a name with no entry returns whatever the map
	 * returns for a missing key.
	 */
	class ScheduleReportletRequestImpl implements ReportletRequest {
        private Map map = null;

        /**
         * 构造函数        
         */
        public ScheduleReportletRequestImpl(Map map) {
            this.map = map;
        }

        public Object getParameter(String name) {
            return map.get(name);
        }
    }
	
	/**
	 * 用计算器计算parameterMap中的公式参数并替换为结果, 其中$date为调度触发时间, 公式开头的'='会被去掉
	 */
	private void dealWithFormula(Map parameterMap, Calendar scheduleCalendar) {
		// A null map is skipped, and values that are not Formula objects are left as they are.
		if (parameterMap == null) {
			return;
		}
		Iterator keyIterator = parameterMap.keySet().iterator();
		while(keyIterator.hasNext()) {
			Object keyObj = keyIterator.next();
			Object value = parameterMap.get(keyObj);
			if (value instanceof Formula) {
				Formula formula = (Formula) value;
				// A fresh calculator is used for each formula, so a variable set while evaluating
				// one formula does not carry over to the next, apart from $date.
				Calculator calculator = new Calculator();
				try {
					calculator.set("$date", scheduleCalendar.getTime());
					String fContext = formula.getContent();
					// For example "=$date" is evaluated as "$date".
					if (fContext.startsWith("=")) {
						fContext = fContext.substring(1);
					}
					Object vv = calculator.eval(fContext);
					parameterMap.put(keyObj, vv);
				} catch (Exception e) {
					// If evaluation fails, the Formula object stays in the map unchanged.
					FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
				}
			}
		}
	}
	
	/**
	 * 处理参数中有tableData的情况, 处理完后每行map要从原始的map上面复制
	 */
	private List replaceTableColumnParameter(Parameter[] parameters) {
		// Builds the cross product of table rows. For example, with a=1, x and y bound to two
		// columns of T1 (2 rows) and z bound to T2 (3 rows), the result holds 2 × 3 = 6 maps, each
		// containing a, x, y and z.
		List tableDataList = new ArrayList();
		Map intiRowMap = new ListMap();

		for (int i = 0; i < parameters.length; ++i) {
			Object value = parameters[i].getValue();
			if (!(value instanceof TableColumn)) {
				 intiRowMap.put(parameters[i].getName(), parameters[i].getValue());
			}
		}
		// The map of plain values is the single starting row that every table-row combination is
		// copied from.
		tableDataList.add(intiRowMap);

		Map tableDataParametersMap = new ListMap();
		// Groups table-column parameters by table-data name, so columns from the same table take
		// values from the same row rather than being crossed with each other.
		for (int i = 0; i < parameters.length; ++i) {
			Object value = parameters[i].getValue();
			if (value instanceof TableColumn) {
				TableColumn tableColumn = (TableColumn) value;
				if (tableDataParametersMap.containsKey(tableColumn
						.getTableDataName())) {
					List tableDataParameterList = (List) tableDataParametersMap
							.get(tableColumn.getTableDataName());
					tableDataParameterList.add(parameters[i]);
				} else {
					List tableDataParameterList = new ArrayList();
					tableDataParameterList.add(parameters[i]);
					tableDataParametersMap.put(
							tableColumn.getTableDataName(),
							tableDataParameterList);
				}
			}
		}

		Iterator tableDataNameIterator = tableDataParametersMap.keySet()
				.iterator();
		while (tableDataNameIterator.hasNext()) {
			try {
				String tableDataName = (String) tableDataNameIterator.next();
				List oldTableDataList = new ArrayList(tableDataList);
				// The previous combinations are kept in oldTableDataList, and each of them is
				// combined with every row of this table.
				tableDataList.clear();
				DatasourceManager datasourceManager = FRContext
						.getDatasourceManager();
				TableData tableData = DataUtils.getClonedTableData(
						datasourceManager, tableDataName);
				// A table with zero rows leaves the list empty; the next table's rows are then
				// added on their own through the size check below.
				for (int rowIndex = 0; rowIndex < tableData.getRowCount(); rowIndex++) {
					Map rowMap = new ListMap();
					List parameterList = (List) tableDataParametersMap
							.get(tableDataName);
					for (int listIndex = 0; listIndex < parameterList.size(); listIndex++) {
						Parameter parameter = (Parameter) parameterList
								.get(listIndex);
						int columnIndex = ((TableColumn) parameter.getValue())
								.getColumnIndex();
						rowMap.put(parameter.getName(), tableData.getValueAt(rowIndex, columnIndex));
					}
					for (int mapIndex = 0; mapIndex < oldTableDataList.size(); mapIndex++) {
						Map finalRowMap = new ListMap();
						finalRowMap.putAll((Map)oldTableDataList.get(mapIndex));
						// The row values are added after the copied map, so a table value replaces
						// an earlier entry of the same name.
						finalRowMap.putAll(rowMap);
						tableDataList.add(finalRowMap);
					}
					// 这里还要处理, 如果oldTableDataList里面本来就没有东西, 那么要用rowMap作为单独一项
					if (oldTableDataList.size() == 0) {
						tableDataList.add(rowMap);
					}
				}

				try {
					// The release failure is caught on its own, so the rows already combined above
					// are kept.
					tableData.release();
				} catch (Exception e) {
					FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
				}
			} catch (Exception e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}
		return tableDataList;
	}

}
