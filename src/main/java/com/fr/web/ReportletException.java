package com.fr.web;

/**
 * <p>
 * Title: Report Filler。
 * </p>
 * <p>
 * Description:报表异常处理类，是异常类型的一个补充。
 * </p>
 */
public class ReportletException extends Exception {

    /**
     * Carries a message only; no cause exception is kept.
     */
    public ReportletException(String mess) {
        super(mess);
    }

}
