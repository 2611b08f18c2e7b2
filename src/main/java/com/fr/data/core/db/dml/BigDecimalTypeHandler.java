/*
 * Binds a parameter with setBigDecimal after a cast, so any value that is not a BigDecimal throws
 * ClassCastException.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.SQLTypeHandler;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class BigDecimalTypeHandler implements SQLTypeHandler {
    
    public BigDecimalTypeHandler() {
        
    }
    
    public void setValue(PreparedStatement ps, int i, Object value) throws SQLException {
        ps.setBigDecimal(i, (BigDecimal)value);
    }
}
