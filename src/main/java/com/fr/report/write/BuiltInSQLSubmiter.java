/*
 * Writes report data into one database table over a named connection: each row that
 * report.dealWithUpdateInsertRow expands from the configured template becomes either a delete or
 * an update with an insert fallback, all in one transaction. The configuration (connection name,
 * table name, and columns with key and skip flags and a value source each) comes from readXML or
 * the older flat layout read by readOldXML, and writeXML writes the newer form. execute opens the
 * connection, turns off auto-commit and calls commitTODB, which plans every statement before
 * running any, commits only when auto-commit is off, and rolls back on failure; errors reach the
 * caller as FormException.
 */
package com.fr.report.write;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.UpdateInsertDBColumn;
import com.fr.data.UpdateInsertRow;
import com.fr.data.core.DataUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.report.Report;
import com.fr.report.core.FormException;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Primitive;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BuiltInSQLSubmiter extends AbstractSubmiter {

    /**
     * Name of the database connection, resolved through NameDatabaseConnection each time execute
     * runs.
     */
    private String dbName = null;
    /**
     * Template row holding the table name and column definitions; getUpdateInsertRow returns this
     * live object, and readXML and readOldXML replace it with a fresh one before filling it.
     */
    private UpdateInsertRow updateInsertRow = new UpdateInsertRow();

    public String getDBName() {
        return dbName;
    }

    public void setDBName(String dbName) {
        this.dbName = dbName;
    }

    public UpdateInsertRow getUpdateInsertRow() {
        return updateInsertRow;
    }

    public void execute(Report report, Map extraInfor) throws Exception {
        // connection
        NameDatabaseConnection db = new NameDatabaseConnection(dbName);
        Connection con = null;

        // Connection failures become a FormException carrying the connection name and the cause's
        // message.
        try {
            con = db.createConnection();
        } catch (Exception e) {
            DBUtils.closeConnection(con);
            throw new FormException("can't connect to Database: " + dbName + "\n" + e.getMessage(), e);
        }

        // A failure to turn off auto-commit is ignored; commitTODB checks getAutoCommit and
        // commits itself only when auto-commit really is off.
        try {
            con.setAutoCommit(false);
        } catch (SQLException sqlE) {
        }

        // Any error from commitTODB is wrapped in a FormException, and the finally block closes
        // the connection on success and on failure alike.
        try {
            commitTODB(con, report);
        } catch (Exception exp) {
            throw new FormException("submiter error happens.\n" + exp.getMessage(), exp);
        } finally {
            DBUtils.closeConnection(con);
        }
    }

    private void commitTODB(Connection conn, Report report) throws SQLException {
        // The provider string is handed to every Where, Select, Update, Insert and Delete built
        // below.
        String dpName = DBUtils.getDBProvider(conn);

        String tableName = this.updateInsertRow.getTableName();
        // Column names and SQL types come back as parallel arrays (index 0 names, index 1 types)
        // and are looked up by getColumnType for each value bound below.
        String query = DataUtils.createSelectSQL(tableName);
        Object[] tripple = DBUtils.checkInColumn(conn, query);
        String[] columnNameArray = (String[]) tripple[0];
        int[] columnTypeArray = (int[]) tripple[1];

        // deal with UpdateInserRow.
        UpdateInsertRow[] updateInsertRow_array = report.dealWithUpdateInsertRow(updateInsertRow);
        SUID[] suid_array = new SUID[updateInsertRow_array.length];
        for (int i = 0; i < updateInsertRow_array.length; i++) {
            SUID suid = new SUID();
            suid_array[i] = suid;

            UpdateInsertRow updateInsertRow = updateInsertRow_array[i];
            int columnCount = updateInsertRow.getUpdateInsertDBColumnCount();

            // pk
            boolean hasKey = false;
            // Key columns make up the WHERE clause; a SKIP value is unwrapped to its currentValue
            // so the key still matches the stored row.
            Where where = new Where(dpName);
            for (int j = 0; j < columnCount; j++) {
                UpdateInsertDBColumn column = updateInsertRow.getUpdateInsertDBColumn(j);
                if (column.isKey()) {
                    hasKey = true;
                    String keyColumnName = column.getColumnName();
                    int keyColumnType = getColumnType(columnNameArray, columnTypeArray, keyColumnName);
                    Object columnValue = column.getColumnValue();
                    if (columnValue instanceof UpdateInsertDBColumn.SKIP) {
                        columnValue = ((UpdateInsertDBColumn.SKIP) columnValue).currentValue;
                    }
                    where.addColumn(keyColumnName, keyColumnType, 0, columnValue);
                }
            }

            // Delete rows produce only a delete, and only when a key column exists; the select,
            // update and insert are left null.
            if (updateInsertRow.isDoDelete()) {
                // only delete operation
                if (hasKey) {
                    Delete delete = new Delete(tableName, dpName);
                    delete.setWhere(where);
                    suid.delete = delete;
                }
            } else {
                // Every non-delete row gets a select on its keys, used when the update has nothing
                // to set.
                suid.select = new Select(tableName, dpName, where);
                // update
                if (hasKey) {
                    Update update = new Update(tableName, dpName, where);
                    suid.update = update;
                    for (int c = 0; c < columnCount; c++) {
                        UpdateInsertDBColumn column = updateInsertRow.getUpdateInsertDBColumn(c);
                        if (!column.isKey()) {
                            String columnName = column.getColumnName();
                            Object columnValue = column.getColumnValue();
                            if (!(columnValue instanceof UpdateInsertDBColumn.SKIP)) {
                                int columnType = getColumnType(columnNameArray, columnTypeArray, columnName);
                                update.addColumn(columnName, columnType, columnValue);
                            }
                        }
                    }
                }
                // insert
                Insert insert = new Insert(tableName, dpName);
                suid.insert = insert;
                for (int c = 0; c < columnCount; c++) {
                    UpdateInsertDBColumn column = updateInsertRow.getUpdateInsertDBColumn(c);
                    Object columnValue = column.getColumnValue();
                    if (columnValue instanceof UpdateInsertDBColumn.SKIP) {
                        columnValue = ((UpdateInsertDBColumn.SKIP) columnValue).currentValue;
                    }
                    if (columnValue != null && columnValue != Primitive.NULL &&
                            !(columnValue instanceof String && ((String) columnValue).length() == 0)) {
                        String columnName = column.getColumnName();
                        int columnType = getColumnType(columnNameArray, columnTypeArray, columnName);
                        insert.addColumn(columnName, columnType, columnValue);
                    }
                }
            }
        }

        PreparedStatement pstmt = null;
        // In the catch the flag is still true, so any Throwable closes the current statement,
        // rolls the transaction back and is rethrown.
        boolean rollbackflag = true;
        try {
            for (int i = 0; i < suid_array.length; i++) {
                // SUID
                SUID suid = suid_array[i];

                if(suid.delete != null) {
                    //delete
                    pstmt = suid.delete.createPreparedStatement(conn);
                    if (pstmt != null)
                        pstmt.executeUpdate();
                    DBUtils.closeStatement(pstmt);
                } else {
                    // A delete plan exists only for a keyed delete row; a delete row without keys
                    // has no statements at all, so it reaches this branch with doInsert false and
                    // nothing runs.
                    boolean doInsert = suid.insert != null;
                    // With no key there is no update and the insert always runs; with a key, the
                    // insert runs only when the select finds no row or the update changes no rows
                    // (0 affected means insert, 1 means skip). If a statement cannot be prepared,
                    // doInsert keeps its previous value.
                    if (suid.update != null) {
                        //update
                        if (suid.update.isEmptySet() && suid.select != null) {
                           // an update with nothing to set only checks whether the row exists
                           //如果此行数据在数据库中不存在,则insert
                            pstmt = suid.select.createPreparedStatement(conn);
                            if (pstmt != null) {
                                doInsert = !pstmt.executeQuery().next();
                            }
                            DBUtils.closeStatement(pstmt);
                        } else {
                            pstmt = suid.update.createPreparedStatement(conn);
                            if (pstmt != null) {
                                doInsert = pstmt.executeUpdate() <= 0;
                            }
                            DBUtils.closeStatement(pstmt);
                        }
                    }

                    if (doInsert) {
                        //insert
                        pstmt = suid.insert.createPreparedStatement(conn);
                        if (pstmt != null)
                            pstmt.executeUpdate();
                        DBUtils.closeStatement(pstmt);
                    }
                }
            }

            // Commits only when auto-commit is off, so the whole batch lands at once.
            if(!conn.getAutoCommit()){
               conn.commit();
            }
        } catch (Throwable e) {
            DBUtils.closeStatement(pstmt);
            if (rollbackflag) {
                DBUtils.rollback(conn);
            }
            throw e;
        } finally {
            rollbackflag = false;
        }

        DBUtils.closeStatement(pstmt);
        if (rollbackflag) {
            DBUtils.rollback(conn);
        }
    }

    /**
     * Linear search through the parallel arrays; a column name not found in the table yields
     * java.sql.Types.NULL.
     */
    private int getColumnType(String[] columnNameArray, int[] columnTypeArray, String columnName) {
        for (int i = 0; i < columnNameArray.length; i++) {
            if (ComparatorUtils.equals(columnNameArray[i], columnName)) {
                return columnTypeArray[i];
            }
        }
        return java.sql.Types.NULL;
    }

    /**
     * New layout: an Attributes element supplies dsName and tableName, and each Column element
     * adds a column in document order with name, isKey and skipUnmodified flags and a value from
     * readColumnValue. Boolean.valueOf treats anything other than "true", ignoring case, as false.
     */
    public void readXML(Element element) {
        updateInsertRow = new UpdateInsertRow();
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String name = tmpElem.getNodeName();
                String tmpVal = null;
                if ("Attributes".equals(name)) {
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "dsName")) != null) {
                        setDBName(tmpVal);
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "tableName")) != null) {
                        updateInsertRow.setTableName(tmpVal);
                    }
                } else if ("Column".equals(name)) {
                    String columnName = null;
                    boolean key = false;
                    boolean skipUnmodified = false;
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "name")) != null) {
                        columnName = tmpVal;
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "isKey")) != null) {
                        key = Boolean.valueOf(tmpVal).booleanValue();
                    }
                    if((tmpVal = BaseUtils.getAttrValue(tmpElem, "skipUnmodified"))!= null)
                        skipUnmodified = Boolean.valueOf(tmpVal).booleanValue();
                    Object columnValue = readColumnValue(tmpElem);
                    updateInsertRow.addUpdateInsertDBColumn(new UpdateInsertDBColumn(columnName, columnValue, key, skipUnmodified));
                }
            }
        }
    }

    /**
     * Returns the value from the first recognized child: a ColumnRow reference whose missing
     * column or row defaults to 0, a Parameter, or an Object/O element. With none of these it
     * returns "", which the insert built in commitTODB then leaves out.
     */
    private Object readColumnValue(Element element) {
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String tmpName = tmpElem.getNodeName();
                if ("ColumnRow".endsWith(tmpName)) {
                    int col = 0, row = 0;
                    String tmpVal = null;
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "column")) != null) {
                        col = Integer.parseInt(tmpVal);
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "row")) != null) {
                        row = Integer.parseInt(tmpVal);
                    }
                    return ColumnRow.valueOf(col, row);
                } else if ("Parameter".equals(tmpName)) {
                    return ReportXMLUtils.readParameter(tmpElem);
                } else if ("Object".equals(tmpName) || "O".equals(tmpName)) {
                    return ReportXMLUtils.readObject(tmpElem);
                }
            }
        }
        return "";
    }

    /**
     * Older layout: dsName and tableName sit on the element itself, there is no Attributes child,
     * and skipUnmodified is always false.
     */
    public void readOldXML(Element element) {
        updateInsertRow = new UpdateInsertRow();
        String tmpVal = null;
        if ((tmpVal = BaseUtils.getAttrValue(element, "dsName")) != null) {
            setDBName(tmpVal);
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "tableName")) != null) {
            updateInsertRow.setTableName(tmpVal);
        }
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String name = tmpElem.getNodeName();
                if ("Column".equals(name)) {
                    String columnName = null;
                    boolean key = false;
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "name")) != null) {
                        columnName = tmpVal;
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "isKey")) != null) {
                        key = Boolean.valueOf(tmpVal).booleanValue();
                    }
                    Object columnValue = readColumnValue(tmpElem);
                    updateInsertRow.addUpdateInsertDBColumn(new UpdateInsertDBColumn(columnName, columnValue, key, false));
                }
            }
        }
    }

    /**
     * Writes only the newer layout read by readXML; each Column holds a ColumnRow element, a
     * parameter or a generic object, matching what readColumnValue parses back.
     */
    public void writeXML(PrintWriter writer) {
        writer.print("<Attributes dsName=\"" + BaseXMLUtils.xmlAttrEncode(getDBName()) + "\"");
        if (updateInsertRow != null) {
            writer.print(" tableName=\"" + BaseXMLUtils.xmlAttrEncode(updateInsertRow.getTableName()) + "\"");
        }
        writer.println(" />");

        if (updateInsertRow != null) {
            int len = updateInsertRow.getUpdateInsertDBColumnCount();
            for (int i = 0; i < len; i++) {
                UpdateInsertDBColumn column = updateInsertRow.getUpdateInsertDBColumn(i);
                writer.println("<Column isKey=\"" + column.isKey() + "\"" +
                                (" skipUnmodified=\""+column.isSkipUnmodified()+"\"") +
                                " name=\"" +
                                BaseXMLUtils.xmlAttrEncode(column.getColumnName()) +
                                "\">");
                Object columnValue = column.getColumnValue();
                if (columnValue instanceof ColumnRow) {
                    ColumnRow columnRow = (ColumnRow) columnValue;
                    writer.println("<ColumnRow column=\"" + columnRow.getColumn() + "\"" + " row=\"" + columnRow.getRow() + "\"" + "/>");
                } else if (columnValue instanceof Parameter) {
                    ReportXMLUtils.writeParameter(writer, (Parameter) columnValue);
                } else {
                    ReportXMLUtils.writeObject(writer, columnValue);
                }
                writer.println("</Column>");
            }
        }
    }

    /**
     * Produces "update/insert into " + connection name + "." + the row template's own string form.
     */
    public String toString() {
        StringBuffer sbuf = new StringBuffer();
        sbuf.append("update/insert into ");
        sbuf.append(dbName);
        sbuf.append(".");
        if (updateInsertRow != null) {
            sbuf.append(updateInsertRow);
        }
        return sbuf.toString();
    }

    /**
     * 克隆
     *
     * @return 克隆对象
     * @exception CloneNotSupportedException 可能不支持
     */
    public Object clone() throws CloneNotSupportedException {
        // The template row is cloned so column edits on the copy stay separate; dbName is an
        // immutable String and can be shared.
        BuiltInSQLSubmiter new_submiter = (BuiltInSQLSubmiter) super.clone();
        if (updateInsertRow != null) {
            new_submiter.updateInsertRow = (UpdateInsertRow) updateInsertRow.clone();
        }
        return new_submiter;
    }

    /*
    * 内部类
    * */

    private static class SUID {
        private Select select;
        private Update update;
        private Insert insert;
        private Delete delete;

    }
}
