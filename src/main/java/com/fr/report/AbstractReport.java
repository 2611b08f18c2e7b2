/*
 * Manages a report's state apart from its cell grid: named data sets and dictionaries held as
 * parallel name/value lists, page, web, write, parameter and design attributes, headers and
 * footers keyed by an integer page type, row heights and column widths, and a z-ordered list of
 * floating elements. It reads cells only through cellIterator, getCellElement, getColumnCount and
 * addCellElement. Inserting or removing a row or column goes through one routine driven by a small
 * strategy object, which shifts sizes and rewrites every formula, condition, parent reference,
 * submitter column and header/footer formula so they keep pointing at the same cells. readXML and
 * writeXML map this state to and from XML child elements, and clone copies the collections and
 * most attribute objects.
 */
package com.fr.report;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.background.Background;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.data.Dictionary;
import com.fr.data.TableData;
import com.fr.data.UpdateInsertDBColumn;
import com.fr.data.UpdateInsertRow;
import com.fr.data.condition.Condition;
import com.fr.data.condition.LiteConditionUtils;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.impl.DBTableData;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.FormulaPresent;
import com.fr.report.cellElement.Present;
import com.fr.report.cellElement.core.ConditionGroup;
import com.fr.report.cellElement.core.CustomGrouper;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.RecordGrouper;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ParameterHelper;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.ScriptUtils;
import com.fr.report.core.headerfooter.FormulaHFElement;
import com.fr.report.core.headerfooter.HFElement;
import com.fr.report.highlight.AbstractHighlight;
import com.fr.report.highlight.Highlight;
import com.fr.report.highlight.HighlightGroup;
import com.fr.report.io.ReportExportAttr;
import com.fr.report.io.xml.HFElementXML;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.NameSpace;
import com.fr.report.write.BuiltInSQLSubmiter;
import com.fr.report.write.Note;
import com.fr.report.write.Submiter;
import com.fr.report.write.ValueVerifier;
import com.fr.util.Utils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The protected fields are read and reassigned directly by readXML, clone and the nested MOD
 * classes, so code that holds a field's object (for example a row height list) sees stale data
 * once one of these replaces the field.
 */
public abstract class AbstractReport implements Report {

    /**
     * Back reference set by setWorkBook; clone copies it as is, so a cloned report points at the
     * same workbook.
     */
    protected WorkBook workBook;         //属于的workbook

    /**
     * Starts as null and is not copied deeply by clone, so a clone shares the original's name
     * space object.
     */
    protected NameSpace nameSpace = null; //报表空间

    /**
     * 数据集合
     */
    protected List tableDataNameList = new ArrayList();
    /**
     * Paired by index with tableDataNameList: the name at index i belongs to the data set at index
     * i. Every mutator below adds, replaces or removes at the same index in both lists to keep
     * that pairing, and writeXML emits entries in this list order.
     */
    protected List tableDataList = new ArrayList();

    /**
     * 字典集合
     */
    protected List dictNameList = new ArrayList();
    /**
     * Paired by index with dictNameList in the same way as the data set lists; putDictionary,
     * removeDictionary and clearAllDictionary change both lists together.
     */
    protected List dictList = new ArrayList();

    /**
     * 报表设置属性，包括页面设置
     */
    protected ReportSettings reportSettings = new ReportSettings();

    /**
     * 是否自动重新计算
     */
    protected boolean autoRecalculate = false;

    /**
     * 页眉命名--ReportHF哈希.
     */
    protected Hashtable headerHash = new Hashtable();

    /**
     * 页脚命名--ReportHF哈希
     */
    protected Hashtable footerHash = new Hashtable();


    /**
     * 与设计器编辑性能有关的属性
     */
    protected ReportGUIAttr reportGUIAttr = new ReportGUIAttr();

    /**
     * 与报表的Web效果有关的属性
     */
    protected ReportWebAttr reportWebAttr = new ReportWebAttr();

    /**
     * 与报表导出有关的属性
     */
    protected ReportExportAttr reportExportAttr = new ReportExportAttr();

    /**
     * 与报表填报有关的属性
     */
    protected ReportWriteAttr reportWriteAttr = new ReportWriteAttr();

    /**
     * Unlike the other attribute fields this one starts as null; writeXML skips it while null,
     * readXML replaces it with a new instance, and clone keeps the same reference rather than a
     * copy.
     */
    protected ReportPageAttr reportPageAttr = null;

    /**
     * 与参数有关的属性
     */
    protected ReportParameterAttr reportParameterAttr = new ReportParameterAttr();

    /**
     * 暂存对象，仅当其为XMLable时写入xml
     */
    protected Object temporaryObject = null;

    /**
     * 此对象为一个对象，它的xml文件可以各报表任意使用
     */
    protected XMLable xmlable = null;

    /**
     * 分页Script
     */
    protected String paginateScript = null;

    /**
     * Row heights indexed by row number. setRowHeight stores negatives as 0, and a height of 0
     * makes shrinkToFitRowHeight treat the row as hidden. readXML and clone assign a new list to
     * this public field rather than filling the old one.
     */
    public DynamicValueList rowHeightList_DEC = new DynamicValueList(19, 50);
    /**
     * Column widths indexed by column number, with the same negative-to-zero rule and replacement
     * behaviour as the row height list; a total width of 0 makes shrinkToFitRowHeight skip a cell.
     */
    public DynamicValueList columnWidthList_DEC = new DynamicValueList(72, 20);


    /**
     * 浮动元素列表
     */
    protected List floatElementList = new ArrayList();

    public AbstractReport() {
    }

    /**
     * Public entry point that collects parameters without asking the data set helper to identify
     * invalid ones.
     */
    public Parameter[] getParameters() throws Exception {
        return _getParameters(false);
    }

    /**
     * The list is filled in a fixed order: parameters declared on the report's parameter
     * attribute, then those derived from this report's data sets, then global parameters, and the
     * array keeps that order.
     */
    protected Parameter[] _getParameters(boolean identifyInvalid) throws Exception {
        List parameterList = new ArrayList();
        ParameterHelper.addReportParameterAttrToList(parameterList, getReportParameterAttr(), true);
        ParameterHelper.addTableDataParameterToList(parameterList, this, identifyInvalid);
        ParameterHelper.addGlobal_ParameterToList(parameterList);
        return (Parameter[]) parameterList.toArray(new Parameter[parameterList.size()]);
    }

    /**
     * 执行写报表
     *
     * @param parameterMap 参数
     * @return 写后的报表
     */

    public Report execute4Write(Map parameterMap) {
        // Write mode reuses normal execution with the same parameter map, so the result differs
        // from execute only where a subclass overrides one of the two.
        return execute(parameterMap);
    }

    /**
     * 获取WorkBook
     *
     * @return WorkBook
     */
    public WorkBook getWorkBook() {
        return workBook;
    }

    /**
     * 设置WorkBook
     *
     * @param workBook WorkBook
     */
    public void setWorkBook(WorkBook workBook) {
        this.workBook = workBook;
    }

    /**
     * 获取报表名空间
     *
     * @return 返回报表名空间
     */
    public NameSpace getNameSpace() {
        return this.nameSpace;
    }

    /**
     * 设置报表名空间
     *
     * @param nameSpace nameSpace
     */
    public void setNameSpace(NameSpace nameSpace) {
        this.nameSpace = nameSpace;
    }


    /**
     * 获取数据集名称迭代器
     *
     * @return 迭代器
     */

    public Iterator getTableDataNameIterator() {
        return tableDataNameList.iterator();
    }

    /**
     * 根据数据集名称获取数据集
     *
     * @param name 数据集名称
     * @return 数据集
     */
    public TableData getTableData(String name) {
        // Lookup by equals on the name list; an unknown name returns null, and so does a null
        // name, because putTableData never stores one.
        int nameIdx = tableDataNameList.indexOf(name);
        if (nameIdx == -1) {
            return null;
        }
        return (TableData) tableDataList.get(nameIdx);
    }

    /**
     * 放入匿名数据集
     *
     * @param name           数据集名称
     * @param innerTableData 数据集
     */
    public void putTableData(String name, TableData innerTableData) {
        // Acts as put, replace and delete in one method. A null name is ignored; a null data set
        // removes the existing entry (or does nothing if the name is unknown); a known name has
        // its data set replaced at the same position; a new name is appended at the end. For
        // example, with names [a, b], putTableData("a", x) keeps the order [a, b], while
        // putTableData("c", y) gives [a, b, c].
        if (name == null) {
            return;
        }
        int nameIdx = tableDataNameList.indexOf(name);
        if (innerTableData == null) {
            if (nameIdx == -1) {
                return;
            }
            tableDataNameList.remove(nameIdx);
            tableDataList.remove(nameIdx);
        } else {
            if (nameIdx != -1) {
                tableDataList.set(nameIdx, innerTableData);
            } else {
                tableDataNameList.add(name);
                tableDataList.add(innerTableData);
            }
        }
    }

    /**
     * 重命名数据集名称，并同步修改引用该数据集的数据列
     *
     * @param oldName 数据集名称
     * @param newName 新数据集名称
     * @return 成功true,否则false
     */
    public boolean renameTableData(String oldName, String newName) {
        // Returns false when either name is null, the names are equal, or the old name is not
        // present. On success the name is replaced in place, keeping its position and data set.
        if (newName == null || oldName == null) {
            return false;
        }
        if (ComparatorUtils.equals(oldName, newName)) {
            return false;
        }
        int nameIdx = tableDataNameList.indexOf(oldName);
        if (nameIdx != -1) {
            tableDataNameList.set(nameIdx, newName);
            // Only cell values that are DSColumn objects naming the old data set are repointed to
            // the new name; the walk covers every cell returned by cellIterator.
            Iterator cellIterator = cellIterator();
            for (; cellIterator.hasNext();) {
                CellElement cell = (CellElement) cellIterator.next();
				Object value = cell.getValue();
				if (value instanceof DSColumn) {
					DSColumn dsColumn = (DSColumn) value;
					if(ComparatorUtils.equals(dsColumn.getDSName(), oldName)) {
					    dsColumn.setDSName(newName);
					}
				}
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 移除指定名字的数据集。
     *
     * @param name 数据集名称
     */
    public void removeTableData(String name) {
        // Does nothing for a null or unknown name; otherwise removes the matching index from both
        // lists so the pairing stays aligned.
        if (name == null) {
            return;
        }
        int nameIdx = tableDataNameList.indexOf(name);
        if (nameIdx != -1) {
            tableDataNameList.remove(nameIdx);
            tableDataList.remove(nameIdx);
        }
    }

    /**
     * 清空所有数据集.
     */
    public void clearAllTableData() {
        // Both lists are cleared together so no name survives without its data set.
        tableDataNameList.clear();
        tableDataList.clear();
    }

    ///字典相关操作
    /**
     * 获取字典名称迭代器，名称不允许为null
     *
     * @return 迭代器
     */
    public Iterator getDictionaryNameIterator() {
        // Iterates the live name list, so removing through the iterator also affects dictNameList
        // and unpairs it from dictList.
        return dictNameList.iterator();
    }

    /**
     * 根据名称查找字典
     *
     * @param name 名称
     * @return 字典
     */
    public Dictionary getDictionary(String name) {
        // Index lookup in the name list; returns null for an unknown name.
        int nameIdx = dictNameList.indexOf(name);
        if (nameIdx == -1) {
            return null;
        }
        return (Dictionary) dictList.get(nameIdx);
    }

    /**
     * 放入匿名字典
     *
     * @param name           名称
     * @param innerDictionay 字典
     */
    public void putDictionary(String name, Dictionary innerDictionay) {
        // Same put/replace/delete rules as putTableData: null name ignored, null dictionary
        // removes, a known name keeps its position, a new name is appended.
        if (name == null) {
            return;
        }
        int nameIdx = dictNameList.indexOf(name);
        if (innerDictionay == null) {
            if (nameIdx == -1) {
                return;
            }
            dictNameList.remove(nameIdx);
            dictList.remove(nameIdx);
        } else {
            if (nameIdx != -1) {
                dictList.set(nameIdx, innerDictionay);
            } else {
                dictNameList.add(name);
                dictList.add(innerDictionay);
            }
        }
    }

    /**
     * 重命名字典名称
     *
     * @param oldName 原字典名称
     * @param newName 新字典名称
     * @return 成功true,否则false
     */
    public boolean renameDictionary(String oldName, String newName) {
        // Returns false for a null name or an unknown old name. Unlike renameTableData it does not
        // reject equal names (renaming a name to itself returns true) and it does not rewrite any
        // cell references.
        if (newName == null || oldName == null) {
            return false;
        }
        int nameIdx = dictNameList.indexOf(oldName);
        if (nameIdx != -1) {
            dictNameList.set(nameIdx, newName);
            return true;
        } else {
            return false;
        }

    }

    /**
     * 移除指定名称的字典
     *
     * @param name 字典名称
     */
    public void removeDictionary(String name) {
        // Ignores null and unknown names; otherwise removes the same index from both dictionary
        // lists.
        if (name == null) {
            return;
        }
        int nameIdx = dictNameList.indexOf(name);
        if (nameIdx != -1) {
            dictNameList.remove(nameIdx);
            dictList.remove(nameIdx);
        }
    }

    /**
     * 清空所有字典.
     */
    public void clearAllDictionary() {
        // Clears names and dictionaries together to keep the two lists the same length.
        dictNameList.clear();
        dictList.clear();
    }

    public ReportSettings getReportSettings() {
        return this.reportSettings;
    }

    /**
     * 设置report的页面属性，但不包括页眉页脚
     * 例如：页面设置、纸张大小等
     *
     * @param reportSettings 页面设置
     */
    public void setReportSettings(ReportSettings reportSettings) {
        // Replaces the settings object outright; readPageSetup and readXML later write into
        // whatever object is stored here.
        this.reportSettings = reportSettings;
    }

    public ReportPageAttr getReportPageAttr() {
        return reportPageAttr;
    }

    public void setReportPageAttr(ReportPageAttr reportPageAttr) {
        this.reportPageAttr = reportPageAttr;
    }

    public ReportGUIAttr getReportGUIAttr() {
        return reportGUIAttr;
    }

    public void setReportGUIAttr(ReportGUIAttr reportGUIAttr) {
        this.reportGUIAttr = reportGUIAttr;
    }

    /**
     * 获取报表的Web属性
     *
     * @return 报表的Web属性
     */
    public ReportWebAttr getReportWebAttr() {
        return reportWebAttr;
    }

    /**
     * 报表的Web属性
     *
     * @param reportWebAttr
     */
    public void setReportWebAttr(ReportWebAttr reportWebAttr) {
        this.reportWebAttr = reportWebAttr;
    }

    /**
     * 设置导出属性
     *
     * @param reportExportAttr
     */
    public void setReportExportAttr(ReportExportAttr reportExportAttr) {
        this.reportExportAttr = reportExportAttr;
    }

    /**
     * 获取导出属性
     */
    public ReportExportAttr getReportExportAttr() {
        return reportExportAttr;
    }

    /**
     * 获取与报表填报有关的属性
     *
     * @return 报表填报属性
     */
    public ReportWriteAttr getReportWriteAttr() {
        return reportWriteAttr;
    }

    /**
     * 设置与报表填报有关的属性
     *
     * @param reportWriteAttr 报表填报属性
     */
    public void setReportWriteAttr(ReportWriteAttr reportWriteAttr) {
        this.reportWriteAttr = reportWriteAttr;
    }

    /**
     * 获取与报表参数有关的属性;
     *
     * @return 报表参数属性
     */
    public ReportParameterAttr getReportParameterAttr() {
        return reportParameterAttr;
    }

    /**
     * 设置参数
     *
     * @param reportParameterAttr 参数属性
     */
    public void setReportParameterAttr(ReportParameterAttr reportParameterAttr) {
        this.reportParameterAttr = reportParameterAttr;
    }

    /**
     * 获取某页（奇数页、偶数页）的页眉
     *
     * @param reportPageType 当前的页数类型 primary/odd/even
     * @return ReportHF
     */
    public ReportHF getHeader(int reportPageType) {
        // Page type 0 is created on demand: when no header is stored for it, an empty ReportHF is
        // made and stored, so getHeader(0) never returns null. Any other type returns null until
        // it is set. The keys are Integer objects, so lookups rely on Integer equality, not
        // identity.
        ReportHF header = (ReportHF) headerHash.get(new Integer(reportPageType));
        if (header == null && reportPageType == 0) {
            header = new ReportHF();
            headerHash.put(new Integer(reportPageType), header);
        }
        return header;
    }

    /**
     * 设置某页类型的页眉，为null时移除
     *
     * @param reportPageType 当前的页数类型
     * @param reportHF       页眉页脚对象
     */
    public void setHeader(int reportPageType, ReportHF reportHF) {
        // A null header removes the entry for that page type; for type 0 the next getHeader(0)
        // will store a fresh empty header again.
        if (reportHF == null) {
            headerHash.remove(new Integer(reportPageType));
        } else {
            headerHash.put(new Integer(reportPageType), reportHF);
        }
    }

    /**
     * 获取某页（奇数页、偶数页）的页脚
     *
     * @param reportPageType 当前的页数类型 primary/odd/even
     * @return 页脚
     */
    public ReportHF getFooter(int reportPageType) {
        // Mirrors getHeader: type 0 gets an empty footer stored on first request, other types
        // return null when unset.
        ReportHF footer = (ReportHF) footerHash.get(new Integer(reportPageType));
        if (footer == null && reportPageType == 0) {
            footer = new ReportHF();
            footerHash.put(new Integer(reportPageType), footer);
        }
        return footer;
    }

    /**
     * 设置某页类型的页脚，为null时移除
     *
     * @param reportPageType 当前的页数类型
     * @param reportHF       继承页眉页脚的类
     */
    public void setFooter(int reportPageType, ReportHF reportHF) {
        // A null footer removes the entry; a non-null one replaces whatever was stored for that
        // page type.
        if (reportHF == null) {
            footerHash.remove(new Integer(reportPageType));
        } else {
            footerHash.put(new Integer(reportPageType), reportHF);
        }
    }

    public void addCellElement(CellElement cellElement) {
        addCellElement(cellElement, true);
    }

    /**
     * 插入某列
     *
     * @param insertColumn 列索引号
     */
    public void insertColumn(int insertColumn) {
        // Each of these four methods wraps the index in a strategy object; a negative index makes
        // the strategy intercept, and nothing changes.
        __mod_column_row(new InsertColumnMOD(insertColumn));
    }

    /**
     * 插入某行.
     *
     * @param insertRow 行索引号.
     */
    public void insertRow(int insertRow) {
        __mod_column_row(new InsertRowMOD(insertRow));
    }

    /**
     * 移除某列.
     *
     * @param columnIndex 列索引号.
     */
    public void removeColumn(int columnIndex) {
        __mod_column_row(new RemoveColumnMOD(columnIndex));
    }

    /**
     * 移除某行.
     *
     * @param rowIndex 行索引号.
     */
    public void removeRow(int rowIndex) {
        __mod_column_row(new RemoveRowMOD(rowIndex));
    }

    /**
     * 修改列、行
     *
     * @param mod 修改
     */
    private void __mod_column_row(MOD_COLUMN_ROW mod) {
        // The steps run in a set order: the interceptor check, then the width or height list
        // shift, then every cell's references, then built-in SQL submitter columns, then header
        // and footer formulas. Every step uses the same mod object, so one index drives all
        // rewrites. Example: inserting column 2 moves a reference at column 3 to column 4 and
        // leaves column 1 alone.
        if (mod == null || mod.intercept()) {
            return;
        }
        mod.mod_cwidth_rheight();
        for (Iterator ceIt = cellIterator(); ceIt.hasNext();) {
            CellElement cellElement = (CellElement) ceIt.next();

            Object value = cellElement.getValue();
            if (value instanceof Formula) {
                Formula formula = (Formula) value;
                // The rewrite receives the content without its first character, and the rewritten
                // text is passed straight to setContent.
                formula.setContent(mod.mod_fm_statement(formula.getContent().substring(1)));
            } else if (value instanceof DSColumn) {
                // mod_condition returns nothing, so the data column's filter condition object is
                // changed in place.
                mod.mod_condition(((DSColumn) value).getCondition());

                RecordGrouper grouper = ((DSColumn) value).getGrouper();
                // Each condition group of a custom grouper has its condition shifted too, so
                // grouping rules follow the moved cells.
                if (grouper instanceof CustomGrouper) {
                    ConditionGroup[] cg_array = ((CustomGrouper) grouper).getConditionGroups();
                    for (int i = 0; i < cg_array.length; i++) {
                        mod.mod_condition(cg_array[i].getCondition());
                    }
                }
                // The sort formula, the select-count formula and the result formula are each
                // rewritten only when present, so an unset formula stays null.
                if (((DSColumn) value).getSortFormula() != null) {
                    ((DSColumn) value).setSortFormula(mod.mod_fm_statement(((DSColumn) value).getSortFormula()));
                }
                if (((DSColumn) value).getSelectCount() != null && ((DSColumn) value).getSelectCount().getFormulaCount() != null) {
                    ((DSColumn) value).getSelectCount().setFormulaCount(mod.mod_fm_statement(((DSColumn) value).getSelectCount().getFormulaCount()));
                }
                if (((DSColumn) value).getResult() != null) {
                    ((DSColumn) value).setResult(mod.mod_fm_statement(((DSColumn) value).getResult()));
                }
            }

            // Left and upper expansion parents are remapped; mod_columnrow returns null for a null
            // input, so cells without a parent keep none.
            CellExpandAttr cellExpandAttr = cellElement.getCellExpandAttr();
            if (cellExpandAttr != null) {
                ColumnRow leftPColumnRow = cellExpandAttr.getLeftParentColumnRow();
                cellExpandAttr.setLeftParentColumnRow(mod.mod_columnrow(leftPColumnRow));

                ColumnRow upPColumnRow = cellExpandAttr.getUpParentColumnRow();
                cellExpandAttr.setUpParentColumnRow(mod.mod_columnrow(upPColumnRow));
            }

            // Only highlights that are AbstractHighlight subtypes carry a condition here; other
            // highlight kinds are left unchanged.
            HighlightGroup g = cellElement.getHighlightGroup();
            if (g != null) {
                int len = g.size();
                for (int i = 0; i < len; i++) {
                    Highlight light = g.getHighlight(i);
                    if (light instanceof AbstractHighlight) {
                        mod.mod_condition(((AbstractHighlight) light).getCondition());
                    }
                }
            }

            Present present = cellElement.getPresent();
            // A formula-based display format has its formula text rewritten like a cell formula,
            // without the first-character stripping used for Formula values.
            if (present instanceof FormulaPresent) {
                FormulaPresent formulaPresent = (FormulaPresent) present;
                formulaPresent.setFormulaContent(mod.mod_fm_statement(formulaPresent.getFormulaContent()));
            }
        }
        // For built-in SQL submitters, a column value bound to a ColumnRow is remapped through the
        // same mod; values of other types are left as they are.
        ReportWriteAttr writeAttr = this.reportWriteAttr;
        if (writeAttr != null) {
            int submiterCount = writeAttr.getSubmiterCount();
            for (int i = 0; i < submiterCount; i++) {
                Submiter submiter = writeAttr.getSubmiter(i);
                if (submiter instanceof BuiltInSQLSubmiter) {
                    BuiltInSQLSubmiter sqlSubmiter = (BuiltInSQLSubmiter) submiter;
                    UpdateInsertRow uir = sqlSubmiter.getUpdateInsertRow();
                    int ulen = uir.getUpdateInsertDBColumnCount();
                    for (int ui = 0; ui < ulen; ui++) {
                        UpdateInsertDBColumn column = uir.getUpdateInsertDBColumn(ui);
                        Object value = column.getColumnValue();
                        if (value instanceof ColumnRow) {
                            column.setColumnValue(mod.mod_columnrow((ColumnRow) value));
                        } else if (value instanceof String && ((String) value).startsWith("=")) {

                        }
                    }
                }
            }
        }

        /*页眉页脚*/
        for (int reportPageType = 0; reportPageType <= 4; reportPageType++) {
            // Page types 0 through 4 are scanned. Because getHeader(0) and getFooter(0) create and
            // store an empty entry when none exists, this pass can add an empty primary header and
            // footer, which writeXML will then save.
            if (this.getHeader(reportPageType) != null) {
                ReportHF reportHF = this.getHeader(reportPageType);
                // The left, centre and right lists are walked separately; only FormulaHFElement
                // entries with non-null formula text are rewritten, and text and other elements
                // are left untouched.
                for (int i = 0; i < reportHF.getLeftList().size(); i++) {
                    HFElement hfElement = (HFElement) reportHF.getLeftList().get(i);
                    if (hfElement instanceof FormulaHFElement) {
                        String statement = ((FormulaHFElement) hfElement).getFormulaContent();
                        if (statement != null) {
                            ((FormulaHFElement) hfElement).setFormulaContent(mod.mod_fm_statement(statement));
                        }
                    }
                }
                for (int i = 0; i < reportHF.getCenterList().size(); i++) {
                    HFElement hfElement = (HFElement) reportHF.getCenterList().get(i);
                    if (hfElement instanceof FormulaHFElement) {
                        String statement = ((FormulaHFElement) hfElement).getFormulaContent();
                        if (statement != null) {
                            ((FormulaHFElement) hfElement).setFormulaContent(mod.mod_fm_statement(statement));
                        }
                    }
                }
                for (int i = 0; i < reportHF.getRightList().size(); i++) {
                    HFElement hfElement = (HFElement) reportHF.getRightList().get(i);
                    if (hfElement instanceof FormulaHFElement) {
                        String statement = ((FormulaHFElement) hfElement).getFormulaContent();
                        if (statement != null) {
                            ((FormulaHFElement) hfElement).setFormulaContent(mod.mod_fm_statement(statement));
                        }
                    }
                }
            }
            // Footers get the same three-list formula rewrite as headers for the same page type.
            if (this.getFooter(reportPageType) != null) {
                ReportHF reportHF = this.getFooter(reportPageType);
                for (int i = 0; i < reportHF.getLeftList().size(); i++) {
                    HFElement hfElement = (HFElement) reportHF.getLeftList().get(i);
                    if (hfElement instanceof FormulaHFElement) {
                        String statement = ((FormulaHFElement) hfElement).getFormulaContent();
                        if (statement != null) {
                            ((FormulaHFElement) hfElement).setFormulaContent(mod.mod_fm_statement(statement));
                        }
                    }
                }
                for (int i = 0; i < reportHF.getCenterList().size(); i++) {
                    HFElement hfElement = (HFElement) reportHF.getCenterList().get(i);
                    if (hfElement instanceof FormulaHFElement) {
                        String statement = ((FormulaHFElement) hfElement).getFormulaContent();
                        if (statement != null) {
                            ((FormulaHFElement) hfElement).setFormulaContent(mod.mod_fm_statement(statement));
                        }
                    }
                }
                for (int i = 0; i < reportHF.getRightList().size(); i++) {
                    HFElement hfElement = (HFElement) reportHF.getRightList().get(i);
                    if (hfElement instanceof FormulaHFElement) {
                        String statement = ((FormulaHFElement) hfElement).getFormulaContent();
                        if (statement != null) {
                            ((FormulaHFElement) hfElement).setFormulaContent(mod.mod_fm_statement(statement));
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects matching cells into a new list before returning its iterator, so the caller can add
     * or remove cells while iterating without disturbing cell storage. A cell counts when its own
     * column/row span overlaps the requested area according to ReportUtils.intersects.
     */
    public Iterator intersect(int column, int row, int columnSpan, int rowSpan) {
        List ceLst = new ArrayList();

        for (Iterator ceIt = cellIterator(); ceIt.hasNext();) {
            CellElement ce = (CellElement) ceIt.next();
            if (ReportUtils.intersects(ce.getColumn(), ce.getRow(), ce.getColumnSpan(), ce.getRowSpan(), column, row, columnSpan, rowSpan)) {
                ceLst.add(ce);
            }
        }
        return ceLst.iterator();
    }

    /**
     * Any object may be stored, but writeXML persists it only when it is an XMLable, and readXML
     * restores it as an XMLable or null.
     */
    public Object getTemporaryObject() {
        return temporaryObject;
    }

    public void setTemporaryObject(Object temporaryObject) {
        this.temporaryObject = temporaryObject;
    }


    public XMLable getXMLable() {
        return this.xmlable;
    }

    public void setXMLable(XMLable xmlable) {
        this.xmlable = xmlable;
    }

    /**
     * readXML fills this from either a PaginateScript or an ExecuteScript element, while writeXML
     * writes only a PaginateScript element and skips a null or empty script.
     */
    public String getPaginateScript() {
        return this.paginateScript;
    }

    public void setPaginateScript(String paginateScript) {
        this.paginateScript = paginateScript;
    }


    public int getRowHeight(int row) {
        // Reads from the public row height list field, so it reflects any list assigned by readXML
        // or clone.
        return rowHeightList_DEC.get(row);
    }

    /**
     * 指定行的编号为 row 的高度设为 newValue
     */
    public void setRowHeight(int row, int newValue) {
        // Negative heights are stored as 0; for example setRowHeight(3, -5) stores 0, which marks
        // row 3 as hidden for shrinkToFitRowHeight.
        if (newValue < 0) newValue = 0;
        rowHeightList_DEC.set(row, newValue);
    }


    public int getColumnWidth(int column) {
        return columnWidthList_DEC.get(column);
    }

    public void setColumnWidth(int column, int newValue) {
        // Negative widths are stored as 0, the same clamping rule as row heights.
        if (newValue < 0) newValue = 0;
        columnWidthList_DEC.set(column, newValue);
    }

    /**
     * 添加一个浮动元素.
     *
     * @param floatElement 一个浮动元素
     */
    public void addFloatElement(FloatElement floatElement) {
        // Appends at the end of the list; the end of the list is the front, as
        // bringFloatElementToFront shows, so a newly added element sits above the others.
        floatElementList.add(floatElement);
    }

    /**
     * 获得名称为name的浮动元素.
     *
     * @param name 浮动元素的名字
     * @return 放回指定名字的浮动元素
     */
    public FloatElement getFloatElement(String name) {
        // Scans from the start (the back), so with duplicate names the back-most match is
        // returned; a name that matches nothing returns null.
        FloatElement floatElement;

        int floatElementSize = floatElementList.size();
        for (int i = 0; i < floatElementSize; i++) {
            floatElement = (FloatElement) (floatElementList.get(i));
            if (ComparatorUtils.equals(floatElement.getName(), name)) {
                return floatElement;
            }
        }
        return null;
    }

    /**
     * 获得一个迭代器，遍历所有浮动元素.
     *
     * @return 迭代器，遍历所有浮动元素.
     */
    public Iterator floatIterator() {
        return floatElementList.iterator();
    }

    /**
     * 删除名称为name的浮动元素
     *
     * @param name 浮动元素的名称
     * @return 删除的浮动元素
     */
    public FloatElement removeFloatElement(String name) {
        // Scans from the end (the front), so with duplicate names the front-most match is removed
        // and returned, which differs from the back-most match that getFloatElement finds.
        FloatElement floatElement;

        for (int i = floatElementList.size() - 1; i >= 0; i--) {
            floatElement = (FloatElement) (floatElementList.get(i));
            if (ComparatorUtils.equals(floatElement.getName(), name)) {
                floatElementList.remove(i);
                return floatElement;
            }
        }
        return null;
    }

    /**
     * Removes by equals; returns false when the element is not in the list and true when it was
     * removed.
     */
    public boolean removeFloatElement(FloatElement floatElement) {
        int index = floatElementList.indexOf(floatElement);
        boolean rv = false;
        if (index >= 0) {
            rv = floatElementList.remove(floatElement);
        }
        return rv;
    }

    /**
     * 移除所有的浮动元素.
     */
    public void removeAllFloatElements() {
        floatElementList.clear();
    }

    /**
     * 将浮动元素移至最前面的位置（与Word中类似，不存在此浮动元素时，什么也不做）
     */
    public void bringFloatElementToFront(FloatElement floatElement) {
        // Moves the element to the end of the list. For [A, B, C], bringing A to front gives [B,
        // C, A]; an absent element or one already last leaves the list unchanged.
        int oldIndex = floatElementList.indexOf(floatElement);
        if (oldIndex == -1 || oldIndex == floatElementList.size() - 1) {
            return;
        }
        floatElementList.remove(oldIndex);
        floatElementList.add(floatElement);
    }

    /**
     * 将浮动元素移至最后面的位置（与Word中类似，不存在此浮动元素时，什么也不做）
     */
    public void sendFloatElementToBack(FloatElement floatElement) {
        // Moves the element to index 0. For [A, B, C], sending C to back gives [C, A, B]; an
        // absent element or one already first is a no-op.
        int oldIndex = floatElementList.indexOf(floatElement);
        if (oldIndex == -1 || oldIndex == 0) {
            return;
        }
        floatElementList.remove(oldIndex);
        floatElementList.add(0, floatElement);
    }

    /**
     * 将浮动元素向前挪动一个位置（与Word中类似，不存在此浮动元素时，什么也不做）
     */
    public void bringFloatElementForward(FloatElement floatElement) {
        // Swaps with the next element. For [A, B, C], moving A forward gives [B, A, C]; the last
        // element cannot move further.
        int oldIndex = floatElementList.indexOf(floatElement);
        if (oldIndex == -1 || oldIndex == floatElementList.size() - 1) {
            return;
        }
        Utils.swap(floatElementList, oldIndex, oldIndex + 1);
    }

    /**
     * 将浮动元素向后挪动一个位置（与Word中类似，不存在此浮动元素时，什么也不做）
     */
    public void sendFloatElementBackward(FloatElement floatElement) {
        // Swaps with the previous element. For [A, B, C], moving C backward gives [A, C, B]; the
        // first element cannot move further.
        int oldIndex = floatElementList.indexOf(floatElement);
        if (oldIndex == -1 || oldIndex == 0) {
            return;
        }
        Utils.swap(floatElementList, oldIndex, oldIndex - 1);
    }

    public boolean isAutoRecalculate() {
        return autoRecalculate;
    }

    public void setAutoRecalculate(boolean autoRecalculate) {
        this.autoRecalculate = autoRecalculate;
    }

    /**
     * 收缩高度
     */
    public void shrinkToFitRowHeight() {
        // Two passes over the cells. The first records every cell whose auto-adjust mode is not 0.
        // The second grows row heights: mode 1 cells always adjust their rows, and mode 0 cells
        // adjust only when the report setting asks for it and no cell in the same row was recorded
        // in the first pass. Heights only ever increase here, through Math.max or a positive extra
        // height.
        CellElement cellElement = null;
        Iterator ceIt = this.cellIterator();
        Iterator cellIterator = this.cellIterator();
        List rowCellList = new ArrayList();
        // Widths and heights come from ReportHelper, and all height changes in this method are
        // written to that list.
        DynamicValueList columnWidthList = ReportHelper.getColumnWidthList(this);
        DynamicValueList rowHeightList = ReportHelper.getRowHeightList(this);

        // Cells with no GUI attribute are treated as having the default attribute, in both passes.
        while (ceIt.hasNext()) {
            CellElement rowCell = (CellElement) ceIt.next();
            if (rowCell == null) {
                continue;
            }
            CellGUIAttr rowCellGUIAttr = rowCell.getCellGUIAttr();
            if (rowCellGUIAttr == null) {
                rowCellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
            }
            // Any non-zero mode, mode 2 included, puts the cell in this list, so one such cell
            // stops mode 0 cells in its row from changing the row's height.
            if (rowCellGUIAttr.getAutoAdjustRowHeight() != 0) {
                rowCellList.add(rowCell);
            }
        }
        while (cellIterator.hasNext()) {
            cellElement = (CellElement) cellIterator.next();
            if (cellElement == null) {
                continue;
            }
            CellGUIAttr cellGUIAttr = cellElement.getCellGUIAttr();
            if (cellGUIAttr == null) {
                cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
            }
            //确保在预览或打印时的内容可见，否则调整高度是毫无意义的
            if (!cellGUIAttr.isVisible()
                    || (!cellGUIAttr.isPreviewContent() && !cellGUIAttr.isPrintContent())
                    || cellGUIAttr.getAutoAdjustRowHeight() == 2) {
                continue;
            }
            // Mode 1: the cell's content decides the height of its own rows.
            if (cellGUIAttr.getAutoAdjustRowHeight() == 1) {
                if (cellElement.getValue() == null) {
                    continue;
                }
                int row = cellElement.getRow();
                // Width is the total over the columns the cell spans, so merged cells wrap their
                // text over their full width.
                int cellColumnWidth = columnWidthList.getRangeValue(cellElement.getColumn(), cellElement.getColumn() + cellElement.getColumnSpan());
                if (cellColumnWidth == 0) {
                    continue;//列宽为0，即隐藏的单元格是不进行行高处理的
                }
                int cellRowHeight = rowHeightList.getRangeValue(cellElement.getRow(), cellElement.getRow() + cellElement.getRowSpan());//联合单元格的总高度
                if (cellRowHeight == 0) {
                    continue;//行高为0，即隐藏的单元格是不进行行高处理的
                }
                // The preferred height is worked out for the spanned width; a narrower width gives
                // taller wrapped content.
                int preferredHeight = PaintUtils.analyzeCellElementPreferredHeight(cellElement, cellColumnWidth);//联合单元格的最佳高度
                // A single-row cell can only raise a visible row. With a current height of 19 and
                // a preferred height of 40 the row becomes 40; with a preferred height of 12 it
                // stays 19; a row of height 0 stays hidden.
                if (cellElement.getRowSpan() == 1) {
                    if (rowHeightList.get(cellElement.getRow()) > 0) {
                        rowHeightList.set(cellElement.getRow(), Math.max(preferredHeight, rowHeightList.get(cellElement.getRow())));
                    }
                    continue;
                }
                //联合单元格
                int lastRowIndex = cellElement.getRow() + cellElement.getRowSpan() - 1;
                // Counts the visible rows in the span so the shortfall is shared only among rows
                // that are shown.
                int displayRow = cellElement.getRowSpan();
                for (int i = row; i <= lastRowIndex; i++) {
                    if (rowHeightList.get(i) == 0) {
                        displayRow--;
                    }
                }
                // The shortfall is divided by integer division. Example: rows 20, 0 and 20 give a
                // total of 40 and two visible rows; a preferred height of 100 gives an extra of
                // 60, so the rows become 50, 0 and 50. With a preferred height of 101 the extra is
                // 61, each visible row gains 30, and the remainder of 1 is lost.
                int extraHeight = preferredHeight - cellRowHeight;//联合单元格的最佳高度与联合单元格总高度的差值
                //如果最佳高度大于实际高度，则把差值分摊到各可见行
                if (extraHeight > 0) {
                    for (int j = cellElement.getRow(); j <= lastRowIndex; j++) {
                        if (rowHeightList.get(j) > 0) {
                            rowHeightList.set(j, rowHeightList.get(j) + extraHeight / displayRow);
                        }
                    }
                }
            } else if (cellGUIAttr.getAutoAdjustRowHeight() == 0 && getReportSettings().isShrinkRowHeightToFitContent()) {
                // Mode 0 cells adjust only when the report setting allows it. Each column of this
                // cell's row is probed; if the cell there was recorded in the first pass, that
                // cell controls the row and this one is skipped.
                int hasAutoAdjustRowHeight = -1;
                for (int i = 0; i < this.getColumnCount(); i++) {
                    if (rowCellList.contains(getCellElement(i, cellElement.getRow()))) {
                        hasAutoAdjustRowHeight = i;
                        break;
                    }
                }
                if (hasAutoAdjustRowHeight != -1) {
                    continue;
                }
                // From here the mode 0 path follows the mode 1 calculation: skip empty or hidden
                // cells, raise single rows to the preferred height, and share the shortfall of
                // merged cells among visible rows.
                if (cellElement.getValue() == null) {
                    continue;
                }
                int row = cellElement.getRow();
                int cellColumnWidth = columnWidthList.getRangeValue(cellElement.getColumn(), cellElement.getColumn() + cellElement.getColumnSpan());
                if (cellColumnWidth == 0) {
                    continue;//列宽为0，即隐藏的单元格是不进行行高处理的
                }
                int cellRowHeight = rowHeightList.getRangeValue(cellElement.getRow(), cellElement.getRow() + cellElement.getRowSpan());//联合单元格的总高度
                if (cellRowHeight == 0) {
                    continue;//行高为0，即隐藏的单元格是不进行行高处理的
                }
                //联合单元格的最佳高度，在该高度范围内，所有内容都是可以显示的
                int preferredHeight = PaintUtils.analyzeCellElementPreferredHeight(cellElement, cellColumnWidth);
                if (cellElement.getRowSpan() == 1) {
                    if (rowHeightList.get(cellElement.getRow()) > 0) {
                        rowHeightList.set(cellElement.getRow(), Math.max(preferredHeight, rowHeightList.get(cellElement.getRow())));
                    }
                    continue;
                }
                //联合单元格
                int lastRowIndex = cellElement.getRow() + cellElement.getRowSpan() - 1;
                int displayRow = cellElement.getRowSpan();
                for (int i = row; i <= lastRowIndex; i++) {
                    if (rowHeightList.get(i) == 0) {
                        displayRow--;
                    }
                }
                int extraHeight = preferredHeight - cellRowHeight;//联合单元格的最佳高度与联合单元格总高度的差值
                //如果最佳高度大于实际高度，则把差值分摊到各可见行
                if (extraHeight > 0) {
                    for (int j = cellElement.getRow(); j <= lastRowIndex; j++) {
                        if (rowHeightList.get(j) > 0) {
                            rowHeightList.set(j, rowHeightList.get(j) + extraHeight / displayRow);
                        }
                    }
                }
            }
        }
    }

    /**
     * 返回填报属性中的所有校验器
     *
     * @return 校验器
     */
    public ValueVerifier[] checkValueVerifiers() {
        // Never returns null: an empty array comes back when there is no write attribute or it
        // holds no verifiers; otherwise the verifiers are copied, in order, into a new array.
        ReportWriteAttr reportWriteAttr = getReportWriteAttr();
        if (reportWriteAttr == null || reportWriteAttr.getValueVerifierCount() == 0) {
            return new ValueVerifier[0];
        }
        ValueVerifier[] valueVerifiers = new ValueVerifier[reportWriteAttr.getValueVerifierCount()];
        for (int i = 0; i < reportWriteAttr.getValueVerifierCount(); i++) {
            valueVerifiers[i] = reportWriteAttr.getValueVerifier(i);
        }
        return valueVerifiers;
    }

    /**
     * 返回该行的克隆，克隆失败时返回原行
     *
     * @param row UpdateInsertRow
     * @return UpdateInsertRow
     */
    public UpdateInsertRow[] dealWithUpdateInsertRow(UpdateInsertRow row) {
        // Always returns a one-element array. If cloning the row throws
        // CloneNotSupportedException, the failure is logged and the original row is returned, so
        // the caller then holds the same object it passed in.
        UpdateInsertRow res_row;
        try {
            res_row = (UpdateInsertRow) row.clone();
        } catch (CloneNotSupportedException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            res_row = row;
        }
        return new UpdateInsertRow[]{res_row};
    }

    public void readXML(Element element) {
        // showWindow is reset before parsing; a ReportParameterAttr element later in the XML can
        // set it again, while a file without one leaves it false.
        this.reportParameterAttr.setShowWindow(false);

        NodeList nodeList = element.getChildNodes();
        // Children are dispatched by tag name and unknown tags are ignored. State with no matching
        // element is not cleared, so reading into a used report keeps old float elements, headers
        // of other page types and so on.
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String tmpName = tmpElem.getTagName();
                // A TableDataMap element replaces all data sets, because the reader clears both
                // lists before filling them.
                if ("TableDataMap".equals(tmpName)) {
                    readInnerTableDataMap(tmpElem);
                } else if ("DictMap".equals(tmpName)) {
                    readInnerDictionaryMap(tmpElem);
                } else if ("ReportSettings".equals(tmpName)) {
                    // Settings are read into the existing object, so attributes missing from the
                    // XML keep their current values; a new object is made only when none is set.
                    ReportSettings reportSettings = getReportSettings();
                    if (reportSettings == null) {
                        reportSettings = new ReportSettings();
                        setReportSettings(reportSettings);
                    }
                    reportSettings.readXML(tmpElem);
                } else if ("ReportPageAttr".equals(tmpName)) {
                    // Page attributes are always replaced with a freshly read instance.
                    ReportPageAttr attr = new ReportPageAttr();
                    attr.readXML(tmpElem);
                    this.setReportPageAttr(attr);
                } else if (tmpName.equals("DesignAttributes")) {
                    readDesignAttributes(tmpElem);
                } else if ("AutoRecalculate".equals(tmpName)) {
                    String tmpVal;
                    if ((tmpVal = BaseUtils.getElementValue(tmpElem)) != null) {
                        // Boolean.valueOf yields true only for the text "true" in any letter case;
                        // any other text sets false.
                        setAutoRecalculate(Boolean.valueOf(tmpVal).booleanValue());
                    }
                } else if ("XMLable".equals(tmpName)) {
                    // The class named in the class attribute is loaded and created through its
                    // no-argument constructor. Without the attribute, or if loading or creating
                    // fails, null is stored and the previous XMLable is dropped; if only readXML
                    // throws, the created but partly read object is still stored.
                    XMLable xmlable = null;
                    String tmpVal;
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "class")) != null) {
                        try {
                            Class reportClass = FRCoreContext.classForName(tmpVal);
                            xmlable = (XMLable) reportClass.newInstance();
                            xmlable.readXML(tmpElem);
                        } catch (Exception e) {
                            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                        }
                    }
                    setXMLable(xmlable);
                } else if ("ReportWebAttr".equals(tmpName)) {
                    ReportWebAttr reportWebAttr = getReportWebAttr();
                    if (reportWebAttr == null) {
                        reportWebAttr = new ReportWebAttr();
                        setReportWebAttr(reportWebAttr);
                    }
                    reportWebAttr.readXML(tmpElem);
                } else if ("ReportParameterAttr".equals(tmpName)) {
                    ReportParameterAttr reportParameterAttr = getReportParameterAttr();
                    if (reportParameterAttr == null) {
                        reportParameterAttr = new ReportParameterAttr();
                        setReportParameterAttr(reportParameterAttr);
                    }
                    reportParameterAttr.readXML(tmpElem);
                } else if ("ReportWriteAttr".equals(tmpName)) {
                    // Write attributes are replaced with a new instance, unlike web and parameter
                    // attributes, which are read into the existing object.
                    ReportWriteAttr reportWriteAttr = new ReportWriteAttr();
                    reportWriteAttr.readXML(tmpElem);
                    setReportWriteAttr(reportWriteAttr);
                } else if ("PaginateScript".equals(tmpName) || "ExecuteScript".equals(tmpName)) {
                    String tmpVal;
                    if ((tmpVal = BaseUtils.getElementValue(tmpElem)) != null) {
                        setPaginateScript(tmpVal);
                    }
                } else if (tmpName.equals("Header")) {
                    // Top-level Header and Footer elements replace the entry for their page type;
                    // PageSetup can hold the same elements and reaches the same reader.
                    readReportHF(tmpElem, true);
                } else if (tmpName.equals("Footer")) {
                    readReportHF(tmpElem, false);
                } else if (tmpName.equals("RowHeight")) {
                    // The whole list is replaced by what readDynamicValueList returns, and that is
                    // null when the element has no defaultValue attribute.
                    rowHeightList_DEC = readDynamicValueList(tmpElem);
                } else if (tmpName.equals("ColumnWidth")) {
                    columnWidthList_DEC = readDynamicValueList(tmpElem);
                } else if (tmpName.equals("FloatElementList")) {
                    ReportXMLUtils.readReportFloatElementList(tmpElem, this);
                } else if ("TemporaryObject".equals(tmpName)) {
                    XMLable xmlable = null;
                    String tmpVal;
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "class")) != null) {
                        try {
                            Class reportClass = FRCoreContext.classForName(tmpVal);
                            xmlable = (XMLable) reportClass.newInstance();
                            xmlable.readXML(tmpElem);
                        } catch (Exception e) {
                            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                        }
                    }
                    // Read the same way as the XMLable element: the object is created
                    // reflectively, and null is stored when the class attribute is missing or
                    // loading fails.
                    setTemporaryObject(xmlable);
                } else if (tmpName.equals("PageSetup")) {
                    // PageSetup attributes and children are mapped onto ReportSettings and the
                    // header/footer hashes.
                    readPageSetup(tmpElem);
                } else if ("Parameters".equals(tmpName) || tmpName.equals("FormulaParameters")) {
                    // Parameters from these elements are added to the existing parameter attribute
                    // rather than replacing its list; if no attribute exists, one is made with
                    // showWindow false.
                    ReportParameterAttr reportParameterAttr = getReportParameterAttr();
                    if (reportParameterAttr == null) {
                        reportParameterAttr = new ReportParameterAttr();
                        reportParameterAttr.setShowWindow(false);
                        setReportParameterAttr(reportParameterAttr);
                    }
                    Parameter[] tmpParameters = ReportXMLUtils.readParameters(tmpElem);
                    if (tmpParameters != null) {
                        for (int p = 0; p < tmpParameters.length; p++) {
                            reportParameterAttr.addParameter(tmpParameters[p]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears all data sets, then handles each NameTableData child. If several TableData children
     * appear, the last one wins. A missing name attribute or a missing TableData child makes
     * putTableData ignore the entry, so such an entry is simply not loaded.
     */
    private void readInnerTableDataMap(Element element) {
        this.clearAllTableData();
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String tmpTagName = tmpElem.getTagName();
                if (tmpTagName.equals("NameTableData")) {
                    String name = null;
                    TableData tableData = null;
                    String tmpVal;
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "name")) != null) {
                        name = tmpVal;
                    }
                    NodeList nodeList2 = tmpElem.getChildNodes();
                    for (int i2 = 0; i2 < nodeList2.getLength(); i2++) {
                        Node node2 = nodeList2.item(i2);
                        if (node2 instanceof Element) {
                            Element tmpElem2 = (Element) node2;
                            String name2 = tmpElem2.getNodeName();
                            if ("TableData".equals(name2)) {
                                // DataXMLUtils decides the concrete data set type from the
                                // element.
                                tableData = DataXMLUtils.readXMLTableData(tmpElem2);
                                if (tableData instanceof DBTableData) {
                                    DBTableData dbTableData = (DBTableData) tableData;
                                }
                            }
                        }
                    }
                    this.putTableData(name, tableData);
                }
            }
        }
    }

    /**
     * Same shape as the data set reader: clear first, last Dictionary child wins, and entries
     * missing a name or a dictionary are not stored.
     */
    private void readInnerDictionaryMap(Element element) {
        clearAllDictionary();
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String tmpTagName = tmpElem.getTagName();
                if (tmpTagName.equals("NameDictionary")) {
                    String name = null;
                    Dictionary dict = null;
                    String tmpVal;
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "name")) != null) {
                        name = tmpVal;
                    }
                    NodeList nodeList2 = tmpElem.getChildNodes();
                    for (int i2 = 0; i2 < nodeList2.getLength(); i2++) {
                        Node node2 = nodeList2.item(i2);
                        if (node2 instanceof Element) {
                            Element tmpElem2 = (Element) node2;
                            String name2 = tmpElem2.getNodeName();
                            if ("Dictionary".equals(name2)) {
                                dict = DataXMLUtils.readXMLDictionary(tmpElem2);
                            }
                        }
                    }
                    putDictionary(name, dict);
                }
            }
        }
    }

    /**
     * Each attribute is applied only when present. Integer and double attributes are parsed with
     * parseInt and parseDouble, so a malformed number throws NumberFormatException out of readXML.
     */
    private void readPageSetup(Element parentElem) {
        String tmpVal;
        if ((tmpVal = BaseUtils.getAttrValue(parentElem, "firstPageNumber")) != null) {
            this.getReportSettings().setFirstPageNumber(Integer.parseInt(tmpVal));
        }
        if ((tmpVal = BaseUtils.getAttrValue(parentElem, "orientation")) != null) {
            this.getReportSettings().setOrientation(Integer.parseInt(tmpVal));
        }
        if ((tmpVal = BaseUtils.getAttrValue(parentElem, "resolution")) != null) {
            this.getReportSettings().setResolution(Integer.parseInt(tmpVal));
        }
        if ((tmpVal = BaseUtils.getAttrValue(parentElem, "pageOrder")) != null) {
            this.getReportSettings().setPageOrder(Integer.parseInt(tmpVal));
        }
        if ((tmpVal = BaseUtils.getAttrValue(parentElem, "shrinkToFit")) != null) {
            this.getReportSettings().setShrinkRowHeightToFitContent(Boolean.valueOf(tmpVal).booleanValue());
        } else {
            this.getReportSettings().setShrinkRowHeightToFitContent(true); //没有此属性，则视为设计者选中了此项
        }
        if ((tmpVal = BaseUtils.getAttrValue(parentElem, "isHorizontalCenterOnPage")) != null) {
            this.getReportSettings().setHorizontalCenterOnPage(Boolean.valueOf(tmpVal).booleanValue());
        }
        if ((tmpVal = BaseUtils.getAttrValue(parentElem, "isVerticalCenterOnPage")) != null) {
            this.getReportSettings().setVerticalCenterOnPage(Boolean.valueOf(tmpVal).booleanValue());
        }
        if ((tmpVal = BaseUtils.getAttrValue(parentElem, "firstPageNumber")) != null) {
            this.getReportSettings().setFirstPageNumber(Integer.parseInt(tmpVal));
        }
        if ((tmpVal = BaseUtils.getAttrValue(parentElem, "headerHeight")) != null) {
            this.getReportSettings().setHeaderHeight(Double.parseDouble(tmpVal));
        }
        if ((tmpVal = BaseUtils.getAttrValue(parentElem, "footerHeight")) != null) {
            this.getReportSettings().setFooterHeight(Double.parseDouble(tmpVal));
        }
        // 是否有预览背景/打印背景
        if ((tmpVal = BaseUtils.getAttrValue(parentElem, "previewBackground")) != null) {
            this.getReportSettings().setPreviewBackground(Boolean.valueOf(tmpVal).booleanValue());
        }
        if ((tmpVal = BaseUtils.getAttrValue(parentElem, "printBackground")) != null) {
            this.getReportSettings().setPrintBackground(Boolean.valueOf(tmpVal).booleanValue());
        }
        NodeList nodeList = parentElem.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String name = tmpElem.getTagName();
                if (name.equals("PaperSize")) {
                    // A missing PaperSize object is created first, and only the width and height
                    // attributes present in the element are set on it.
                    PaperSize paperSize = getReportSettings().getPaperSize();
                    if (paperSize == null) {
                        paperSize = new PaperSize();
                        getReportSettings().setPaperSize(paperSize);
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "width")) != null) {
                        paperSize.setWidth(Double.parseDouble(tmpVal));
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "height")) != null) {
                        paperSize.setHeight(Double.parseDouble(tmpVal));
                    }
                } else if (name.equals("Margin")) {
                    // The margin follows the same rule: it is created when missing, and each of
                    // the four sides is set only if its attribute is present.
                    Margin margin = getReportSettings().getMargin();
                    if (margin == null) {
                        margin = new Margin();
                        getReportSettings().setMargin(margin);
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "top")) != null) {
                        margin.setTop(Double.parseDouble(tmpVal));
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "left")) != null) {
                        margin.setLeft(Double.parseDouble(tmpVal));
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "bottom")) != null) {
                        margin.setBottom(Double.parseDouble(tmpVal));
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "right")) != null) {
                        margin.setRight(Double.parseDouble(tmpVal));
                    }
                } else if (name.equals("Header")) {
                    // A child Header's height attribute is read after the PageSetup attributes, so
                    // it overrides any headerHeight attribute on PageSetup.
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "height")) != null) {
                        this.getReportSettings().setHeaderHeight(Double.parseDouble(tmpVal));
                    }
                    readReportHF(tmpElem, true);
                } else if (name.equals("Footer")) {
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "height")) != null) {
                        this.getReportSettings().setFooterHeight(Double.parseDouble(tmpVal));
                    }
                    readReportHF(tmpElem, false);
                } else if (name.equals("Background")) {
                    // Sets the report-level background, which is separate from the background a
                    // header or footer element carries.
                    this.getReportSettings().setBackground(BaseXMLUtils.readBackground(tmpElem));
                }
            }
        }
    }

    private void readReportHF(Element parentElem, boolean isHeader) {

        // The new, empty ReportHF is stored before its content is read, so it replaces whatever
        // was stored for that page type even if reading its children fails partway. A missing
        // reportPageType means type 0, and a non-numeric one throws NumberFormatException.
        ReportHF reportHF = new ReportHF();
        String tmpVal;
        if ((tmpVal = BaseUtils.getAttrValue(parentElem, "reportPageType")) != null) {
            if (isHeader) {
                setHeader(Integer.parseInt(tmpVal), reportHF);
            } else {
                setFooter(Integer.parseInt(tmpVal), reportHF);
            }
        } else {
            if (isHeader) {
                setHeader(0, reportHF);
            } else {
                setFooter(0, reportHF);
            }
        }
        NodeList nodeList = parentElem.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String name = tmpElem.getTagName();
                if (name.equals("LeftList")) {
                    // Each list is cleared before reading, so anything the fresh ReportHF holds by
                    // default is discarded and only the XML content remains.
                    List leftList = reportHF.getLeftList();
                    if (leftList == null) {
                        leftList = new ArrayList();
                        reportHF.setLeftList(leftList);
                    }
                    leftList.clear();
                    readHFElement(leftList, tmpElem);
                } else if (name.equals("CenterList")) {
                    List centerList = reportHF.getCenterList();
                    if (centerList == null) {
                        centerList = new ArrayList();
                        reportHF.setCenterList(centerList);
                    }
                    centerList.clear();
                    readHFElement(centerList, tmpElem);
                } else if (name.equals("RightList")) {
                    List rightList = reportHF.getRightList();
                    if (rightList == null) {
                        rightList = new ArrayList();
                        reportHF.setRightList(rightList);
                    }
                    rightList.clear();
                    readHFElement(rightList, tmpElem);
                } else if (name.equals("Background")) {
                    reportHF.setBackground(BaseXMLUtils.readBackground(tmpElem));
                }
            }
        }
    }

    /**
     * Every child element goes through HFElementXML; elements it cannot turn into an HFElement
     * come back as null and are skipped, so element order in the list matches the XML minus those.
     */
    private void readHFElement(List elemList, Element parentElem) {
        NodeList nodeList = parentElem.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                HFElement hfElement = HFElementXML.readXML(tmpElem);
                if (hfElement != null) {
                    elemList.add(hfElement);
                }
            }
        }
    }

    private void readDesignAttributes(Element element) {
        String tmpVal;
        // isEditable is applied only when present, matching writeXML, which writes it only when it
        // is false; a missing attribute leaves the current editable flag alone.
        if ((tmpVal = BaseUtils.getAttrValue(element, "isEditable")) != null) {
            getReportGUIAttr().setEditable(Boolean.valueOf(tmpVal).booleanValue());
        }
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String name = tmpElem.getNodeName();
                if (name.equals("ToolTipText")) {
                    if ((tmpVal = BaseUtils.getElementValue(tmpElem)) != null) {
                        getReportGUIAttr().setTooltipText(tmpVal);
                    }
                } else if (name.equals("Note")) {
                    // The note is created reflectively from its class attribute; without the
                    // attribute, or on any failure, null is stored and any previous note is
                    // dropped.
                    Note note = null;
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "class")) != null) {
                        try {
                            Class reportClass = FRCoreContext.classForName(tmpVal);
                            note = (Note) reportClass.newInstance();
                            note.readXML(tmpElem);
                        } catch (Exception e) {
                            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                        }
                    }
                    getReportGUIAttr().setNote(note);
                }
            }
        }
    }

    /**
     * Returns null when defaultValue is missing. The default is parsed as an int, or as a double
     * cut down to an int when that fails, so "19.5" gives 19. The element text holds
     * comma-separated values by index; null or empty entries are skipped and keep the default. For
     * "20,,35.7" index 0 becomes 20, index 2 becomes 35, and index 1 keeps the default.
     */
    private DynamicValueList readDynamicValueList(Element parentElem) {
        DynamicValueList dynamicValueList = null;
        String tmpVal;
        if ((tmpVal = BaseUtils.getAttrValue(parentElem, "defaultValue")) != null) {
            try {
                dynamicValueList = new DynamicValueList(Integer.parseInt(tmpVal));
            } catch (NumberFormatException e) {
                dynamicValueList = new DynamicValueList((int) (Double.parseDouble(tmpVal)));
            }
        }
        if (dynamicValueList != null && (tmpVal = BaseUtils.getElementValue(parentElem)) != null) {
            String[] valueStringArray = Utils.splitString(tmpVal, ',');
            for (int i = 0; i < valueStringArray.length; i++) {
                if (valueStringArray[i] != null && valueStringArray[i].length() > 0) {
                    dynamicValueList.set(i, (int) (Double.parseDouble(valueStringArray[i])));
                }
            }
        }
        return dynamicValueList;
    }


    /**
     * Writes each part under the tag name readXML dispatches on; readXML matches by tag, so the
     * order here matters to the reader only where one element adds to another's result, as the
     * Parameters elements do.
     */
    public void writeXML(PrintWriter writer) {
        if (this.tableDataNameList != null && tableDataNameList.size() > 0) {
            writer.println("<TableDataMap>");
            for (int i = 0; i < tableDataNameList.size(); i++) {
                String innerTableDataName = (String) tableDataNameList.get(i);
                TableData innerTableData = (TableData) tableDataList.get(i);
                // The name goes through the XML attribute encoder so quotes and similar characters
                // in data set names do not break the attribute.
                writer.println("<NameTableData name=\"" + BaseXMLUtils.xmlAttrEncode("" + innerTableDataName) + "\">");
                if (innerTableData != null) {
                    DataXMLUtils.writeXMLTableData(writer, (TableData) innerTableData);
                }
                writer.println("</NameTableData>");
            }
            writer.println("</TableDataMap>");
        }
        // Dictionaries are written in list order, each wrapped in a NameDictionary element whose
        // name attribute readInnerDictionaryMap reads back.
        if (this.dictNameList != null && dictNameList.size() > 0) {
            writer.println("<DictMap>");

            for (int i = 0; i < dictNameList.size(); i++) {
                String innerDictName = (String) dictNameList.get(i);
                Dictionary innerDict = (Dictionary) dictList.get(i);
                writer.println("<NameDictionary name=\"" + BaseXMLUtils.xmlAttrEncode("" + innerDictName) + "\">");
                if (innerDict != null) {
                    DataXMLUtils.writeXMLDictionary(writer, innerDict);
                }
                writer.println("</NameDictionary>");
            }
            writer.println("</DictMap>");
        }
        ReportSettings reportSettings = getReportSettings();
        if (reportSettings != null) {
            // ReportSettings writes its own element, so no wrapper tag is added here, unlike the
            // page, parameter and web attributes below.
            reportSettings.writeXML(writer);
        }

        ReportPageAttr reportPageAttr = this.getReportPageAttr();

        if (reportPageAttr != null) {
            writer.println("<ReportPageAttr>");
            reportPageAttr.writeXML(writer);
            writer.println("</ReportPageAttr>");
        }

        ReportParameterAttr reportParameterAttr = getReportParameterAttr();
        if (reportParameterAttr != null) {
            writer.println("<ReportParameterAttr>");
            reportParameterAttr.writeXML(writer);
            writer.println("</ReportParameterAttr>");
        }

        // Always written, even when false, so a saved report always restores this flag explicitly.
        writer.print("<AutoRecalculate>");
        writer.print(isAutoRecalculate());
        writer.println("</AutoRecalculate>");

        ReportGUIAttr reportGUIAtrr = getReportGUIAttr();
        //写入文件只写入非默认值
        writer.print("<DesignAttributes");

        // Only a non-default value is written: the attribute appears only when the report is not
        // editable.
        if (!reportGUIAtrr.isEditable()) {
            writer.print(" isEditable=\"" + reportGUIAtrr.isEditable() + "\"");
        }
        writer.println(">");

        if (reportGUIAtrr.getTooltipText() != null) {
            writer.println("<ToolTipText>");
            writer.println("<![CDATA[" + getReportGUIAttr().getTooltipText() + "]]>");
            writer.println("</ToolTipText>");
        }

        if (reportGUIAtrr.getNote() != null) {
            // The note's runtime class name is saved so readDesignAttributes can re-create the
            // same type reflectively.
            writer.println("<Note class=\"" + reportGUIAtrr.getNote().getClass().getName() + "\">");
            reportGUIAtrr.getNote().writeXML(writer);
            writer.println("</Note>");
        }

        writer.println("</DesignAttributes>");

        if (getXMLable() != null) {
            // The class attribute lets readXML re-create this object by reflection before handing
            // it the element.
            writer.println("<XMLable class=\"" + getXMLable().getClass().getName() + "\">");
            getXMLable().writeXML(writer);
            writer.println("</XMLable>");
        }

        ReportWebAttr reportWebAttr = getReportWebAttr();
        if (reportWebAttr != null) {
            writer.println("<ReportWebAttr>");
            reportWebAttr.writeXML(writer);
            writer.println("</ReportWebAttr>");
        }
        ReportWriteAttr reportWriteAttr = getReportWriteAttr();
        if (reportWriteAttr != null) {
            // The write attribute writes its own root element, which readXML expects under the
            // ReportWriteAttr tag.
            reportWriteAttr.writeXML(writer);
        }
        //保存页眉
        Enumeration headerEnumeration = headerHash.keys();
        // Each header is written with its page type key; Hashtable enumeration order is
        // unspecified, so the order of Header elements in the output can vary between runs.
        while (headerEnumeration.hasMoreElements()) {
            Object tmpObj = headerEnumeration.nextElement();
            writeHF(writer, (ReportHF) headerHash.get(tmpObj), true, ((Integer) tmpObj).intValue());
        }
        //保存页脚
        Enumeration footerEnumeration = footerHash.keys();
        while (footerEnumeration.hasMoreElements()) {
            Object tmpObj = footerEnumeration.nextElement();
            writeHF(writer, (ReportHF) footerHash.get(tmpObj), false, ((Integer) tmpObj).intValue());
        }
        String paginateScript = getPaginateScript();
        // A null or empty script is not written at all, so reading back leaves paginateScript at
        // its current value.
        if (paginateScript != null && paginateScript.length() > 0) {
            writer.println("<PaginateScript>");
            writer.print("<![CDATA[");
            writer.print(paginateScript);
            writer.println("]]>");
            writer.println("</PaginateScript>");
        }
        // Only the opening tag name is printed here; writeDynamicValueList finishes the tag with
        // the defaultValue attribute and writes the content.
        writer.print("<RowHeight");
        writeDynamicValueList(writer, rowHeightList_DEC);
        writer.println("</RowHeight>");

        writer.print("<ColumnWidth");
        writeDynamicValueList(writer, columnWidthList_DEC);
        writer.println("</ColumnWidth>");

        //浮动元素列表
        int floatElementCount = floatElementList.size();
        // The element is omitted when there are no float elements; elements are written in list
        // order, so their z-order survives a round trip.
        if (floatElementCount > 0) {
            writer.println("<FloatElementList>");
            for (int i = 0; i < floatElementCount; i++) {
                FloatElement floatElement = (FloatElement) floatElementList.get(i);
                ReportXMLUtils.writeFloatElement(writer, floatElement);
            }
            writer.println("</FloatElementList>");
        }
        // Non-XMLable temporary objects are not saved.
        if (temporaryObject != null && temporaryObject instanceof XMLable) {
            writer.println("<TemporaryObject" + " class=\"" + temporaryObject.getClass().getName() + "\">");
            ((XMLable) temporaryObject).writeXML(writer);
            writer.println("</TemporaryObject>");
        }
    }

    /**
     * The page type is always written as an attribute, so readReportHF stores the entry under the
     * same key on reading; each of the three lists is written only when it is non-null.
     */
    private void writeHF(PrintWriter writer, ReportHF hf, boolean isHeader, int reportPageType) {

        if (isHeader) {
            writer.print("<Header");
        } else {
            writer.print("<Footer");
        }
        writer.println(" reportPageType=\"" + reportPageType + "\">");

        Background background = hf.getBackground();
        BaseXMLUtils.writeBackground(writer, background);

        List leftList = hf.getLeftList();
        if (leftList != null) {
            writeHFElementList(writer, leftList, "LeftList");
        }
        List centerList = hf.getCenterList();
        if (centerList != null) {
            writeHFElementList(writer, centerList, "CenterList");
        }
        List rightList = hf.getRightList();
        if (rightList != null) {
            writeHFElementList(writer, rightList, "RightList");
        }
        if (isHeader) {
            writer.println("</Header>");
        } else {
            writer.println("</Footer>");
        }
    }

    private void writeHFElementList(PrintWriter writer, List elementList, String listTag) {
        writer.println("<" + listTag + ">");
        for (int i = 0; i < elementList.size(); i++) {
            // Each element is written in list order through HFElementXML, the counterpart of
            // readHFElement.
            HFElementXML.writeXML(writer, (HFElement) elementList.get(i));
        }
        writer.println("</" + listTag + ">");
    }

    private void writeDynamicValueList(PrintWriter writer, DynamicValueList valueList) {
        // The list is trimmed before its last index is read, and the values from index 0 to that
        // index are joined with commas. For example, if get returns 30, 19 and 45 for indexes 0 to
        // 2 and the default is 19, the output is defaultValue="19" followed by the CDATA text
        // 30,19,45, which readDynamicValueList turns back into the same entries.
        valueList.trimToSize();
        writer.println(" defaultValue=\"" + valueList.getDefaultValue() + "\">");
        StringBuffer buf = new StringBuffer();
        int lastIndex = valueList.getLastIndex();
        for (int i = 0; i <= lastIndex; i++) {
            if (i != 0) buf.append(",");
            buf.append(valueList.get(i));
        }
        writer.print("<![CDATA[");
        writer.print(buf.toString());
        writer.println("]]>");
    }

    /**
     * 克隆报表，数据集、字典、属性、页眉页脚及浮动元素均被克隆
     *
     * @return 返回克隆的对象
     * @throws CloneNotSupportedException 异常
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone gives a field-by-field copy, and then the lists, hashes and most attribute
        // objects are replaced with copies. workBook, nameSpace, reportPageAttr, reportExportAttr
        // and temporaryObject keep the original references, and paginateScript, being an immutable
        // String, is shared as is.
        AbstractReport newReport = (AbstractReport) super.clone();

        // Names are Strings and are copied by reference into a new list, so renaming in the clone
        // does not affect the original's list.
        List newTableDataNameList = new ArrayList();
        for (int i = 0; i < tableDataNameList.size(); i++) {
            newTableDataNameList.add(tableDataNameList.get(i));
        }
        newReport.tableDataNameList = newTableDataNameList;

        List newTableDataList = new ArrayList();
        for (int i = 0; i < tableDataList.size(); i++) {
            // Each data set is cloned, so editing the clone's data set does not change the
            // original's.
            newTableDataList.add(((TableData) tableDataList.get(i)).clone());
        }
        newReport.tableDataList = newTableDataList;

        List newDictNameList = new ArrayList();
        int len = dictNameList.size();
        for (int i = 0; i < len; i++) {
            newDictNameList.add(dictNameList.get(i));
        }
        newReport.dictNameList = newDictNameList;

        List newDictList = new ArrayList();
        int len1 = dictList.size();
        for (int i = 0; i < len1; i++) {
            newDictList.add(((Dictionary) dictList.get(i)).clone());
        }
        newReport.dictList = newDictList;

        // Settings and the GUI, web, write and parameter attributes are cloned through their
        // getters, so the clone can change page setup or write rules on its own.
        newReport.setReportSettings((ReportSettings) getReportSettings().clone());

        if (getXMLable() != null) {
            newReport.setXMLable((XMLable) getXMLable().clone());
        }

        newReport.setReportGUIAttr((ReportGUIAttr) getReportGUIAttr().clone());
        newReport.setReportWebAttr((ReportWebAttr) getReportWebAttr().clone());
        newReport.setReportWriteAttr((ReportWriteAttr) getReportWriteAttr().clone());
        newReport.setReportParameterAttr((ReportParameterAttr) getReportParameterAttr().clone());

        // New hashes hold cloned ReportHF values under the same Integer keys, so the clone can
        // edit headers and footers on its own.
        Hashtable newHeaderHash = new Hashtable();
        Enumeration headerEnumeration = headerHash.keys();
        while (headerEnumeration.hasMoreElements()) {
            Object tmpObj = headerEnumeration.nextElement();
            newHeaderHash.put(tmpObj, ((ReportHF) headerHash.get(tmpObj)).clone());
        }

        newReport.headerHash = newHeaderHash;
        Hashtable newFooterHash = new Hashtable();
        Enumeration footerEnumeration = footerHash.keys();
        while (footerEnumeration.hasMoreElements()) {
            Object tmpObj = footerEnumeration.nextElement();
            newFooterHash.put(tmpObj, ((ReportHF) footerHash.get(tmpObj)).clone());
        }

        newReport.footerHash = newFooterHash;

        // Size lists are cloned, so inserting rows or columns in the clone leaves the original's
        // sizes alone.
        newReport.rowHeightList_DEC = (DynamicValueList) rowHeightList_DEC.clone();
        newReport.columnWidthList_DEC = (DynamicValueList) columnWidthList_DEC.clone();

        //浮动元素
        List floatElementList = null;
        try {
            // The new float list is made reflectively with the same class as the current list. If
            // that fails, the error is logged and the clone keeps the list reference copied by
            // super.clone, so both reports then share one float list.
            floatElementList = (List) FRCoreContext.classForName(this.floatElementList.getClass().getName()).newInstance();
        } catch (ClassNotFoundException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        } catch (InstantiationException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        } catch (IllegalAccessException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        if (floatElementList != null) {
            int floatElementSize = this.floatElementList.size();
            for (int i = 0; i < floatElementSize; i++) {
                floatElementList.add(((FloatElement) (this.floatElementList.get(i))).clone());
            }
            newReport.floatElementList = floatElementList;
        }


        return newReport;
    }


    /**
     * 插入、删除行列
     */
    private interface MOD_COLUMN_ROW {
        /**
         * Returning true makes the caller return before any change; all four shown strategies use
         * it to reject a negative index.
         */
        boolean intercept();

        /**
         * Shifts the column width or row height list for the affected index; it runs before any
         * cell is rewritten.
         */
        void mod_cwidth_rheight();

        /**
         * Returns the formula text with cell references moved to match the insertion or removal.
         */
        String mod_fm_statement(String statement);

        /**
         * Maps one cell coordinate to its new place; null and unaffected coordinates come back as
         * the same object.
         */
        ColumnRow mod_columnrow(ColumnRow columnrow);

        /**
         * Changes the condition in place; nothing is returned, so the caller's reference stays
         * valid.
         */
        void mod_condition(Condition condition);
    }

    /**
     * Column insertion: references at or to the right of the inserted index move one column right.
     * Inserting at column 2 moves column 2 to 3 and column 5 to 6, while column 1 stays.
     */
    private class InsertColumnMOD implements MOD_COLUMN_ROW {

        private int columnIndex;

        public InsertColumnMOD(int columnIndex) {
            this.columnIndex = columnIndex;
        }

        public boolean intercept() {
            return columnIndex < 0;
        }

        public ColumnRow mod_columnrow(ColumnRow columnrow) {
            // The >= test shifts a reference exactly at the inserted index too, since the new
            // blank column takes that position.
            if (columnrow != null && columnrow.getColumn() >= columnIndex) {
                columnrow = ColumnRow.valueOf(columnrow.getColumn() + 1, columnrow.getRow());
            }

            return columnrow;
        }

        public void mod_condition(Condition condition) {
            LiteConditionUtils.convertLiteConditionWhenInsertCol(condition, columnIndex);
        }

        public void mod_cwidth_rheight() {
            // Opens a slot in the width list at the insertion index, moving later widths up by
            // one.
            columnWidthList_DEC.insert(this.columnIndex);
        }

        public String mod_fm_statement(String statement) {
            // A shift of +1 tells ScriptUtils to move references from this column on one column
            // right.
            return ScriptUtils.moveColumn(statement, this.columnIndex, 1);
        }
    }

    /**
     * Row insertion: references at or below the inserted row move down one. Inserting at row 4
     * moves row 4 to 5, while row 3 stays.
     */
    private class InsertRowMOD implements MOD_COLUMN_ROW {

        private int rowIndex;

        public InsertRowMOD(int rowIndex) {
            this.rowIndex = rowIndex;
        }

        public boolean intercept() {
            return rowIndex < 0;
        }

        public ColumnRow mod_columnrow(ColumnRow columnrow) {
            if (columnrow != null && columnrow.getRow() >= rowIndex) {
                columnrow = ColumnRow.valueOf(columnrow.getColumn(), columnrow.getRow() + 1);
            }

            return columnrow;
        }

        public void mod_condition(Condition condition) {
            LiteConditionUtils.convertLiteConditionWhenInsertRow(condition, rowIndex);
        }

        public void mod_cwidth_rheight() {
            // Opens a slot in the height list at the insertion index.
            rowHeightList_DEC.insert(this.rowIndex);
        }

        public String mod_fm_statement(String statement) {
            // A shift of +1 moves row references in formula text down one from the inserted row
            // on.
            return ScriptUtils.moveRow(statement, this.rowIndex, 1);
        }
    }

    /**
     * Column removal: only references strictly right of the removed column move left. Removing
     * column 2 moves column 3 to 2; a reference to column 2 itself stays at 2 and then points to
     * what was column 3.
     */
    private class RemoveColumnMOD implements MOD_COLUMN_ROW {

        private int columnIndex;

        public RemoveColumnMOD(int columnIndex) {
            this.columnIndex = columnIndex;
        }

        public boolean intercept() {
            return columnIndex < 0;
        }

        public ColumnRow mod_columnrow(ColumnRow columnrow) {
            if (columnrow != null && columnrow.getColumn() > columnIndex) {
                columnrow = ColumnRow.valueOf(columnrow.getColumn() - 1, columnrow.getRow());
            }
            return columnrow;
        }

        public void mod_condition(Condition condition) {
            LiteConditionUtils.convertLiteConditionWhenRemoveCol(condition, columnIndex);
        }

        public void mod_cwidth_rheight() {
            // Removes the width at the index so later widths move down one slot.
            columnWidthList_DEC.remove(this.columnIndex);
        }

        public String mod_fm_statement(String statement) {
            // A shift of -1 moves formula column references left for the removed column.
            return ScriptUtils.moveColumn(statement, this.columnIndex, -1);
        }
    }

    /**
     * Row removal: only references below the removed row move up. Removing row 4 moves row 5 to 4;
     * a reference to row 4 itself stays at 4.
     */
    private class RemoveRowMOD implements MOD_COLUMN_ROW {

        private int rowIndex;

        public RemoveRowMOD(int rowIndex) {
            this.rowIndex = rowIndex;
        }

        public boolean intercept() {
            return rowIndex < 0;
        }

        public ColumnRow mod_columnrow(ColumnRow columnrow) {
            if (columnrow != null && columnrow.getRow() > rowIndex) {
                columnrow = ColumnRow.valueOf(columnrow.getColumn(), columnrow.getRow() - 1);
            }
            return columnrow;
        }

        public void mod_condition(Condition condition) {
            LiteConditionUtils.convertLiteConditionWhenRemoveRow(condition, rowIndex);
        }

        public void mod_cwidth_rheight() {
            // Removes the height at the index so later heights move up one slot.
            rowHeightList_DEC.remove(this.rowIndex);
        }

        public String mod_fm_statement(String statement) {
            // A shift of -1 moves formula row references up for the removed row.
            return ScriptUtils.moveRow(statement, this.rowIndex, -1);
        }
    }
}
