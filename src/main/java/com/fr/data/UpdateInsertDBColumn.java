/*
 * Holds one column's name and value for an update or insert row, with two flags: whether the
 * column takes part in the update's where condition (key) and whether unmodified columns are kept.
 * The nested SKIP type wraps a current value; its Javadoc says it marks a column that an update
 * should not change. Instances are plain mutable holders, and clone is a shallow field copy.
 */
package com.fr.data;

import java.io.Serializable;

/**
 * Title: Update以及Insert操作的列值
 */

public class UpdateInsertDBColumn implements Serializable, Cloneable {
    /**
     * 用于标识Update时不更新某列.
     */
    public static class SKIP implements Serializable, Cloneable {
        public Object currentValue;

        public SKIP(Object currentValue) {
            this.currentValue = currentValue;
        }
    }

    private String columnName;
    private Object columnValue;
    private boolean isKey = false;     //是否参与update的where条件
    private boolean skipUnmodified;

    public UpdateInsertDBColumn(String columnName, Object columnValue, boolean key, boolean skipUnmodified) {
        this.columnName = columnName;
        this.columnValue = columnValue;

        this.isKey = key;
        this.skipUnmodified = skipUnmodified;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }


    /**
     * 获取列值
     *
     * @return 返回列值
     */
    public Object getColumnValue() {
        return columnValue;
    }

    /**
     * 设置列值
     *
     * @param columnValue 列值
     */
    public void setColumnValue(Object columnValue) {
        this.columnValue = columnValue;
    }

    /**
     * 当前列是否为关键字
     *
     * @return true：是；false：否
     */
    public boolean isKey() {
        return isKey;
    }

    /**
     * 设置当前列是否为关键字
     *
     * @param key true表示为关键字，反之则不是
     */
    public void setKey(boolean key) {
        isKey = key;
    }

    /**
     * update/addData  保持未改动的列
     */
    public boolean isSkipUnmodified() {
        return skipUnmodified;
    }

    /**
     * 设置是否update保持未改动的列
     *
     * @param skipUnmodified 是否保留列
     */
    public void setSkipUnmodified(boolean skipUnmodified) {
        this.skipUnmodified = skipUnmodified;
    }

    public String toString() {
        // Key columns get a "* " prefix; for example, a key column "id" with value 5 prints "*
        // id:5", and a non-key column prints "id:5".
        return (isKey ? "* " : "") +
                columnName + ":" + columnValue;
    }

    public Object clone() throws CloneNotSupportedException {

        // Object.clone copies the fields only, so the copy shares the same columnName and
        // columnValue objects with the original.
        return super.clone();
    }
}
