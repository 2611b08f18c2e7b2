/*
 * Produces a Report for a request in one of two ways: normally it loads the template at the
 * constructor's path from the current environment, but when the request carries a _schedule
 * parameter it rebuilds output that a schedule task saved earlier. For the scheduled case it looks
 * up the task and action by name, turns the task's frequency and the request's date parameters
 * into a date, and uses the three to find a save directory whose info.xml names the stored
 * template. isInDirectory keeps that template inside the save directory.
 */
package com.fr.web;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.WorkSheet;
import com.fr.report.io.TemplateImporter;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;

/**
 * <p>
 * Title: Report Filler。
 * </p>
 * <p>
 * Description: 模板报表类，包括操作一般的模板报表和对定时服务生成的模板报表进行处理，返回一张重报表
 * 对象，包含报表模板和数据集信息。
 * </p>
 */
public class TemplateReportlet implements Reportlet {

    /**
     * Template path read by the current environment when the request is not a scheduled one; the
     * _schedule branch ignores it.
     */
    private String reportPath;

    public TemplateReportlet(String reportPath) {
        this.reportPath = reportPath;
    }

    /**
     * 通过报表路径获取报表对象。
     *
     * @return 返回报表对象。
     *
     * */
    public Report createReport(ReportletRequest req) throws ReportletException {
        //_schedule = true 表示从定时调度跳转过来
        Object isSchedule = (Object) req.getParameter("_schedule");
        // Presence alone selects the scheduled branch, so any value, even an empty string, counts.
        if (isSchedule != null) {
            Report report = null;
            //获取要作为定时调度的任务任务名
            String taskName = (String) req.getParameter("task");
            //获取具体操作名.
            String actionName = (String) req.getParameter("action");
            ScheduleManager scheduleManager = FRContext.getScheduleManager();
            ScheduleTask scheduleTask = scheduleManager.getScheduleTask(taskName);
            // An unknown task name stops here with a ReportletException, while a missing or
            // non-viewable action below only logs a warning and processing continues.
            if (scheduleTask == null) {
                FRContext.getLogger().log(Level.WARNING,
                                          taskName + ":" + Inter.getLocText("This_ScheduleTask_Is_Not_Exsit") + ".");
                throw new ReportletException(taskName + ":" + Inter.getLocText("This_ScheduleTask_Is_Not_Exsit"));
            }
            ScheduleAction scheduleAction = scheduleTask.getScheduleAction(actionName);
            if (scheduleAction == null) {
                FRContext.getLogger().log(Level.WARNING,
                                          actionName + ":" + Inter.getLocText("This_ScheduleAction_Is_Not_Exsit") + ".");
            }
            if (!(scheduleAction instanceof ViewReportScheduleAction)) {
                FRContext.getLogger().log(Level.WARNING,
                                          actionName + ":" + Inter.getLocText("This_ScheduleAction_Cannot_Be_Viewed") + ".");
            }
            Frequency frequency = scheduleTask.getFrequency();
            // Stays null when the frequency is none of the four handled kinds or a parse fails,
            // and is passed on as is to the save-directory lookup.
            Date date = null;
            //获取相应频率条件下的时间date.
            if (frequency instanceof FrequencyDay) {
                String dateString = (String) req.getParameter("fdate");
                date = new Date(dateString);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // Formatting to yyyy-MM-dd and parsing back drops the time of day, leaving
                    // midnight of the same day in the default time zone.
                    date = simpleDateFormat.parse(simpleDateFormat.format(date));
                } catch (Exception e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            } else if (frequency instanceof FrequencyWeek) {
                String yearString = (String) req.getParameter("fyear");
                String weekString = (String) req.getParameter("fweek");
                try {
                    date = new SimpleDateFormat("yyyy").parse(yearString);
                    Calendar calendar = Calendar.getInstance();
                    // Week n starts (n - 1) * 7 days after midnight of the first day of the year,
                    // so fweek 3 gives 14 days later. The whole product is long arithmetic because
                    // Long.parseLong returns a long, so the millisecond count does not overflow
                    // int.
                    calendar.setTimeInMillis(date.getTime() + (Long.parseLong(weekString) - 1) * 7 * 24 * 60 * 60 * 1000);
                    date = calendar.getTime();
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            } else if (frequency instanceof FrequencyMonth) {
                String yearString = (String) req.getParameter("fyear");
                String monthString = (String) req.getParameter("fmonth");
                try {
                    // Parsing fyear-fmonth with yyyy-MM yields the first day of that month at
                    // midnight.
                    date = new SimpleDateFormat("yyyy-MM").parse(yearString + "-" + monthString);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            } else if (frequency instanceof FrequencyYear) {
                String yearString = (String) req.getParameter("fyear");
                try {
                    date = new SimpleDateFormat("yyyy").parse(yearString);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
            File saveDirectory = ScheduleUtils.getSaveDiractoryFromTaskAction(taskName, actionName, date);
            //此xml文件在定时任务运行后生成
            File infoXMLFile = new File(saveDirectory,"info.xml");
            //服务器上有已操作过的文件
            if(infoXMLFile.exists()){
                ViewScheduleSavedInfo viewScheduleSavedInfo = new ViewScheduleSavedInfo();
                try {
                    // If reading fails, the freshly created empty info object is kept and used
                    // below.
                    viewScheduleSavedInfo = (ViewScheduleSavedInfo) BaseXMLUtils.readXMLFile(new FileInputStream(infoXMLFile), viewScheduleSavedInfo);
                } catch (Exception ioe) {
                    ioe.printStackTrace();
                }
                //用户选择的输出格式
                String templateFileName = viewScheduleSavedInfo.getTemplateFileName(req);
                File reportFile = new File(BaseCoreUtils.pathJoin(new String[]{saveDirectory.getPath() , templateFileName}));
                // The template name comes from the saved info and the request, so the resolved
                // file must both exist and lie inside the save directory; a name such as
                // ../other.cpt resolves outside it and is rejected with Not_Found_XML_File.
                if (!isInDirectory(saveDirectory, reportFile) || !reportFile.exists()) {
                    throw new ReportletException(Inter.getLocText("Not_Found_XML_File"));
                }
                try {
                    TemplateImporter templateImporter = new TemplateImporter(reportFile);
                    report = templateImporter.generateReport();
                } catch (Exception e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    throw new ReportletException(e.getMessage());
                }
            }else{
                // Without info.xml there is no saved output for that task, action and date, so a
                // one-cell sheet reading No Report at row 0, column 0 is returned instead.
                report = new WorkSheet();
                report.addCellElement(new CellElement(0, 0, "No Report"));
            }
            // Applied to both the imported and the placeholder report before returning.
            report.getReportParameterAttr().setShowWindow(false);
            return report;
        } else {
            try {
                return FRContext.getCurrentEnv().readTemplateReport(reportPath);
            } catch (Exception e) {
                // The environment's exception is reduced to its message; the original cause is not
                // attached.
                throw new ReportletException(e.getMessage());
            }
        }

    }

    private static boolean isInDirectory(File directory, File file) {
        try {
            // Canonical paths resolve .. segments and symbolic links before comparing, and the
            // added trailing separator stops a sibling such as /save/dir2 from matching /save/dir.
            // An IOException counts as outside, which the caller reports as file not found.
            String dirPath = directory.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
