/*
 * Binds a value with setLong; it must be a non-null Long, or the cast or unboxing throws.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.SQLTypeHandler;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class LongTypeHandler implements SQLTypeHandler {

	public LongTypeHandler() {
		super();
	}

	public void setValue(PreparedStatement ps, int index, Object value)throws SQLException {
		ps.setLong(index, ((Long)value).longValue()); 
	}

}
