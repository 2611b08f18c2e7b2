package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.AbstractTableData;
import com.fr.data.Semantic;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.core.FRCacheList;
import com.fr.data.core.db.DBConstants;
import com.fr.data.core.db.DBUtils;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.ParameterHelper;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.parser.UtilEvalError;
import com.fr.util.Utils;

import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class defines a data source of database.
 *
 */
public class DBTableData extends AbstractTableData implements XMLable {
    /**
     * The database connection
     */
    private DatabaseConnection database;
    /**
     * SQL query
     */
    private String query;
    /**
     * "[?p1?]123[?p2?]"
     */
    private List queryFragList = new ArrayList();

    /**
     * Number of rows inside the memory
     */
    private int cacheRowCount = 4800;

    /**
     * The database connection.
     */
    private transient java.sql.Connection connection;
    /**
     * The database statement.
     */
    private transient java.sql.Statement statement;
    /**
     * The query recordset.
     */
    private transient java.sql.ResultSet resultSet;
    /**
     * The column names of query recordset.
     */
    private transient String[] columnNameArray = null;
    /**
     * The column types of query recordset.
     */
    private transient int[] columnTypeArray = null;
    /**
     * The column type names of query recordset.
     */
    private transient String[] columnTypeNameArray = null;
    /**
     * If is row value Arrays all checked.
     */
    private transient boolean isCheckRowOver = false;
    /**
     * Row value list.
     */
    private transient List rowValueList = null;
    /**
     * If is cache on hard disk.
     */
    private boolean isHardDiskCache = true;
    /**
     * Whether using cache.
     */
    private boolean cache = true;
    /**
     * The row pointer of the currently operating data
     */
    private transient int currentRowIndex = -1;
    /**
     * Total number of rows.
     */
    private transient int _rowCount = 0;
    /**
     * Value of current row.
     */
    private transient Object[] currentRowValue = null;

    private Calculator cal = null;


    /**
     * Constructor.
     */
    public DBTableData() {
        this("sun.jdbc.odbc.JdbcOdbcDriver", "", "", "", "");
    }


    /**
     * Constructor.
     *
     * @param driver         The JDBC driver
     * @param url            The connection URL
     * @param user           The username
     * @param password       And the password
     * @param query          SQL query
     */
    public DBTableData(String driver, String url, String user, String password, String query) {
        this(new JDBCDatabaseConnection(driver, url, user, password), query);
    }


    /**
     * Constructor.
     *
     * @param database       The database connection
     * @param query          The SQL query
     */
    public DBTableData(DatabaseConnection database, String query) {
        setDatabase(database);
        setQuery(query);
    }


    /**
     * Return the database connection.
     *
     * @return The database connection.
     */
    public DatabaseConnection getDatabase() {
        return this.database;
    }


    /**
     * Set the database connection.
     *
     * @param database The database connection.
     */
    public void setDatabase(DatabaseConnection database) {
        this.database = database;
    }


    /**
     * Return the query for this database query.
     *
     * @return The SQL query.
     */
    public String getQuery() {
        return query;
    }


    /**
     * Define weather cache data.
     *
     * @param cache <code>true</code> to cache data
     */
    public void setCache(boolean cache) {
        this.cache = cache;
    }


    /**
     * Check weather cache data.
     *
     * @return Returns <code>true</code> whether cache data
     */
    public boolean isCache() {
        return cache;
    }

    /**
     * Set if is using hard disk cache when request is more.
     *
     * @param diskCache Is using hard disk cache
     */
    public void setIsHardDiskCache(boolean diskCache) {
        if (this.isHardDiskCache != diskCache) {
            this.isHardDiskCache = diskCache;
            rowValueList = null;
            isCheckRowOver = false;
            try {
                release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns if is using hard disk cache. Returns <code>true</code> if
     * is using hard disk cache.
     *
     * @return Is using hard disk cache
     */
    public boolean isHardDiskCache() {
        return isHardDiskCache;
    }

    /**
     * Set status of row-value arrays that have been checked entire.
     *
     * @param isCheckedOver Weather checked all.
     */
    public void setRowCheckedOver(boolean isCheckedOver) {
        this.isCheckRowOver = isCheckedOver;
        if (!isCheckedOver && rowValueList != null) {
            rowValueList.clear();
        }
    }

    /**
     * Return if checked row arrays entire. Returns <code>true</code> if
     * checked row arrays entire.
     *
     * @return If row arrays checked entire.
     */
    public boolean isRowCheckedOver() {
        return isCheckRowOver;
    }

    /**
     * Defines the query for this query object.
     *
     * @param query The SQL query.
     */
    public void setQuery(String query) {
        this.query = query;
        queryFragList.clear();
        if (query == null) {
            return;
        }
        Parameter[] rawParas = ParameterHelper.analyzeParametersFromQuery(query, queryFragList);
        Parameter[] ripeParas = this.getParameters();
        if (rawParas != null && rawParas.length > 0 && ripeParas != null && ripeParas.length > 0) {
            for (int i = 0; i < rawParas.length; i++) {
                Parameter rawPara = rawParas[i];
                for (int j = 0; j < ripeParas.length; j++) {
                    Parameter ripePara = ripeParas[j];
                    if (ComparatorUtils.equals(rawPara.getName(), ripePara.getName())) {
                        Object value = ripePara.getValue();
                        if (value == null)
                            ripePara.setValue("");
                        rawPara.setValue(ripePara.getValue());
                        rawPara.setDisplayName(ripePara.getDisplayName());
                        rawPara.setCellEditorDef(ripePara.getCellEditorDef());
                        rawPara.setShown(ripePara.isShown());
                        rawPara.setType(ripePara.getType());
                        break;
                    }
                }
            }
        }
        this.parameters = rawParas;
    }


    /**
     * Get the number of rows inside the memory
     *
     * @return row count
     */
    public int getCacheRowCount() {
        return this.cacheRowCount;
    }


    /**
     * Set the number of rows inside the memory
     *
     * @param cacheRowCount The number you want.
     */
    public void setCacheRowCount(int cacheRowCount) {
        this.cacheRowCount = cacheRowCount;
    }


    /**
     * Compute the new query after be replaced.
     * @return return
     */
    private String getNewQuery() {
        return getNewQuery(null);
    }

    /**
     * Compute the new query. Without a list the parameter values are written into the text. With
     * a list each parameter is written as "?" and its value is added to the list, in order; a
     * parameter inside a quoted literal, such as '[?initial?]%', makes the whole literal one value.
     * @param paraValues the list that takes the values to bind, or null
     * @return return
     */
    private String getNewQuery(List paraValues) {
        StringBuffer sb = new StringBuffer();
        // the open quoted literal: where it starts in sb, and its text once it holds a parameter
        int quoteStart = -1;
        StringBuffer literal = null;
        Map paraNameValueMap = new HashMap();
        for (int i = 0; i < parameters.length; i++) {
            paraNameValueMap.put(parameters[i].getName(), parameters[i].getValue());
        }
        for (int i = 0; i < queryFragList.size(); i++) {
            String value = (String) queryFragList.get(i);

            if (value.startsWith("[?") && value.endsWith("?]")) {
                int startIndex = value.indexOf("[?");
                int endIndex = value.indexOf("?]");
                String paraName = value.substring(startIndex + 2, endIndex);

                Object paraValue = paraNameValueMap.get(paraName);
                Object paraText = "";
                if (paraValue != null) {
                    if (paraValue instanceof Formula) {
                        Formula f = (Formula) paraValue;
                        if (cal == null) {
                            cal = new Calculator();
                        }
                        try {
                            paraText = cal.eval(f.getContent().substring(1));
                        } catch (UtilEvalError e) {
                            paraText = f;
                        }
                    } else {
                        paraText = paraValue;
                    }
                }
                if (paraValues == null) {
                    sb.append(paraText);
                } else if (quoteStart >= 0) {
                    if (literal == null) {
                        literal = new StringBuffer(Utils.replaceAllString(sb.substring(quoteStart + 1), "''", "'"));
                        sb.setLength(quoteStart);
                    }
                    literal.append(paraText);
                } else {
                    sb.append("?");
                    // a number outside quotes was a numeric literal in the text, so it is bound as one
                    try {
                        paraValues.add(new BigDecimal(("" + paraText).trim()));
                    } catch (NumberFormatException e) {
                        paraValues.add(paraText);
                    }
                }
            } else if (paraValues == null) {
                sb.append(value.toString());
            } else {
                for (int c = 0; c < value.length(); c++) {
                    char ch = value.charAt(c);
                    boolean doubled = ch == '\'' && c + 1 < value.length() && value.charAt(c + 1) == '\'';
                    if (quoteStart >= 0 && doubled) {
                        // '' inside a literal is one quote
                        if (literal != null) {
                            literal.append(ch);
                        } else {
                            sb.append(ch).append(ch);
                        }
                        c++;
                    } else if (ch == '\'' && quoteStart >= 0) {
                        if (literal != null) {
                            sb.append("?");
                            paraValues.add(literal.toString());
                            literal = null;
                        } else {
                            sb.append(ch);
                        }
                        quoteStart = -1;
                    } else if (literal != null) {
                        literal.append(ch);
                    } else {
                        if (ch == '\'') {
                            quoteStart = sb.length();
                        }
                        sb.append(ch);
                    }
                }
            }
        }
        FRContext.getLogger().log(Level.INFO, "Query SQL of DBTableData: \n" + sb.toString());
        return sb.toString();
    }


    /**
    * Check and return the column count.
    * @return  the column count
    * @throws TableDataException If column count cannot find.
     */
    public int getColumnCount() throws TableDataException {
        checkInColumn();
        return columnNameArray.length;
    }


    /**
     * Returns the name of the column at <code>columnIndex</code>.  This is used
     * to initialize the table's column name header value.  Note that this is not
     * the <code>TableModel</code> data in the table's first row.
     *
     * @param columnIndex the index of the column
     * @return the name of the column
     * @throws TableDataException If the column cannot be found.
     */
    public String getColumnName(int columnIndex) throws TableDataException {

        checkInColumn();
        if (getSemantic() != null) {
            String sName = getSemantic().getColumnSemantic(columnNameArray[columnIndex]);
            if (sName == null) {
                return columnNameArray[columnIndex];
            } else {
                return sName;
            }
        } else {
            return columnNameArray[columnIndex];
        }
    }


    /**
     * Returns the most specific superclass for all <code>Object</code> in the specified column.
     * This is used to set up default renderers and editors for the column. The renderer and editor is
     * used to display and edit the data model for the table.
     *
     * @param columnIndex the index of the column
     * @return the common ancestor class of any <code>Object</code> value in the column
     * @throws TableDataException If the column cannot be found.
     */
    public Class getColumnClass(int columnIndex) throws TableDataException {
        checkInColumn();
        int columnType = getColumnType(columnIndex);
        if (columnType == Types.INTEGER) {
            return Integer.class;
        } else {
            columnType = DBUtils.getColumnFRType(columnType);
        }
        if (columnType == DBConstants.FR_STRING) {
            return String.class;
        }
        if (columnType == DBConstants.FR_NUMBER) {
            return Double.class;
        }
        if (columnType == DBConstants.FR_BOOLEAN) {
            return Boolean.class;
        }

        return Object.class;
    }


    /**
     * Ask if this table data has the E<sub>rowIndex</sub> row.
     * The rowIndex is zero-based.
     *
     * @param rowIndex The index of the row
     * @return Returns true success.
     * @throws TableDataException When error occurs.
     */

    public boolean hasRow(int rowIndex) throws TableDataException {

        boolean result = false;

        if (cache) {
            result = cacheHasRow(rowIndex);
        } else {
            result = uncacheHasRow(rowIndex);
        }

        return result;



    }


    /**
      * Ask if this table data has the  <sub>rowIndex</sub>row
      * using cache technology.
      * @param rowIndex The index of the row
      * @return Returns true success.
      * @throws TableDataException When error occurs.
      */
    private boolean cacheHasRow(int rowIndex) throws TableDataException {
        if (rowValueList != null && rowValueList.size() > rowIndex) {
            return true;
        }

        if (this.isCheckRowOver) {
            return false;
        }


        this.initConnectionAndResult();

        if (connection == null) {
            return false;
        }

        int columnCount = getColumnCount();

        Object[] rObjectArray = null;


        String oriCharsetName = getDatabase().getOriginalCharsetName();
        String newCharsetName = getDatabase().getNewCharsetName();

        try {
            while (resultSet.next()) {
                rObjectArray = new Object[columnCount];
                for (int i = 0; i < columnCount; i++) {
                    try {
                        rObjectArray[i] = DataUtils.getResultSetObject(resultSet, columnTypeArray[i], i + 1, oriCharsetName, newCharsetName);
                    } catch (SQLException sqle) {
                        rObjectArray[i] = null;
                    }
                }

                this.rowValueList.add(rObjectArray);

                if (rowValueList.size() > rowIndex) {
                    return true;
                }
                
                
            }
            isCheckRowOver = true;
            this.release();
        } catch (Exception exp) {
            try {
                this.release();
            } catch (Exception exp1) {
            }
            isCheckRowOver = true;
            throw new TableDataException(exp.getMessage() + "\nQuery is:" + this.getNewQuery() + "\nrowIndex to get is:" + rowIndex, exp);
        }

        return rowValueList.size() > rowIndex;

    }


    /**
      * Ask if this table data has the  <sub>rowIndex</sub>row
      * without using cache technology.
      * @param rowIndex The index of the row
      * @return Returns true success.
      * @throws TableDataException  when error occurs.
      */

    private boolean uncacheHasRow(int rowIndex) throws TableDataException {

        if (currentRowIndex >= rowIndex) {
            return true;
        }

        this.initConnectionAndResult();

        if (connection == null) {
            return false;
        }

        int columnCount = getColumnCount();
        try {

            // the rowIndex begin with <tt>-1</tt>  as default.
            while (resultSet.next()) {

                this.currentRowIndex++;

                if (currentRowIndex >= rowIndex) {

                    currentRowValue = new Object[columnCount];
                    for (int i = 0; i < columnCount; i++) {
                        try {
                            currentRowValue[i] = DataUtils.getResultSetObject(resultSet, columnTypeArray[i], i + 1,
                                    this.getDatabase().getOriginalCharsetName(), this.getDatabase().getNewCharsetName());
                        } catch (SQLException sqle) {
                            currentRowValue[i] = null;
                        }
                    }

                    return true;
                }
            }
            this._rowCount = this.currentRowIndex + 1;
            this.currentRowIndex = -1;
            isCheckRowOver = true;
            release();
        } catch (Exception exp) {

            try {
                this.release();
            } catch (Exception exp1) {
            }
            isCheckRowOver = true;
            throw new TableDataException(exp.getMessage() + "\nQuery is:" + this.getNewQuery() + "\nrowIndex to get is:" + rowIndex, exp);
        }

        return false;
    }


    /**
     * Return the row count of this table data.
     *
     * @return The row count of this table data.
     * @throws TableDataException if row count cannot be get.
     */
    public int getRowCount() throws TableDataException {
        hasRow(Integer.MAX_VALUE);
        return this.cache ? rowValueList.size() : this._rowCount;
    }



    /**
     * Returns the value at E<code>rowIndex</code>, <code>columnIndex</code>
     *
     * @param rowIndex    The row index
     * @param columnIndex The column index
     * @return The value at E<code>rowIndex</code>, <code>columnIndex</code>
     * @throws TableDataException when error occurs.
     */
    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        if (!this.cache) {
            if (currentRowIndex < rowIndex) {
                hasRow(rowIndex);
            } else if (currentRowIndex > rowIndex) {

                try {
                    this.release();
                } catch (Exception exp) {
                    throw new TableDataException(exp.getMessage(), exp);
                }
                this.initConnectionAndResult();
                hasRow(rowIndex);
            }

            if (currentRowIndex != rowIndex || currentRowValue.length <= columnIndex || columnIndex < 0) {
                return null;
            }
            return currentRowValue[columnIndex];
        }
        Object[] rowObjectArray = null;
        if (hasRow(rowIndex)) {
            rowObjectArray = (Object[]) rowValueList.get(rowIndex);
        }

        if (rowObjectArray == null && rowIndex >= this.rowValueList.size()) {
            if (hasRow(rowIndex)) {
                rowObjectArray = (Object[]) rowValueList.get(rowIndex);
            }
        }

        if (rowObjectArray == null) {
            return null;
        }
        return columnIndex >= rowObjectArray.length || columnIndex < 0 ? null : rowObjectArray[columnIndex];

    }

    /**
     * Set the parameters
     *
     * @param parameters the parameters
     */
    public void setParameters(Parameter[] parameters) {
        this.parameters = parameters;
    }

    /**
     * Reset
     */
    public void reset() {
        try {
            this.release();
        } catch (Exception exp) {
            throw new RuntimeException(exp.getMessage(), exp);
        }
        this.connection = null;
        this.resultSet = null;
        this.statement = null;
    }


    /**
     * Return the type of the specified column
     *
     * @param columnIndex The number of the column
     * @return see types属性
     * @throws TableDataException If type of the specified column cannot be get.
     * @see java.sql.Types
     */
    private int getColumnType(int columnIndex) throws TableDataException {
        this.checkInColumn();
        if (columnIndex >= 0 && columnIndex < this.columnTypeArray.length) {
            return columnTypeArray[columnIndex];
        }
        return 0;
    }


    /**
     * Get inner resultSet by sql query.
     *
     * @throws TableDataException When Create the resultSet failure.
     */
    private void initConnectionAndResult() throws TableDataException {
        if (this.connection != null) {
            return;
        }
        String newQuery = this.getNewQuery();
        try {
            DatabaseConnection database = this.getDatabase();
            if (database == null) {
                throw new TableDataException("Database cannot be null!");
            }
            this.connection = database.createConnection();
            if (connection == null) {
                throw new TableDataException("Cannot connect to database: " + database.toString());
            }
            if (rowValueList == null) {
                if (isHardDiskCache) {
                    rowValueList = new FRCacheList(this.cacheRowCount, "DBRow");
                } else {
                    rowValueList = new ArrayList();
                }
            }
            this.currentRowIndex = -1;
            this.currentRowValue = new Object[0];
            this._rowCount = 0;

            if (DBUtils.isProcedure(newQuery)) {
                String databaseName = DBUtils.getDBProvider(connection);
                if (databaseName.startsWith("ORACLE_")) {
                    // ORACLE.
                    if (newQuery.indexOf("?") != -1) {
                        statement = connection.prepareCall(newQuery);
                        CallableStatement callableStatement = (CallableStatement) statement;
                        callableStatement.registerOutParameter(1, oracle.jdbc.OracleTypes.CURSOR);
                        callableStatement.execute();
                        if (callableStatement instanceof oracle.jdbc.OracleCallableStatement) {
                            resultSet = ((oracle.jdbc.OracleCallableStatement) callableStatement).getCursor(1);
                        } else {
                            Object obj = callableStatement.getObject(1);
                            if (obj instanceof ResultSet) {
                                resultSet = (ResultSet) obj;
                            } else {
                                String sqlString = obj.toString();
                                statement = connection.createStatement();
                                resultSet = statement.executeQuery(sqlString);
                            }
                        }
                    } else if (newQuery.indexOf("$[") != -1) {
                        // Out parameters are written as $[type]$; a leading @ marks the result set parameter.
                        Map outParameterMap = new HashMap();
                        int outParameterCount = 1;
                        int startIndex = 0;
                        int resultParaIndex = 1;
                        boolean findResultOut = false;
                        StringBuffer newQueryBuf = new StringBuffer();
                        while (true) {
                            int tempIndex = startIndex;
                            startIndex = newQuery.indexOf("$[", tempIndex);
                            if (startIndex < 0) {
                                // 没找见了
                                newQueryBuf.append(newQuery.substring(tempIndex));
                                break;
                            } else {
                                // 把$[@type]$ 替换成 ?
                                newQueryBuf.append(newQuery.substring(tempIndex, startIndex));
                                int endIndex = newQuery.indexOf("]$", startIndex + 2);
                                if (endIndex <= startIndex) {
                                    // 语法错误
                                    break;
                                }
                                String outParamType = newQuery.substring(startIndex + 2, endIndex);
                                if (outParamType == null || outParamType.length() <= 0) {
                                    startIndex = endIndex + 2;
                                    continue;
                                }

                                if (outParamType.startsWith("@")) {
                                    resultParaIndex = outParameterCount;
                                    outParamType = outParamType.substring(1);
                                    findResultOut = true;
                                }
                                int oracleOutParaType = DataUtils.calculateOracleType(outParamType);

                                if (oracleOutParaType == -10) {
                                    // the first cursor parameter is the result set unless one was marked with @
                                    if (!findResultOut) {
                                        resultParaIndex = outParameterCount;
                                    }
                                    findResultOut = true;
                                }
                                outParameterMap.put(new Integer(outParameterCount), new Integer(oracleOutParaType));

                                startIndex = endIndex + 2;
                                newQueryBuf.append("?");
                                outParameterCount++;

                            }
                        }
                        statement = connection.prepareCall(newQueryBuf.toString());
                        CallableStatement callableStatement = (CallableStatement) statement;
                        Integer key;
                        for (Iterator iterator = outParameterMap.keySet().iterator(); iterator.hasNext(); callableStatement.registerOutParameter(key.intValue(), ((Integer) outParameterMap.get(key)).intValue())) {
                            key = (Integer) iterator.next();
                        }

                        callableStatement.execute();
                        if (callableStatement instanceof oracle.jdbc.OracleCallableStatement) {
                            resultSet = ((oracle.jdbc.OracleCallableStatement) callableStatement).getCursor(resultParaIndex);
                        } else {
                            Object obj = callableStatement.getObject(resultParaIndex);
                            if (obj instanceof ResultSet) {
                                resultSet = (ResultSet) obj;
                            } else {
                                String sqlString = obj.toString();
                                statement = connection.createStatement();
                                resultSet = statement.executeQuery(sqlString);
                            }
                        }
                    }

                } else {
                    List paraValues = new ArrayList();
                    statement = connection.prepareCall(this.getNewQuery(paraValues));
                    CallableStatement callableStatement = (CallableStatement) statement;
                    DBUtils.applyParameters(callableStatement, paraValues);
                    resultSet = callableStatement.executeQuery();
                }
            } else {
                List paraValues = new ArrayList();
                statement = connection.prepareStatement(this.getNewQuery(paraValues));
                DBUtils.applyParameters((PreparedStatement) statement, paraValues);
                resultSet = ((PreparedStatement) statement).executeQuery();
            }
            FRContext.getLogger().log(Level.INFO, "This query is finished  " + "\n");
            // skip the rows already held in the cache
            int rowValueSize = rowValueList.size();
            for (int rowValueIndex = 0, i = 0; rowValueIndex != rowValueSize; resultSet.next(), rowValueIndex++, i++) {
            }
        } catch (Exception sqlE) {
            try {
                this.release();
            } catch (Exception exp) {
            }
            throw new TableDataException("Query:" + newQuery + "\n" + sqlE.getMessage(), sqlE);
        }
    }


    /**
     * Load the column names and types of the query.
     * @throws TableDataException  When the column cannot be found.
     */

    private void checkInColumn() throws TableDataException {
        if (columnNameArray != null) {
            return;
        }

        Object[] tripple = new Object[]{new String[0], new int[0], new String[0]};

        String newQuery = this.getNewQuery();

        java.sql.Connection conn = null;

        try {
            conn = database.createConnection();
            // An Oracle call keeps the values in its text, as initConnectionAndResult runs it.
            if (DBUtils.isProcedure(newQuery) && DBUtils.getDBProvider(conn).startsWith("ORACLE_")) {
                tripple = DBUtils.checkInColumn(conn, newQuery);
            } else {
                List paraValues = new ArrayList();
                tripple = DBUtils.checkInColumn(conn, getNewQuery(paraValues), paraValues);
            }
        } catch (Exception e) {
            throw new TableDataException("Query: \"" + newQuery + "\"\n" + e.getMessage(), e);
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                    e.printStackTrace(); 
                }
            }
        }
        columnNameArray = (String[]) tripple[0];
        columnTypeArray = (int[]) tripple[1];
        columnTypeNameArray = (String[]) tripple[2];

    }


    /**
     * Sets the DBTableData's attributes with the provided XML.
     *
     * @param element <code>Element</code> to be parsed.
     */
    public void readXML(Element element) {
        super.readXML(element);
        NodeList nodeList = element.getChildNodes();
        String tmpVal;
        Element tmpElem;
        String tmpName;

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (!(node instanceof Element)) {
                continue;
            }
            tmpElem = (Element) node;
            tmpName = tmpElem.getTagName();
            if ("Attributes".equals(tmpName)) {
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "isCache")) != null) {
                    this.setCache(Boolean.valueOf(tmpVal));
                }
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "isDiskCache")) != null) {
                    this.setIsHardDiskCache(Boolean.valueOf(tmpVal));
                }
            } else if ("Connection".equals(tmpName) || "Database".equals(tmpName)) {
                if (BaseUtils.getAttrValue(tmpElem, "class") != null) {
                    Connection con = DataXMLUtils.readXMLConnection(tmpElem);
                    if (con instanceof DatabaseConnection) {
                        this.setDatabase((DatabaseConnection) con);
                    }
                } else {
                    JDBCDatabaseConnection jdbcDatabase = new JDBCDatabaseConnection();
                    this.setDatabase(jdbcDatabase);
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "driver")) != null) {
                        jdbcDatabase.setDriver(tmpVal);
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "url")) != null) {
                        jdbcDatabase.setURL(tmpVal);
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "user")) != null) {
                        jdbcDatabase.setUser(tmpVal);
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "password")) != null) {
                        jdbcDatabase.setPassword(ReportXMLUtils.unPasswordString(tmpVal));
                    }
                }
            } else if ("Query".equals(tmpName)) {
                if ((tmpVal = BaseUtils.getElementValue(tmpElem)) != null) {
                    this.setQuery(tmpVal);
                }
            } else if ("JDBCDatabase".equals(tmpName)) {
                DatabaseConnection database = new JDBCDatabaseConnection();
                database.readXML(tmpElem);
                setDatabase(database);
            }
        }
        Parameter[] parameters = getParameters();
        if (parameters != null && parameters.length > 0) {
            for (int i = 0; i < parameters.length; i++) {
                // embed each parameter's value into its placeholder in the query as a default value
                Parameter parameter = parameters[i];
                query = Utils.replaceAllString(query, "[?" + parameter.getName() + "?]", "[?" + parameter.getName() + "|" + parameter.getValue() + "?]");
            }

        }
    }


    /**
     * Write out the XML.
     *
     * @param writer The PrintWriter.
     */
    public void writeXML(PrintWriter writer) {
        super.writeXML(writer);
        writer.println("<Attributes isCache=\"" + this.isCache() +
                "\"" + " isDiskCache=\"" + this.isHardDiskCache() + "\" />");
        if (this.database != null) {
            DataXMLUtils.writeXMLConnection(writer, database);
        }
        writer.println("<Query><![CDATA[" + this.getQuery() + "]]></Query>");
    }


    /**
     * Release resources..
     *
     * @throws Exception when error occurs.
     */
    public void release() throws Exception {
        if (this.connection != null) {
            if (resultSet != null) {
                this.resultSet.close();
            }
            if (statement != null) {
                this.statement.close();
            }
            this.connection.close();
            this.connection = null;
            this.statement = null;
            this.resultSet = null;
        }
    }




    /**
     * toString.
     *
     * @return  The toString.
     */
    public String toString() {
        return this.database + "[Query:" + this.getQuery() + "]";
    }

    /**
     * Clone
     * @return Clone's result.
     * @throws CloneNotSupportedException if not support clone.
     */
    public Object clone() throws CloneNotSupportedException{
        DBTableData newDBTableData = new DBTableData();
        newDBTableData.setDatabase(this.getDatabase());
        newDBTableData.setIsHardDiskCache(this.isHardDiskCache);
        newDBTableData.setParameters(ParameterHelper.cloneParameters(this.getParameters()));
        if(this.getSemantic() != null){
            newDBTableData.setSemantic((Semantic)this.getSemantic().clone());
        }
        newDBTableData.setQuery(this.getQuery());

        return newDBTableData;
    }

    public void finalize() throws Throwable {
        super.finalize();
        this.release();
        this.rowValueList.clear();
    }

}
