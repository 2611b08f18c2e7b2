/*
 * Expands a source worksheet into a result report. buildGenealogy links every cell to its left and
 * up parent cells, and initBEB gives each cell one BE. calculateCellElement computes a cell's CEs
 * after its parents' CEs, then clones every descendant BE once per CE. ex places the CEs floor by
 * floor into a Boxer2D whose rows and columns shift as copies are inserted, and Boxer2D.toReport
 * builds the paginated sheet. The calculator carries shared state under private keys: this SE, the
 * BEs being computed and the current CEs. LNS uses that state to resolve cell references and
 * data-set functions against the current expansion.
 */
package com.fr.report.core;

import antlr.ANTLRException;
import com.fr.base.ColumnRow;
import com.fr.base.FCloneable;
import com.fr.base.FRContext;
import com.fr.base.SheetColumnRow;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.FT;
import com.fr.base.core.KTV;
import com.fr.base.core.list.IntList;
import com.fr.chart.core.ChartPainter;
import com.fr.chart.core.ChartUtils;
import com.fr.data.DatasourceManager;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.UpdateInsertDBColumn;
import com.fr.data.UpdateInsertRow;
import com.fr.data.condition.Condition;
import com.fr.data.condition.LiteConditionUtils;
import com.fr.data.core.DataUtils;
import com.fr.data.core.define.ChartDataDefinition;
import com.fr.data.core.define.FilterDefinition;
import com.fr.data.core.define.ReportDataDefinition;
import com.fr.data.impl.NameTableData;
import com.fr.data.impl.ReportChartData;
import com.fr.data.impl.RowsTableData;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.ReportHF;
import com.fr.report.ReportWriteAttr;
import com.fr.report.WorkSheet;
import com.fr.report.WorkSheetAttr;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.CellWriteAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.FormulaPresent;
import com.fr.report.cellElement.Present;
import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.cellElement.core.ConditionGroup;
import com.fr.report.cellElement.core.CustomGrouper;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.Group;
import com.fr.report.cellElement.core.SelectCount;
import com.fr.report.cellElement.core.SubReport;
import com.fr.report.core.headerfooter.FormulaHFElement;
import com.fr.report.core.headerfooter.HFElement;
import com.fr.report.highlight.AbstractHighlight;
import com.fr.report.highlight.Highlight;
import com.fr.report.highlight.HighlightGroup;
import com.fr.report.javaScript.JavaScript;
import com.fr.report.javaScript.JavaScriptImpl;
import com.fr.report.javaScript.NameJavaScriptGroup;
import com.fr.report.javaScript.ReportletHyperlink;
import com.fr.report.javaScript.WebHyperlink;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.AbstractNameSpace;
import com.fr.report.script.Calculator;
import com.fr.report.script.Function;
import com.fr.report.script.NameSpace;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.report.script.Primitive;
import com.fr.report.script.SingleRowNameSpace;
import com.fr.report.script.core.ExTool;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.CRAddress;
import com.fr.report.script.core.parser.ColumnRowLiteral;
import com.fr.report.script.core.parser.ColumnRowLocation;
import com.fr.report.script.core.parser.ColumnRowRange;
import com.fr.report.script.core.parser.ConditionalOrExpression;
import com.fr.report.script.core.parser.DatasetFunctionCall;
import com.fr.report.script.core.parser.InterpreterError;
import com.fr.report.script.core.parser.LocationDim;
import com.fr.report.script.core.parser.UtilEvalError;
import com.fr.report.write.ValueVerifier;
import com.fr.util.Utils;
import org.w3c.dom.Element;

import java.awt.Point;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * 单元格公式的语法解释器.
 */
// Converts a worksheet into a report by boxing its cells into rows and columns.
/**
 *          单元格计算执行器
 *
 */
public final class SE {

    /**
     * 局部活动表达式的扩展描述类
     */
    private static final class BE_Extend extends BE {

        // source rows belonging to the current BonEgg
        int[] rows;

        BE_Extend(PE left, PE up) {
            super(left, up);
        }

        /**
         * 这个Extend的计算函数，按单元格的值分别处理DSColumn、子报表和普通值
         */
        protected CE[] __cc_ce_array(Calculator calculator) {
            // The raw value of the source cell decides how CEs are produced. A DSColumn is grouped
            // from its table data, and a SubReport is executed. Everything else goes to
            // dealWithBENormal, including Formulas, arrays and null.
            Object cv = get_ce_from().getValue();
            // This nested class is static and has no outer SE instance, so the running SE is read
            // back from the calculator attribute that the SE constructor stored.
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

    /**
     * 单元格活动表达式的扩展描述类, rows 为对应的数据行
     */
    /*
     * 自动扩充扩充格子
     */
    /*
     * 记录展开而来的CE所对应的数据行
     */
    private static final class CE_Extend extends CE {

        /**
         * Source row indices behind this CE. For a grouped DSColumn these are all rows of the
         * group. For a plain value they are the BE's rows, which may be null. An empty array marks
         * padding or an empty result.
         */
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
    //表格
    private WorkSheet report;
    //当前计算器
    private Calculator calculator;
    //表格参数集
    private Map parameterMap;
    /**
     * Grid bounds for be_beb_2D and states. execute takes them from the source sheet and widens
     * them to cover floating elements. getBEB5BEB2D treats any position outside them as having no
     * BEB.
     */
    private int rowCount, columnCount;
    //族谱，二维的，用行和列为坐标
    private FamilyMember[][] genealogy;
    /**
     * One BEB per source position, indexed [row][column], holding every BE currently derived from
     * that cell. initBEB fills it with a single BE. refresh_be_array_relation later replaces the
     * array with clones once a parent has expanded.
     */
    private BEB[][] be_beb_2D;
    //活动表达式的依赖关系
    private BE_BESet_M be_relation;

    // 记录各单元格是否已计算完成
    private boolean[][] states;
    /**
     * Built in execute only after every cell is calculated. current_cc_Box and the Form append and
     * delete operations read it afterwards.
     */
    private Boxer2D boxer2D;

    // 当前正在执行的ce栈
    // current executing celement columnrow set
    private List executing_columnrow_list = new ArrayList();

    // 将ColumnRowRange解析为扩展后所在位置，以逗号分隔返回
    private ExTool ex_tool = new ExTool() {
        // Each referenced CE contributes the grid position of the box it was nailed into. CEs that
        // were never placed (box null) are skipped, and a box shared by several CEs is listed
        // once, so a BoxCES yields a single position. Positions are joined with commas, with no
        // comma after the last.
        public String ex(ColumnRowRange columnRow_range) {
            List box_list;
            CE ce_array[] = resolveColumnRowRange(columnRow_range);
            box_list = new ArrayList();
            for (int i = 0; i < ce_array.length; i++) {
                CE i_ce = ce_array[i];
                Box i_box = i_ce.box;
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

    /**
     * Manual check of Boxer2D row and column insertion that prints the counts returned by
     * insertRows and insertColumns.
     */
    public static void main(String args[]) {
        testBoxer2D();
    }

    private static void testBoxer2D() {
        Boxer2D boxer2D = (new SE(null, null)).new Boxer2D(3, 4);
        boxer2D.__nail(new CE[]{}, 1, 3);
        // An empty FT array expands to no original indices, so this call inserts nothing and
        // prints 0.
        System.out.println(boxer2D.insertRows(1, new FT[]{}));
        System.out.println(boxer2D.insertRows(1, new FT[]{new FT(1, 2)}));
        System.out.println(boxer2D.insertColumns(1, new FT[]{new FT(1, 2), new FT(1, 2),
                new FT(1, 2)}));
        System.out.println(boxer2D.insertColumns(7, new FT[]{new FT(7, 9), new FT(7, 9)}));
    }

    // calculator 中属性的 key
    private static final Object CUR_SE = new Object();
    /**
     * Plain Object identities serve as attribute keys, so they cannot clash with any other
     * attribute the calculator holds. BE_CC_LIST is the stack of BEs being computed, and BE_CC_SET
     * holds the same BEs for loop checks. CUR_CE_LIST is the stack of CEs that formulas are
     * evaluated for.
     */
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
        // Each SE owns its calculator and registers itself under CUR_SE together with empty BE and
        // CE stacks. Everything that runs inside the calculator relies on these attributes,
        // including the nested static classes.
        calculator = new Calculator(report);
        calculator.setAttribute(CUR_SE, this);
        calculator.setAttribute(BE_CC_SET, new HashSet());
        calculator.setAttribute(BE_CC_LIST, new LinkedList());
        calculator.setAttribute(CUR_CE_LIST, new LinkedList());
        // 为Report中所有TableData的参数赋值
        Iterator it = this.report.getTableDataNameIterator();
        // Every table data of the source sheet gets this request's parameter values before any
        // cell is calculated. A parameter is only overwritten when parameterMap holds a non-null
        // value under its name.
        while (it.hasNext()) {
            TableData __tableData = this.report.getTableData((String) it.next());
            __setParameterValues(__tableData.getParameters());
        }

        try {
            // The page-number variables are bound to their own names as text. A formula that reads
            // them before pagination therefore gets that name string back rather than failing. A
            // failure here is only logged.
            calculator.set("$$totalPage_number", "$$totalPage_number");
            calculator.set("$$page_number", "$$page_number");
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }

        // LNS wraps the sheet's own name space and adds cell-reference and data-set-function
        // resolution. The parameter map name space is pushed after it.
        calculator.pushNameSpace(new LNS(report.getNameSpace()));
        calculator.pushNameSpace(new ParameterMapNameSpace(parameterMap));
    }

    /**
     * write selects form output. toReport then returns a Form, keeps expand and write attributes,
     * and rewrites web-reserved formulas for their new positions. Otherwise those attributes are
     * stripped and a plain paginated report is returned.
     */
    public Report execute(boolean write) {
        // 记录当前执行的calculator
        FRCoreContext.recordCalculator(calculator);

        Report res_report;
        try {
        // 计算单元格默认的父格
        SheetUtils.calculateDefaultParent(report);

        // 建立单元格之间的父子关系
        this.buildGenealogy();

        // genealogy was sized to the sheet's own counts. rowCount and columnCount may still grow
        // below to cover floating elements, so be_beb_2D, states and the Boxer2D can be larger
        // than genealogy.
        rowCount = report.getRowCount();
        columnCount = report.getColumnCount();

        // 遍历所有的浮动元素，把原来ColumnCount和RowCount的值重新定义一下
        Iterator flotIt = report.floatIterator();
        while (flotIt.hasNext()) {
            FloatElement flotEl = (FloatElement) flotIt.next();

            // 浮动区域的右下格
            Point[] endColumnRowInfo = ReportHelper.calculateLastColumnAndRowOfFloatElement(
                    report, flotEl);

            // Example: a floating element whose lower-right cell is at column index 9 on a sheet
            // with 6 columns raises columnCount to 10.
            columnCount = Math.max(columnCount, endColumnRowInfo[0].x + 1);

            rowCount = Math.max(rowCount, endColumnRowInfo[0].y + 1);
        }

        be_beb_2D = new BEB[rowCount][columnCount];
        be_relation = new BE_BESet_M();

        // 遍历genealogy，初始化be_beb_2D及BE的父子关系
        int rlen = genealogy.length;
        // Every member is visited. When a member was already reached through a child, initBEB
        // returns the existing BEB, so each position gets exactly one.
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
        // calculateCellElement recurses into parents and referenced cells on its own, and states
        // stops repeats. The iterator order therefore only decides which cell first triggers each
        // computation.
        while (ceIt.hasNext()) {
            CellElement ce = (CellElement) ceIt.next();
            calculateCellElement(ce);
        }

        // 生成ColSpan、RowSpan格式
        boxer2D = new Boxer2D(rowCount, columnCount);
        ex(boxer2D);

        // 生成report
        res_report = boxer2D.toReport(report, write, !write, write);
        } finally {
        // 关闭所有的TableData
        Iterator tableDataIt = report.getTableDataNameIterator();
        // This block runs even when calculation throws. release is called on every table data,
        // with failures only logged, and the recorded calculator is released.
        while (tableDataIt.hasNext()) {
            String name = (String) tableDataIt.next();
            TableData tableData = report.getTableData(name);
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
        }

        return res_report;
    }

    /**
     * 为所有单元格生成FamilyMember
     */
    private void buildGenealogy() {
        // Indexed [row][column]. Members are built recursively, so parents always exist before
        // children link to them.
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

        // A parent position holding no cell yields null, so the child simply has no parent on that
        // side.
        if (ce == null)
            return null;

        if (genealogy[ce.getRow()][ce.getColumn()] != null)
            return genealogy[ce.getRow()][ce.getColumn()];

        // ce_ccing holds the chain of cells currently being built. Meeting a cell already on it
        // means the parent settings form a loop, for example A1's left parent is B1 and B1's up
        // parent is A1. The cell is appended once more so the message shows the closed loop.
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
        // The left parent is built before the up parent. Both recursive calls share ce_ccing, so a
        // loop through either side is caught.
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
        // The member is stored only after both parents exist. Removing the cell from ce_ccing
        // afterwards lets another branch reach it again without being taken for a loop; that
        // branch then returns at the memo check.
        genealogy[ce.getRow()][ce.getColumn()] = member;
        ce_ccing.remove(ce);

        // 在leftParent、upParent中设置ce为自己的child
        if (leftParent != null) {
            // Son lists are created lazily, so a member without children keeps sons null.
            // cc_member_rect, insertEmptyCE and the Form methods test for that.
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

        // Parents' BEBs are created first so the new BE can point at each parent's first BE. At
        // this stage each BEB holds exactly one BE. Until refresh_be_relation rewires them, the
        // BE's left and up are parent BEs rather than CEs.
        if (member == null)
            return null;
        CellElement current = member.current;
        BEB be_beb = be_beb_2D[current.getRow()][current.getColumn()];

        if (be_beb != null)
            return be_beb;

        BE left_be = null;
        BE up_be = null;

        if (member.leftParent != null)
            left_be = initBEB(member.leftParent).get_be_array()[0];

        if (member.upParent != null)
            up_be = initBEB(member.upParent).get_be_array()[0];

        BE be;
        // A String cell gets a plain BE whose only CE is the string itself. Any other value,
        // including null, Formula, DSColumn or SubReport, gets a BE_Extend that computes its CEs.
        if (current.getValue() instanceof String) {
            be = new BE(left_be, up_be);
        } else {
            be = new BE_Extend(left_be, up_be);
        }
        // The BEB constructor sets beb on each BE it receives, and get_ce_from relies on that
        // link.
        be_beb = be_beb_2D[current.getRow()][current.getColumn()] = new BEB(new BE[]{be}, current);

        // push_son ignores a null parent, so cells without parents register no relation.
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

        // states makes each source cell calculate at most once per execution. It is set only after
        // the BEs and their cloned descendants have been refreshed.
        if (states[ce.getRow()][ce.getColumn()])
            return;

        ColumnRow columnrow = ColumnRow.valueOf(ce.getColumn(), ce.getRow());

        // Reaching a position that is already on the executing stack means the calculation
        // re-entered itself. The position is appended again so the exception message shows the
        // loop.
        if (executing_columnrow_list.contains(columnrow)) {
            executing_columnrow_list.add(columnrow);
            throw new DeathCycleException(new StringBuffer().append("Death cycle exists: ").append(
                    executing_columnrow_list).toString());
        }

        executing_columnrow_list.add(columnrow);

        // 收集并设置单元格用到的参数
        List parameterList = new ArrayList();

        // Parameters used by the cell's highlight conditions and by its DSColumn filters and
        // condition groups get this request's values before anything is evaluated. The list is
        // scratch space only.
        __getCellElementParameters(ce, parameterList);
        __setParameterValues(parameterList);
        parameterList.clear();

        // 先计算父格
        FamilyMember ce_member = genealogy[ce.getRow()][ce.getColumn()];
        if (ce_member.leftParent != null)
            calculateCellElement(ce_member.leftParent.current);
        if (ce_member.upParent != null)
            calculateCellElement(ce_member.upParent.current);

        // The BEB is fetched only after the parents ran, because refreshing a parent replaces this
        // BEB's array. With returnNull false an empty BEB is returned instead of null.
        BEB beb = getBEB5BEB2D(columnrow, false);
        BE[] be_array = beb.get_be_array();
        for (int i = 0; i < be_array.length; i++) {
            be_array[i].cc_ce_array(calculator);
        }
        // Once these BEs have CEs, every descendant BE is cloned once per CE and rewired to it, so
        // child cells later calculate once per parent value.
        refresh_be_array_relation(be_array);

        executing_columnrow_list.remove(columnrow);
        // The flag is set last. A reference to this cell made during its own calculation is
        // therefore guarded by executing_columnrow_list, not by states.
        states[columnrow.getRow()][columnrow.getColumn()] = true;
    }

    private CE[] dealWithBEDSColumn(BE_Extend be, DSColumn dsColumn) {
        String dsName = dsColumn.getDSName();

        // The data-set name may be a formula starting with '='; __name2TableData evaluates it and
        // caches the table data it finds.
        TableData tableData = __name2TableData(dsName);

        // 检查DSColumn的列是否合法
        int columnCount = 0;
        // A failure to read the column count is logged and rethrown unchecked, which aborts the
        // whole execution.
        try {
            columnCount = tableData.getColumnCount();
        } catch (TableDataException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            throw new RuntimeException(e.getMessage(), e);
        }
        // A column index outside 0 to columnCount-1 means the named column is absent. The
        // source-rows step then returns no rows, so the grouper sees an empty row set.
        int columnIndex = TableDataColumn.getColumnIndex(dsColumn.getColumn(), tableData, calculator);

        be.rows = dealWithBEDSColumn_source_rows(be, tableData, dsColumn,
                !(columnIndex < 0 || columnIndex >= columnCount));

        // Each Group becomes one CE_Extend that carries the group's value and its row indices.
        // Child cells later restrict themselves to those rows through cc_be_source.
        Group[] gs = dsColumn.getGrouper().group(tableData, columnIndex, be.rows, calculator);
        CE_Extend[] ce_array;

        // An empty grouping still yields one CE with value NULL and no rows, so the cell keeps its
        // place and its children have a parent to hang from.
        if (gs.length == 0) {
            return new CE[]{new CE_Extend(new int[0], Primitive.NULL, be)};
        }

        ce_array = new CE_Extend[gs.length];

        for (int i = 0; i < gs.length; i++) {
            ce_array[i] = new CE_Extend(gs[i].getArray(), gs[i].getValue(), be);
        }

        // Sorting runs before selection, so a select of the first or last N refers to the sorted
        // order.
        if (dsColumn.getOrder() != 0) {
            dealWith_ce_array_sort(ce_array, dsColumn.getSortFormula(),
                    dsColumn.getSortComparator(), dsColumn.getOrder());
        }

        // 对分组得到的数组进行排选
        if (dsColumn.getSelectCount() != null) {
            // Selection may return fewer CEs than groups, even none when a serial names only
            // out-of-range positions.
            ce_array = dealWith_ce_array_select(ce_array, dsColumn.getSelectCount());
        }

        // 对分组合并运算得到的数据集求值
        String result_formula = dsColumn.getResult();
        // A leading '=' is stripped. '$$$' or an empty text means the group values are kept
        // unchanged. For example '=$$$' becomes '$$$' and is dropped, while '=$$$*2' is evaluated
        // for every CE.
        if (result_formula != null && result_formula.startsWith("="))
            result_formula = result_formula.substring(1);

        if ("$$$".equals(result_formula) || "".equals(result_formula))
            result_formula = null;

        if (result_formula != null) {
            ce_array = dealWith_ce_array_formula(ce_array, result_formula);
        }

        return ce_array;
    }

    /**
     * Starting rows are all rows when reselect is set. Otherwise they are the rows inherited from
     * left and up parent CEs that came from the same table data. The DSColumn's condition then
     * filters them. A missing table data or column gives no rows.
     */
    private int[] dealWithBEDSColumn_source_rows(BE_Extend be, TableData tableData,
                                                 DSColumn dsColumn, boolean columnExist) {
        if (tableData == null || !columnExist)
            return new int[0];

        int sourceRows[];
        // A failure to count rows while reselecting is logged and treated as an empty table.
        if (dsColumn.isReselect()) {
            try {
                sourceRows = IntList.range(tableData.getRowCount());
            } catch (TableDataException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                sourceRows = new int[0];
            }
        } else {
            sourceRows = cc_be_source(be, tableData);
        }

        // The table data and the unfiltered rows are recorded on the BE before filtering. Lookups
        // through the current BE during condition evaluation see them. The caller overwrites
        // be.rows with the filtered result afterwards.
        be.beb.sourceTableData = tableData;
        be.rows = sourceRows;
        sourceRows = con_source_filter(calculator, sourceRows, tableData, dsColumn.getCondition());
        // A condition that yields null is treated as selecting no rows.
        return sourceRows == null ? new int[0] : sourceRows;
    }

    /**
     * Each CE gets one sort key, computed once. Without a sort formula the key is the CE's own
     * value. Otherwise the formula is evaluated with the CE pushed as current and a
     * SingleRowNameSpace over its first source row, or row -1 when it has none. The keys are then
     * sorted and the CEs written back in the new order.
     */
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

                // A CE with an empty rows array is given row index -1, so the formula sees no data
                // row but still sees the CE's value.
                ns = new SingleRowNameSpace(ce.be_from.beb.sourceTableData, ce.rows != null
                        && ce.rows.length <= 0 ? -1 : ce.rows[0], ce.obj);
                calculator.pushNameSpace(ns);

                // The '=' is stripped on the first CE, and the stripped text is reused for the
                // rest of the loop.
                if (sortFormula.startsWith("="))
                    sortFormula = sortFormula.substring(1);

                try {
                    // A key that fails to evaluate is logged and left null, and it still takes
                    // part in the sort.
                    comparable = calculator.eval(sortFormula);
                } catch (UtilEvalError e) {
                    String message = new StringBuffer().append(
                            "error happens at DSColumn.sort\nformula expression is ").append(
                            sortFormula).append("\nerror message is ").append(e.getMessage()).toString();
                    FRContext.getLogger().log(Level.WARNING, message, e);
                }

                calculator.removeNameSpace(ns);

                cur_ce_list.removeLast();
            }

            cecomparable_array[i] = new CEComparable(ce, comparable);
        }

        // Arrays.sort on objects is stable, so CEs with equal keys keep their grouping order.
        Arrays.sort(cecomparable_array, new CEComparableComparator(comparator, order));

        for (int i = 0; i < cecomparable_array.length; i++) {
            ce_array[i] = cecomparable_array[i].ce;
        }
    }

    /**
     * 单元格与其比较值的组合
     */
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

        /**
         * Arguments that are not CEComparable compare as equal. Without a comparator,
         * ComparatorUtils decides. Order 1 keeps the result, and any other order negates it; for
         * example a result of 3 becomes -3, putting the larger key first.
         */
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

                if (order == 1) {
                    return result;
                } else {
                    return 0 - result;
                }
            }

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
        // -1 stands for no count, whether no formula was given or it failed to evaluate or parse
        // as an integer. Types 1 and 2 then keep every CE, and types 3, 4 and the serial case
        // ignore the count.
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
                // Example: 5 CEs with count 3 keep the first three; count 9 is capped at 5.
                count = count < 0 ? arrays.length : Math.min(count, arrays.length);
                dest = new CE_Extend[count];
                System.arraycopy(arrays, 0, dest, 0, count);
                break;

            case 2: // 从最后面的开始取值
                count = count < 0 ? arrays.length : Math.min(count, arrays.length);
                dest = new CE_Extend[count];
                // Takes the last count CEs in order. Example: 5 CEs with count 2 copy indices 3
                // and 4.
                System.arraycopy(arrays, arrays.length - count, dest, 0, count);
                break;

            case 3: // 从奇数项开始取值
                // Keeps positions 1, 3, 5 and so on, counted from one. With 5 CEs the count is
                // 2+1=3, taking indices 0, 2 and 4.
                count = arrays.length / 2 + arrays.length % 2;
                dest = new CE_Extend[count];

                for (int i = 0; i < count; i++) {
                    dest[i] = arrays[i * 2];
                }
                break;

            case 4: // 从偶数项开始取值
                // Keeps positions 2, 4 and so on. With 5 CEs the count is 2, taking indices 1 and
                // 3.
                count = arrays.length / 2;
                dest = new CE_Extend[count];

                for (int i = 0; i < count; i++) {
                    dest[i] = arrays[i * 2 + 1];
                }
                break;

            default: //解析这样的字符串:3,2,4,1,7,5，取得相应的CE_Extend[]

                String serial = sc.getSerial();
                int[] ints = IntList.toIntArrayDecimal(serial, ',');

                List gList = new ArrayList();
                int index, len = ints.length;
                // The serial lists one-based positions, and output order and repeats follow it.
                // For example '3,1,7' over 5 CEs picks the third CE, then the first, and drops 7
                // as out of range.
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
        // Each CE is made current in turn. When it has source rows from a known table data, its
        // first row is also exposed through a SingleRowNameSpace. The formula result then replaces
        // the CE's value in place, and a failed evaluation leaves the old value.
        LinkedList cur_ce_list = (LinkedList) calculator.getAttribute(CUR_CE_LIST);

        CE_Extend ce;
        NameSpace ns;

        for (int ci = 0; ci < ce_array.length; ci++) {

            ce = ce_array[ci];

            // The CE stays on the stack only while its formula runs; removeLast below pairs with
            // this add.
            cur_ce_list.add(ce);

            ns = null;
            // Without rows or a table data, no row name space is pushed, so column names in the
            // formula resolve only through the other name spaces.
            if (ce.rows != null && ce.rows.length > 0 && ce.be_from.beb.sourceTableData != null) {

                ns = new SingleRowNameSpace(ce.be_from.beb.sourceTableData, ce.rows[0], ce.obj);
                calculator.pushNameSpace(ns);
            }

            try {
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

    //拓延过程中的停靠的位置描述
    /**
     * 抽象出来的一格;
     * 可以最精细地处理表单上的一格
     */
    /**
     * box基类
     */
    private abstract static class Box {

        //放在第几行上
        BoxR box_row;
        //放在第几列上
        BoxC box_column;
        /**
         * Set by baseCellElement when the result sheet is built. Until then it is null, and
         * cc_box_cv falls back to the CE values.
         */
        CellElement cellElement;

        Box(BoxR box_row, BoxC box_column) {
            this.box_row = box_row;
            this.box_column = box_column;
        }

        /**
         * 返回新格子的位置
         */
        /**
         * Return the new column of this box.
         */
        /**
         * 返回列数
         *
         * @return 列数
         */
        public int getColumn() {
            // Reads the BoxC's current index, which grows whenever columns are inserted before it.
            // A box's position is therefore only final once expansion is done.
            return box_column.i;
        }

        /**
         * 返回新格子的位置
         */
        /**
         * Return the new row of this box.
         */
        /**
         * 返回行数
         *
         * @return 行数
         */
        public int getRow() {
            return box_row.i;
        }

        /**
         * Return the column span of this box.
         */
        /**
         * 子类获取列Span
         *
         * @return 列Span
         */
        public abstract int getColumnSpan();

        /**
         * Return the row span of this box.
         */
        /**
         * 子类获取行Span
         *
         * @return 行Span
         */
        public abstract int getRowSpan();

        /* 该位置对应的单元格活动表达式 */
        //获得box的位置tar
        /**
         * Return the CE this box is located at.
         */
        /**
         * 定位到目标
         *
         * @return CE
         */
        public abstract CE location_tar();

        /**
         * Return the CellElement against the column and row in this box.
         */
        /**
         * 基类单元格
         *
         * @param columnSpan 列Span
         * @param rowSpan    行Span
         * @return 对应的单元格
         */
        public abstract CellElement baseCellElement(int columnSpan, int rowSpan);

        /**
         * 取得box的值
         *
         * @return 值
         */
        /**
         * 原始形态的CellValue对象,它和CE的Value是不一样的.
         */
        public abstract Object cc_box_cv();

        public String toString() {
            return new StringBuffer()
                    .append("Box[")
                    .append(ColumnRow.valueOf(box_column.i, box_row.i))
                    .append("]")
                    .toString();
        }
    }

    //扩展后的列位置, oi 为原列, i 为扩展后的列
    /*_____________________________________Box & BoxC____________________________________*/
    /**
     * BoxC类
     */
    private static final class BoxC {

        /**
         * The new column index.
         */
        int i = 0;
        /**
         * The original column index.
         */
        int oi = 0;

        /*
         * oi 是原始坐标，i 是当前坐标，插入行列后会随之变化
         */
        BoxC(int oi, int i) {
            this.oi = oi;
            this.i = i;
        }

        public String toString() {
            return new StringBuffer().append("COL:[").append(oi).append("->").append(i).append("]").toString();
        }
    }

    /**
     * Marker for what a BE hangs from on its left or up side. initBEB sets parent BEs here.
     * refresh_parent_relation replaces them with the parent's CEs or with its clones as parents
     * expand.
     */
    private interface PE {
    }

    /*
     * 处理普通值(包括公式)的局部活动表达式
     */
    private CE[] dealWithBENormal(BE_Extend be, Object normal) {

        // The formula text is evaluated without its first character, the '='. A result already
        // stored on the Formula is reused rather than evaluated again. An evaluation failure
        // aborts with the cell and expression in the message.
        if (normal instanceof Formula) {
            String content = ((Formula) normal).getContent();

            // 执行过的不再执行: a formula of an executed report keeps its result when run again
            Object result = ((Formula) normal).getResult();
            if (result == null) try {
                result = calculator.eval(content.substring(1));
            } catch (Exception e) {
                String message = new StringBuffer()
                        .append("error happens at calculating formula\ncell is ")
                        .append(be.get_ce_from())
                        .append("\nformula expression is ").append(content)
                        .append("\nerror message is ").append(e.getMessage())
                        .toString();
                throw new RuntimeException(message, e);
            }

            //不解析FArray
            if (((Formula) normal).isReserveInWeb() && !(result instanceof FArray)) {
                try {
                    normal = ((Formula) normal).clone();
                    ((Formula) normal).setResult(result);
                } catch (CloneNotSupportedException e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    normal = result;
                }
            } else {
                normal = result;
            }
        }

        // An array result expands the cell: each element becomes its own CE.
        if (normal instanceof FArray) {

            FArray array = (FArray) normal;

            /* 已有的CE_Extend会被重复利用, 数组长度不变时只改变obj */
            CE_Extend[] be_ce_array = (CE_Extend[]) be.ce_array;
            // cc_ce_array calls this only while ce_array is null. A data-set function evaluated
            // above may already have filled it with CE_Extends that carry row indices. In that
            // case those CEs are reused so their rows survive.
            if (be_ce_array == null) {
                int len = array.length();
                CE[] ce_array = new CE[len];
                for (int i = 0; i < len; i++) {
                    ce_array[i] = new CE(array.elementAt(i), be);
                }
                //如果结果为一个空数组那么补一个 [Primitive.NULL]
                if (ce_array.length == 0) {
                    ce_array = new CE[]{new CE(Primitive.NULL, be)};
                }
                return ce_array;
            } else {
                // When the lengths match, each prebuilt CE takes the matching element and keeps
                // its rows. When they differ, only the first CE is updated and its rows are
                // cleared.
                if (be_ce_array.length == array.length()) {
                    for (int i = 0; i < be_ce_array.length; i++) {
                        be_ce_array[i].obj = array.elementAt(i);
                    }
                } else {
                    if (be_ce_array.length > 0 && array.length() > 0) {
                        be_ce_array[0].obj = array.elementAt(0);
                        be_ce_array[0].rows = new int[0];
                    }
                }

                return be_ce_array;
            }
        } else {
            // A single value becomes one CE_Extend sharing be.rows, so children still see the data
            // rows a data-set function recorded on this BE.
            return new CE[]{new CE_Extend(be.rows, normal, be)};
        }
    }

    /*
     * 计算子报表参数并执行子报表
     */
    private CE[] dealWithSubReport(BE_Extend be, SubReport subReport) {
        // A null sub-report gives no CE array at all.
        if (subReport == null) {
            return null;
        }

        Map subReportParameterMap = new HashMap();
        KTV[] parameterKTVS = subReport.getParameterKTVS();

        // Parameters given as a Formula are evaluated in the current calculator context, so they
        // can refer to the current parent values. Other parameters pass their real values. An
        // evaluation failure aborts with the cell and expression in the message.
        for (int i = 0; i < (parameterKTVS == null ? 0 : parameterKTVS.length); i++) {
            KTV tmpKTV = parameterKTVS[i];

            String key = tmpKTV.getKey();
            Object value = tmpKTV.getRealValue();

            if (value instanceof Formula) {
                String content = ((Formula) value).getContent();
                try {
                    value = calculator.eval(content.substring(1));
                } catch (Exception e) {
                    String message = new StringBuffer()
                            .append("error happens at calculating formula\ncell is ")
                            .append(be.get_ce_from())
                            .append("\nformula expression is ").append(content)
                            .append("\nerror message is ").append(e.getMessage())
                            .toString();
                    throw new RuntimeException(message, e);
                }
            }

            subReportParameterMap.put(key, value);
        }

        //继承主报表中子报表未定义的参数
        if (subReport.isExtendOwnerParameters()) {
            // Owner parameters fill only names the sub-report did not set, so the sub-report's own
            // value wins on a clash.
            for (Iterator ownerIt = parameterMap.entrySet().iterator(); ownerIt.hasNext();) {
                Map.Entry entry = (Map.Entry) ownerIt.next();

                if (!subReportParameterMap.containsKey(entry.getKey())) {
                    subReportParameterMap.put(entry.getKey(), entry.getValue());
                }
            }
        }

        // Whatever execute returns becomes the single CE's value, and the CE keeps the BE's rows.
        Object res = subReport.execute(this.report, subReportParameterMap);

        return new CE[]{(new CE_Extend(be.rows, res, be))};
    }

    //扩展图表
    private ChartPainter dealWithChartPainter(Box box, ChartPainter chart) {
        // A null chart gives null.
        if (chart == null) {
            return null;
        }

        // The chart is cloned so the source cell's chart is not altered. If cloning fails, the
        // original is modified and returned.
        try {
            chart = (ChartPainter) chart.clone();
        } catch (CloneNotSupportedException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }

        //修改图表的模式
        chart.setModel(1);

        //处理有公式的标题
        if (chart.getTitle() != null && chart.getTitle().getTextObject() instanceof Formula) {
            // A formula title is evaluated without its '='. On failure the title shows the formula
            // text itself, '=' included.
            Formula formula = (Formula) chart.getTitle().getTextObject();
            String content = formula.getContent();
            Object result = content;

            try {
                result = this.calculator.eval(content.substring(1));
            } catch (UtilEvalError e) {
                String message = new StringBuffer()
                        .append("error happens at calculate formula\nformula expression is ").append(content)
                        .append("\nerror message is ")
                        .append(e.getMessage())
                        .toString();

                FRContext.getLogger().log(Level.WARNING, message, e);
            }

            chart.getTitle().setText(result.toString());
        }

        FilterDefinition definition = chart.getDefinition();
        if (definition instanceof ChartDataDefinition) {
            ChartDataDefinition chartDataDefinition = (ChartDataDefinition) definition;
            TableData tableData = chartDataDefinition.getTableData();
            // A named data set is resolved and wrapped in RowsTableData restricted to the rows
            // behind the box's CE. A floating chart has no box and uses every row.
            if (tableData instanceof NameTableData) {
                String name = ((NameTableData) tableData).getName();
                tableData = __name2TableData(name);

                int[] sourceRows = new int[0];
                if (box != null) {
                    sourceRows = cc_ce_source(box.location_tar(), tableData);

                } else {
                    //没有位置时使用该TableData下的所有行
                    try {
                        sourceRows = IntList.range(tableData.getRowCount());
                    } catch (TableDataException e) {
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    }
                }

                chartDataDefinition.setTableData(new RowsTableData(tableData, sourceRows));
            }

        } else if (definition instanceof ReportDataDefinition) {
            ReportDataDefinition reportDataDefinition = (ReportDataDefinition) definition;
            // Category names, series names and series values are read from the boxes that the
            // listed source positions expanded into, resolved relative to this box's own expansion
            // path.
            Box[] category_box_array = parseString2BoxArray(reportDataDefinition.getCategoryNameString(), box);
            Box[] series_box_array = parseString2BoxArray(reportDataDefinition.getSeriesNameString(), box);
            Box[] series_v_box_array = parseString2BoxArray(reportDataDefinition.getSeriesValueString(), box);

            //category_name_array
            Object[] category_name_array = new Object[category_box_array.length];
            for (int i = 0; i < category_box_array.length; i++) {
                Object cv = category_box_array[i].cc_box_cv();
                if (cv instanceof Formula) {
                    if (((Formula) cv).getResult() != null) {
                        cv = ((Formula) cv).getResult();
                    }
                }
                category_name_array[i] = cv;
            }//for

            //series_name_array
            Object[] series_name_array = new Object[series_box_array.length];
            for (int i = 0; i < series_box_array.length; i++) {
                Object cv = series_box_array[i].cc_box_cv();
                if (cv instanceof Formula) {
                    if (((Formula) cv).getResult() != null) {
                        cv = ((Formula) cv).getResult();
                    }
                }
                series_name_array[i] = cv;
            }

            //v_array
            List v_2D_list = new ArrayList();
            // Values are split into one array per result row. The boxes come sorted by row and
            // then column, so every change of row closes the previous list. Example: boxes at rows
            // 4, 4 and 5 give [[v1,v2],[v3]].
            int currentRow = -1;
            List currentList = null;
            for (int i = 0; i < series_v_box_array.length; i++) {
                Box series_v_box = series_v_box_array[i];
                int rowIndex = series_v_box.getRow();
                if (rowIndex != currentRow) {
                    if (currentList != null) {
                        v_2D_list.add(currentList.toArray());
                    }
                    currentList = new ArrayList();
                    currentRow = rowIndex;
                }
                Object cv = series_v_box.cc_box_cv();
                if (cv instanceof Formula) {
                    if (((Formula) cv).getResult() != null) {
                        cv = ((Formula) cv).getResult();
                    }
                }
                currentList.add(cv);
            }
            if (currentList != null) {
                v_2D_list.add(currentList.toArray());
            }

            Object[][] series_v_2D = (Object[][]) v_2D_list.toArray(new Object[v_2D_list.size()][]);

            ReportChartData reportChartData = new ReportChartData(
                    category_name_array,
                    series_name_array,
                    series_v_2D,
                    reportDataDefinition.getSeriesPos()
            );

            chart.setChartData(reportChartData);
        }

        return chart;
    }

    /**
     * A null text gives no boxes.
     */
    private Box[] parseString2BoxArray(String str, Box baseBox) {
        if (str == null) {
            return new Box[0];
        }

        ColumnRow[] o_cr_array = ChartUtils.convertStringToColumnRow(str);

        Set box_set = new HashSet();
        for (int i = 0; i < o_cr_array.length; i++) {
            // Each source position is resolved to the boxes its CEs landed in, with baseBox's
            // expansion path as context. The set drops boxes reached twice.
            box_set.addAll(Arrays.asList(resolveBoxColumnRowBoxArray(baseBox, o_cr_array[i])));
        }
        Box[] res_array = (Box[]) box_set.toArray(new Box[box_set.size()]);

        // Row first, then column, so series values can be split into rows in reading order.
        Arrays.sort(res_array, new Comparator() {
            public int compare(Object o1, Object o2) {
                Box box1 = (Box) o1;
                Box box2 = (Box) o2;
                int delta = box1.getRow() - box2.getRow();
                return delta != 0 ? delta : (box1.getColumn() - box2.getColumn());
            }
        });

        return res_array;
    }

    /**
     * After these BEs have produced CEs, every descendant BE is cloned once per CE, and the clones
     * are grouped per source cell in ce_belist_map. Example: two BEs producing 3 and 2 CEs with a
     * child cell C give C's BEB 5 BEs.
     */
    private void refresh_be_array_relation(BE[] be_array) {
        Map ce_belist_map = new HashMap();
        for (int bi = 0; bi < be_array.length; bi++) {
            this.refresh_be_relation(be_array[bi], ce_belist_map);
        }
        // The old son sets of these BEs are dropped; the rewiring below records the clones
        // instead.
        for (int i = 0; i < be_array.length; i++) {
            this.be_relation.delete_sons(be_array[i]); //删除原有的子关系
        }

        for (Iterator entryIt = ce_belist_map.entrySet().iterator(); entryIt.hasNext(); ) {
            Map.Entry entry = (Map.Entry) entryIt.next();

            CellElement ce = (CellElement) entry.getKey();
            List sub_be_list = (List) entry.getValue();

            // returnNull true skips cells outside the grid. Every other descendant cell's BEB
            // array is replaced by the collected clones.
            BEB beb = this.getBEB5BEB2D(ce.getColumn(), ce.getRow(), true);
            if (beb != null) {
                beb.set_be_array((BE[]) sub_be_list.toArray(new BE[sub_be_list.size()]));
            }
        }
    }

    /**
     * ancient_currents_map maps this BE to its CEs and each descendant BE to its clones. Index i
     * of every array belongs to this BE's i-th CE.
     */
    private void refresh_be_relation(BE current_be, Map ce_belist_map) {
        Map ancient_currents_map = new HashMap();
        ancient_currents_map.put(current_be, current_be.ce_array);

        // posterity gives all descendants, not only direct sons, so grandchildren are also cloned
        // once per CE here.
        Set posterity_set = this.be_relation.posterity(current_be);

        // One clone per CE. Example: a parent with 4 CEs gives each descendant 4 clones, clone i
        // hanging under CE i.
        int times = current_be.ce_array.length;

        for (Iterator posterityIt = posterity_set.iterator(); posterityIt.hasNext(); ) {

            BE be = (BE) posterityIt.next();

            BE[] currents = new BE[times];
            for (int i = 0; i < times; i++) {
                try {
                    // Cloning is shallow: a clone shares beb, left, up and ce_array until they are
                    // reassigned. If cloning fails, the same BE is used for that slot.
                    currents[i] = (BE) be.clone();
                } catch (CloneNotSupportedException ex) {
                    FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
                    currents[i] = be;
                }
            }

            ancient_currents_map.put(be, currents);

            //按单元格记录复制出的BE
            CellElement key_ce = be.get_ce_from();

            List list = (List) ce_belist_map.get(key_ce);
            if (list == null) {
                list = new ArrayList();
                ce_belist_map.put(key_ce, list);
            }
            list.addAll(Arrays.asList(currents));
        }

        // Only entries whose value is a BE[] are rewired; the expanded BE's own entry holds its CE
        // array and is skipped.
        for (Iterator entryIt = ancient_currents_map.entrySet().iterator(); entryIt.hasNext(); ) {

            Map.Entry entry = (Map.Entry) entryIt.next();

            BE ancient_be = (BE) entry.getKey();
            Object current_array = entry.getValue();
            if (!(current_array instanceof BE[])) {
                continue;
            }


            // Each clone array is rewired on its left side and on its up side separately.
            this.refresh_parent_relation(ancient_be.left, ancient_be, (BE[]) current_array, ancient_currents_map, true);
            this.refresh_parent_relation(ancient_be.up, ancient_be, (BE[]) current_array, ancient_currents_map, false);
        }
    }

    /**
     * Rewires the clones of ancient_be on one side. A CE parent swaps the old BE for the clones in
     * its cached son list. A parent that was replaced in this pass gives clone i the i-th
     * replacement. An untouched parent BE keeps all clones as sons.
     */
    private void refresh_parent_relation(PE parent, BE ancient_be, BE[] be_array, Map ancient_current_map, boolean left) {
        if (parent == null) {
            return; //忽略
        }

        // Parents that are already CEs keep their sons through their own cache, not through
        // be_relation.
        if (parent instanceof CE) {
            CE parent_ce = (CE) parent;
            parent_ce.replace_son_be(ancient_be, be_array);
            return;
        }

        //BE
        BE be_parent = (BE) parent;
        // The replacement array is the expanded BE's CEs or an intermediate descendant's clones,
        // with the same length as be_array because both come from one count of CEs.
        PE[] new_parent_array = (PE[]) ancient_current_map.get(be_parent);
        if (new_parent_array != null) {
            this.be_relation.delete_sons(be_parent); //删除原父亲的子关系

            for (int i = 0; i < be_array.length; i++) {

                PE new_parent = new_parent_array[i];
                BE son_be = be_array[i];

                if (left) {
                    son_be.left = new_parent;
                } else {
                    son_be.up = new_parent;
                }

                if (new_parent instanceof CE) {
                    ((CE) new_parent).store_son_be(son_be);
                }
            }

            // Only BE parents are recorded in be_relation. CE parents were notified above through
            // store_son_be.
            if (new_parent_array instanceof BE[]) {
                for (int i = 0; i < be_array.length; i++) {
                    this.be_relation.push_son((BE) new_parent_array[i], be_array[i]);
                }
            }

        } else {
            // The parent itself was not replaced, so the original son is swapped for all of its
            // clones under that same parent.
            this.be_relation.remove_son_be(be_parent, ancient_be);
            for (int i = 0; i < be_array.length; i++) {
                this.be_relation.push_son(be_parent, be_array[i]);
            }
        }

    }

    /**
     * 按楼层依次拓展表达式
     */
    private void ex(Boxer2D boxer2D) {

        // Floors run from depth 0 upwards. When a member is placed, its parents' CEs already have
        // boxes, so be_row and be_column can position it relative to them.
        Map member_rect_map = new HashMap();
        List[] floor_array = cc_genealogy_hi(member_rect_map);
        for (int fi = 0; fi < floor_array.length; fi++) {
            this.ex_cc_floor(floor_array[fi], member_rect_map, boxer2D);
        }
    }

    /**
     * 扩展一个楼层的所有成员, 扩展方向不同分别分组扩展
     */
    private void ex_cc_floor(List floor, Map member_rect_map, Boxer2D boxer2D) {
        // Members are grouped by expansion direction: 0 goes to top-to-bottom expansion, 1 to
        // left-to-right expansion, and any other value is placed without inserting rows or
        // columns.
        List v_rectcelist_list = new ArrayList();
        List h_rectcelist_list = new ArrayList();
        List s_rectcelist_list = new ArrayList();

        for (int ei = 0, elen = floor.size(); ei < elen; ei++) {

            FamilyMember member = (FamilyMember) floor.get(ei);

            List rectcelist_list;
            // The switch decides only which list the member's placements join; each list is
            // expanded once for the whole floor below.
            switch (member.current.getCellExpandAttr().getDirection()) {
                case 0:
                    rectcelist_list = v_rectcelist_list;
                    break;
                case 1:
                    rectcelist_list = h_rectcelist_list;
                    break;
                default:
                    rectcelist_list = s_rectcelist_list;
                    break;
            }

            // Every BE of the member is placed separately, because clones under different parent
            // CEs land in different copies of the parents' rows or columns.
            BE[] be_array = this.getBEB5BEB2D(member.current.getColumn(), member.current.getRow(), false).get_be_array();

            Map rectcelist2D_Map = new HashMap(); //扩展后坐标对应的矩形区域
            // The member's rectangle covers its own span plus every descendant's span in source
            // coordinates. It is translated below into grid coordinates for this BE.
            Rect member_rect = (Rect) member_rect_map.get(member);

            for (int bi = 0; bi < be_array.length; bi++) {

                BE be = be_array[bi];

                //根据父亲的扩展位置, 算出本BE实际应该在哪里
                BoxC be_column = be_column(be, member.current.getColumn(), boxer2D);
                // The row is found relative to the BE's left parent box first, the column relative
                // to its up parent box first.
                BoxR be_row = be_row(be, member.current.getRow(), boxer2D);

                // BEs that land on the same grid position share one list. Later BEs append their
                // CEs to the first one's list rather than creating a new one.
                DyRectCEList rectcelist = (DyRectCEList) rectcelist2D_Map.get(ColumnRow.valueOf(be_column.i, be_row.i));
                if (rectcelist == null) {
                    // The family rectangle's corners are mapped to the grid relative to this BE's
                    // parents. Banding in ex_t2b and ex_l2r then uses the translated extent.
                    rectcelist = new DyRectCEList(
                            be_column, be_row,
                            be_column(be, member_rect.left, boxer2D),
                            be_row(be, member_rect.top, boxer2D),
                            be_column(be, member_rect.right, boxer2D),
                            be_row(be, member_rect.bottom, boxer2D)
                    );
                    rectcelist2D_Map.put(ColumnRow.valueOf(be_column.i, be_row.i), rectcelist);
                    rectcelist_list.add(rectcelist);
                } else {
                    //这里可能会lose一部分信息
                    System.out.println("Warning: ex_cc_floor, duplecate location");
                }
                // A BE's CEs are appended in order, so list position t is the t-th copy when
                // expanding.
                rectcelist.push_ce_array(be.ce_array);
            }
        }

        // Vertical expansion runs first, then horizontal, then fixed placement. Rows inserted for
        // one group are visible to the later groups because they read BoxR and BoxC indices.
        this.ex_t2b(v_rectcelist_list, boxer2D);
        this.ex_l2r(h_rectcelist_list, boxer2D);
        this.ex_steady(s_rectcelist_list, boxer2D);
    }

    /**
     * 返回楼层信息, 楼层由父亲的层数决定
     *
     * @param member_rect_map 记录每个表达式单元格能扩展到的矩形区域
     * @return List[] 一个楼层由一个个FamilyMember组成
     */
    private List[] cc_genealogy_hi(Map member_rect_map) {
        // A member's depth is 0 without parents, otherwise one more than its deeper parent.
        // Example: A1 as a root, B1 with left parent A1, and B2 with up parent B1 give depths 0, 1
        // and 2. floor_list entry d lists the members of depth d in scan order.
        List floor_list = new ArrayList();

        Map member_hi_map = new HashMap();

        for (int ri = 0, rlen = this.genealogy.length; ri < rlen; ri++) {
            FamilyMember[] row = this.genealogy[ri];

            for (int ci = 0, clen = row.length; ci < clen; ci++) {

                FamilyMember member = row[ci];
                if (member == null) {
                    continue;
                }

                this.cc_member_hi(member, member_hi_map, floor_list);
                this.cc_member_rect(member, member_rect_map);
            }
        }

        return (List[]) floor_list.toArray(new List[floor_list.size()]);
    }

    /**
     * Union of the member's own span rectangle with the rectangles of all descendants, memoised
     * per member. Example: A1 with a son at C3 spanning two columns gives left 0, top 0, right 3
     * and bottom 2.
     */
    private Rect cc_member_rect(FamilyMember member, Map member_rect_map) {
        Rect rect = (Rect) member_rect_map.get(member);
        if (rect != null) {
            return rect;
        }

        CellElement current = member.current;
        rect = new Rect(current.getColumn(),
                current.getRow(),
                current.getColumn() + current.getColumnSpan() - 1,
                current.getRow() + current.getRowSpan() - 1
        );

        List sons = member.sons;
        int len = sons == null ? 0 : sons.size();

        for (int i = 0; i < len; i++) {
            rect.union(this.cc_member_rect((FamilyMember) sons.get(i), member_rect_map));
        }

        member_rect_map.put(member, rect);

        return rect;
    }

    /**
     * Memoised depth computation. Parents are resolved recursively, so a member is added to its
     * floor only after its depth is known, and exactly once.
     */
    private int cc_member_hi(FamilyMember member, Map member_hi_map, List floor_list) {

        Integer hi = (Integer) member_hi_map.get(member);
        if (hi != null) {
            return hi.intValue();
        }

        int res = 0;
        if (member.leftParent != null) {
            res = Math.max(res, this.cc_member_hi(member.leftParent, member_hi_map, floor_list) + 1);
        }
        if (member.upParent != null) {
            res = Math.max(res, this.cc_member_hi(member.upParent, member_hi_map, floor_list) + 1);
        }

        member_hi_map.put(member, new Integer(res));

        // Floors are added on demand. A depth of 3 reached first creates empty floors 0 to 2 so
        // that indices line up.
        while (floor_list.size() <= res) {
            floor_list.add(new ArrayList());
        }
        ((List) floor_list.get(res)).add(member);

        return res;
    }

    /**
     * be 扩展后所在的行
     *
     * @param be      局部活动表达式
     * @param o_row   原来的行
     * @param boxer2D 扩展二维框架
     * @return 行位置实例
     */
    private BoxR be_row(BE be, int o_row, Boxer2D boxer2D) {

        // Maps source row o_row into the grid using the box where a parent CE was nailed, trying
        // the left parent before the up parent. Without a placed parent, the grid row at index
        // o_row is returned.
        int row = o_row;

        Box scale_box = null;
        if (be.left != null) {
            scale_box = ((CE) be.left).box;
        }
        if (scale_box == null && be.up != null) {
            scale_box = ((CE) be.up).box;
        }
        if (scale_box != null) {

            BoxR scale_boxr = scale_box.box_row;
            if (o_row == scale_boxr.oi) {
                row = scale_boxr.i;
            } else if (o_row > scale_boxr.oi) {
                // Scanning starts where o_row would sit if nothing had been inserted between it
                // and the parent, and stops at the first row copied from o_row. Example: parent
                // source row 2 now at grid row 7, o_row 4: the scan starts at 9 and finds the copy
                // inside the parent's own block.
                for (int i = scale_boxr.i + (o_row - scale_boxr.oi), len = boxer2D.rows.size(); i < len; i++) {
                    BoxR boxr = (BoxR) boxer2D.rows.get(i);
                    if (boxr.oi == o_row) {
                        row = boxr.i;
                        break;
                    }
                }
            } else { //o_row < scale_boxr.oi

                // The same search upwards for rows above the parent, stopping at the first copy
                // met when walking back towards row 0.
                for (int i = scale_boxr.i - (scale_boxr.oi - o_row); i >= 0; i--) {
                    BoxR boxr = (BoxR) boxer2D.rows.get(i);
                    if (boxr.oi == o_row) {
                        row = boxr.i;
                        break;
                    }
                }
            }
        }

        return (BoxR) boxer2D.rows.get(row);

    }

    static private final class StaticCEList {
        /**
         * A frozen copy of a DyRectCEList with BoxC and BoxR indices stored as ints. It is taken
         * before any rows are inserted, so ex_t2b and ex_l2r add their own insertion offsets to
         * these numbers.
         */
        List ce_list;
        int column;
        int row;

        int gen_left;
        int gen_top;
        int gen_right;
        int gen_bottom;

        public String toString() {
            return ce_list.size() + "*[" + column + "," + row + "]" + "★" + "[" + gen_left + ","
                    + gen_top + "," + gen_right + "," + gen_bottom + "]";
        }
    }

    private BoxC be_column(BE be, int o_column, Boxer2D boxer2D) {
        // Mirror of be_row for columns, except that the up parent's box is tried before the left
        // parent's.
        int i_column = o_column;
        Box scale_box = null;
        if (be.up != null) {            scale_box = ((CE)be.up).box;        }
        if (scale_box == null && be.left != null) {            scale_box = ((CE)be.left).box;        }
        if (scale_box != null) {
            BoxC scale_boxc = scale_box.box_column;
            // When the parent's column came from o_column itself, its current index is used.
            // Otherwise the column list is scanned forward or backward for a copy of o_column, as
            // be_row does for rows.
            if (o_column == scale_boxc.oi) {
                i_column = scale_boxc.i;
            } else if (o_column > scale_boxc.oi) {
                int i = scale_boxc.i + (o_column - scale_boxc.oi);
                int len = boxer2D.columns.size();
                for (; i < len; i++) {
                    BoxC boxc = (BoxC)boxer2D.columns.get(i);
                    if (boxc.oi == o_column) {
                        i_column = boxc.i;
                        return (BoxC) boxer2D.columns.get(i_column);
                    }
                }
                return (BoxC) boxer2D.columns.get(i_column);
            } else if (o_column < scale_boxc.oi) {
                for (int i = scale_boxc.i - (scale_boxc.oi - o_column); i >= 0; i--) {
                    BoxC boxc = (BoxC)boxer2D.columns.get(i);
                    if (boxc.oi == o_column) {
                        i_column = boxc.i;
                        break;
                    }
                }
            }
        }
        return (BoxC) boxer2D.columns.get(i_column);
    }

    private void ex_t2b(List d_rectcelist_list, Boxer2D boxer2D) {
    		// Lists are sorted by the top of their family rectangle and merged into bands: a list
    		// joins the current band while its top is not below the band's running bottom.
    		// Example: top/bottom pairs (2,4), (3,6) and (8,8) make the bands {(2,4),(3,6)} and
    		// {(8,8)}.
    		if(d_rectcelist_list.size() == 0) return;

    		StaticCEList[] static_celist_array = new StaticCEList[d_rectcelist_list.size()];
    		for(int i = 0, len = static_celist_array.length; i < len; i++) {
    			static_celist_array[i] = ((DyRectCEList)d_rectcelist_list.get(i)).to_static();
    		}
    		d_rectcelist_list.clear();

    		// The input is cleared once copied; only the frozen copies are used from here on.
    		Arrays.sort(static_celist_array, new Comparator() {
                public int compare(Object o1, Object o2) {
                    return ((StaticCEList)o1).gen_top - ((StaticCEList)o2).gen_top;
                }
            });

    		int rows_inserted = 0;
    		// Each band is expanded together, and the rows it inserts push later bands down
    		// through rows_inserted.
    		for (int bi = 0; bi < static_celist_array.length; ) {
                List concurrent_staticcelist_list = new ArrayList();
                StaticCEList br = static_celist_array[bi];
                int bottom = br.gen_bottom;
                for (StaticCEList below_next = br;
                     below_next.gen_top <= bottom;
                     below_next = static_celist_array[bi]
                        ) {
                    bottom = Math.max(bottom, below_next.gen_bottom);
                    concurrent_staticcelist_list.add(below_next);
                    bi++;
                    if (bi >= static_celist_array.length) {
                        break;
                    }
                }
                // The return value counts only the rows inserted by this band, so the offset grows
                // by exactly that amount.
                rows_inserted += ex_t2b_concurrent_list(concurrent_staticcelist_list, rows_inserted, boxer2D);
            }
    }

    /*
	 * 较盲目
	 */
    private int ex_t2b_concurrent_list(List concurrent_staticcelist_list, int rows_inserted, Boxer2D boxer2D) {
        // A band repeats max_count times, max_count being its longest CE list. A band with only
        // single-CE lists inserts nothing and just nails each CE.
        int max_count = 0;
        StaticCEList br;
        for(int i = 0, len = concurrent_staticcelist_list.size(); i < len; i++) {
            br = (StaticCEList)concurrent_staticcelist_list.get(i);
            max_count = Math.max(max_count, br.ce_list.size());
        }

    		List insert_rows_list = new ArrayList();
    		int concurrent_top = Integer.MAX_VALUE, concurrent_bottom = Integer.MIN_VALUE;
    		StaticCEList staticcelist;
        for(int cc_idx = 0, cclen = concurrent_staticcelist_list.size(); cc_idx < cclen; cc_idx++) {
            staticcelist = (StaticCEList)concurrent_staticcelist_list.get(cc_idx);
    		    concurrent_top = Math.min(concurrent_top, staticcelist.gen_top);
    		    concurrent_bottom = Math.max(concurrent_bottom, staticcelist.gen_bottom);
    		}
    		// height is the band's row extent, used as the step between repeated copies.
    		int height = concurrent_bottom - concurrent_top + 1;
    		
    		for(int t = 1; t < max_count; t++) {
    			// Each FT names the band's current rows, shifted by the rows earlier bands
    			// inserted. The new rows copy those rows' source indices. Example: a band on rows
    			// 3 to 4 with lists of 3 and 1 CEs queues two ranges and inserts 4 rows.
    			insert_rows_list.add(new FT(concurrent_top + rows_inserted, concurrent_bottom + rows_inserted));
    		}
    		int current_row_inserted = 0;
    		// The copies are inserted directly below the band's current bottom.
    		if(max_count > 1) current_row_inserted = boxer2D.insertRows(rows_inserted + concurrent_bottom + 1, (FT[])insert_rows_list.toArray(new FT[insert_rows_list.size()]));
    		
    		for(int t = 0; t < max_count; t++) {
    			for(int cc_idx = 0, cclen = concurrent_staticcelist_list.size(); cc_idx < cclen; cc_idx++) {
    				staticcelist = (StaticCEList)concurrent_staticcelist_list.get(cc_idx);
    				
    				CE ce = null;
    				// A shorter list is padded: each missing slot gets a NULL CE appended to the
    				// first CE's BE. insertEmptyCE gives every son cell a matching empty BE and
    				// CE, so the family stays complete in the repeated block.
    				if(staticcelist.ce_list.size() > t) {
                        ce = (CE)staticcelist.ce_list.get(t);
    				} else if(staticcelist.ce_list.size() > 0) {
                        CE firstCE = (CE)staticcelist.ce_list.get(0);
    					if(firstCE != null) {
                            BE be = firstCE.be_from;
                            ce = new CE(Primitive.NULL, be);
                            be.insert_more_ce(ce);

                            ce.store_son_be(be);

                            insertEmptyCE(be, ce, true);
                        }
    				}
    				int box_column = staticcelist.column;
    				// CE t lands at its row plus t times height. In the example above the 3-CE
    				// list lands at rows r, r+2 and r+4.
    				int box_row = staticcelist.row + rows_inserted + height * t;
    				
    				if(ce != null) {
    					boxer2D.__nail(ce, box_row, box_column);
    				}
    			}
    		}
    		return current_row_inserted;
    }

    private void ex_l2r(List d_rectcelist_list, Boxer2D boxer2D) {
		// The same banding as ex_t2b on the horizontal axis: sorted by gen_left, merged while the
		// next left edge is not past the running right edge, with columns_inserted shifting later
		// bands to the right.
		if(d_rectcelist_list.size() == 0) return;
		
		StaticCEList[] static_celist_array = new StaticCEList[d_rectcelist_list.size()];
		for(int i = 0, len = static_celist_array.length; i < len; i++) {
			static_celist_array[i] = ((DyRectCEList)d_rectcelist_list.get(i)).to_static();
		}
		d_rectcelist_list.clear();

		Arrays.sort(static_celist_array, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((StaticCEList)o1).gen_left - ((StaticCEList)o2).gen_left;
            }
        });
		
		int columns_inserted = 0;
		for (int bi = 0; bi < static_celist_array.length; ) {
		    List concurrent_staticcelist_list = new ArrayList();
		    StaticCEList br = static_celist_array[bi];
		    int right = br.gen_right;
		    for (StaticCEList right_next = br;
		         right_next.gen_left <= right;
		         right_next = static_celist_array[bi]) {
		        right = Math.max(right, right_next.gen_right);
		        concurrent_staticcelist_list.add(right_next);
		        bi++;
		        if (bi >= static_celist_array.length) {
		            break;
		        }
		    }
		    columns_inserted += ex_l2r_concurrent_list(concurrent_staticcelist_list, columns_inserted, boxer2D);
		}
	}

    /*
	 * 较盲目
	 */
    private int ex_l2r_concurrent_list(List concurrent_staticcelist_list, int columns_inserted, Boxer2D boxer2D) {
		// Horizontal mirror of ex_t2b_concurrent_list. Example: a band on columns 1 to 3 (width 3)
		// whose longest list has 2 CEs inserts 3 columns after column 3. The second CE of each
		// list then lands at its column plus 3.
		int max_count = 0;
		StaticCEList br;
		for(int i = 0, len = concurrent_staticcelist_list.size(); i < len; i++) {
			br = (StaticCEList)concurrent_staticcelist_list.get(i);
			max_count = Math.max(max_count, br.ce_list.size());
		}
		
		List insert_columns_list = new ArrayList();
		int concurrent_left = Integer.MAX_VALUE, concurrent_right = Integer.MIN_VALUE;
		StaticCEList staticcelist;
        for(int cc_idx = 0, cclen = concurrent_staticcelist_list.size(); cc_idx < cclen; cc_idx++) {
            staticcelist = (StaticCEList)concurrent_staticcelist_list.get(cc_idx);
		    concurrent_left = Math.min(concurrent_left, staticcelist.gen_left);
		    concurrent_right = Math.max(concurrent_right, staticcelist.gen_right);
		}
		int width = concurrent_right - concurrent_left + 1;
		
		// One range per extra copy, each covering the band's current columns after earlier
		// insertions.
		for(int t = 1; t < max_count; t++) {
			insert_columns_list.add(new FT(concurrent_left + columns_inserted, concurrent_right + columns_inserted));
		}
		int current_column_inserted = 0;
		if(max_count > 1) current_column_inserted = boxer2D.insertColumns(columns_inserted + concurrent_right + 1, (FT[])insert_columns_list.toArray(new FT[insert_columns_list.size()]));
		
		for(int t = 0; t < max_count; t++) {
			for(int cc_idx = 0, cclen = concurrent_staticcelist_list.size(); cc_idx < cclen; cc_idx++) {
				staticcelist = (StaticCEList)concurrent_staticcelist_list.get(cc_idx);
				
				CE ce = null;
				if(staticcelist.ce_list.size() > t) {
                    ce = (CE)staticcelist.ce_list.get(t);
				} else if(staticcelist.ce_list.size() > 0) {
                    CE firstCE = (CE)staticcelist.ce_list.get(0);
					if(firstCE != null) {
                        BE be = firstCE.be_from;
                        ce = new CE(Primitive.NULL, be);
                        be.insert_more_ce(ce);

                        ce.store_son_be(be);

                        insertEmptyCE(be, ce, false);
                    }
				}
				int box_row = staticcelist.row;
				// CE t lands width times t columns to the right of the list's own column, on the
				// same row.
				int box_column = staticcelist.column + columns_inserted + width * t;
				
				if(ce != null) {
					boxer2D.__nail(ce, box_row, box_column);
				}
			}
		}
		return current_column_inserted;
	}

    /**
     * For each son cell of the padded CE's source cell, a new BE hangs from ce with one NULL CE
     * and is added to the son's BEB. The call recurses so every descendant gets an empty
     * placeholder. The placeholders are not nailed here; later floors read them from the son BEBs
     * and place them.
     */
    private void insertEmptyCE(BE be, CE ce, boolean isT2B) {
        CellElement cellElement = be.get_ce_from();
        FamilyMember member = genealogy[cellElement.getRow()][cellElement.getColumn()];
        List sons_list = member.sons;
        if(sons_list != null) {
            BE son_be = null;
		    FamilyMember sonMember = null;
            for(int i = 0; i < sons_list.size(); i++) {
                sonMember = (FamilyMember)sons_list.get(i);
                son_be = null;

                // When expanding top to bottom the padded CE becomes the new BE's left parent;
                // otherwise it becomes the up parent.
                if(isT2B) son_be = new BE(ce, null);
                else son_be = new BE(null, ce);

                BEB beb = getBEB5BEB2D(sonMember.current.getColumn(), sonMember.current.getRow(), true);
                if(beb != null) {
                    CE newCE = new CE(Primitive.NULL, son_be);
                    son_be.insert_more_ce(newCE);
                    son_be.beb = beb;

                    ce.store_son_be(son_be);
                    // add_more_be appends to the son's BEB, so the later floor pass includes this
                    // BE when it places that son cell.
                    son_be.beb.add_more_be(son_be);
                    insertEmptyCE(son_be, newCE, isT2B);
                }
            }
        }
	}

    /**
     * Non-expanding cells keep their computed position. One CE becomes a BoxCE; several CEs share
     * one BoxCES at the same place, and its value is an array of their values.
     */
    private void ex_steady(List rectcelist_list, Boxer2D boxer2D) {
        for (Iterator rectcelistIt = rectcelist_list.iterator(); rectcelistIt.hasNext();) {
                DyRectCEList rectcelist = (DyRectCEList)rectcelistIt.next();
                List ce_list = rectcelist.ce_list;
                if (ce_list.size() == 1) {
                    boxer2D.__nail((CE)ce_list.get(0), rectcelist.row.i, rectcelist.column.i);
                } else {
                    boxer2D.__nail((CE[])ce_list.toArray(new CE[ce_list.size()]), rectcelist.row.i, rectcelist.column.i);
                }
            }
    }

    /*
     * 把CellElement里需要添加的参数加到parameterList里去。
     * 包括highlight中用到的参数，和显示值表达式中用到的参数。
     * 显示值表达式中是DSColumn的，把DSColumn中用到的参数也加进去。
     */
    private void __getCellElementParameters(CellElement ce, List parameterList) {
        // Collected before the cell is evaluated so the parameters hold this request's values when
        // highlight conditions and DSColumn filters run.
        __getHighlightGParameters(ce.getHighlightGroup(), parameterList);
        __getValueParameters(ce.getValue(), parameterList);
    }

    /*
     * 把hightlight用到的参数加到parameterList里去
     */
    private void __getHighlightGParameters(HighlightGroup highlights, List parameterList) {
        if (highlights == null) {
            return;
        }
        Highlight hglt = null;
        for (int i = 0, count = highlights.size(); i < count; i++) {
            hglt = highlights.getHighlight(i);
            // Only AbstractHighlight exposes a condition, so other highlight kinds contribute no
            // parameters.
            if (hglt instanceof AbstractHighlight) {
                Condition con = ((AbstractHighlight) hglt).getCondition();
                LiteConditionUtils.getAllParameters(con, parameterList);
            }
        }
    }

    /*
     * 显示值的对象是DSColumn，那么就把它用到的参数加到parameterList里去
     * 目前显示值只有DSColumn有可能用到参数
     */
    private void __getValueParameters(Object val, List parameterList) {
        // Collects the DSColumn condition's parameters and, when it groups with a CustomGrouper,
        // the parameters of each condition group as well.
        if (val instanceof DSColumn) {
            DSColumn dsColumn = (DSColumn) val;
            LiteConditionUtils.getAllParameters(dsColumn.getCondition(), parameterList);
            if (parameterList == null || !(dsColumn.getGrouper() instanceof CustomGrouper)) {
                return;
            }
            ConditionGroup[] cg_array = ((CustomGrouper)dsColumn.getGrouper()).getConditionGroups();
            if (cg_array != null) {
                for(int i = 0; i < cg_array.length; i++) {
                    LiteConditionUtils.getAllParameters(cg_array[i].getCondition(), parameterList);
                }
            }
        }
    }

    /*
     * Parameter设值，如果Name一样，就把对应值设进去
     */
    private void __setParameterValues(List parameterList) {
        // Parameters are updated in place. A name missing from parameterMap, or mapped to null,
        // leaves the parameter's existing value.
        for (int i = 0, len = parameterList.size(); i < len; i++) {
            Parameter p = (Parameter) parameterList.get(i);
            Object val = parameterMap.get(p.getName());
            if (val != null) {
                p.setValue(val);
            }
        }
    }

    /**
     * 给过滤器、报表的数据集的那些参数设值
     */
    private void __setParameterValues(Parameter[] ps) {
        // The same rule for arrays, used for table data parameters, lazily loaded data sets and
        // Form column parameters. A null array is ignored.
        if (ps == null) {
            return;
        }
        for (int i = 0; i < ps.length; i++) {
            Parameter p = ps[i];
            Object val = parameterMap.get(p.getName());
            if (val != null) {
                p.setValue(val);
            }
        }
    }

    /**
     * Folds CEs into one value: none gives NULL, one gives its value, and several give an FArray
     * in CE order. Each value is taken from the cell already built for the CE's box when there is
     * one. Unless returnFormula is set, a Formula is replaced by its stored result.
     */
    private static Object cv_of_ce_array(CE[] ce_array, boolean returnFormula) {
        if(ce_array == null || ce_array.length == 0) {
            return Primitive.NULL;
        }
        if(ce_array.length == 1) {
			Object res = ce_array[0].ce_value();
			if (!returnFormula && res instanceof Formula) {
				res = ((Formula) res).getResult();
			}
			return res;
        }
        Object[] result_array = new Object[ce_array.length];
        for(int i = 0; i < result_array.length; i++) {
            Object res = ce_array[i].ce_value();
            if (!returnFormula && res instanceof Formula) {
				res = ((Formula) res).getResult();
			}
			result_array[i] = res;
        }
        return new FArray(result_array);
    }

    /**
     * Rows of tableData a BE may use. Both parents linked to it give the intersection of their
     * rows, one linked parent gives that parent's rows, and none gives every row. Example: left
     * rows [1,3,5] and up rows [3,4,5] give [3,5].
     */
    private static int[] cc_be_source(BE be, TableData tableData) {
        if(tableData == null) return new int[0];

        int[] leftRows = cc_ce_source((CE)be.left, tableData);
        int[] upRows = cc_ce_source((CE)be.up, tableData);
    		if(leftRows == null && upRows == null) {
    				try {
						return IntList.range(tableData.getRowCount());
					} catch (TableDataException e) {
						FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
					}
					return new int[0];
    		} else if(leftRows == null) {
				return upRows;
			} else if(upRows == null) {
				return leftRows;
			}

        return intersect_int_array(leftRows, upRows);
    }

    /**
     * The result keeps the longer array's order. The shorter array is sorted in place for binary
     * search, which also reorders the caller's array. Example: [5,1,3] and [3,9,5,7] give [3,5].
     */
    private static int[] intersect_int_array(int[] array1, int[] array2) {
        int[] long_array = array1;
        int[] short_array = array2;
        if(array1.length < array2.length) {
            short_array = array1;
            long_array = array2;
        }
        // Sorting the shorter array keeps each binary search cheap while every element of the
        // longer one is probed.
        Arrays.sort(short_array);
        
        IntList res = new IntList();
        for(int i = 0; i < long_array.length; i++) {
            int idx = long_array[i];
            if(Arrays.binarySearch(short_array, idx) >= 0) {
                res.add(idx);
            }
        }
        return res.toArray();
    }

    /**
     * null means this side places no constraint: the CE is absent, is a plain CE with no rows, or
     * tableData is null. A CE from the same table data gives its own rows; otherwise the search
     * climbs through the CE's BE to its parents.
     */
    private static int[] cc_ce_source(CE ce, TableData tableData) {
        if(ce != null && tableData != null) {
            if(!(ce instanceof CE_Extend)) {
                return null;
            } else if(ce.be_from.beb.sourceTableData == tableData) {
                return ((CE_Extend)ce).rows;
            } else {
                return cc_be_source(ce.be_from, tableData);
            }
        }
        return null;
    }

    /**
     * A name starting with '=' is evaluated. null gives the empty table data, and a TableData is
     * used directly; any other result becomes the name. On an evaluation error the text, '='
     * included, is then looked up as a name.
     */
    private TableData __name2TableData(String name) {
        if (name.startsWith("=")) {
    			try {
                    Object res = calculator.eval(name.substring(1));
                    if(res == null) {
    				    return TableData.EMPTY_TABLEDATA;
    			    } else if (res instanceof TableData) {
							return (TableData) res;
					} else {
						name = res.toString();
					}
    			} catch (UtilEvalError e) {
					String message = "error happens at resovle TableData\n"
						+ "formula expression is " + name + "\n" + "error message is " + e.getMessage();
					FRContext.getLogger().log(Level.WARNING, message, e);
				}
    		}

        Report report = calculator.getCurrentReport();
        // Lookup order is the current report's cache, then the datasource manager. A miss caches
        // the empty table data so later lookups find it. A newly cached data set gets this
        // request's parameters.
        TableData res = report.getTableData(name);       //从缓存中取数据集

            if(res == null) {
        		DatasourceManager datasourceManager = FRContext.getDatasourceManager();
                res = datasourceManager.getTableData(name);
                if (res == null) {
					res = TableData.EMPTY_TABLEDATA;
				}
        		report.putTableData(name, res);
        		__setParameterValues(res.getParameters());
            }
        return res;
    }

    /**
     * No condition keeps the rows unchanged; otherwise the condition returns the subset of rows it
     * accepts.
     */
    private static int[] con_source_filter(Calculator calculator, int[] rows, TableData tableData, Condition condition) {
        if(condition == null) return rows;
        return condition.evalTableData(tableData, rows, calculator);
    }

    /**
     * A single reference resolves directly. A range lists the from-cell's CEs first, then every
     * other cell in the rectangle column by column, then the to-cell's CEs. Each cell is resolved
     * against the current context's location path.
     */
    private CE[] resolveColumnRowRange(ColumnRowRange range) {
        ColumnRowLiteral from = range.getFrom();
        ColumnRowLiteral to = range.getTo();
        Map default_columnrow_index_map = cc_columnrow_index_map_default();
			
        if(to == null) {
            return resolveColumnRowLiteral(from, default_columnrow_index_map);
        }
			
        ColumnRow from_columnrow = from.getTargetColumnRow();
        ColumnRow to_columnrow = to.getTargetColumnRow();
        int min_column = Math.min(from_columnrow.getColumn(), to_columnrow.getColumn());
        int max_column = Math.max(from_columnrow.getColumn(), to_columnrow.getColumn());
        int min_row = Math.min(from_columnrow.getRow(), to_columnrow.getRow());
        int max_row = Math.max(from_columnrow.getRow(), to_columnrow.getRow());
			
        List res_ce_list = new ArrayList();
        Set ce_set = new HashSet();
        CellElement ce;
        // The end cells seed the set, so positions covered by them or by a merged cell already
        // listed are not added twice.
        ce_set.add(report.getCellElement(from.getTargetColumnRow().getColumn(), from.getTargetColumnRow().getRow()));
        ce_set.add(report.getCellElement(to.getTargetColumnRow().getColumn(), to.getTargetColumnRow().getRow()));
			
        res_ce_list.addAll(Arrays.asList(resolveColumnRowLiteral(from, default_columnrow_index_map)));
			
        // Columns form the outer loop, so for a rectangle B1 to C2 the inner cells come in the
        // order B1, B2, C1, C2, minus the ends.
        for(int c = min_column; c <= max_column; c++) {
            for(int r = min_row; r <= max_row; r++) {
                ce = report.getCellElement(c, r);
                if(ce != null && !((c == from_columnrow.getColumn() && r == from_columnrow.getRow()) || (c == to_columnrow.getColumn() && r == to_columnrow.getRow())) && !ce_set.contains(ce)) {   //不重复
                    res_ce_list.addAll(Arrays.asList(resolveColumnRow(ColumnRow.valueOf(ce.getColumn(), ce.getRow()), default_columnrow_index_map)));
                    ce_set.add(ce);
                }
            }
        }
        // The to-cell comes last even when it lies above or to the left of the from-cell.
        res_ce_list.addAll(Arrays.asList(resolveColumnRowLiteral(to, default_columnrow_index_map)));
        return (CE[])res_ce_list.toArray(new CE[res_ce_list.size()]);
    }
	
    /**
     * Unlike a plain position, a literal may carry explicit left and up locations, a filter
     * condition and start and end bounds.
     */
    private CE[] resolveColumnRowLiteral(ColumnRowLiteral literal, Map default_columnrow_index_map) {
        return resolveColumnRow(literal.getTargetColumnRow(),
                literal.getLeftLocation(),
                literal.getUpLocation(),
                literal.getCondition(),
                literal.getStart(),
                literal.getEnd(),
                default_columnrow_index_map);
    }
    
    /**
     * Builds a fresh default location map from the current context for each call.
     */
    private CE[] resolveColumnRowValue(ColumnRow columnrow) {
        return resolveColumnRow(columnrow, cc_columnrow_index_map_default());
    }
	
    private CE[] resolveColumnRow(ColumnRow columnrow, Map default_columnrow_index_map) {
        return resolveColumnRow(columnrow, null, null, null, null, null, default_columnrow_index_map);
    }

    /**
     * Sorts Integer indices into obj_array by the values they point at. order false reverses each
     * comparison.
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
	 * 默认名称空间,这种类型,只管初始值
	 */
	/**
	 * When calculator calculate a $j1 expression, this class handle it.
	 *
	 */
	private class HiConNameSpace implements NameSpace {
	    /**
	     * Pushed while a reference's filter condition runs. It answers '$' plus letters and
	     * digits, such as $B2, with that cell's values resolved against a location map captured
	     * before the candidates are tested. It offers no functions.
	     */
	    private Map default_columnrow_location_map;
	    
	    HiConNameSpace(Map default_columnrow_location_map) {
	        this.default_columnrow_location_map = default_columnrow_location_map;
	    }
	    
        /**
         * 获取函数
         *
         * @param var        变量
         * @param calculator 执行该函数的引擎
         * @return 结果
         */
        public Function getMethod(Object var, Calculator calculator) {
            // Functions are never resolved here, so the calculator looks them up in its other name
            // spaces.
            return null;
        }
        
        /**
         * 获取变量对应的值
         *
         * @param var        变量
         * @param calculator 执行该函数的引擎
         * @return 结果
         */
        /**
         * When cc is $j1 format, means cal the current columnrow index cell array of $j.
         * usage in filter conditional expression.
         * 
         * @param var 		Name to get value of
         * @param calculator	Calculator implementation.
         * @return the value of var. If can't find then return null
         */
        public Object getVariable(Object var, Calculator calculator) {
            // Anything that is not a String, or does not match the pattern, gives null so the next
            // name space is consulted.
            if (var instanceof String) {
                String column_or_row = (String)var;
                // The pattern is '$', then one or more word characters that are not digits, then
                // digits. substring(1) drops the '$' before the position is parsed.
                if(column_or_row.matches("\\$[\\w&&\\D]+\\d+")) {
	                return cv_of_ce_array(resolveColumnRow(ColumnRow.valueOf(column_or_row.substring(1)),
	                        default_columnrow_location_map), false);
                }
            }
            return null;
        }
	} 
    
	private CE[] resolveColumnRow(
			ColumnRow tar_columnrow, 
            ColumnRowLocation leftLocation, 
            ColumnRowLocation upLocation, 
			ConditionalOrExpression con,
			ConditionalOrExpression start_ex,
			ConditionalOrExpression end_ex,
			Map default_columnrow_index_map) {
	    // A position with no cell gives no CEs. A position inside a merged cell is normalised to
	    // that cell's own position, so the paths and dims below compare against its origin.
	    CellElement tar_ce = report.getCellElement(tar_columnrow.getColumn(),
	                           tar_columnrow.getRow());
	    if(tar_ce == null) {
	    	return new CE[0];
	    }
	    // The target is calculated first unless it is already being calculated; reading its CEs
	    // during its own calculation sees whatever is present so far.
	    tar_columnrow = ColumnRow.valueOf(tar_ce.getColumn(), tar_ce.getRow());
		// $tar_columnrow loop detected.
		if(!executing_columnrow_list.contains(tar_columnrow))
		    calculateCellElement(tar_ce);
		
		// Lineal column row path.
	    FamilyMember member = genealogy[tar_ce.getRow()][tar_ce.getColumn()];
	    // order from original to near
	    List left_parent_columnrowPath = new ArrayList();
	    // The left ancestor path is built from the root down to the target. Example: target C1
	    // with left parent B1, whose left parent is A1, gives [A1, B1, C1].
	    left_parent_columnrowPath.add(tar_columnrow);
	    FamilyMember parent = member;
	    while(parent.leftParent != null) {
	        parent = parent.leftParent;
	        left_parent_columnrowPath.add(ColumnRow.valueOf(
	                parent.current.getColumn(), 
	                parent.current.getRow()));
	    }
	    Collections.reverse(left_parent_columnrowPath);
	    // order from original to near
	    List up_parent_columnrowPath = new ArrayList();
	    // The up ancestor path is built the same way along up parents.
	    up_parent_columnrowPath.add(tar_columnrow);
	    parent = member;
	    while(parent.upParent != null) {
	        parent = parent.upParent;
	        up_parent_columnrowPath.add(ColumnRow.valueOf(
	                parent.current.getColumn(), 
	                parent.current.getRow()));
	    }
	    Collections.reverse(up_parent_columnrowPath);
	    
	    
	    // When only one side names an explicit location and that location indexes the target
	    // itself, the same index is copied to the other side. The target is then selected by index
	    // whichever parent chain reaches it.
	    if(leftLocation != null
	            && upLocation == null) {
	    	if(leftLocation != ColumnRowLocation.ALL) {
			    LocationDim[] dims = leftLocation.getDims();
			    for(int i = 0; i < dims.length; i ++) {
			        if(dims[i].getColumnrow().equals(tar_columnrow)) {
			            // Up parents's location should be the same as left parents'. 
			            upLocation = new ColumnRowLocation(new LocationDim[] {
			                    new LocationDim(dims[i].getColumnrow(), dims[i].getOp(), dims[i].getIndex())});
			            break;
			        }
			    }
		    }
	    } else if(leftLocation == null 
	            && upLocation != null
	            && upLocation != ColumnRowLocation.ALL) {
	        LocationDim[] dims = upLocation.getDims();
		    for(int i = 0; i < dims.length; i ++) {
		        if(dims[i].getColumnrow().equals(tar_columnrow)) {
		            // Left parents's location should be the same as up parents'. 
		            leftLocation = new ColumnRowLocation(new LocationDim[] {
		                    new LocationDim(dims[i].getColumnrow(), dims[i].getOp(), dims[i].getIndex())});
		            break;
		        }
		    }
	    }
	    
	    // Unspecified or relative positions are filled in from the current context's indices, so a
	    // reference without brackets sees only CEs under the same parents.
	    leftLocation = mod_columnrow_location(leftLocation, 
				  default_columnrow_index_map, left_parent_columnrowPath);
	    upLocation = mod_columnrow_location(upLocation, 
				  default_columnrow_index_map, up_parent_columnrowPath);
	    
	    
	    BE[] be_array;
	    // ALL on one side means only the other chain constrains the BEs. Otherwise the left chain
	    // narrows the candidates first and the up chain filters those.
	    if(leftLocation == ColumnRowLocation.ALL) {
	    	be_array = cc_be_array(up_parent_columnrowPath, upLocation, null);
	    } else if(upLocation == ColumnRowLocation.ALL) {
	    	be_array = cc_be_array(left_parent_columnrowPath, leftLocation, null);
	    } else {
	    	BE[] left_be_array = cc_be_array(left_parent_columnrowPath, leftLocation, null);
	    	be_array = cc_be_array(up_parent_columnrowPath, upLocation, left_be_array);
	    }
	    
	    // all_ce stays true unless a dim names the target itself. When both sides name it, the up
	    // side's index wins because it is checked second.
	    boolean all_ce = true;
	    int ce_index = 0;
	    if(leftLocation != ColumnRowLocation.ALL) {
		    LocationDim[] dims = leftLocation.getDims();
		    for(int i = 0; i < dims.length; i ++) {
		        if(dims[i].getColumnrow().equals(tar_columnrow)) {
		            all_ce = false;
		            ce_index = dims[i].getIndex();
		            break;
		        }
		    }
	    }
	    if(upLocation != ColumnRowLocation.ALL) {
		    LocationDim[] dims = upLocation.getDims();
		    for(int i = 0; i < dims.length; i ++) {
		        if(dims[i].getColumnrow().equals(tar_columnrow)) {
		            all_ce = false;
		            ce_index = dims[i].getIndex();
		            break;
		        }
		    }
	    }
	    
	    List ce_list = new ArrayList();
	    // Computing a candidate BE's CEs here may trigger its formulas for the first time.
	    for(int i = 0; i < be_array.length; i ++) {
	        BE be = be_array[i];
	        if(all_ce)
	            ce_list.addAll(Arrays.asList(be.cc_ce_array(calculator)));
	        else {
				CE ce = be.cc_index_ce(ce_index, calculator);
	            if(ce != null) {
	                ce_list.add(ce);
	            }
	        }
	    }
	    
	    // Each candidate CE is made current while con runs, and only those for which it returns
	    // Boolean.TRUE survive. A failing evaluation is logged and drops that CE.
	    if(con != null) {
			NameSpace hiConNameSpace = new HiConNameSpace(cc_columnrow_index_map_default()); 
		    calculator.pushNameSpace(hiConNameSpace);
		    List survivors = new ArrayList();
		    LinkedList cur_ce_list = (LinkedList)calculator.getAttribute(CUR_CE_LIST);		    
			int len = ce_list.size();
			for(int i = 0; i < len; i ++) {
			    
			    CE ce = (CE)ce_list.get(i);
			    cur_ce_list.add(ce);
				try {
				    if(Boolean.TRUE.equals(con.eval(calculator))) {
					    survivors.add(ce);
					}
				} catch (UtilEvalError e) {
					String message = new StringBuffer()
							.append("error happens at calculate formula\nformula expression is ")
							.append(con).append("\nerror message is ")
							.append(e.getMessage()).toString();
					FRContext.getLogger().log(Level.WARNING,
							message, e);
				}
				cur_ce_list.removeLast();
			}
			ce_list = survivors;
		    calculator.removeNameSpace(hiConNameSpace);
	    }
	    // 展开式宏 START
	    // dyn_cc ([start_filter, end_filter]) 
	    // default start_filter = 1  end_filter = size
	    int start = 1;
	    // Start and end are one-based and a negative value counts from the end; start alone also
	    // sets end, selecting one CE. With 5 CEs, start 2 and end 4 give indices 1 to 3, and start
	    // -2 alone gives index 3 only. Non-numeric results keep the defaults.
	    int end = -1;
	    if(start_ex != null) {
		    try {
		        Object re = start_ex.eval(calculator);
		        if(re instanceof Number)
		            end = start = ((Number)re).intValue();
		    } catch (UtilEvalError e) {
		        FRContext.getLogger().log(Level.WARNING,
		                e.getMessage(), e);
		    }
	    }
	    if(end_ex != null) {
		    try {
		        Object re = end_ex.eval(calculator);
		        if(re instanceof Number)
		            end = ((Number)re).intValue();
		    } catch (UtilEvalError e) {
		        FRContext.getLogger().log(Level.WARNING,
		                e.getMessage(), e);
		    }
	    }
	    List res_list = null;
	    // The defaults, start 1 and end -1, mean the whole list, and the list is returned without
	    // copying.
	    if(start == 1 && end == -1) {
	        res_list = ce_list;
	    } else {
	        // indexFrom start from 1
	        if(start < 0)
	            // 作为逆序索引 - size == skipCount
		        // from last to start
	            start = ce_list.size() + start;
	        else
	            start --;
	        // Bounds are clamped to the list; an end before the start gives an empty result.
	        start = Math.max(start, 0);
	        if(end < 0)
	            // 作为逆序索引 - size == skipCount
		        // from last to end
	            end = ce_list.size() + end;
	        else
	            end --;
	        end = Math.min(end, ce_list.size() - 1);
	        
	        res_list = new ArrayList();
	        for(int i = start; i <= end; i ++) {
	            res_list.add(ce_list.get(i));
	        }
	    }
	    // 展开式宏 END
	    return (CE[])res_list.toArray(new CE[res_list.size()]);
	}
	
	/**
	 * Walks up from the current CE, or the current BE's parents, to the CE expanded from the
	 * target cell, and returns its one-based position among its BE's CEs. The result is 0 when the
	 * target is not an ancestor of the current context.
	 */
	private Object resolveCRAddress(CRAddress columnrow_address) {
	    ColumnRow target = columnrow_address.getTarget();
	    CE target_ce = resolveCEParentColumnRow(target);
	    if(target_ce != null)
	        return new Integer(target_ce.get_result_index());
	    else
	        return new Integer(0);
	}
	
	/**
	 * The same ancestor search, returning the CE's own value, or null when the target is not an
	 * ancestor.
	 */
	private Object resolveCRValue(ColumnRow target, Calculator calculator) {
		CE target_ce = resolveCEParentColumnRow(target);
		if(target_ce != null)
			return target_ce.obj;
		else
			return null;
	}
	
	private Object resolveDatasetFunction(DatasetFunctionCall fn) {
		// Names are matched case-insensitively. select and xselect return one value per row, while
		// group and xgroup merge runs of equal consecutive values. Unknown names are logged and
		// give null.
		String functionName = fn.getFnName().toLowerCase();
		if("select".equals(functionName)) {
			return resolveFunction(fn.getSourceName(), 
					fn.getArguments(), 'S');
		} else if("group".equals(functionName)) {
			return resolveFunction(fn.getSourceName(), 
					fn.getArguments(), 'G');
		} else if("xselect".equals(functionName)) {
			return resolveXFunction(fn.getSourceName(), 
					fn.getArguments(), 'S');
		} else if("xgroup".equals(functionName)) {
			return resolveXFunction(fn.getSourceName(), 
					fn.getArguments(), 'G');
		} else if("colcount".equals(functionName)) {
		    return resolveColumnCount(fn.getSourceName(), fn.getArguments());
		} else if("colname".equals(functionName)) {
		    return resolveColumnName(fn.getSourceName(), fn.getArguments());
		} else if("column".equals(functionName)) {
		    return resolveColumn(fn.getSourceName(), fn.getArguments());
		} else if("value".equals(functionName)) {
		    return resolveValue(fn.getSourceName(), fn.getArguments());
		} else {
			FRContext.getLogger().log(Level.WARNING, 
					new StringBuffer().append("not supported function name: ")
						.append(functionName).toString());
		}
		return null;
	}
	
	/*
	 * Evaluates con_array[0] over the rows of the named table data.
	 * con_array[1]: row filter condition
	 * con_array[2]: sort order (true ascending)
	 * con_array[3]: sort expression; without it the results are sorted
	 */	
	private Object resolveFunction(String dsName, 
		ConditionalOrExpression[] con_array, char mark) {
			
	    // No arguments, or a missing or empty table data, give null. Otherwise rows come from the
	    // current CE, or the current BE, and are recorded on the current BE, then filtered,
	    // ordered, evaluated and rebuilt into CEs.
	    if(con_array.length == 0)
	        return null;
	    
		TableData tableData = __name2TableData(dsName);
		try {
			if(tableData == null
					|| tableData.getColumnCount() == 0
					|| tableData.getRowCount() == 0) {
				return null;
			}
		} catch (TableDataException e) {
			FRContext.getLogger().log(Level.WARNING,
					e.getMessage(), e);
			return null;
		}

		// current_be is cast to BE_Extend below, so these functions expect a BE_Extend on the BE
		// stack, that is, a call from a cell formula.
		BE current_be = current_cc_BE();
		CE current_ce = current_cc_CE();
		// 默认情况下：是 borrow BE values
		int[] sourceRows = null;
		// The current CE is preferred because it narrows the rows to one parent value; without
		// one, both parents of the BE are consulted.
		if(current_ce != null) {
		    sourceRows = cc_ce_source(current_ce, tableData);
		} else {
		    sourceRows = cc_be_source(current_be, tableData);
		}
		((BE_Extend)current_be).beb.sourceTableData = tableData;
		((BE_Extend)current_be).rows = sourceRows;
		SingleRowNameSpace ns = new SingleRowNameSpace(tableData, -1, null);
		calculator.pushNameSpace(ns);
		// The row name space starts at row -1 and the filter moves it row by row. An empty result
		// removes the name space and returns null.
		if(con_array.length > 1) {
		    sourceRows = fn_source_filter(con_array[1],
		            sourceRows, ns, calculator);
		    ((BE_Extend)current_be).rows = sourceRows;
			if(sourceRows.length == 0) {
				calculator.removeNameSpace(ns);
				return null;
			}
		}
		// sort order
		boolean need_sort = false;
		boolean sort_order = true;
		// A failed order expression is logged and the order stays ascending. Even then need_sort
		// is set, so the results are sorted.
		if(con_array.length > 2) {
		    try {
		        sort_order = Boolean.TRUE.equals(con_array[2].eval(calculator));
		    } catch (UtilEvalError e) {
				String message = new StringBuffer()
						.append("error happens at calculate formula\nformula expression is ")
						.append(con_array[2]).append("\nerror message is ")
						.append(e.getMessage()).toString();
				FRContext.getLogger().log(Level.WARNING,
						message, e);
		    }
		    // without a sort expression the results themselves are sorted
		    need_sort = true;
		}
		// A sort expression orders the rows before evaluation, so the results come out already
		// sorted and need_sort is cleared.
		if(con_array.length > 3) {
		    // 若有 sort expression 则 sort source
		    ArraySerialComparator1 com1 = 
	            new ArraySerialComparator1(new ConditionalOrExpression[] {con_array[3]}, 
	                    new boolean[] {sort_order},
	                    sourceRows, calculator, ns);
		    Integer[] sort_target = new Integer[sourceRows.length];
		    for(int i = 0; i < sort_target.length; i ++) {
		        sort_target[i] = new Integer(i);
		    }
		    Arrays.sort(sort_target, com1);
		    int[] new_source_rows = new int[sourceRows.length];
		    for(int i = 0; i < sourceRows.length; i ++) {
		        new_source_rows[i] = sourceRows[sort_target[i].intValue()];
		    }
		    sourceRows = new_source_rows;
		    // have been sorted.
		    need_sort = false;
		}
		
		Object[] result_array = fn_cc_ex_result(con_array[0], sourceRows, tableData, ns, calculator);
		calculator.removeNameSpace(ns);
		
		// Without a sort expression, the results are sorted by value and the rows are permuted the
		// same way, so row i still produced result i.
		if(need_sort) {
		    ArraySerialComparator2 com1 = new ArraySerialComparator2(result_array, sort_order);
		    Integer[] sort_target = new Integer[sourceRows.length];
		    for(int i = 0; i < sort_target.length; i ++) {
		        sort_target[i] = new Integer(i);
		    }
		    Arrays.sort(sort_target, com1);
		    int[] new_source_rows = new int[sourceRows.length];
		    Object[] new_result_array = new Object[sourceRows.length];
		    for(int i = 0; i < sourceRows.length; i ++) {
		        new_source_rows[i] = sourceRows[sort_target[i].intValue()];
		        new_result_array[i] = result_array[sort_target[i].intValue()];
		    }
		    sourceRows = new_source_rows;
		    result_array = new_result_array;
		}
		
		// 'G' merges runs of equal results; anything else keeps one result per row.
		if('G' == mark) {
		    return fn_gmark_rebuild_result(result_array, sourceRows, current_be, tableData);
		} else {
		    return fn_smark_rebuild_result(result_array, sourceRows, current_be, tableData);
		}
	}
	
	/*
	 * Evaluates con_array[0] over the rows of the named table data.
	 * con_array[1]: row filter condition
	 * then pairs of sort expression and sort order (true ascending)
	 */	
	private Object resolveXFunction(String dsName, 
		ConditionalOrExpression[] con_array, char mark) {
			
	    // Same flow as resolveFunction, except that after the filter the arguments come in pairs
	    // of sort expression and order flag, and only the rows are sorted, never the results.
	    if(con_array.length == 0)
	        return null;
	    
		TableData tableData = __name2TableData(dsName);
		try {
			if(tableData == null
					|| tableData.getColumnCount() == 0
					|| tableData.getRowCount() == 0) {
				return null;
			}
		} catch (TableDataException e) {
			FRContext.getLogger().log(Level.WARNING,
					e.getMessage(), e);
			return null;
		}

		BE current_be = current_cc_BE();
		CE current_ce = current_cc_CE();
		// 默认情况下：是 borrow BE values
		int[] sourceRows = null;
		if(current_ce != null) {
		    sourceRows = cc_ce_source(current_ce, tableData);
		} else {
		    sourceRows = cc_be_source(current_be, tableData);
		}
		((BE_Extend)current_be).beb.sourceTableData = tableData;
		((BE_Extend)current_be).rows = sourceRows;
		SingleRowNameSpace ns = new SingleRowNameSpace(tableData, -1, null);
		calculator.pushNameSpace(ns);
		if(con_array.length > 1) {
		    sourceRows = fn_source_filter(con_array[1],
		            sourceRows, ns, calculator);
		    ((BE_Extend)current_be).rows = sourceRows;
			if(sourceRows.length == 0) {
				calculator.removeNameSpace(ns);
				return null;
			}
		}
		if(con_array.length > 2) {
		    // Example: six arguments give two keys, at indices 2 and 4, with orders at 3 and 5.
		    // Five arguments also give two keys, but the second has no order argument and stays
		    // ascending.
		    int sort_len = (con_array.length - 1) / 2;
		    ConditionalOrExpression[] sort_con_array = new ConditionalOrExpression[sort_len];
		    boolean[] sort_order_array = new boolean[sort_len];
		    Arrays.fill(sort_order_array, true);
		    for(int i = 0; i < sort_len; i ++) { 
		        sort_con_array[i] = con_array[2 * i + 2];
		        // Flags default to true, so a missing order argument means ascending, and so does
		        // a failed one.
		        if(2 * i + 3 < con_array.length) {
				    ConditionalOrExpression sort_order_ex = con_array[2 * i + 3];
		            try {
		                sort_order_array[i] = Boolean.TRUE.equals(sort_order_ex.eval(calculator));
		            } catch (UtilEvalError e) {
		                String message = new StringBuffer().append(
		                        "error happens at calculate formula\nformula expression is ")
		                        .append(sort_order_ex).append("\nerror message is ")
		                        .append(e.getMessage()).toString();
		                FRContext.getLogger().log(Level.WARNING,
		                        message, e);
		            }
		        }
		    }
		    // 若有 sort expression 则 sort source
		    ArraySerialComparator1 com1 = 
	            new ArraySerialComparator1(sort_con_array, sort_order_array,
	                    sourceRows, calculator, ns);
		    Integer[] sort_target = new Integer[sourceRows.length];
		    for(int i = 0; i < sort_target.length; i ++) {
		        sort_target[i] = new Integer(i);
		    }
		    Arrays.sort(sort_target, com1);
		    int[] new_source_rows = new int[sourceRows.length];
		    for(int i = 0; i < sourceRows.length; i ++) {
		        new_source_rows[i] = sourceRows[sort_target[i].intValue()];
		    }
		    sourceRows = new_source_rows;
		}
		
		Object[] result_array = fn_cc_ex_result(con_array[0], sourceRows, tableData, ns, calculator);
		calculator.removeNameSpace(ns);
		
		if('G' == mark) {
		    return fn_gmark_rebuild_result(result_array, sourceRows, current_be, tableData);
		} else {
		    return fn_smark_rebuild_result(result_array, sourceRows, current_be, tableData);
		}
	}
	
	/**
	 * A failure to read the count is logged and gives 0.
	 */
	private Object resolveColumnCount(String dsName, ConditionalOrExpression[] con_array) {
	    TableData tableData = __name2TableData(dsName);
	    try {
            return new Integer(tableData.getColumnCount());
        } catch (TableDataException e) {
            FRContext.getLogger().log(Level.WARNING,
                    e.getMessage(), e);
            return new Integer(0);
        }
	}
	
	/**
	 * Missing arguments give an empty string.
	 */
	private Object resolveColumnName(String dsName, ConditionalOrExpression[] con_array) {
	    if(con_array.length == 0 || con_array[0] == null)
	        return "";
	    ConditionalOrExpression index_ex = con_array[0];
	    Object ex_result = null;
	    
	    try {
	        ex_result = index_ex.eval(calculator);
        } catch (UtilEvalError e) {
            String message = new StringBuffer().append(
                    "error happens at calculate formula\nformula expression is ")
                    .append(index_ex).append("\nerror message is ")
                    .append(e.getMessage()).toString();
            FRContext.getLogger().log(Level.WARNING,
                    message, e);
        }
	    String res_name = null;
	    // The index is one-based, so 2 names the second column. A non-number, a failed lookup or a
	    // null name falls back to the expression's own text.
	    if(ex_result instanceof Number) {
	        int columnIndex = ((Number)ex_result).intValue() - 1;
	        TableData tableData = __name2TableData(dsName);
    	    try {
                res_name = tableData.getColumnName(columnIndex);
            } catch (TableDataException e) {
                FRContext.getLogger().log(Level.WARNING,
                        e.getMessage(), e);
            }
	    }
	    
	    if(res_name == null)
	        res_name = index_ex.toString();
	    return res_name;
	}
	
	/**
	 * The column is taken by name or by one-based number. Values are read for each row of the
	 * current context, and one CE per row is created if the BE has none yet.
	 */
	private Object resolveColumn(String dsName, ConditionalOrExpression[] con_array) {
	    if(con_array.length < 1)
	        return null;
	    TableData tableData = __name2TableData(dsName);
	    
	    // An unresolved column stays Integer.MIN_VALUE and is passed to
	    // DataUtils.getTableDataValue as is.
	    int columnIndex = fn_cc_column_index(con_array[0], tableData, calculator);
	    
	    BE current_be = current_cc_BE();
		CE current_ce = current_cc_CE();
		// 默认情况下：是 borrow BE values
		int[] sourceRows = null;
		if(current_ce != null) {
		    sourceRows = cc_ce_source(current_ce, tableData);
		} else {
		    sourceRows = cc_be_source(current_be, tableData);
		}
		((BE_Extend)current_be).beb.sourceTableData = tableData;
		((BE_Extend)current_be).rows = sourceRows;
		
	    // Rows come from the current CE or BE. The function does not filter them itself, so parent
	    // cells decide the rows.
	    Object[] result_array = new Object[sourceRows.length];
	    for(int i = 0; i < result_array.length; i ++) {
	        result_array[i] = DataUtils.getTableDataValue(tableData,
	                sourceRows[i], columnIndex);
	    }
	    return fn_smark_rebuild_result(result_array, sourceRows, current_be, tableData);
	}
	
	/**
	 * Fewer than two arguments give null.
	 */
	private Object resolveValue(String dsName, ConditionalOrExpression[] con_array) {
	    if(con_array.length < 2)
	        return null;
	    TableData tableData = __name2TableData(dsName);
	    
	    ConditionalOrExpression row_idx_ex = con_array[0];
	    ConditionalOrExpression col_idx_ex = con_array[1];
	   
	    // Both indices are one-based: arguments 3 and 2 read row index 2 and column index 1. An
	    // unresolved row stays Integer.MIN_VALUE and is passed on unchanged.
	    int rowIndex = Integer.MIN_VALUE;
	    try {
	        if(row_idx_ex != null) {
		        Object row_result = row_idx_ex.eval(calculator);
		        if(row_result instanceof Number) {
		            rowIndex = ((Number)row_result).intValue() - 1;
		        }
	        }
        } catch (UtilEvalError e) {
            String message=new StringBuffer().append(
                    "error happens at calculate formula\nformula expression is ")
                    .append(row_idx_ex).append("\nerror message is ")
		            .append(e.getMessage()).toString();
	        FRContext.getLogger().log(Level.WARNING,
	                message, e);
        }
	    
	    int columnIndex = fn_cc_column_index(col_idx_ex, tableData, calculator);
	    
	    return DataUtils.getTableDataValue(tableData, rowIndex, columnIndex);
	}
	
	private static int[] fn_source_filter(ConditionalOrExpression con, 
	        int[] sourceRows,
            SingleRowNameSpace ns, Calculator calculator) {
	    // keep only the rows for which con evaluates to true
	    if(con != null) {
			// Kept rows stay in their source order. A row whose evaluation fails is logged and
			// dropped.
			IntList ilist = new IntList();
			for(int i = 0; i < sourceRows.length; i ++) {
			    int rowIndex = sourceRows[i];
			    ns.setRowIndex(rowIndex);
				try {
				    if(Boolean.TRUE.equals(con.eval(calculator))) {
						ilist.add(rowIndex);
					}
				} catch (UtilEvalError e) {
					String message = new StringBuffer()
							.append("error happens at calculate formula\nformula expression is ")
							.append(con).append("\nerror message is ")
							.append(e.getMessage()).toString();
					FRContext.getLogger().log(Level.WARNING,
							message, e);
				}
			}
			// after filter
			sourceRows = ilist.toArray();
	    }
	    return sourceRows;
	}

    private static Object[] fn_cc_ex_result(ConditionalOrExpression con, int[] sourceRows,
                                            TableData tableData, SingleRowNameSpace ns, Calculator calculator) {
        // A bare word that matches a column name is read directly from that column, and so is '#n'
        // with n from 0 to the column count. '#0' gives index -1, which also takes the direct
        // path. Anything else is evaluated per row.
        Object[] result_array = new Object[sourceRows.length];
        String ex = con.toString();
        int columnIndex = Integer.MIN_VALUE;
        // A word that matches no column keeps Integer.MIN_VALUE and falls through to evaluation,
        // where it may still resolve as a column or variable through the row name space.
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
            // '#3' gives column index 2. An n beyond the column count leaves the index unresolved,
            // so the text is evaluated instead.
            int idx = Integer.parseInt(ex.substring(1));
            try {
                if (idx > tableData.getColumnCount() || idx < 0) ; // 列序号超范围时, 不处理
                else {
                    columnIndex = idx - 1;
                }
            } catch (TableDataException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
        // The direct path covers every resolved index including -1; only Integer.MIN_VALUE goes to
        // evaluation.
        if (columnIndex >= -1) {
            for (int i = 0; i < sourceRows.length; i++) {
                result_array[i] = DataUtils.getTableDataValue(tableData, sourceRows[i], columnIndex);
            }

            return result_array;
        }

        // The row name space moves to each row so column names in the expression read that row. A
        // failed evaluation leaves null in that slot.
        for (int i = 0; i < sourceRows.length; i++) {
            int rowIndex = sourceRows[i];
            ns.setRowIndex(rowIndex);
            try {
                result_array[i] = con.eval(calculator);
            } catch (UtilEvalError e) {
                String message = "error happens at calculate formula\nformula expression: \""
                        + con + "\"" + "\nerror message: " + e.getMessage();
                FRContext.getLogger().log(Level.WARNING, message, e);
            } catch (InterpreterError error) {
                // An interpreter error aborts the loop, and every slot becomes the expression's
                // text, including slots already evaluated.
                String message = "\"" + con + "\""
                        + " can not be resolved as a column"
                        + "\nformula expression: " + "\"" + con + "\"" + "\nerror message: " + error.getMessage();
                FRContext.getLogger().log(Level.INFO, message, error);

                //无法解析为列时, 以表达式文本作为所有结果
                String result = con.toString();
                Arrays.fill(result_array, result);

                return result_array;
            }
        }
        return result_array;
    }

    /**
     * Consecutive equal results merge into one group; equal values separated by others stay
     * separate. Example: results [a,a,b,a] over rows [4,7,2,9] give values [a,b,a] and row groups
     * [4,7], [2] and [9].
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

        // When the BE has no CEs yet, one CE_Extend per group is created with that group's rows
        // and a NULL value. dealWithBENormal then fills the values from the returned FArray,
        // keeping the rows.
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
     * One result per row with no merging.
     */
    private static Object fn_smark_rebuild_result(Object[] result_array, int[] sourceRows, BE current_be, TableData tableData) {
        List res_list = new ArrayList();

        for (int i = 0; i < result_array.length; i++) {
            res_list.add(result_array[i]);
        }

        // When the BE has no CEs yet, each row gets its own CE_Extend holding just that row, for
        // dealWithBENormal to fill.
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
     * Compares row positions by each key expression in turn. The first non-equal key decides, and
     * the comparison is reversed when that key's order flag is false.
     */
    private static final class ArraySerialComparator1 implements Comparator {
        //依次比较的公式
        private ConditionalOrExpression[] con_array;
        private boolean[] order_array;
        private int[] rowIndices;
        private Calculator calculator;
        private SingleRowNameSpace ns;

        private Object[][] evaluated_results; //缓存已计算的公式结果

        ArraySerialComparator1(ConditionalOrExpression[] con_array, boolean[] order_array, int[] rowIndices, Calculator calculator, SingleRowNameSpace ns) {
            this.con_array = con_array;
            this.order_array = order_array;
            this.rowIndices = rowIndices;
            this.calculator = calculator;
            this.ns = ns;

            // One cache slot per key and row position. null marks a slot not yet computed, so a
            // key that evaluates to null is re-evaluated every time it is compared.
            this.evaluated_results = new Object[con_array.length][rowIndices.length];
        }

        /**
         * Arguments are Integer positions into rowIndices, not the row numbers themselves.
         */
        public int compare(Object o1, Object o2) {
            int array_index1 = ((Integer) o1).intValue();
            int array_index2 = ((Integer) o2).intValue();

            int res = 0;
            for (int ci = 0; ci < evaluated_results.length; ci++) {
                Object com1 = cc_condition_result(ci, array_index1);
                Object com2 = cc_condition_result(ci, array_index2);
                res = ComparatorUtils.compare(com1, com2);
                if (res != 0) {
                    res = order_array[ci] ? res : -res;
                    break;
                }
            }

            return res;
        }

        private Object cc_condition_result(int con_index, int array_index) {
            Object result = evaluated_results[con_index][array_index];

            // Evaluation moves the shared row name space to the row, so keys are always computed
            // for the row being compared. A failed evaluation caches NULL so it is not retried.
            if (result == null) {
                int rowIndex = rowIndices[array_index];
                ns.setRowIndex(rowIndex);
                try {
                    result = this.con_array[con_index].eval(calculator);
                } catch (UtilEvalError e) {
                    String message = "error happens at calculate formula\n" +
                            "formula expression is " + con_array[con_index] + "\n" +
                            "error message is " + e.getMessage();
                    FRContext.getLogger().log(Level.WARNING, message, e);
                    result = Primitive.NULL;
                }
                evaluated_results[con_index][array_index] = result;
            }

            return result;
        }
    }

    /**
     * A number is a one-based index, so 3 gives index 2. Any other non-null result is matched
     * against the column names. No match, a null result or an evaluation error gives
     * Integer.MIN_VALUE.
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
        // The context is the current CE. Failing that, it is the CE in the box at the calculator's
        // current position, used after layout. Failing that, it is the current BE's parents. From
        // there be_from parents are climbed until a CE from the requested cell is found.
        CE target_ce = null;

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
     * The left chain is searched completely before the up chain, so an ancestor reachable both
     * ways is found through the left side.
     */
    private static CE findBEParent(BE be, ColumnRow columnrow) {
        CE res = findCEParent((CE) be.left, columnrow);
        if (res != null) {
            return res;
        }

        return findCEParent((CE) be.up, columnrow);
    }

    /**
     * Matching compares the source cell's position, so any CE expanded from that cell matches, not
     * only the one at a specific index.
     */
    private static CE findCEParent(CE ce, ColumnRow columnrow) {
        if (ce == null) {
            return null;
        }

        BE be_from = ce.be_from;
        CellElement ce_from = be_from.get_ce_from();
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
        // Maps each ancestor source cell of the current context to the one-based index of the CE
        // met on the way up. Example: the 2nd CE of B2, whose parent is the 3rd CE of A2, gives
        // {B2:2, A2:3}. A BE context includes only its parents.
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

    /**
     * Left ancestors are recorded before up ancestors. A cell reached both ways ends with the
     * index from the up chain, since put overwrites.
     */
    private void cc_be_location(BE be, Map parent_index_map) {
        cc_ce_location((CE) be.left, parent_index_map);
        cc_ce_location((CE) be.up, parent_index_map);
    }

    /**
     * Records this CE's index for its source cell, then continues through the parents of the BE it
     * came from.
     */
    private void cc_ce_location(CE ce, Map parent_index_map) {
        if (ce == null) {
            return;
        }

        int index = ce.get_result_index();

        CellElement ce_from = ce.be_from.get_ce_from();
        parent_index_map.put(ColumnRow.valueOf(ce_from.getColumn(), ce_from.getRow()), new Integer(index));

        cc_be_location(ce.be_from, parent_index_map);
    }

    /**
     * Turns a location into exact indices along columnrowPath. Without a location, known path
     * positions take their current index, and none known gives ALL. Op 1 adds to the current index
     * and op 2 subtracts; op 0 with index 0 uses the current index. Example: with A1 at 3, op 1
     * index 1 gives 4.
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
            if (dim_list.size() == 0) {
                location = ColumnRowLocation.ALL;
            } else {
                location = new ColumnRowLocation((LocationDim[]) dim_list.toArray(new LocationDim[dim_list.size()]));
            }
        }

        // ALL, whether given or derived above, passes through unchanged.
        if (location == ColumnRowLocation.ALL) {
            return ColumnRowLocation.ALL;
        }

        List dim_list = new ArrayList();
        LocationDim[] dims = location.getDims();
        // Each path position takes its dim from the location first and falls back to the current
        // context. A position known in neither place is left unconstrained.
        for (int pi = 0, plen = columnrowPath.size(); pi < plen; pi++) {
            ColumnRow columnrow = (ColumnRow) columnrowPath.get(pi);
            LocationDim new_dim = null;
            for (int i = 0; i < dims.length; i++) {
                LocationDim dim = dims[i];

                if (dim.getColumnrow().equals(columnrow)) {
                    Integer current_index_Int = (Integer) default_columnrow_index_map.get(columnrow);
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
                        // The resulting dim keeps Integer.MAX_VALUE, which no index check matches,
                        // so that position then selects no CE.
                        new_dim.setIndex(Integer.MAX_VALUE);
                    }
                    break;
                }
            }
            // Positions the location does not mention follow the current context, so selection
            // stays under the same parents.
            if (new_dim == null) {
                Integer current_index_Int = (Integer) default_columnrow_index_map.get(columnrow);
                if (current_index_Int != null) {
                    new_dim = new LocationDim(columnrow, (byte) 0, current_index_Int);
                }
            }

            // Index 0 dims are omitted, which leaves that position unconstrained.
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
        // With resources, each candidate BE is kept only if, walking up its parents along the path
        // with the target excluded, every ancestor CE sits at the location's index in its BE.
        // Index 0 matches any CE, and a negative index counts from the end.
        if (resources != null) {
            if (location == ColumnRowLocation.ALL) {
                return resources;
            }

            List res_list = new ArrayList();
            for (int i = 0; i < resources.length; i++) {
                BE be = resources[i];
                BE match_be = be;
                boolean match = true;
                // Walks from the target's direct parent towards the root. Each step picks
                // whichever of the BE's left or up parent CE comes from that path cell, preferring
                // the left one.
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
                    // Example: index 2 requires the ancestor to be its BE's second CE; index -1
                    // requires it to be the last.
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

        // Without resources, ALL returns every BE of the target cell.
        if (location == ColumnRowLocation.ALL) {
            return cc_be_list_all((ColumnRow) columnrowPath.get(columnrowPath.size() - 1));
        }

        // Narrows CEs step by step from the root: all CEs of the root cell at its index, then the
        // son BEs of those CEs at the next path cell, filtered by that cell's index, and so on.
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
                    // bring_son_be_list caches per CE which BEs hang from it, so repeated lookups
                    // avoid rescanning the BEB.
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

        // The target's BEs are the sons of the last CEs. A one-element path never fills the pool,
        // and every BE of the target is returned.
        ColumnRow targetColumnRow = (ColumnRow) columnrowPath.get(columnrowPath.size() - 1);
        if (ce_pool == null) {
            return cc_be_list_all(targetColumnRow);
        } else {
            List new_be_pool = new ArrayList();
            for (int i = 0, len = ce_pool.size(); i < len; i++) {
                CE ce = (CE) ce_pool.get(i);
                new_be_pool.addAll(ce.bring_son_be_list(calculator, targetColumnRow));
            }
            return (BE[]) new_be_pool.toArray(new BE[new_be_pool.size()]);
        }
    }

    /**
     * Dims are matched by equals on ColumnRow; no match gives 0, which means any CE.
     */
    private static int cc_location_columnrow_index(ColumnRowLocation location, ColumnRow columnrow) {
        LocationDim[] dims = location.getDims();
        for (int i = 0; i < dims.length; i++) {
            if (dims[i].getColumnrow().equals(columnrow)) {
                return dims[i].getIndex();
            }
        }

        return 0;
    }

    /**
     * Returns the BEB's live array, so the caller sees the same BEs the engine holds.
     */
    private BE[] cc_be_list_all(ColumnRow columnrow) {
        BEB beb = getBEB5BEB2D(columnrow, false);

        return beb.get_be_array();
    }

    /**
     * Forces computation of every BE of the cell. With index 0 all CEs are collected; otherwise
     * only the CE at that one-based or end-relative index of each BE, if it exists.
     */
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

    /**
     * The last BE pushed is the innermost one being computed, so nested evaluations see their own
     * BE.
     */
    private BE current_cc_BE() {
        final LinkedList list = (LinkedList) calculator.getAttribute(BE_CC_LIST);
        if (list.size() > 0) {
            return (BE) list.getLast();
        } else {
            return null;
        }
    }

    /**
     * The last CE pushed is the one a sort key, result formula or filter condition is being
     * evaluated for.
     */
    private CE current_cc_CE() {
        final LinkedList list = (LinkedList) calculator.getAttribute(CUR_CE_LIST);
        if (list.size() > 0) {
            return (CE) list.getLast();
        } else {
            return null;
        }
    }

    /**
     * Layout-time context: the box at the calculator's current position, null when no position is
     * set or nothing is placed there.
     */
    private Box current_cc_Box() {
        ColumnRow current_columnrow = this.calculator.getCurrentColumnRow();
        if (current_columnrow == null) {
            return null;
        }

        return boxer2D.getBox(current_columnrow.getRow(), current_columnrow.getColumn());
    }

    /**
     * No table data, no columns or no rows give null.
     */
    private Object resolveAnDSColumn(String dsName, TableDataColumn column) {
        TableData tableData = __name2TableData(dsName);
        try {
            if (tableData == null || tableData.getColumnCount() == 0 || tableData.getRowCount() == 0) {
                return null;
            }
        } catch (TableDataException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            return null;
        }

        BE cur_be = current_cc_BE();
        // The rows are those the current BE, or its ancestors, carry for this table data; when
        // none do, every row is used. A missing BE gives no rows, and so null.
        int[] be_rows = resolveBETableData(cur_be, tableData);
        if (be_rows == null) {
            try {
                be_rows = IntList.range(tableData.getRowCount());
            } catch (TableDataException e) {
                //行号为空
                be_rows = new int[0];
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }

        // Values are read in row order. A row that fails to read is logged and leaves null in its
        // slot.
        int columnIndex = TableDataColumn.getColumnIndex(column, tableData, calculator);
        Object[] objs = new Object[be_rows.length];
        for (int i = 0; i < be_rows.length; i++) {
            try {
                objs[i] = tableData.getValueAt(be_rows[i], columnIndex);
            } catch (TableDataException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
        // One value is returned bare, several as an FArray, none as null.
        if (objs.length == 0) {
            return null;
        } else if (objs.length == 1) {
            return objs[0];
        } else {
            return new FArray(objs);
        }
    }

    /**
     * One expanded value of a cell. obj is its value, be_from the BE that produced it, and box is
     * where layout placed it.
     */
    private static class CE implements PE {
        Object obj;
        BE be_from;
        /**
         * One-based position among its BE's CEs, set by cc_ce_array and insert_more_ce. CRAddress
         * and location matching read it.
         */
        int result_index;
        /**
         * Cache of the BEs hanging from this CE, keyed by son cell position. It is built on demand
         * by bring_son_be_list and stays null until first use.
         */
        Map son_ColumnRow_BEList_M = null;
        Box box;

        CE(Object obj, BE be_from) {
            this.obj = obj;
            this.be_from = be_from;
        }

        private void mark_result_index(int i) {
            this.result_index = i;
        }

        /**
         * 取结果集索引
         *
         * @return 索引
         */
        private int get_result_index() {
            return result_index;
        }

        /**
         * Only appends to a list already cached for that son cell. Before bring_son_be_list has
         * built it nothing is recorded, and the later scan of the BEB finds the BE anyway.
         */
        private void store_son_be(BE be) {
            if (this.son_ColumnRow_BEList_M == null) {
                return;
            }
            CellElement ce = be.get_ce_from();
            ColumnRow columnrow = ColumnRow.valueOf(ce.getColumn(), ce.getRow());
            List be_list = (List) son_ColumnRow_BEList_M.get(columnrow);
            if (be_list == null) {
                return;
            }
            be_list.add(be);
        }

        /**
         * The old BE is removed and its clones are appended. Nothing happens when no list is
         * cached for that cell.
         */
        private void replace_son_be(BE be, BE[] be_array) {
            if (this.son_ColumnRow_BEList_M == null) {
                return;
            }
            CellElement ce = be.get_ce_from();
            ColumnRow columnrow = ColumnRow.valueOf(ce.getColumn(), ce.getRow());
            List be_list = (List) son_ColumnRow_BEList_M.get(columnrow);
            if (be_list != null) {
                be_list.remove(be);
                be_list.addAll(Arrays.asList(be_array));
            }
        }

        /**
         * On first use for a son cell, that cell's BEB is scanned for BEs whose left or up is this
         * CE, compared by identity, and the result is cached.
         */
        private List bring_son_be_list(Calculator calculator, ColumnRow son_columnrow) {
            if (son_ColumnRow_BEList_M == null) {
                son_ColumnRow_BEList_M = new HashMap();
            }
            List res_list = (List) son_ColumnRow_BEList_M.get(son_columnrow);
            if (res_list == null) {
                BEB beb = ((SE) calculator.getAttribute(CUR_SE)).getBEB5BEB2D
                        (son_columnrow, false);
                List t = new ArrayList();
                BE[] be_array = beb.get_be_array();
                for (int i = 0; i < be_array.length; i++) {
                    BE be = be_array[i];
                    // Only direct sons qualify; a BE whose parent is still a BE rather than this
                    // CE is not matched.
                    if (be.left == this || be.up == this) {
                        t.add(be);
                    }
                }
                res_list = new ArrayList(t.size());
                res_list.addAll(t);
                son_ColumnRow_BEList_M.put(son_columnrow, res_list);
            }
            return res_list;
        }

        /**
         * The result-sheet cell for this CE, or null before layout or when the CE was never
         * placed.
         */
        private CellElement dest_ce() {
            return this.box != null ? this.box.cellElement : null;
        }

        /**
         * Once the result cell exists its value wins, so values changed after layout, such as by
         * highlights, are seen here.
         */
        private Object ce_value() {
            return box != null && box.cellElement != null
                    ? box.cellElement.getValue()
                    : this.obj;
        }

        public String toString() {
            return "CE:" + be_from.beb.columnrow_from() + "<" + this.hashCode() + ">";
        }
    }

    /**
     * One instance of a cell's expansion under particular parent values. left and up are its
     * parents, beb its cell group, and ce_array its computed CEs.
     */
    private static class BE implements PE, Cloneable {
        PE left;
        PE up;

        /**
         * Set by the BEB constructor or add_more_be; get_ce_from and toString depend on it.
         */
        BEB beb;

        /*
         * 这个BE对应的所有的CE
         */
        CE[] ce_array;

        /**
         * Parents may be BEs before rewiring and CEs after; code that casts left or up to CE runs
         * after refresh_be_relation.
         */
        BE(PE left, PE up) {
            this.left = left;
            this.up = up;
        }

        /**
         * return BE results. Call by <code>cc_ce_array</code>.
         * 默认把单元格的值作为单元素数组
         *
         * @param calculator 计算器
         * @return BE集合
         */
        protected CE[] __cc_ce_array(Calculator calculator) {
            return new CE[]{new CE(this.get_ce_from().getValue(), this)};
        }

        /**
         * 计算，返回集合
         *
         * @param calculator 计算器
         */
        protected CE[] cc_ce_array(Calculator calculator) {
            // Computed once and cached in ce_array. While computing, the BE sits in BE_CC_SET to
            // detect re-entry and on BE_CC_LIST so formulas can find the BE being computed.
            if (this.ce_array == null) {

                // 检测计算中的死循环
                Set be_cc_set = (Set) calculator.getAttribute(BE_CC_SET);
                // Re-entering the same BE means its value depends on itself, for example a formula
                // reading its own cell through a data-set function.
                if (be_cc_set.contains(this)) {
                    throw new DeathCycleException("Death cycle exists at calculating " + get_ce_from());
                }
                be_cc_set.add(this);

                LinkedList be_cc_list = (LinkedList) calculator.getAttribute(BE_CC_LIST);
                be_cc_list.add(this);

                this.ce_array = this.__cc_ce_array(calculator);

                // 为be设置倍数
                int mod = this.get_ce_from().getCellExpandAttr().getMultipleNumber();
                if (mod != -1) {
                    List ce_list = new ArrayList(this.ce_array.length);
                    for (int i = 0; i < this.ce_array.length; i++) {
                        ce_list.add(this.ce_array[i]);
                    }
                    // The loop starts at the remainder, so a remainder of 0 adds nothing.
                    for (int i = this.ce_array.length % mod; i < mod && i > 0; i++) {
                        ce_list.add(new CE_Extend(new int[0], Primitive.NULL, this));
                    }
                    this.ce_array = (CE[]) ce_list.toArray(new CE[ce_list.size()]);
                }

                // Indices are one-based: the first CE is 1.
                for (int i = 0; i < this.ce_array.length; i++) {
                    this.ce_array[i].mark_result_index(i + 1);
                }
                be_cc_set.remove(this);
                be_cc_list.removeLast();
            }
            return this.ce_array;
        }

        /**
         * 获得cc_ce_array的第index个
         */
        protected CE cc_index_ce(int index, Calculator calculator) {
            // Positive indices count from 1 and negative ones from the end, so -1 is the last CE.
            // Out of range gives null.
            CE[] ce_array = this.cc_ce_array(calculator);
            if (index > 0 && index <= ce_array.length) {
                return ce_array[index - 1];
            } else if (index < 0 && index + ce_array.length >= 0) {
                return ce_array[index + ce_array.length];
            } else {
                return null;
            }
        }

        /**
         * Appends one CE and gives it the new length as its index. For a BE that has no CEs yet,
         * the CE becomes its only CE.
         */
        protected void insert_more_ce(CE ce) {
            if (ce == null) {
                return;
            }
            if (this.ce_array == null) {
                this.ce_array = new CE[]{ce};
            } else {
                CE[] old_ce_array = this.ce_array;
                this.ce_array = new CE[this.ce_array.length + 1];
                System.arraycopy(old_ce_array, 0, this.ce_array, 0, old_ce_array.length);
                this.ce_array[this.ce_array.length - 1] = ce;
            }
            ce.mark_result_index(this.ce_array.length);
        }

        /**
         * Needs beb to be set, which the BEB constructor and add_more_be ensure.
         */
        protected CellElement get_ce_from() {
            return this.beb.ce_from;
        }

        /**
         * Shallow: the clone shares beb, parents and ce_array until the refresh code reassigns
         * them.
         */
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        public String toString() {
            return "BE:" + beb.columnrow_from() + "<" + this.hashCode() + ">";
        }
    }

    /**
     * 用来把ce、box对象重组为cellElement对象
     */
    private final class Boxer2D {

        /**
         * A list position is the current index. The insert methods keep each BoxR.i and BoxC.i
         * equal to it, and oi records the sheet index each entry copies.
         */
        final List rows;
        final List columns;

        Boxer2D(List rows, List columns) {
            this.rows = rows;
            this.columns = columns;
        }

        /**
         * Starts as the identity mapping: entry k has original and current index k.
         */
        Boxer2D(int row_count, int column_count) {
            this.rows = new ArrayList(row_count);
            for (int i = 0; i < row_count; i++) {
                this.rows.add(new BoxR(i, i));
            }
            this.columns = new ArrayList(column_count);
            for (int i = 0; i < column_count; i++) {
                this.columns.add(new BoxC(i, i));
            }
        }

        /**
         * A row out of range, or no box at that column, gives null.
         */
        private Box getBox(int row, int column) {
            BoxR box_row = null;
            if (row >= 0 && row < this.rows.size()) {
                box_row = (BoxR) this.rows.get(row);
            }
            if (box_row != null) {
                return box_row.get_box(column);
            }
            return null;
        }

        /**
         * Places a box at current indices. The box stores the BoxR and BoxC objects, not numbers,
         * so it moves along when rows or columns are inserted before it.
         */
        private Box __nail(CE ce, int row, int column) {
            BoxR box_row = (BoxR) this.rows.get(row);
            BoxC box_column = (BoxC) this.columns.get(column);
            Box box = new BoxCE(ce, box_row, box_column);
            box_row.add_box(box);
            return box;
        }

        /**
         * Several CEs share one box, and each CE's box is set to it.
         */
        private Box __nail(CE[] ce_array, int row, int column) {
            BoxR box_row = (BoxR) this.rows.get(row);
            BoxC box_column = (BoxC) this.columns.get(column);
            Box box = new BoxCES(ce_array, box_row, box_column);
            box_row.add_box(box);
            return box;
        }

        /**
         * Each FT's from-to range, inclusive and in current indices, is expanded into the original
         * indices of those rows. The new rows copy those indices. Example: a range 3 to 4 whose
         * rows copy sheet rows 1 and 2 inserts two rows marked 1 and 2.
         */
        private int insertRows(int rowIndex, FT[] from_to_array) {
            if (from_to_array == null) {
                return 0;
            }
            IntList o_mark_list = new IntList();
            for (int i = 0; i < from_to_array.length; i++) {
                FT from_to = from_to_array[i];
                for (int inst = from_to.from; inst <= from_to.to; inst++) {
                    BoxR inst_boxr = (BoxR) this.rows.get(inst);
                    o_mark_list.add(inst_boxr.oi);
                }
            }
            return this.insertRows(rowIndex, o_mark_list.toArray());

        }

        /**
         * New rows take indices from rowIndex onward, and every row after them is shifted by the
         * number inserted. Example: inserting 2 at index 5 into 8 rows turns old rows 5 to 7 into
         * 7 to 9.
         */
        private int insertRows(int rowIndex, int[] o_mark) {
            BoxR[] insert_boxr_array = new BoxR[o_mark.length];
            for (int i = 0; i < o_mark.length; i++) {
                insert_boxr_array[i] = new BoxR(o_mark[i], rowIndex + i);
            }
            this.rows.addAll(rowIndex, Arrays.asList(insert_boxr_array));

            // 插入点之后得做重新定位
            int insert_len = insert_boxr_array.length;
            // Only rows after the inserted block are renumbered; the new rows already carry their
            // final indices.
            int len = this.rows.size();
            for (int i = (rowIndex + insert_len); i < len; i++) {
                BoxR ref = (BoxR) this.rows.get(i);
                ref.i = ref.i + insert_len;
            }
            return o_mark.length;
        }

        /**
         * Column counterpart of insertRows, using each range's original column indices.
         */
        private int insertColumns(int columnIndex, FT[] from_to_array) {
            if (from_to_array == null) {
                return 0;
            }
            IntList o_mark_list = new IntList();
            for (int i = 0; i < from_to_array.length; i++) {
                FT from_to = from_to_array[i];
                for (int inst = from_to.from; inst <= from_to.to; inst++) {
                    BoxC inst_boxc = (BoxC) this.columns.get(inst);
                    o_mark_list.add(inst_boxc.oi);
                }
            }
            return this.insertColumns(columnIndex, o_mark_list.toArray());

        }

        /**
         * Example: inserting 3 columns at index 2 shifts old columns 2 onward by 3.
         */
        private int insertColumns(int columnIndex, int[] o_mark) {
            BoxC[] insert_boxc_array = new BoxC[o_mark.length];
            for (int i = 0; i < o_mark.length; i++) {
                insert_boxc_array[i] = new BoxC(o_mark[i], columnIndex + i);
            }

            this.columns.addAll(columnIndex, Arrays.asList(insert_boxc_array));

            // 插入点之后得做重新定位
            int insert_len = insert_boxc_array.length;
            int len = this.columns.size();
            for (int i = (columnIndex + insert_len); i < len; i++) {
                BoxC ref = (BoxC) this.columns.get(i);
                ref.i = ref.i + insert_len;
            }

            return o_mark.length;
        }

		/**
		 * Lays the boxes out in a 2D array (a box or null per position), turns
		 * them into the cell elements of a new sheet and paginates it.
		 */
		private Report toReport(WorkSheet original_ws, boolean returnForm, boolean removeFormAttr, boolean convertFormula) {
			// Boxes are laid out by current indices and each becomes a cell of a clone of the
			// original sheet. Floats are repositioned, sizes copied, highlights and hyperlinks
			// applied, column breaks and header or footer formulas handled, and the result
			// paginated; for forms it is wrapped in a Form.
			Box[][] box2d = to2D();

			int height = rows.size();
			int width = columns.size();

			// Holds each source cell's extendable flag at its source position. box2CellElement
			// reads it through a box's original indices to decide how far the box may span.
			byte[][] extendable2D = new byte[original_ws.getRowCount()][original_ws.getColumnCount()];
			Iterator cellIt = original_ws.cellIterator();
			while(cellIt.hasNext()) {
				CellElement ce = (CellElement)cellIt.next();
				extendable2D[ce.getRow()][ce.getColumn()] = ce.getCellExpandAttr().getExtendable();
			}
			WorkSheet res_report;
			try {
				// Cloning keeps the sheet's settings without its cells, sized to the expanded
				// grid.
				res_report = original_ws.cloneWithoutCell(height, width);
			} catch (CloneNotSupportedException e) {
				throw new RuntimeException(e);
			}
			// Add the ExTool.
			calculator.setAttribute(ExTool.TAG, ex_tool);
			// Add the cell element.
			for (int ri = 0; ri < box2d.length; ri ++) {
				// Positions without a box get no cell.
				Box[] box1d = box2d[ri];
				for (int ci = 0; ci < box1d.length; ci ++) {
					CellElement ce = box2CellElement(box1d[ci], box2d,extendable2D, height, width, removeFormAttr);
					if(ce != null) {
						// With convertFormula, a result cell whose source formula is kept for the
						// web gets the formula text rewritten for its new position by
						// calculator.exStatement, so references point at expanded cells.
						if(convertFormula && ce.getValue() instanceof Formula) {
							Box box = box1d[ci];
							CE box_ce = box.location_tar();
							CellElement box_cellElement = box_ce.be_from.get_ce_from();
							
							
							Object box_cv = box_cellElement.getValue();
							if(box_cv instanceof Formula
									&& ((Formula)box_cv).isReserveInWeb()) {
								((Formula)ce.getValue()).setContent(calculator.exStatement(ColumnRow.valueOf(ce.getColumn(), ce.getRow()), ((Formula)box_cv).getContent().substring(1)));
							}
						}
						res_report.addCellElement(ce, false);
					}
				}
			}
			// floating elements transfered.
			Iterator oriFlotIt = res_report.floatIterator();
			while(oriFlotIt.hasNext()) {
				FloatElement flotEl = (FloatElement) oriFlotIt.next();
				flotEl.setColumn(fresh_column_index(flotEl.getColumn(), true));
				flotEl.setRow(fresh_row_index(flotEl.getRow(), true));
				//ChartPainter deal
				Object fv = flotEl.getValue();
				if(fv instanceof ChartPainter){
					flotEl.setValue(dealWithChartPainter(null,(ChartPainter)fv));
				}
			}

			// rows height.
			int len = rows.size();
			// Each result row takes the height of the source row it copies, and each result column
			// below takes the width of its source column.
			for (int i = 0; i < len; i ++) {
				BoxR boxr = (BoxR) rows.get(i);
				res_report.setRowHeight(i, original_ws.getRowHeight(boxr.oi));
			}
			// columns width.
			int len1 = columns.size();
			for (int i = 0; i < len1; i ++) {
				BoxC boxc = (BoxC)columns.get(i);
				res_report.setColumnWidth(i, original_ws.getColumnWidth(boxc.oi));
			}
			// Postfix formulas then read the result sheet rather than the source sheet.
			calculator.setCurrentReport(res_report);
			// Post fix.
			Iterator ceIt = res_report.cellIterator();
			// Highlights and hyperlink parameters are evaluated per result cell, at that cell's
			// position.
			while(ceIt.hasNext()) {
				postfix((CellElement)ceIt.next());
			}
			//分栏什么的处理
			res_report=makeColumnBreak(res_report);
			dealWithHeaderFooter(res_report);
			CellElement cellElement = null;
			boolean hasShrinkAttr = false;
			Iterator cellIterator = res_report.cellIterator();
			while(cellIterator.hasNext()) {
				cellElement = (CellElement)cellIterator.next();
				if(cellElement != null && cellElement.getCellGUIAttr() != null && (cellElement.getCellGUIAttr().getAutoAdjustRowHeight() != 0) ) {
					hasShrinkAttr = true;
					break;
				}
			}
			// Rows shrink when the report settings ask for it or any cell has automatic row height
			// set.
			if(res_report.getReportSettings().isShrinkRowHeightToFitContent() || hasShrinkAttr) {
				res_report.shrinkToFitRowHeight();
			}
			
			res_report.recalculateCellCase();
	 		
			PaginateReport paginateReport = new PaginateReport(res_report);
			
			// original row oi to new row oi
	 		IntList oiRowIntList = paginateReport.getRowOIIntList();
	 		// The paginated report records, per result row and then per column, the source index
	 		// it came from.
	 		int len2 = boxer2D.rows.size();
	 		for (int i = 0; i < len2; i ++) {
	 			BoxR boxR = (BoxR)boxer2D.rows.get(i);
	 			oiRowIntList.add(boxR.oi);
	 		}
	 		// original column oi to new column oi
	 		IntList oiColumnIntList = paginateReport.getColumnOIIntList();
	 		int len3 = boxer2D.columns.size();
	 		for (int i = 0; i < len3; i ++) {
	 			BoxC boxC = (BoxC)boxer2D.columns.get(i);
	 			oiColumnIntList.add(boxC.oi);
	 		}
			
			
			// Form output evaluates the report-level write hyperlinks once. Type 10 parameters
			// become empty strings, and type 7 parameters hold a Formula whose result is computed
			// at position (0,0).
			if(returnForm){
				ReportWriteAttr reportWriteAtr = paginateReport.getReportWriteAttr();
				if(reportWriteAtr != null) {
					NameJavaScriptGroup nameHyperlinkGroup = reportWriteAtr.getLinks();
					if(nameHyperlinkGroup != null) {
						for(int index = 0; index < nameHyperlinkGroup.size(); index ++) {
							JavaScript javaScript = nameHyperlinkGroup.getNameHyperlink(index).getJavaScript();
							Parameter[] parameters = null;
							if (javaScript instanceof ReportletHyperlink) {
								parameters = ((ReportletHyperlink)javaScript).getParameters();
							} else if (javaScript instanceof WebHyperlink) {
								parameters = ((WebHyperlink)javaScript).getParameters();
							} else if (javaScript instanceof JavaScriptImpl) {
								parameters = ((JavaScriptImpl)javaScript).getParameters();
							}
							
							if(parameters != null) {
								for(int i = 0; i < parameters.length; i ++) {
									Parameter p = parameters[i];
									int type = p.getType();
									if (type == 10) {
										p.setValue("");
									} else if (type == 7) {
										Formula reportletFormula = (Formula)p.getValue();
										reportletFormula.setResult(ScriptUtils.executeFormula(calculator, reportletFormula, ColumnRow.valueOf(0, 0)));
									}
								}
							}
						}
					}
				}
				
				return new Form(paginateReport);
			}
			
			
			// Cells are cached only on the non-form path; the form returns earlier.
			res_report.cacheCellElement();
			return paginateReport;
		}

		/**
		 * Evaluates the formula elements in the headers and footers of every page type.
		 */
		private void dealWithHeaderFooter(Report res_report){
			// Page types 0 to 4 are handled, each header before its footer, with the left, center
			// and right lists in that order. Only formula elements are changed.
			if(res_report == null){
				return ;
			}
			for(int reportPageType = 0; reportPageType <= 4; reportPageType ++) {
				//先处理报表页眉		
				if(res_report.getHeader(reportPageType) != null){
					ReportHF reportHF = res_report.getHeader(reportPageType);
					//left
					for (int i = 0; i < reportHF.getLeftList().size(); i++) {
						HFElement hfElement = (HFElement)reportHF.getLeftList().get(i);
						if(hfElement instanceof FormulaHFElement){
							dealWithFormulaHFElement((FormulaHFElement)hfElement);
						}
					}
					//center
					for (int i = 0; i < reportHF.getCenterList().size(); i++) {
						HFElement hfElement = (HFElement)reportHF.getCenterList().get(i);
						if(hfElement instanceof FormulaHFElement){
							dealWithFormulaHFElement((FormulaHFElement)hfElement);
						}
					}
					//right
					for (int i = 0; i < reportHF.getRightList().size(); i++) {
						HFElement hfElement = (HFElement)reportHF.getRightList().get(i);
						if(hfElement instanceof FormulaHFElement){
							dealWithFormulaHFElement((FormulaHFElement)hfElement);
						}
					}
				}
				//再处理报表页脚
				if(res_report.getFooter(reportPageType) != null){
					ReportHF reportHF = res_report.getFooter(reportPageType);
					//left
					for (int i = 0; i < reportHF.getLeftList().size(); i++) {
						HFElement hfElement = (HFElement)reportHF.getLeftList().get(i);
						if(hfElement instanceof FormulaHFElement){
							dealWithFormulaHFElement((FormulaHFElement)hfElement);
						}
					}
					//center
					for (int i = 0; i < reportHF.getCenterList().size(); i++) {
						HFElement hfElement = (HFElement)reportHF.getCenterList().get(i);
						if(hfElement instanceof FormulaHFElement){
							dealWithFormulaHFElement((FormulaHFElement)hfElement);
						}
					}
					//right
					for (int i = 0; i < reportHF.getRightList().size(); i++) {
						HFElement hfElement = (HFElement)reportHF.getRightList().get(i);
						if(hfElement instanceof FormulaHFElement){
							dealWithFormulaHFElement((FormulaHFElement)hfElement);
						}
					}
				}
			}
		}
		
		/**
		 * The content is evaluated without a leading '='. On failure the result stays an empty
		 * string, which becomes the text. A null result leaves the element's text unchanged.
		 */
		private void dealWithFormulaHFElement(FormulaHFElement formulaHFElement){
			if(formulaHFElement == null){
				return ;
			}
			String content = formulaHFElement.getFormulaContent();
			if(content.startsWith("=")){
			     content = content.substring(1);
			}
				
			Object result = "" ;
			try {
				result = calculator.eval(content);
			} catch (Exception e) {
				String message = "error happens at calculating Report Header\n"
						+ "formula expression is "
						+ content
						+ "\nerror message is " + e.getMessage();
				FRContext.getLogger().log(Level.WARNING, message);
				e.printStackTrace();
			}
			if (result != null) {
				formulaHFElement.setText(result.toString());
			}
		}
		
		/**
		 * Direction 0 folds a block of rows into side-by-side column groups, and direction 1 folds
		 * a block of columns into stacked row groups. Direction 2, or no attribute, leaves the
		 * sheet unchanged.
		 */
		private WorkSheet makeColumnBreak(WorkSheet res_report) {
			if(res_report.getWorkSheetAttr() != null && res_report.getWorkSheetAttr().getDirection() != 2) {
				WorkSheetAttr workSheetAttr = res_report.getWorkSheetAttr();
				int startIndex = -1;
				int endIndex = -1;
				IntList copyInts = new IntList();
				int divideCount = -1;
				
				//拓展竖向分栏
				if(workSheetAttr.getDirection() == 0) {
					// Indexes to copy are one-based source rows, and each maps to every result row
					// copied from it. Those rows repeat once per group instead of appearing once.
					if(workSheetAttr.getIndexsToCopy().length() > 0){
						IntList originList = IntList.toIntListDecimal(workSheetAttr.getIndexsToCopy(), ',');
						for(int i = 0; i < originList.size(); i++){
							if(originList.get(i) > 0){
								for(int k = originList.get(i) - 1, len = rows.size(); k < len; k ++) {
									BoxR boxR = (BoxR) rows.get(k);
									if(boxR.oi == originList.get(i) - 1) {
										copyInts.add(boxR.i);
									}
								}
							}
						}
					}
					// The start becomes the first copy of the start row and the end the last copy
					// of the end row. Without them the whole sheet is folded.
					if(workSheetAttr.getStartIndex() > -1){
						startIndex = fresh_row_index(workSheetAttr.getStartIndex(), true);
					}else{
						startIndex = 0;
					}
					if(workSheetAttr.getEndIndex() > -1){
						endIndex = fresh_row_index(workSheetAttr.getEndIndex(), false);
					}else{
						endIndex = res_report.getRowCount() - 1;
					}	
	
					int lastColumn = res_report.getColumnCount();
					// divideCount is the number of rows per group: the maximum count when set,
					// otherwise derived from the group count. Example: rows 0 to 19 with count 3
					// give 19/3+1=7 rows per group and 19/7+1=3 groups.
					if(workSheetAttr.getMaxCount() > 0){
						divideCount = workSheetAttr.getMaxCount();
					}else if(workSheetAttr.getCount() > 0){
						divideCount = (endIndex - startIndex)/workSheetAttr.getCount() + 1;
					}
					int length = (endIndex - startIndex)/divideCount + 1;
					if(divideCount > 0){
						WorkSheet newSheet;
						try {
							newSheet = res_report.cloneWithoutCell();
						} catch (CloneNotSupportedException ce) {
							newSheet = new WorkSheet();
							FRContext.getLogger().log(Level.WARNING, ce.getMessage(), ce);
						}
						// Each extra group repeats the sheet's column widths one block of
						// lastColumn columns further right.
						for(int c = 1; c < length; c ++) {
							for(int i = 0; i < lastColumn; i ++){
								newSheet.setColumnWidth(i + c * lastColumn, res_report.getColumnWidth(i));
							}
						}
						
						Iterator ceIt = res_report.cellIterator();
						while(ceIt.hasNext()) {
							CellElement ce = (CellElement) ceIt.next();
							
							// Rows above the block are kept once, or repeated across every group
							// when listed to copy.
							if(ce.getRow() < startIndex){
								if(copyInts.contain(ce.getRow())){
									for(int k =  0; k < length; k ++){
										CellElement tmpCell = ce.deriveCellElement(ce.getColumn() + k * lastColumn, ce.getRow()); 
										newSheet.addCellElement(tmpCell);
									}
								}else{
									newSheet.addCellElement(ce);
								}
							}
							// A row r in the block goes to group (r-start)/divideCount at row
							// start+(r-start)%divideCount. Example: with start 2 and 7 rows per
							// group, row 16 lands in group 2, two blocks to the right, at row 2.
							if(ce.getRow() >= startIndex && ce.getRow() <= endIndex){
	                            CellElement tmpCell = ce.deriveCellElement(ce.getColumn() + (ce.getRow() - startIndex)/divideCount * lastColumn, 
	                                startIndex + (ce.getRow() - startIndex) % divideCount);
	                            newSheet.addCellElement(tmpCell);
							}
							// Rows below the block move up to follow the folded block directly,
							// keeping their heights and their repeat-per-group rule.
							if(ce.getRow() > endIndex){
								newSheet.setRowHeight(ce.getRow() - endIndex - 1 + startIndex + divideCount, res_report.getRowHeight(ce.getRow()));
								if(copyInts.contain(ce.getRow())){
									for(int k =  0; k < length; k ++){
										CellElement tmpCell = ce.deriveCellElement(ce.getColumn() + k * lastColumn, ce.getRow() - endIndex - 1 + startIndex + divideCount);
										newSheet.addCellElement(tmpCell);
									}
								}else{
									CellElement tmpCell = ce.deriveCellElement(ce.getColumn(), ce.getRow() - endIndex - 1 + startIndex + divideCount); 
									newSheet.addCellElement(tmpCell);
								}
							}
						}
						// A short last group is padded, when blanks are shown, with valueless
						// copies of the block's last-row cells. Example: 20 rows at 7 per group
						// leave 20%7=6, so slot 6 of the last group is filled.
						if((endIndex - startIndex + 1) % divideCount != 0){
							if(workSheetAttr.isShowBlank()){
								for(int c = 0; c < lastColumn; c ++) {
									CellElement exampleCell;
									try {
										if(res_report.getCellElement(c,endIndex) == null){
											continue;
										}
										exampleCell = (CellElement) res_report.getCellElement(c,endIndex).clone();
										exampleCell.setValue(null);
									} catch (CloneNotSupportedException ce) {
										exampleCell = new CellElement();
										FRContext.getLogger().log(Level.WARNING, ce.getMessage(), ce);
									}
	
									for(int i = (endIndex - startIndex + 1) % divideCount; i < divideCount; i ++){
										newSheet.addCellElement(exampleCell.deriveCellElement(c + (length - 1) * lastColumn, i + startIndex));
									}
								}
							}
						}
						res_report = newSheet;
					}
				}else if(workSheetAttr.getDirection() == 1){
					if(workSheetAttr.getIndexsToCopy().length() > 0){
						IntList originList = IntList.toIntListDecimal(workSheetAttr.getIndexsToCopy(), ',');
						for(int i = 0; i < originList.size(); i++){
							if(originList.get(i) > 0){
								for(int k = originList.get(i) - 1, len = columns.size(); k < len; k ++) {
									BoxC boxC = (BoxC) columns.get(k);
									if(boxC.oi == originList.get(i) - 1) {
										copyInts.add(boxC.i);
									}
								}
							}
						}	
					}
					
					
					if(workSheetAttr.getStartIndex() > -1){
						startIndex = fresh_column_index(workSheetAttr.getStartIndex(), true);
					}else{
						startIndex = 0;
					}
					if(workSheetAttr.getEndIndex() > -1){
						endIndex = fresh_column_index(workSheetAttr.getEndIndex(), false);
					}else{
						endIndex = res_report.getColumnCount() - 1;
					}	
	
					// lastRow is the band height; each band sits lastRow rows below the previous
					// one.
					int lastRow = res_report.getRowCount();
					if(workSheetAttr.getMaxCount() > 0){
						divideCount = workSheetAttr.getMaxCount();
					}else if(workSheetAttr.getCount() > 0){
						divideCount = (endIndex - startIndex)/workSheetAttr.getCount() + 1;
					}
					int length = (endIndex - startIndex)/divideCount + 1;
					if(divideCount > 0){
						WorkSheet newSheet;
						try {
							newSheet = res_report.cloneWithoutCell();
						} catch (CloneNotSupportedException ce) {
							newSheet = new WorkSheet();
							FRContext.getLogger().log(Level.WARNING, ce.getMessage(), ce);
						}
						for(int c = 1; c < length; c ++) {
							for(int i = 0; i < lastRow; i ++){
								newSheet.setRowHeight(i + c * lastRow, res_report.getRowHeight(i));
							}
						}	
						
						Iterator ceIt = res_report.cellIterator();
						while(ceIt.hasNext()) {
							CellElement ce = (CellElement) ceIt.next();
							
							if(ce.getColumn() < startIndex){
								if(copyInts.contain(ce.getColumn())){
									for(int k =  0; k < length; k ++){
										CellElement tmpCell = ce.deriveCellElement(ce.getColumn(), ce.getRow() + k * lastRow); 
										newSheet.addCellElement(tmpCell);
									}
								}else{
									newSheet.addCellElement(ce);
								}
							}
							// A column c in the block goes to column start+(c-start)%divideCount
							// in band (c-start)/divideCount.
							if(ce.getColumn() >= startIndex && ce.getColumn() <= endIndex){
	                          CellElement tmpCell = ce.deriveCellElement(startIndex + (ce.getColumn() - startIndex)%divideCount ,
	                              ce.getRow() + (ce.getColumn() - startIndex)/divideCount * lastRow);
	                          newSheet.addCellElement(tmpCell);
								
								
							}
							// Columns after the block move left to follow the folded block,
							// keeping their widths.
							if(ce.getColumn() > endIndex){
								newSheet.setColumnWidth(ce.getColumn() - endIndex + startIndex - 1 + divideCount, res_report.getColumnWidth(ce.getColumn()));
								if(copyInts.contain(ce.getColumn())){
									for(int k =  0; k < length; k ++){
										CellElement tmpCell = ce.deriveCellElement(ce.getColumn() - endIndex + startIndex - 1 + divideCount, ce.getRow() + k * lastRow); 
										newSheet.addCellElement(tmpCell);
									}
								}else{
									CellElement tmpCell = ce.deriveCellElement(ce.getColumn() - endIndex + startIndex - 1 + divideCount, ce.getRow());
									newSheet.addCellElement(tmpCell);
								}
							}
						}	
						// A short last band is padded, when blanks are shown, with valueless
						// copies of the block's last-column cells.
						if((endIndex - startIndex + 1) % divideCount != 0){
							if(workSheetAttr.isShowBlank()){
								for(int c = 0; c < lastRow; c ++) {
									CellElement exampleCell;
									try {
										if(res_report.getCellElement(endIndex,c) == null){
											continue;
										}
										exampleCell = (CellElement) res_report.getCellElement(endIndex,c).clone();
										exampleCell.setValue(null);
									} catch (CloneNotSupportedException ce) {
										exampleCell = new CellElement();
										FRContext.getLogger().log(Level.WARNING, ce.getMessage(), ce);
									}
	
									for(int i = (endIndex - startIndex + 1) % divideCount; i < divideCount; i ++){
										newSheet.addCellElement(exampleCell.deriveCellElement(i + startIndex, c + (length - 1) * lastRow));
									}
								}
							}
						}
						res_report = newSheet;
					}
				}
			}
			
			return res_report;
		}

		/**
		 * Convert the boxes to a 2D array and return the array.
		 */
		private Box[][] to2D() {
			// Indexed [current row][current column]. Unplaced positions stay null, and a later box
			// at the same position replaces an earlier one.
			Box[][] box2d = new Box[rows.size()][columns.size()];
			int rlen = rows.size();
			for (int ri = 0; ri < rlen; ri++) {
				BoxR boxr = (BoxR) rows.get(ri);
				List box_list = boxr.box_list;
				for (int i = 0, len = box_list.size(); i < len; i++) {
					Box box = (Box) box_list.get(i);
					box2d[boxr.i][box.box_column.i] = box;
				}
			}
			return box2d;
		}

		/**
		 * @return according to the original row index, the first (isFirst) or
		 *         last new row index.
		 */
		private int fresh_row_index(int rowIndex, boolean isFirst) {
			// The scan starts at rowIndex because a row can only move down. isFirst returns its
			// first copy, otherwise its last. A row with no copy returns its own index, and
			// negative input is returned as is.
			if(rowIndex < 0){
				return rowIndex;
			}
			int new_index = rowIndex;
			for(int i = rowIndex, len = rows.size(); i < len; i ++) {
				BoxR boxR = (BoxR) rows.get(i);
				if(boxR.oi == rowIndex) {
					new_index = boxR.i;
					if(isFirst)
						break;
				}
			}
			return  new_index;
		}
		
		/**
		 * Column counterpart of fresh_row_index. Example: source column 2 copied to grid columns 4
		 * and 7 gives 4 for first and 7 for last.
		 */
		private int fresh_column_index(int columnIndex, boolean isFirst) {
			if(columnIndex < 0){
				return columnIndex;
			}
			int new_index = columnIndex;
			for(int i = columnIndex, len = columns.size(); i < len; i ++) {
				BoxC boxC = (BoxC) columns.get(i);
				if(boxC.oi == columnIndex) {
					new_index = boxC.i;
					if(isFirst)
						break;
				}
			}
			return  new_index;
		}

      /**
       * 把box转化为cellelement
       *
       * @param box         box
       * @param width       宽度
       * @param height      高度
       * @param extendable2D 可扩展数组
       * @param box2d       box2d
       */
      private CellElement box2CellElement(Box box, Box[][] box2d, byte[][] extendable2D, int height, int width, boolean removeFormAttr) {
         // Spans are recomputed. With flag 0 or 1 the box grows down over following empty grid
         // rows while they copy rows inside the source cell's span; with flag 0 or 2 it grows
         // right the same way. Example: a cell spanning rows 2 to 3 followed by empty copies of 3
         // then 2 gets row span 2.
         if (box == null) {
            return null;
         }
         int box_rowspan = box.getRowSpan();
         int box_columnspan = box.getColumnSpan();
         int start_row = box.box_row.oi;
         int end_row = start_row + box_rowspan - 1;
         int start_column = box.box_column.oi;
         int end_column = start_column + box_columnspan - 1;
         // The growth stops at the first occupied position or the first row copied from outside
         // the source span. A copied block never merges into the next copy.
         if (extendable2D[start_row][start_column] == 0 || extendable2D[start_row][start_column] == 1) {
            int rowspan = 1;
            int box_column = box.box_column.i;
            for (int i = box.box_row.i + 1; i < height; i++) {
               if (box2d[i][box_column] != null) {
                  break;
               }
               BoxR boxr = (BoxR) rows.get(i);
               if (boxr.oi > end_row || boxr.oi < start_row) {
                  break;
               }
               rowspan++;
            }
            box_rowspan = rowspan;
         }
         // Other flag values keep the source span unchanged on that axis.
         if (extendable2D[start_row][start_column] == 0 || extendable2D[start_row][start_column] == 2) {
            int columnspan = 1;
            int box_row = box.box_row.i;
            for (int i = box.box_column.i + 1; i < width; i++) {
               if (box2d[box_row][i] != null) {
                  break;
               }
               BoxC boxc = (BoxC) columns.get(i);
               if (boxc.oi > end_column || boxc.oi < start_column) {
                  break;
               }
               columnspan++;
            }
            box_columnspan = columnspan;
         }
         // The value is read before the cell is built, and a chart is recomputed with this box's
         // data context.
         Object cv = box.cc_box_cv();
         CellElement baseCellElement = box.baseCellElement(box_columnspan, box_rowspan);
         if (cv instanceof ChartPainter) {
            cv = dealWithChartPainter(box, (ChartPainter) cv);
         }
         baseCellElement.setValue(cv);
         // Plain output drops expand and write attributes from the result cell.
         if (removeFormAttr) {
            baseCellElement.setCellExpandAttr(null);
            baseCellElement.setCellWriteAttr(null);
         }
         // 重设Present: 源单元格的公式按新位置重新生成
         Present present = baseCellElement.getPresent();
         // A formula present of the source cell is rewritten for the result cell's position, with
         // any number of leading '=' removed first.
         if (present instanceof FormulaPresent) {
            CellElement source_ce = box.location_tar().be_from.get_ce_from();
            present = source_ce.getPresent();
            if (present instanceof FormulaPresent) {
               String formulaContent = ((FormulaPresent) present).getFormulaContent();
               while (formulaContent.startsWith("=")) {
                  formulaContent = formulaContent.substring(1);
               }
               baseCellElement.setPresent(new FormulaPresent(calculator.exStatement(ColumnRow.valueOf(baseCellElement.getColumn(), baseCellElement.getRow()), formulaContent)));
            }
         }
         return baseCellElement;
      }

      /**
       * 单元格后处理
       *
       * @param ce 需要处理的单元格
       */
      private void postfix(CellElement ce) {
         // Highlights are evaluated at the cell's position and applied when they match, then
         // removed so they are not applied again.
         if (ce == null) {
            return;
         }
         HighlightGroup highlightGroup = ce.getHighlightGroup();
         if (highlightGroup != null) {
            calculator.setCurrentColumnRow(ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
            for (int ii = 0; ii < highlightGroup.size(); ii++) {
               Highlight highlight = highlightGroup.getHighlight(ii);
               if (highlight.eval(ce, calculator)) {
                  highlight.action(ce, calculator);
               }
            }
            ce.setHighlightGroup(null);
         }
         // Hyperlink parameters of type 10 take the cell's value, and type 7 parameters hold a
         // Formula whose result is computed at this cell.
         if (ce.getNameHyperlinkGroup() != null) {
            calculator.setCurrentColumnRow(ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
            NameJavaScriptGroup g = ce.getNameHyperlinkGroup();
            for (int i = 0; i < g.size(); i++) {
               JavaScript javaScript = g.getNameHyperlink(i).getJavaScript();
               Parameter[] parameters = null;
               if (javaScript instanceof ReportletHyperlink) {
                  parameters = ((ReportletHyperlink) javaScript).getParameters();
               } else if (javaScript instanceof WebHyperlink) {
                  parameters = ((WebHyperlink) javaScript).getParameters();
               }
               if (parameters != null) {
                  for (int pi = 0; pi < parameters.length; pi++) {
                     Parameter reportletParameter = parameters[pi];
                     int type = reportletParameter.getType();
                     if (type == 10) {
                        reportletParameter.setValue(ce.getValue());
                     } else if (type == 7) {
                        Formula reportletFormula = (Formula) reportletParameter.getValue();
                        reportletFormula.setResult(ScriptUtils.executeFormula(calculator, reportletFormula, ColumnRow.valueOf(ce.getColumn(), ce.getRow())));
                     }
                  }
               }
            }
         }
      }
    }

    private static final class DyRectCEList {

        /**
         * CEs placed at this position, in BE order.
         */
        List ce_list;

        /**
         * Where the BE lands. Holding BoxC and BoxR references keeps positions in step with
         * insertions until to_static freezes them.
         */
        BoxC column;
        BoxR row;

        /**
         * Corners of the family rectangle, translated relative to the BE's parents; banding uses
         * them.
         */
        BoxC gen_left;
        BoxR gen_top;

        BoxC gen_right;
        BoxR gen_bottom;

        DyRectCEList(BoxC column, BoxR row,
                     BoxC gen_left, BoxR gen_top,
                     BoxC gen_right, BoxR gen_bottom) {
            this.column = column;
            this.row = row;
            this.gen_left = gen_left;
            this.gen_right = gen_right;
            this.gen_top = gen_top;
            this.gen_bottom = gen_bottom;
        }

        /**
         * The list is created on the first push, sized to that first array.
         */
        private void push_ce_array(CE[] ce_array) {
            if (this.ce_list == null) {
                this.ce_list = new ArrayList(ce_array.length);
            }
            this.ce_list.addAll(Arrays.asList(ce_array));
        }

        /**
         * Freezes the current indices; rows inserted afterwards are not reflected.
         */
        private StaticCEList to_static() {
            StaticCEList res = new StaticCEList();
            res.ce_list = this.ce_list;
            res.column = this.column.i;
            res.row = this.row.i;
            res.gen_left = this.gen_left.i;
            res.gen_right = this.gen_right.i;
            res.gen_top = this.gen_top.i;
            res.gen_bottom = this.gen_bottom.i;
            return res;
        }

        public String toString() {
            return new StringBuffer()
                    .append(ce_list.size())
                    .append("*[")
                    .append(this.column.i)
                    .append(",")
                    .append(this.row.i)
                    .append(",")
                    .append("]")
                    .append("\u2605")
                    .append("[")
                    .append(this.gen_left.i)
                    .append(",")
                    .append(this.gen_top.i)
                    .append(",")
                    .append(this.gen_right.i)
                    .append(",")
                    .append(this.gen_bottom.i)
                    .append("]")
                    .toString();
        }
    }

    /**
     * 同一个源单元格生成的所有BE
     */
    private static class BEB {

        /**
         * Table data the cell's BEs read rows from, set by DSColumns and data-set functions.
         * cc_ce_source compares it by identity.
         */
        TableData sourceTableData;
        BE[] be_array;

        CellElement ce_from;

        /**
         * Each BE gets its beb link before the array is stored.
         */
        BEB(BE[] be_array, CellElement ce_from) {
            for (int i = 0; i < be_array.length; i++) {
                be_array[i].beb = this;
            }
            this.set_be_array(be_array);
            this.ce_from = ce_from;
        }

        /**
         * Appends a BE and links it back, growing a null array to one slot.
         */
        private void add_more_be(BE be) {
            if (be == null) {
                return;
            }
            if (this.be_array == null) {
                this.be_array = new BE[1];
            } else {
                BE[] old_be_array = this.be_array;
                this.be_array = new BE[old_be_array.length + 1];
                System.arraycopy(old_be_array, 0, this.be_array, 0, old_be_array.length);
            }
            this.be_array[this.be_array.length - 1] = be;
            be.beb = this;
        }

        private ColumnRow columnrow_from() {
            return ColumnRow.valueOf(this.ce_from.getColumn(), this.ce_from.getRow());
        }

        private BE[] get_be_array() {
            return be_array;
        }

        private void set_be_array(BE[] be_array) {
            this.be_array = be_array;
        }

        public String toString() {
            return "BEB[" + this.columnrow_from() + ":" + (this.be_array == null ? 0 : this.be_array.length) + "]";
        }
    }

    /**
     * 维护BE与其子BE的关系
     */
    private static final class BE_BESet_M {

        private Map relations = new HashMap();

        /**
         * All descendants, gathered recursively; each call builds a new set, and a BE with no sons
         * gives an empty one.
         */
        private Set posterity(BE current_be) {
            Set posterity = new HashSet();
            Set son_set = (Set) relations.get(current_be);
            if (son_set == null) {
                return posterity;
            }
            posterity.addAll(son_set);
            Iterator sonIt = son_set.iterator();
            while (sonIt.hasNext()) {
                posterity.addAll(posterity((BE) sonIt.next()));
            }
            return posterity;
        }

        /**
         * A null parent is ignored; sets drop a repeated son.
         */
        private void push_son(BE key, BE son) {
            if (key == null) {
                return;
            }
            Set son_set = (Set) relations.get(key);
            if (son_set == null) {
                son_set = new HashSet();
                relations.put(key, son_set);
            }
            son_set.add(son);
        }

        private void delete_sons(BE key) {
            if (key == null) {
                return;
            }
            relations.remove(key);
        }

        private void remove_son_be(BE key, BE son_be) {
            if (key == null) {
                return;
            }
            Set son_set = (Set) relations.get(key);
            if (son_set != null) {
                son_set.remove(son_be);
            }
        }
    }

    /**
     * Rows the BE carries for target, otherwise the left parent's, then the up parent's. null
     * means none was found. The BE is cast to BE_Extend, so a plain BE must not be passed.
     */
    private int[] resolveBETableData(BE be, TableData target) {
        if (be == null) {
            return new int[0];
        }
        if (((BE_Extend) be).beb.sourceTableData == target) {
            return ((BE_Extend) be).rows;
        } else {
            int[] res = resolveCETableData((CE) be.left, target);
            if (res == null) {
                res = resolveCETableData((CE) be.up, target);
            }
            return res;
        }
    }

    /**
     * Only CE_Extends carry rows; any other CE gives null.
     */
    private int[] resolveCETableData(CE ce, TableData target) {
        if (!(ce instanceof CE_Extend)) {
            return null;
        } else if (ce.be_from.beb.sourceTableData == target) {
            return ((CE_Extend) ce).rows;
        } else {
            return resolveBETableData(ce.be_from, target);
        }
    }

    /**
     * 根据从base一个格子，推导到跟踪格子。
     */
    private CE[] resolveBoxColumnRow(Box baseBox, ColumnRow tarColumnRow) {
        // The context is the path of the CE at baseBox. Without a box, the map is empty and every
        // CE of the target is returned.
        Map columnrow_index_map = new HashMap();
        if (baseBox != null) {
            CE location_ce = baseBox.location_tar();
            if (location_ce != null) {
                cc_ce_location(location_ce, columnrow_index_map);
            }
        }
        return resolveColumnRow(tarColumnRow, columnrow_index_map);
    }

    /**
     * 相应扩展表的删除
     * @param ce_array 内部单元格数组
     * @return 标志表示是否被删除
     */
    private static boolean isDeleted_of_ce_array(CE[] ce_array) {
        // True when any CE's result cell carries the DEL attribute that deleteBox sets. An empty
        // or null array gives false.
        int len = ce_array == null ? 0 : ce_array.length;
        for (int i = 0; i < len; i++) {
            if (Boolean.TRUE.equals(ce_array[i].box.cellElement.getAttribute(CellElementAttribute.DEL))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据base 单元格所在的box, 去获取目标格子对应的box
     * @param baseBox   基准单元格所在的box
     * @param tarColumnRow 目标单元格所在的Column，Row
     * @return 对应的box数组
     */
    private Box[] resolveBoxColumnRowBoxArray(Box baseBox, ColumnRow tarColumnRow) {
        // Same resolution as resolveBoxColumnRow, reduced to the distinct boxes the CEs were
        // placed in.
        Map columnrow_index_map = new HashMap();
        if (baseBox != null) {
            CE location_ce = baseBox.location_tar();
            if (location_ce != null) {
                cc_ce_location(location_ce, columnrow_index_map);
            }
        }
        CE[] ce_array = resolveColumnRow(tarColumnRow, columnrow_index_map);

        Set box_set = new HashSet();
        for (int i = 0; i < ce_array.length; i++) {
            box_set.add(ce_array[i].box);
        }
        return (Box[]) box_set.toArray(new Box[box_set.size()]);
    }

   /**
    * BoxCE类
    */
   private static final class BoxCE extends Box {
      /**
       * The single CE placed in this box.
       */
      CE ce;

      /**
       * The CE is linked back to its box, which ex_tool, cc_ce_source callers and the Form methods
       * rely on.
       */
      BoxCE(CE ce, BoxR box_row, BoxC box_column) {
         super(box_row, box_column);
         this.ce = ce;
         ce.box = this;
      }

      /**
       * The span comes from the source cell; box2CellElement may recompute it.
       */
      public int getColumnSpan() {
         CellElement source = ce.be_from.get_ce_from();
         return source.getColumnSpan();
      }

      public int getRowSpan() {
         CellElement source = ce.be_from.get_ce_from();
         return source.getRowSpan();
      }

      public CE location_tar() {
         return ce;
      }

      /**
       * The result cell is a clone of the source cell at the box's current position, and it is
       * kept in cellElement for later lookups.
       */
      public CellElement baseCellElement(int columnSpan, int rowSpan) {
         CellElement source = ce.be_from.get_ce_from();
         try {
            cellElement = source.clone(box_column.i, box_row.i, columnSpan, rowSpan);
         } catch (CloneNotSupportedException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            cellElement = new CellElement(box_column.i, box_row.i, columnSpan, rowSpan, null);
         }
         return cellElement;
      }

      /**
       * Until the result cell exists, the CE's computed value is used.
       */
      public Object cc_box_cv() {
         Object cv;
         if (cellElement != null) {
            cv = cellElement.getValue();   // 如果cellElement已生成,那就按它取值
         } else {
            cv = ce.obj;                      // 如果cellElement未生成,那就取CE的实际值
         }
         return cv;
      }
   }

   /**
    * BoxCES类
    */
   private static final class BoxCES extends Box {
      /**
       * Several CEs that share one position in a non-expanding cell.
       */
      CE[] ce_array;

      BoxCES(CE[] ce_array, BoxR box_row, BoxC box_column) {
         super(box_row, box_column);
         this.ce_array = ce_array;
         for (int i = 0; i < ce_array.length; i++) {
            ce_array[i].box = this;
         }
      }

      /**
       * The first CE decides span, source cell and location.
       */
      public int getColumnSpan() {
         CellElement source = ce_array[0].be_from.get_ce_from();
         return source.getColumnSpan();
      }

      public int getRowSpan() {
         CellElement source = ce_array[0].be_from.get_ce_from();
         return source.getRowSpan();
      }

      public CE location_tar() {
         return ce_array[0];
      }

      public CellElement baseCellElement(int columnSpan, int rowSpan) {
         CellElement source = ce_array[0].be_from.get_ce_from();

         try {
            cellElement = source.clone(box_column.i, box_row.i, columnSpan, rowSpan);
         } catch (CloneNotSupportedException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            cellElement = new CellElement(box_column.i, box_row.i, columnSpan, rowSpan, null);
         }
         return cellElement;
      }

      /**
       * Before the result cell exists, the value is the CEs' values folded with Formulas kept,
       * giving an array when there are several.
       */
      public Object cc_box_cv() {
         Object cv;
         if (cellElement != null) {
            cv = cellElement.getValue();   // 如果cellElement已生成,那就按它取值
         } else {
            cv = cv_of_ce_array(ce_array, true);
         }
         return cv;
      }
   }

   /**
    * BOXR类
    */
   private static final class BoxR {
      /**
       * Current and original row index, as for BoxC.
       */
      int i = 0;
      int oi = 0;
      /**
       * The shared empty list marks a row without boxes until the first add_box replaces it.
       */
      List box_list = Collections.EMPTY_LIST;
      /**
       * Cleared on every add so get_box re-sorts before searching.
       */
      boolean sorted = true;
      private static final Comparator box_list_sort_com = new Comparator() {
         public int compare(Object o1, Object o2) {
            Box box1 = (Box) o1;
            Box box2 = (Box) o2;
            return box1.getColumn() - box2.getColumn();
         }
      };
      private static final Comparator box_list_search_com = new Comparator() {
         public int compare(Object o1, Object o2) {
            Box box1 = (Box) o1;
            Integer i2 = (Integer) o2;
            return box1.getColumn() - i2.intValue();
         }
      };

      BoxR(int oi, int i) {
         this.oi = oi;
         this.i = i;
      }

      /**
       * Appends unsorted; sorting waits for the next lookup.
       */
      private void add_box(Box box) {
         if (box_list == Collections.EMPTY_LIST) {
            box_list = new ArrayList();
         }
         box_list.add(box);
         this.sorted = false;
      }

      /**
       * Sorts by current column and binary-searches for it. With several boxes on one column, any
       * one of them may be returned.
       */
      private Box get_box(int c) {
         if (!sorted) {
            Collections.sort(box_list, box_list_sort_com);
            sorted = true;
         }
         int i = Collections.binarySearch(box_list, new Integer(c), box_list_search_com);
         if (i >= 0) {
            return (Box) box_list.get(i);
         } else {
            return null;
         }
      }

      public String toString() {
         return new StringBuffer().append("ROW:[").append(oi).append("->").append(i).append("]").toString();
      }
   }

   /**
    * Wraps the sheet's name space and adds cell and data-set resolution.
    */
   private class LNS extends AbstractNameSpace {
      private NameSpace parent;

      LNS(NameSpace parent) {
         this.parent = parent;
      }

      /**
       * The parent's functions win; the base class is asked only when the parent has none.
       */
      public Function getMethod(Object var, Calculator calculator) {
         Function fn = parent == null ? null : parent.getMethod(var, calculator);
         return fn == null ? super.getMethod(var, calculator) : fn;
      }

      /**
       * Order: the parent name space, then the reference kinds below, then the '$' name form, then
       * the base lookup. The first non-null answer wins.
       */
      public Object getVariable(Object var, Calculator calculator) {
         Object result = null;

         if (parent != null) {
            result = parent.getVariable(var, calculator);
         }

         if (result != null) {
            return result;
         }


         // Ranges and plain positions give the values of the CEs resolved relative to the current
         // context, folded to a single value or an array with Formulas replaced by results.
         if (var instanceof ColumnRowRange) {
            result = cv_of_ce_array(resolveColumnRowRange((ColumnRowRange) var), false);
         } else if (var instanceof DatasetFunctionCall) {
            result = resolveDatasetFunction((DatasetFunctionCall) var);
         } else if (var instanceof CRAddress) {
            result = resolveCRAddress((CRAddress) var);
         } else if (var instanceof ColumnRow) {
            result = cv_of_ce_array(resolveColumnRowValue((ColumnRow) var), false);
         } else if (var instanceof AnDSColumn) {
            result = resolveAnDSColumn(((AnDSColumn) var).getDsName(), ((AnDSColumn) var).getColumn());
         }

         if (result != null) {
            return result;
         }

         String name = var instanceof String ? (String) var : null;
         return resolveName(name, calculator);
      }

      private Object resolveName(String varName, Calculator calculator) {
         if (varName == null) {
            return null;
         }

         // A name like "$A1" (a '$', letters, then digits) is first resolved as the parent cell's
         // value; when none is found it falls through to the normal name lookup. substring(1)
         // drops the '$'.
         if (varName.matches("\\$[\\w&&\\D]+\\d+")) {
            // A null parent value falls through to the ordinary lookup of the same name.
            Object parentValue = resolveCRValue(ColumnRow.valueOf(varName.substring(1)), calculator);
            if (parentValue != null) {
               return parentValue;
            }
         }
         return super.getVariable(varName, calculator);
      }
   }

    /**
     * 填报表单,对报表的数据校验进行检查
     */
    private final class Form extends PackedReport implements FormReport {
      /**
       * The fill-in form built from an executed report, exposing checks, appends, deletes and
       * database rows over the expanded layout.
       */
      private static final long serialVersionUID = 8353851335987088512L;

      /**
       * 重新定义表单
       *
       * @param packee 对应的packee
       */
      public Form(Report packee) {
         super(packee);
      }

      /**
       * 解析结果单元字符串
       *
       * @param relatedCRS 行列对
       * @return 返回二维字符数组
       */
      private String[][] resolveResultCRString(ColumnRow[] relatedCRS) {
         // The base cell is the referenced cell with the most CEs, ties going to the later one.
         // Each of its boxes forms a result row in which every other reference is resolved
         // relative to that box.
         if (relatedCRS == null || relatedCRS.length == 0) {
            return new String[0][0];
         }

         //判断一个基准格子
         List base_ce_list = null;
         // baseIndex marks which column of each result row holds the base box's own position.
         int baseIndex = 0;

         int len = relatedCRS.length;
         for (int i = 0; i < len; i++) {
            ColumnRow columnRow = relatedCRS[i];
            List ce_list = cc_ce_array_all(columnRow, 0);
            if (base_ce_list == null) {
               base_ce_list = ce_list;
               baseIndex = i;
            } // size大的优先
            else if (base_ce_list.size() <= ce_list.size()) {
               base_ce_list = ce_list;
               baseIndex = i;
            }
         }

         // Each box is taken once even when several CEs share it.
         List base_box_list = new ArrayList();
         if (base_ce_list != null) {
            Set box_set = new HashSet();
            int len1 = base_ce_list.size();
            for (int i = 0; i < len1; i++) {
               Box ce_box = ((CE) base_ce_list.get(i)).box;
               if (!box_set.contains(ce_box)) {
                  base_box_list.add(ce_box);
                  box_set.add(ce_box);
               }
            }
         }
         String[][] result = new String[base_box_list.size()][relatedCRS.length];
         int len1 = base_box_list.size();
         for (int i = 0; i < len1; i++) {
            Box baseBox = (Box) base_box_list.get(i);
            if (baseBox != null) {
               // The calculator's position is set to the base box before the others are resolved.
               SE.this.calculator.setCurrentColumnRow(ColumnRow.valueOf(baseBox.getColumn(), baseBox.getRow()));
            }
            for (int k = 0; k < relatedCRS.length; k++) {
               if (baseIndex == k) { // 基准格子
                  result[i][k] = ColumnRow.valueOf(baseBox.getColumn(), baseBox.getRow()).toString();
               } else {
                  // No box gives an empty string, one box its position, and several a bracketed
                  // comma list.
                  Box[] boxs = resolveBoxColumnRowBoxArray(baseBox, relatedCRS[k]);
                  if (boxs.length == 0) {
                     result[i][k] = "";
                  } else if (boxs.length == 1) {
                     result[i][k] = ColumnRow.valueOf(boxs[0].getColumn(), boxs[0].getRow()).toString();
                  } else {
                     StringBuffer buffer = new StringBuffer();
                     buffer.append('[');
                     for (int t = 0; t < boxs.length; t++) {
                        if (t != 0) {
                           buffer.append(',');
                        }
                        buffer.append(ColumnRow.valueOf(boxs[t].getColumn(), boxs[t].getRow()).toString());
                     }
                     buffer.append(']');
                     result[i][k] = buffer.toString();
                  }
               }
            }
         }
         return result;
      }

      /**
       * 对报表中包含的数据校验参数进行校验
       *
       * @return 校验结果
       */
      public ValueVerifier[] checkValueVerifiers() {
         // Each verifier's expression is instantiated once per base box by replacing its
         // referenced positions, and each copy is evaluated against this form. No write attribute
         // or no verifiers give an empty array.
         ReportWriteAttr reportWriteAttr = getReportWriteAttr();
         if (reportWriteAttr == null || reportWriteAttr.getValueVerifierCount() == 0) {
            return new ValueVerifier[0];
         }
         List allVVList = new ArrayList();

         ValueVerifier valueVerifier;
         String content;
         String expression;

         List relatedColumnRowList;
         // A separate calculator over this form evaluates the rewritten expressions, while SE's
         // own calculator extracts the referenced cells.
         Calculator calculator = new Calculator(this);
         int dataVerifyCount = getReportWriteAttr().getValueVerifierCount();
         for (int i = 0; i < dataVerifyCount; i++) {
            valueVerifier = reportWriteAttr.getValueVerifier(i);
            // The expression is rebuilt from the verifier before any references are extracted.
            expression = ReportUtils.getNewExpression(valueVerifier);
            valueVerifier.getLeftExpression();
            valueVerifier.getRightExpression();
            content = expression;

            // Only the first '=' is removed.
            content = content.startsWith("=") ? content.substring(1) : content; // 去掉开头的"="
            relatedColumnRowList = new ArrayList();
            try {
               // A parse failure is logged and leaves the list empty, giving no result rows and so
               // no copies.
               relatedColumnRowList.addAll(Arrays.asList(SE.this.calculator.relatedColumnRowArray(content)));  // 从表达式中获得相关单元格
            } catch (ANTLRException e) {
               FRContext.getLogger().log(Level.WARNING, "ANTLRException", e);
            }
            final ColumnRow[] crs = (ColumnRow[]) relatedColumnRowList.toArray(new ColumnRow[relatedColumnRowList.size()]);
            String[][] result = resolveResultCRString(crs);
            // The expression is upper-cased first, then each source position is replaced textually
            // by its resolved position or list.
            String[] resultContent = new String[result.length];
            for (int k = 0; k < result.length; k++) {
               resultContent[k] = content.toUpperCase();
               for (int m = 0; m < crs.length; m++) {
                  resultContent[k] = Utils.replaceAllString(resultContent[k], crs[m].toString(), result[k][m]);
               }
            }
            for (int kk = 0; kk < resultContent.length; kk++) {
               try {
                  // A clone per instance keeps the source verifier unchanged. The result and both
                  // sides are evaluated, and the cells referenced by each side are recorded on
                  // sheet 0.
                  valueVerifier = (ValueVerifier) valueVerifier.clone();
                  valueVerifier.setExpression(resultContent[kk]);
                  valueVerifier.setResult(calculator.eval(valueVerifier.getExpression()));
                  valueVerifier.setLeftResult(calculator.eval(valueVerifier.getLeftExpression()));
                  ColumnRow[] columnRows = calculator.relatedColumnRowArray(valueVerifier.getLeftExpression());
                  if (columnRows != null && columnRows.length > 0) {
                     SheetColumnRow[] scrs = new SheetColumnRow[columnRows.length];
                     for (int j = 0; j < columnRows.length; j++) {
                        ColumnRow columnRow = columnRows[j];
                        scrs[j] = new SheetColumnRow(0, columnRow.getColumn(), columnRow.getRow());
                     }
                     valueVerifier.setLeftSheetColumnRows(scrs);
                  }

                  valueVerifier.setRightResult(calculator.eval(valueVerifier.getRightExpression()));
                  columnRows = calculator.relatedColumnRowArray(valueVerifier.getRightExpression());
                  if (columnRows != null && columnRows.length > 0) {
                     SheetColumnRow[] scrs = new SheetColumnRow[columnRows.length];
                     for (int j = 0; j < columnRows.length; j++) {
                        ColumnRow columnRow = columnRows[j];
                        scrs[j] = new SheetColumnRow(0, columnRow.getColumn(), columnRow.getRow());
                     }
                     valueVerifier.setRightSheetColumnRows(scrs);
                  }
                  // FALSE gives type 1 and TRUE type 0. An array gives type 0 unless any element
                  // is not TRUE, in which case it gives type 1. Anything else gives type 2.
                  if (Boolean.FALSE.equals(valueVerifier.getResult())) {
                     valueVerifier.setType(1);
                  } else if (Boolean.TRUE.equals(valueVerifier.getResult())) {
                     valueVerifier.setType(0);
                  } else if (valueVerifier.getResult() instanceof FArray) {
                     FArray resultArray = (FArray) valueVerifier.getResult();
                     valueVerifier.setType(0);
                     for (int k = 0; k < resultArray.length(); k++) {
                        if (!Boolean.TRUE.equals(resultArray.elementAt(k))) {
                           valueVerifier.setType(1);
                        }
                     }
                  } else {
                     valueVerifier.setType(2);    // 结果既非布尔也非数组
                  }
               } catch (Exception exp) {
                  // The type is set on the failing verifier, then a clone receives the message and
                  // is added.
                  try {
                     valueVerifier.setType(2);
                     valueVerifier = (ValueVerifier) valueVerifier.clone();
                     valueVerifier.setMessage(valueVerifier.getMessage() + "  Parse Error: " + exp.getMessage());
                     FRContext.getLogger().log(Level.WARNING, valueVerifier.getMessage() + "  Parse Error: " + exp.getMessage(), exp);
                  } catch (CloneNotSupportedException e) {
                     FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                  }
               }
               allVVList.add(valueVerifier);
            }
         }
         return (ValueVerifier[]) allVVList.toArray(new ValueVerifier[allVVList.size()]);
      }

        /**
         * 为数据库更新准备好要Update的数据.
         *
         * @return 更新或插入行的信息
         */
        public UpdateInsertRow[] dealWithUpdateInsertRow(UpdateInsertRow row) {
            // Collects the cells referenced by ColumnRow values and by formula text. The one with
            // most CEs, ties to the later, becomes the base. The row is cloned once per base box,
            // and each value is resolved relative to that box.
            List relatedColumnRowList = new ArrayList();
            int clen = row.getUpdateInsertDBColumnCount();
            for (int ci = 0; ci < clen; ci++) {
                UpdateInsertDBColumn column = row.getUpdateInsertDBColumn(ci);
                Object columnValue = column.getColumnValue();
                // 常量不需要处理
                if (columnValue instanceof ColumnRow) {
                    relatedColumnRowList.add(columnValue);
                } else if (columnValue instanceof Formula) {
                    Formula formula = (Formula) columnValue;
                    String exp = formula.getContent();
                    try {
                        relatedColumnRowList.addAll(Arrays.asList(calculator.relatedColumnRowArray(exp.substring(1))));
                    } catch (ANTLRException e) {
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    }
                } else if (columnValue instanceof String && ((String) columnValue).startsWith("=")) {
                    try {
                        relatedColumnRowList.addAll(Arrays.asList(calculator.relatedColumnRowArray(((String) columnValue).substring(1))));
                    } catch (ANTLRException e) {
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    }
                }
            }

            //找出哪个是基父格，将简单COLUMNROW转换为*[$A$14 : $A$21]的情况.
            List base_ce_list = null;
            // Each candidate forces its cell's CEs to be computed.
            int len = relatedColumnRowList.size();
            for (int i = 0; i < len; i++) {
                ColumnRow columnRow = (ColumnRow) relatedColumnRowList.get(i);
                List ce_list = cc_ce_array_all(columnRow, 0);
                if (base_ce_list == null || base_ce_list.size() <= ce_list.size()) {
                    base_ce_list = ce_list;
                }
            }


            List base_box_list = new ArrayList();
            if (base_ce_list != null) {
                Set box_set = new HashSet();
                int len1 = base_ce_list.size();
                for (int i = 0; i < len1; i++) {
                    Box ce_box = ((CE) base_ce_list.get(i)).box;
                    if (!box_set.contains(ce_box)) {
                        base_box_list.add(ce_box);
                        box_set.add(ce_box);
                    }
                }
            }

            List res_row_list = new ArrayList();
            // With no base boxes the row is still produced once, resolved without a box context.
            if (base_box_list.size() == 0) {
                base_box_list.add(null);
            }

            int len1 = base_box_list.size();
            for (int i = 0; i < len1; i++) {
                Box baseBox = (Box) base_box_list.get(i);
                if (baseBox != null) {
                    calculator.setCurrentColumnRow(ColumnRow.valueOf(baseBox.getColumn(), baseBox.getRow()));
                }
                UpdateInsertRow mod_row = row;
                try {
                    // If cloning fails, the same row object is modified and added.
                    mod_row = (UpdateInsertRow) row.clone();
                } catch (CloneNotSupportedException e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }

                int clen1 = mod_row.getUpdateInsertDBColumnCount();
                for (int ci = 0; ci < clen1; ci++) {
                    UpdateInsertDBColumn column = mod_row.getUpdateInsertDBColumn(ci);
                    Object columnValue = column.getColumnValue();
                    if (columnValue instanceof ColumnRow) {
                        ColumnRow cr = (ColumnRow) columnValue;
                        CE[] according_ce_array = resolveBoxColumnRow(baseBox, cr);

                        Object currentValue = cv_of_ce_array(according_ce_array, false);
                        boolean skip = false;
                        // 未修改的值在需要时跳过
                        for (int ai = 0; column.isSkipUnmodified() && ai < according_ce_array.length; ai++) {
                            // With skip-unmodified set, the value is wrapped in SKIP when any
                            // resolved result cell lacks an ORIGINAL attribute or holds one equal
                            // to the current value.
                            CE ace = according_ce_array[ai];
                            CellElement a_dest_ce = ace.dest_ce();
                            if (a_dest_ce != null) {
                                Object oValue = a_dest_ce.getAttribute(CellElementAttribute.ORIGINAL);
                                if (oValue == null || ComparatorUtils.equals(oValue, currentValue)) {
                                    skip = true;
                                    break;
                                }
                            }
                        }
                        // The resolved value replaces the reference.
                        column.setColumnValue(skip ? new UpdateInsertDBColumn.SKIP(currentValue) : currentValue);

                        // Each ColumnRow column sets the delete flag, so the last one decides it.
                        mod_row.setDoDelete(isDeleted_of_ce_array(according_ce_array));
                    } else if (columnValue instanceof Formula) {
                        Formula formula = (Formula) columnValue;
                        try {
                            column.setColumnValue(calculator.eval(formula.getContent().substring(1)));
                        } catch (UtilEvalError e) {
                            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                        }
                    } else if (columnValue instanceof String && ((String) columnValue).startsWith("=")) {
                        try {
                            column.setColumnValue(calculator.eval(((String) columnValue).substring(1)));
                        } catch (UtilEvalError e) {
                            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                        }
                    } else if (columnValue instanceof Parameter) {
                        // A Parameter takes its value from this request's parameter map when that
                        // map has a non-null value.
                        Parameter para = (Parameter) columnValue;
                        __setParameterValues(new Parameter[]{para});
                        column.setColumnValue(para.getValue());
                    }
                }
                res_row_list.add(mod_row);
            }
            return (UpdateInsertRow[]) res_row_list.toArray(new UpdateInsertRow[res_row_list.size()]);
        }

        /**
         * 在指定点进行append操作.
         */
        public void appendData(ColumnRow appendPoint) throws FormException {
            // The point must hold a placed box whose source cell has an expand attribute with a
            // direction other than 2, and whose result cell allows append. Otherwise a
            // FormException names the point.
            int col = appendPoint.getColumn();
            int row = appendPoint.getRow();
            Box parent_box = boxer2D.getBox(row, col);
            CE ori_ce;
            if (parent_box != null && (ori_ce = parent_box.location_tar()) != null) {
                CellElement original_cell = ori_ce.be_from.get_ce_from();
                // 原始格子需有扩展属性且扩展方向不为2
                CellExpandAttr original_expand_attr = original_cell.getCellExpandAttr();
                // A missing expand attribute or direction 2 refuses the append.
                if (original_expand_attr == null || original_expand_attr.getDirection() == 2) {
                    throw new FormException(new StringBuffer().append(appendPoint).append(" is not appendable.").toString());
                }

                List be_rect_list = new ArrayList();
                List af_rect_list = new ArrayList();
                //起始Box列表.
                List base_box_list = new ArrayList();

                CellElement parent_ce = parent_box.cellElement;

                // 检查可append性
                CellWriteAttr write_attr = parent_ce.getCellWriteAttr();
                // Append type 2 refuses the append. Type 0 includes the clicked box itself; other
                // types append only its descendants.
                if (write_attr != null && write_attr.getAppendType() != 2) {

                    // Fills the three lists in step, so index i of each refers to the same box.
                    co_son_box_region(parent_box, base_box_list, be_rect_list, af_rect_list, write_attr.getAppendType() == 0);

                    if (base_box_list.size() == 0) {
                        throw new FormException(new StringBuffer().append("No element needs appending when do append at ").append(appendPoint).toString());
                    }

                    // Direction 0 appends rows below the collected area, and direction 1 columns
                    // to its right.
                    switch (original_expand_attr.getDirection()) {
                        case 0:
                            app(be_rect_list, af_rect_list, base_box_list, new T2BAPP());
                            break;
                        case 1:
                            app(be_rect_list, af_rect_list, base_box_list, new L2RAPP());
                            break;
                        default:
                            break;
                    }
                    // The wrapped report is rebuilt from the updated layout, so later reads see
                    // the new cells.
                    packee = boxer2D.toReport(report, false, false, true);
                } else {
                    throw new FormException(new StringBuffer().append(appendPoint).append(" is not a cell that can do append.").toString());
                }
            } else {
                throw new FormException(new StringBuffer().append(appendPoint).append(" not exist in WorkSheet.").toString());
            }
        }


        /**
         * 求出由当前box及其所有后代组成的矩形.
         * <p/>
         * current_included为false时当前box不包含在内.
         */
        private void co_son_box_region(Box parent_box, List base_box_list, List be_rect_list, List af_rect_list, boolean current_included) {
            // Recurses into the last CE of each son BE hanging from this box's CE. For each
            // visited box it records the box, its source cell rectangle and its result cell
            // rectangle, in matching order.
            CE parent_ce = parent_box.location_tar();
            CellElement parent_ce_from = parent_ce.be_from.get_ce_from();

            if (current_included) {
                base_box_list.add(parent_ce.box);
                be_rect_list.add(new Rect(parent_ce_from.getColumn(), parent_ce_from.getRow(), parent_ce_from.getColumn() + parent_ce_from.getColumnSpan() - 1, parent_ce_from.getRow() + parent_ce_from.getRowSpan() - 1));
                CellElement cell = parent_box.cellElement;
                af_rect_list.add(new Rect(cell.getColumn(), cell.getRow(), cell.getColumn() + cell.getColumnSpan() - 1, cell.getRow() + cell.getRowSpan() - 1));
            }

            // Son cells come from the genealogy; only BEs whose left or up is exactly this CE are
            // followed.
            FamilyMember parent_fm = genealogy[parent_ce_from.getRow()][parent_ce_from.getColumn()];
            List son_fm_list = parent_fm.sons;
            int len = (son_fm_list == null) ? 0 : son_fm_list.size();
            for (int si = 0; si < len; si++) {
                FamilyMember son_fm = (FamilyMember) son_fm_list.get(si);
                BEB beb = getBEB5BEB2D(son_fm.current.getColumn(), son_fm.current.getRow(), false);
                // 查看原始备格是否是此父格Box的直接迭代
                BE[] be_array = beb.get_be_array();
                for (int i = 0; i < be_array.length; i++) {
                    BE be = be_array[i];
                    if (be.left == parent_ce || be.up == parent_ce) {
                        CE[] ce_array = be.ce_array;
                        if (ce_array != null) {
                            // Only the last CE is followed, so the collected area covers the last
                            // repetition of each descendant.
                            co_son_box_region(ce_array[ce_array.length - 1].box, base_box_list, be_rect_list, af_rect_list, true);
                        }
                    }
                }
            }
        }


        /**
         * be_rect is the union of source rectangles and af_rect the union of result rectangles. A
         * blank copy of the source block is inserted right after af_rect, and each base box gets a
         * new CE at the same offset inside it.
         */
        private void app(List be_rect_list, List af_rect_list, List base_box_list, APP app) {
            Rect be_rect = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
            int len = be_rect_list.size();
            for (int i = 0; i < len; i++) {
                be_rect.union((Rect) be_rect_list.get(i));
            }
            Rect af_rect = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
            int len1 = af_rect_list.size();
            for (int i = 0; i < len1; i++) {
                af_rect.union((Rect) af_rect_list.get(i));
            }
            //  插入空白行/列/格
            app.insertBlank(af_rect, be_rect);

            // 把新格子放入插入的空白处.
            // 新格子中的Formula都要变化.
            Map mod_fm_map = new HashMap();
            // base_ce_list and new_ce_list stay aligned for mod_parent_son_relation.
            List base_ce_list = new ArrayList();
            List new_ce_list = new ArrayList();
            int len2 = base_box_list.size();
            for (int i = 0; i < len2; i++) {
                Box baseBox = (Box) base_box_list.get(i);
                CE base_ce = baseBox.location_tar();
                if (base_ce != null) {
                    //父格的CellWriteAttr默认值.
                    Object cv = null;
                    // The new CE's value is the source cell's default insert value, cloned when it
                    // can be, so each appended cell gets its own copy.
                    CellElement ce_from = base_ce.be_from.get_ce_from();
                    if (ce_from.getCellWriteAttr() != null) {
                        cv = ce_from.getCellWriteAttr().getDefaultInsertValue();
                        if (cv instanceof FCloneable) {
                            try {
                                cv = ((FCloneable) cv).clone();
                            } catch (CloneNotSupportedException e) {
                                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                            }
                        }
                    }
                    // Example for top-to-bottom: af_rect bottom 9, be_rect top 3, and a base cell
                    // at source row 4 give row 9+1+4-3=11, in the same column as its result box.
                    CE new_ce = new CE(cv, null);
                    Rect be_cell_rect = (Rect) be_rect_list.get(i);
                    Rect af_box_rect = (Rect) af_rect_list.get(i);
                    // The APP strategy decides the axis; the other coordinate follows the base
                    // box's result rectangle.
                    int column = app.boxColumn(af_box_rect, be_cell_rect, af_rect, be_rect);
                    int row = app.boxRow(af_box_rect, be_cell_rect, af_rect, be_rect);
                    boxer2D.__nail(new_ce, row, column);
                    base_ce_list.add(base_ce);
                    new_ce_list.add(new_ce);
                    //需要修改相应的公式表达式
                    if (cv instanceof Formula) {
                        mod_fm_map.put(ColumnRow.valueOf(column, row), cv);
                    }
                }
            }

            //复制原始对象与新对象之间的父子关系.
            mod_parent_son_relation((CE[]) base_ce_list.toArray(new CE[base_ce_list.size()]), (CE[]) new_ce_list.toArray(new CE[base_ce_list.size()]));

            for (Iterator iterator = mod_fm_map.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iterator.next();
                ColumnRow cr = (ColumnRow) entry.getKey();
                Formula fm = (Formula) entry.getValue();
                // Formula defaults are rewritten for their new positions after the relations are
                // copied, so exStatement can resolve the new layout.
                fm.setContent(calculator.exStatement(cr, fm.getContent().substring(1)));
            }
        }

        /**
         * 复制be关系与ce关系
         */
        private void mod_parent_son_relation(CE[] base_ce_array, CE[] new_ce_array) {
            // A new CE whose base parent is also being copied gets a fresh BE under the copied
            // parent or parents. Other new CEs join the base CE's own BE as an extra CE.
            for (int i = 0; i < base_ce_array.length; i++) {
                CE base_ce = base_ce_array[i];
                CE new_ce = new_ce_array[i];

                CE base_ce_left = (CE) base_ce.be_from.left;
                CE base_ce_up = (CE) base_ce.be_from.up;

                // Parents are looked up by identity among the base CEs; -1 means that parent is
                // not being copied.
                int leftI = (base_ce_left == null) ? -1 : Arrays.asList(base_ce_array).indexOf(base_ce_left);
                int upI = (base_ce_up == null) ? -1 : Arrays.asList(base_ce_array).indexOf(base_ce_up);

                BE new_be;
                // The fresh BE joins the base cell's BEB, and store_son_be tells cached parent
                // lists about it.
                if (leftI != -1 || upI != -1) {
                    new_be = new BE(null, null);
                    base_ce.be_from.beb.add_more_be(new_be);
                    new_be.beb = base_ce.be_from.beb;

                    if (leftI == -1) {
                        new_be.left = base_ce_left;
                    } else {
                        new_be.left = new_ce_array[leftI];
                    }

                    if (upI == -1) {
                        new_be.up = base_ce_up;
                    } else {
                        new_be.up = new_ce_array[upI];
                    }

                    if (new_be.left != null) {
                        ((CE) new_be.left).store_son_be(new_be);
                    }

                    if (new_be.up != null) {
                        ((CE) new_be.up).store_son_be(new_be);
                    }
                } else {
                    // Without a copied parent the new CE shares the base's BE, so it becomes the
                    // next index of that BE.
                    new_be = base_ce.be_from;
                }
                new_ce.be_from = new_be;
                new_be.insert_more_ce(new_ce);
            }
        }

        /**
         * 在指定点进行delete操作.
         */
        public void deleteData(ColumnRow deletePoint) throws FormException {
            // The point must hold a built box whose result cell has a write attribute with a
            // delete type other than 0.
            int col = deletePoint.getColumn();
            int row = deletePoint.getRow();
            Box parent_box = boxer2D.getBox(row, col);
            if (parent_box != null && parent_box.cellElement != null) {
                // 存在性检查

                // 检查可deleteable性
                CellWriteAttr write_attr = parent_box.cellElement.getCellWriteAttr();
                // A missing write attribute or delete type 0 refuses the delete.
                if (write_attr == null || write_attr.getDeleteType() == 0) {
                    throw new FormException(new StringBuffer().append(deletePoint).append(" is not deletable.").toString());
                }

                deleteBox(parent_box);
            } else {
                throw new FormException(new StringBuffer().append(deletePoint).append(" not exist in WorkSheet.").toString());
            }
        }

        /**
         * 对整个Box和其所有子Box打删除标记
         */
        private void deleteBox(Box parent_box) {
            // Marks the box's result cell with DEL, then recurses into every CE of each son BE
            // hanging from its CE. Boxes without a result cell end the recursion on that branch.
            if (parent_box.cellElement == null) {
                return;
            }
            // Only a mark is set; cells stay in place until dealWithUpdateInsertRow reads the mark
            // through isDeleted_of_ce_array.
            parent_box.cellElement.setAttribute(CellElementAttribute.DEL, Boolean.TRUE);
            CE parent_ce = parent_box.location_tar();
            CellElement parent_ce_from = parent_ce.be_from.get_ce_from();
            FamilyMember parent_fm = genealogy[parent_ce_from.getRow()][parent_ce_from.getColumn()];
            List son_fm_list = parent_fm.sons;
            int len = (son_fm_list == null) ? 0 : son_fm_list.size();
            for (int si = 0; si < len; si++) {
                FamilyMember son_fm = (FamilyMember) son_fm_list.get(si);
                BEB beb = getBEB5BEB2D(son_fm.current.getColumn(), son_fm.current.getRow(), false);
                // 查看原始备格是否是此父格Box的直接迭代
                BE[] be_array = beb.get_be_array();
                for (int i = 0; i < be_array.length; i++) {
                    BE be = be_array[i];
                    if (be.left == parent_ce || be.up == parent_ce) {
                        CE[] ce_array = be.ce_array;
                        if (ce_array != null) {
                            for (int j = 0; j < ce_array.length; j++) {
                                deleteBox(ce_array[j].box);
                            }
                        }
                    }
                }
            }

        }

        /**
         * Reads and recalculation go to the wrapped report, which toReport built and appendData
         * may replace.
         */
        public void setCellValue(int column, int row, Object newValue) {
            packee.setCellValue(column, row, newValue);
        }

        public Iterator cellIterator() {
            return packee.cellIterator();
        }

        public Report execute(Map parameterMap) {
            return packee.execute(parameterMap);
        }

        public Report execute4Write(Map parameterMap) {
            return packee.execute4Write(parameterMap);
        }

        public Iterator floatIterator() {
            return packee.floatIterator();
        }

        public Iterator generateReportPageIterator() {
            return packee.generateReportPageIterator();
        }

        public CellElement getCellElement(int column, int row) {
            return packee.getCellElement(column, row);
        }

        public Object getCellValue(int column, int row) {
            return packee.getCellValue(column, row);
        }

        public Iterator getColumn(int columnIndex) {
            return packee.getColumn(columnIndex);
        }

        public int getColumnCount() {
            return packee.getColumnCount();
        }

        public FloatElement getFloatElement(String name) {
            return packee.getFloatElement(name);
        }

        public Iterator getRow(int rowIndex) {
            return packee.getRow(rowIndex);
        }

        public int getRowCount() {
            return packee.getRowCount();
        }

        public Iterator intersect(int column, int row, int width, int height) {
            return packee.intersect(column, row, width, height);
        }

        public void recalculate(Map parameterMap) {
            packee.recalculate(parameterMap);
        }

        public void shrinkToFitRowHeight() {
            packee.shrinkToFitRowHeight();
        }

        /**
         * Direct structural edits are refused; the form changes only through appendData,
         * deleteData and setCellValue.
         */
        public void addCellElement(CellElement cellElement) {
            throw new UnsupportedOperationException();
        }

        public void addCellElement(CellElement cellElement, boolean override) {
            throw new UnsupportedOperationException();
        }

        public void removeAllCellElements() {
            throw new UnsupportedOperationException();
        }

        public void addFloatElement(FloatElement floatElement) {
            throw new UnsupportedOperationException();
        }

        public void bringFloatElementForward(FloatElement floatElement) {
            throw new UnsupportedOperationException();
        }

        public void bringFloatElementToFront(FloatElement floatElement) {
            throw new UnsupportedOperationException();
        }

        public void insertColumn(int columnIndex) {
            throw new UnsupportedOperationException();
        }

        public void insertRow(int rowIndex) {
            throw new UnsupportedOperationException();
        }

        public void merge(int rowFrom, int rowTo, int colFrom, int colTo) {
            throw new UnsupportedOperationException();
        }

        public void readXML(Element element) {
            throw new UnsupportedOperationException();
        }

        public void removeAllFloatElements() {
            throw new UnsupportedOperationException();
        }

        public boolean removeCellElement(CellElement cell) {
            throw new UnsupportedOperationException();
        }

        public CellElement removeCellElement(int column, int row) {
            throw new UnsupportedOperationException();
        }

        public void removeColumn(int columnIndex) {
            throw new UnsupportedOperationException();
        }

        public FloatElement removeFloatElement(String name) {
            throw new UnsupportedOperationException();
        }

        public boolean removeFloatElement(FloatElement floatElement) {
            throw new UnsupportedOperationException();
        }

        public void removeRow(int rowIndex) {
            throw new UnsupportedOperationException();
        }

        public void sendFloatElementBackward(FloatElement floatElement) {
            throw new UnsupportedOperationException();
        }

        public void sendFloatElementToBack(FloatElement floatElement) {
            throw new UnsupportedOperationException();
        }

        public void writeXML(PrintWriter writer) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Strategy used by appendData: where blank rows or columns are inserted and where each new CE
     * lands.
     */
    private interface APP {
        void insertBlank(Rect af_rect, Rect be_rect);

        int boxColumn(Rect af_box_rect, Rect be_cell_rect, Rect af_rect, Rect be_rect);

        int boxRow(Rect af_box_rect, Rect be_cell_rect, Rect af_rect, Rect be_rect);
    }

    private class L2RAPP implements APP {
        /**
         * The column is the block's offset from the source area's left edge, added after af_rect's
         * right edge.
         */
        public int boxColumn(Rect af_box_rect, Rect be_cell_rect, Rect af_rect, Rect be_rect) {
            return af_rect.right + 1 + be_cell_rect.left - be_rect.left;
        }

        public int boxRow(Rect af_box_rect, Rect be_cell_rect, Rect af_rect, Rect be_rect) {
            return af_box_rect.top;
        }

        /**
         * The inserted columns copy the source columns from be_rect.left to be_rect.right, placed
         * right after af_rect.
         */
        public void insertBlank(Rect af_rect, Rect be_rect) {
            int[] insert_o_mark = IntList.range(be_rect.left, be_rect.right + 1);
            boxer2D.insertColumns(af_rect.right + 1, insert_o_mark);
        }
    }

    /**
     * Vertical counterpart of L2RAPP.
     */
    private class T2BAPP implements APP {
        public int boxColumn(Rect af_box_rect, Rect be_cell_rect, Rect af_rect, Rect be_rect) {
            return af_box_rect.left;
        }

        public int boxRow(Rect af_box_rect, Rect be_cell_rect, Rect af_rect, Rect be_rect) {
            return af_rect.bottom + 1 + be_cell_rect.top - be_rect.top;

        }

        /**
         * The inserted rows copy the source rows from be_rect.top to be_rect.bottom, placed right
         * after af_rect.
         */
        public void insertBlank(Rect af_rect, Rect be_rect) {
            int[] insert_o_mark = IntList.range(be_rect.top, be_rect.bottom + 1);
            boxer2D.insertRows(af_rect.bottom + 1, insert_o_mark);
        }
    }

    /**
     * The ColumnRow overload of the lookup below.
     */
    private BEB getBEB5BEB2D(ColumnRow columnrow, boolean returnNull) {
        return getBEB5BEB2D(columnrow.getColumn(), columnrow.getRow(), returnNull);
    }

    /**
     * Outside the grid or an empty slot gives null when returnNull is set. Otherwise it gives a
     * fresh BEB with no BEs that is not stored, so callers can loop over its array without checks.
     */
    private BEB getBEB5BEB2D(int column, int row, boolean returnNull) {
        BEB beb = null;
        if (row < rowCount && row >= 0 && column < columnCount && column >= 0) {
            beb = be_beb_2D[row][column];
        }
        if (beb == null && !returnNull) {
            return new BEB(new BE[0], null);
        }
        return beb;
    }
}
