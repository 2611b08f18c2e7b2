package com.fr.report.script;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.report.Report;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.ScriptUtils;
import com.fr.report.script.core.ErrorValueException;
import com.fr.report.script.core.parser.AbstractNode;
import com.fr.report.script.core.parser.ColumnRowRange;
import com.fr.report.script.core.parser.Expression;
import com.fr.report.script.core.parser.FRLexer;
import com.fr.report.script.core.parser.FRParser;
import com.fr.report.script.core.parser.InterpreterError;
import com.fr.report.script.core.parser.UtilEvalError;

import antlr.ANTLRException;

import java.io.StringReader;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公式计算器: parses formula text and evaluates it against the current report and cell, the
 * pushed name spaces, its own variables and the functions.
 * 
 * <p>A name in a formula is resolved (resolveVariable) by asking the name spaces from the last
 * pushed to the first; the first value that is not null wins. After them come the variables
 * given with set (exact name, then ignoring case), then the names true, false, null and
 * nofilter (any case), then cell references read from the current report: a range such as
 * A1:B3, a ColumnRow, or a name such as $A$1, A$1 or $A1. A Formula is evaluated. A name nothing
 * answers is an error of the formula.
 * 
 * <p>A function name (resolveMethod) is asked of the name spaces first, then it is the class of
 * com.fr.report.script.function named by it in upper case (SUM, IF, ...), then the class that
 * functions.xml lists for it (FRContext.getFunctionManager()). A new function object serves
 * each call. An unknown function gives Primitive.ERROR_NAME.
 * 
 * <p>Attributes are free slots for the engine (keys are compared as map keys, usually by
 * identity).
 */
public class Calculator {
	private static final String FUNCTION_PACKAGE = "com.fr.report.script.function.";
	// 内置函数类的缓存: 大写函数名 -> Class, 找不到的是 NO_CLASS
	private static final Map FUNCTION_CLASS_MAP = Collections.synchronizedMap(new HashMap());
	/**
	 * Marks names already found not to be built-in, so Class.forName is not tried again for them.
	 * The map is static and shared by all calculators, hence synchronized.
	 */
	private static final Object NO_CLASS = new Object();
	/**
	 * Only letters, digits and underscores reach Class.forName, so a name with dots can never load
	 * a class outside FUNCTION_PACKAGE.
	 */
	private static final Pattern FUNCTION_NAME = Pattern.compile("[A-Z][A-Z0-9_]*");
	/**
	 * Matches "$A$1", "a1", "A$1" and "$A1". The row must start with 1 to 9, so "A0" and "A01" are
	 * not cells.
	 */
	private static final Pattern CELL_NAME = Pattern.compile("\\$?([A-Za-z]+)\\$?([1-9]\\d*)");
	/**
	 * When the cache holds 1000 parsed formulas, it is emptied before the next is added, so it
	 * never holds more than 1000.
	 */
	private static final int MAX_CACHED_EXPRESSIONS = 1000;

	private Report currentReport;
	private ColumnRow currentColumnRow;
	private List nameSpaceList = new ArrayList();
	private Map variableMap = new HashMap();
	private Map attributeMap = new HashMap();
	// 解析过的公式, 语法树不带状态, 可以重复使用
	private Map expressionMap = new HashMap();

	public Calculator() {
	}

	public Calculator(Report report) {
		this.currentReport = report;
	}

	public Report getCurrentReport() {
		return currentReport;
	}

	public void setCurrentReport(Report currentReport) {
		this.currentReport = currentReport;
	}

	/**
	 * @return 正在计算的单元格, 没有时为null
	 */
	public ColumnRow getCurrentColumnRow() {
		return currentColumnRow;
	}

	public void setCurrentColumnRow(ColumnRow currentColumnRow) {
		this.currentColumnRow = currentColumnRow;
	}

	/**
	 * 设置变量, 例如 set("$date", date) 之后公式中的 $date 就是 date. A null value reads as
	 * Primitive.NULL.
	 */
	public void set(String name, Object value) {
		// Replaces an earlier variable of exactly this name. One differing only in case stays as a
		// separate entry.
		variableMap.put(name, new Variable(name, value));
	}

	public void pushNameSpace(NameSpace nameSpace) {
		// Null is dropped here, so the lookup loops need no null check.
		if (nameSpace != null) {
			nameSpaceList.add(nameSpace);
		}
	}

	/**
	 * Removes the last push of this very name space; others stay in their order.
	 */
	public void removeNameSpace(NameSpace nameSpace) {
		// Searching from the end removes the latest push when the same name space was pushed more
		// than once.
		for (int i = nameSpaceList.size() - 1; i >= 0; i--) {
			if (nameSpaceList.get(i) == nameSpace) {
				nameSpaceList.remove(i);
				return;
			}
		}
	}

	public Object getAttribute(Object key) {
		return attributeMap.get(key);
	}

	/**
	 * A null value removes the attribute.
	 */
	public void setAttribute(Object key, Object value) {
		// After this, getAttribute returns null for the key either way.
		if (value == null) {
			attributeMap.remove(key);
		} else {
			attributeMap.put(key, value);
		}
	}

	/**
	 * 计算公式. A leading "=" is allowed and dropped, so "=1+2" and "1+2" are the same; blank
	 * text is Primitive.NULL. The value is never a Java null.
	 * 
	 * @param statement 公式
	 * @return 公式的值
	 * @throws UtilEvalError text that does not parse, a name that nothing resolves, or an
	 *                       operator or function meeting values it cannot work with
	 */
	public Object eval(String statement) throws UtilEvalError {
		// A null statement strips to "" and so gives Primitive.NULL.
		String text = strip(statement);
		if (text.length() == 0) {
			return Primitive.NULL;
		}

		Expression expression;
		try {
			expression = parse(text);
		} catch (ANTLRException e) {
			throw AbstractNode.evalError("Formula \"" + text + "\" can not be parsed: " + e.getMessage(), e);
		} catch (RuntimeException e) {
			throw AbstractNode.evalError("Formula \"" + text + "\" can not be parsed: " + e.getMessage(), e);
		}

		try {
			return expression.eval(this);
		} catch (RuntimeException e) {
			// Errors of the interpreter itself and of operations on values of the wrong type are
			// errors of the formula; anything else (such as a death cycle found by the engine)
			// goes on as it is.
			if (e instanceof InterpreterError || e instanceof ClassCastException
					|| e instanceof IllegalArgumentException || e instanceof ArithmeticException
					|| e instanceof NullPointerException || e instanceof IndexOutOfBoundsException) {
				throw AbstractNode.evalError("Error in formula \"" + text + "\": " + e.getMessage(), e);
			}
			throw e;
		}
	}

	/**
	 * 公式引用的单元格, in the order they appear, each once; a range gives each of its cells.
	 */
	public ColumnRow[] relatedColumnRowArray(String statement) throws ANTLRException {
		String text = strip(statement);
		if (text.length() == 0) {
			return new ColumnRow[0];
		}
		// The LinkedHashSet drops repeats and keeps first-seen order: "A1+B2+A1" gives A1, B2.
		List list = new ArrayList(new LinkedHashSet(parse(text).relatedColumnRowList()));
		return (ColumnRow[]) list.toArray(new ColumnRow[list.size()]);
	}

	/**
	 * 扩展公式: the formula as seen from the cell columnRow (which becomes the current cell), with
	 * every cell range written as the attribute under ExTool.TAG rewrites it. The result starts
	 * with "="; text that does not parse comes back unchanged after the "=".
	 */
	public String exStatement(ColumnRow columnRow, String statement) {
		String text = strip(statement);
		// The current cell is left set after the call; exString of the nodes reads it.
		setCurrentColumnRow(columnRow);
		try {
			return "=" + parse(text).exString(this);
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, "Formula \"" + text + "\" can not be parsed: " + e.getMessage(), e);
			return "=" + text;
		}
	}

	/**
	 * 解析变量的值, in the order described for the class.
	 * 
	 * @param var 变量名(String), 或公式节点(ColumnRowRange, CRAddress, DatasetFunctionCall),
	 *            ColumnRow, Parameter, Formula
	 * @return 变量的值, 无法解析时为null
	 */
	public Object resolveVariable(Object var) {
		if (var == null) {
			return null;
		}
		// Later pushes are asked first and so shadow earlier ones.
		for (int i = nameSpaceList.size() - 1; i >= 0; i--) {
			Object value = ((NameSpace) nameSpaceList.get(i)).getVariable(var, this);
			if (value != null) {
				return value;
			}
		}

		if (var instanceof String) {
			return resolveName((String) var);
		} else if (var instanceof ColumnRowRange) {
			ColumnRowRange range = (ColumnRowRange) var;
			// A range with no start cell resolves to nothing.
			if (range.getFrom() == null) {
				return null;
			}
			// Builds text such as "A1:B3" from the target cells, which is then read like a
			// reference typed by name.
			String text = String.valueOf(range.getFrom().getTargetColumnRow());
			if (range.getTo() != null) {
				text = text + ":" + range.getTo().getTargetColumnRow();
			}
			return resolveCellElements(text);
		} else if (var instanceof ColumnRow) {
			return resolveCellElements(var.toString());
		} else if (var instanceof Formula) {
			try {
				// A Formula that fails is logged and resolves to null below, which the caller
				// treats as unknown.
				return eval(((Formula) var).getContent());
			} catch (UtilEvalError e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}
		return null;
	}

	private Object resolveName(String name) {
		Variable variable = (Variable) variableMap.get(name);
		if (variable == null) {
			for (Iterator it = variableMap.values().iterator(); it.hasNext();) {
				Variable v = (Variable) it.next();
				if (name.equalsIgnoreCase(v.getName())) {
					variable = v;
					break;
				}
			}
		}
		if (variable != null) {
			// A variable set to null is still known and gives Primitive.NULL, not an unknown name.
			return variable.getValue() == null ? Primitive.NULL : variable.getValue();
		}

		// These come after the variables, so set("true", x) makes "true" read as x.
		if ("true".equalsIgnoreCase(name)) {
			return Boolean.TRUE;
		} else if ("false".equalsIgnoreCase(name)) {
			return Boolean.FALSE;
		} else if ("null".equalsIgnoreCase(name)) {
			return Primitive.NULL;
		} else if ("nofilter".equalsIgnoreCase(name)) {
			return Primitive.NOFILTER;
		}

		Matcher matcher = CELL_NAME.matcher(name);
		if (matcher.matches()) {
			// The column is upper-cased and the dollars dropped: "$a$1" reads cell "A1".
			return resolveCellElements(matcher.group(1).toUpperCase(Locale.ENGLISH) + matcher.group(2));
		}
		return null;
	}

	/**
	 * Reads cells of the current report (formulas in them are computed on the way); the current
	 * report and cell are the same afterwards. null without a current report.
	 */
	private Object resolveCellElements(String cells) {
		if (currentReport == null) {
			return null;
		}
		// Reading cells computes the formulas in them, which can move the current report and cell.
		// They are put back in finally.
		Report report = currentReport;
		ColumnRow columnRow = currentColumnRow;
		try {
			return ScriptUtils.parseCellElementList(this, cells);
		} catch (ErrorValueException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			// A reference to something missing, such as a sheet, gives ERROR_VALUE instead of
			// failing the whole formula.
			return Primitive.ERROR_VALUE;
		} finally {
			currentReport = report;
			currentColumnRow = columnRow;
		}
	}

	/**
	 * 找函数, in the order described for the class.
	 * 
	 * @param name 函数名
	 * @return 一个新的函数对象, 找不到时为null
	 */
	public Function resolveMethod(Object name) {
		for (int i = nameSpaceList.size() - 1; i >= 0; i--) {
			Function function = ((NameSpace) nameSpaceList.get(i)).getMethod(name, this);
			if (function != null) {
				return function;
			}
		}
		// Only String names reach the built-in and functions.xml lookups.
		if (!(name instanceof String)) {
			return null;
		}

		// Locale.ENGLISH keeps upper-casing the same under every default locale; for example, "i"
		// in a Turkish locale would not become "I".
		String upperName = ((String) name).toUpperCase(Locale.ENGLISH);
		// Built-in functions are tried first, so functions.xml cannot replace one of the same
		// name.
		Class functionClass = builtInFunctionClass(upperName);
		if (functionClass == null) {
			FunctionManager functionManager = FRContext.getFunctionManager();
			String className = functionManager == null ? null : functionManager.getFunctionClassName(upperName);
			if (className != null) {
				functionClass = loadFunctionClass(className);
			}
		}
		if (functionClass == null) {
			return null;
		}
		try {
			// A fresh object per call keeps the calculator and any state of one call apart from
			// another. The class needs a public no-argument constructor.
			return (Function) functionClass.newInstance();
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, "Function " + name + " can not be created: " + e.getMessage(), e);
			return null;
		}
	}

	private static Class builtInFunctionClass(String upperName) {
		Object cached = FUNCTION_CLASS_MAP.get(upperName);
		if (cached == null) {
			cached = NO_CLASS;
			if (FUNCTION_NAME.matcher(upperName).matches()) {
				try {
					Class functionClass = Class.forName(FUNCTION_PACKAGE + upperName);
					// A class in the package that is not a public, concrete Function is cached as
					// a miss.
					if (isFunctionClass(functionClass)) {
						cached = functionClass;
					}
				} catch (ClassNotFoundException e) {
					// 不是内置函数
				} catch (LinkageError e) {
					// 不是内置函数, 例如大小写不同的类名
				}
			}
			FUNCTION_CLASS_MAP.put(upperName, cached);
		}
		return cached == NO_CLASS ? null : (Class) cached;
	}

	private static Class loadFunctionClass(String className) {
		Class functionClass = null;
		try {
			// Class.forName uses this class's loader. The context loader is the fallback for
			// classes only it can see.
			functionClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if (loader != null) {
				try {
					functionClass = loader.loadClass(className);
				} catch (ClassNotFoundException e1) {
					// 下面记录
				}
			}
		}
		// Custom classes are not cached, so a bad entry is logged again on each lookup.
		if (functionClass == null || !isFunctionClass(functionClass)) {
			FRContext.getLogger().log(Level.WARNING, "Custom function class " + className + " can not be used.");
			return null;
		}
		return functionClass;
	}

	private static boolean isFunctionClass(Class functionClass) {
		return Function.class.isAssignableFrom(functionClass)
				&& Modifier.isPublic(functionClass.getModifiers())
				&& !Modifier.isAbstract(functionClass.getModifiers())
				&& !functionClass.isInterface();
	}

	private Expression parse(String text) throws ANTLRException {
		Expression expression = (Expression) expressionMap.get(text);
		if (expression == null) {
			expression = new FRParser(new FRLexer(new StringReader(text))).parse();
			// For example, the 1001st distinct formula empties the cache and becomes its only
			// entry.
			if (expressionMap.size() >= MAX_CACHED_EXPRESSIONS) {
				expressionMap.clear();
			}
			expressionMap.put(text, expression);
		}
		return expression;
	}

	/**
	 * Trims the text and drops one leading "=".
	 */
	private static String strip(String statement) {
		if (statement == null) {
			return "";
		}
		String text = statement.trim();
		// Only one "=" is dropped: "==1" becomes "=1", and " = 1+2 " becomes "1+2".
		if (text.startsWith("=")) {
			text = text.substring(1).trim();
		}
		return text;
	}
}
