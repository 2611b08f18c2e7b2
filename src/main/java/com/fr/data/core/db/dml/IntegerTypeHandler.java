/*
 * Binds a value with setInt; it must be a non-null Integer, or the cast or unboxing throws.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.SQLTypeHandler;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 功能:Integer 类型的 TypeHandler
 */
public class IntegerTypeHandler implements SQLTypeHandler {

	public void setValue(PreparedStatement ps, int index, Object value) throws SQLException {
		ps.setInt(index, ((Integer) value).intValue());
	}

}
