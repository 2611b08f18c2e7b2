/*
 * Builds a parameterized INSERT for one row from columns added one at a time, then prepares it on
 * a given connection and binds each value to its placeholder. addColumn and clearAllColumn fill
 * and empty three parallel lists that createPreparedStatement walks by index, so names, types and
 * values must always stay the same length.
 */
package com.fr.data.core.db.dml;

import com.fr.base.FRContext;
import com.fr.base.core.list.IntList;
import com.fr.data.core.db.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * 功能: Insert工具类
 */
public class Insert extends AbstractDML {
	/**
	 * Column names in the order they were added; index i here matches index i in the type and
	 * value lists.
	 */
	private List columnNameList = new ArrayList();
	private IntList columnTypeList = new IntList();
	private List columnValueList = new ArrayList();

	public Insert(String tableName){
		super(tableName,"COMMON");
	}
	
	public Insert(String tableName, String dbProviderName) {
		super(tableName, dbProviderName);
	}

	public void addColumn(String columnName, int columnType,
			Object columnValue) {
		// A null name is rejected before any list is touched, so the three lists keep equal
		// length.
		if (columnName == null) {
			return;
		}
		columnNameList.add(columnName);
		columnTypeList.add(columnType);
		columnValueList.add(columnValue);
	}
	/**
	 * Empties all three lists together, so the same instance can build another row.
	 */
	public void clearAllColumn(){
		this.columnNameList.clear();
		this.columnTypeList.clear();
		this.columnValueList.clear();
	}
	
	public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
		if (conn == null) {
			return null;
		}
		if (tableName == null || tableName.length() <= 0) {
			return null;
		}
		// With no columns there is nothing to insert, so null is returned, as it is for a missing
		// connection or a blank table name.
		if (columnNameList.isEmpty()) {
			return null;
		}

		// 生成insert语句
		StringBuffer insertSQL = new StringBuffer("INSERT INTO ");
		insertSQL.append(SQLUtils.toSQLString(tableName,dbProviderName));
		insertSQL.append(" (");
		int cnSize = columnNameList.size();
		for (int i = 0; i < cnSize; i++) {
			if (i != 0 && i != cnSize) {
				insertSQL.append(", ");
			}
			insertSQL.append(SQLUtils.toSQLString((String) columnNameList.get(i),dbProviderName));
		}
		insertSQL.append(") VALUES (");
		// Adds one placeholder per column, so columns a and b on table t under the default
		// provider give INSERT INTO T (A, B) VALUES (?, ?).
		for (int j = 0; j < cnSize; j++) {
			if (j != 0) {
				insertSQL.append(", ");
			}
			insertSQL.append("?");
		}
		insertSQL.append(")");

		FRContext.getLogger().log(Level.INFO, insertSQL.toString());
		
		PreparedStatement pstmt = conn.prepareStatement(insertSQL.toString());
		for (int j = 0; j < cnSize; j++) {
			// JDBC parameters start at 1, so column j is bound to placeholder j + 1 with the type
			// recorded for it.
			DBUtils.applyColumnTypeValue(pstmt, j + 1, columnTypeList.get(j),
					columnValueList.get(j));
		}
		return pstmt;
	}
}
