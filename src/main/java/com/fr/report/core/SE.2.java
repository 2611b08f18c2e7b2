package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.KTV;
import com.fr.base.core.list.IntList;
import com.fr.chart.core.ChartPainter;
import com.fr.chart.core.ChartUtils;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.define.ChartDataDefinition;
import com.fr.data.core.define.FilterDefinition;
import com.fr.data.core.define.ReportDataDefinition;
import com.fr.data.impl.NameTableData;
import com.fr.data.impl.ReportChartData;
import com.fr.data.impl.RowsTableData;
import com.fr.report.CellElement;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.SubReport;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.UtilEvalError;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public final class SE {

    private WorkSheet report;//表格
    private Calculator calculator;//当前计算器
    private Map parameterMap;//表格参数集

    private FamilyMember[][] genealogy;//族谱，二维的，用行和列为坐标
    private BE_BESet_M be_relation; //活动表达式的依赖关系

    /**
     * 局部活动表达式的扩展描述类
     */
    private static final class BE_Extend extends BE {

        int[] rows;

        BE_Extend(PE left, PE up) {
            super(left, up);
        }

        /**
         * The SE running this expansion is read from the calculator's CUR_SE attribute, not from
         * an enclosing instance, because this class is static. The cell's value type picks the
         * handler: DSColumn, SubReport, or anything else.
         */
        protected CE[] __cc_ce_array(Calculator calculator) {
            Object cv = this.get_ce_from().getValue();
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
            return new StringBuffer().append("BE_Extend:")
                    .append(this.beb.columnrow_from())
                    .append("<").append(this.hashCode()).append(">")
                    .toString();
        }
    }

    /**
     * 单元格活动表达式的扩展描述类, rows 为对应的数据行
     */
    private static final class CE_Extend extends CE {
        int[] rows;

        CE_Extend(int[] rows, Object obj, BE from) {
            super(obj, from);
            this.rows = rows;
        }

        public String toString() {
            return new StringBuffer().append("CE:")
                    .append(this.be_from.beb.columnrow_from())
                    .append("<").append(this.hashCode()).append(">")
                    .toString();
        }
    }


    //拓延过程中的停靠的位置描述
    private abstract static class Box {
        BoxR box_row;//放在第几行上
        BoxC box_column;//放在第几列上
        CellElement cellElement;

        Box(BoxR box_row, BoxC box_column) {
            this.box_row = box_row;
            this.box_column = box_column;
        }

        public int getColumn() {
            return this.box_column.i;
        }

        public int getRow() {
            return this.box_row.i;
        }

        public abstract int getColumnSpan();

        public abstract int getRowSpan();

        /* 该位置对应的单元格活动表达式 */
        public abstract CE location_tar();

        public abstract CellElement baseCellElement(int column, int row);

        public abstract Object cc_box_cv();

        public String toString() {
            return new StringBuffer()
                    .append("Box[")
                    .append(ColumnRow.valueOf(this.box_column.i, this.box_row.i))
                    .append("]")
                    .toString();
        }
    }

    //扩展后的列位置, oi 为原列, i 为扩展后的列
    private static final class BoxC {
        int i = 0;
        int oi = 0;

        BoxC(int oi, int i) {
            this.oi = oi;
            this.i = i;
        }

        public String toString() {
            return new StringBuffer().append("COL:[").append(oi).append("->").append(i).append("]").toString();
        }
    }

    private interface PE {
    }

    /*
     * 处理普通值(包括公式)的局部活动表达式
     */
    private CE[] dealWithBENormal(BE_Extend be, Object normal) {

        if (normal instanceof Formula) {
            String content = ((Formula) normal).getContent();

            Object result = null;
            try {
                // The first character of the formula content is dropped before evaluation. Any
                // evaluation failure is rethrown as a RuntimeException naming the cell and the
                // expression.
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

        if (normal instanceof FArray) {

            FArray array = (FArray) normal;

            /* 已有的CE_Extend会被重复利用, 数组长度不变时只改变obj */
            CE_Extend[] be_ce_array = (CE_Extend[]) be.ce_array;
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
            // A non-array value gives exactly one CE, which carries the data rows of this BE.
            return new CE[]{new CE_Extend(be.rows, normal, be)};
        }
    }

    /*
     * 计算子报表参数并执行子报表
     */
    private CE[] dealWithSubReport(BE_Extend be, SubReport subReport) {
        // A null sub report yields null rather than an empty array.
        if (subReport == null) {
            return null;
        }

        Map subReportParameterMap = new HashMap();
        KTV[] parameterKTVS = subReport.getParameterKTVS();

        // The sub report's own parameters are evaluated first, so they take precedence over the
        // owner's values merged in below.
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
            // Owner parameters only fill keys the sub report has not set, including keys
            // explicitly set to null.
            for (Iterator ownerIt = parameterMap.entrySet().iterator(); ownerIt.hasNext();) {
                Map.Entry entry = (Map.Entry) ownerIt.next();

                if (!subReportParameterMap.containsKey(entry.getKey())) {
                    subReportParameterMap.put(entry.getKey(), entry.getValue());
                }
            }
        }

        Object res = subReport.execute(this.report, subReportParameterMap);

        return new CE[]{(new CE_Extend(be.rows, res, be))};
    }

    //扩展图表
    private ChartPainter dealWithChartPainter(Box box, ChartPainter chart) {
        if (chart == null) {
            return null;
        }

        try {
            // The template chart is cloned so each expanded cell gets its own chart with its own
            // title and data.
            chart = (ChartPainter) chart.clone();
        } catch (CloneNotSupportedException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }

        //修改图表的模式
        chart.setModel(1);

        //处理有公式的标题
        if (chart.getTitle() != null && chart.getTitle().getTextObject() instanceof Formula) {
            Formula formula = (Formula) chart.getTitle().getTextObject();
            String content = formula.getContent();
            Object result = content;

            try {
                // If evaluation fails, the warning is logged and the title falls back to the raw
                // formula content.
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
            if (tableData instanceof NameTableData) {
                String name = ((NameTableData) tableData).getName();
                // The named table data is narrowed to the rows behind this position, so each
                // expanded chart plots only its own slice.
                tableData = __name2TableData(name);

                int[] sourceRows = new int[0];
                if (box != null) {
                    sourceRows = cc_ce_source(box.location_tar(), tableData);

                } else {
                    //没有位置时使用该TableData下的所有行
                    try {
                        // If the row count cannot be read, sourceRows stays empty and the chart
                        // gets no rows.
                        sourceRows = IntList.range(tableData.getRowCount());
                    } catch (TableDataException e) {
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    }
                }

                chartDataDefinition.setTableData(new RowsTableData(tableData, sourceRows));
            }

        } else if (definition instanceof ReportDataDefinition) {
            ReportDataDefinition reportDataDefinition = (ReportDataDefinition) definition;
            // Each string is resolved relative to this box into boxes sorted by row, then by
            // column.
            Box[] category_box_array = parseString2BoxArray(reportDataDefinition.getCategoryNameString(), box);
            Box[] series_box_array = parseString2BoxArray(reportDataDefinition.getSeriesNameString(), box);
            Box[] series_v_box_array = parseString2BoxArray(reportDataDefinition.getSeriesValueString(), box);

            //category_name_array
            Object[] category_name_array = new Object[category_box_array.length];
            for (int i = 0; i < category_box_array.length; i++) {
                Object cv = category_box_array[i].cc_box_cv();
                if (cv instanceof Formula) {
                    // A formula with a computed result contributes that result; otherwise the
                    // formula object itself is used.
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
            // Value boxes are grouped into one inner array per expanded row. This relies on the
            // row-major sort from parseString2BoxArray. For example, boxes A1, B1, A2 give [[A1,
            // B1], [A2]].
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

    private Box[] parseString2BoxArray(String str, Box baseBox) {
        if (str == null) {
            return new Box[0];
        }

        ColumnRow[] o_cr_array = ChartUtils.convertStringToColumnRow(str);

        // The set drops repeated boxes when several references resolve to the same position.
        Set box_set = new HashSet();
        for (int i = 0; i < o_cr_array.length; i++) {
            box_set.addAll(Arrays.asList(resolveBoxColumnRowBoxArray(baseBox, o_cr_array[i])));
        }
        Box[] res_array = (Box[]) box_set.toArray(new Box[box_set.size()]);

        Arrays.sort(res_array, new Comparator() {
            public int compare(Object o1, Object o2) {
                Box box1 = (Box) o1;
                Box box2 = (Box) o2;
                // Row-major order: row first, then column, both as expanded positions.
                int delta = box1.getRow() - box2.getRow();
                return delta != 0 ? delta : (box1.getColumn() - box2.getColumn());
            }
        });

        return res_array;
    }

    private void refresh_be_array_relation(BE[] be_array) {
        Map ce_belist_map = new HashMap();
        // All new relations are computed before any sons are deleted, because refresh_be_relation
        // reads posterity from be_relation.
        for (int bi = 0; bi < be_array.length; bi++) {
            this.refresh_be_relation(be_array[bi], ce_belist_map);
        }
        for (int i = 0; i < be_array.length; i++) {
            this.be_relation.delete_sons(be_array[i]); //删除原有的子关系
        }

        for (Iterator entryIt = ce_belist_map.entrySet().iterator(); entryIt.hasNext(); ) {
            Map.Entry entry = (Map.Entry) entryIt.next();

            CellElement ce = (CellElement) entry.getKey();
            List sub_be_list = (List) entry.getValue();

            // The copied BEs are grouped per template cell and replace that cell's BE array as a
            // whole.
            BEB beb = this.getBEB5BEB2D(ce.getColumn(), ce.getRow(), true);
            if (beb != null) {
                beb.set_be_array((BE[]) sub_be_list.toArray(new BE[sub_be_list.size()]));
            }
        }
    }

    private void refresh_be_relation(BE current_be, Map ce_belist_map) {
        Map ancient_currents_map = new HashMap();
        ancient_currents_map.put(current_be, current_be.ce_array);

        Set posterity_set = this.be_relation.posterity(current_be);

        // Each descendant BE is cloned once per CE of current_be, so clone i belongs under CE i.
        // For example, 3 CEs give 3 copies of every descendant.
        int times = current_be.ce_array.length;

        for (Iterator posterityIt = posterity_set.iterator(); posterityIt.hasNext(); ) {

            BE be = (BE) posterityIt.next();

            BE[] currents = new BE[times];
            for (int i = 0; i < times; i++) {
                try {
                    currents[i] = (BE) be.clone();
                } catch (CloneNotSupportedException ex) {
                    FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
                    // If cloning fails, the same BE object fills that slot.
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

        for (Iterator entryIt = ancient_currents_map.entrySet().iterator(); entryIt.hasNext(); ) {

            Map.Entry entry = (Map.Entry) entryIt.next();

            BE ancient_be = (BE) entry.getKey();
            Object current_array = entry.getValue();
            // The entry for current_be holds its CE array, not a BE array, so it is skipped here.
            // Only the copied descendants get re-parented.
            if (!(current_array instanceof BE[])) {
                continue;
            }


            this.refresh_parent_relation(ancient_be.left, ancient_be, (BE[]) current_array, ancient_currents_map, true);
            this.refresh_parent_relation(ancient_be.up, ancient_be, (BE[]) current_array, ancient_currents_map, false);
        }
    }

    private void refresh_parent_relation(PE parent, BE ancient_be, BE[] be_array, Map ancient_current_map, boolean left) {
        if (parent == null) {
            return; //忽略
        }

        // A CE parent swaps the original son for all copies at once.
        if (parent instanceof CE) {
            CE parent_ce = (CE) parent;
            parent_ce.replace_son_be(ancient_be, be_array);
            return;
        }

        //BE
        BE be_parent = (BE) parent;
        // A parent that was itself copied pairs by index: copy i of the son hangs under copy i of
        // the parent. When that parent entry is current_be's CE array, the son is stored on CE i.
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

            if (new_parent_array instanceof BE[]) {
                for (int i = 0; i < be_array.length; i++) {
                    this.be_relation.push_son((BE) new_parent_array[i], be_array[i]);
                }
            }

        } else {
            // A parent outside the copied subtree keeps a single node, and every copy becomes its
            // son in place of the original.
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

        Map member_rect_map = new HashMap();
        // Floors run in increasing order, so every parent is placed before its children. be_row
        // and be_column read the parent's box.
        List[] floor_array = cc_genealogy_hi(member_rect_map);
        for (int fi = 0; fi < floor_array.length; fi++) {
            this.ex_cc_floor(floor_array[fi], member_rect_map, boxer2D);
        }
    }

    /**
     * 扩展一个楼层的所有成员, 扩展方向不同分别分组扩展
     */
    private void ex_cc_floor(List floor, Map member_rect_map, Boxer2D boxer2D) {
        List v_rectcelist_list = new ArrayList();
        List h_rectcelist_list = new ArrayList();
        List s_rectcelist_list = new ArrayList();

        for (int ei = 0, elen = floor.size(); ei < elen; ei++) {

            FamilyMember member = (FamilyMember) floor.get(ei);

            List rectcelist_list;
            // Direction 0 goes top to bottom, direction 1 goes left to right, and any other value
            // stays in place. Each group is expanded by its own pass below.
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

            BE[] be_array = this.getBEB5BEB2D(member.current.getColumn(), member.current.getRow(), false).get_be_array();

            // Keyed by expanded position: BEs of one member landing on the same cell share one
            // DyRectCEList and push their CEs into it.
            Map rectcelist2D_Map = new HashMap(); //扩展后坐标对应的矩形区域
            Rect member_rect = (Rect) member_rect_map.get(member);

            for (int bi = 0; bi < be_array.length; bi++) {

                BE be = be_array[bi];

                //根据父亲的扩展位置, 算出本BE实际应该在哪里
                BoxC be_column = be_column(be, member.current.getColumn(), boxer2D);
                BoxR be_row = be_row(be, member.current.getRow(), boxer2D);

                DyRectCEList rectcelist = (DyRectCEList) rectcelist2D_Map.get(ColumnRow.valueOf(be_column.i, be_row.i));
                if (rectcelist == null) {
                    // The member's reach rectangle is shifted the same way as the BE, using each
                    // corner's expanded row or column.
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
                rectcelist.push_ce_array(be.ce_array);
            }
        }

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

    private Rect cc_member_rect(FamilyMember member, Map member_rect_map) {
        // Memoized, so a member shared by several parents is measured only once.
        Rect rect = (Rect) member_rect_map.get(member);
        if (rect != null) {
            return rect;
        }

        CellElement current = member.current;
        // The rectangle starts as the cell itself including merges. For example, column 1, row 2
        // with column span 2 gives (1, 2, 2, 2). It then grows to cover every son's rectangle.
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

    private int cc_member_hi(FamilyMember member, Map member_hi_map, List floor_list) {

        // The memo check also ensures each member is added to exactly one floor, even when reached
        // through several children.
        Integer hi = (Integer) member_hi_map.get(member);
        if (hi != null) {
            return hi.intValue();
        }

        // The floor is one more than the deeper of the two parents. For example, if A is on floor
        // 0, B has left parent A so B is on floor 1, and C with left parent B and up parent A
        // lands on floor 2.
        int res = 0;
        if (member.leftParent != null) {
            res = Math.max(res, this.cc_member_hi(member.leftParent, member_hi_map, floor_list) + 1);
        }
        if (member.upParent != null) {
            res = Math.max(res, this.cc_member_hi(member.upParent, member_hi_map, floor_list) + 1);
        }

        member_hi_map.put(member, new Integer(res));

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

        int row = o_row;

        // The left parent's box takes precedence over the up parent's box. With no placed parent,
        // the template row index is looked up directly.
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
                // Expansion only inserts rows, so a later template row sits at least as far below
                // the parent as in the template. For example, parent 2->5 and o_row 4 start the
                // search at index 7.
                for (int i = scale_boxr.i + (o_row - scale_boxr.oi), len = boxer2D.rows.size(); i < len; i++) {
                    BoxR boxr = (BoxR) boxer2D.rows.get(i);
                    if (boxr.oi == o_row) {
                        row = boxr.i;
                        break;
                    }
                }
            } else { //o_row < scale_boxr.oi

                // An earlier template row lies at or above the same offset from the parent's
                // expanded row, so the search walks upward from there.
                for (int i = scale_boxr.i - (scale_boxr.oi - o_row); i >= 0; i--) {
                    BoxR boxr = (BoxR) boxer2D.rows.get(i);
                    if (boxr.oi == o_row) {
                        row = boxr.i;
                        break;
                    }
                }
            }
        }

        // If no match is found, row stays at o_row and that index is returned.
        return (BoxR) boxer2D.rows.get(row);

    }

}
