/*
 * Records one problem found in a report cell (optional report name, cell name, column and row, a
 * reason object and a selected report index) and formats it for display through toString.
 */
package com.fr.report.write;

import com.fr.base.Inter;

import java.io.Serializable;

public class BindDataConsistency implements java.lang.Cloneable, Serializable {
    private String reportName;
    private String cellName;
    private int rowIndex;
    private int columnIndex;
    private Object reason;
    /**
     * Neither constructor sets this, so it stays 0 until setSelectedReportIndex is called.
     */
    private int selectedReportIndex;

    /**
     * Leaves the report name null, which makes toString leave out the report segment.
     */
    public BindDataConsistency(String cellName, int column, int row, Object reason) {
        this(null, cellName, column, row, reason);
    }

    public BindDataConsistency(String reportName, String cellName, int column, int row, Object reason) {
        this.setReportName(reportName);
        this.setCellName(cellName);
        this.setRowIndex(row);
        this.setColumnIndex(column);
        this.setReason(reason);
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getReportName(){
        return this.reportName;
    }

    public void setCellName(String cellName) {
        this.cellName = cellName;
    }

    public String getCellName() {
        return this.cellName;
    }

    public void setRowIndex(int row){
        this.rowIndex = row;
    }

    public int getRowIndex(){
        return this.rowIndex;
    }

    public void setColumnIndex(int column){
        this.columnIndex = column;
    }

    public int getColumnIndex(){
        return this.columnIndex;
    }
    
    public void setReason(Object reason) {
        this.reason = reason;
    }

    public Object getReason() {
        return this.reason;
    }

    public void setSelectedReportIndex(int index){
        this.selectedReportIndex = index;
    }

    public int getSelectedReportIndex(){
        return this.selectedReportIndex;
    }


    /**
     * Builds "[" + localized "Error" text + "]-", then the report name and "-" if one is set, then
     * cell name, "-" and reason. With no report, cell "A1" and reason "empty" the result is
     * "[<Error text>]-A1-empty"; a null cell name or reason is appended as "null".
     */
    public String toString() {
        StringBuffer strBuf = new StringBuffer("[");
        strBuf.append(Inter.getLocText("Error"));
        strBuf.append("]-");
        if (this.getReportName()!=null) {
            strBuf.append(this.getReportName());
            strBuf.append("-");
        }
        strBuf.append(this.getCellName());
        strBuf.append("-");
        strBuf.append(this.getReason());
        return strBuf.toString();
    }


    /**
     * Shallow copy: the reason object is shared between original and copy.
     */
    public Object clone() throws CloneNotSupportedException {
        BindDataConsistency core = null;
        core = (BindDataConsistency)super.clone();
        return core;
    }
}
