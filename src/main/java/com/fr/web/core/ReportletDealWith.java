/*
 * Turns a report request into a session and a reply page. dealWithReportlet first sends print,
 * applet and export operations that name a reportlet to ReportDispatcher or exportReportlet.
 * Otherwise it picks the page type from __rtype__ or op, then either creates a session through
 * SessionDealWith.generateSessionID, which calls back into createSessionIDInfor, or looks up the
 * sessionID given in the request, and passes the session to the write, sheet or paged handler.
 * createSessionIDInfor builds the lists of paths, reports and parameter maps that a SessionIDInfor
 * holds, checking access for each path. A session made only for an export is closed as soon as the
 * export ends.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.util.vt.VT4FR;
import com.fr.report.Report;
import com.fr.web.HttpServletReportletRequest;
import com.fr.web.Reportlet;
import com.fr.web.core.write.WriteProcessor;
import com.fr.web.privilege.core.PrivilegeDealWith;
import com.fr.web.privilege.core.PrivilegeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 处理报表请求: reportlet=(一张报表) 和 reportlets=(多张报表放在一个页面里).
 * <p>
 * 通过 Reportlet(模板从当前 Env 读出, 或是 Reportlet 类创建)得到报表, 和请求中的参数一起放进一个会话(SessionIDInfor),
 * 然后回复报表页面. 页面类型由 __rtype__ 决定(没有时用 op): "write" 填报页面(只有企业版), "sheet" 整张表格, 其它是分页页面.
 * 只有 __rtype__ 没有报表时, 重新回复请求中会话号(sessionID)的报表.
 * <p>
 * 带报表的 op=export(或带 format)、fr_pdfprint、fr_applet_load、fr_applet_print 先创建会话, 再交给 ReportDispatcher 导出或打印.
 */
public class ReportletDealWith {

    private ReportletDealWith() {
    }

    public static void dealWithReportlet(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String op = WebUtils.getHTTPRequestParameter(req, "op");
        op = (op == null) ? "" : op.toLowerCase();
        // Either parameter means a new session will be created; without them the request must name
        // an existing sessionID.
        boolean hasReportlet = WebUtils.getHTTPRequestParameter(req, "reportlet") != null
                || WebUtils.getHTTPRequestParameter(req, "reportlets") != null;

        if (hasReportlet) {
            // 打印时 ReportDispatcher 没有会话号会自己为请求中的报表创建会话.
            if ("fr_pdfprint".equals(op)) {
                ReportDispatcher.dealWithPDFPrint(req, res);
                return;
            } else if ("fr_applet_load".equals(op)) {
                ReportDispatcher.dealAppletLoad(req, res);
                return;
            } else if ("fr_applet_print".equals(op)) {
                ReportDispatcher.dealAppletPrint(req, res);
                return;
            } else if ("export".equals(op) || WebUtils.getHTTPRequestParameter(req, "format") != null) {
                exportReportlet(req, res);
                return;
            }
        }

        String rtype = WebUtils.getHTTPRequestParameter(req, "__rtype__");
        if (rtype == null) {
            // op is already non-null and lower-cased, so rtype is never null at toLowerCase.
            rtype = op;
        }
        rtype = rtype.toLowerCase();

        // 填报只有企业版才有, 与 ReportDispatcher 对 write_ 请求的限制一致.
        if ("write".equals(rtype) && VT4FR.V_T_4_FR != VT4FR.E) {
            // The check runs before any session is created, so a refused write request leaves no
            // session behind.
            ErrorHandlerHelper.getErrorHandler().error(req, res, "The report cannot be written in this edition.");
            return;
        }

        String sessionID;
        boolean created = false;
        if (hasReportlet) {
            // When generateSessionID returns null it has already sent an overflow, no-privilege or
            // not-found page.
            sessionID = SessionDealWith.generateSessionID(req, res);
            if (sessionID == null) {
                return;
            }
            created = true;
        } else {
            sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        }

        // An ID that is no longer in the map gets the timeout page, while a request with no ID at
        // all gets "No reportlet is specified."
        SessionIDInfor sessionIDInfor = sessionID == null ? null : (SessionIDInfor) FRCoreContext.getSessionIDMap().get(sessionID);
        if (sessionIDInfor == null) {
            if (sessionID == null) {
                ErrorHandlerHelper.getErrorHandler().error(req, res, "No reportlet is specified.");
            } else {
                SessionDealWith.writeSessionTimeout(req, res);
            }
            return;
        }
        // Resets the idle time that SessionDealWith's timeout sweep compares against.
        sessionIDInfor.setLastTime(System.currentTimeMillis());

        if (created) {
            // 不需要先填参数时现在就计算, 计算出错时回复错误页面而不是空的页面.
            try {
                if (!sessionIDInfor.isShownParameterWindow()) {
                    sessionIDInfor.getExecutedWorkBook();
                }
            } catch (Exception e) {
                // Only this new session is closed, and its info is passed so a different session
                // under the same ID is left alone; the exception is then rethrown to the caller.
                SessionDealWith.closeSession(sessionID, sessionIDInfor);
                throw e;
            }
        }

        // Any other rtype, including an empty one, gets the paged view.
        if ("write".equals(rtype)) {
            WriteProcessor.dealWithPageHtml(req, res, sessionID);
        } else if ("sheet".equals(rtype)) {
            SheetDealWith.dealWithPageHtml(req, res, sessionID);
        } else {
            PageDealWith.dealWithPageHtml(req, res, sessionID);
        }
    }

    /**
     * 导出请求中的报表, 导出后关闭为它创建的会话. fr_embedded=true 时让浏览器在页面里打开.
     */
    private static void exportReportlet(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // This session exists only for the export; the finally block closes it by ID even when the
        // export throws.
        String sessionID = SessionDealWith.generateSessionID(req, res);
        if (sessionID == null) {
            return;
        }

        try {
            // Only fr_embedded equal to "true", in any letter case, makes the browser open the
            // result inside the page.
            boolean isEmbbed = "true".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req, "fr_embedded"));
            ReportDispatcher.dealWithExport(req, res, sessionID, isEmbbed);
        } finally {
            // A null info closes whatever session the ID maps to at that moment.
            SessionDealWith.closeSession(sessionID, null);
        }
    }

    /**
     * 请求是否要填报: __rtype__ 或 op 为 write.
     */
    static boolean isWriteRequest(HttpServletRequest req) {
        // Same precedence as dealWithReportlet: __rtype__ wins over op, so
        // __rtype__=sheet&op=write is not a write request.
        String rtype = WebUtils.getHTTPRequestParameter(req, "__rtype__");
        if (rtype == null) {
            rtype = WebUtils.getHTTPRequestParameter(req, "op");
        }
        return "write".equalsIgnoreCase(rtype);
    }

    /**
     * 为请求中的报表创建会话信息: reportlets 时每张报表的参数是请求参数加上它自己的参数,
     * reportlet 时是请求参数(WebUtils.createSessionIDParameterMap).
     *
     * @return 会话信息; 没有报表、报表读不出或没有权限时已回复错误页面, 返回null
     */
    static SessionIDInfor createSessionIDInfor(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // SessionIDInfor receives these three lists by position; the single-reportlet branch adds
        // exactly one entry to each.
        List reportPathList = new ArrayList();
        List reportList = new ArrayList();
        List paraMapList = new ArrayList();

        String reportletPaths = WebUtils.getHTTPRequestParameter(req, "reportlets");
        String reportletPath = WebUtils.getHTTPRequestParameter(req, "reportlet");
        // reportlets takes precedence when both parameters are present.
        if (reportletPaths != null) {
            MultiReporltetDealWith.createReportsFromReportlets(reportletPaths, reportPathList, reportList, paraMapList, req);

            // ReportDispatcher 只检查了 reportlet 的权限, 这里检查每一张报表.
            for (int i = 0; i < reportPathList.size(); i++) {
                if (!PrivilegeUtils.accessReportlet(req, (String) reportPathList.get(i), false)) {
                    PrivilegeDealWith.dealWithNoPrivilege(req, res);
                    return null;
                }
            }

            Map requestParaMap = WebUtils.createSessionIDParameterMap(req);
            for (int i = 0; i < paraMapList.size(); i++) {
                // Each report's own parameters overwrite a copy of the request parameters, so for
                // request a=1 and report a=2 that report gets a=2.
                Map paraMap = new HashMap(requestParaMap);
                paraMap.putAll((Map) paraMapList.get(i));
                paraMapList.set(i, paraMap);
            }
        } else if (reportletPath != null) {
            // op=getSessionID comes here without ReportDispatcher's check.
            if (!PrivilegeUtils.accessReportlet(req, reportletPath, false)) {
                PrivilegeDealWith.dealWithNoPrivilege(req, res);
                return null;
            }
            Report report = null;
            try {
                // Any failure to find or build the reportlet is logged and answered with the
                // not-found page, with the exception attached.
                Reportlet reportlet = WebUtils.initReportletFromPath(reportletPath);
                report = reportlet.createReport(new HttpServletReportletRequest(req));
            } catch (Exception e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                ErrorHandlerHelper.getErrorHandler().error(req, res, notFoundMessage(reportletPath), e);
                return null;
            }
            // A null report adds nothing, so the empty check below answers with not found.
            if (report != null) {
                reportPathList.add(reportletPath);
                reportList.add(report);
                paraMapList.add(WebUtils.createSessionIDParameterMap(req));
            }
        }

        // This also covers a reportlets value that produced no reports.
        if (reportList.isEmpty()) {
            ErrorHandlerHelper.getErrorHandler().error(req, res,
                    notFoundMessage(reportletPaths != null ? reportletPaths : reportletPath));
            return null;
        }

        // The session records the client address and whether it was opened for writing.
        return new SessionIDInfor(req.getRemoteAddr(), reportPathList, reportList, paraMapList, isWriteRequest(req));
    }

    private static String notFoundMessage(String reportletPath) {
        return new StringBuffer().append(Inter.getLocText("Not_Found_Reportlet")).append(": ").append(reportletPath).toString();
    }
}
