/*
 * Checked exception for table data failures, built from a message and an optional cause.
 */
package com.fr.data;

/**
 * 描述TableData可能抛出的异常
 *
 */
public class TableDataException extends Exception {
    public TableDataException(String msg) {
        super(msg);
    }

    public TableDataException(String msg, Throwable e) {
        super(msg, e);
    }
}
