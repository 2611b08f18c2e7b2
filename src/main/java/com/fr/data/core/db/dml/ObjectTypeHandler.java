/*
 * Binds any value through setObject, so the JDBC driver picks the SQL type mapping.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.SQLTypeHandler;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 功能: Object 类型的 TypeHandler
 */
public class ObjectTypeHandler implements SQLTypeHandler {

	public void setValue(PreparedStatement ps, int index, Object value) throws SQLException {
		ps.setObject(index, value);
	}

}
