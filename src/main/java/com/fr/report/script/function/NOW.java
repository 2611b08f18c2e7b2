/*
 * Formats the current time with FunctionHelper.Time_FORMAT and returns it as text. Any arguments
 * are ignored, and a formatting exception gives an empty string.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.core.FunctionHelper;

import java.util.Calendar;

/**
 * 获取当前系统时间，按FunctionHelper.Time_FORMAT格式返回字符串
 */
public class NOW extends AbstractFunction {
    public NOW() {
        super();
    }

    public Object run(Object[] args) {
        try {
            Calendar today = Calendar.getInstance();
            return "" + FunctionHelper.Time_FORMAT.format(today.getTime());

        } catch (Exception ex) {
            return "";

        }
    }

}
