/*
 * Shows a selection of another table's rows, in the order given by an index array, while column
 * count, names and values come from the wrapped table.
 */
package com.fr.data.impl;

import com.fr.data.AbstractTableData;
import com.fr.data.TableData;
import com.fr.data.TableDataException;

public class RowsTableData extends AbstractTableData {
    private TableData tableData;
    private int[] rows;

    /**
     * 构建RowsTableData对象
     */
    public RowsTableData(TableData tableData, int[] rows) {
        this.tableData = tableData;
        if (rows == null) {
            // A null array becomes empty, so the view has no rows.
            rows = new int[0];
        }

        this.rows = rows;
    }

    /**
     * 返回列数
     */
    public int getColumnCount() throws TableDataException {
        return tableData.getColumnCount();
    }

    /**
     * 返回列名
     */
    public String getColumnName(int columnIndex) throws TableDataException {
        return tableData.getColumnName(columnIndex);
    }

    /**
     * 返回行数
     */
    public int getRowCount() {
        return rows.length;
    }

    /**
     * 返回对应值
     */
    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        // Row i of the view is source row rows[i]; for rows {4, 1} view row 0 reads source row 4,
        // and an index may appear more than once.
        return tableData.getValueAt(rows[rowIndex], columnIndex);
    }
}
