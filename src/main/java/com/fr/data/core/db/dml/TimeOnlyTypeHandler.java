/*
 * Binds any java.util.Date, including its java.sql subclasses, as an SQL TIME built from the same
 * millisecond value; null or any other type throws.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.SQLTypeHandler;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Date;

/**
 * 功能:TimeOnly的Handler
 */
public class TimeOnlyTypeHandler implements SQLTypeHandler {
	
	/**
	 *  Constructor
	 *
	 */
	public TimeOnlyTypeHandler() {
		super();
	}

	public void setValue(PreparedStatement ps, int index, Object value)throws SQLException {
		ps.setTime(index, new Time(((Date)value).getTime()));
	}

}
