/*
 * Serves the schedule-viewing pages. dealWithRequest reads the lowercased op parameter and hands
 * off to one private handler, which writes a single HTML page or fragment to the response and
 * closes the writer. The schedule op renders a day, week, month or year form for a named task and
 * action. The other ops answer the form's calls in order: first the years found in saved folder
 * names, then the weeks or months of the chosen year, then parameter dropdowns read from that
 * folder's info.xml. A handler answers -1 when the folder or file it needs is missing.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.report.core.ReportUtils;
import com.fr.web.schedule.Frequency;
import com.fr.web.schedule.FrequencyDay;
import com.fr.web.schedule.FrequencyMonth;
import com.fr.web.schedule.FrequencyWeek;
import com.fr.web.schedule.FrequencyYear;
import com.fr.web.schedule.ScheduleAction;
import com.fr.web.schedule.ScheduleManager;
import com.fr.web.schedule.ScheduleTask;
import com.fr.web.schedule.ViewReportScheduleAction;
import com.fr.web.schedule.core.ScheduleUtils;
import com.fr.web.schedule.core.ViewScheduleSavedInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 定时任务的Form表单处理
 */
public class ScheduleDealWith {
	
	private static String emptyHeaderString = "&nbsp;&nbsp;";
	
    /**
     * Every member is static, so the private constructor leaves no reason to create an instance.
     */
    private ScheduleDealWith(){

    }

    /**
     * 定时任务表单处理
     * @param req HTTP请求
     * @param res HTTP响应
     * @throws Exception 抛出异常
     */
    public static void dealWithRequest(HttpServletRequest req, HttpServletResponse res) throws Exception{
        // When op is absent the method returns without writing anything, and an op matching none
        // of the branches below also leaves the response empty.
        String op = req.getParameter("op");
        if(op == null){
            return;
        }
        // Lowercasing makes matching case-insensitive, so every literal compared below must itself
        // be lowercase or it can never match.
        op = op.toLowerCase();
        if("schedule".equals(op)){
	        openTaskAction(req, res);
        } else if("schedule_d_date".equals(op)){//服务器上查看定时任务展现
            openTaskDateAction(req, res);
        } else if("schedule_w_listyear".equals(op)) {
        	weekTask_ListYearAction(req, res);
        } else if("schedule_w_listweekbyyear".equals(op)) {
        	weekTask_ListWeekByYearAction(req, res);
        } else if("schedule_w_listparameter".equals(op)) {
        	weekTask_ListParameterAction(req, res);
        } else if("schedule_m_listyear".equals(op)){
        	monthTask_ListYearAction(req, res);
        } else if("schedule_m_listmonthbyyear".equals(op)){
        	monthTask_ListMonthByYearAction(req, res);
        } else if("schedule_m_listparameter".equals(op)){
        	monthTask_ListParameterAction(req, res);
        }else if("schedule_y_listyear".equals(op)){
        	yearTask_ListYearAction(req, res);
        }else if("schedule_y_listparameter".equals(op)) {
        	yearTask_ListParameterAction(req, res);
        }
    }

    /**
     * 展开定时任务
     * @param req HTTP请求
     * @param res HTTP响应
     * @throws Exception 抛出异常
     */
    private static void openTaskAction(HttpServletRequest req, HttpServletResponse res) throws Exception {

        String taskName = WebUtils.getHTTPRequestParameter(req, "task");
        String actionName = WebUtils.getHTTPRequestParameter(req, "action");
        // The template map carries the task and action names into whichever form template is
        // rendered, so the page can send them back on its later calls.
        Map map = WebUtils.createTemplateMap(req);
        map.put("task", taskName);
        map.put("action", actionName);

        PrintWriter writer = WebUtils.createPrintWriter(res);

        ScheduleManager scheduleManager = FRContext.getScheduleManager();

        ScheduleTask scheduleTask = scheduleManager.getScheduleTask(taskName);
        // An unknown task name is only logged, and the writer is closed with nothing written, so
        // the client receives an empty body.
        if(scheduleTask == null){
            FRContext.getLogger().log(Level.WARNING, new StringBuffer().append("No such scheduleTask named: \"").append(taskName).append("\" .").toString());
            writer.flush();
            writer.close();
            return;
        }
        ScheduleAction scheduleAction = scheduleTask.getScheduleAction(actionName);
        // A missing action, or one that is not a ViewReportScheduleAction, is only logged;
        // execution continues and the form for the task's frequency is still rendered.
        if(scheduleAction == null){
            FRContext.getLogger().log(Level.WARNING, new StringBuffer().append("No such scheduleAction named: \"").append(actionName).append("\" .").toString());
        }
        if(!(scheduleAction instanceof ViewReportScheduleAction)){
            /**
             * 如果不是ViewReportScheduleAction,说明无法直接查看定时任务
             */
            FRContext.getLogger().log(Level.WARNING, new StringBuffer().append("ScheduleAction named: \"").append(actionName).append("\" cannot be viewed.").toString());
        }

        //返回当前天
        Frequency frequency = scheduleTask.getFrequency();
        // Only the day form receives currentDay, today's date formatted as yyyy-MM-dd. A frequency
        // that is none of these four types renders no template, so only an empty flush reaches the
        // client.
        if(frequency instanceof FrequencyDay){
            Calendar calendar = Calendar.getInstance();
            map.put("currentDay", new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
            ReportUtils.dealWithTemplate("/com/fr/web/schedule/core/dayForm.html", writer, map);
        } else if(frequency instanceof FrequencyWeek){
            ReportUtils.dealWithTemplate("/com/fr/web/schedule/core/weekForm.html", writer, map);
        } else if(frequency instanceof FrequencyMonth){
            ReportUtils.dealWithTemplate("/com/fr/web/schedule/core/monthForm.html", writer, map);
        } else if(frequency instanceof FrequencyYear){
            ReportUtils.dealWithTemplate("/com/fr/web/schedule/core/yearForm.html", writer, map);
        }

        writer.flush();
        writer.close();

    }

    /**
     * 选择某一天(或某一周)，展开定时任务
     * @param req HTTP请求
     * @param res HTTP响应
     * @throws Exception 异常
     */
    private static void openTaskDateAction(HttpServletRequest req, HttpServletResponse res) throws Exception {

        String dateString = req.getParameter("fdate");
        // When the date text holds no plus sign, a plus is inserted after every occurrence of GMT
        // so that the offset carries an explicit sign before the text is parsed below.
        if(dateString.indexOf("+") == -1){
            dateString = dateString.replaceAll("GMT", "GMT+");
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The string is parsed with the lenient Date constructor. Formatting it as yyyy-MM-dd and
        // parsing it back removes the time of day, which leaves midnight local time for the
        // lookup. A failure there is logged and the untruncated date is kept.
        Date date = new Date(dateString);
        try {
            date = simpleDateFormat.parse(simpleDateFormat.format(date));
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }

        String taskName = WebUtils.getHTTPRequestParameter(req, "task");
        String actionName = WebUtils.getHTTPRequestParameter(req, "action");

        // The save directory for the chosen day or week is worked out from the task, the action
        // and the truncated date. Its info.xml decides whether any parameters can be listed.
        File saveDirectory = ScheduleUtils.getSaveDiractoryFromTaskAction(taskName,actionName,date);
        StringBuffer sBuf = new StringBuffer();
        File infoXMLFile = new File(saveDirectory,"info.xml");
        if(infoXMLFile.exists()){
            ViewScheduleSavedInfo viewScheduleSavedInfo = new ViewScheduleSavedInfo();
            try {
                // A read failure is only printed. Processing then continues with the freshly
                // constructed ViewScheduleSavedInfo, so its parameter names and values are
                // whatever that empty instance returns.
                viewScheduleSavedInfo = (ViewScheduleSavedInfo)BaseXMLUtils.readXMLFile(new FileInputStream(infoXMLFile), viewScheduleSavedInfo);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }

            // Each saved parameter becomes a label followed by a select named after the parameter,
            // with one option per saved value. Values are written raw into both the value
            // attribute and the option text.
            String[] parameterNames = viewScheduleSavedInfo.getParameterNames();
            for(int i = 0; i < parameterNames.length; i++){
                sBuf.append("<label>&nbsp;");
                sBuf.append(new StringBuffer().append(parameterNames[i]).append(":").toString());
                sBuf.append("</label>");
                sBuf.append(new StringBuffer().append("<select name=\"").append(parameterNames[i]).append("\">").toString());
                Object[] vObjs = viewScheduleSavedInfo.getParameterValues(parameterNames[i]);
                for(int j = 0; j < vObjs.length; j++){
                    sBuf.append(new StringBuffer().append("<option value=\"").append(vObjs[j]).append("\">").append(vObjs[j]).append("</option>").toString());
                }
                sBuf.append("</select>");
            }
        } else {
            //如果info.xml文件不存在,则返回-1
            sBuf.append("-1");
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.println(sBuf);
        writer.flush();
        writer.close();

    }

    /**
     * 周定时任务，列出保存文件中的所有年份
     * @param req HTTP请求
     * @param res HTTP响应
     * @throws Exception 异常
     */
    private static void weekTask_ListYearAction(HttpServletRequest req, HttpServletResponse res) throws Exception {

        String taskName = WebUtils.getHTTPRequestParameter(req, "task");
        String actionName = WebUtils.getHTTPRequestParameter(req, "action");
        File actionDirectory = ScheduleUtils.createDirectoryFromTaskNameAndActionName(taskName, actionName);
        // Week results are kept in subfolders of the action directory named year-week, and only
        // those folder names are read here.
        File weekDirectory = new File(actionDirectory, "week");
        StringBuffer sBuf = new StringBuffer();
        if(weekDirectory.exists()){
            //week文件夹存在
            List yList = new ArrayList();
            File[] listFiles = weekDirectory.listFiles();
            for(int i = 0; i < listFiles.length; i++){
                // Only names that split on a dash into exactly two parts count. For example, 10-2,
                // 10-3 and 11-1 give the years 10 and 11; a name without a dash or with two dashes
                // is skipped, and repeated years are added once.
                String[] ymStrs = listFiles[i].getName().split("-");
                if(ymStrs != null && ymStrs.length == 2 && !yList.contains(ymStrs[0])){
                    yList.add(ymStrs[0]);
                }
            }
            // The years are strings, so the sort is lexicographic: 9 would sort after 10.
            Collections.sort(yList);
            sBuf.append("<select id='fyear' name='fyear' onchange='changeYearAjax();'>");
            for(int i = 0; i < yList.size(); i++){
                Object yObj = yList.get(i);
                // The last entry after sorting is preselected, so the client's follow-up call for
                // weeks starts from the greatest year in string order.
                if(i == yList.size()-1){
                    sBuf.append(new StringBuffer().append("<option value='").append(yObj).append("' selected='selected'>").append(yObj).append("</option>").toString());
                } else {
                    sBuf.append(new StringBuffer().append("<option value='").append(yObj).append("'>").append(yObj).append("</option>").toString());
                }
            }
            sBuf.append("</select>");
        } else {
            //如果week文件夹不存在,则返回-1
            sBuf.append("-1");
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.println(sBuf);
        writer.flush();
        writer.close();
    }

    /**
     * 周定时任务,依据年份列出该年的所有星期.
     * @param req HTTP请求
     * @param res HTTP响应
     * @throws Exception 异常
     */
    private static void weekTask_ListWeekByYearAction(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String taskName = WebUtils.getHTTPRequestParameter(req, "task");
        String actionName = WebUtils.getHTTPRequestParameter(req, "action");
        String selectedYear = WebUtils.getHTTPRequestParameter(req, "fyear");
        File actionDirectory = ScheduleUtils.createDirectoryFromTaskNameAndActionName(taskName, actionName);
        File weekDirectory = new File(actionDirectory, "week");
        StringBuffer sBuf = new StringBuffer();
        if(weekDirectory.exists()){
            List wList = new ArrayList();
            File[] listFiles = weekDirectory.listFiles();
            for(int i = 0; i < listFiles.length; i++){
                String[] ymStrs = listFiles[i].getName().split("-");
                // Only folders whose year part equals the requested fyear contribute, and each
                // contributes its week part. A year with no folders yields an empty select, not
                // -1.
                if(ymStrs != null && ymStrs.length == 2 && ComparatorUtils.equals(ymStrs[0],selectedYear)){
                    wList.add(ymStrs[1]);
                }
            }
            // Week parts are also sorted as strings, so a week 10 sorts before a week 9, and the
            // last one in that order is preselected.
            Collections.sort(wList);
            sBuf.append("<select id='fweek' name='fweek' onchange='changeYearWeekAjax();'>");
            for(int i = 0; i < wList.size(); i++){
                Object wObj = wList.get(i);
                if(i == (wList.size()-1)){
                    sBuf.append(new StringBuffer().append("<option value='").append(wObj).append("' selected='selected'>").append(wObj).append("</option>").toString());
                } else {
                    sBuf.append(new StringBuffer().append("<option value='").append(wObj).append("'>").append(wObj).append("</option>").toString());
                }
            }
            sBuf.append("</select>");
        } else {
            //如果week文件夹不存在,则返回-1
            sBuf.append("-1");
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.println(sBuf);
        writer.flush();
        writer.close();
    }

    /**
     * 周定时任务,依据年和星期参数,列出该参数下所选参数输入框
     * @param req HTTP请求
     * @param res HTTP响应
     * @throws Exception 异常
     */
    private static void weekTask_ListParameterAction(HttpServletRequest req, HttpServletResponse res) throws Exception {

        String taskName = WebUtils.getHTTPRequestParameter(req, "task");
        String actionName = WebUtils.getHTTPRequestParameter(req, "action");
        String selectedYear = WebUtils.getHTTPRequestParameter(req, "fyear");
        String selectedWeek = WebUtils.getHTTPRequestParameter(req, "fweek");
        File actionDirectory = ScheduleUtils.createDirectoryFromTaskNameAndActionName(taskName, actionName);
        File weekDirectory = new File(actionDirectory, "week");
        // The folder is rebuilt from the client's fyear and fweek as year-week, the same shape the
        // listing methods split apart.
        File saveDirectory = new File(weekDirectory, new StringBuffer().append(selectedYear).append("-").append(selectedWeek).toString());
        StringBuffer sBuf = new StringBuffer();
        File infoXMLFile = new File(saveDirectory,"info.xml");
        // The canonical-path check comes first, so a year or week value such as .. that resolves
        // outside the week directory yields -1 without any file being opened.
        if(isInsideDirectory(weekDirectory, saveDirectory) && infoXMLFile.exists()){
            ViewScheduleSavedInfo viewScheduleSavedInfo = new ViewScheduleSavedInfo();
            try {
                viewScheduleSavedInfo = (ViewScheduleSavedInfo)BaseXMLUtils.readXMLFile(new FileInputStream(infoXMLFile), viewScheduleSavedInfo);
            } catch(IOException ioe){
                ioe.printStackTrace();
            }

            String[] parameterNames = viewScheduleSavedInfo.getParameterNames();
            for(int i = 0; i < parameterNames.length; i++){
                sBuf.append("<label>&nbsp;");
                sBuf.append(new StringBuffer().append(parameterNames[i]).append(":").toString());
                sBuf.append("</label>");
                sBuf.append(new StringBuffer().append("<select name=\"").append(parameterNames[i]).append("\">").toString());
                Object[] vObjs = viewScheduleSavedInfo.getParameterValues(parameterNames[i]);
                for(int j = 0; j < vObjs.length; j++){
                    sBuf.append(new StringBuffer().append("<option value=\"").append(vObjs[j]).append("\">").append(vObjs[j]).append("</option>").toString());
                }
                sBuf.append("</select>");
            }
        } else {
            //如果info.xml文件不存在,则返回-1
            sBuf.append("-1");
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.println(sBuf);
        writer.flush();
        writer.close();
    }
    
    /**
     * 月定时任务，列出保存文件中的所有年份
     * @param req HTTP请求
     * @param res HTTP响应
     * @throws Exception 异常
     */
    private static void monthTask_ListYearAction(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		String taskName = WebUtils.getHTTPRequestParameter(req, "task");
		String actionName = WebUtils.getHTTPRequestParameter(req, "action");
		File actionDirectory = ScheduleUtils
				.createDirectoryFromTaskNameAndActionName(taskName, actionName);
		// Month results are laid out in the same way as week results, in folders named year-month
		// under a month subfolder, and are split the same way.
		File monthDirectory = new File(actionDirectory, "month");
		StringBuffer sBuf = new StringBuffer();
		if(monthDirectory.exists()){
			//month文件夹存在
			List yList = new ArrayList();
			File[] listFiles = monthDirectory.listFiles();
			for(int i = 0; i < listFiles.length; i++){
				String[] ymStrs = listFiles[i].getName().split("-");
				if(ymStrs != null && ymStrs.length == 2 && !yList.contains(ymStrs[0])){
					yList.add(ymStrs[0]);
				}
			}
			// Years sort as strings, and the last one is preselected, as in the week listing.
			Collections.sort(yList);
			sBuf.append("<select id='fyear' name='fyear' onchange='changeYearAjax();'>");
			for(int i = 0; i < yList.size(); i++){
				Object yObj = yList.get(i);
				if(i == yList.size()-1){
					sBuf.append(new StringBuffer().append("<option value='").append(yObj).append("' selected='selected'>").append(yObj).append("</option>").toString());
				} else {
					sBuf.append(new StringBuffer().append("<option value='").append(yObj).append("'>").append(yObj).append("</option>").toString());
				}
			}
			sBuf.append("</select>");
		} else {
			//如果month文件夹不存在,则返回-1
			sBuf.append("-1");
		}
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.println(sBuf);
		writer.flush();
		writer.close();
	}
    
    /**
     * 月定时任务，列出所选年份保存文件中的所有月份
     * @param req HTTP请求
     * @param res HTTP响应
     * @throws Exception 异常
     */
    private static void monthTask_ListMonthByYearAction(
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		String taskName = WebUtils.getHTTPRequestParameter(req, "task");
		String actionName = WebUtils.getHTTPRequestParameter(req, "action");
		String selectedYear = WebUtils.getHTTPRequestParameter(req, "fyear");
		File actionDirectory = ScheduleUtils
				.createDirectoryFromTaskNameAndActionName(taskName, actionName);
		File monthDirectory = new File(actionDirectory, "month");
		StringBuffer sBuf = new StringBuffer();
		if(monthDirectory.exists()){
			List mList = new ArrayList();
			File[] listFiles = monthDirectory.listFiles();
			for(int i = 0; i < listFiles.length; i++){
				String[] ymStrs = listFiles[i].getName().split("-");
				// Only folders whose year part equals fyear contribute their month part. A year
				// with no matching folder yields an empty select rather than -1.
				if(ymStrs != null && ymStrs.length == 2 && ComparatorUtils.equals(ymStrs[0],selectedYear)){
					mList.add(ymStrs[1]);
				}
			}
			// Month parts sort lexicographically too, so 10 comes before 9, and the last in that
			// order is preselected.
			Collections.sort(mList);
			sBuf.append("<select id='fmonth' name='fmonth' onchange='changeYearMonthAjax();'>");
			for(int i = 0; i < mList.size(); i++){
				Object mObj = mList.get(i);
				if(i == (mList.size()-1)){
					sBuf.append(new StringBuffer().append("<option value='").append(mObj).append("' selected='selected'>").append(mObj).append("</option>").toString());
				} else {
					sBuf.append(new StringBuffer().append("<option value='").append(mObj).append("'>").append(mObj).append("</option>").toString());
				}
			}
			sBuf.append("</select>");
		} else {
			//如果month文件夹不存在,则返回-1
			sBuf.append("-1");
		}
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.println(sBuf);
		writer.flush();
		writer.close();
	}
    
    /**
     * 月定时任务，列出某个保存文件中所有的参数
     * @param req HTTP请求
     * @param res HTTP响应
     * @throws Exception 异常
     */
    private static void monthTask_ListParameterAction(
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		String taskName = WebUtils.getHTTPRequestParameter(req, "task");
		String actionName = WebUtils.getHTTPRequestParameter(req, "action");
		String selectedYear = WebUtils.getHTTPRequestParameter(req, "fyear");
		String selectedMonth = WebUtils.getHTTPRequestParameter(req, "fmonth");
		File actionDirectory = ScheduleUtils.createDirectoryFromTaskNameAndActionName(taskName, actionName);
		File monthDirectory = new File(actionDirectory, "month");
		// The folder name is rebuilt from fyear and fmonth as year-month and then confined to the
		// month directory before info.xml is read.
		File saveDirectory = new File(monthDirectory, new StringBuffer().append(selectedYear).append("-").append(selectedMonth).toString());
		StringBuffer sBuf = new StringBuffer();
		File infoXMLFile = new File(saveDirectory,"info.xml");
		// A value that resolves outside the month directory, or a folder without info.xml,
		// produces the -1 sentinel.
		if(isInsideDirectory(monthDirectory, saveDirectory) && infoXMLFile.exists()){
			ViewScheduleSavedInfo viewScheduleSavedInfo = new ViewScheduleSavedInfo();
			try {
				viewScheduleSavedInfo = (ViewScheduleSavedInfo)BaseXMLUtils.readXMLFile(new FileInputStream(infoXMLFile), viewScheduleSavedInfo);
			} catch(IOException ioe){
				ioe.printStackTrace();
			}
			
			String[] parameterNames = viewScheduleSavedInfo.getParameterNames();
			for(int i = 0; i < parameterNames.length; i++){
				sBuf.append("<label>&nbsp;");
				sBuf.append(new StringBuffer().append(parameterNames[i]).append(":").toString());
				sBuf.append("</label>");
				sBuf.append(new StringBuffer().append("<select name=\"").append(parameterNames[i]).append("\">").toString());
				Object[] vObjs = viewScheduleSavedInfo.getParameterValues(parameterNames[i]);
				for(int j = 0; j < vObjs.length; j++){
					sBuf.append(new StringBuffer().append("<option value=\"").append(vObjs[j]).append("\">").append(vObjs[j]).append("</option>").toString());
				}
				sBuf.append("</select>");
			}
		} else {
			//如果info.xml文件不存在,则返回-1
			sBuf.append("-1");
		}
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.println(sBuf);
		writer.flush();
		writer.close();
	}
	
	/**
	 * 年定时任务，列出某个保存文件中所有的年份
	 * @param req HTTP请求
	 * @param res HTTP响应
	 * @throws Exception 异常
	 */
	private static void yearTask_ListYearAction(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		String taskName = WebUtils.getHTTPRequestParameter(req, "task");
		String actionName = WebUtils.getHTTPRequestParameter(req, "action");
		File actionDirectory = ScheduleUtils
				.createDirectoryFromTaskNameAndActionName(taskName, actionName);
		// Yearly results use one folder per year under a year subfolder, with no dash-separated
		// part.
		File yearDirectory = new File(actionDirectory, "year");
		StringBuffer sBuf = new StringBuffer();
		if(yearDirectory.exists()){
			//year文件夹存在
			List yList = new ArrayList();
			File[] listFiles = yearDirectory.listFiles();
			for(int i = 0; i < listFiles.length; i++){
				// Every entry name is taken whole, with no dash check, so any file or folder in
				// the year directory shows up as a year.
				if(!yList.contains(listFiles[i].getName())){
					yList.add(listFiles[i].getName());
				}
			}
			Collections.sort(yList);
			sBuf.append("<select id='fyear' name='fyear' onchange='changeYearAjax();'>");
			for(int i = 0; i < yList.size(); i++){
				Object yObj = yList.get(i);
				if(i == yList.size()-1){
					sBuf.append(new StringBuffer().append("<option value='").append(yObj).append("' selected='selected'>").append(yObj).append("</option>").toString());
				} else {
					sBuf.append(new StringBuffer().append("<option value='").append(yObj).append("'>").append(yObj).append("</option>").toString());
				}
			}
			sBuf.append("</select>");
		} else {
			//如果year文件夹不存在,则返回-1
			sBuf.append("-1");
		}
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.println(sBuf);
		writer.flush();
		writer.close();
	}
    
	 /**
     * 年定时任务,依据年份,列出该年参数
     * @param req HTTP请求
     * @param res HTTP响应
     * @throws Exception 异常
     */
    private static void yearTask_ListParameterAction(
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		String taskName = WebUtils.getHTTPRequestParameter(req, "task");
		String actionName = WebUtils.getHTTPRequestParameter(req, "action");
		String selectedYear = WebUtils.getHTTPRequestParameter(req, "fyear");
		File actionDirectory = ScheduleUtils.createDirectoryFromTaskNameAndActionName(taskName, actionName);
		File yearDirectory = new File(actionDirectory, "year");
		// Here fyear alone names the folder, and the containment check below keeps it inside the
		// year directory.
		File saveDirectory = new File(yearDirectory,selectedYear);
		StringBuffer sBuf = new StringBuffer();
		File infoXMLFile = new File(saveDirectory,"info.xml");
		// Parameters are listed only when the folder lies inside the year directory and has an
		// info.xml; otherwise the answer is -1.
		if(isInsideDirectory(yearDirectory, saveDirectory) && infoXMLFile.exists()){
			ViewScheduleSavedInfo viewScheduleSavedInfo = new ViewScheduleSavedInfo();
			try {
				viewScheduleSavedInfo = (ViewScheduleSavedInfo)BaseXMLUtils.readXMLFile(new FileInputStream(infoXMLFile), viewScheduleSavedInfo);
			} catch(IOException ioe){
				ioe.printStackTrace();
			}
			
			String[] parameterNames = viewScheduleSavedInfo.getParameterNames();
			for(int i = 0; i < parameterNames.length; i++){
				sBuf.append("<label>&nbsp;");
				sBuf.append(new StringBuffer().append(parameterNames[i]).append(":").toString());
				sBuf.append("</label>");
				sBuf.append(new StringBuffer().append("<select name=\"").append(parameterNames[i]).append("\">").toString());
				Object[] vObjs = viewScheduleSavedInfo.getParameterValues(parameterNames[i]);
				for(int j = 0; j < vObjs.length; j++){
					sBuf.append(new StringBuffer().append("<option value=\"").append(vObjs[j]).append("\">").append(vObjs[j]).append("</option>").toString());
				}
				sBuf.append("</select>");
			}
		} else {
			//如果info.xml文件不存在,则返回-1
			sBuf.append("-1");
		}
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.println(sBuf);
		writer.flush();
		writer.close();
	}

	/**
	 * Both paths are made canonical, resolving .. and symbolic links, before comparing. The base
	 * gets a trailing separator, so a sibling such as weekX does not count as inside week, and the
	 * base directory itself also returns false. Canonicalization errors propagate as IOException.
	 */
	private static boolean isInsideDirectory(File directory, File file) throws IOException {
		String basePath = directory.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}

}
