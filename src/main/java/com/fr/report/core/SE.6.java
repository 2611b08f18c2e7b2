package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.base.core.FT;
import com.fr.base.core.list.IntList;
import com.fr.data.TableData;
import com.fr.report.CellElement;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.SubReport;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SE {

    private Calculator calculator = null;

    // calculator 中属性的 key
    private static final Object CUR_SE = new Object();
    /**
     * These keys are private identity objects, so no other calculator attribute can collide with
     * them.
     */
    private static final Object BE_CC_LIST = new Object();
    private static final Object BE_CC_SET = new Object();

    private interface PE {
    }

    private static class CE implements PE {
        Object obj;
        BE be_from;
        int result_index;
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
         * Only appends to a list that bring_son_be_list has already built. If no list exists yet,
         * nothing is stored, because building it later reads the BEB anyway.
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
         * The replacements go to the end of the list, so the replaced BE's position is not kept.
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
         * Builds and caches, per son column/row, the BEs of that cell whose left or up parent is
         * this very CE; the match is by identity. It needs the current SE stored in the calculator
         * under CUR_SE.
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

        private CellElement dest_ce() {
            return this.box != null ? this.box.cellElement : null;
        }

        /**
         * Prefers the value of the cell the CE was placed into, and falls back to the value it was
         * created with.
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

    private static final class CE_Extend extends CE {

        int[] rows = null;

        CE_Extend(int[] rows, Object obj, BE from) {
            super(obj, from);
            this.rows = rows;
        }

        public String toString() {
            return "CE:" + be_from.beb.columnrow_from() + "<" + this.hashCode() + ">";
        }
    }

    private static class BE implements PE, Cloneable {
        PE left;
        PE up;

        BEB beb;

        /*
         * 这个BE对应的所有的CE
         */
        CE[] ce_array;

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
            // A plain BE yields exactly one result, the source cell's own value.
            return new CE[]{new CE(this.get_ce_from().getValue(), this)};
        }

        /**
         * 计算，返回集合
         *
         * @param calculator 计算器
         */
        protected CE[] cc_ce_array(Calculator calculator) {
            // Results are computed once and cached in ce_array. While computing, this BE sits in
            // the calculator's BE_CC_SET, so reaching it again before it finishes means a cycle
            // and throws DeathCycleException. BE_CC_LIST is pushed and popped in the same order,
            // so it holds the current chain of BEs being computed.
            if (this.ce_array == null) {

                // 检测计算中的死循环
                Set be_cc_set = (Set) calculator.getAttribute(BE_CC_SET);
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
                    // Pads the list up to the next multiple of mod with empty CE_Extend entries
                    // holding Primitive.NULL and no rows. For example, 7 results with mod 3 gives
                    // 7 % 3 = 1, so i runs 1 and 2 and adds two entries, for 9 in total. When the
                    // length is already a multiple, the remainder is 0 and the i > 0 test adds
                    // nothing.
                    for (int i = this.ce_array.length % mod; i < mod && i > 0; i++) {
                        ce_list.add(new CE_Extend(new int[0], Primitive.NULL, this));
                    }
                    this.ce_array = (CE[]) ce_list.toArray(new CE[ce_list.size()]);
                }

                // Result indexes are 1-based and are assigned after padding, so the padding
                // entries get indexes too.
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
            CE[] ce_array = this.cc_ce_array(calculator);
            if (index > 0 && index <= ce_array.length) {
                return ce_array[index - 1];
            } else if (index < 0 && index + ce_array.length >= 0) {
                return ce_array[index + ce_array.length];
            } else {
                return null;
            }
        }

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
            // The appended CE gets the new array length as its index, keeping the 1-based
            // numbering continuous.
            ce.mark_result_index(this.ce_array.length);
        }

        protected CellElement get_ce_from() {
            return this.beb.ce_from;
        }

        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        public String toString() {
            return "BE:" + beb.columnrow_from() + "<" + this.hashCode() + ">";
        }
    }


    /**
     * Dispatches on the source cell's value: data columns, sub reports and plain values each take
     * their own path.
     */
    private static final class BE_Extend extends BE {

        int[] rows = null;

        BE_Extend(PE left, PE up) {
            super(left, up);
        }

        /**
         * 这个Extend的计算函数，按单元格的值分别处理DSColumn、子报表和普通值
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
            return "BE_Extend:" + beb.columnrow_from() + "<" + this.hashCode() + ">";
        }
    }

    /*_____________________________________Box & BoxC____________________________________*/

    private static final class BoxC {

        /**
         * oi is the coordinate in the template, and i is the coordinate after insertions.
         */
        int i = 0;
        int oi = 0;

        /*
         * oi 是原始坐标，i 是当前坐标，插入行列后会随之变化
         */
        BoxC(int oi, int i) {
            this.oi = oi;
            this.i = i;
        }

        public String toString() {
            return "COL:[" + oi + "->" + i + "]";
        }
    }

    private static abstract class Box {

        BoxR box_row;
        BoxC box_column;
        CellElement cellElement;

        Box(BoxR br, BoxC bc) {
            this.box_row = br;
            this.box_column = bc;
        }

        /**
         * 返回新格子的位置
         */
        public int getColumn() {
            return this.box_column.i;
        }

        /**
         * 返回新格子的位置
         */
        public int getRow() {
            return this.box_row.i;
        }

        public abstract int getColumnSpan();

        public abstract int getRowSpan();

        public abstract CE location_tar();

        public abstract CellElement baseCellElement(int column, int row);

        public abstract Object cc_box_cv();

        public String toString() {
            return "Box[" + ColumnRow.valueOf(this.box_column.i, this.box_row.i) + "]";
        }
    }

    private final class Boxer2D {

        final List rows;
        final List columns;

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
         * Returns null when the row is out of range instead of throwing.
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
         * No range check is made here, so an out-of-range row or column throws from List.get.
         */
        private Box __nail(CE ce, int row, int column) {
            BoxR box_row = (BoxR) this.rows.get(row);
            BoxC box_column = (BoxC) this.columns.get(column);
            Box box = new BoxCE(ce, box_row, box_column);
            box_row.add_box(box);
            return box;
        }

        private Box __nail(CE[] ce_array, int row, int column) {
            BoxR box_row = (BoxR) this.rows.get(row);
            BoxC box_column = (BoxC) this.columns.get(column);
            Box box = new BoxCES(ce_array, box_row, box_column);
            box_row.add_box(box);
            return box;
        }

        /**
         * from and to are inclusive positions in the current row list. Each inserted row copies
         * the original coordinate (oi) of its source, not its current one. A null array inserts
         * nothing and returns 0.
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
         * New rows keep the original coordinate from o_mark and get current coordinates rowIndex,
         * rowIndex+1 and so on. Every later row's current coordinate then moves down by the
         * inserted count. For example, with 5 rows and 2 inserted at 2, the old rows 2..4 end up
         * at positions 4..6 with i raised by 2.
         */
        private int insertRows(int rowIndex, int[] o_mark) {
            BoxR[] insert_boxr_array = new BoxR[o_mark.length];
            for (int i = 0; i < o_mark.length; i++) {
                insert_boxr_array[i] = new BoxR(o_mark[i], rowIndex + i);
            }
            this.rows.addAll(rowIndex, Arrays.asList(insert_boxr_array));

            // 插入点之后得做重新定位
            int insert_len = insert_boxr_array.length;
            int len = this.rows.size();
            for (int i = (rowIndex + insert_len); i < len; i++) {
                BoxR ref = (BoxR) this.rows.get(i);
                ref.i = ref.i + insert_len;
            }
            return o_mark.length;
        }

        /**
         * from and to are inclusive current positions. A null array inserts nothing.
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
         * Same rule as for rows: inserted columns keep the source's original coordinate, and the
         * columns after them shift right by the inserted count.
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
    }

    private static final class StaticCEList {

        List ce_list;

        int column;
        int row;

        int gen_left;
        int gen_top;

        int gen_right;
        int gen_bottom;

        public String toString() {
            return new StringBuffer()
                    .append(ce_list.size())
                    .append("*[")
                    .append(this.column)
                    .append(",")
                    .append(this.row)
                    .append("]")
                    .append("\u2605")
                    .append("[")
                    .append(this.gen_left)
                    .append(",")
                    .append(this.gen_top)
                    .append(",")
                    .append(this.gen_right)
                    .append(",")
                    .append(this.gen_bottom)
                    .append("]")
                    .toString();
        }

    }

    private static final class DyRectCEList {

        List ce_list;

        BoxC column;
        BoxR row;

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
         * Appends, so repeated calls keep the push order.
         */
        private void push_ce_array(CE[] ce_array) {
            if (this.ce_list == null) {
                this.ce_list = new ArrayList(ce_array.length);
            }
            this.ce_list.addAll(Arrays.asList(ce_array));
        }

        /**
         * Freezes the current coordinates of the box rows and columns. The CE list is the same
         * list object, not a copy.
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

        TableData sourceTableData;
        BE[] be_array;

        CellElement ce_from;

        /**
         * be_array must not be null. Each BE gets its back reference to this BEB before the array
         * is stored.
         */
        BEB(BE[] be_array, CellElement ce_from) {
            for (int i = 0; i < be_array.length; i++) {
                be_array[i].beb = this;
            }
            this.set_be_array(be_array);
            this.ce_from = ce_from;
        }

        /**
         * Grows the array by one copy, so each call costs time in proportion to the current size.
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
         * Collects sons, grandsons and so on by recursion. The relations must not loop, or this
         * never returns.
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
         * A null key is ignored.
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

        /**
         * Removes only the direct entry, and the sons' own entries stay in the map.
         */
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
     * be must be a BE_Extend, and its left and up must be CEs or null, or the casts throw. The
     * left parent is searched before the up parent. The result is null when neither branch reaches
     * the target table data.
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
     * Only CE_Extend carries data rows. Anything else, including null, ends the search with null,
     * otherwise the search climbs to the BE that produced the CE.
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
}
