/*
 * Keeps the table of report sessions shared through FRCoreContext.getSessionIDMap().
 * generateSessionID sweeps out idle sessions, enforces the session limit, builds the session info
 * through ReportletDealWith.createSessionIDInfor and registers it under a fresh random ID. Both
 * put and remove happen while holding the map's own lock, and closeSession releases a session's
 * reports after removing it, outside the lock. A daemon timer, started after a registration,
 * repeats the timeout sweep every CHECK_PERIOD milliseconds and stops itself once the map is
 * empty; the next new session starts it again.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.core.FRCoreContext;

import java.io.PrintWriter;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 报表会话(SessionID)的管理: 创建, 刷新访问时间, 超时关闭, 关闭.
 * 所有会话放在 FRCoreContext.getSessionIDMap() 里, 键是会话号, 值是 SessionIDInfor.
 * <p>
 * 超过 ConfigManager.getSessionTimeout() 毫秒没有访问的会话会被关闭, 页面要定时发 op=__conn__ 保持会话.
 * 同时存在的会话数达到 ConfigManager.getSessionCount() 时(0 表示不限)不再创建新会话, 回复过载页面.
 */
public class SessionDealWith {
    /**
     * 检查超时会话的间隔(毫秒).
     */
    private static final long CHECK_PERIOD = 1000L;

    /**
     * Session IDs are drawn from SecureRandom rather than from a counter.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 只在有会话时运行, 所有会话都关闭后停止.
     */
    private static Timer timeoutTimer = null;

    private SessionDealWith() {
    }

    /**
     * 为请求中的报表(reportlet 或 reportlets)创建会话, 回复会话号.
     * 不能创建时已经回复了错误或过载页面.
     */
    public static void resSessionID(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String sessionID = generateSessionID(req, res);
        if (sessionID == null) {
            return;
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(sessionID);
        writer.flush();
        writer.close();
    }

    /**
     * 为请求中的报表(reportlet 或 reportlets)创建会话并登记.
     *
     * @return 新的会话号; 不能创建时回复错误或过载页面, 返回null
     */
    public static String generateSessionID(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Sweeping first frees the slots held by idle sessions before the limit is checked.
        closeTimeoutSessions();

        Map sessionIDMap = FRCoreContext.getSessionIDMap();
        int sessionCount = FRContext.getConfigManager().getSessionCount();
        // A limit of 0 or less disables the check; with a limit of 100 and 100 live sessions, the
        // request gets the overflow page.
        if (sessionCount > 0 && sessionIDMap.size() >= sessionCount) {
            FRContext.getLogger().log(Level.WARNING, "Too many sessions: " + sessionIDMap.size());
            WebUtils.overflow(req, res);
            return null;
        }

        SessionIDInfor sessionIDInfor = ReportletDealWith.createSessionIDInfor(req, res);
        if (sessionIDInfor == null) {
            return null;
        }

        String sessionID;
        synchronized (sessionIDMap) {
            do {
                // The mask clears the sign bit, so the radix-36 string has no minus sign and is at
                // most 13 characters of 0-9 and a-z; the loop retries on a collision, and the
                // check and put share one lock.
                sessionID = Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36);
            } while (sessionIDMap.containsKey(sessionID));
            sessionIDMap.put(sessionID, sessionIDInfor);
        }
        // Called after the put, so the timer's first idle check does not find an empty map and
        // stop at once.
        startTimeoutTimer();

        return sessionID;
    }

    /**
     * op=__conn__: 页面定时发来, 刷新会话的最后访问时间.
     * 会话还在时回复 "ok", 已经超时或关闭时回复 "timeout".
     */
    public static void refreshLastVisitTime(String sessionID, HttpServletResponse res) throws Exception {
        // An unknown ID is not an error; the page is simply told "timeout".
        SessionIDInfor sessionIDInfor = (SessionIDInfor) FRCoreContext.getSessionIDMap().get(sessionID);
        if (sessionIDInfor != null) {
            sessionIDInfor.setLastTime(System.currentTimeMillis());
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(sessionIDInfor != null ? "ok" : "timeout");
        writer.flush();
        writer.close();
    }

    /**
     * 请求中的会话号已经超时或关闭时的回复.
     */
    public static void writeSessionTimeout(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        ErrorHandlerHelper.getErrorHandler().error(req, res,
                new StringBuffer().append("SessionID: \"").append(sessionID).append("\" time out.").toString());
    }

    /**
     * 关闭会话, 释放其中的报表.
     *
     * @param sessionID      会话号, null 时什么都不做
     * @param sessionIDInfor 会话信息; 不为null时只有会话号仍然对应它才关闭, 为null时关闭会话号当前对应的会话
     */
    public static void closeSession(String sessionID, SessionIDInfor sessionIDInfor) {
        if (sessionID == null) {
            return;
        }

        Map sessionIDMap = FRCoreContext.getSessionIDMap();
        SessionIDInfor current;
        synchronized (sessionIDMap) {
            current = (SessionIDInfor) sessionIDMap.get(sessionID);
            // If the ID now maps to a different session than the one given, that session stays
            // open, so a sweep or error path closes only the session it actually saw.
            if (current == null || (sessionIDInfor != null && current != sessionIDInfor)) {
                return;
            }
            sessionIDMap.remove(sessionID);
        }

        // release runs outside the lock so freeing reports does not block other session changes.
        current.release();
        FRContext.getLogger().log(Level.INFO, new StringBuffer().append("SessionID: \"").append(sessionID).append("\" closed.").toString());
    }

    /**
     * 关闭所有超时的会话. 超时设为0或负数时不超时.
     */
    private static void closeTimeoutSessions() {
        long timeout = FRContext.getConfigManager().getSessionTimeout();
        if (timeout <= 0) {
            return;
        }

        long now = System.currentTimeMillis();
        Map sessionIDMap = FRCoreContext.getSessionIDMap();
        List timeoutIDList = new ArrayList();
        List timeoutInforList = new ArrayList();
        // Expired entries are only collected here and closed afterwards, so the map is not changed
        // while it is being iterated and release runs outside the lock.
        synchronized (sessionIDMap) {
            for (Iterator it = sessionIDMap.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                SessionIDInfor sessionIDInfor = (SessionIDInfor) entry.getValue();
                // Example: with a timeout of 60000 ms and a last visit at t=0, the session stays
                // at t=60000 and is closed at t=60001.
                if (sessionIDInfor != null && now - sessionIDInfor.getLastTime() > timeout) {
                    timeoutIDList.add(entry.getKey());
                    timeoutInforList.add(sessionIDInfor);
                }
            }
        }

        for (int i = 0; i < timeoutIDList.size(); i++) {
            // The info seen during the scan is passed, so an ID that was closed or re-registered
            // in the meantime is skipped.
            closeSession((String) timeoutIDList.get(i), (SessionIDInfor) timeoutInforList.get(i));
        }
    }

    /**
     * Shares the class lock with stopTimeoutTimerIfIdle so starting and stopping never interleave;
     * a call while a timer runs does nothing.
     */
    private static synchronized void startTimeoutTimer() {
        if (timeoutTimer != null) {
            return;
        }

        // A daemon thread, so the timer does not keep the JVM alive.
        timeoutTimer = new Timer("SessionTimeout", true);
        timeoutTimer.schedule(new TimerTask() {
            public void run() {
                try {
                    closeTimeoutSessions();
                } catch (Throwable e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
                stopTimeoutTimerIfIdle();
            }
        }, CHECK_PERIOD, CHECK_PERIOD);
    }

    private static synchronized void stopTimeoutTimerIfIdle() {
        // Cancelling from inside the timer's own task is allowed; the null lets the next
        // startTimeoutTimer create a new timer.
        if (timeoutTimer != null && FRCoreContext.getSessionIDMap().isEmpty()) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }
}
