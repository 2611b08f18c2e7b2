/*
 * Date editing style whose default pattern adds 24-hour time down to seconds.
 */
package com.fr.report.cellElement;

/**
 * 日期/时间格式.
 */
public class DateTimeCellEditorDef extends DateCellEditorDef {
    public DateTimeCellEditorDef() {
        setFormatText("yyyy-MM-dd HH:mm:ss");
    }
}
