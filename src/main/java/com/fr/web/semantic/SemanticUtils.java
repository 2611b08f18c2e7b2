/*
 * Looks up the datasource connection registered under the name in DatabaseName and escapes values
 * for single-quoted SQL literals; ViewSemanticDSReportlet uses both to build its query.
 */
package com.fr.web.semantic;

import com.fr.base.FRContext;
import com.fr.data.DatasourceManager;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DatabaseConnection;

public class SemanticUtils {

	private static final String DatabaseName = "semantic";

	public SemanticUtils() {
	}

	/**
	 * Returns null if the named connection is absent or is not a DatabaseConnection, so callers
	 * must handle null.
	 */
	public static DatabaseConnection getDatabaseConnection() {
		DatasourceManager datasourceManager = FRContext.getDatasourceManager();
		Connection fconnection = datasourceManager.getConnection(DatabaseName);
		if (fconnection instanceof DatabaseConnection) {
			return (DatabaseConnection) fconnection;
		}
		return null;
	}

	/**
	 * Doubles single quotes so the value can be placed inside a quoted SQL literal.
	 */
	static String quoteSqlValue(String value) {
		// For example, O'Brien becomes O''Brien; null stays null.
		return value == null ? null : value.replace("'", "''");
	}
}
