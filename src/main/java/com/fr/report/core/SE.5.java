package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.list.IntList;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;
import com.fr.report.CellElement;
import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;
import com.fr.report.script.SingleRowNameSpace;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.ColumnRowLocation;
import com.fr.report.script.core.parser.ConditionalOrExpression;
import com.fr.report.script.core.parser.InterpreterError;
import com.fr.report.script.core.parser.LocationDim;
import com.fr.report.script.core.parser.UtilEvalError;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * 单元格公式的语法解释器.
 */
public final class SE {
    private Calculator calculator;
    private Boxer2D boxer2D;

    /**
     * Private identity keys for calculator attributes; no other object can equal them, so these
     * entries cannot clash with attributes stored under any other key.
     */
    private static final Object BE_CC_LIST = new Object();
    private static final Object CUR_CE_LIST = new Object();

    /*
     * 记录展开而来的CE所对应的数据行
     */
    private static final class CE_Extend extends CE {
        /**
         * Data rows this expanded CE stands for: a whole run of equal-valued rows when built by
         * grouping, or a single row when built one per row.
         */
        int[] rows;

        CE_Extend(int[] rows, Object res, BE from) {
            super(res, from);
            this.rows = rows;
        }

        public String toString() {
            return "CE:" + be_from.beb.columnrow_from() + "<" + hashCode() + ">";
        }
    }

    /**
     * 抽象出来的一格;
     * 可以最精细地处理表单上的一格
     */
    private static abstract class Box {
        BoxR box_row;
        BoxC box_column;

        CellElement cellElement;

        Box(BoxR box_row, BoxC box_column) {
            this.box_row = box_row;
            this.box_column = box_column;
        }

        public int getColumn() {
            return box_column.i;
        }

        public int getRow() {
            return box_row.i;
        }

        public abstract int getColumnSpan();

        public abstract int getRowSpan();

        public abstract CE location_tar();

        public abstract CellElement baseCellElement(int column, int row);

        public abstract Object cc_box_cv();

        public String toString() {
            return "Box[" + ColumnRow.valueOf(box_column.i, box_row.i) + "]";
        }
    }

    /**
     * Returns one value per entry of sourceRows, in the same order. A plain column reference is
     * read straight from the table; anything else is evaluated once per row.
     */
    private static Object[] fn_cc_ex_result(ConditionalOrExpression con, int[] sourceRows,
                                            TableData tableData, SingleRowNameSpace ns, Calculator calculator) {
        Object[] result_array = new Object[sourceRows.length];
        String ex = con.toString();
        // MIN_VALUE marks "not a direct column read". Any other value skips formula evaluation
        // below.
        int columnIndex = Integer.MIN_VALUE;
        // A single word is tried as a column name. If no column has that name, the sentinel stays
        // and the word is evaluated as a formula.
        if (ex.matches("^\\w+$")) {
            try {
                int len = tableData.getColumnCount();
                for (int i = 0; i < len; i++) {
                    if (ex.equals(tableData.getColumnName(i))) {
                        columnIndex = i;
                        break;
                    }
                }
            } catch (TableDataException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        } else if (ex.matches("^#\\d+$")) {
            int idx = Integer.parseInt(ex.substring(1));
            try {
                // Accepts 0..columnCount, so "#0" becomes -1, which still counts as a direct read
                // below.
                if (idx > tableData.getColumnCount() || idx < 0) ; // 列序号超范围时, 不处理
                else {
                    columnIndex = idx - 1;
                }
            } catch (TableDataException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
        // Only the MIN_VALUE sentinel falls through to per-row evaluation.
        if (columnIndex >= -1) {
            for (int i = 0; i < sourceRows.length; i++) {
                result_array[i] = DataUtils.getTableDataValue(tableData, sourceRows[i], columnIndex);
            }

            return result_array;
        }

        for (int i = 0; i < sourceRows.length; i++) {
            int rowIndex = sourceRows[i];
            // The namespace is shared state: the row must be set before each eval so that column
            // references inside con resolve against this row.
            ns.setRowIndex(rowIndex);
            try {
                result_array[i] = con.eval(calculator);
            } catch (UtilEvalError e) {
                String message = "error happens at calculate formula\nformula expression: \""
                        + con + "\"" + "\nerror message: " + e.getMessage();
                FRContext.getLogger().log(Level.WARNING, message, e);
            } catch (InterpreterError error) {
                String message = "\"" + con + "\""
                        + " can not be resolved as a column"
                        + "\nformula expression: " + "\"" + con + "\"" + "\nerror message: " + error.getMessage();
                FRContext.getLogger().log(Level.INFO, message, error);

                //无法解析为列时, 以表达式文本作为所有结果
                String result = con.toString();
                // This discards results already computed for earlier rows; every slot gets the
                // expression text.
                Arrays.fill(result_array, result);

                return result_array;
            }
        }
        return result_array;
    }

    /**
     * Merges only adjacent equal results. Example: results [a,a,b,a] for rows [3,5,7,9] give
     * values [a,b,a] and row groups [[3,5],[7],[9]]. The value list and group list stay parallel.
     */
    private static Object fn_gmark_rebuild_result(Object[] result_array, int[] sourceRows, BE current_be, TableData tableData) {
        List res_list = new ArrayList();
        List int_array_list = new ArrayList();
        Object last_obj = null;
        IntList last_ilist = new IntList();

        for (int i = 0; i < result_array.length; i++) {
            Object current_obj = result_array[i];
            if (i == 0) {
                last_obj = current_obj;
                res_list.add(current_obj);
                last_ilist.add(sourceRows[i]);
            } else if (ComparatorUtils.equals(last_obj, current_obj)) {
                last_ilist.add(sourceRows[i]);
            } else {
                int_array_list.add(last_ilist.toArray());

                last_obj = current_obj;
                res_list.add(current_obj);
                last_ilist.clear();
                last_ilist.add(sourceRows[i]);
            }
        }

        //最后一组行号记入index list
        int_array_list.add(last_ilist.toArray());

        // CEs are built only on the first call for a BE; an existing ce_array is kept. With empty
        // input one empty row group is recorded but no CE is made, since the array is sized by
        // res_list.
        if (current_be != null && current_be.ce_array == null) {
            CE[] ce_array = new CE_Extend[res_list.size()];
            for (int i = 0; i < ce_array.length; i++) {
                ce_array[i] = new CE_Extend((int[]) int_array_list.get(i), Primitive.NULL, current_be);
            }
            current_be.ce_array = ce_array;
        }

        return new FArray(res_list);
    }

    /**
     * Keeps every result without merging and gives each source row its own CE. result_array and
     * sourceRows are expected to have the same length.
     */
    private static Object fn_smark_rebuild_result(Object[] result_array, int[] sourceRows, BE current_be, TableData tableData) {
        List res_list = new ArrayList();

        for (int i = 0; i < result_array.length; i++) {
            res_list.add(result_array[i]);
        }

        if (current_be != null && current_be.ce_array == null) {
            CE[] ce_array = new CE_Extend[sourceRows.length];
            for (int i = 0; i < ce_array.length; i++) {
                ce_array[i] = new CE_Extend(new int[]{sourceRows[i]}, Primitive.NULL, current_be);
            }
            current_be.ce_array = ce_array;
        }

        return new FArray(res_list);
    }

    /**
     * Sorts Integer positions into rowIndices by several formulas in turn; the first formula that
     * separates two rows decides the order.
     */
    private static final class ArraySerialComparator1 implements Comparator {
        //依次比较的公式
        private ConditionalOrExpression[] con_array;
        private boolean[] order_array;
        private int[] rowIndices;
        private Calculator calculator;
        private SingleRowNameSpace ns;

        /**
         * A null cell means "not computed yet", so a formula whose result is null is evaluated
         * again on every comparison.
         */
        private Object[][] evaluated_results; //缓存已计算的公式结果

        ArraySerialComparator1(ConditionalOrExpression[] con_array, boolean[] order_array, int[] rowIndices, Calculator calculator, SingleRowNameSpace ns) {
            this.con_array = con_array;
            this.order_array = order_array;
            this.rowIndices = rowIndices;
            this.calculator = calculator;
            this.ns = ns;

            this.evaluated_results = new Object[con_array.length][rowIndices.length];
        }

        public int compare(Object o1, Object o2) {
            int array_index1 = ((Integer) o1).intValue();
            int array_index2 = ((Integer) o2).intValue();

            int res = 0;
            for (int ci = 0; ci < evaluated_results.length; ci++) {
                Object com1 = cc_condition_result(ci, array_index1);
                Object com2 = cc_condition_result(ci, array_index2);
                res = ComparatorUtils.compare(com1, com2);
                if (res != 0) {
                    // true keeps ComparatorUtils order (ascending); false reverses it.
                    res = order_array[ci] ? res : -res;
                    break;
                }
            }

            // Returns 0 only when every formula ties.
            return res;
        }

        private Object cc_condition_result(int con_index, int array_index) {
            Object result = evaluated_results[con_index][array_index];

            if (result == null) {
                int rowIndex = rowIndices[array_index];
                // Moves the shared namespace to this row as a side effect; it is left on the last
                // row evaluated.
                ns.setRowIndex(rowIndex);
                try {
                    result = this.con_array[con_index].eval(calculator);
                } catch (UtilEvalError e) {
                    String message = "error happens at calculate formula\n" +
                            "formula expression is " + con_array[con_index] + "\n" +
                            "error message is " + e.getMessage();
                    FRContext.getLogger().log(Level.WARNING, message, e);
                    // A failed evaluation is cached as Primitive.NULL, so it is logged once per
                    // cell rather than on every comparison.
                    result = Primitive.NULL;
                }
                evaluated_results[con_index][array_index] = result;
            }

            return result;
        }
    }

    /**
     * Single-key variant: compares precomputed values at the given positions, ascending when order
     * is true.
     */
    private static final class ArraySerialComparator2 implements Comparator {
        private Object[] obj_array;
        private boolean order;

        ArraySerialComparator2(Object[] obj_array, boolean order) {
            this.obj_array = obj_array;
            this.order = order;
        }

        public int compare(Object o1, Object o2) {
            int array_index1 = ((Integer) o1).intValue();
            int array_index2 = ((Integer) o2).intValue();

            int res = ComparatorUtils.compare(obj_array[array_index1], obj_array[array_index2]);

            return order ? res : -res;
        }
    }

    /**
     * A number result is a 1-based column (2 gives index 1, 2.7 also gives 1). Any other non-null
     * result is matched as a column name. Null con, null result, no matching name or an error all
     * give MIN_VALUE.
     */
    private static int fn_cc_column_index(ConditionalOrExpression con, TableData tableData, Calculator calculator) {
        int columnIndex = Integer.MIN_VALUE;
        try {
            if (con != null) {
                Object col_result = con.eval(calculator);
                if (col_result instanceof Number) {
                    columnIndex = ((Number) col_result).intValue() - 1;
                } else if (col_result != null) {
                    String columnName = col_result.toString();
                    try {
                        int len = tableData.getColumnCount();
                        for (int i = 0; i < len; i++) {
                            if (columnName.equals(tableData.getColumnName(i))) {
                                columnIndex = i;
                                break;
                            }
                        }
                    } catch (TableDataException e) {
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    }
                }
            }
        } catch (UtilEvalError e) {
            String message = "error happens at calculate formula\nformula expression is " + con
                    + "\nerror message is " + e.getMessage();
            FRContext.getLogger().log(Level.WARNING, message, e);
        }
        return columnIndex;
    }

    /**
     * 从当前的CE(或BE)向上寻找由columnrow对应单元格展开而来的父CE
     *
     * @param columnrow 父格的位置
     */
    private CE resolveCEParentColumnRow(ColumnRow columnrow) {
        CE target_ce = null;

        // Lookup order: the current CE, then the CE located by the current box, and only when both
        // are absent the parents of the current BE.
        CE cur_ce = current_cc_CE();
        if (cur_ce == null) {
            Box current_box = current_cc_Box();
            if (current_box != null) {
                cur_ce = current_box.location_tar();
            }
        }
        if (cur_ce != null) {
            target_ce = findCEParent(cur_ce, columnrow);
        } else {
            BE cur_be;
            if ((cur_be = current_cc_BE()) != null) {
                target_ce = findBEParent(cur_be, columnrow);
            }
        }

        return target_ce;
    }

    /**
     * The left parent chain is searched fully before the up chain, so a match on the left wins.
     */
    private static CE findBEParent(BE be, ColumnRow columnrow) {
        CE res = findCEParent((CE) be.left, columnrow);
        if (res != null) {
            return res;
        }

        return findCEParent((CE) be.up, columnrow);
    }

    private static CE findCEParent(CE ce, ColumnRow columnrow) {
        if (ce == null) {
            return null;
        }

        BE be_from = ce.be_from;
        CellElement ce_from = be_from.get_ce_from();
        // Matches on the position of the source cell the CE expanded from. Otherwise the search
        // climbs through that CE's own parents and ends with null at a CE that has none.
        if (ce_from.getColumn() == columnrow.getColumn() && ce_from.getRow() == columnrow.getRow()) {
            return ce;
        } else {
            return findBEParent(be_from, columnrow);
        }
    }

    /**
     * 遍历获取默认的columnRow属性到CE索引的Map
     */
    private Map cc_columnrow_index_map_default() {
        // Maps the source cell position of each ancestor CE to that CE's result index. The current
        // CE takes priority over the current BE, which takes priority over the box.
        Map columnrow_index_map = new HashMap();

        CE cur_ce = current_cc_CE();
        if (cur_ce != null) {
            cc_ce_location(cur_ce, columnrow_index_map);
            return columnrow_index_map;
        }

        BE cur_be = current_cc_BE();
        if (cur_be != null) {
            cc_be_location(cur_be, columnrow_index_map);
            return columnrow_index_map;
        }

        Box box;
        if ((box = current_cc_Box()) != null) {
            CE location_ce = box.location_tar();
            if (location_ce != null) {
                cc_ce_location(location_ce, columnrow_index_map);
            }
        }

        return columnrow_index_map;
    }

    private void cc_be_location(BE be, Map parent_index_map) {
        cc_ce_location((CE) be.left, parent_index_map);
        // The up chain is recorded after the left chain, so for a position reached both ways the
        // up ancestor's index is kept.
        cc_ce_location((CE) be.up, parent_index_map);
    }

    private void cc_ce_location(CE ce, Map parent_index_map) {
        if (ce == null) {
            return;
        }

        int index = ce.get_result_index();

        CellElement ce_from = ce.be_from.get_ce_from();
        // The CE's own entry is written before its ancestors' entries.
        parent_index_map.put(ColumnRow.valueOf(ce_from.getColumn(), ce_from.getRow()), new Integer(index));

        cc_be_location(ce.be_from, parent_index_map);
    }

    /**
     * Resolves a location against the current ancestor indices. Op 1 adds and op 2 subtracts from
     * the current index. Otherwise index 0 means "same as current" and any other index is kept.
     * Example: current 3 with op 1 and index 2 gives 5; current 3 with op 2 and index 3 gives 0,
     * which is stored as MAX_VALUE.
     */
    private ColumnRowLocation mod_columnrow_location(ColumnRowLocation location, Map default_columnrow_index_map, List columnrowPath) {
        if (location == null) {
            List dim_list = new ArrayList();
            for (int i = 0, len = columnrowPath.size(); i < len; i++) {
                ColumnRow columnrow = (ColumnRow) columnrowPath.get(i);
                Integer current_index_Int = (Integer) default_columnrow_index_map.get(columnrow);
                if (current_index_Int != null) {
                    dim_list.add(new LocationDim(columnrow,
                            (byte) 0, current_index_Int.intValue()));
                }
            }
            // When no path cell has a current index, the location is unrestricted.
            if (dim_list.size() == 0) {
                location = ColumnRowLocation.ALL;
            } else {
                location = new ColumnRowLocation((LocationDim[]) dim_list.toArray(new LocationDim[dim_list.size()]));
            }
        }

        if (location == ColumnRowLocation.ALL) {
            return ColumnRowLocation.ALL;
        }

        List dim_list = new ArrayList();
        LocationDim[] dims = location.getDims();
        for (int pi = 0, plen = columnrowPath.size(); pi < plen; pi++) {
            ColumnRow columnrow = (ColumnRow) columnrowPath.get(pi);
            LocationDim new_dim = null;
            for (int i = 0; i < dims.length; i++) {
                LocationDim dim = dims[i];

                if (dim.getColumnrow().equals(columnrow)) {
                    Integer current_index_Int = (Integer) default_columnrow_index_map.get(columnrow);
                    // A path cell with no current index counts as 0 for relative ops.
                    int current_index = current_index_Int == null ? 0 : current_index_Int.intValue();
                    switch (dim.getOp()) {
                        case 1:
                            new_dim = new LocationDim(columnrow, (byte) 0, current_index + dim.getIndex());
                            break;
                        case 2:
                            new_dim = new LocationDim(columnrow, (byte) 0, current_index - dim.getIndex());
                            break;
                        default:
                            if (dim.getIndex() == 0) {
                                new_dim = new LocationDim(columnrow, (byte) 0, current_index);
                            } else {
                                new_dim = dim;
                            }
                    }
                    //0表示不限定, 算得0时以Integer.MAX_VALUE代替, 使其仍被加入dim_list
                    if (new_dim.getIndex() == 0) {
                        new_dim.setIndex(Integer.MAX_VALUE);
                    }
                    break;
                }
            }
            // Path cells the location does not mention inherit the current index, which ties the
            // lookup to the current ancestors.
            if (new_dim == null) {
                Integer current_index_Int = (Integer) default_columnrow_index_map.get(columnrow);
                if (current_index_Int != null) {
                    new_dim = new LocationDim(columnrow, (byte) 0, current_index_Int);
                }
            }

            // Cells with neither a dimension nor a current index are omitted, which leaves them
            // unrestricted.
            if (new_dim != null && new_dim.getIndex() != 0) {
                dim_list.add(new_dim);
            }
        }

        return new ColumnRowLocation((LocationDim[]) dim_list.toArray(new LocationDim[dim_list.size()]));
    }

    /**
     * 寻找满足columnrowPath和location的BE, 如果resources不空, 则在resources的基础上移除不满足条件的BE
     *
     * @param resources 已有的候选BE数组, 可为null
     */
    private BE[] cc_be_array(List columnrowPath, ColumnRowLocation location, BE[] resources) {
        if (resources != null) {
            if (location == ColumnRowLocation.ALL) {
                return resources;
            }

            List res_list = new ArrayList();
            for (int i = 0; i < resources.length; i++) {
                BE be = resources[i];
                BE match_be = be;
                boolean match = true;
                // Walks from the target's nearest ancestor outward. Each path entry is expected to
                // be the left or up parent of the previous one; left is preferred when both match.
                for (int pi = columnrowPath.size() - 2; pi >= 0; pi--) {
                    ColumnRow columnrow = (ColumnRow) columnrowPath.get(pi);

                    BE new_match_be = null;
                    CE new_match_ce = null;
                    if (match_be.left != null) {
                        BE leftParentBE = ((CE) match_be.left).be_from;
                        if (leftParentBE.get_ce_from().getColumn() == columnrow.getColumn() &&
                                leftParentBE.get_ce_from().getRow() == columnrow.getRow()) {
                            new_match_be = leftParentBE;
                            new_match_ce = (CE) match_be.left;
                        }
                    }
                    if (match_be.up != null) {
                        BE upParentBE = ((CE) match_be.up).be_from;
                        if (new_match_be == null &&
                                upParentBE.get_ce_from().getColumn() == columnrow.getColumn() &&
                                upParentBE.get_ce_from().getRow() == columnrow.getRow()) {
                            new_match_be = upParentBE;
                            new_match_ce = (CE) match_be.up;
                        }
                    }
                    match_be = new_match_be;
                    CE match_ce = new_match_ce;
                    CE[] match_ce_array = match_be.ce_array;

                    int index = cc_location_columnrow_index(location, columnrow);
                    // The empty branch is a pass. The check is whether the parent CE sits at the
                    // requested position among its BE's CEs; for example, with 4 CEs index -1
                    // selects element 3.
                    if (index == 0
                            || (index > 0 && index <= match_ce_array.length && match_ce_array[index - 1] == match_ce)
                            || (index < 0 && index + match_ce_array.length >= 0 && match_ce_array[match_ce_array.length + index] == match_ce)) {
                    } else {
                        match = false;
                        break;
                    }
                }

                if (match) {
                    res_list.add(be);
                }
            }

            return (BE[]) res_list.toArray(new BE[res_list.size()]);
        }

        // With no candidates and no restriction, every BE of the target cell is returned.
        if (location == ColumnRowLocation.ALL) {
            return cc_be_list_all((ColumnRow) columnrowPath.get(columnrowPath.size() - 1));
        }

        // Narrows level by level from the outermost ancestor, keeping only CEs at the requested
        // index at each level. The pool stays null only for a one-entry path.
        List ce_pool = null;
        for (int pi = 0, plen = columnrowPath.size(); pi < plen - 1; pi++) {
            ColumnRow columnrow = (ColumnRow) columnrowPath.get(pi);

            int index = cc_location_columnrow_index(location, columnrow);

            if (ce_pool == null) {
                ce_pool = cc_ce_array_all(columnrow, index);
            } else {
                List new_ce_pool = new ArrayList();
                for (int i = 0, len = ce_pool.size(); i < len; i++) {
                    //从ce_pool开始，找到所有columnrow满足条件的BE
                    CE ce = (CE) ce_pool.get(i);
                    List son_be_list = ce.bring_son_be_list(calculator, columnrow);
                    for (int li = 0, llen = son_be_list.size(); li < llen; li++) {
                        BE be = (BE) son_be_list.get(li);
                        CE[] ce_array = be.cc_ce_array(calculator);

                        if (index == 0) {//如果没有[]样式，那么所有的Cell Element应该都符合条件
                            new_ce_pool.addAll(Arrays.asList(ce_array));
                        } else {//如果有[]样式，那么选取符合对应index的Cell Element
                            if (index > 0 && index <= ce_array.length) {
                                new_ce_pool.add(ce_array[index - 1]);
                            } else if (index < 0 && index + ce_array.length >= 0) {
                                new_ce_pool.add(ce_array[index + ce_array.length]);
                            } else ; //若index超出范围, 则不添加
                        }
                    }
                }
                ce_pool = new_ce_pool;
            }
        }

        ColumnRow targetColumnRow = (ColumnRow) columnrowPath.get(columnrowPath.size() - 1);
        if (ce_pool == null) {
            return cc_be_list_all(targetColumnRow);
        } else {
            List new_be_pool = new ArrayList();
            for (int i = 0, len = ce_pool.size(); i < len; i++) {
                CE ce = (CE) ce_pool.get(i);
                // The result is the BEs of the target cell under each surviving CE, in pool order.
                new_be_pool.addAll(ce.bring_son_be_list(calculator, targetColumnRow));
            }
            return (BE[]) new_be_pool.toArray(new BE[new_be_pool.size()]);
        }
    }

    private static int cc_location_columnrow_index(ColumnRowLocation location, ColumnRow columnrow) {
        LocationDim[] dims = location.getDims();
        for (int i = 0; i < dims.length; i++) {
            if (dims[i].getColumnrow().equals(columnrow)) {
                return dims[i].getIndex();
            }
        }

        return 0;
    }

    private BE[] cc_be_list_all(ColumnRow columnrow) {
        BEB beb = getBEB5BEB2D(columnrow, false);

        return beb.get_be_array();
    }

    private List cc_ce_array_all(ColumnRow columnrow, int index) {
        List res_list = new ArrayList();

        BEB beb = getBEB5BEB2D(columnrow, false);
        BE[] be_array = beb.get_be_array();
        for (int i = 0; i < be_array.length; i++) {
            CE[] ce_array = be_array[i].cc_ce_array(calculator);
            if (index == 0) {
                res_list.addAll(Arrays.asList(ce_array));
            } else {
                if (index > 0 && index <= ce_array.length) {
                    res_list.add(ce_array[index - 1]);
                } else if (index < 0 && index + ce_array.length >= 0) {
                    res_list.add(ce_array[index + ce_array.length]);
                } else ; //若index超出范围, 则不添加
            }
        }

        return res_list;
    }

    private BE current_cc_BE() {
        // The attribute list works as a stack: the last element is the innermost BE currently
        // being calculated, and an empty list gives null.
        final LinkedList list = (LinkedList) calculator.getAttribute(BE_CC_LIST);
        if (list.size() > 0) {
            return (BE) list.getLast();
        } else {
            return null;
        }
    }

    private CE current_cc_CE() {
        final LinkedList list = (LinkedList) calculator.getAttribute(CUR_CE_LIST);
        if (list.size() > 0) {
            return (CE) list.getLast();
        } else {
            return null;
        }
    }

    private Box current_cc_Box() {
        ColumnRow current_columnrow = this.calculator.getCurrentColumnRow();
        if (current_columnrow == null) {
            return null;
        }

        // getBox takes the row first and then the column.
        return boxer2D.getBox(current_columnrow.getRow(), current_columnrow.getColumn());
    }

    private Object resolveAnDSColumn(String dsName, TableDataColumn column) {
        TableData tableData = __name2TableData(dsName);
        try {
            // No table, no columns or no rows all give null.
            if (tableData == null || tableData.getColumnCount() == 0 || tableData.getRowCount() == 0) {
                return null;
            }
        } catch (TableDataException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            return null;
        }

        BE cur_be = current_cc_BE();
        int[] be_rows = resolveBETableData(cur_be, tableData);
        // Without rows tied to the current BE, every row of the table is used.
        if (be_rows == null) {
            try {
                be_rows = IntList.range(tableData.getRowCount());
            } catch (TableDataException e) {
                //行号为空
                be_rows = new int[0];
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }

        int columnIndex = TableDataColumn.getColumnIndex(column, tableData, calculator);
        Object[] objs = new Object[be_rows.length];
        for (int i = 0; i < be_rows.length; i++) {
            try {
                objs[i] = tableData.getValueAt(be_rows[i], columnIndex);
            } catch (TableDataException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
        // Zero rows give null and one row gives the bare value; only two or more rows are wrapped
        // in an FArray.
        if (objs.length == 0) {
            return null;
        } else if (objs.length == 1) {
            return objs[0];
        } else {
            return new FArray(objs);
        }
    }
}
