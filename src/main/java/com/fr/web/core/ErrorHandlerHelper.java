/*
 * Supplies a single ErrorHandler for the life of the class: the first call instantiates the class
 * named by the config manager's error handler path through its no-argument constructor, falls back
 * to DefaultErrorHandler if none is configured or creation fails, and caches the result in a
 * static field that later calls return unchanged.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.core.FRCoreContext;
import com.fr.web.ConfigManager;
import com.fr.web.ErrorHandler;

import java.util.logging.Level;

/**
 * <p>
 * Title: Report Filler。
 * </p>
 * <p>
 * Description: 错误处理帮助类,实现报表模块中的异常描述返回客户端的功能。
 * </p>
 */
public class ErrorHandlerHelper {

    /**
     * Once non-null it is never replaced, so later configuration changes are not picked up.
     */
    private static ErrorHandler errorHandler = null;

    private ErrorHandlerHelper() {
    }

    /**
     * <p>
     * 得到错误异常实例。<br/>
     * <p>
     * 得到errorHanler实例，如果存在 直接返回，否则根据ServerConfigManager配置文件获取 （errorHandlerPath）
     * </p>
     *
     */
    public static ErrorHandler getErrorHandler() {
        if (errorHandler != null) {
            return errorHandler;
        }

        ConfigManager serverConfigManager = FRContext.getConfigManager();
        String errorHandlerPath = serverConfigManager.getErrorHandlerPath();

        // path configured ?
        if (errorHandlerPath != null) {
            try {
                Class clazz = FRCoreContext.classForName(errorHandlerPath);
                errorHandler = (ErrorHandler) clazz.newInstance();
            } catch (Exception e) {
                FRContext.getLogger().log(Level.SEVERE, e.getMessage(), e);
            }
        }

        // default
        if (errorHandler == null) {
            errorHandler = new DefaultErrorHandler();
        }

        return errorHandler;
    }
}
