/*
 * These tests check each kind of table data on inputs built inside the test. The inputs are one H2
 * table created once for the class, text, log and datasource files written into a temporary
 * folder, an XLS workbook built with POI, and the Squares class defined here. fill() copies map
 * values into a table data's parameters, as the engine does, before rows are read. The name-lookup
 * test replaces the global FRContext environment, so createTable saves the old environment and
 * restoreEnv puts it back after all tests.
 */
package com.fr.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.fr.base.FRContext;
import com.fr.base.dav.Env;
import com.fr.base.dav.LocalEnv;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.impl.ArrayChartData;
import com.fr.data.impl.ClassTableData;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.DirectoryConnection;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.ExcelTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.LogTableData;
import com.fr.data.impl.NameTableData;
import com.fr.data.impl.RowsTableData;
import com.fr.data.impl.TableChartData;
import com.fr.data.impl.TextTableData;
import com.fr.data.util.SortOrder;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.SumFunction;
import com.fr.report.cellElement.Formula;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Primitive;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

/**
 * Each kind of table data on data made here.
 */
public class TableDataTest {
    /**
     * Shared by every test. DB_CLOSE_DELAY=-1 keeps the rows written in createTable after that
     * connection closes, so later connections see them.
     */
    private static final String URL = "jdbc:h2:mem:frtd;DB_CLOSE_DELAY=-1";
    private static Env oldEnv;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void createTable() throws Exception {
        oldEnv = FRContext.getCurrentEnv();
        Connection conn = DriverManager.getConnection(URL, "sa", "");
        conn.createStatement().execute("CREATE TABLE EMP(ID INT, NAME VARCHAR(20), DEPT INT, SALARY DECIMAL(10,2))");
        // Dept 2 holds bob, bea and cy. Bea's NULL salary is what the parameter test reads back as
        // Primitive.NULL.
        conn.createStatement().execute("INSERT INTO EMP VALUES (1, 'ann', 1, 10), (2, 'bob', 2, 20), (3, 'bea', 2, NULL), (4, 'cy', 2, 40)");
        conn.close();
    }

    @AfterClass
    public static void restoreEnv() {
        FRContext.setCurrentEnv(oldEnv);
    }

    private static JDBCDatabaseConnection h2() {
        // Each call gives a new connection definition for the same in-memory database.
        return new JDBCDatabaseConnection("org.h2.Driver", URL, "sa", "");
    }

    /** As the engine does: a parameter named in the map takes the map's value, the others keep their default. */
    private static void fill(TableData td, Map values) {
        Parameter[] ps = td.getParameters();
        for (int i = 0; i < ps.length; i++) {
            // A key mapped to null counts as absent, so that parameter keeps its default.
            if (values.get(ps[i].getName()) != null) {
                ps[i].setValue(values.get(ps[i].getName()));
            }
        }
    }

    @Test
    public void dbTableDataFillsParametersFromMap() throws Exception {
        // dept has the default 1 and initial has none. Because initial sits inside quotes, its
        // value is placed into the text pattern.
        String sql = "SELECT NAME, SALARY, ID FROM EMP WHERE DEPT = [?dept|1?] AND NAME LIKE '[?initial?]%' ORDER BY ID";
        DBTableData td = new DBTableData(h2(), sql);
        assertEquals(2, td.getParameters().length);
        Map map = new HashMap();
        map.put("initial", "b");
        // The formula evaluates to 2, so the query selects dept-2 names starting with b: bob and
        // bea, ordered by id.
        map.put("dept", new Formula("=1+1"));
        fill(td, map);

        assertEquals(3, td.getColumnCount());
        assertEquals("NAME", td.getColumnName(0));
        assertSame(String.class, td.getColumnClass(0));
        // SALARY is DECIMAL and reports Double as its class, even though its values come back as
        // BigDecimal.
        assertSame(Double.class, td.getColumnClass(1));
        assertSame(Integer.class, td.getColumnClass(2));
        assertEquals(2, td.getRowCount());
        assertEquals("bea", td.getValueAt(1, 0));
        assertEquals(0, new BigDecimal("20").compareTo((BigDecimal) td.getValueAt(0, 1)));
        assertSame(Primitive.NULL, td.getValueAt(1, 1));
        assertEquals(new Integer(3), td.getValueAt(1, 2));
        td.release();

        // unfilled: dept keeps its default 1, initial is empty; read without the cache
        DBTableData plain = new DBTableData(h2(), sql);
        plain.setCache(false);
        // Only ann is in dept 1, and the empty initial leaves the pattern matching every name.
        assertEquals("ann", plain.getValueAt(0, 0));
        // Row 1 is past the end, so it reads as null rather than throwing.
        assertNull(plain.getValueAt(1, 0));
        assertEquals(1, plain.getRowCount());
        plain.release();

        // a value holding a quote is compared as text
        DBTableData quoted = new DBTableData(h2(), sql);
        // The dept formula is still in the map. No dept-2 name starts with o'n, and the query runs
        // despite the quote, so the count is zero.
        map.put("initial", "o'n");
        fill(quoted, map);
        assertEquals(0, quoted.getRowCount());
        quoted.release();
    }

    @Test
    public void embeddedCopiesAndRoundTripsXml() throws Exception {
        // Copies the four EMP rows into memory, so the copy can be changed without touching the
        // database.
        EmbeddedTableData copy = EmbeddedTableData.embedify(new DBTableData(h2(), "SELECT ID, NAME FROM EMP ORDER BY ID"));
        assertEquals(4, copy.getRowCount());
        copy.addColumn("OK", Boolean.class);
        // The tab must survive the XML round trip unchanged.
        copy.setValueAt("tab\there", 0, 1);

        StringWriter out = new StringWriter();
        // "emb" is the name the table data is written under. parse() turns the text back into the
        // DOM element that the reader expects.
        DataXMLUtils.writeXMLTableData(new PrintWriter(out), copy, "emb");
        TableData read = DataXMLUtils.readXMLTableData(parse(out.toString()));
        // ID, NAME and the added OK column.
        assertEquals(3, read.getColumnCount());
        assertEquals("NAME", read.getColumnName(1));
        assertEquals(new Integer(4), read.getValueAt(3, 0));
        assertEquals("tab\there", read.getValueAt(0, 1));
        // The added column was never set, yet the test expects it to read back as Boolean.TRUE.
        assertEquals(Boolean.TRUE, read.getValueAt(2, 2));

        // a date column reads back as dates
        EmbeddedTableData dates = new EmbeddedTableData();
        dates.addColumn("AT", Date.class);
        // Month index 0 is January. The time of day is kept because equals below compares
        // milliseconds.
        Date at = new GregorianCalendar(2024, 0, 15, 10, 30).getTime();
        dates.addRow(Arrays.asList(new Object[] {at}));
        out = new StringWriter();
        DataXMLUtils.writeXMLTableData(new PrintWriter(out), dates, "dates");
        assertEquals(at, DataXMLUtils.readXMLTableData(parse(out.toString())).getValueAt(0, 0));
    }

    /**
     * A fixed one-column, three-row table whose value is the row index squared: 0, 1, 4. It is
     * public and static so ClassTableData can create it from its binary name.
     */
    public static class Squares extends AbstractTableData {
        public int getColumnCount() {
            return 1;
        }

        public String getColumnName(int columnIndex) {
            return "SQ";
        }

        public int getRowCount() {
            return 3;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            return new Integer(rowIndex * rowIndex);
        }
    }

    @Test
    public void classTableDataDelegatesToNamedClass() throws Exception {
        ClassTableData td = new ClassTableData(Squares.class.getName());
        assertEquals(3, td.getRowCount());
        assertEquals("SQ", td.getColumnName(0));
        // Row 2 gives 2 * 2.
        assertEquals(new Integer(4), td.getValueAt(2, 0));
        // An unknown class name gives an empty table instead of an exception.
        assertEquals(0, new ClassTableData("no.such.Data").getRowCount());
    }

    @Test
    public void textTableDataReadsDelimitedFile() throws Exception {
        // The first line holds the headers. ann's row ends in a delimiter with nothing after it,
        // so her city is empty.
        write(new File(tmp.getRoot(), "people.txt"), "id,name,city\n1,ann,\n2,bob,rome\n");
        TextTableData td = new TextTableData();
        td.setDirectoryConnection(new DirectoryConnection(tmp.getRoot().getPath()));
        td.setFilePath("people.txt");
        td.setDelimiter(",");
        td.setNeedColumnName(true);
        td.setIgnoreOneMoreDelimiter(false);
        assertEquals(3, td.getColumnCount());
        assertEquals("city", td.getColumnName(2));
        // The header line is not counted as a row.
        assertEquals(2, td.getRowCount());
        assertEquals("rome", td.getValueAt(1, 2));
        assertEquals("ann", td.getValueAt(0, 1));

        td.setNeedColumnName(false);
        // Without headers, names are "#" plus the 1-based index, so column 2 is "#3".
        assertEquals("#3", td.getColumnName(2));
    }

    @Test
    public void excelTableDataReadsXls() throws Exception {
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet("s");
        // Row 0 becomes the header. The data rows store qty as numbers, which is why the value
        // below is parsed as a double.
        String[][] cells = {{"name", "qty"}, {"pen", "3"}, {"ink", "5"}};
        for (int r = 0; r < cells.length; r++) {
            HSSFRow row = sheet.createRow(r);
            // The short cast matches the createCell signature of the POI version in use.
            row.createCell((short) 0).setCellValue(cells[r][0]);
            if (r == 0) {
                row.createCell((short) 1).setCellValue(cells[r][1]);
            } else {
                row.createCell((short) 1).setCellValue(Double.parseDouble(cells[r][1]));
            }
        }
        FileOutputStream fout = new FileOutputStream(new File(tmp.getRoot(), "stock.xls"));
        wb.write(fout);
        fout.close();

        ExcelTableData td = new ExcelTableData();
        td.setDirectoryConnection(new DirectoryConnection(tmp.getRoot().getPath()));
        td.setFilePath("stock.xls");
        td.setNeedColumnName(true);
        assertEquals(2, td.getColumnCount());
        assertEquals("qty", td.getColumnName(1));
        assertEquals(2, td.getRowCount());
        assertEquals("ink", td.getValueAt(1, 0).toString());
        assertEquals(5.0, Double.parseDouble(td.getValueAt(1, 1).toString()), 0);
    }

    @Test
    public void logTableDataReadsMatchingFiles() throws Exception {
        // Both app files match the rule and other.txt does not. Each file's first line is read as
        // headers, so the rows are 2 + 1 = 3.
        write(new File(tmp.getRoot(), "app_1.log"), "time\tlevel\n10:00\tINFO\n10:01\tWARN\n");
        write(new File(tmp.getRoot(), "app_2.log"), "time\tlevel\n11:00\tERROR\n");
        write(new File(tmp.getRoot(), "other.txt"), "x\ty\n1\t2\n");
        LogTableData td = new LogTableData();
        td.setParentDir(tmp.getRoot().getPath());
        // The ? inside brackets declares the parameter prefix with the default app. The trailing ?
        // stands in the file name between the underscore and .log.
        td.setFileRule("[?prefix|app?]_?.log");
        assertEquals("app", td.getParameters()[0].getValue());
        assertEquals(2, td.getColumnCount());
        assertEquals("level", td.getColumnName(1));
        assertEquals(3, td.getRowCount());
        String[] levels = new String[3];
        for (int i = 0; i < 3; i++) {
            levels[i] = (String) td.getValueAt(i, 1);
        }
        // Sorted because the order in which the two files are read is not asserted.
        Arrays.sort(levels);
        assertArrayEquals(new String[]{"ERROR", "INFO", "WARN"}, levels);
    }

    @Test
    public void rowsTableDataShowsChosenRows() throws Exception {
        // Rows 2 and 0 of Squares, in that order, give 4 then 0.
        RowsTableData td = new RowsTableData(new Squares(), new int[]{2, 0});
        assertEquals(2, td.getRowCount());
        assertEquals(new Integer(4), td.getValueAt(0, 0));
        assertEquals(new Integer(0), td.getValueAt(1, 0));
        // A null row list gives no rows.
        assertEquals(0, new RowsTableData(new Squares(), null).getRowCount());
    }

    @Test
    public void nameTableDataFromDatasourceXml() throws Exception {
        File webInf = new File(tmp.getRoot(), "WEB-INF");
        File resources = new File(webInf, "resources");
        resources.mkdirs();
        // Defines a connection named h2 on the shared database, and a table data emps that reaches
        // it by name, with dept defaulting to 2.
        write(new File(resources, "datasource.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<DatasourceManager>\n"
                + "<ConnectionMap>\n"
                + "<Connection name=\"h2\" class=\"com.fr.data.impl.JDBCDatabaseConnection\">\n"
                + "<JDBCDatabaseAttr url=\"" + URL + "\" driver=\"org.h2.Driver\" user=\"sa\" password=\"\" encryptPassword=\"false\"/>\n"
                + "</Connection>\n"
                + "</ConnectionMap>\n"
                + "<TableDataMap>\n"
                + "<TableData name=\"emps\" class=\"com.fr.data.impl.DBTableData\">\n"
                + "<Parameters><Parameter><Attributes name=\"dept\"/><Integer>2</Integer></Parameter></Parameters>\n"
                + "<Connection class=\"com.fr.data.impl.NameDatabaseConnection\"><DatabaseName><![CDATA[h2]]></DatabaseName></Connection>\n"
                + "<Query><![CDATA[SELECT NAME FROM EMP WHERE DEPT = [?dept?] ORDER BY ID]]></Query>\n"
                + "</TableData>\n"
                + "</TableDataMap>\n"
                + "</DatasourceManager>\n");
        // Replaces the global environment for the remaining tests; restoreEnv puts the saved one
        // back after the class finishes.
        FRContext.setCurrentEnv(new LocalEnv(webInf.getPath()));

        assertEquals("h2", FRContext.getDatasourceManager().getConnectionNameIterator().next());
        NameTableData td = new NameTableData("emps");
        // Dept 2 gives bob, bea and cy by id, so row 2 is cy.
        assertEquals(3, td.getRowCount());
        assertEquals("cy", td.getValueAt(2, 0));
        td.release();
    }

    @Test
    public void chartDataSummarisesTable() throws Exception {
        EmbeddedTableData sales = new EmbeddedTableData();
        sales.addColumn("region", String.class);
        sales.addColumn("year", String.class);
        sales.addColumn("amount", Integer.class);
        sales.addRow(Arrays.asList(new Object[]{"east", "2007", new Integer(1)}));
        sales.addRow(Arrays.asList(new Object[]{"west", "2007", new Integer(2)}));
        sales.addRow(Arrays.asList(new Object[]{"east", "2008", new Integer(3)}));
        sales.addRow(Arrays.asList(new Object[]{"east", "2007", new Integer(4)}));

        // region on the category axis, year as series, the sum of amount as value
        TableChartData chart = new TableChartData(sales, new int[]{0, 1},
                new SortOrder[]{new SortOrder(SortOrder.ORIGINAL), new SortOrder(SortOrder.ORIGINAL)},
                new int[]{2}, new DataFunction[]{new SumFunction()});
        assertEquals(2, chart.getCategoryLabelCount());
        assertEquals(2, chart.getSeriesCount());
        assertEquals("east", chart.getCategoryLabel(0));
        assertEquals("2008", chart.getSeriesLabel(1));
        // East in 2007 sums 1 + 4 = 5.
        assertEquals(5, chart.getValueAt(0, 0).intValue());
        // East in 2008 is 3.
        assertEquals(3, chart.getValueAt(1, 0).intValue());
        // no west row in 2008
        assertEquals(0, chart.getValueAt(1, 1).intValue());

        // One series s with categories a, b and c, each given a value of a different kind.
        ArrayChartData array = new ArrayChartData(new String[]{"s"}, new String[]{"a", "b", "c"},
                new Object[][]{{new Double(1.5), "2008-01-02 10:00", "x"}});
        assertEquals(3, array.getCategoryLabelCount());
        assertEquals(1.5, array.getValueAt(0, 0).doubleValue(), 0);
        // The date-time text becomes the milliseconds of its day at local midnight, with the time
        // part dropped.
        assertEquals(java.sql.Date.valueOf("2008-01-02").getTime(), array.getValueAt(0, 1).longValue());
        // Text that is neither a number nor a date gives null.
        assertNull(array.getValueAt(0, 2));
    }

    private static Element parse(String xml) throws Exception {
        // Encodes as UTF-8 to match the declaration the writer puts in the XML.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
    }

    private static void write(File file, String text) throws Exception {
        // FileWriter uses the platform encoding, which is fine here because every text written is
        // ASCII.
        FileWriter w = new FileWriter(file);
        w.write(text);
        w.close();
    }
}
