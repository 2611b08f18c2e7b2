/*
 * Builds a DELETE for one table with an optional Where, prepares it, and binds the where values
 * starting at parameter index 1. Returns null for a null connection or an empty table name.
 */
package com.fr.data.core.db.dml;

import com.fr.base.FRContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;

public class Delete extends AbstractDML {

	private Where where;

    public Delete(String tableName){
    	super(tableName, "COMMON");
    }

    public Delete(String tableName, String databaseName){
    	super(tableName, databaseName);
    }

    public void setWhere(Where where){
        this.where = where;
    }

	public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
		if(conn == null)
			return null;

		if(tableName == null || tableName.length() <= 0)
			return null;

		StringBuffer deleteSQL = new StringBuffer("DELETE FROM ");
		// The table name is converted by SQLUtils.toSQLString with this statement's provider name,
		// which is COMMON unless a name was given.
		deleteSQL.append(SQLUtils.toSQLString(tableName, dbProviderName));

		if(where != null){
			deleteSQL.append(where.toStatementSQLString());
		}

		FRContext.getLogger().log(Level.INFO,deleteSQL.toString());

		PreparedStatement pstmt = conn.prepareStatement(deleteSQL.toString());
		
		if(where != null){
			where.applyColumnTypeValue(pstmt, 1);
		}
		
		return pstmt;
	}
}
