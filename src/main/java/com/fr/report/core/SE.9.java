package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.base.FCloneable;
import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.list.IntList;
import com.fr.data.UpdateInsertDBColumn;
import com.fr.data.UpdateInsertRow;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.CellWriteAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.script.antlr.ANTLRException;
import com.fr.report.script.core.parser.UtilEvalError;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.w3c.dom.Element;

/**
 * Holds grids indexed [row][column] for one worksheet; Form edits go through boxer2D and then
 * rebuild packee from it.
 */
public final class SE {
    private WorkSheet report;

    private Calculator calculator;

    private int rowCount;
    private int columnCount;

    /**
     * Both grids are [row][column]; only be_beb_2D reads are bounds-checked (getBEB5BEB2D),
     * genealogy is indexed directly with template cell positions.
     */
    private FamilyMember[][] genealogy;
    private BEB[][] be_beb_2D;

    private Boxer2D boxer2D;

    /**
     * Reads are delegated to packee; structural edits throw, so packee only changes when
     * appendData rebuilds it.
     */
    private final class Form extends PackedReport implements FormReport {
        /**
         * 为数据库更新准备好要Update的数据.
         *
         * @return 更新或插入行的信息
         */
        public UpdateInsertRow[] dealWithUpdateInsertRow(UpdateInsertRow row) {
            // Returns one row per distinct box of the base cell, and always at least one row.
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
                        // substring(1) drops the leading "="; a parse failure is logged and that
                        // column adds no references.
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
            // The base is the reference resolving to the most cells; "<=" lets a later reference
            // win a tie. With no references the base stays null.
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
                // Several cells can share one box; the set drops repeats while the list keeps
                // first-seen order.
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
            // A null placeholder still yields exactly one row, evaluated without setting a current
            // position.
            if (base_box_list.size() == 0) {
                base_box_list.add(null);
            }

            int len1 = base_box_list.size();
            for (int i = 0; i < len1; i++) {
                Box baseBox = (Box) base_box_list.get(i);
                if (baseBox != null) {
                    // Formulas and references below are evaluated relative to this base box.
                    calculator.setCurrentColumnRow(ColumnRow.valueOf(baseBox.getColumn(), baseBox.getRow()));
                }
                UpdateInsertRow mod_row = row;
                try {
                    // Each box gets its own copy of the row; if cloning fails, the original row is
                    // written in place and the same object is added again for every box.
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
                        column.setColumnValue(skip ? new UpdateInsertDBColumn.SKIP(currentValue) : currentValue);

                        // Every ColumnRow column overwrites this flag, so the last such column
                        // decides.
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
                        Parameter para = (Parameter) columnValue;
                        // The parameter is filled in before its value is read.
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
            int col = appendPoint.getColumn();
            int row = appendPoint.getRow();
            // getBox takes row first, then column.
            Box parent_box = boxer2D.getBox(row, col);
            CE ori_ce;
            if (parent_box != null && (ori_ce = parent_box.location_tar()) != null) {
                CellElement original_cell = ori_ce.be_from.get_ce_from();
                // 原始格子需有扩展属性且扩展方向不为2
                CellExpandAttr original_expand_attr = original_cell.getCellExpandAttr();
                // The template cell must expand; direction 2 is rejected, 0 appends downward
                // (T2BAPP) and 1 appends rightward (L2RAPP).
                if (original_expand_attr == null || original_expand_attr.getDirection() == 2) {
                    throw new FormException(new StringBuffer().append(appendPoint).append(" is not appendable.").toString());
                }

                List be_rect_list = new ArrayList();
                List af_rect_list = new ArrayList();
                //起始Box列表.
                List base_box_list = new ArrayList();

                // Whether append is allowed comes from the expanded cell's write attr; the
                // direction comes from the template cell.
                CellElement parent_ce = parent_box.cellElement;

                // 检查可append性
                CellWriteAttr write_attr = parent_ce.getCellWriteAttr();
                // Append type 2 refuses; type 0 copies the clicked box too, any other type only
                // its descendants.
                if (write_attr != null && write_attr.getAppendType() != 2) {

                    co_son_box_region(parent_box, base_box_list, be_rect_list, af_rect_list, write_attr.getAppendType() == 0);

                    // Nothing to copy; app would otherwise union empty lists into an inverted
                    // rect.
                    if (base_box_list.size() == 0) {
                        throw new FormException(new StringBuffer().append("No element needs appending when do append at ").append(appendPoint).toString());
                    }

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
                    // Rebuilt after the new cells are nailed so reads through packee see them.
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
            // The three lists grow in step: entry i of each describes the same box, and app pairs
            // them by index. The first rect is the template cell, the second the expanded cell;
            // bounds are inclusive, e.g. column 3 with span 2 covers 3..4.
            CE parent_ce = parent_box.location_tar();
            CellElement parent_ce_from = parent_ce.be_from.get_ce_from();

            if (current_included) {
                base_box_list.add(parent_ce.box);
                be_rect_list.add(new Rect(parent_ce_from.getColumn(), parent_ce_from.getRow(), parent_ce_from.getColumn() + parent_ce_from.getColumnSpan() - 1, parent_ce_from.getRow() + parent_ce_from.getRowSpan() - 1));
                CellElement cell = parent_box.cellElement;
                af_rect_list.add(new Rect(cell.getColumn(), cell.getRow(), cell.getColumn() + cell.getColumnSpan() - 1, cell.getRow() + cell.getRowSpan() - 1));
            }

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
                    // Only expansions whose left or up parent is this exact CE belong to this box.
                    if (be.left == parent_ce || be.up == parent_ce) {
                        CE[] ce_array = be.ce_array;
                        if (ce_array != null) {
                            // Only the last expanded instance of each child is followed, so append
                            // copies the trailing instance.
                            co_son_box_region(ce_array[ce_array.length - 1].box, base_box_list, be_rect_list, af_rect_list, true);
                        }
                    }
                }
            }
        }


        private void app(List be_rect_list, List af_rect_list, List base_box_list, APP app) {
            // Starting inverted makes the first union take the first rect exactly.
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
            // Blank rows or columns are already inserted here, so nailing lands in empty space.
            List base_ce_list = new ArrayList();
            List new_ce_list = new ArrayList();
            int len2 = base_box_list.size();
            // A box without location_tar is skipped, but be_rect_list and af_rect_list stay
            // indexed by i, matching base_box_list.
            for (int i = 0; i < len2; i++) {
                Box baseBox = (Box) base_box_list.get(i);
                CE base_ce = baseBox.location_tar();
                if (base_ce != null) {
                    //父格的CellWriteAttr默认值.
                    Object cv = null;
                    CellElement ce_from = base_ce.be_from.get_ce_from();
                    if (ce_from.getCellWriteAttr() != null) {
                        cv = ce_from.getCellWriteAttr().getDefaultInsertValue();
                        // A cloned default gives each new cell its own value, so rewriting a
                        // Formula's content below leaves the template's default unchanged.
                        if (cv instanceof FCloneable) {
                            try {
                                cv = ((FCloneable) cv).clone();
                            } catch (CloneNotSupportedException e) {
                                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                            }
                        }
                    }
                    CE new_ce = new CE(cv, null);
                    Rect be_cell_rect = (Rect) be_rect_list.get(i);
                    Rect af_box_rect = (Rect) af_rect_list.get(i);
                    // The new cell's position depends on which way the append grows.
                    int column = app.boxColumn(af_box_rect, be_cell_rect, af_rect, be_rect);
                    int row = app.boxRow(af_box_rect, be_cell_rect, af_rect, be_rect);
                    boxer2D.__nail(new_ce, row, column);
                    base_ce_list.add(base_ce);
                    new_ce_list.add(new_ce);
                    //需要修改相应的公式表达式
                    if (cv instanceof Formula) {
                        // Keyed by the new cell's position so the formula is rewritten relative to
                        // where it now sits.
                        mod_fm_map.put(ColumnRow.valueOf(column, row), cv);
                    }
                }
            }

            //复制原始对象与新对象之间的父子关系.
            mod_parent_son_relation((CE[]) base_ce_list.toArray(new CE[base_ce_list.size()]), (CE[]) new_ce_list.toArray(new CE[base_ce_list.size()]));

            // Runs after all new cells are nailed and linked; exStatement gets the content without
            // its leading "=".
            for (Iterator iterator = mod_fm_map.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iterator.next();
                ColumnRow cr = (ColumnRow) entry.getKey();
                Formula fm = (Formula) entry.getValue();
                fm.setContent(calculator.exStatement(cr, fm.getContent().substring(1)));
            }
        }

        /**
         * 复制be关系与ce关系
         */
        private void mod_parent_son_relation(CE[] base_ce_array, CE[] new_ce_array) {
            // base_ce_array and new_ce_array are parallel: new_ce_array[i] is the copy of
            // base_ce_array[i].
            for (int i = 0; i < base_ce_array.length; i++) {
                CE base_ce = base_ce_array[i];
                CE new_ce = new_ce_array[i];

                CE base_ce_left = (CE) base_ce.be_from.left;
                CE base_ce_up = (CE) base_ce.be_from.up;

                int leftI = (base_ce_left == null) ? -1 : Arrays.asList(base_ce_array).indexOf(base_ce_left);
                int upI = (base_ce_up == null) ? -1 : Arrays.asList(base_ce_array).indexOf(base_ce_up);

                BE new_be;
                // If a parent is itself being copied, the copy needs its own BE in the same BEB
                // pointing at the copied parent. E.g. base [A, B] with B.up == A: A' joins A's BE,
                // while B' gets a new BE whose up is A'.
                if (leftI != -1 || upI != -1) {
                    new_be = new BE(null, null);
                    base_ce.be_from.beb.add_more_be(new_be);
                    new_be.beb = base_ce.be_from.beb;

                    // A parent outside the copied set stays shared with the base cell.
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

                    // The new BE is registered as a son on each parent so later walks over sons
                    // reach it.
                    if (new_be.left != null) {
                        ((CE) new_be.left).store_son_be(new_be);
                    }

                    if (new_be.up != null) {
                        ((CE) new_be.up).store_son_be(new_be);
                    }
                } else {
                    // No parent was copied, so the copy is just another instance of the base's BE.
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
            int col = deletePoint.getColumn();
            int row = deletePoint.getRow();
            Box parent_box = boxer2D.getBox(row, col);
            if (parent_box != null && parent_box.cellElement != null) {
                // 存在性检查

                // 检查可deleteable性
                CellWriteAttr write_attr = parent_box.cellElement.getCellWriteAttr();
                // Deletion needs a write attr whose delete type is not 0.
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
            // Only marks DEL on the cell and its descendants; nothing is removed from the grid.
            if (parent_box.cellElement == null) {
                return;
            }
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
                            // Unlike co_son_box_region, every expanded instance is followed, not
                            // just the last.
                            for (int j = 0; j < ce_array.length; j++) {
                                deleteBox(ce_array[j].box);
                            }
                        }
                    }
                }
            }

        }

        /**
         * Goes to the current packee, which appendData replaces after every append.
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
         * Structural edits are refused; rows and columns only change through appendData.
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

    private interface PE {
    }

    private static abstract class Box {
        BoxR box_row;
        BoxC box_column;

        Box(BoxR box_row, BoxC box_column) {
            this.box_row = box_row;
            this.box_column = box_column;
        }

        CellElement cellElement;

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

        /**
         * 原始形态的CellValue对象,它和CE的Value是不一样的.
         */
        public abstract Object cc_box_cv();


        public String toString() {
            return new StringBuffer().append("Box[").append(ColumnRow.valueOf(box_column.i, box_row.i)).append("]").toString();
        }
    }

    private interface APP {
        void insertBlank(Rect af_rect, Rect be_rect);

        int boxColumn(Rect af_box_rect, Rect be_cell_rect, Rect af_rect, Rect be_rect);

        int boxRow(Rect af_box_rect, Rect be_cell_rect, Rect af_rect, Rect be_rect);
    }

    private class L2RAPP implements APP {
        public int boxColumn(Rect af_box_rect, Rect be_cell_rect, Rect af_rect, Rect be_rect) {
            // New column = one past the expanded area plus the cell's offset within the template.
            // E.g. af_rect.right 9, be_rect.left 2, be_cell_rect.left 3 gives 9 + 1 + 3 - 2 = 11.
            // The row stays that of the expanded box.
            return af_rect.right + 1 + be_cell_rect.left - be_rect.left;
        }

        public int boxRow(Rect af_box_rect, Rect be_cell_rect, Rect af_rect, Rect be_rect) {
            return af_box_rect.top;
        }

        public void insertBlank(Rect af_rect, Rect be_rect) {
            // Rect bounds are inclusive, hence right + 1; one mark per template column, inserted
            // right after the expanded area.
            int[] insert_o_mark = IntList.range(be_rect.left, be_rect.right + 1);
            boxer2D.insertColumns(af_rect.right + 1, insert_o_mark);
        }
    }

    private class T2BAPP implements APP {
        public int boxColumn(Rect af_box_rect, Rect be_cell_rect, Rect af_rect, Rect be_rect) {
            return af_box_rect.left;
        }

        public int boxRow(Rect af_box_rect, Rect be_cell_rect, Rect af_rect, Rect be_rect) {
            // New row = one past the expanded area plus the cell's offset within the template.
            // E.g. af_rect.bottom 20, be_rect.top 5, be_cell_rect.top 6 gives 20 + 1 + 6 - 5 = 22.
            return af_rect.bottom + 1 + be_cell_rect.top - be_rect.top;

        }

        public void insertBlank(Rect af_rect, Rect be_rect) {
            // Rect bounds are inclusive, hence bottom + 1; one mark per template row, inserted
            // right below the expanded area.
            int[] insert_o_mark = IntList.range(be_rect.top, be_rect.bottom + 1);
            boxer2D.insertRows(af_rect.bottom + 1, insert_o_mark);
        }
    }

    private BEB getBEB5BEB2D(ColumnRow columnrow, boolean returnNull) {
        return getBEB5BEB2D(columnrow.getColumn(), columnrow.getRow(), returnNull);
    }

    /**
     * A position outside the grid or an empty slot gives null when returnNull is set, otherwise an
     * empty BEB so callers can loop over it without a null check.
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
