package com.fr.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * Title: Report Filler。
 * </p>
 * <p>
 * Description: 错误处理接口，把报表处理中的错误或异常描述返回给客户端。
 * 实现类可以在配置文件里用 errorHandlerPath 指定，默认是 DefaultErrorHandler。
 * </p>
 */
public interface ErrorHandler {

    /**
     * 把异常返回给客户端。
     *
     * @param req       请求
     * @param res       响应
     * @param throwable 异常
     */
    public void error(HttpServletRequest req, HttpServletResponse res, Throwable throwable);

    /**
     * 把错误信息返回给客户端。
     *
     * @param req     请求
     * @param res     响应
     * @param message 错误信息
     */
    public void error(HttpServletRequest req, HttpServletResponse res, String message);

    /**
     * 把错误信息和异常一起返回给客户端。
     *
     * @param req       请求
     * @param res       响应
     * @param message   错误信息
     * @param throwable 异常，可以为null
     */
    public void error(HttpServletRequest req, HttpServletResponse res, String message, Throwable throwable);
}
