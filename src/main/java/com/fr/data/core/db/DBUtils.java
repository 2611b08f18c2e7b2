/*
 * Static JDBC helpers for the data layer: binding one value into a prepared statement by its
 * column type, mapping JDBC type codes to FR type categories, and closing or rolling back
 * resources while logging SQLException rather than throwing it. They also read the column labels
 * and types of a query or "{call ...}" procedure without fetching its rows, classify the database
 * product, and rebuild datasource entries. checkInColumn ties most of them together: isProcedure
 * picks the statement kind, applyParameters binds the values, getDBProvider decides whether
 * parameter 1 is read as an Oracle cursor, and the metadata becomes three parallel arrays. The
 * class holds no state.
 */
package com.fr.data.core.db;

import com.fr.base.FRContext;
import com.fr.data.DatasourceManager;
import com.fr.data.impl.DatabaseConnection;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.JNDIDatabaseConnection;
import com.fr.report.script.Primitive;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import oracle.jdbc.OracleCallableStatement;

/**
 * Utility class for JDBC.
 */
public class DBUtils {
    private DBUtils() {

    }

    public static void applyColumnTypeValue(PreparedStatement pstatement, int columnIndex, int columnType, Object columnValue)
            throws SQLException {
        // Every call logs the index, declared type and value, with the value's class, at INFO
        // before anything is bound.
        FRContext.getLogger().log(Level.INFO,
                "columnIndex:" + columnIndex + "[" + columnType + "]" + "<--->" + "columnValue:" + columnValue + "[" + (columnValue == null ? "NULL" : columnValue.getClass().getName()) + "]");

        // Both Java null and the script layer's Primitive.NULL become an SQL NULL, typed by
        // columnType because setNull needs a type code.
        if (columnValue == null || Primitive.NULL.equals(columnValue)) {
            pstatement.setNull(columnIndex, columnType);
        } else {
            // An empty string is bound directly as "" and the method returns early, so no handler
            // lookup happens for it.
            if (columnValue instanceof String && columnValue.toString().length() == 0) {
                pstatement.setObject(columnIndex, "");
                return;
            }
            // The handler is chosen by the pair (runtime class of the value, columnType). A pair
            // with no registered handler falls back to the factory's unknown-type handler, so a
            // lookup miss still reaches setValue.
            SQLTypeHandlerFactory sqlTypeHandlerFactory = SQLTypeHandlerFactory.buildSQLTypeHanderFactory();
            SQLTypeHandler sqlTypeHandler = sqlTypeHandlerFactory.getTypeHandler(columnValue.getClass(), new Integer(columnType));
            if (sqlTypeHandler == null) {
                sqlTypeHandler = sqlTypeHandlerFactory.getUnknownTypeHandler();
            }
            sqlTypeHandler.setValue(pstatement, columnIndex, columnValue);
        }
    }

    /**
     * Map a JDBC type to the FR type.
     *
     * @param type the JDBC type.
     * @return the FR type, FR_NULL if the JDBC type is unknown.
     */
    public static int getColumnFRType(int type) {
        // The arrays are scanned in a fixed order and the first match wins, so a code listed in
        // both STRING_ARRAY and NUMBER_ARRAY yields FR_STRING. A code found in none of them ends
        // as FR_NULL, the same result as a code listed in NULL_ARRAY.
        for (int i = 0; i < DBConstants.STRING_ARRAY.length; i++) {
            if (DBConstants.STRING_ARRAY[i] == type)
                return DBConstants.FR_STRING;
        }
        for (int i = 0; i < DBConstants.NUMBER_ARRAY.length; i++) {
            if (DBConstants.NUMBER_ARRAY[i] == type)
                return DBConstants.FR_NUMBER;
        }
        for (int i = 0; i < DBConstants.NULL_ARRAY.length; i++) {
            if (DBConstants.NULL_ARRAY[i] == type)
                return DBConstants.FR_NULL;
        }
        for (int i = 0; i < DBConstants.STREAM_ARRAY.length; i++) {
            if (DBConstants.STREAM_ARRAY[i] == type)
                return DBConstants.FR_STREAM;
        }
        for (int i = 0; i < DBConstants.BOOLEAN_ARRAY.length; i++) {
            if (DBConstants.BOOLEAN_ARRAY[i] == type)
                return DBConstants.FR_BOOLEAN;
        }
        return DBConstants.FR_NULL;
    }

    /**
     * Close the connection.
     *
     * @param conn the connection to be colsed.
     */
    public static void closeConnection(Connection conn) {
        // A null connection is a no-op, and a failing close is logged as a warning and not
        // rethrown, so this can run in cleanup code without replacing an earlier exception.
        try {
            if (conn != null) {
                conn.close();
                conn = null;
            }
        } catch (SQLException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }

    /**
     * Close the statement.
     *
     * @param stmt the statement to be closed.
     */
    public static void closeStatement(Statement stmt) {
        // Same pattern as closeConnection: null is ignored, and an SQLException is logged as a
        // warning and not rethrown.
        try {
            if (stmt != null) {
                stmt.close();
                stmt = null;
            }
        } catch (SQLException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }

    /**
     * Close the resultset.
     *
     * @param rs the resultset to be closed.
     */
    public static void closeResultSet(ResultSet rs) {
        // Same pattern as closeConnection: null is ignored, and an SQLException is logged as a
        // warning and not rethrown.
        try {
            if (rs != null) {
                rs.close();
                rs = null;
            }
        } catch (SQLException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }

    /**
     * Rollback the connection if necessary.
     *
     * @param conn the connection to be rolled back.
     */
    public static void rollback(Connection conn) {
        if (conn == null)
            return;
        try {
            // The rollback is attempted only when auto-commit is off; with auto-commit on, earlier
            // statements are already committed, so this just logs. Any SQLException, including one
            // from getAutoCommit, is logged and not thrown.
            if (!conn.getAutoCommit()) {
                conn.rollback();
                FRContext.getLogger().log(Level.INFO, "Rollback Successfully");
            } else {
                FRContext.getLogger().log(Level.INFO, "Failed to rollback because of the connection is autoCommit");
            }
        } catch (SQLException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }

    /**
     * Check in column.
     *
     * @param connection the connection
     * @param query      sql get the metadata
     * @return the column names, the column types and the column type names.
     */
    public static Object[] checkInColumn(Connection connection, String query)
            throws SQLException {
        // Delegates with an empty parameter list, so no values are bound.
        return checkInColumn(connection, query, new ArrayList());
    }

    /**
     * Check in column of a query whose "?" parameters take the values, in order.
     *
     * @param connection the connection
     * @param query      sql get the metadata
     * @param paraValues the values of the query's parameters
     * @return the column names, the column types and the column type names.
     */
    public static Object[] checkInColumn(Connection connection, String query, List paraValues)
            throws SQLException {
        // A null connection is reported as an SQLException, so callers handle it like any other
        // database failure.
        if (connection == null)
            throw new SQLException("Cannot connect to database!");

        Statement currentStatement = null;
        ResultSet currentResultSet = null;
        try {
            if (!isProcedure(query)) {

                try {
                    // wrap the query so that only the metadata is fetched
                    currentStatement = connection.prepareStatement("select * from (" + query + ") t where 4 = 5");
                    applyParameters((PreparedStatement) currentStatement, paraValues);
                    currentResultSet = ((PreparedStatement) currentStatement).executeQuery();
                } catch (Exception exp) {
                    // Any failure of the wrapped form closes that statement and retries the query
                    // as written, which does fetch its rows. Only a failure of the retry
                    // propagates.
                    if (currentStatement != null) {
                        currentStatement.close();
                    }
                    currentStatement = connection.prepareStatement(query);
                    applyParameters((PreparedStatement) currentStatement, paraValues);
                    currentResultSet = ((PreparedStatement) currentStatement).executeQuery();
                }
            } else {
                // Procedure path: the "{call ...}" text goes to prepareCall, and the values are
                // bound before any output parameter is registered.
                currentStatement = connection.prepareCall(query);
                CallableStatement callableStatement = (CallableStatement) currentStatement;
                applyParameters(callableStatement, paraValues);
                // A call with '?' is only handled for Oracle, with parameter 1 bound as an output
                // cursor. Other databases run the call as it is, as DBTableData does; a driver
                // error is an SQLException and the statement is closed.
                if (query.indexOf("?") != -1) {
                    // For example, product name "Oracle" makes getDBProvider return "ORACLE_",
                    // which passes this startsWith test; parameter 1 is then registered as a
                    // cursor output.
                    String databaseName = getDBProvider(connection);
                    if (databaseName.startsWith(SQLConstants.ORACLE_PREFIX)) {
                        callableStatement.registerOutParameter(1, oracle.jdbc.OracleTypes.CURSOR);
                        callableStatement.execute();
                        // The cursor is read through the Oracle driver class when the statement is
                        // one. Otherwise getObject(1) is used, and a value that is not a ResultSet
                        // is taken as SQL text and run on a new plain statement.
                        if (callableStatement instanceof OracleCallableStatement)
                            currentResultSet = ((OracleCallableStatement) callableStatement).getCursor(1);
                        else {
                            Object obj = callableStatement.getObject(1);
                            if (obj instanceof ResultSet) {
                                currentResultSet = (ResultSet) obj;
                            } else {
                                String sqlString = obj.toString();
                                currentStatement = connection.createStatement();
                                currentResultSet = currentStatement.executeQuery(sqlString);
                            }
                        }
                    } else {
                        currentResultSet = callableStatement.executeQuery();
                    }
                } else {
                    currentResultSet = callableStatement.executeQuery();
                }
            }
        } catch (SQLException sqlE) {
            // On SQLException the result set and statement opened so far are closed before the
            // exception is rethrown.
            if (currentResultSet != null) {
                currentResultSet.close();
            }
            if (currentStatement != null) {
                currentStatement.close();
            }
            throw sqlE;
        }
        // getColumnLabel gives the alias from AS, so "select id as code" yields "code". Index i of
        // each array describes column i+1: its label, its java.sql.Types code and the driver's
        // type name.
        ResultSetMetaData mdata = currentResultSet.getMetaData();
        int columnCount = mdata.getColumnCount();
        String[] columnNameArray = new String[columnCount];
        int[] columnTypeArray = new int[columnCount];
        String[] columnTypeNameArray = new String[columnCount];

        for (int i = 0; i < columnCount; i++) {
            columnNameArray[i] = mdata.getColumnLabel(i + 1);
            columnTypeArray[i] = mdata.getColumnType(i + 1);
            columnTypeNameArray[i] = mdata.getColumnTypeName(i + 1);
            mdata.getScale(i + 1);
        }

        // On success the result is {String[] labels, int[] types, String[] typeNames}, after the
        // result set and the last statement are closed.
        currentResultSet.close();
        currentStatement.close();

        return new Object[]{columnNameArray, columnTypeArray, columnTypeNameArray};

    }

    /**
     * Binds the values to the statement's parameters 1, 2, ... in order.
     */
    public static void applyParameters(PreparedStatement statement, List paraValues) throws SQLException {
        // JDBC parameter indices are 1-based, so element 0 goes to the first "?". An empty list
        // binds nothing, and a list longer than the placeholder count makes setObject throw
        // SQLException.
        for (int i = 0; i < paraValues.size(); i++) {
            statement.setObject(i + 1, paraValues.get(i));
        }
    }

    /**
     * Whether is procedure query.
     *
     * @param query the query.
     * @return Return true if is.
     */
    public static boolean isProcedure(String query) {
        if (query == null)
            return false;
        // "  { call p(?) }" trims to "{", and the rest trims and upper-cases to "CALL P(?) }", so
        // it is a procedure. "{ ? = call f() }" has "?" after the brace, so it is not, and null is
        // not either.
        if (query.trim().startsWith("{") && query.trim().substring(1).trim().toUpperCase().startsWith("CALL"))
            return true;
        return false;
    }

    /**
     * Whether table is existed in the database connection.
     *
     * @param databaseConnect the database.
     * @param tableName       the table name.
     * @return Return true if is.
     */
    public static boolean isExsitedTable(DatabaseConnection databaseConnect, String tableName) {
        try {
            SQLTable[] sqlTables = FRContext.getCurrentEnv().getSQLTables(databaseConnect);
            int stCount = sqlTables.length;

            for (int j = 0; j < stCount; j++) {
                SQLTable sqlTable = sqlTables[j];
                // The match is on the table name only, ignoring case, across every schema and type
                // the environment lists, so "emp" matches a view "EMP". Any exception, for example
                // from a null tableName, ends as false after it is printed and logged.
                if (tableName.equalsIgnoreCase(sqlTable.getName())) {
                    return true;
                }
            }
            return false;
        } catch (Exception exp) {
            exp.printStackTrace();
            FRContext.getLogger().info(exp.getMessage());
            return false;
        }
    }

    public static String getDBProvider(Connection con) throws SQLException {
        // A null connection gives COMMON without reading metadata.
        if (con == null) {
            return SQLConstants.COMMON;
        }

        DatabaseMetaData databaseMetaData = con.getMetaData();
        String databaseName = databaseMetaData.getDatabaseProductName();
        // database versions are not distinguished
        if (databaseName != null && databaseName.trim().length() > 0) {

            // "oracle" gives ORACLE_ because case is ignored. "DB2/NT" contains "DB2" and gives
            // DB2_, though that substring test is case-sensitive. Any other product, such as
            // "MySQL", or a blank or null name gives COMMON.
            if ("ORACLE".equalsIgnoreCase(databaseName)) {
                return SQLConstants.ORACLE_PREFIX;

            } else if ("Microsoft SQL Server".equalsIgnoreCase(databaseName)) {
                return SQLConstants.SQLSERVER_PREFIX;

            } else if (databaseName.indexOf("DB2") != -1) {
                return SQLConstants.DB2_PREFIX;

            } else if ("ACCESS".equalsIgnoreCase(databaseName)) {
                return SQLConstants.ACCESS_PREFIX;

            } else {
                return SQLConstants.COMMON;
            }

        }
        return SQLConstants.COMMON;
    }

    /**
     * wrap the datasource's jdbc coonnection
     */
    public static void refreshDatabase() {
        DatasourceManager datasourceManager = FRContext.getDatasourceManager();
        Iterator datasourceNameIterator = datasourceManager.getConnectionNameIterator();

        // Each JDBC or JNDI datasource is replaced under the same name by a new object that
        // carries only the listed properties: driver, URL, user and password, or context table,
        // JNDI name and both charset names. Other connection kinds stay as they are.
        while (datasourceNameIterator.hasNext()) {
            String datasourceName = (String) datasourceNameIterator.next();
            com.fr.data.impl.Connection datasource = datasourceManager.getConnection(datasourceName);
            if (datasource instanceof DatabaseConnection) {
                DatabaseConnection databaseConnection = (DatabaseConnection) datasource;
                if (databaseConnection instanceof JDBCDatabaseConnection) {
                    JDBCDatabaseConnection jdbcDatabase = new JDBCDatabaseConnection();
                    String driver = ((JDBCDatabaseConnection) datasource).getDriver();
                    String url = ((JDBCDatabaseConnection) datasource).getURL();
                    String user = ((JDBCDatabaseConnection) datasource).getUser();
                    String password = ((JDBCDatabaseConnection) datasource).getPassword();
                    jdbcDatabase.setDriver(driver);
                    jdbcDatabase.setURL(url);
                    jdbcDatabase.setUser(user);
                    jdbcDatabase.setPassword(password);

                    datasourceManager.putConnection(datasourceName, jdbcDatabase);

                } else if (datasource instanceof JNDIDatabaseConnection) {
                    JNDIDatabaseConnection jndiDatabase = new JNDIDatabaseConnection();
                    Hashtable contextHashtable = ((JNDIDatabaseConnection) datasource).getContextHashtable();
                    String jndiName = ((JNDIDatabaseConnection) datasource).getJNDIName();
                    String newCharsetName = ((JNDIDatabaseConnection) datasource).getNewCharsetName();
                    String originalCharsetName = ((JNDIDatabaseConnection) datasource).getOriginalCharsetName();
                    jndiDatabase.setContextHashtable(contextHashtable);
                    jndiDatabase.setJNDIName(jndiName);
                    jndiDatabase.setNewCharsetName(newCharsetName);
                    jndiDatabase.setOriginalCharsetName(originalCharsetName);
                    datasourceManager.putConnection(datasourceName, jndiDatabase);
                }
            }
        }

    }

}
