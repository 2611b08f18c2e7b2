/*
 * Binds a parameter with setBoolean. A String is trimmed and parsed first, so " TRUE " gives true
 * and any other text gives false.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.SQLTypeHandler;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class BooleanTypeHandler implements SQLTypeHandler {
    
    public BooleanTypeHandler() {
        
    }
    
    public void setValue(PreparedStatement ps, int i, Object value) throws SQLException {
        if (value instanceof String) {
            value = Boolean.valueOf(((String) value).trim());
        }
        ps.setBoolean(i, ((Boolean) value).booleanValue());
    }
}
