package com.fr.data.core.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The SQL Type handler used by prepared statement.
 */
public interface SQLTypeHandler {

	/**
	 * 设置Prepared语句的参数值.
	 * 
	 * @param pstmt The prepared statement.
	 * @param parameterIndex the parameter index.
	 * @param obj the value of related parameterIndex.
	 * @throws SQLException the error when setting values to statement.
	 */
	public void setValue(PreparedStatement pstmt, int parameterIndex, Object obj) throws SQLException;
}
