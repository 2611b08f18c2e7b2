/*
 * Tests each DatabaseConnection kind against a three-row H2 in-memory table: plain JDBC through
 * the shared DBCP pool, c3p0, Proxool from the shipped settings files, and JNDI through Jetty's
 * naming. createTables fills both in-memory databases once, before any test runs. assertReads then
 * opens a DBTableData on a connection, checks the row count and one cell, and releases it. The
 * pool tests also check that repeated reads reuse one pool instead of adding new ones.
 */
package com.fr.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.fr.data.impl.C3P0Database;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.DatabaseConnection;
import com.fr.data.impl.JDBCDatabase;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.JNDIDatabaseConnection;
import com.fr.data.impl.ProxoolDatabase;
import com.fr.data.pool.ConnectionPoolManager;
import com.mchange.v2.c3p0.C3P0Registry;
import com.mchange.v2.c3p0.PoolBackedDataSource;
import com.mchange.v2.c3p0.WrapperConnectionPoolDataSource;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.naming.Context;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.dbcp.BasicDataSource;
import org.eclipse.jetty.plus.jndi.Resource;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * Every kind of database connection the data sets use, each read through a DBTableData.
 */
public class ConnectionPoolTest {
    /**
     * DB_CLOSE_DELAY=-1 keeps an H2 in-memory database alive after its last connection closes, so
     * the tables made in createTables stay for every test.
     */
    private static final String URL = "jdbc:h2:mem:frpool;DB_CLOSE_DELAY=-1";
    // the database the shipped fr.proxool.properties and fr.proxool.xml point to
    private static final String PROXOOL_URL = "jdbc:h2:mem:frproxool;DB_CLOSE_DELAY=-1";
    /**
     * A relative path, resolved from the working directory the tests run in.
     */
    private static final String RESOURCES = "src/main/webapp/WEB-INF/resources/";

    @BeforeClass
    public static void createTables() throws Exception {
        makeTable(URL);
        makeTable(PROXOOL_URL);
    }

    private static void makeTable(String url) throws Exception {
        Connection conn = DriverManager.getConnection(url, "sa", "");
        Statement st = conn.createStatement();
        // CREATE IF NOT EXISTS and the DELETE leave exactly rows 1 to 3, however often this runs
        // in one JVM.
        st.execute("CREATE TABLE IF NOT EXISTS POOLT(ID INT, NAME VARCHAR(20))");
        st.execute("DELETE FROM POOLT");
        st.execute("INSERT INTO POOLT VALUES (1, 'a'), (2, 'b'), (3, 'c')");
        conn.close();
    }

    private static void assertReads(DatabaseConnection database) throws Exception {
        DBTableData td = new DBTableData(database, "SELECT * FROM POOLT ORDER BY ID");
        assertEquals(3, td.getRowCount());
        // Row and column indexes start at 0, so row 2, column 1 is the NAME of ID 3.
        assertEquals("c", td.getValueAt(2, 1));
        td.release();
    }

    @Test
    public void jdbcConnectionsShareOneDbcpPool() throws Exception {
        JDBCDatabaseConnection jdbc = new JDBCDatabaseConnection("org.h2.Driver", URL, "sa", "");
        assertReads(jdbc);
        assertReads(new JDBCDatabase("org.h2.Driver", URL, "sa", ""));

        BasicDataSource ds = (BasicDataSource) ConnectionPoolManager.getConnectionPoolManager()
                .getDataSource("org.h2.Driver", URL, "sa", "");
        // The same driver, URL, user and password give back the same DataSource instance.
        assertSame(ds, ConnectionPoolManager.getConnectionPoolManager().getDataSource("org.h2.Driver", URL, "sa", ""));
        // the data set gave its connection back to the pool
        assertEquals(0, ds.getNumActive());

        try {
            // IFEXISTS=TRUE makes H2 refuse to create a missing database, so testConnection must
            // throw.
            new JDBCDatabaseConnection("org.h2.Driver", "jdbc:h2:mem:x;IFEXISTS=TRUE", "sa", "").testConnection();
            fail("a database that does not exist must not connect");
        } catch (Exception expected) {
        }
    }

    @Test
    public void c3p0KeepsOnePool() throws Exception {
        C3P0Database c3p0 = new C3P0Database("org.h2.Driver", URL, "sa", "");
        int before = C3P0Registry.getNumPooledDataSources();
        assertReads(c3p0);
        c3p0.testConnection();
        assertReads(c3p0);
        // Two reads and a connection test on one C3P0Database add a single pool to the registry.
        assertEquals(before + 1, C3P0Registry.getNumPooledDataSources());

        // the pool settings a template holds are read back: its pool takes five connections, not one
        c3p0.setMaxPoolSize(5);
        StringWriter xml = new StringWriter();
        PrintWriter writer = new PrintWriter(xml);
        c3p0.writeXML(writer);
        writer.flush();
        C3P0Database read = new C3P0Database();
        // The writeXML output is wrapped in a single root element so it parses as one document,
        // whose root is handed to readXML.
        read.readXML(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
                new InputSource(new StringReader("<C>" + xml + "</C>"))).getDocumentElement());
        // Taking the registry before and after the read isolates the pool this copy made, and its
        // max size must be the 5 that was written out.
        Set pools = new HashSet(C3P0Registry.getPooledDataSources());
        assertReads(read);
        Set added = new HashSet(C3P0Registry.getPooledDataSources());
        added.removeAll(pools);
        PoolBackedDataSource pool = (PoolBackedDataSource) added.iterator().next();
        assertEquals(5, ((WrapperConnectionPoolDataSource) pool.getConnectionPoolDataSource()).getMaxPoolSize());
    }

    @Test
    public void proxoolFromShippedSettings() throws Exception {
        String props = RESOURCES + ProxoolDatabase.PROXOOL_PROPERTIES;
        ProxoolDatabase fromProperties = new ProxoolDatabase(ProxoolDatabase.PROXOOL_PROPERTIES, props);
        assertReads(fromProperties);
        assertReads(fromProperties);
        ProxoolDatabase fromXml = new ProxoolDatabase(ProxoolDatabase.PROXOOL_XML, RESOURCES + ProxoolDatabase.PROXOOL_XML);
        assertReads(fromXml);
        // a pool already registered is reached by its alias alone
        assertReads(new ProxoolDatabase(ProxoolDatabase.PROXOOL_EXISTING_POOL, props));
        try {
            // An empty settings path must fail on testConnection.
            new ProxoolDatabase(ProxoolDatabase.PROXOOL_PROPERTIES, "").testConnection();
            fail("no settings file given");
        } catch (Exception expected) {
        }
    }

    @Test
    public void jndiThroughJettyNaming() throws Exception {
        JdbcDataSource h2 = new JdbcDataSource();
        h2.setURL(URL);
        h2.setUser("sa");
        // Binds the H2 DataSource under jdbc/frpool in Jetty's naming; the finally releases it so
        // the name is not left bound after the test.
        Resource resource = new Resource("jdbc/frpool", h2);
        try {
            JNDIDatabaseConnection jndi = new JNDIDatabaseConnection();
            Hashtable env = new Hashtable();
            // Points the lookup at Jetty's naming, where the Resource above is bound.
            env.put(Context.INITIAL_CONTEXT_FACTORY, "org.eclipse.jetty.jndi.InitialContextFactory");
            jndi.setContextHashtable(env);
            jndi.setJNDIName("jdbc/frpool");
            jndi.testConnection();
            assertReads(jndi);
        } finally {
            resource.release();
        }
    }
}
