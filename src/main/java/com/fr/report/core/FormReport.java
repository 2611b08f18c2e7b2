/*
 * Contract for adding or deleting data at a cell position.
 */
package com.fr.report.core;

import com.fr.base.ColumnRow;

public interface FormReport {
	public void appendData(ColumnRow columnRow) throws FormException;
	public void deleteData(ColumnRow columnRow) throws FormException;
}
