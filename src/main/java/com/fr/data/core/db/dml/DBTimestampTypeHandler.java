/*
 * Binds a java.sql.Timestamp with setTimestamp, casting the value directly without any conversion.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.SQLTypeHandler;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

public class DBTimestampTypeHandler implements SQLTypeHandler {
    
    public DBTimestampTypeHandler() {
        
    }
    
    public void setValue(PreparedStatement ps, int i, Object value) throws SQLException {
        ps.setTimestamp(i, (Timestamp)value);
    }
}
