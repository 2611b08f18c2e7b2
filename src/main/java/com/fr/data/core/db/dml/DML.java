package com.fr.data.core.db.dml;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 一条可以生成 PreparedStatement 的 SQL 语句(Select, Insert, Update, Delete...).
 */
public interface DML {

	/**
	 * 在连接上生成绑定好参数值的 PreparedStatement.
	 * 
	 * @param conn 数据库连接
	 * @return PreparedStatement, 不能生成时返回 null
	 * @throws SQLException 生成语句或绑定参数出错
	 */
	public PreparedStatement createPreparedStatement(Connection conn) throws SQLException;
}
