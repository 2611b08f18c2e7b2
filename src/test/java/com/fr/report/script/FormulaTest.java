/*
 * Evaluates formula text with a Calculator built over a small WorkSheet, which setUp rebuilds
 * before every test. check compares calc.eval's result with an expected boxed value using equals,
 * so the result type matters: Integer 7 does not equal Double 7.0. checkFails expects a
 * UtilEvalError instead. The tests cover operator precedence, type mixing, arrays, error values,
 * the lexer, and the math, date, text and array functions, plus one full sheet recalculation.
 */
package com.fr.report.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import antlr.TokenStreamException;

import org.junit.Before;
import org.junit.Test;

import com.fr.base.ColumnRow;
import com.fr.report.CellElement;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.ScriptUtils;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.FRLexer;
import com.fr.report.script.core.parser.UtilEvalError;

public class FormulaTest {
	private WorkSheet sheet;
	private Calculator calc;

	/**
	 * A1=5, B1=2, A2="3", B3=1.5 and a calculator over the sheet, as the engine makes one.
	 */
	@Before
	public void setUp() {
		sheet = new WorkSheet();
		sheet.addCellElement(new CellElement(0, 0, new Integer(5)));
		sheet.addCellElement(new CellElement(1, 0, new Integer(2)));
		sheet.addCellElement(new CellElement(0, 1, "3"));
		sheet.addCellElement(new CellElement(1, 2, new Double(1.5)));
		calc = new Calculator(sheet);
	}

	/**
	 * The formula text is the assertion message, so a failure shows which formula broke.
	 */
	private void check(Object expected, String formula) throws UtilEvalError {
		assertEquals(formula, expected, calc.eval(formula));
	}

	private static FArray array(Object[] values) {
		return new FArray(values);
	}

	/**
	 * GregorianCalendar months start at 0, hence month - 1. The time is midnight in the default
	 * time zone.
	 */
	private static Object date(int year, int month, int day) {
		return new GregorianCalendar(year, month - 1, day).getTime();
	}

	private void checkFails(String formula) {
		try {
			calc.eval(formula);
			fail(formula + " should not evaluate");
		} catch (UtilEvalError e) {
			// expected
		}
	}

	@Test
	public void sheetRecalculationEvaluatesItsFormulas() throws Exception {
		// IF picks its branch from A1 = 5.
		Formula big = new Formula("=IF(A1>2,\"big\",\"small\")");
		// A1:B3 holds 5, 2, "3" and 1.5, which sum to 11.5. Times $n = 2 gives 23.0.
		Formula total = new Formula("=SUM(A1:B3)*$n");
		// Placed in E2, so it is D1 (23) + ROW() (2) = 25. D1 must be computed first.
		Formula chained = new Formula("=D1+ROW()");
		// An unknown name becomes ERROR_NAME during recalculation instead of stopping it.
		Formula unknown = new Formula("=nosuch+1");
		sheet.addCellElement(new CellElement(2, 0, big));
		sheet.addCellElement(new CellElement(3, 0, total));
		sheet.addCellElement(new CellElement(4, 1, chained));
		sheet.addCellElement(new CellElement(5, 0, unknown));
		Map parameters = new HashMap();
		parameters.put("n", new Integer(2));

		sheet.recalculate(parameters);

		assertEquals("big", big.getResult());
		assertEquals(new Double(23.0), total.getResult());
		assertEquals(new Double(25.0), chained.getResult());
		assertSame(Primitive.ERROR_NAME, unknown.getResult());
		// The repeated A1 is listed once, and the range B1:C2 is expanded column by column: B1,
		// B2, C1, C2.
		assertEquals(Arrays.asList(new ColumnRow[] {ColumnRow.valueOf(0, 0), ColumnRow.valueOf(1, 0),
				ColumnRow.valueOf(1, 1), ColumnRow.valueOf(2, 0), ColumnRow.valueOf(2, 1)}),
				Arrays.asList(calc.relatedColumnRowArray("=A1+SUM(B1:C2)+A1")));
	}

	@Test
	public void precedenceAndAssociativity() throws Exception {
		check(new Integer(7), "1+2*3");
		check(new Integer(9), "=(1+2)*3");
		check(new Integer(5), "10-2-3");
		check(new Double(2.0), "12/3/2");
		// ^ groups left to right: (2^3)^2 = 64, not 2^9 = 512.
		check(new Double(64.0), "2^3^2");
		check(new Double(18.0), "2*3^2");
		// Unary minus binds tighter than ^, giving (−2)^2 = 4.
		check(new Double(4.0), "-2^2");
		// && binds tighter than ||. Read left to right, (true || true) && false would give false.
		check(Boolean.TRUE, "1<2||1<2&&1>2");
		check(Boolean.TRUE, "1+1=2&&!(3<2)");
	}

	@Test
	public void mixedTypes() throws Exception {
		// + with a text operand joins text.
		check("12", "\"1\"+2");
		// - turns numeric text into numbers.
		check(new Integer(2), "\"3\"-\"1\"");
		// Text times a number repeats the text: "3" twice gives "33".
		check("33", "\"3\"*2");
		// Numeric texts compare as numbers, 10 > 9, while "b" > "a" compares as text.
		check(Boolean.TRUE, "\"10\">\"9\"");
		check(Boolean.TRUE, "\"b\">\"a\"");
		check(Boolean.TRUE, "1=\"1\"");
		// null acts as 0 in arithmetic, yet null = 0 is false.
		check(new Integer(1), "null+1");
		check(Boolean.TRUE, "null=null");
		check(Boolean.FALSE, "null=0");
		// Division by zero yields signed infinity values, not an error.
		check(Primitive.POSITIVE_INFINITY, "1/0");
		check(Primitive.NEGATIVE_INFINITY, "-1/0");
		// The result equals the Double 0.3, not the 0.30000000000000004 that plain double addition
		// gives.
		check(new Double(0.3), "0.1+0.2");
		// Adding 1 to a date moves it one day, here across the month end.
		check(date(2024, 2, 1), "DATE(2024,1,31)+1");
		// 2024 is a leap year, so February has 29 days.
		check(new Integer(29), "DATE(2024,3,1)-DATE(2024,2,1)");
		check(Boolean.TRUE, "DATE(2024,1,31)=\"2024-01-31\"");
		check(Boolean.TRUE, "DATE(2024,1,31)>\"2024-01-30\"");
		checkFails("1+true");
	}

	@Test
	public void arrays() throws Exception {
		// Unequal lengths: the shorter array acts as if padded, so the third element stays 30.
		check(array(new Object[] {new Integer(11), new Integer(22), new Integer(30)}), "[1,2]+[10,20,30]");
		check(array(new Object[] {new Integer(2), new Integer(4), new Integer(6)}), "[1,2,3]*2");
		check(array(new Object[] {new Integer(-1), new Integer(-2)}), "-[1,2]");
		check(array(new Object[] {Boolean.FALSE, Boolean.TRUE}), "[1,2]>1");
		check(Boolean.TRUE, "[1,2]=[1,2]");
		check(Boolean.FALSE, "[1,2]=[1,3]");
		// An empty slot holds Primitive.NULL.
		check(array(new Object[] {new Integer(1), Primitive.NULL, new Integer(3)}), "[1,,3]");
		// The range A1:B1 becomes the array [5,2], which is then doubled.
		check(array(new Object[] {new Integer(10), new Integer(4)}), "A1:B1*2");
	}

	@Test
	public void errorValues() throws Exception {
		// Some faults come back as error values instead of throwing.
		check(Primitive.ERROR_NAME, "foo(1)");
		check(Primitive.ERROR_NAME, "DATE(\"x\",1,1)");
		// PI with an argument gives ERROR_VALUE, yet adding 1 to that turns it into ERROR_NAME.
		check(Primitive.ERROR_VALUE, "PI(\"x\")");
		check(Primitive.ERROR_NAME, "PI(\"x\")+1");
		check(Primitive.ERROR_NAME, "MOD(7,0)");
		// The same formula that eval throws on is turned into ERROR_NAME by
		// ScriptUtils.executeFormula below.
		checkFails("nosuch+1");
		checkFails("1+");
		checkFails("\"a\"*\"b\"");
		assertSame(Primitive.ERROR_NAME, ScriptUtils.executeFormula(calc, new Formula("=nosuch+1")));
		// Infinity prints as the infinity sign.
		assertEquals("\u221e", ScriptUtils.executeFormula(calc, new Formula("=1/0")).toString());
	}

	/**
	 * The timeout ends the test if the lexer never reaches the end of the text.
	 */
	@Test(timeout = 10000)
	public void fullWidthDigitIsALexerError() throws Exception {
		FRLexer lexer = new FRLexer(new StringReader("\uff11+1"));
		try {
			// Tokens are read until one has null text. The error must surface before that.
			while (lexer.nextToken().getText() != null) {
				// read on to the end of the text
			}
			fail("a full-width digit should not be read as a number");
		} catch (TokenStreamException e) {
			// expected
		}
		// shifting rows keeps such a formula whole instead of cutting it at the error
		assertEquals("A1+\uff11+B2", ScriptUtils.changePosition("A1+\uff11+B2", 0, 1, -1, 0));
	}

	@Test
	public void mathFunctions() throws Exception {
		check(new Integer(9), "SUM(1,2)*3");
		// true counts as 1, "2.5" as 2.5, and "x" is skipped: 1 + 1 + 2.5 = 4.5.
		check(new Double(4.5), "SUM(1,true,\"2.5\",\"x\")");
		check(new Double(3.14), "ROUND(PI(),2)");
		// Halves round away from zero.
		check(new Double(-3.0), "ROUND(-2.5,0)");
		check(new Double(1200.0), "ROUND(1234,-2)");
		// ROUNDUP keeps a value already exact at its scale
		check(new Long(5), "ROUNDUP(5,0)");
		check(new Double(1200.0), "ROUNDUP(1200,-2)");
		check(new Double(1.2), "ROUNDUP(1.2,1)");
		check(new Double(1.1), "ROUNDUP(1.1,2)");
		// ROUNDUP also rounds away from zero for negatives: −1.21 becomes −1.3.
		check(new Double(-1.3), "ROUNDUP(-1.21,1)");
		check(new Double(1300.0), "ROUNDUP(1201,-2)");
		check(new Integer(8), "CEILING(7,2)");
		check(new Integer(6), "FLOOR(7.5,2)");
		// The result takes the sign of the divisor.
		check(new Long(2), "MOD(-7,3)");
		check(new Long(-2), "MOD(7,-3)");
		// ODD and EVEN move away from zero to the next odd or even integer.
		check(new Long(5), "ODD(4.6)");
		check(new Long(-4), "EVEN(-2.5)");
		check(new Integer(10), "LOG(1024,2)");
		// the wizard's summaries: arrays flattened, numeric text counted, other values skipped
		check(new Integer(7), "MAX([3,[7,\"x\"]],\"5\")");
		check(new Double(-1.5), "MIN(2,[-1.5,\"4\"])");
	}

	@Test
	public void dateFunctions() throws Exception {
		check(date(2024, 1, 31), "DATE(2024,1,31)");
		// Month 13 rolls over into January of the next year.
		check(date(2001, 1, 1), "DATE(2000,13,1)");
		check(new Integer(11), "MONTH(\"2009-11-08\")");
		// 2024-01-31 is a Wednesday, so this numbering gives Sunday 0.
		check(new Integer(3), "WEEKDAY(DATE(2024,1,31))");
		check(new Integer(29), "DAYSOFMONTH(\"2024-02-10\")");
		// 30 days left in January + 29 in February + 15 = 74.
		check(new Integer(74), "DATEDIF(\"2024-01-01\",\"2024-03-15\",\"D\")");
		// On a 360-day calendar: 2 months × 30 + (10 − 15) = 55.
		check(new Integer(55), "DAYS360(\"2024-01-15\",\"2024-03-10\")");
		// DATEDIF "M" counts complete months
		check(new Integer(2), "DATEDIF(\"2024-01-15\",\"2024-03-15\",\"M\")");
		// Reversed dates still count one complete month.
		check(new Integer(1), "DATEDIF(\"2024-03-14\",\"2024-01-15\",\"M\")");
		check(Primitive.ERROR_NAME, "TODATE(\"not a date\")");
		check(new Integer(15), "DAY(DAYVALUE(\"2024-01-15\"))");
		// 2000-02-27 is a Sunday. Weeks here run Monday to Sunday, so day 2 of its week is 22
		// February.
		check(date(2000, 2, 22), "DATEINWEEK(\"2000-02-27\",2)");
		// The second date minus the first would be +90 seconds, so the first is subtracted the
		// other way round.
		check(new Long(-90), "DATESUBDATE(\"2024-01-01 00:00:00\",\"2024-01-01 00:01:30\",\"s\")");
	}

	@Test
	public void serialDayNumbersDoNotDependOnTheTimeZone() throws Exception {
		TimeZone old = TimeZone.getDefault();
		try {
			// New York lies behind UTC, so a day count converted through UTC midnight would land
			// on the previous local day. The finally block restores the global default zone.
			TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
			check(new Integer(15), "DAY(45306)");
			check(new Integer(2), "MONTH(45323)");
			check(new Integer(2024), "YEAR(45292)");
		} finally {
			TimeZone.setDefault(old);
		}
	}

	@Test
	public void textFunctions() throws Exception {
		check("a\"b", "\"a\\\"b\"");
		// Starting at position 2 (1-based), three characters "bcd" are replaced by "X".
		check("aXef", "REPLACE(\"abcdef\",2,3,\"X\")");
		// Replacing at the last position replaces only the final character.
		check("abX", "REPLACE(\"abc\",3,1,\"X\")");
		check("a+b+c", "REPLACE(\"a-b-c\",\"-\",\"+\")");
		// Text positions start at 1, and the result is a Character.
		check(new Character('b'), "INDEXOF(\"abc\",1)");
		check(Boolean.TRUE, "ENDWITH(\"abc\",\"bc\")");
		check("101", "TOBINARY(5)");
		check("ff", "TOHEX(255)");
		// Cents are spelled out with a trailing space. A whole amount gives only the integer
		// words.
		check("TWELVE AND CENTS FIFTY ", "ENMONEY(12.5)");
		check("TWELVE", "ENMONEY(12)");
	}

	@Test
	public void arrayFunctions() throws Exception {
		check(array(new Object[] {new Integer(1), new Integer(2), new Integer(3)}), "ARRAY(1,2,3)");
		check(new Integer(1), "INDEXOF(ARRAY(1,2,3),1)");
		check(Primitive.ERROR_VALUE, "INDEXOF([1,2],3)");
		// The array is flattened and null is not counted: 1, 2, 3.
		check(new Integer(3), "COUNT(1,[2,3],null)");
		check(new Integer(2), "LESS(1,5,[2,8],4)");
		// (1 + 2 + 3 + 6) / 4 = 3, returned as an Integer.
		check(new Integer(3), "AVERAGE(1,2,[3,6])");
		// The text "3" in A2 counts: 5 + 2 + 3 + 1.5.
		check(new Double(11.5), "SUM(A1:B3)");
	}
}
