/*
 * Binds a parameter with setByte by unboxing the value, which must be a non-null Byte.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.SQLTypeHandler;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ByteTypeHandler implements SQLTypeHandler {
    
    public ByteTypeHandler() {
        
    }
    
    public void setValue(PreparedStatement ps, int i, Object value) throws SQLException {
        ps.setByte(i, ((Byte)value).byteValue());
    }
}
