/*
 * Binds a parameter with setFloat by unboxing the value, which must be a non-null Float.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.SQLTypeHandler;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class FloatTypeHandler implements SQLTypeHandler {
    
    public FloatTypeHandler() {
        
    }
    
    public void setValue(PreparedStatement ps, int i, Object value) throws SQLException {
        ps.setFloat(i, ((Float)value).floatValue());
    }
}
