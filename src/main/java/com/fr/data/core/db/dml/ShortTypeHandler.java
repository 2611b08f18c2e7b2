/*
 * Binds a value with setShort; it must be a non-null Short, or the cast or unboxing throws.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.SQLTypeHandler;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 功能: Short 类型的 TypeHandler
 */
public class ShortTypeHandler implements SQLTypeHandler {

	public void setValue(PreparedStatement ps, int index, Object value) throws SQLException {
		ps.setShort(index, ((Short)value).shortValue());
	}

}
