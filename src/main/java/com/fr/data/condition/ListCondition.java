/*
 * Holds an ordered list of JoinCondition entries, each pairing a join code with a child condition.
 * They are evaluated left to right, with join 0 as AND and other codes as OR, and with no
 * precedence, so "a AND b OR c" means ((a AND b) OR c). The join code of the first entry is never
 * consulted. For single objects the results are folded into a boolean. For table data the row
 * indices are narrowed for AND and unioned for OR. XML, toString, equals and clone all walk the
 * same list in order.
 */
package com.fr.data.condition;

import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.list.IntList;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.define.LineJoinCondition;
import com.fr.report.script.Calculator;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 这个类是多个条件的相连.
 * <pre>
 * 例如:
 * a=1 and b=1
 * a=1 and b=1 or c=1
 *
 * 用一个多个JoinCondition来描述：
 * a=1 AND
 * b=1 OR
 * c=1
 * </pre>
 */
public class ListCondition extends AbstractCondition {
    /**
     * Raw list of JoinCondition objects; list order is evaluation order and serialization order.
     */
    private List joinConditionList;

    public ListCondition() {
        this.joinConditionList = new ArrayList();
    }

    public int getJoinConditionCount() {
        return joinConditionList.size();
    }

    /**
     * Adds with join code 0, i.e. AND.
     */
    public void addCondition(Condition condition) {
        addJoinCondition(new JoinCondition(0, condition));
    }

    public void addJoinCondition(int join, Condition condition) {
        addJoinCondition(new JoinCondition(join, condition));
    }

    /**
     * Null conditions and empty nested ListConditions are dropped here, but setJoinCondition and
     * readXML store entries without this check.
     */
    public void addJoinCondition(JoinCondition joinCondition) {
        Condition condition = joinCondition.getCondition();
        if (condition == null) {
            return;
        }
        if (condition instanceof ListCondition) {
            if (((ListCondition) condition).getJoinConditionCount() == 0) {
                return;
            }
        }
        joinConditionList.add(joinCondition);
    }

    /**
     * The new condition is added before its column, compare or formula is set; this works because
     * the list keeps the same object, which is then filled in. Types other than Default and
     * Formula add nothing.
     */
    public void addLineJoinCondition(LineJoinCondition lineJoinCondition) {
        if (lineJoinCondition.getType() == LineJoinCondition.Default) {
            CommonCondition commonCon = new CommonCondition();
            addJoinCondition(lineJoinCondition.getJoin(), commonCon);
            commonCon.setColumnName(lineJoinCondition.getSelectionColumn().getName());
            commonCon.setCompare(lineJoinCondition.getCondition());
        } else if (lineJoinCondition.getType() == LineJoinCondition.Formula) {
            FormulaCondition formulaCon = new FormulaCondition();
            addJoinCondition(lineJoinCondition.getJoin(), formulaCon);
            formulaCon.setFormula(lineJoinCondition.getFormula());
        }
    }

    /**
     * An out-of-range index yields null instead of an exception.
     */
    public JoinCondition getJoinCondition(int index) {
        if (index < 0 || index >= joinConditionList.size()) {
            return null;
        }
        return (JoinCondition) joinConditionList.get(index);
    }

    /**
     * Unlike getJoinCondition, an out-of-range index here throws from ArrayList.set, and the null
     * and empty checks of addJoinCondition are not applied.
     */
    public void setJoinCondition(int index, JoinCondition joinCondition) {
        joinConditionList.set(index, joinCondition);
    }

    /**
     * An out-of-range index is ignored.
     */
    public void removeJoinCondition(int index) {
        if (index < 0 || index >= joinConditionList.size()) {
            return;
        }

        joinConditionList.remove(index);
    }

    public void clearJoinConditions() {
        joinConditionList.clear();
    }

    public boolean eval(Object obj, Calculator calculator) {
        return inner_eval(obj, calculator);
    }

    /**
     * Starts from sourceIndices, or from IntList.range(rowCount) when they are null. If the row
     * count cannot be read, it is logged and stays 0. AND entries filter the running result, while
     * OR entries evaluate against the original sourceIndices and union into it. Example: [a, AND
     * b, OR c] gives union(b(a(all)), c(all)). Join codes other than 0 and 1 leave the result
     * unchanged here, though inner_eval treats them as OR.
     */
    public int[] evalTableData(TableData tableData, int[] sourceIndices, Calculator calculator) {
        int[] res = new int[0];
        if (tableData == null) {
            return res;
        }

        int rowCount = 0;
        try {
            rowCount = tableData.getRowCount();
        } catch (TableDataException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        if (sourceIndices == null) {
            // 没有执行的记录，从所有的记录里面执行
            res = IntList.range(rowCount);
        } else {
            res = sourceIndices;
        }

        int conditionCount = getJoinConditionCount();
        for (int ci = 0; ci < conditionCount; ci++) {
            JoinCondition joinCondition = getJoinCondition(ci);
            Condition condition = joinCondition.getCondition();

            if (ci == 0 || joinCondition.getJoin() == 0) {
                // 第一个条件，或者是AND，都是对当前的结果进行执行
                res = condition.evalTableData(tableData, res, calculator);
            } else if (joinCondition.getJoin() == 1) {
                // OR条件和前面的条件进行合并
                res = IntList.unionArray(res, condition.evalTableData(tableData, sourceIndices, calculator));
            }
        }
        
        // The table data is released after all conditions have run; a failure is only printed, and
        // the indices are still returned.
        try {
            tableData.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * An empty list matches everything. Java's && and || short-circuit, so a later condition is
     * not evaluated once the running result decides it. Example: [true, AND false, OR true] gives
     * true&&false = false, then false||true = true.
     */
    private boolean inner_eval(Object obj, Calculator calculator) {
        int count = getJoinConditionCount();
        if(count <= 0) {
            return true;
        }
        
        boolean result = false;
        for (int i = 0; i < count; i++) {
            JoinCondition joinCondition = getJoinCondition(i);
            int join = joinCondition.getJoin();
            Condition condition = joinCondition.getCondition();
            if (i == 0) {
                result = condition.eval(obj, calculator);
            } else if (join == 0) {
                result = result && condition.eval(obj, calculator);
            } else {
                result = result || condition.eval(obj, calculator);
            }
        }

        return result;
    }

    /**
     * Produces e.g. "(a=1 and b=1 or c=1)", or "()" when the list is empty. A null condition
     * prints nothing, but its joiner is still written.
     */
    public String toString() {
        StringBuffer sBuf = new StringBuffer();
        sBuf.append("(");
        for (int i = 0; i < joinConditionList.size(); i++) {
            JoinCondition joinCondition = (JoinCondition) joinConditionList.get(i);
            if (i != 0) {
                if (joinCondition.getJoin() == 0) {
                    sBuf.append(" and ");
                } else {
                    sBuf.append(" or ");
                }
            }

            if (joinCondition.getCondition() != null) {
                sBuf.append(joinCondition.getCondition().toString());
            }
        }
        sBuf.append(")");

        return sBuf.toString();
    }

	/**
	 * Equality is order-sensitive: same count, and each JoinCondition at the same index compares
	 * equal through ComparatorUtils.
	 */
	public boolean equals(Object obj) {
        if (obj != null && obj instanceof ListCondition) {
			ListCondition newCondition = (ListCondition)obj;
			if (newCondition.getJoinConditionCount() != getJoinConditionCount())
				return false;
			
			for (int index = 0;index < getJoinConditionCount();index++) {

                if (!ComparatorUtils.equals(newCondition.getJoinCondition(index), getJoinCondition(index))) {
					return false;
				}
			}
			
			return true;
		} else {
		    return false;
        }    
	}

    /**
     * 读序列化XML.
     * @param element XML元素.
     */
    public void readXML(Element element) {
        // Clearing first makes reading replace the current content rather than append to it.
        clearJoinConditions();
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String tmpNodeName = tmpElem.getNodeName();
                if (tmpNodeName.equals("JoinCondition")) {
                    JoinCondition joinCondition = new JoinCondition();
                    // The entry is added before it is read and bypasses addJoinCondition, so an
                    // element with missing content still becomes an entry.
                    joinConditionList.add(joinCondition);
                    joinCondition.readXML(tmpElem);
                }
            }
        }
    }

    /**
     * 序列化XML.
     * @param writer XML输出流.
     */
    public void writeXML(PrintWriter writer) {
        // Only the entries are written, in order; no enclosing element is written here.
        int count = getJoinConditionCount();
        for (int i = 0; i < count; i++) {
            JoinCondition joinCondition = getJoinCondition(i);
            joinCondition.writeXML(writer);
        }
    }

    /**
     * 返回当前对象的一个拷贝。
     * <br/><seealso cref="java.lang.Object"/>
     * @return 当前对象的一个拷贝。
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone would share the same list, so a new list of cloned JoinConditions is built,
        // and edits to the copy do not touch this object's entries.
        ListCondition newCondition = (ListCondition)super.clone();
        List newJoinConditionList = new ArrayList();
        for (int i = 0; i < getJoinConditionCount(); i++) {
            newJoinConditionList.add(getJoinCondition(i).clone());
        }
        newCondition.joinConditionList = newJoinConditionList;
        return newCondition;
    }
}
