/*
 * These tests drive the SQL builders (insert, select, update, delete, where conditions and
 * multi-table selects) against an in-memory H2 database. Each test starts from fresh EMP and DEPT
 * tables made by open() and removed by close(). Rows are written through the builders via run()
 * and insert(), then read back with plain JDBC or through the builder's own prepared statement.
 * The tests also check the SQL text that the builders generate.
 */
package com.fr.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fr.data.core.db.dml.ComplexSelect;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.report.script.Primitive;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The SQL builders run on H2, with their values bound as parameters.
 */
public class DMLTest {
    /**
     * Opened anew before each test and closed after it.
     */
    private Connection conn;

    @Before
    public void open() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after its connection closes,
        // so its contents outlive a single test.
        conn = new JDBCDatabaseConnection("org.h2.Driver", "jdbc:h2:mem:frdml;DB_CLOSE_DELAY=-1", "sa", "").createConnection();
        // EMP has one column for each JDBC type that the binding test uses, and ID is a primary
        // key, so inserting the same id twice in one test fails.
        conn.createStatement().execute("CREATE TABLE EMP(ID INT PRIMARY KEY, NAME VARCHAR(20), DEPT INT,"
                + " SALARY DECIMAL(10,2), BIRTH DATE, ACTIVE BOOLEAN, PHOTO BLOB)");
        conn.createStatement().execute("CREATE TABLE DEPT(ID INT, TITLE VARCHAR(20))");
        // DEPT ids 1 and 2 match the dept values that the join test inserts into EMP.
        conn.createStatement().execute("INSERT INTO DEPT VALUES (1, 'sales'), (2, 'dev')");
    }

    @After
    public void close() throws Exception {
        // The database outlives the connection, so without this drop the next test's CREATE TABLE
        // EMP would fail because the table already exists.
        conn.createStatement().execute("DROP ALL OBJECTS");
        conn.close();
    }

    /**
     * Prepares the builder's statement on the shared connection and returns the update count,
     * which the callers assert on.
     */
    private int run(com.fr.data.core.db.dml.DML dml) throws Exception {
        PreparedStatement ps = dml.createPreparedStatement(conn);
        int n = ps.executeUpdate();
        ps.close();
        return n;
    }

    /**
     * Name and salary are Objects so callers can pass any value for the builders to convert. The
     * assertion requires that exactly one row was written.
     */
    private void insert(int id, Object name, int dept, Object salary) throws Exception {
        Insert insert = new Insert("emp");
        insert.addColumn("id", Types.INTEGER, new Integer(id));
        insert.addColumn("name", Types.VARCHAR, name);
        insert.addColumn("dept", Types.INTEGER, new Integer(dept));
        insert.addColumn("salary", Types.DECIMAL, salary);
        assertEquals(1, run(insert));
    }

    @Test
    public void insertSelectUpdateDelete() throws Exception {
        insert(1, "ann", 1, new BigDecimal("10.50"));
        // The quote in this name shows that binding needs no escaping. The assertion below also
        // shows the builder upper-cases the lower-case "emp" and "name".
        insert(2, "O'Brien", 2, new BigDecimal("20"));

        Where where = new Where();
        where.addColumn("name", "O'Brien");
        Select select = new Select("emp", "COMMON", where);
        select.addColumnName("id");
        // the value is bound, never written into the SQL
        assertEquals("SELECT ID FROM EMP WHERE NAME=?", select.toStatementSQLString());
        ResultSet rs = select.createPreparedStatement(conn).executeQuery();
        assertTrue(rs.next());
        assertEquals(2, rs.getInt(1));
        assertFalse(rs.next());

        Where byId = new Where();
        // Compare type 0 matches by equality here: the update count of 1 means only row 1 was hit.
        byId.addColumn("id", Types.INTEGER, 0, new Integer(1));
        Update update = new Update("emp", byId);
        update.addColumn("name", Types.VARCHAR, "bob");
        update.addColumn("salary", Types.DECIMAL, new BigDecimal("11"));
        assertEquals(1, run(update));
        rs = conn.createStatement().executeQuery("SELECT NAME, SALARY FROM EMP WHERE ID = 1");
        rs.next();
        assertEquals("bob", rs.getString(1));
        // compareTo is used because DECIMAL(10,2) returns 11.00, whose scale differs from 11, so
        // equals would fail.
        assertEquals(0, new BigDecimal("11").compareTo(rs.getBigDecimal(2)));
        // An update with no SET columns yields no statement at all.
        assertNull(new Update("emp").createPreparedStatement(conn));

        Delete delete = new Delete("emp");
        delete.setWhere(byId);
        // Removes row 1, which leaves only row 2.
        assertEquals(1, run(delete));
        // A delete without a where clause removes every remaining row; here that is the single row
        // 2.
        assertEquals(1, run(new Delete("emp")));
    }

    @Test
    public void complexSelectJoinsGroupsAndOrders() throws Exception {
        insert(1, "ann", 1, new BigDecimal("10"));
        insert(2, "bob", 2, new BigDecimal("20"));
        insert(3, "cid", 2, new BigDecimal("30"));

        // Selects d.title from a comma join of EMP and DEPT, joined on e.dept = d.id and filtered
        // to active rows. It then groups by title, keeps only the group whose title is dev, and
        // orders by title descending.
        ComplexSelect cs = new ComplexSelect();
        ComplexSelect.Table e = new ComplexSelect.Table("emp", "e");
        ComplexSelect.Table d = new ComplexSelect.Table("dept", "d");
        cs.addTable(e);
        // The "," join is a cross join, so the where condition on dept and id must do the
        // matching.
        cs.addTable(d, new ComplexSelect.Join(","));
        ComplexSelect.Column title = new ComplexSelect.Column(d, "title");
        cs.addColumn(title);
        ComplexSelect.ComplexWhere where = new ComplexSelect.ComplexWhere();
        where.addColumn(new ComplexSelect.Column(e, "dept"), new ComplexSelect.Column(d, "id"));
        where.addColumn(new ComplexSelect.Column(e, "active"), Types.BOOLEAN, 0, "true");
        cs.setComplexWhere(where);
        ComplexSelect.Group group = new ComplexSelect.Group();
        group.addColumn(title);
        cs.setGroup(group);
        // Of the groups sales (ann) and dev (bob, cid), the having clause keeps only dev, so
        // exactly one row comes back.
        cs.setHaving(new ComplexSelect.Having(title, Types.VARCHAR, "dev", 0));
        ComplexSelect.Order order = new ComplexSelect.Order();
        order.addColumn(title, "desc");
        cs.setOrder(order);

        // Must run before the query: insert() leaves ACTIVE null, and the active-equals-true
        // condition would then match no row.
        conn.createStatement().execute("UPDATE EMP SET ACTIVE = TRUE");
        ResultSet rs = cs.createPreparedStatement(conn).executeQuery();
        assertTrue(rs.next());
        assertEquals("dev", rs.getString(1));
        assertFalse(rs.next());
    }

    @Test
    public void compareTypesPickTheOperatorAndWildcards() throws Exception {
        insert(1, "ann", 1, new BigDecimal("10"));
        insert(2, "bob", 2, new BigDecimal("20"));
        insert(3, "bea", 2, new BigDecimal("30"));

        // compare type 2 is greater than
        ComplexSelect cs = new ComplexSelect();
        ComplexSelect.Table e = new ComplexSelect.Table("emp", "e");
        cs.addTable(e);
        cs.addColumn(new ComplexSelect.Column(e, "id"));
        ComplexSelect.ComplexWhere where = new ComplexSelect.ComplexWhere();
        where.addColumn(new ComplexSelect.Column(e, "salary"), Types.DECIMAL, 2, new BigDecimal("15"));
        cs.setComplexWhere(where);
        ResultSet rs = cs.createPreparedStatement(conn).executeQuery();
        assertTrue(rs.next());
        assertTrue(rs.next());
        assertFalse(rs.next());

        // compare type 6 is starts with: the wildcard goes into the bound value
        Where like = new Where();
        // Matches bob and bea, but not ann.
        like.addColumn("name", Types.VARCHAR, 6, "b");
        Select select = new Select("emp", "COMMON", like);
        select.addColumnName("id");
        assertEquals("SELECT ID FROM EMP WHERE NAME like ?", select.toStatementSQLString());
        // The normal form writes the value inline with its wildcard, while the statement form
        // above keeps only a ?.
        assertEquals(" WHERE NAME like 'b%'", like.toNormalSQLString());
        rs = select.createPreparedStatement(conn).executeQuery();
        assertTrue(rs.next());
        assertTrue(rs.next());
        assertFalse(rs.next());

        // and a having condition compares with its own operator
        assertTrue(new ComplexSelect.Having(new ComplexSelect.Column(e, "salary"), Types.DECIMAL, new BigDecimal("15"), 2).toStatementSQLString().endsWith(">?"));
    }

    @Test
    public void complexSelectWithAliasAndEmptyHaving() throws Exception {
        insert(1, "ann", 1, new BigDecimal("10"));
        insert(2, "bob", 2, new BigDecimal("20"));

        // an aliased column also used in the where and the order by
        ComplexSelect cs = new ComplexSelect();
        ComplexSelect.Table e = new ComplexSelect.Table("emp", "e");
        cs.addTable(e);
        // The third argument is the column's alias, which becomes the result label.
        ComplexSelect.Column name = new ComplexSelect.Column(e, "name", "who");
        cs.addColumn(name);
        ComplexSelect.ComplexWhere where = new ComplexSelect.ComplexWhere();
        where.addColumn(name, "bob");
        cs.setComplexWhere(where);
        ComplexSelect.Order order = new ComplexSelect.Order();
        order.addColumn(name, "asc");
        cs.setOrder(order);
        // a having without a column adds nothing to bind
        cs.setHaving(new ComplexSelect.Having(null, Types.VARCHAR, "x", 0));

        ResultSet rs = cs.createPreparedStatement(conn).executeQuery();
        // The label is upper-cased before comparing, so the check does not depend on how the
        // database reports an unquoted alias.
        assertEquals("WHO", rs.getMetaData().getColumnLabel(1).toUpperCase());
        assertTrue(rs.next());
        assertEquals("bob", rs.getString(1));
        assertFalse(rs.next());
    }

    /**
     * Each value is bound by the handler found for its class and the column type; a class the
     * factory does not know is bound as its nearest known superclass, an unknown pair by setObject,
     * and null or Primitive.NULL as SQL NULL.
     */
    @Test
    public void valuesAreBoundByTypeHandlers() throws Exception {
        // clear() zeroes every field first, so the milliseconds hold only the fields set next.
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(1990, Calendar.MARCH, 4, 15, 30);
        // The empty braces create an anonymous subclass of Date.
        java.util.Date birth = new java.util.Date(cal.getTimeInMillis()) {
        };
        Insert insert = new Insert("emp");
        // The string "7" goes into an INTEGER column and reads back as 7; the Integer 12 below
        // goes into a VARCHAR column and reads back as "12".
        insert.addColumn("id", Types.INTEGER, "7");
        insert.addColumn("name", Types.VARCHAR, new Integer(12));
        insert.addColumn("dept", Types.INTEGER, Primitive.NULL);
        insert.addColumn("salary", Types.DECIMAL, null);
        insert.addColumn("birth", Types.DATE, birth);
        // A padded, upper-case string still binds as boolean true.
        insert.addColumn("active", Types.BOOLEAN, " TRUE ");
        insert.addColumn("photo", Types.BLOB, new byte[]{1, 2, 3});
        assertEquals(1, run(insert));

        ResultSet rs = conn.createStatement().executeQuery("SELECT * FROM EMP");
        rs.next();
        assertEquals(7, rs.getInt("ID"));
        assertEquals("12", rs.getString("NAME"));
        assertNull(rs.getObject("DEPT"));
        assertNull(rs.getObject("SALARY"));
        // The 15:30 time part is lost in the DATE column, so only the day compares equal.
        assertEquals(java.sql.Date.valueOf("1990-03-04"), rs.getDate("BIRTH"));
        assertTrue(rs.getBoolean("ACTIVE"));
        assertArrayEquals(new byte[]{1, 2, 3}, rs.getBytes("PHOTO"));
    }
}
