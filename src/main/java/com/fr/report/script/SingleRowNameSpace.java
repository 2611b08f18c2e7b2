package com.fr.report.script;

import com.fr.base.FRContext;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;

import java.util.logging.Level;

/**
 * 数据集某一行的名称空间: 公式中的列名取该行该列的值, $$$ 取当前值.
 * 
 * The row is shared state: callers move it with setRowIndex before each evaluation. With a row
 * index below 0 or no table data, column names are not answered. A column name is matched
 * exactly first and then ignoring case; a null cell gives Primitive.NULL.
 */
public class SingleRowNameSpace extends AbstractNameSpace {
	private TableData tableData;
	private int rowIndex;
	private Object currentValue;

	public SingleRowNameSpace(TableData tableData, int rowIndex, Object currentValue) {
		this.tableData = tableData;
		this.rowIndex = rowIndex;
		this.currentValue = currentValue;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public void setCurrentValue(Object currentValue) {
		this.currentValue = currentValue;
	}

	public Object getVariable(Object var, Calculator calculator) {
		if (!(var instanceof String)) {
			return null;
		}
		String name = (String) var;
		// $$$ is answered only when there is a current value, so an outer "$$$" still shows
		// through otherwise.
		if (CurrentValueNameSpace.CURRENT_VALUE.equals(name)) {
			return currentValue;
		}
		// A negative row index means there is no row; only "$$$" above is answered then.
		if (tableData == null || rowIndex < 0) {
			return null;
		}

		// The exact pass comes first, so columns "Name" and "NAME" are each found by their exact
		// spelling.
		int columnIndex = columnIndexOf(name);
		if (columnIndex < 0) {
			return null;
		}
		Object value = DataUtils.getTableDataValue(tableData, rowIndex, columnIndex);
		// A known column with an empty cell gives Primitive.NULL, so the name still counts as
		// known.
		return value == null ? Primitive.NULL : value;
	}

	private int columnIndexOf(String name) {
		try {
			int columnCount = tableData.getColumnCount();
			for (int i = 0; i < columnCount; i++) {
				if (name.equals(tableData.getColumnName(i))) {
					return i;
				}
			}
			for (int i = 0; i < columnCount; i++) {
				if (name.equalsIgnoreCase(tableData.getColumnName(i))) {
					return i;
				}
			}
		} catch (TableDataException e) {
			// If the column names cannot be read, this is logged and the name is treated as
			// unknown.
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
		return -1;
	}
}
