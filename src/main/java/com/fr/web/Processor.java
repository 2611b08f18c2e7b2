package com.fr.web;

import com.fr.report.Report;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 报表处理类
 */
public interface Processor {

    /**
     * 处理User报表请求
     * 系统处理handle时调用的接口
     *
     * @param req       请求
     * @param res       反馈
     * @param tplt      模版
     * @param sessionID 字符串
     */
    public void dealWithOperation(HttpServletRequest req, HttpServletResponse res,
                                  Report tplt, String sessionID);


}
