/*
 * Represents one column of a data set, either as a 1-based column number or as a name, through two
 * private subclasses built only by the createColumn factories. Static helpers resolve a column
 * against a TableData to a 0-based index (or -1), test whether it is the first or last column,
 * give its name, and read or write it as one XML attribute. A name may also hold a formula
 * starting with "=" evaluated by a Calculator, or "#n" alias text of the form ColumnIndex.toString
 * produces; only getColumnIndex resolves those forms.
 */
package com.fr.report.cellElement;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.BaseXMLUtils;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.parser.UtilEvalError;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.logging.Level;

import org.w3c.dom.Element;

/**
 * 表示数据集的一个列。可根据列名或列号创建一个 TableDataColumn 对象。
 */
public class TableDataColumn implements Serializable, Cloneable {

    /**
     * 私有的构造函数。
     */
    private TableDataColumn() {
    }

    /**
     * 根据列名创建一个数据集的列对象。
     * @param name 列名
     * @return 根据列名产生的列对象
     */
    public static TableDataColumn createColumn(String name) {
        // The name is kept as given, so formula text and "#n" aliases stay unresolved until
        // getColumnIndex runs.
        return new ColumnName(name);
    }

    /**
     * 根据列号创建一个数据集的列对象。
     * @param index 列号
     * @return 根据列号产生的列对象
     */
    public static TableDataColumn createColumn(int index) {
        // The number is 1-based and not checked here; 0 or a negative number is accepted and
        // simply never resolves later.
        return new ColumnIndex(index);
    }

    /**
     * 获得列的索引(0开始)，获得失败返回-1。
     * @param column   数据集列
     * @param tableData 数据集
     * @param calculator 执行环境
     * @return 列号
     */
    public static int getColumnIndex(TableDataColumn column,
                                     TableData tableData, Calculator calculator) {
        // If the count cannot be read it stays 0, so each range check and the name search below
        // fail and the method ends with -1.
        int columnCount = 0;

        try {
            columnCount = tableData.getColumnCount();
        } catch (TableDataException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }

        if (column instanceof ColumnIndex) {
            int columnIndex = ((ColumnIndex) column).getIndex();

            // Converts the 1-based number to a 0-based index: with 5 columns, 5 gives 4, while 0
            // or 6 falls through to -1.
            if ((columnIndex > 0) && (columnIndex <= columnCount)) {
                return columnIndex - 1;
            }
        } else if (column instanceof ColumnName) {
            String name = ((ColumnName) column).getName();

            // A name starting with "=" is a formula. Its result is resolved again as an index when
            // it is a Number (truncated by intValue), otherwise, if not null, as a name via toString. For
            // example, "=1+1" gives column 2, which is index 1.
            if (name.startsWith("=")) {
                try {
                    // The leading "=" is stripped before evaluation. A non-null result returns the
                    // recursive lookup's answer directly, so the "#n" and name checks below run on
                    // the full "=..." text only when the result is null or evaluation throws.
                    Object cResult = calculator.eval(name.substring(1));

                    if (cResult instanceof Number) {
                        return getColumnIndex(
                            TableDataColumn.createColumn(((Number) cResult).intValue()),
                            tableData, calculator);
                    } else if (cResult != null) {
                        return getColumnIndex(TableDataColumn.createColumn(cResult.toString()),
                            tableData, calculator);
                    }
                } catch (UtilEvalError e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }

            // "#3" with at least 3 columns gives index 2. An out-of-range alias such as "#9" falls
            // through to the name search, so a column literally named "#9" can still match.
            if (name.matches("^#\\d+$")) { //数字字符串
                int idx = Integer.parseInt(name.substring(1));

                if ((idx <= columnCount) && (idx > 0)) { //在范围内
                    return idx - 1;
                }
            }

            // Exact, case-sensitive match; when names repeat, the lowest index wins. A failure
            // reading one column's name is logged and the search moves on to the next column.
            for (int i = 0; i < columnCount; i++) {
                try {
                    if (name.equals(tableData.getColumnName(i))) {
                        return i;
                    }
                } catch (TableDataException e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }
        }

        return -1; //表示没有找到
    }

    /**
     * 获得列的名字。
     * @param column 列对象
     * @return 列的名字
     */
    public static String getColumnName(TableDataColumn column) {
        // For a ColumnIndex this yields its toString, so number 3 gives "#3".
        if (column == null) {
            return null;
        } else if (column instanceof ColumnName) {
            return ((ColumnName) column).getName();
        } else {
            return column.toString();
        }
    }

    /**
     * 是不是第一列。
     * @param column    数据集列
     * @param tableData 数据集
     * @return 第一列时返回true, 否则返回false.
     */
    public static boolean isFirstColumn(TableDataColumn column, TableData tableData) {
        try {
            // An absent, empty or unreadable data set has no first column.
            if (tableData == null || tableData.getColumnCount() <= 0) {
                return false;
            }
        } catch (TableDataException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            return false;
        }

        if (column instanceof ColumnIndex) {
            // 列号从1开始
            return ((ColumnIndex) column).getIndex() == 1;
        } else if (column instanceof ColumnName) {
            try {
                // Only the raw name is compared with column 0's name; "#1" or a formula is not
                // resolved here, so it gives false even where getColumnIndex would return 0.
                return ((ColumnName) column).getName().equals(tableData.getColumnName(0));
            } catch (TableDataException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                return false;
            }
        }

        return false;
    }

    /**
     * 是不是最后一列。
     * @param column    数据集列
     * @param tableData 数据集
     * @return 是时返回true, 否则返回false.
     */
    public static boolean isLastColumn(TableDataColumn column, TableData tableData) {
        if (tableData == null) {
            return false;
        }

        int count = 0;

        try {
            // A failed read leaves count at 0, which the next check turns into false.
            count = tableData.getColumnCount();
        } catch (TableDataException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }

        if (count <= 0) {
            return false;
        }

        if (column instanceof ColumnIndex) {
            // 列号从1开始
            return ((ColumnIndex) column).getIndex() == count;
        } else if (column instanceof ColumnName) {
            try {
                // Compares with the name at index count - 1; as in isFirstColumn, aliases and
                // formulas are not resolved.
                return ((ColumnName) column).getName().equals(tableData.getColumnName(count -
                            1));
            } catch (TableDataException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                return false;
            }
        }

        return false;
    }

    /**
     * 根据数据集的列号创建一个数据集的列对象。
     */
    private static class ColumnIndex extends TableDataColumn {
        private int index; //数据集的列号

        /**
         * 创建一个ColumnIndex对象。
         * @param index 列号
         */
        public ColumnIndex(int index) {
            this.index = index;
        }

        /**
         * 返回列对象的列号。
         * @return 列索引
         */
        public int getIndex() {
            return this.index;
        }

        /**
         * 判断是否拥有相同的索引。
         * @param obj 另一对象
         * @return 索引相同时返回true, 否则返回false.
         */
        public boolean equals(Object obj) {
            // Two number columns are equal when their numbers match; hashCode returns the same
            // number, keeping equals and hashCode consistent.
            return ((obj instanceof ColumnIndex) &&
            ((ColumnIndex) obj).index == this.index);
        }

        /**
         * 返回列对象的 hash 码
         * @return 哈希码值
         */
        public int hashCode() {
            return this.index;
        }

        /**
         * 返回列号的字符串表示,是为实现alias功能而写的部分代码,"#xx"表示是第xx列的alias
         * @return 列索引的字符串表示
         */
        public String toString() {
            // The "#" form is the alias text that getColumnIndex parses back, so number 4 prints
            // as "#4".
            return "#" + this.index;
        }
    }

    /**
     * 根据数据集的列名称创建一个数据集的列对象。
     */
    private static class ColumnName extends TableDataColumn {
        private String name; //数据集的列名

        /**
         * 创建一个 ColumnName 对象。
         * @param name 数据集的列名
         */
        public ColumnName(String name) {
            this.name = name;
        }

        /**
         * 返回列对象的名称。
         * @return 列名
         */
        public String getName() {
            return this.name;
        }

        /**
         * 判断是否拥有相同的名字。
         * @param obj 另一对象
         * @return 列对象拥有的名字和与参数的相同时返回true,否则返回false.
         */
        public boolean equals(Object obj) {
            // Equality is by exact name; hashCode uses the name's hash, consistent with this.
            return ((obj instanceof ColumnName) &&
            ((ColumnName) obj).name.equals(this.name));
        }

        /**
         * 取列对象的哈希码。
         * @return 列对象的哈希码
         */
        public int hashCode() {
            return this.name.hashCode();
        }

        /**
         * 重新定义toString()方法,返回列的名字.
         * @return 列名字的字符串表示
         */
        public String toString() {
            return this.name;
        }
    }

    /**
     * Clone
     * @return 复制的对象
     */
    public Object clone() throws CloneNotSupportedException {
          // Object.clone copies the subclass field as well, so a clone keeps its number or name.
          return super.clone();
    }

    /**
     * 从xml文件读取
     * @param element xml元素
     * @return TableDataColumn
     */
    public static TableDataColumn readXML(Element element) {
        String tmpVal;
        // Attributes are tried in order: columnName, then ci, which holds the 1-based number
        // writeXML writes, then columnIndex, which is 0-based and shifted by one, so
        // columnIndex="0" gives column 1. With none present the result is null.
        if ((tmpVal = BaseUtils.getAttrValue(element, "columnName")) != null) {
            return TableDataColumn.createColumn(tmpVal);
        } else if ((tmpVal = BaseUtils.getAttrValue(element, "ci")) != null)  {
            return TableDataColumn.createColumn(Integer.parseInt(tmpVal));
        } else if ((tmpVal = BaseUtils.getAttrValue(element, "columnIndex")) != null) {
            return TableDataColumn.createColumn(Integer.parseInt(tmpVal) + 1);
        }
        return null;
    }

    /**
     * 写xml
     * @param writer writer
     * @param column TableDataColumn
     */
    public static void writeXML(PrintWriter writer, TableDataColumn column) {
        if (column instanceof TableDataColumn.ColumnIndex) {
            // Numbers go out raw as ci; names are attribute-encoded. For null or any other type
            // nothing is written.
            writer.print(" ci=\"" + ((ColumnIndex) column).index + "\"");
        } else if (column instanceof TableDataColumn.ColumnName) {
            writer.print(" columnName=\"" + BaseXMLUtils.xmlAttrEncode(((ColumnName) column).name) + "\"");
        }
    }
}
