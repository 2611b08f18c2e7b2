/*
 * Binds any java.util.Date through setDate as a java.sql.Date built from its millisecond time; the
 * value must be non-null.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.SQLTypeHandler;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DateOnlyTypeHandler implements SQLTypeHandler {

    public DateOnlyTypeHandler() {
        
    }
    
    public void setValue(PreparedStatement ps, int i, Object value) throws SQLException {
        ps.setDate(i, new Date(((java.util.Date)value).getTime()));
    }
}
