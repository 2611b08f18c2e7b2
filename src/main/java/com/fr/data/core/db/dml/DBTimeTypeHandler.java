/*
 * Binds a java.sql.Time with setTime, casting the value directly without any conversion.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.SQLTypeHandler;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;

public class DBTimeTypeHandler implements SQLTypeHandler {
    
    public DBTimeTypeHandler() {
        
    }
    
    public void setValue(PreparedStatement ps, int i, Object value) throws SQLException {
        ps.setTime(i, (Time)value);
    }
}
