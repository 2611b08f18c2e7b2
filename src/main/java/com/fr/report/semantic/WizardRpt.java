/*
 * Contract for a wizard-built report: it can produce a whole workbook, insert its content into an
 * existing report at a given cell, and keep a set of table data sources under names that can be
 * listed, looked up, replaced, renamed and removed.
 */
package com.fr.report.semantic;

import com.fr.base.ColumnRow;
import com.fr.base.XMLable;
import com.fr.data.TableData;
import com.fr.report.Report;
import com.fr.report.WorkBook;

import java.io.Serializable;
import java.util.Iterator;

public interface WizardRpt extends XMLable, Serializable, Cloneable {
	
	public WorkBook generateReport();

    public void insertIntoReport(Report report, ColumnRow cr);


    // 数据集相关方法
    public Iterator getTableDataNameIterator();

    public TableData getTableData(String name);

    public void putTableData(String name, TableData tabledata);

    public boolean renameTableData(String oldName, String newName);

    public void removeTableData(String name);

    public void clearAllTableData();


}
