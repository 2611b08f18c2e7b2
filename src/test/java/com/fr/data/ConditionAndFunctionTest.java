/*
 * Tests how conditions pick row indexes from a four-row EmbeddedTableData, how a ListCondition
 * folds joined conditions and survives an XML round trip, and how single values are matched. It
 * also checks how SQLQueryUnitProcessor writes a WHERE clause, and what the data functions return
 * on empty and mixed input. A Calculator supplies the formula variable limit, and run resets a
 * function before feeding it each value.
 */
package com.fr.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.Condition;
import com.fr.data.condition.FormulaCondition;
import com.fr.data.condition.ListCondition;
import com.fr.data.condition.ObjectCondition;
import com.fr.data.core.Compare;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.util.function.AverageFunction;
import com.fr.data.util.function.CountFunction;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.MaxFunction;
import com.fr.data.util.function.MinFunction;
import com.fr.data.util.function.SumFunction;
import com.fr.report.cellElement.Formula;
import com.fr.report.parameter.Parameter;
import com.fr.report.parameter.UnitProcessor.SQLQueryCondition;
import com.fr.report.parameter.UnitProcessor.SQLQueryUnitProcessor;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

/**
 * Filter conditions over a table, and the data functions that summarise a column.
 */
public class ConditionAndFunctionTest {

    /**
     * Rows 0 to 3 are ann 25 rome, bob 41 oslo, cy 33 with no city, and dee 19 oslo; the expected
     * index arrays below are positions in this order.
     */
    private static EmbeddedTableData people() {
        EmbeddedTableData td = new EmbeddedTableData();
        td.addColumn("name", String.class);
        td.addColumn("age", Integer.class);
        td.addColumn("city", String.class);
        td.addRow(Arrays.asList(new Object[]{"ann", new Integer(25), "rome"}));
        td.addRow(Arrays.asList(new Object[]{"bob", new Integer(41), "oslo"}));
        td.addRow(Arrays.asList(new Object[]{"cy", new Integer(33), null}));
        td.addRow(Arrays.asList(new Object[]{"dee", new Integer(19), "oslo"}));
        return td;
    }

    private static Condition roundTrip(Condition condition) throws Exception {
        StringWriter out = new StringWriter();
        DataXMLUtils.writeXMLCondition(new PrintWriter(out), condition);
        return DataXMLUtils.readXMLCondition(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(out.toString().getBytes("UTF-8"))).getDocumentElement());
    }

    @Test
    public void conditionsSelectRows() throws Exception {
        TableData td = people();
        Calculator cal = new Calculator();
        cal.set("limit", new Integer(30));

        // the compared value may be a formula, resolved by the calculator
        CommonCondition older = new CommonCondition("age", Compare.GREATER_THAN, new Formula("=limit"));
        // With limit bound to 30 and null as the row list, all four rows are scanned and only ages
        // 41 and 33 pass, giving rows 1 and 2.
        assertArrayEquals(new int[]{1, 2}, older.evalTableData(td, null, cal));
        CommonCondition inOslo = new CommonCondition("city", Compare.EQUALS, "oslo");
        // Only the rows given are checked, so row 3, also in oslo, is not returned.
        assertArrayEquals(new int[]{1}, inOslo.evalTableData(td, new int[]{0, 1, 2}, cal));

        // joins fold left to right: (older AND inOslo) OR name begins with "d"
        ListCondition list = new ListCondition();
        list.addCondition(older);
        list.addJoinCondition(0, inOslo);
        list.addJoinCondition(1, new CommonCondition("name", Compare.BEGINS_WITH, "d"));
        // Row 1 (41, oslo) and row 3 (dee) match, while cy is over 30 but has no city; with the
        // two joins swapped the result would be row 3 alone, so 0 is the AND and 1 the OR here.
        assertArrayEquals(new int[]{1, 3}, list.evalTableData(td, null, cal));
        assertEquals(list, roundTrip(list));
        assertArrayEquals(new int[]{1, 3}, roundTrip(list).evalTableData(td, null, cal));

        // Column names act as formula variables per row: ages 25 and 19 are under 30.
        assertArrayEquals(new int[]{0, 3}, new FormulaCondition(new Formula("=age < 30")).evalTableData(td, null, cal));
        assertArrayEquals(new int[0], new CommonCondition("nosuch", Compare.EQUALS, "x").evalTableData(td, null, cal));

        // a single value: lists, text operators, null and "no filter"
        assertTrue(new ObjectCondition(new Compare(Compare.IN, "rome, oslo")).eval("oslo", cal));
        assertFalse(new ObjectCondition(new Compare(Compare.NOT_IN, "rome, oslo")).eval("rome", cal));
        assertTrue(new ObjectCondition(new Compare(Compare.CONTAINS, "sl")).eval("oslo", cal));
        assertTrue(new ObjectCondition(new Compare(Compare.EQUALS, null)).eval(null, cal));
        // The value nofilter lets any value through, even where the comparison itself would not
        // apply.
        assertTrue(new ObjectCondition(new Compare(Compare.LESS_THAN, "nofilter")).eval(new Integer(5), cal));
        // The text 12 is compared as a number, so it is at least 10.
        assertTrue(new ObjectCondition(new Compare(Compare.GREATER_THAN_OR_EQUAL, new Integer(10))).eval("12", cal));
    }

    @Test
    public void sqlQueryConditionsKeepTheirConnector() throws Exception {
        SQLQueryUnitProcessor processor = new SQLQueryUnitProcessor();
        // The first condition has no connector and the second carries AND; the string value is
        // quoted in the output, while the Integer is not.
        processor.getConditionList().add(new SQLQueryCondition("a", "=", new Parameter("p")));
        processor.getConditionList().add(new SQLQueryCondition(SQLQueryUnitProcessor.AND, "b", "<", new Integer(2)));
        Map set = new HashMap();
        set.put("p", "x");
        Map empty = new HashMap();
        empty.put("p", "");

        // a condition whose parameter is empty is left out, the rest still join with AND
        assertEquals(" WHERE a = 'x' AND b < 2", processor.process(set));
        // With p empty the first condition drops out, and the AND in front of b goes with it.
        assertEquals(" WHERE b < 2", processor.process(empty));
        // Running again with p set gives the full clause, so the empty run left nothing behind in
        // the processor.
        assertEquals(" WHERE a = 'x' AND b < 2", processor.process(set));
    }

    /**
     * Resets first so each call starts from an empty function, then returns the result once all
     * values are added.
     */
    private static Object run(DataFunction fn, Object[] data) {
        fn.reset();
        for (int i = 0; i < data.length; i++) {
            fn.addData(data[i]);
        }
        return fn.getResult();
    }

    @Test
    public void dataFunctionsOnEmptyAndMixedInput() throws Exception {
        Object[] none = new Object[0];
        assertEquals(new Integer(0), run(new SumFunction(), none));
        assertEquals(new Integer(0), run(new CountFunction(), none));
        assertEquals(new Integer(0), run(new AverageFunction(), none));
        // With no values, sum, count and average give Integer 0, while max and min give null.
        assertNull(run(new MaxFunction(), none));
        assertNull(run(new MinFunction(), none));

        // numbers, numeric text, booleans, text and both kinds of null
        Object[] mixed = {new Integer(3), "2.5", null, Boolean.TRUE, "x", Primitive.NULL};
        // The sum is 3 + 2.5 + 1 for TRUE = 6.5, and the count takes all six entries, nulls
        // included; the average divides 6.5 by the four non-null entries, x among them, giving
        // 1.625.
        assertEquals(new Double(6.5), run(new SumFunction(), mixed));
        assertEquals(new Integer(6), run(new CountFunction(), mixed));
        // nulls are left out of the average, text that is no number counts as 0
        assertEquals(new Double(1.625), run(new AverageFunction(), mixed));

        Object[] column = {new Integer(3), Primitive.NULL, new Double(7.5), "5", null};
        // Each result keeps the class of the value it picked, Double 7.5 for max and Integer 3 for
        // min, and neither null wins.
        assertEquals(new Double(7.5), run(new MaxFunction(), column));
        assertEquals(new Integer(3), run(new MinFunction(), column));

        // a clone starts empty
        DataFunction sum = new SumFunction();
        sum.addData(new Integer(4));
        // The clone of a sum that has seen 4 reports 0, so cloning does not carry the added data.
        assertEquals(new Integer(0), ((DataFunction) sum.clone()).getResult());
    }
}
