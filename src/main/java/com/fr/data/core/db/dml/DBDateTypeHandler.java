/*
 * Binds a java.sql.Date with setDate, casting the value directly without any conversion.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.SQLTypeHandler;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DBDateTypeHandler implements SQLTypeHandler {
    
    public DBDateTypeHandler() {
        
    }
    
    public void setValue(PreparedStatement ps, int i, Object value) throws SQLException {
        ps.setDate(i, (Date)value);
    }
}
