/*
 * Builds a grouped list report from wizard settings. The settings are an ordered list of field
 * cells and a list of groups; each group names a field by its position and carries summaries over
 * other fields. generateReport creates a workbook with one sheet, copies the wizard's table data
 * into it, lays the report out from column 0, row 0 through insertIntoReport, and copies the
 * parameter window settings. insertIntoReport first regroups the fields' filter conditions per
 * table. It then places group columns first, adds one summary row per group that has summaries,
 * places the remaining fields, and finally applies borders and field conditions. readXML and
 * writeXML persist both lists.
 */
package com.fr.report.semantic;

import com.fr.base.ColumnRow;
import com.fr.base.Inter;
import com.fr.base.Style;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.util.ListMap;
import com.fr.data.TableData;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.Condition;
import com.fr.data.condition.JoinCondition;
import com.fr.data.condition.ListCondition;
import com.fr.data.core.Compare;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.ReportParameterAttr;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.FunctionGrouper;
import com.fr.report.core.AnDSColumn;

import java.awt.Color;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 分组向导
 */
public class GroupWizardRpt extends AbstractWizardRpt {
    //List<IndexGroup>
    private List indexGroupList = new ArrayList();
    //List<WizardCellElement>
    private List wizardCellElementList = new ArrayList();

    /**
     * constructor.
     */
    public GroupWizardRpt() {
    }

    /**
     * 生成报表
     */
    public WorkBook generateReport() {
        WorkBook workBook = new WorkBook();
        WorkSheet workSheet = new WorkSheet();

        workSheet.setAutoRecalculate(false);
        workBook.getReportSettings().setShrinkRowHeightToFitContent(true);
        workSheet.getReportSettings().setShrinkRowHeightToFitContent(true);

        // getParameterWindowPosition() later sets this same attribute object, so this value only
        // stays if that call returns the same position.
        workBook.getReportParameterAttr().setWindowPosition(1);

        workBook.addReport(workSheet);

        // Table data are registered before the layout is built, so the fields laid out below can
        // refer to them by name.
        Iterator nameIterator = getTableDataNameIterator();
        while (nameIterator.hasNext()) {
            String name = (String) nameIterator.next();
            TableData innerTableData = getTableData(name);
            workBook.putTableData(name, innerTableData);
        }

        // insertIntoReport treats this row as the header row, the next one as the data row and the
        // rows below it as summary rows.
        insertIntoReport(workSheet, ColumnRow.valueOf(0, 0));

        // 将向导中设置的参数面板显示属性的信息复制到Report的参数面板属性中
        ReportParameterAttr reportParameterAttr = workBook.getReportParameterAttr();
        //如果没有参数面板属性，创建一个。
        if (reportParameterAttr == null) {
            reportParameterAttr = new ReportParameterAttr();
            workBook.setReportParameterAttr(reportParameterAttr);
        }
        //将设置值复制过去，
        reportParameterAttr.setShowWindow(isShowParameterWindow());
        reportParameterAttr.setWindowPosition(getParameterWindowPosition());

        return workBook;
    }

    /**
     * 加入Field
     *
     * @param wizardCellElement Field
     */
    public void addWizardCellElement(WizardCellElement wizardCellElement) {
        // Appends at the end; positions in this list are what IndexGroup.getIndex and
        // IndexSummary.getIndex refer to.
        wizardCellElementList.add(wizardCellElement);
    }

    /**
     * 返回CellElement个数
     *
     * @return CellElement个数
     */
    public int getWizardCellElementSize() {
        return wizardCellElementList.size();
    }

    /**
     * 返回指定序号的Field
     *
     * @param index CellElement序号
     * @return Field
     */
    public WizardCellElement getWizardCellElement(int index) {
        return (WizardCellElement) wizardCellElementList.get(index);
    }

    /**
     * 返回指定Field所在的序号
     *
     * @param o Field
     * @return Field所在的序号
     */
    public int indexOfWizardCellElement(Object o) {
        // Matches stored elements with equals and gives -1 when the object is absent.
        return wizardCellElementList.indexOf(o);
    }

    public void clearWizardCellElements() {
        // Group and summary indexes point into this list, so clearing it while groups remain
        // leaves them referring to positions that no longer exist; readXML clears both together.
        wizardCellElementList.clear();
    }

    /**
     * 加入分组
     *
     * @param indexGroup 分组
     */
    public void addIndexGroup(IndexGroup indexGroup) {
        // Groups keep insertion order, and insertIntoReport places group i in column i from the
        // start column, so the first group added is the leftmost.
        indexGroupList.add(indexGroup);
    }

    /**
     * 分组个数
     *
     * @return 分组个数
     */
    public int getIndexGroupCount() {
        return indexGroupList.size();
    }

    public IndexGroup getIndexGroup(int index) {
        return (IndexGroup) indexGroupList.get(index);
    }

    public void clearIndexGroups() {
        indexGroupList.clear();
    }

    /**
     * 返回某个序号在分组列排到前面之后的列位置
     *
     * @param index 序号
     * @return 分组后的列位置
     */
    public int indexOfGroupList(int index) {
        // A group field returns its position in the group list. Any other field is shifted right
        // by the number of groups whose field index is larger than its own, which moves group
        // columns to the front and keeps the rest in order. With groups on fields 3 then 1 and
        // five fields: 3 gives 0, 1 gives 1, 0 gives 0+2=2, 2 gives 2+1=3, 4 gives 4.
        int count = 0;
        for (int i = 0; i < indexGroupList.size(); i++) {
            if (((IndexGroup) indexGroupList.get(i)).getIndex() == index) {
                return i;
            }
            if (((IndexGroup) indexGroupList.get(i)).getIndex() > index) {
                count++;
            }
        }
        return index + count;
    }

    /**
     * 将整个设置规则插入到报表中
     *
     * @param report 需要插入的报表
     * @param cr     插入的起始ColumnRow
     */
    public void insertIntoReport(Report report, ColumnRow cr) {
        //1个表对应1个ListCondition
        ListMap listMap = new ListMap();
        // Collects comparisons moved out of a field's conditions, keyed by the other table named
        // in an AnDSColumn, so they can be added to that table's merged condition in the second
        // pass.
        Map dsMap = new HashMap();

        for (int i = 0; i < wizardCellElementList.size(); i++) {
            WizardCellElement wizardCellElement = (WizardCellElement) wizardCellElementList.get(i);
            //Table的值
            String tableDataName = wizardCellElement.getTableDataName();
            // The first field of each table creates the shared ListCondition; later fields of the
            // same table add to it.
            ListCondition listCondition = (ListCondition) listMap.get(tableDataName);
            if (listCondition == null) {
                listCondition = new ListCondition();
                listMap.put(tableDataName, listCondition);
            }

            Condition condition = wizardCellElement.getCondition();
            if (condition != null) {
                if (condition instanceof ListCondition) {
                    ListCondition tListCon = (ListCondition) condition;
                    int jionConditionCount = tListCon.getJoinConditionCount();
                    // Walks the join conditions backwards so removeJoinCondition(j) does not shift
                    // the positions still to be visited.
                    for (int j = jionConditionCount - 1; j >= 0; j--) {
                        JoinCondition tmpJoinCondition = tListCon.getJoinCondition(j);
                        Condition tmpCon = tmpJoinCondition.getCondition();
                        if (tmpCon instanceof CommonCondition) {
                            CommonCondition tmpCommonCondition = (CommonCondition) tmpCon;
                            String tName = wizardCellElement.getTableDataName();

                            String columnName = tmpCommonCondition.getColumnName();
                            Compare compare = tmpCommonCondition.getCompare();
                            Object value = compare.getValue();
                            // A comparison whose right side is a column of another table is turned
                            // around: it now tests that table's column against this field's
                            // column, and it moves into dsMap under the other table's name. For
                            // example, on table A, column x compared to B.y becomes column y
                            // compared to A.x, filed under B.
                            if (value instanceof AnDSColumn) {
                                //DSColumn使用其它表的字段
                                AnDSColumn anDSColumn = (AnDSColumn) value;

                                // dsName and the column must be read before the setters below
                                // replace them with this table and this condition's column.
                                String dsName = anDSColumn.getDsName();
                                TableDataColumn tableDataColumn = anDSColumn.getColumn();
                                tmpCommonCondition.setColumnName(TableDataColumn.getColumnName(tableDataColumn));

                                anDSColumn.setDsName(tName);
                                anDSColumn.setColumn(TableDataColumn.createColumn(columnName));

                                ListCondition tListCondition = (ListCondition) dsMap.get(dsName);
                                if (tListCondition == null) {
                                    tListCondition = new ListCondition();
                                    dsMap.put(dsName, tListCondition);
                                }

                                tListCondition.addCondition(tmpCommonCondition);
                                tListCon.removeJoinCondition(j);
                            }
                        }
                    }
                }
                // What remains is inserted at the front, so fields later in the list end up ahead
                // of earlier ones in the merged condition.
                listCondition.addJoinCondition(0, condition);
            }
            // Every field's own condition is cleared here; the second pass hands the merged
            // condition to one field per table.
            wizardCellElement.setCondition(null);
        }

        for (int i = 0; i < wizardCellElementList.size(); i++) {
            WizardCellElement wizardCellElement = (WizardCellElement) wizardCellElementList.get(i);
            //Table的值
            String tableDataName = wizardCellElement.getTableDataName();
            // Only the first field of each table finds its entry, because the entry is removed
            // below. That field gets the merged condition plus any comparisons moved to its table,
            // and the other fields of that table keep null.
            ListCondition listCondition = (ListCondition) listMap.get(tableDataName);
            if (listCondition != null) {
                wizardCellElement.setCondition(listCondition);
                if (dsMap.get(tableDataName) != null) {
                    listCondition.addCondition((Condition) dsMap.get(tableDataName));
                }
                listMap.remove(tableDataName);
            }
        }


        int beginColumn = cr.getColumn();
        int beginRow = cr.getRow();

        int summaryRowCount = 0;
        // Groups are laid out from last to first, so the summary rows of groups further right are
        // placed first, starting at beginRow + 2. Summary rows of groups further left land below
        // them.
        for (int i = indexGroupList.size() - 1; i >= 0; i--) {
            //先创建分组
            WizardCellElement wizardCellElement = (WizardCellElement) wizardCellElementList.get(((IndexGroup) indexGroupList.get(i)).getIndex());
            CellElement tmpCellElement = null;
            if (wizardCellElement != null) {
                // The group cell goes in the data row, i columns from the start. The fourth
                // argument, 1 + summaryRowCount, counts the data row plus the summary rows already
                // placed for groups to its right.
                tmpCellElement = wizardCellElement.toCellElement(i + beginColumn, 1 + beginRow, 1, 1 + summaryRowCount, (byte) 0);
                if (tmpCellElement != null) {
                    if (tmpCellElement.getValue() instanceof DSColumn) {
                        DSColumn ds = (DSColumn) tmpCellElement.getValue();
                        String columnName = TableDataColumn.getColumnName(ds.getColumn());
                        // Only data-column cells get a header; it holds the column name and sits
                        // in the row above, beginRow.
                        report.addCellElement(new CellElement(i + beginColumn, beginRow, 1, 1, columnName));
                    }
                }
                report.addCellElement(tmpCellElement);

                int width = wizardCellElement.getColumnWidth();
                report.setColumnWidth(tmpCellElement.getColumn(), width);
                // Row height only grows: the larger of the current height and the field's
                // requested height is kept, so several fields in one row end with the tallest.
                int height = Math.max(report.getRowHeight(tmpCellElement.getRow()), wizardCellElement.getRowHeight());
                report.setRowHeight(tmpCellElement.getRow(), height);
                IndexGroup indexGroup = (IndexGroup) indexGroupList.get(i);
                for (int j = 0; j < indexGroup.getIndexSummaryCount(); j++) {
                    IndexSummary indexSummary = indexGroup.getIndexSummary(j);
                    // The summary column follows the same reordering as the fields, and the row is
                    // the next free summary row.
                    int c = indexOfGroupList(indexSummary.getIndex()) + beginColumn;
                    int r = 2 + beginRow + summaryRowCount;
                    CellElement formulaCellElement = null;

                    // Function indexes 1 to 5 map to SUM, COUNT, AVERAGE, MAX and MIN; any other
                    // value creates no cell. Each formula references the summarized column in the
                    // data row: convertIntToABC gets c + 1, and the row is beginRow + 2, one more
                    // than the 0-based data row (for example 2 when beginRow is 0).
                    switch (indexSummary.getFunctionIndex()) {
                        case 1:
                            formulaCellElement = new CellElement(c, r, new Formula("=SUM(" + BaseCoreUtils.convertIntToABC(c + 1) + (1 + beginRow + 1) + ")"));
                            break;
                        case 2:
                            formulaCellElement = new CellElement(c, r, new Formula("=COUNT(" + BaseCoreUtils.convertIntToABC(c + 1) + (1 + beginRow + 1) + ")"));
                            break;
                        case 3:
                            formulaCellElement = new CellElement(c, r, new Formula("=AVERAGE(" + BaseCoreUtils.convertIntToABC(c + 1) + (1 + beginRow + 1) + ")"));
                            break;
                        case 4:
                            formulaCellElement = new CellElement(c, r, new Formula("=MAX(" + BaseCoreUtils.convertIntToABC(c + 1) + (1 + beginRow + 1) + ")"));
                            break;
                        case 5:
                            formulaCellElement = new CellElement(c, r, new Formula("=MIN(" + BaseCoreUtils.convertIntToABC(c + 1) + (1 + beginRow + 1) + ")"));
                            break;
                        default:
                            break;
                    }

                    if (formulaCellElement != null) {
                        CellExpandAttr ceExpandAttr = formulaCellElement.getCellExpandAttr();
                        if (ceExpandAttr == null) {
                            ceExpandAttr = new CellExpandAttr();
                            formulaCellElement.setCellExpandAttr(ceExpandAttr);
                        }
                        // The group cell becomes the left parent in place of the default, so the
                        // summary is tied to that group cell.
                        ceExpandAttr.setLeftParentColumnRow(ColumnRow.valueOf(i + beginColumn, 1 + beginRow));
                        ceExpandAttr.setLeftParentDefault(false);

                        report.addCellElement(formulaCellElement);
                    }
                }

                // A summary row is added only for groups with at least one summary; groups without
                // summaries leave summaryRowCount unchanged.
                if (indexGroup.getIndexSummaryCount() > 0) {
                    int c = i + beginColumn;
                    int r = 2 + beginRow + summaryRowCount;
                    // This is the label cell in the group column. Its reference uses row beginRow
                    // + 1, one row above the row used by the summary formulas, which under that
                    // numbering is the header row holding the column name; the localized "Summary"
                    // text is appended to it.
                    tmpCellElement = new CellElement(c, r, new Formula("=" + BaseCoreUtils.convertIntToABC((i + beginColumn + 1)) + (beginRow + 1) + " + " + "\"" + Inter.getLocText("Summary") + "\""));
                    //将这个公式加到ce的leftPerent中
                    CellExpandAttr ceExpandAttr = tmpCellElement.getCellExpandAttr();
                    if (ceExpandAttr == null) {
                        ceExpandAttr = new CellExpandAttr();
                        tmpCellElement.setCellExpandAttr(ceExpandAttr);
                    }
                    ceExpandAttr.setLeftParentColumnRow(ColumnRow.valueOf(i + beginColumn, 1 + beginRow));
                    ceExpandAttr.setLeftParentDefault(false);

                    report.addCellElement(tmpCellElement);

                    //给合计行加个普通的ce，上面的边框依附于它
                    for (int k = c + 1; k < getWizardCellElementSize() + beginColumn; k++) {
                        if (report.getCellElement(k, r) == null) {
                            tmpCellElement = new CellElement(k, r);

                            //将这个ce加到分组格的leftPerent中
                            CellExpandAttr expandAttr = tmpCellElement.getCellExpandAttr();
                            if (expandAttr == null) {
                                expandAttr = new CellExpandAttr();
                                tmpCellElement.setCellExpandAttr(expandAttr);
                            }
                            expandAttr.setLeftParentColumnRow(ColumnRow.valueOf(i + beginColumn, 1 + beginRow));
                            expandAttr.setLeftParentDefault(false);
                            report.addCellElement(tmpCellElement);
                        }
                    }
                    summaryRowCount++;
                }
            }
        }

        for (int i = 0; i < wizardCellElementList.size(); i++) {
            // With distinct group indexes, group fields map below the group count and all other
            // fields map to it or beyond. This test therefore selects only fields that are not
            // groups, since group fields were placed above.
            int afterIndex = indexOfGroupList(i);
            if (!(-1 < afterIndex && afterIndex < indexGroupList.size())) {
                WizardCellElement wizardCellElement = (WizardCellElement) wizardCellElementList.get(i);
                // Non-group fields go in the data row at their reordered column.
                CellElement tmpCellElement = wizardCellElement.toCellElement(afterIndex + beginColumn, 1 + beginRow, (byte) 0);
                if (tmpCellElement != null) {
                    if (tmpCellElement.getValue() instanceof DSColumn) {
                        DSColumn ds = (DSColumn) tmpCellElement.getValue();
                        // The data column's grouper is replaced by a FunctionGrouper with divide
                        // mode 1.
                        FunctionGrouper recordGrouper = new FunctionGrouper();
                        recordGrouper.setDivideMode(1);
                        ds.setGrouper(recordGrouper);
                        
                        String columnName = TableDataColumn.getColumnName(ds.getColumn());
                        report.addCellElement(new CellElement(afterIndex + beginColumn, beginRow, 1, 1, columnName));
                    }
                }
                report.addCellElement(tmpCellElement);

                int width = wizardCellElement.getColumnWidth();
                report.setColumnWidth(tmpCellElement.getColumn(), width);
                int height = Math.max(report.getRowHeight(tmpCellElement.getRow()), wizardCellElement.getRowHeight());
                report.setRowHeight(tmpCellElement.getRow(), height);
            }
        }
        // Runs over every cell in the report, including any that existed before this call, and
        // derives a style whose four border settings are all 1 and black from each cell's current
        // style.
        Iterator iterator = report.cellIterator();
        while (iterator.hasNext()) {
            CellElement tmpCellElement = (CellElement) iterator.next();
            if (tmpCellElement != null) {
                Style style = tmpCellElement.getStyle();
                tmpCellElement.setStyle(style.deriveBorder(1, Color.black, 1, Color.black, 1, Color.black, 1, Color.black));
            }
        }

        // Field conditions are applied last, after every cell is placed, using the merged
        // per-table conditions set in the second pass.
        for (int i = 0; i < wizardCellElementList.size(); i++) {
            WizardCellElement wizardCellElement = (WizardCellElement) wizardCellElementList.get(i);
            addWCelllElementCondition(report, wizardCellElement);
        }
    }

    public void readXML(Element element) {
        // The superclass reads its part first; both lists are then cleared so reading again
        // replaces the previous contents instead of appending to them.
        super.readXML(element);

        clearIndexGroups();
        clearWizardCellElements();

        NodeList nodeList = element.getChildNodes();

        // Children are read in document order, which fixes group order and the field positions
        // that groups refer to; other tags are ignored.
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String tmpName = tmpElem.getTagName();
                if ("IndexGroup".equals(tmpName)) {
                    IndexGroup indexGroup = new IndexGroup();
                    indexGroup.readXML(tmpElem);
                    addIndexGroup(indexGroup);
                } else if ("WizardCellElement".equals(tmpName)) {
                    WizardCellElement wizardCellElement = new WizardCellElement();
                    wizardCellElement.readXML(tmpElem);
                    addWizardCellElement(wizardCellElement);
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        super.writeXML(writer);

        // Groups are written before fields. readXML matches each child by tag, so this order is
        // not required, but the order of the WizardCellElement entries fixes the positions that
        // groups refer to.
        writer.println("<GroupWizardRpt>");
        for (int i = 0; i < getIndexGroupCount(); i++) {
            IndexGroup indexGroup = getIndexGroup(i);
            writer.println("<IndexGroup>");
            indexGroup.writeXML(writer);
            writer.println("</IndexGroup>");
        }
        for (int i = 0; i < getWizardCellElementSize(); i++) {
            WizardCellElement wizardCellElement = getWizardCellElement(i);
            writer.println("<WizardCellElement>");
            wizardCellElement.writeXML(writer);
            writer.println("</WizardCellElement>");
        }
        writer.println("</GroupWizardRpt>");
    }
}
