/*
 * Collects the columns of one row aimed at a table, together with a table name and a delete flag.
 * Columns are appended in order and read back by index. toString renders the row as insert-like
 * text by mapping each column to its name, then to its value, through the two static Mappers, and
 * joining each list with ", ". clone gives the copy its own list of cloned columns, so editing a
 * copied column's fields leaves the original row untouched.
 */
package com.fr.data;

import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.Mapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UpdateInsertRow implements Cloneable, Serializable {
    private String tableName = ""; //表的名字

    /**
     * Raw list whose elements must all be UpdateInsertDBColumn, because getUpdateInsertDBColumn,
     * the Mappers and clone cast every element and would throw ClassCastException otherwise.
     */
    private List columnList = new ArrayList();
    private boolean doDelete = false;

    /**
     * 获取表名
     *
     * @return 返回表名
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * 设置表名
     *
     * @param tableName 表名
     */
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public int getUpdateInsertDBColumnCount() {
        return columnList.size();
    }

    public void addUpdateInsertDBColumn(UpdateInsertDBColumn dbColumn) {
        columnList.add(dbColumn);
    }

    public UpdateInsertDBColumn getUpdateInsertDBColumn(int index) {
        // An index outside 0..count-1 throws IndexOutOfBoundsException from the list.
        return (UpdateInsertDBColumn) columnList.get(index);
    }

    public void removeUpdateInsertDBColumns() {
        columnList.clear();
    }

    public boolean isDoDelete() {
        return this.doDelete;
    }

    public void setDoDelete(boolean doDelete) {
        this.doDelete = doDelete;
    }

    /**
     * Shared, stateless mappers that ignore the index and list arguments and only extract one
     * property from each column.
     */
    private static Mapper toName = new Mapper() {
        public Object map(int index, Object o, List l) {
            return ((UpdateInsertDBColumn) o).getColumnName();
        }
    };

    private static Mapper toValue = new Mapper() {
        public Object map(int index, Object o, List l) {
            return ((UpdateInsertDBColumn) o).getColumnValue();
        }
    };

    public String toString() {
        StringBuffer sbuf = new StringBuffer();

        sbuf.append(tableName);

        int len = getUpdateInsertDBColumnCount();

        // With no columns only the table name is printed; table "t" with columns a=1 and b=2 gives
        // "t(a, b) values(1, 2)".
        if (len > 0) {
            sbuf.append("(");
            sbuf.append(BaseCoreUtils.join(BaseCoreUtils.map(columnList, toName), ", "));
            sbuf.append(") values(");
            sbuf.append(BaseCoreUtils.join(BaseCoreUtils.map(columnList, toValue), ", "));

            sbuf.append(")");
        }

        return sbuf.toString();
    }

    public Object clone() throws CloneNotSupportedException {
        UpdateInsertRow newUpdateInsertRow = (UpdateInsertRow) super.clone();

        int len = getUpdateInsertDBColumnCount();

        // super.clone leaves both rows pointing at the same list, so the copy needs a fresh list
        // before it is refilled with cloned columns.
        newUpdateInsertRow.columnList = new ArrayList(len);

        for (int i = 0; i < len; i++) {
            newUpdateInsertRow.columnList.add(
                    getUpdateInsertDBColumn(i).clone());
        }

        return newUpdateInsertRow;
    }
}
