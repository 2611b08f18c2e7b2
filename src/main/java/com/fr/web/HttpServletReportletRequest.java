/*
 * Adapts a servlet request to the ReportletRequest interface so that report code can read request
 * parameters. Lookups go through WebUtils.getHTTPRequestParameter.
 */
package com.fr.web;

import com.fr.web.core.WebUtils;

import javax.servlet.http.HttpServletRequest;

/*
 * Servlet报表请求类
 * 
 */
public class HttpServletReportletRequest implements ReportletRequest {
    private HttpServletRequest req;

    /*
     * 根据HttpServletRequest构造一个HttpServletReportletRequest。
     * 
     * @param req HttpServletRequest
     */
    public HttpServletReportletRequest(HttpServletRequest req) {
        this.req = req;
    }

    /*
     * 得到HttpServletRequest请求。
     * 
     * @return HttpServletRequest
     */
    public HttpServletRequest getHttpServletRequest() {
        return req;
    }

    /*
     * 根据名字得到请求的参数值。
     * 
     * @param name 参数名。
     * 
     * @return 参数值。如果没有，返回null。
     */
    public Object getParameter(String name) {
        // A null wrapped request or a null name returns null instead of reaching WebUtils.
        if (req == null || name == null)
            return null;

        return WebUtils.getHTTPRequestParameter(req, name);
    }
}
