/*
 * Renders an error to the client: both shorter error overloads reduce to the four-argument one,
 * which either answers a frload request with a JavaScript alert or fills a template map with the
 * message, stack trace and server charset and renders error.html into the response.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.report.core.ReportUtils;
import com.fr.web.ErrorHandler;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * Title: Report Filler。
 * </p>
 * <p>
 * Description: 默认的错误处理类，主要是实现异常处理。
 * </p>
 */
public class DefaultErrorHandler implements ErrorHandler {

    public DefaultErrorHandler() {
    }

    public void error(HttpServletRequest req, HttpServletResponse res, Throwable throwable) {
        // throwable must be non-null because its message is read here; that message may itself be
        // null, which the four-argument method turns into an empty string.
        error(req, res, throwable.getMessage(), throwable);
    }

    public void error(HttpServletRequest req, HttpServletResponse res, String message) {
        error(req, res, message, null);
    }

    public void error(HttpServletRequest req, HttpServletResponse res, String message, Throwable throwable) {
        Map map = WebUtils.createTemplateMap(req);
        // message
        if (message == null) {
            message = "";
        }
        map.put("message", message);

        try {
            // frload
            if (req.getParameter("frload") != null) {
                PrintWriter writer = WebUtils.createPrintWriter(res);
                // Backslashes are escaped first so the backslashes added before quotes, CR and LF
                // are not doubled again; a message containing a double quote gets a backslash
                // before it, so the alert's string literal ends only at its closing quote.
                writer.println("alert(\"" + message.replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"").replaceAll("\r", "\\\\r").replaceAll("\n", "\\\\n") + "\")");
                writer.flush();
                writer.close();
                // The frload reply ends here, so no template and no stack trace are written.
                return;
            }

            // exception
            if (throwable != null) {
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);

                throwable.printStackTrace(printWriter);
                // The full stack trace text goes into the map under exception for the template.
                map.put("exception", stringWriter.toString());

                printWriter.flush();
                printWriter.close();
            }

            // charset
            map.put("charset", FRContext.getConfigManager().getServerCharset());
            res.setContentType("text/html");
            // 模板响应
            PrintWriter writer = WebUtils.createPrintWriter(res);
            ReportUtils.dealWithTemplate("/com/fr/web/core/error.html", writer, map);
            writer.flush();
            writer.close();
        } catch (IOException ioe) {
            // Write failures are only logged, not rethrown.
            FRContext.getLogger().log(Level.SEVERE, ioe.getMessage(), ioe);
        }
    }
}
