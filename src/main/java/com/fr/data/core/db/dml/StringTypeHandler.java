package com.fr.data.core.db.dml;

import com.fr.data.core.db.SQLTypeHandler;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 功能: String 类型的 TypeHandler
 */
public class StringTypeHandler implements SQLTypeHandler {

	public void setValue(PreparedStatement ps, int index, Object value) throws SQLException {
		// Any value is bound as its string form; a null value is bound as SQL NULL.
		ps.setString(index, value == null ? null : new StringBuffer().append(value).append("").toString());
	}

}
