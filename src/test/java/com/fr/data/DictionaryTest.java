/*
 * Tests that each kind of dictionary gives the value for a key and, by scanning its entries, the
 * key for a shown value. Every case goes through assertBothWays, which expects key 2 to give
 * "dev", "sales" to lead back to key 1, and the unknown key 9 or value "none" to give null. An H2
 * table DEPT, created once before all tests, backs the database and table-data dictionaries. The
 * custom and map dictionaries are also checked after an XML write and read. The name dictionary
 * test installs a datasource manager in FRContext, and the class teardown clears it.
 */
package com.fr.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.fr.base.FRContext;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.impl.CustomDictionary;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.DatabaseDictionary;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.MapDictionary;
import com.fr.data.impl.NameDictionary;
import com.fr.data.impl.TableDataDictionary;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Dictionaries give the value of a key, and through their entries the key of a shown value.
 */
public class DictionaryTest {
    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database and its table alive after the setup
     * connection closes. Without it the table would be gone before the tests open their own
     * connections.
     */
    private static final String URL = "jdbc:h2:mem:frdict;DB_CLOSE_DELAY=-1";

    @BeforeClass
    public static void createTable() throws Exception {
        Connection conn = DriverManager.getConnection(URL, "sa", "");
        conn.createStatement().execute("CREATE TABLE DEPT(ID INT, TITLE VARCHAR(20), FLOOR INT)");
        // The column order is ID, TITLE, FLOOR, so the key is column 1, the title column 2 and the
        // floor column 3. The dictionary tests rely on these positions.
        conn.createStatement().execute("INSERT INTO DEPT VALUES (1, 'sales', 3), (2, 'dev', 4)");
        conn.close();
    }

    @AfterClass
    public static void dropManager() {
        // the next caller reads the manager again from its environment
        FRContext.setDatasourceManager(null);
    }

    /** The key whose entry shows the value, as the dictionary editors look it up. */
    private static Object keyOf(Dictionary dict, Object value) {
        // Linear scan in entry order. The first entry whose value matches wins, so with duplicate
        // values the earliest key comes back. No match gives null, and value must not be null
        // because equals is called on it.
        for (Iterator it = dict.entrys(); it.hasNext();) {
            Dictionary.Entry entry = (Dictionary.Entry) it.next();
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    private static void assertBothWays(Dictionary dict) {
        assertEquals("dev", dict.get(new Integer(2)));
        assertEquals(new Integer(1), keyOf(dict, "sales"));
        // Keys and values that are not in the dictionary give null, not an exception.
        assertNull(dict.get(new Integer(9)));
        assertNull(keyOf(dict, "none"));
    }

    /**
     * Writes the dictionary as XML into a string, parses that text with a DOM parser and reads a
     * new dictionary from the root element. A pass therefore shows that writeDictionary and
     * readDictionary agree.
     */
    private static Dictionary roundTrip(Dictionary dict) throws Exception {
        StringWriter out = new StringWriter();
        DataXMLUtils.writeDictionary(new PrintWriter(out), dict);
        return DataXMLUtils.readDictionary(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(out.toString().getBytes("UTF-8"))).getDocumentElement());
    }

    @Test
    public void customAndMapDictionaries() throws Exception {
        CustomDictionary custom = new CustomDictionary(new Object[]{new Integer(1), new Integer(2)}, new Object[]{"sales", "dev"});
        assertBothWays(custom);
        assertBothWays(roundTrip(custom));

        // LinkedHashMap keeps insertion order, so the entries are iterated as key 1, then key 2.
        Map map = new LinkedHashMap();
        map.put(new Integer(1), "sales");
        map.put(new Integer(2), "dev");
        assertBothWays(new MapDictionary(map));
        assertBothWays(roundTrip(new MapDictionary(map)));
    }

    @Test
    public void databaseDictionaryReadsKeyAndValueColumns() throws Exception {
        JDBCDatabaseConnection h2 = new JDBCDatabaseConnection("org.h2.Driver", URL, "sa", "");
        assertBothWays(new DatabaseDictionary(h2, "DEPT", 1, 2));
        // a value column past the table's width is read from its last column
        assertEquals(new Integer(4), new DatabaseDictionary(h2, "DEPT", 1, 9).get(new Integer(2)));
    }

    @Test
    public void tableDataDictionaryReadsItsColumns() throws Exception {
        JDBCDatabaseConnection h2 = new JDBCDatabaseConnection("org.h2.Driver", URL, "sa", "");
        // The query puts FLOOR first, so columns 2 and 3 pick ID and TITLE. This shows that the
        // indexes count within the query's columns, not the table's.
        assertBothWays(new TableDataDictionary(new DBTableData(h2, "SELECT FLOOR, ID, TITLE FROM DEPT"), 2, 3));
    }

    @Test
    public void nameDictionaryFindsManagerDictionary() throws Exception {
        DatasourceManager manager = new DatasourceManager();
        // The lookups in assertBothWays use Integer keys, so they pass only if the keys written as
        // "1:I" and "2:I" read back as Integers.
        manager.readInputStreamXML(new ByteArrayInputStream(("<DatasourceManager><DictMap>"
                + "<Dict name=\"depts\" class=\"com.fr.data.impl.CustomDictionary\"><CustomDictAttr>"
                + "<Dict key=\"1:I\" value=\"sales\"/><Dict key=\"2:I\" value=\"dev\"/>"
                + "</CustomDictAttr></Dict>"
                + "</DictMap></DatasourceManager>").getBytes("UTF-8")));
        // NameDictionary finds "depts" through this global manager, and dropManager resets it
        // after the class.
        FRContext.setDatasourceManager(manager);

        assertBothWays(new NameDictionary("depts"));
        // A name with no dictionary behaves as an empty one: it gives no value and no entries, and
        // nothing is thrown.
        NameDictionary missing = new NameDictionary("nothing");
        assertNull(missing.get(new Integer(1)));
        assertFalse(missing.entrys().hasNext());
    }
}
