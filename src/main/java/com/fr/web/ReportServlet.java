package com.fr.web;

import com.fr.base.FRContext;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.impl.StdSchedulerFactory;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.ServerEnv;
import com.fr.web.core.WebUtils;
import com.fr.web.core.monitor.ConfigFileMonitor;
import com.fr.web.schedule.ScheduleManager;
import com.fr.web.schedule.core.ScheduleUtils;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * Title: Report Filler。
 * </p>
 * <p>
 * Description: 报表过滤类，初始化页面类
 * </p>
 */
public class ReportServlet extends HttpServlet {

    private static final long serialVersionUID = 2204797189775876731L;
    private static long initTime = System.currentTimeMillis();

    public ReportServlet() {
        // do nothing
    }

    /**
     * Initialization of the servlet. <br>
     * 
     * @throws ServletException
     *             if an error occurs
     */
    public void init(ServletConfig config) throws ServletException {
        // Must run first: without the stored config, getServletContext() below has nothing to
        // return and throws.
        super.init(config);

        // The environment is registered before anything else, since every following step goes
        // through FRContext.
        ServletContext servletContext = getServletContext();
        // FR环境
        FRContext.setCurrentEnv(new ServerEnv(servletContext));
        // 设置属性ReportServlet
        servletContext.setAttribute(this.getClass().getName(), this);
        // 初始化时间
        servletContext.setAttribute("__initTime_", new Long(WebUtils
                .checkTime(System.currentTimeMillis())));
        // 初始化定时服务
        ScheduleManager scheduleManager = FRContext.getScheduleManager();
        // The scheduler starts only when at least one task is configured. A start failure is
        // printed and does not stop the servlet from initializing.
        if (scheduleManager != null && scheduleManager.getScheduleTaskCount() > 0) {
            try {
                ScheduleUtils.startSchedule();
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
        // Forces INFO for the report logger whatever level it had before init.
        FRContext.getLogger().setLevel(Level.INFO);
        ConfigFileMonitor.initConfigFileMonitor();
    }

    /**
     * Every request goes to the dispatcher. Any exception is logged and rendered by the configured
     * error handler instead of reaching the container.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res)
                        throws IOException, ServletException {
        try {
            ReportDispatcher.dealWithRequest(req, res);
        } catch (Exception exp) {
            FRContext.getLogger().log(Level.SEVERE, exp.getMessage(), exp);
            ErrorHandlerHelper.getErrorHandler().error(req, res, exp);
      }
    }

    /**
     * The doPost method of the servlet. <br>
     * 
     * This method is called when a form has its tag value method equals to post.
     * 
     * @param req
     *            the request send by the client to the server 
     * @param res the response send by the server to the client 
     * @throws ServletException
     *             if an error occurred 
     * @throws IOException if an error occurred
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        // POST is served exactly like GET.
        doGet(req, res);

    }

    /**
     * Shutdown uses the same task-count condition as init. The scheduler is fetched through a
     * fresh Quartz factory. A shutdown failure is printed, and the config monitor is still
     * destroyed afterwards.
     */
    public void destroy() {
        // 取定时调度实例
        ScheduleManager scheduleManager = FRContext.getScheduleManager();
        // destroy时直接停止定时服务
        if (scheduleManager != null && scheduleManager.getScheduleTaskCount() > 0) {
            SchedulerFactory schedFact = new StdSchedulerFactory();
            try {
                Scheduler sched = schedFact.getScheduler();
                sched.shutdown();
            } catch (SchedulerException schedulerException) {
                schedulerException.printStackTrace();
            }
        }
        // A failure here is only logged as a warning, so destroy always returns normally.
        try {
            ConfigFileMonitor.destroyConfigFileMonitor();
        } catch (Exception e) {
            FRContext.getLogger().warning(e.getMessage());
        }
    }
}
