/*
 * Binds a String as a character stream sized to its length, or as SQL NULL of type CLOB when the
 * value is null. Other types fail the cast.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.SQLTypeHandler;

import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

public class ClobTypeHandler implements SQLTypeHandler {

    public ClobTypeHandler() {
        
    }
    
    public void setValue(PreparedStatement ps, int i, Object value) throws SQLException {
        String s = (String)value;
        if (s != null) {
            StringReader reader = new StringReader(s);
            ps.setCharacterStream(i, reader, s.length());
        } else {
            ps.setNull(i, Types.CLOB);
        }
    }
}
