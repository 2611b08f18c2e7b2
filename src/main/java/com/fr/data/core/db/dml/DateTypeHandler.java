/*
 * Binds any java.util.Date as a Timestamp built from its millisecond time, keeping the time of
 * day; the value must be non-null.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.SQLTypeHandler;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

public class DateTypeHandler implements SQLTypeHandler {

    public DateTypeHandler() {
        
    }
    
    public void setValue(PreparedStatement ps, int i, Object value) throws SQLException {
        ps.setTimestamp(i, new Timestamp(((Date)value).getTime()));
    }
}
