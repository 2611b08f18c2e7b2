/*
 * Static helpers that walk condition trees made of CommonCondition, FormulaCondition and
 * ObjectCondition leaves and nested ListConditions. They resolve cell references to cell values,
 * collect parameters, leaves or join entries, rename columns, and shift cell references and
 * formula text when rows or columns are inserted or removed. ColumnRowToValue works on clones and
 * returns a new tree. The other helpers mutate the conditions they are given or fill the caller's
 * list.
 */
package com.fr.data.condition;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.core.Compare;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.ScriptUtils;
import com.fr.report.parameter.Parameter;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 *
 * 封装了一些针对LiteCondition的静态方法
 */
public class LiteConditionUtils {

    /**
     * 把LiteCondition比较的值中的ColumnRow转换为实际的值
     * @param liteCondition
     * @param report
     * @return
     */
    public static Condition ColumnRowToValue(Condition liteCondition, Report report) {
        // Each branch clones its input, so the caller's condition is left unchanged. A
        // ListCondition clone holds cloned entries, and each entry's condition is then replaced by
        // its own converted copy. Any other type, a null input, or an exception during the walk
        // returns an empty ListCondition.
        try {
            if (liteCondition instanceof CommonCondition) {
                CommonCondition commonCondition = (CommonCondition) liteCondition.clone();
                Compare condition = commonCondition.getCompare();
                Object value = condition.getValue();
                // Only a ColumnRow comparison value is looked up in the report; any other value is
                // kept as is.
                if (value != null && value instanceof ColumnRow) {
                    ColumnRow columnRow = (ColumnRow) value;
                    CellElement cellElement = report.getCellElement(columnRow.getColumn(), columnRow.getRow());
                    // A reference to an empty cell becomes a null comparison value, not an error.
                    if (cellElement == null) {
                        condition.setValue(null);
                        return commonCondition;
                    }
                    condition.setValue(cellElement.getValue());
                }
                return commonCondition;
            } else if (liteCondition instanceof FormulaCondition) {
                return (FormulaCondition) liteCondition.clone();
            } else if (liteCondition instanceof ListCondition) {
                ListCondition listCondition = (ListCondition) liteCondition.clone();
                int count = listCondition.getJoinConditionCount();
                for (int i = 0; i < count; i++) {
                    JoinCondition joinCondition = listCondition.getJoinCondition(i);
                    joinCondition.setCondition(ColumnRowToValue(joinCondition.getCondition(), report));
                }
                return listCondition;
            }
        } catch (Exception e) {
            // 转换出错记日志但是不抛出异常
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        return new ListCondition();
    }

    /**
     * 获取LiteCondition中的所有参数
     * @param liteCondition
     * @param list 被填充的集合
     */
    public static void getAllParameters(Condition liteCondition, List list) {
        // Adds the comparison value when it is a Parameter, for CommonCondition and
        // ObjectCondition leaves. A null Compare is tolerated, FormulaCondition contributes
        // nothing, and duplicates are not removed.
        if (liteCondition instanceof CommonCondition) {
            Compare condition = ((CommonCondition) liteCondition).getCompare();
            Object value = condition == null ? null : condition.getValue();
            if (value instanceof Parameter) {
                list.add(value);
            }
        } else if (liteCondition instanceof ObjectCondition) {
            Compare condition = ((ObjectCondition) liteCondition).getCompare();
            Object value = condition == null ? null : condition.getValue();
            if (value instanceof Parameter) {
                list.add(value);
            }
        } else if (liteCondition instanceof ListCondition) {
            // Recurses into each entry, so parameters from nested lists are collected in tree
            // order.
            ListCondition listCondition = (ListCondition) liteCondition;
            int count = listCondition.getJoinConditionCount();
            for (int i = 0; i < count; i++) {
                getAllParameters(listCondition.getJoinCondition(i).getCondition(), list);
            }
        }
    }
    

 
    /**
     * 将ListCondition中的每一个LiteCondition取出来，放在一个集合中
     * 如果是LiteCondition，将condition本身放在集合中
     * @param condition 给出的Condition
     * @param list 被填充的集合
     */
    public static void getAllLiteCondition(Condition condition, List list) {
        // Flattens a tree into its non-list leaves in order, dropping the join codes. Null leaves
        // are skipped, and a non-list input is added as itself.
        if (condition == null) { 
        	return; 
        }
        if (condition instanceof ListCondition) {
        	ListCondition listCondition = (ListCondition)condition;
        	int count = listCondition.getJoinConditionCount();
            for (int i = 0; i < count; i++) {
                getAllLiteCondition(listCondition.getJoinCondition(i).getCondition() , list);
            }
        } else {
        	list.add(condition);
        }
    }

    /**
     * 将包含LiteCondition的JoinCondition放在集合中
     *
     * @param condition 给出的Condition
     * @param list      被填充的集合
     */
    public static void getAllJoinCondition(Condition condition, List list) {
        // Only CommonCondition leaves are collected. A bare one is wrapped in a new JoinCondition
        // with join 0 (AND). For a list only direct children are checked, so nested lists and
        // formula entries are skipped. The list receives this condition's own JoinCondition
        // objects, not copies.
        if (condition == null) { 
        	return; 
        }
        if (condition instanceof CommonCondition) {
        	// 单个CommonCondition包装成AND连接的JoinCondition
        	JoinCondition joinCondition = new JoinCondition(0, condition);
            list.add(joinCondition);
        } else if (condition instanceof ListCondition) {
        	ListCondition listCondition = (ListCondition)condition;
        	int count = listCondition.getJoinConditionCount();
            for (int i = 0; i < count; i++) {
            	//ListCondition中的第i个JoinCondition
            	Condition tmpLiteCondition = listCondition.getJoinCondition(i).getCondition(); 
                if (tmpLiteCondition instanceof CommonCondition) {
                    list.add(listCondition.getJoinCondition(i));
                }
            }
        }
    }

    /**
     * 替换Condition中ColumnName的值.
     * @param liteCondition
     * @param oldColumnName 字段从
     * @param newColumnName 字段到
     * @return 更换次数
     */
    public static int replaceLiteCondition(Condition liteCondition, 
                                           String oldColumnName, String newColumnName) {
    	// Renames the selection column of a top-level CommonCondition or of direct CommonCondition
    	// children of a list; nested lists are not descended. Returns the number renamed. Example:
    	// children on columns A, A and B, renaming A to X, returns 2.
    	int replaceTimes = 0;
        if (liteCondition instanceof CommonCondition) {
            String selectionColumn = ((CommonCondition)liteCondition).getColumnName();
            if (ComparatorUtils.equals(selectionColumn, oldColumnName)) {
                selectionColumn = newColumnName;
                ((CommonCondition)liteCondition).setColumnName(selectionColumn);
                replaceTimes++;
            }
        } else if (liteCondition instanceof ListCondition) {
            int liteConditionCount = ((ListCondition)liteCondition).getJoinConditionCount();
            for (int i = 0 ; i < liteConditionCount; i++) {
            	JoinCondition joinCondition = ((ListCondition)liteCondition).getJoinCondition(i);
            	Condition tmpLiteCondition = joinCondition.getCondition(); 
                if (tmpLiteCondition instanceof CommonCondition) {
                    String tmpSelectionColumn = ((CommonCondition)tmpLiteCondition).getColumnName();
                    if (ComparatorUtils.equals(tmpSelectionColumn, oldColumnName)) {
                        tmpSelectionColumn = newColumnName;
                        ((CommonCondition)tmpLiteCondition).setColumnName(tmpSelectionColumn);
                        // The condition and entry are already updated in place; these calls put
                        // back the same objects.
                        joinCondition.setCondition(tmpLiteCondition);
                        ((ListCondition)liteCondition).setJoinCondition(i, joinCondition);
                        replaceTimes++;
                    }
                }
            }
        }
        return replaceTimes;
    }
    
    /**
     * 对LiteCondition中的条件进行转换，当添加行时
     * @param liteCondition
     * @param rowIndex
     */
	public static void convertLiteConditionWhenInsertRow(Condition liteCondition, int rowIndex) {
	    // Cell references at or after rowIndex move down one row. Example: rowIndex 3 changes row
	    // 5 to row 6 and leaves row 2 alone.
	    if (liteCondition instanceof CommonCondition) {
	    	CommonCondition commonCondition = (CommonCondition)liteCondition;
	        if (commonCondition.getCompare() != null 
	                && (commonCondition.getCompare().getValue() instanceof ColumnRow)) {
	            ColumnRow columnRow = 
	                (ColumnRow)commonCondition.getCompare().getValue();
	            if (columnRow != null && columnRow.getRow() >= rowIndex) {
	            	commonCondition.getCompare().setValue(
	                        ColumnRow.valueOf(columnRow.getColumn(),
                                columnRow.getRow()+1));
	            }
	        }
	    } else if (liteCondition instanceof FormulaCondition) {
	        Formula formula = ((FormulaCondition)liteCondition).getFormula();
	        // The first character of the formula content is dropped before ScriptUtils.moveRow
	        // sees it, so empty content would throw here.
	        formula.setContent(ScriptUtils.moveRow(formula.getContent().substring(1), 
                rowIndex, 1));
	    } else if (liteCondition instanceof ListCondition) {
	        // Leaves are flattened first, so each recursive call gets a non-list condition and the
	        // recursion is one level deep.
	        List list = new ArrayList();
	        getAllLiteCondition(liteCondition, list);

	        for (int li = 0; li < list.size(); li++) {
	            Condition singleLiteCondition = (Condition)list.get(li);
	            convertLiteConditionWhenInsertRow(singleLiteCondition, rowIndex);
	        }
	    }
	}
	
    /**
     * 对LiteCondition中的条件进行转换，当删除行时
     * @param liteCondition
     * @param rowIndex
     */
	public static void convertLiteConditionWhenRemoveRow(Condition liteCondition, int rowIndex) {
		// References at or after rowIndex move up one row, and this includes the removed row
		// itself. Example: rowIndex 3 changes row 3 to row 2 and row 7 to row 6.
		if (liteCondition instanceof CommonCondition) {
	    	CommonCondition commonCondition = (CommonCondition)liteCondition;
	        if (commonCondition.getCompare() != null 
	                && (commonCondition.getCompare().getValue() instanceof ColumnRow)) {
	            ColumnRow columnRow = 
	                    (ColumnRow)commonCondition.getCompare().getValue();
	            if (columnRow != null && columnRow.getRow() >= rowIndex) {
	            	commonCondition.getCompare().setValue(
	                        ColumnRow.valueOf(columnRow.getColumn(),
                                columnRow.getRow()-1));
	            }
	        }
	    } else if (liteCondition instanceof FormulaCondition) {
	        Formula formula = ((FormulaCondition)liteCondition).getFormula();
	        // As with insertion, the first character is stripped before the move, here with offset
	        // -1.
	        formula.setContent(ScriptUtils.moveRow(formula.getContent().substring(1), 
                rowIndex, -1));
	    } else if (liteCondition instanceof ListCondition) {
	        // Walks the flattened leaves, as for row insertion.
	        List list = new ArrayList();
	        getAllLiteCondition(liteCondition, list);

	        for (int li = 0; li < list.size(); li++) {
	            Condition singleLiteCondition = (Condition)list.get(li);
	            convertLiteConditionWhenRemoveRow(singleLiteCondition, rowIndex);
	        }
	    }
	}
	
    /**
     * 对LiteCondition中的条件进行转换，当添加列时
     * @param liteCondition
     * @param columnIndex
     */
	public static void convertLiteConditionWhenInsertCol(Condition liteCondition, int columnIndex) {
		// References at or after columnIndex shift right one column. Example: columnIndex 2
		// changes column 4 to column 5.
		if (liteCondition instanceof CommonCondition) {
	    	CommonCondition commonCondition = (CommonCondition)liteCondition;
	        if (commonCondition.getCompare() != null 
	                && (commonCondition.getCompare().getValue() instanceof ColumnRow)) {
	            ColumnRow columnRow = 
	                    (ColumnRow)commonCondition.getCompare().getValue();
	            if (columnRow != null && columnRow.getColumn() >= columnIndex) {
	            	commonCondition.getCompare().setValue(
	                        ColumnRow.valueOf(columnRow.getColumn()+1,
                                columnRow.getRow()));
	            }
	        }
	    } else if (liteCondition instanceof FormulaCondition) {
	        Formula formula = ((FormulaCondition)liteCondition).getFormula();
	        // The formula content, less its first character, is shifted by one column.
	        formula.setContent(ScriptUtils.moveColumn(formula.getContent().substring(1), 
                columnIndex, 1));
	    } else if (liteCondition instanceof ListCondition) {
	        List list = new ArrayList();
	        getAllLiteCondition(liteCondition, list);

	        for (int li = 0; li < list.size(); li++) {
	            Condition singleLiteCondition = (Condition)list.get(li);
	            convertLiteConditionWhenInsertCol(singleLiteCondition, columnIndex);
	        }
	    }
	}
	
    /**
     * 对LiteCondition中的条件进行转换，当删除列时
     * @param liteCondition
     * @param columnIndex
     */
	public static void convertLiteConditionWhenRemoveCol(Condition liteCondition, int columnIndex) {
		// References at or after columnIndex shift left one column, including the removed column
		// itself. Example: columnIndex 2 changes column 2 to column 1.
		if (liteCondition instanceof CommonCondition) {
	    	CommonCondition commonCondition = (CommonCondition)liteCondition;
	        if (commonCondition.getCompare() != null
	                && (commonCondition.getCompare().getValue() instanceof ColumnRow)) {
	            ColumnRow columnRow = (ColumnRow)commonCondition.getCompare().getValue();
	            if (columnRow != null && columnRow.getColumn() >= columnIndex) {
	            	commonCondition.getCompare().setValue(ColumnRow.valueOf(columnRow.getColumn()-1, 
                        columnRow.getRow()));
	            }
	        }
	    } else if (liteCondition instanceof FormulaCondition) {
	        Formula formula = ((FormulaCondition)liteCondition).getFormula();
	        // The formula content, less its first character, is shifted back by one column.
	        formula.setContent(ScriptUtils.moveColumn(formula.getContent().substring(1), 
                columnIndex, -1));
	    } else if (liteCondition instanceof ListCondition) {
	        List list = new ArrayList();
	        getAllLiteCondition(liteCondition, list);

	        for (int li = 0; li < list.size(); li++) {
	            Condition singleLiteCondition = (Condition)list.get(li);
	            convertLiteConditionWhenRemoveCol(singleLiteCondition, columnIndex);
	        }
	    }
	}
}
