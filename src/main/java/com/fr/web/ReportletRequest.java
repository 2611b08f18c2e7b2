package com.fr.web;

/**
 * <p>
 * Title: Report Filler。
 * </p>
 * <p>
 * Description: 报表请求接口，Reportlet 创建报表时通过它读取请求中的参数。
 * 可以来自 HTTP 请求(HttpServletReportletRequest)，也可以来自定时调度等其它地方。
 * </p>
 */
public interface ReportletRequest {

    /**
     * 根据名字得到请求的参数值。
     *
     * @param name 参数名
     * @return 参数值，如果没有，返回null
     */
    public Object getParameter(String name);
}
