/*
 * Binds a parameter with setDouble by unboxing the value, which must be a non-null Double.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.SQLTypeHandler;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DoubleTypeHandler implements SQLTypeHandler {
    
    public DoubleTypeHandler() {
        
    }
    
    public void setValue(PreparedStatement ps, int i, Object value) throws SQLException {
        ps.setDouble(i, ((Double)value).doubleValue());
    }
}
