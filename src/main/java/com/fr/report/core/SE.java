package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.FT;
import com.fr.base.core.list.IntList;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.Group;
import com.fr.report.cellElement.core.SelectCount;
import com.fr.report.cellElement.core.SubReport;
import com.fr.report.script.Calculator;
import com.fr.report.script.NameSpace;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.report.script.Primitive;
import com.fr.report.script.SingleRowNameSpace;
import com.fr.report.script.core.ExTool;
import com.fr.report.script.core.parser.ColumnRowRange;
import com.fr.report.script.core.parser.UtilEvalError;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 *          单元格计算执行器
 *
 */
public final class SE {

    private static final class BE_Extend extends BE {

        int[] rows;

        BE_Extend(PE left, PE up) {
            super(left, up);
        }

        /**
         * Computation is chosen by the cell value: a data-set column, a sub report, or any other
         * value.
         */
        protected CE[] __cc_ce_array(Calculator calculator) {
            Object cv = get_ce_from().getValue();
            SE current_se = (SE) calculator.getAttribute(CUR_SE);
            if (cv instanceof DSColumn) {
                return current_se.dealWithBEDSColumn(this, (DSColumn) cv);
            } else if (cv instanceof SubReport) {
                return current_se.dealWithSubReport(this, (SubReport) cv);
            } else {
                return current_se.dealWithBENormal(this, cv);
            }
        }

        public String toString() {
            return new StringBuffer()
                    .append("BE_Extend:")
                    .append(beb.columnrow_from())
                    .append("<")
                    .append(hashCode())
                    .append(">")
                    .toString();
        }
    }

    private static final class CE_Extend extends CE {

        int[] rows;

        CE_Extend(int[] rows, Object obj, BE be_from) {
            super(obj, be_from);
            this.rows = rows;
        }

        public String toString() {
            return new StringBuffer()
                    .append("CE:")
                    .append(be_from.beb.columnrow_from())
                    .append("<")
                    .append(hashCode())
                    .append(">")
                    .toString();
        }
    }

    // ~ fields
    // -------------------------------------------------------------------------------------
    private WorkSheet report;
    private Calculator calculator;
    private Map parameterMap;
    private int rowCount, columnCount;
    private FamilyMember[][] genealogy;
    private BEB[][] be_beb_2D;
    private BE_BESet_M be_relation;

    // 记录各单元格是否已计算完成
    private boolean[][] states;
    private Boxer2D boxer2D;

    // 当前正在执行的ce栈
    private List executing_columnrow_list = new ArrayList();

    // 将ColumnRowRange解析为扩展后所在位置，以逗号分隔返回
    private ExTool ex_tool = new ExTool() {
        // Resolves the range to its CEs and lists each distinct box once, in first-seen order,
        // joined by commas. An empty range gives an empty string.
        public String ex(ColumnRowRange columnRow_range) {
            List box_list;
            CE ce_array[] = resolveColumnRowRange(columnRow_range);
            box_list = new ArrayList();
            for (int i = 0; i < ce_array.length; i++) {
                CE i_ce = ce_array[i];
                Box i_box = i_ce.box;
                // CEs without a box are skipped.
                if (i_box != null && !box_list.contains(i_box))
                    box_list.add(i_box);
            }

            StringBuffer sb = new StringBuffer();
            int len = box_list.size();
            for (int i = 0; i < len; i++) {
                Box i_box = (Box) box_list.get(i);
                sb.append(ColumnRow.valueOf(i_box.getColumn(), i_box.getRow()));
                if (i != len - 1)
                    sb.append(',');
            }
            return sb.toString();
        }
    };

    public static void main(String args[]) {
        testBoxer2D();
    }

    private static void testBoxer2D() {
        // Boxer2D is an inner class, so an SE instance is needed to create one.
        Boxer2D boxer2D = (new SE(null, null)).new Boxer2D(3, 4);
        boxer2D.__nail(new CE[]{}, 1, 3);
        System.out.println(boxer2D.insertRows(1, new FT[]{}));
        System.out.println(boxer2D.insertRows(1, new FT[]{new FT(1, 2)}));
        System.out.println(boxer2D.insertColumns(1, new FT[]{new FT(1, 2), new FT(1, 2),
                new FT(1, 2)}));
        System.out.println(boxer2D.insertColumns(7, new FT[]{new FT(7, 9), new FT(7, 9)}));
    }

    /**
     * Private Object instances serve as attribute keys, so no other code can use the same keys.
     */
    private static final Object CUR_SE = new Object();
    private static final Object BE_CC_LIST = new Object();
    private static final Object BE_CC_SET = new Object();
    private static final Object CUR_CE_LIST = new Object();

    /**
     * SE构造函数
     *
     * @param report 执行的Report
     * @param parameterMap 参数集
     */
    public SE(WorkSheet report, Map parameterMap) {
        this.report = report;
        this.parameterMap = parameterMap;
        calculator = new Calculator(report);
        // Execution state lives on the calculator, so BE_Extend can reach this SE through CUR_SE
        // during computation.
        calculator.setAttribute(CUR_SE, this);
        calculator.setAttribute(BE_CC_SET, new HashSet());
        calculator.setAttribute(BE_CC_LIST, new LinkedList());
        calculator.setAttribute(CUR_CE_LIST, new LinkedList());
        // 为Report中所有TableData的参数赋值
        Iterator it = this.report.getTableDataNameIterator();
        while (it.hasNext()) {
            TableData __tableData = this.report.getTableData((String) it.next());
            __setParameterValues(__tableData.getParameters());
        }

        try {
            // At this stage the page variables hold their own names as text.
            calculator.set("$$totalPage_number", "$$totalPage_number");
            calculator.set("$$page_number", "$$page_number");
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }

        // The report namespace is pushed first, then the parameter map.
        calculator.pushNameSpace(new LNS(report.getNameSpace()));
        calculator.pushNameSpace(new ParameterMapNameSpace(parameterMap));
    }

    public Report execute(boolean write) {
        // 记录当前执行的calculator
        FRCoreContext.recordCalculator(calculator);

        // 计算单元格默认的父格
        SheetUtils.calculateDefaultParent(report);

        // 建立单元格之间的父子关系
        this.buildGenealogy();

        rowCount = report.getRowCount();
        columnCount = report.getColumnCount();

        // 遍历所有的浮动元素，把原来ColumnCount和RowCount的值重新定义一下
        Iterator flotIt = report.floatIterator();
        while (flotIt.hasNext()) {
            FloatElement flotEl = (FloatElement) flotIt.next();

            // 浮动区域的右下格
            Point[] endColumnRowInfo = ReportHelper.calculateLastColumnAndRowOfFloatElement(
                    report, flotEl);

            // endColumnRowInfo[0] is the zero-based last cell of the float, hence the +1. A float
            // ending at column 9 makes columnCount at least 10.
            columnCount = Math.max(columnCount, endColumnRowInfo[0].x + 1);

            rowCount = Math.max(rowCount, endColumnRowInfo[0].y + 1);
        }

        // These grids use the enlarged size, while genealogy was sized from the report's own
        // counts.
        be_beb_2D = new BEB[rowCount][columnCount];
        be_relation = new BE_BESet_M();

        // 遍历genealogy，初始化be_beb_2D及BE的父子关系
        int rlen = genealogy.length;
        for (int ri = 0; ri < rlen; ri++) {
            FamilyMember[] row = genealogy[ri];
            int clen = row.length;
            for (int ci = 0; ci < clen; ci++) {
                initBEB(row[ci]);
            }
        }

        states = new boolean[rowCount][columnCount];

        // 遍历，进行计算
        Iterator ceIt = report.cellIterator();
        while (ceIt.hasNext()) {
            CellElement ce = (CellElement) ceIt.next();
            calculateCellElement(ce);
        }

        // 生成ColSpan、RowSpan格式
        boxer2D = new Boxer2D(rowCount, columnCount);
        ex(boxer2D);

        // 生成report
        Report res_report = boxer2D.toReport(report, write, !write, write);

        // 关闭所有的TableData
        Iterator tableDataIt = report.getTableDataNameIterator();
        while (tableDataIt.hasNext()) {
            String name = (String) tableDataIt.next();
            TableData tableData = report.getTableData(name);
            // A failing release is logged and the remaining table data are still released.
            if (name != null) {
                try {
                    tableData.release();
                } catch (Exception e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }
        }

        // 释放记录的calculator
        FRCoreContext.releaseCalculator();

        return res_report;
    }

    /**
     * 为所有单元格生成FamilyMember
     */
    private void buildGenealogy() {
        // Sized from the report's cell counts before floats enlarge the grid.
        genealogy = new FamilyMember[report.getRowCount()][report.getColumnCount()];

        /*
         * ce_ccing是正在计算parent的单元格列表，用于检测循环依赖
         */
        List ce_ccing = new ArrayList();
        Iterator ceIt = report.cellIterator();

        while (ceIt.hasNext()) {
            CellElement ce = (CellElement) ceIt.next();
            buildFamilyMember(ce, ce_ccing);
        }
    }

    // 返回该ce的FamilyMember，如果，该ce已有FamilyMember了，直接返回
    private FamilyMember buildFamilyMember(CellElement ce, List ce_ccing) {

        if (ce == null)
            return null;

        // Each cell gets exactly one FamilyMember. Later requests return the stored one, which
        // also ends recursion through shared parents.
        if (genealogy[ce.getRow()][ce.getColumn()] != null)
            return genealogy[ce.getRow()][ce.getColumn()];

        // Reaching a cell that is already on the stack means the parent chain loops back on
        // itself. The cell is appended once more so the exception message shows the whole cycle,
        // from its first occurrence to the repeat.
        if (ce_ccing.contains(ce)) {
            ce_ccing.add(ce);
            throw new DeathCycleException(new StringBuffer().append(
                    "Death cycle exists when calculate parent: ").append(ce_ccing).toString());
        }

        ce_ccing.add(ce);

        CellExpandAttr attr = ce.getCellExpandAttr();

        // 依次生成左父格、上父格的FamilyMember
        FamilyMember leftParent = null;
        FamilyMember upParent = null;

        ColumnRow parent_columnrow;
        if ((parent_columnrow = attr.getLeftParentColumnRow()) != null) {
            CellElement parent = this.report.getCellElement(parent_columnrow.getColumn(),
                    parent_columnrow.getRow());
            leftParent = buildFamilyMember(parent, ce_ccing);
        }

        if ((parent_columnrow = attr.getUpParentColumnRow()) != null) {
            CellElement parent = this.report.getCellElement(parent_columnrow.getColumn(),
                    parent_columnrow.getRow());
            upParent = buildFamilyMember(parent, ce_ccing);
        }

        /*
         * 存入genealogy
         */
        FamilyMember member = new FamilyMember(ce, leftParent, upParent);
        genealogy[ce.getRow()][ce.getColumn()] = member;
        // The cell leaves the in-progress list only after its member is stored, so later visits
        // hit the stored entry instead of the cycle check.
        ce_ccing.remove(ce);

        // 在leftParent、upParent中设置ce为自己的child
        if (leftParent != null) {
            if (leftParent.sons == null)
                leftParent.sons = new ArrayList();
            leftParent.sons.add(member);
        }
        if (upParent != null) {
            if (upParent.sons == null)
                upParent.sons = new ArrayList();
            upParent.sons.add(member);
        }

        return member;
    }

    // 为FamilyMember生成BEB，先生成父格的BEB；字符串值的单元格用BE，其余用BE_Extend
    private BEB initBEB(FamilyMember member) {

        if (member == null)
            return null;
        CellElement current = member.current;
        BEB be_beb = be_beb_2D[current.getRow()][current.getColumn()];

        if (be_beb != null)
            return be_beb;

        BE left_be = null;
        BE up_be = null;

        // Each BEB built here holds exactly one BE. The child links to the first BE of each
        // parent.
        if (member.leftParent != null)
            left_be = initBEB(member.leftParent).get_be_array()[0];

        if (member.upParent != null)
            up_be = initBEB(member.upParent).get_be_array()[0];

        BE be;
        // Cells with a String value get a plain BE. All other values get a BE_Extend, which can
        // expand.
        if (current.getValue() instanceof String) {
            be = new BE(left_be, up_be);
        } else {
            be = new BE_Extend(left_be, up_be);
        }
        // The BEB is stored before the relations are recorded, so repeated visits return it at
        // once.
        be_beb = be_beb_2D[current.getRow()][current.getColumn()] = new BEB(new BE[]{be}, current);

        be_relation.push_son(left_be, be);
        be_relation.push_son(up_be, be);
        return be_beb;
    }

    /*
     * 计算单元格，先计算其父格；executing_columnrow_list用于检测循环依赖
     */
    private void calculateCellElement(CellElement ce) {
        if (ce == null)
            return;

        // Cells already calculated as a parent of an earlier cell are skipped.
        if (states[ce.getRow()][ce.getColumn()])
            return;

        ColumnRow columnrow = ColumnRow.valueOf(ce.getColumn(), ce.getRow());

        // Same cycle check as in buildFamilyMember, but over cell positions during calculation.
        // The repeated position is appended so the message ends where the loop closes.
        if (executing_columnrow_list.contains(columnrow)) {
            executing_columnrow_list.add(columnrow);
            throw new DeathCycleException(new StringBuffer().append("Death cycle exists: ").append(
                    executing_columnrow_list).toString());
        }

        executing_columnrow_list.add(columnrow);

        // 收集并设置单元格用到的参数
        List parameterList = new ArrayList();

        // The cell's parameters are assigned before its parents are calculated.
        __getCellElementParameters(ce, parameterList);
        __setParameterValues(parameterList);
        parameterList.clear();

        // 先计算父格
        FamilyMember ce_member = genealogy[ce.getRow()][ce.getColumn()];
        // Left parent first, then up parent. Both must be complete before this cell's BEs compute.
        if (ce_member.leftParent != null)
            calculateCellElement(ce_member.leftParent.current);
        if (ce_member.upParent != null)
            calculateCellElement(ce_member.upParent.current);

        BEB beb = getBEB5BEB2D(columnrow, false);
        BE[] be_array = beb.get_be_array();
        for (int i = 0; i < be_array.length; i++) {
            be_array[i].cc_ce_array(calculator);
        }
        // Relations are refreshed once, after every BE of the cell has computed its CEs.
        refresh_be_array_relation(be_array);

        // The cell leaves the stack and is marked done only after all its BEs have computed. A
        // cell whose calculation throws therefore never counts as finished.
        executing_columnrow_list.remove(columnrow);
        states[columnrow.getRow()][columnrow.getColumn()] = true;
    }

    private CE[] dealWithBEDSColumn(BE_Extend be, DSColumn dsColumn) {
        String dsName = dsColumn.getDSName();

        TableData tableData = __name2TableData(dsName);

        // 检查DSColumn的列是否合法
        int columnCount = 0;
        try {
            columnCount = tableData.getColumnCount();
        } catch (TableDataException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            throw new RuntimeException(e.getMessage(), e);
        }
        int columnIndex = TableDataColumn.getColumnIndex(dsColumn.getColumn(), tableData, calculator);

        // columnExist is false when the resolved index falls outside 0..columnCount-1. In that
        // case no source rows are taken.
        be.rows = dealWithBEDSColumn_source_rows(be, tableData, dsColumn,
                !(columnIndex < 0 || columnIndex >= columnCount));

        Group[] gs = dsColumn.getGrouper().group(tableData, columnIndex, be.rows, calculator);
        CE_Extend[] ce_array;

        // An empty grouping still yields one CE with a NULL value and no rows, so the cell keeps
        // one slot after expansion.
        if (gs.length == 0) {
            return new CE[]{new CE_Extend(new int[0], Primitive.NULL, be)};
        }

        ce_array = new CE_Extend[gs.length];

        for (int i = 0; i < gs.length; i++) {
            ce_array[i] = new CE_Extend(gs[i].getArray(), gs[i].getValue(), be);
        }

        // Sort, then select, then result formula. Selection types such as "first N" act on the
        // sorted order, and the formula sees only the selected groups.
        if (dsColumn.getOrder() != 0) {
            dealWith_ce_array_sort(ce_array, dsColumn.getSortFormula(),
                    dsColumn.getSortComparator(), dsColumn.getOrder());
        }

        // 对分组得到的数组进行排选
        if (dsColumn.getSelectCount() != null) {
            ce_array = dealWith_ce_array_select(ce_array, dsColumn.getSelectCount());
        }

        // 对分组合并运算得到的数据集求值
        String result_formula = dsColumn.getResult();
        // A leading "=" is dropped. "$$$" or an empty result means the group value is kept
        // unchanged.
        if (result_formula != null && result_formula.startsWith("="))
            result_formula = result_formula.substring(1);

        if ("$$$".equals(result_formula) || "".equals(result_formula))
            result_formula = null;

        if (result_formula != null) {
            ce_array = dealWith_ce_array_formula(ce_array, result_formula);
        }

        return ce_array;
    }

    private int[] dealWithBEDSColumn_source_rows(BE_Extend be, TableData tableData,
                                                 DSColumn dsColumn, boolean columnExist) {
        if (tableData == null || !columnExist)
            return new int[0];

        int sourceRows[];
        if (dsColumn.isReselect()) {
            try {
                // Reselect ignores the parent's rows and takes every row of the table data. A
                // failure to count rows gives an empty set.
                sourceRows = IntList.range(tableData.getRowCount());
            } catch (TableDataException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                sourceRows = new int[0];
            }
        } else {
            sourceRows = cc_be_source(be, tableData);
        }

        // The table data is recorded on the BEB so later sort and formula namespaces can read the
        // group's rows from it.
        be.beb.sourceTableData = tableData;
        // be.rows holds the unfiltered source rows while the condition filter runs. The caller
        // then overwrites it with the filtered result.
        be.rows = sourceRows;
        sourceRows = con_source_filter(calculator, sourceRows, tableData, dsColumn.getCondition());
        // A null filter result becomes an empty row array.
        return sourceRows == null ? new int[0] : sourceRows;
    }

    private void dealWith_ce_array_sort(CE_Extend[] ce_array, String sortFormula,
                                        Comparator comparator, int order) {
        CEComparable[] cecomparable_array;
        Object comparable;

        LinkedList cur_ce_list = null;

        CE_Extend ce;
        NameSpace ns;

        cecomparable_array = new CEComparable[ce_array.length];
        for (int i = 0; i < cecomparable_array.length; i++) {
            ce = ce_array[i];
            comparable = null;

            if (sortFormula == null) {
                comparable = ce.obj;
            } else {
                if (cur_ce_list == null) {
                    cur_ce_list = (LinkedList) calculator.getAttribute(CUR_CE_LIST);
                }

                cur_ce_list.add(ce);

                // The sort formula is evaluated against the group's first source row, or row -1
                // when the group has no rows.
                ns = new SingleRowNameSpace(ce.be_from.beb.sourceTableData, ce.rows != null
                        && ce.rows.length <= 0 ? -1 : ce.rows[0], ce.obj);
                calculator.pushNameSpace(ns);

                // The parameter is reassigned here, so only the first pass strips the leading "=".
                if (sortFormula.startsWith("="))
                    sortFormula = sortFormula.substring(1);

                try {
                    // If evaluation fails, the sort key stays null for this group.
                    comparable = calculator.eval(sortFormula);
                } catch (UtilEvalError e) {
                    String message = new StringBuffer().append(
                            "error happens at DSColumn.sort\nformula expression is ").append(
                            sortFormula).append("\nerror message is ").append(e.getMessage()).toString();
                    FRContext.getLogger().log(Level.WARNING, message, e);
                }

                // The namespace and the CUR_CE_LIST entry are pushed and popped around each
                // evaluation, so the stacks stay balanced per group.
                calculator.removeNameSpace(ns);

                cur_ce_list.removeLast();
            }

            cecomparable_array[i] = new CEComparable(ce, comparable);
        }

        // Arrays.sort on objects is stable, so groups with equal keys keep their grouping order.
        Arrays.sort(cecomparable_array, new CEComparableComparator(comparator, order));

        for (int i = 0; i < cecomparable_array.length; i++) {
            ce_array[i] = cecomparable_array[i].ce;
        }
    }

    private final static class CEComparable {

        private CE_Extend ce;
        private Object comparable;

        public CEComparable(CE_Extend ce, Object comparable) {
            this.ce = ce;
            this.comparable = comparable;
        }
    }

    private static final class CEComparableComparator implements Comparator {

        private Comparator comparator = null;
        private int order = 1;

        /**
         * 用于CEComparable的排序
         *
         * @param comparator 比较的规则
         * @param order      升序或者降序
         */
        public CEComparableComparator(Comparator comparator, int order) {
            this.comparator = comparator;
            this.order = order;
        }

        public int compare(Object obj1, Object obj2) {
            int result;
            if (obj1 instanceof CEComparable && obj2 instanceof CEComparable) {
                CEComparable vobj1 = (CEComparable) obj1;
                CEComparable vobj2 = (CEComparable) obj2;
                if (comparator == null) {
                    result = ComparatorUtils.compare(vobj1.comparable, vobj2.comparable);
                } else {
                    result = comparator.compare(vobj1.comparable, vobj2.comparable);
                }

                // Order 1 keeps the comparator's result. Any other value reverses it.
                if (order == 1) {
                    return result;
                } else {
                    return 0 - result;
                }
            }

            // Anything that is not a CEComparable compares as equal.
            return 0;
        }
    }

    /**
     * 对ce_array选取相应的CE
     *
     * @param arrays 按条件选出来的CE数组
     * @param sc     排选的规则
     * @return 选出的数组
     */
    private CE_Extend[] dealWith_ce_array_select(CE_Extend[] arrays, SelectCount sc) {
        CE_Extend[] dest;

        // Formula计算get_count
        String content = sc.getFormulaCount();
        // A count of -1 means no limit. It stays -1 when the formula is absent, fails to evaluate,
        // or its text does not parse as an int.
        int count = -1;
        if (content != null && content.length() != 0) {
            try {
                count = Integer.parseInt(calculator.eval(content).toString());
            } catch (Exception e) {
                String message = new StringBuffer().append(
                        "error happens at calculating DSColumn, SelectCount's formula\n"
                                + "formula expression is ").append(content).append(
                        "\nerror message is ").append(e.getMessage()).toString();
                FRContext.getLogger().log(Level.WARNING, message, e);
            }
        }

        switch (sc.getType()) {

            case 1: // 从最前面的开始取值
                // The count is capped at the group count. With 5 groups, 3 gives groups 0..2, 10
                // gives all 5, and -1 gives all 5.
                count = count < 0 ? arrays.length : Math.min(count, arrays.length);
                dest = new CE_Extend[count];
                System.arraycopy(arrays, 0, dest, 0, count);
                break;

            case 2: // 从最后面的开始取值
                count = count < 0 ? arrays.length : Math.min(count, arrays.length);
                dest = new CE_Extend[count];
                // The last count groups are taken. With 5 groups and count 2, the copy starts at
                // index 3 and takes 3 and 4.
                System.arraycopy(arrays, arrays.length - count, dest, 0, count);
                break;

            case 3: // 从奇数项开始取值
                // Every other group is taken starting at the first. With 5 groups that is 5/2 + 1
                // = 3 items: indices 0, 2, 4.
                count = arrays.length / 2 + arrays.length % 2;
                dest = new CE_Extend[count];

                for (int i = 0; i < count; i++) {
                    dest[i] = arrays[i * 2];
                }
                break;

            case 4: // 从偶数项开始取值
                // Every other group is taken starting at the second. With 5 groups that is 2
                // items: indices 1, 3.
                count = arrays.length / 2;
                dest = new CE_Extend[count];

                for (int i = 0; i < count; i++) {
                    dest[i] = arrays[i * 2 + 1];
                }
                break;

            default: //解析这样的字符串:3,2,4,1,7,5，取得相应的CE_Extend[]

                String serial = sc.getSerial();
                // Serial numbers are 1-based. Out-of-range numbers are skipped, and duplicates and
                // their order are kept. With 5 groups, "3,1,9" gives indices 2, 0.
                int[] ints = IntList.toIntArrayDecimal(serial, ',');

                List gList = new ArrayList();
                int index, len = ints.length;
                for (int i = 0; i < len; i++) {
                    // 减一以弥补arrays的编号与限定要求不同
                    if ((index = ints[i] - 1) < arrays.length && index >= 0) {
                        gList.add(arrays[index]);
                    }
                }

                dest = new CE_Extend[gList.size()];
                gList.toArray(dest);

                break;
        }
        return dest;
    }

    /**
     * 对CellElement计算得到值
     *
     * @param ce_array 存放CellElement的数组
     * @param formula  公式
     * @return 修改后的CE_Extend[]
     */
    private CE_Extend[] dealWith_ce_array_formula(CE_Extend[] ce_array, String formula) {
        LinkedList cur_ce_list = (LinkedList) calculator.getAttribute(CUR_CE_LIST);

        CE_Extend ce;
        NameSpace ns;

        for (int ci = 0; ci < ce_array.length; ci++) {

            ce = ce_array[ci];

            cur_ce_list.add(ce);

            ns = null;
            // A row namespace is pushed only when the group has rows and a source table. Otherwise
            // the formula is evaluated without row context.
            if (ce.rows != null && ce.rows.length > 0 && ce.be_from.beb.sourceTableData != null) {

                ns = new SingleRowNameSpace(ce.be_from.beb.sourceTableData, ce.rows[0], ce.obj);
                calculator.pushNameSpace(ns);
            }

            try {
                // The group value is replaced in place. On error the previous value remains, and
                // the same array is returned.
                ce.obj = calculator.eval(formula);
            } catch (UtilEvalError e) {
                String message = new StringBuffer().append(
                        "error happens at calculate formula\nformula expression is ").append(
                        formula).append("\nerror message is ").append(e.getMessage()).toString();
                FRContext.getLogger().log(Level.WARNING, message, e);
            }

            if (ns != null)
                calculator.removeNameSpace(ns);

            cur_ce_list.removeLast();
        }

        return ce_array;
    }

    /**
     * A position in the expanded grid. Row and column come from the shared BoxR and BoxC, so
     * moving those moves every box on them.
     */
    private abstract static class Box {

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

        public abstract CellElement baseCellElement(int columnSpan, int rowSpan);

        public abstract Object cc_box_cv();

        public String toString() {
            return new StringBuffer()
                    .append("Box[")
                    .append(ColumnRow.valueOf(box_column.i, box_row.i))
                    .append("]")
                    .toString();
        }
    }
}
