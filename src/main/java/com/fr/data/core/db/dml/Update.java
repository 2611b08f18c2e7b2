/*
 * Builds a parameterized UPDATE that sets the added columns and can be filtered by a Where, then
 * prepares and binds it on a connection. SET values fill placeholders 1 to n in the order added,
 * and the Where continues from n + 1. The Where must therefore be bound after the SET values and
 * from that index.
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
 * 功能: Update工具类
 */
public class Update extends AbstractDML {
	/**
	 * Parallel lists; addColumn skips null names, so each index refers to the same column in all
	 * three.
	 */
	private List updateColumnNameList = new ArrayList();
	private IntList updateColumnTypeList = new IntList();
	private List updateColumnValueList = new ArrayList();
	private Where where;

	public Update(String tableName) {
		// The null goes to the Where constructor, so this gives the default provider and no
		// filter.
		this(tableName, null);
	}

	public Update(String tableName, Where where) {
		super(tableName,"COMMON");
		this.where=where;
	}

	public Update(String tableName, String dbProviderName, Where where) {
		super(tableName,dbProviderName);
		this.where=where;
	}
	
	public void setWhere(Where where) {
		this.where = where;
	}

	public void addColumn(String columnName, int columnType, Object columnValue) {
		if (columnName == null) {
			return;
		}
		updateColumnNameList.add(columnName);
		updateColumnTypeList.add(columnType);
		updateColumnValueList.add(columnValue);
	}
	
	public boolean isEmptySet() {
		return updateColumnNameList.isEmpty(); 
	}
	
	public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
		if (conn != null) {
			if(tableName == null || tableName.length() == 0) {
				return null;
			}
			// 没有要更新的列时返回 null
			if(isEmptySet()){
				return null;
			}
			
			StringBuffer updateSQL = new StringBuffer("UPDATE ");
			updateSQL.append(SQLUtils.toSQLString(tableName,dbProviderName));
			updateSQL.append(" SET ");
			int ucnSize = updateColumnNameList.size();
			for (int i = 0; i < ucnSize; i++) {
				if (i != 0) {
					updateSQL.append(", ");
				}
				updateSQL.append(SQLUtils.toSQLString((String)updateColumnNameList.get(i),dbProviderName));
				updateSQL.append("=?");
			}
			// Without a Where, or with one that has no conditions, no WHERE clause is written, so
			// the statement applies to every row.
			if(where!=null){
				updateSQL.append(where.toStatementSQLString()); 
			}
			
			FRContext.getLogger().log(Level.INFO,updateSQL.toString()); 

			PreparedStatement pstmt = conn.prepareStatement(updateSQL.toString());
			for (int k = 0; k < ucnSize; k++) {
				DBUtils.applyColumnTypeValue(pstmt, k + 1, updateColumnTypeList.get(k),
						updateColumnValueList.get(k));
			}
			// For example, with two SET columns the Where values start at placeholder 3.
			if (where != null) {
				where.applyColumnTypeValue(pstmt, ucnSize + 1);
			}
			return pstmt;
		} else {
			return null;
		}
	}
}
