/*
 * Groups rows of a data set by user-defined ConditionGroups. Each row is tested against each
 * group's condition in order and may join several groups unless more is false. Rows that match
 * none are dropped, collected into one group labelled odisplay, or regrouped by value through a
 * FunctionGrouper, depending on other. Matched groups come first, in definition order, followed by
 * any groups for unmatched rows. The settings and groups round-trip through one Attr element and
 * ConditionListGroup elements.
 */
package com.fr.report.cellElement.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.list.IntList;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 用户自定义分组
 */
public class CustomGrouper extends RecordGrouper {
    /**
     * Unmatched-row handling: TOGETHER puts them into one group, DISCARD drops them, LEAVE
     * regroups them by their column values.
     */
    public static final int TOGETHER = 0;
    public static final int DISCARD = 1;
    public static final int LEAVE = 2;

    /**
     * When true, a group with no matching rows is still returned, with an empty row array.
     */
    private boolean force = false;
    private ConditionGroup[] conditionGroups; //条件组
    private boolean more = true; //一行是否可以属于多个分组
    private int other = TOGETHER; //未匹配行的处理方式
    /**
     * Label of the TOGETHER group; defaults to the localized "Other" text.
     */
    private String odisplay = Inter.getLocText("Other");

    /**
     * 获取是否强制分组
     * @return 返回是否强制分组
     */
    public boolean isForce() {
    	return force;
    }

    /**
     * 设置强制分组
     * @param force 强制分组
     */
    public void setForce(boolean force) {
    	this.force = force;
    }

    /**
     * 是否在多个分组
     *
     * @return 多个分组
     */
    public boolean isMore() {
        return more;
    }

    /**
     * 设置多个分组
     * @param more 分组
     */
    public void setMore(boolean more) {
        this.more = more;
    }

    /**
     * 获取所有分组
     * @return 返回所有分组
     */
    public ConditionGroup[] getConditionGroups() {
        return this.conditionGroups;
    }

    /**
     * 设置分组
     * @param conditionGroups 所有分组
     */
    public void setConditionGroups(ConditionGroup[] conditionGroups) {
        this.conditionGroups = conditionGroups;
    }

    /**
     * 获取Other值
     * @return Other
     */
    public int getOther() {
        return other;
    }

    /**
     * 设置Other
     * @param other 分组option
     */
    public void setOther(int other) {
        this.other = other;
    }

    /**
     * 获取Odisplay值
     * @return other显示
     */
    public String getOdisplay() {
        return odisplay;
    }

    /**
     * 设置Odisplay值
     * @param otherDisplay other显示
     */
    public void setOdisplay(String otherDisplay) {
        this.odisplay = otherDisplay;
    }

    /**
     * 分组方法
     * @param tableData  数据集
     * @param columnIndex   分组信息列索引
     * @param rows        行对象数组
     * @param calculator  执行环境
     * @return     对象数组
     */
    public Group[] group(TableData tableData, int columnIndex, int[] rows, Calculator calculator) {

        // No groups, an unresolved column (-1) or no rows gives an empty result.
        if (conditionGroups == null || columnIndex < 0 || rows.length == 0) {
            return new Group[0];
        }

        // Both arrays are indexed like conditionGroups, so slot i collects the label and rows of
        // group i.
        Object[] v_array = new Object[conditionGroups.length];
        IntList[] ilist_array = new IntList[conditionGroups.length];


        for (int i = 0; i < conditionGroups.length; i++) {
            v_array[i] = conditionGroups[i].getDisplay();
            ilist_array[i] = new IntList();
        }

        java.util.List o_list = new ArrayList();
        IntList o_ilist = new IntList(); //Others的rows


        for (int ri = 0; ri < rows.length; ri++) {
        	int rowIndex = rows[ri];
            boolean match = false;

            for (int i = 0; i < conditionGroups.length; i++) {
                ConditionGroup cg = conditionGroups[i];
                // Each condition is evaluated against the single row; a non-empty result counts as
                // a match.
                if (cg.getCondition().evalTableData(tableData, new int[]{rowIndex}, calculator).length>0) {
                    ilist_array[i].add(rowIndex);
                    match = true;
                    // With more false the first match wins: a row matching groups 1 and 3 joins
                    // only group 1.
                    if (!more) {
                        break;
                    }
                }
            }

            if (!match) { //弄到Others中去
                try {
                    o_list.add(tableData.getValueAt(rowIndex, columnIndex));
                } catch (TableDataException e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    o_list.add(Primitive.NULL);
                }

                o_ilist.add(rowIndex);
            }
        }

        java.util.List res_list = new ArrayList();

        //先加入分好组的...
        for (int i = 0; i < ilist_array.length; i++) {
            IntList ilist = ilist_array[i];

            // Without force, empty groups are omitted: if only groups 0 and 2 matched rows, two
            // groups are returned.
            if (force || ilist.size() != 0) {
                res_list.add(new Group(v_array[i], ilist.toArray()));
            }
        }
        //再加入Others
        if ((other != DISCARD) && o_ilist.size() > 0) {
            switch (other) {
            case TOGETHER:
                res_list.add(new Group(odisplay, o_ilist.toArray()));
                break;
            case LEAVE:
                // The unmatched rows are handed to a FunctionGrouper on the same column, and its
                // groups are appended in the order it returns them.
                RecordGrouper grouper = new FunctionGrouper();

                Group[] groups = grouper.group(tableData, columnIndex, o_ilist.toArray(),
                                               calculator);

                int len = groups.length;
                for (int i=0; i<len; i++) {
                    res_list.add(groups[i]);
                }
            }
        }

        return (Group[]) res_list.toArray(new Group[res_list.size()]);
    }

    /**
     * 从xml读取自定义分组。
     */
    public void readXML(Element element) {
        String tmpVal;
        java.util.List cg_list = new ArrayList();

        NodeList nodeList = element.getChildNodes();

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String name = tmpElem.getNodeName();

                if ("Attr".equals(name)) {
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "other")) != null) {
                        setOther(Integer.parseInt(tmpVal));
                    }
    
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "odisplay")) != null) {
                        setOdisplay(tmpVal);
                    }
                    
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "force")) != null) {
                    	setForce(Boolean.valueOf(tmpVal).booleanValue());
                    }
                    
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "more")) != null) {
                    	setMore(Boolean.valueOf(tmpVal).booleanValue());
                    }
                } else if ("ConditionListGroup".equals(name)) {
                    ConditionGroup group = new ConditionGroup();
                    group.readXML(tmpElem);
                    cg_list.add(group);
                }
            }
        }
                
        // Replaces any existing groups; with no ConditionListGroup elements the result is an empty
        // array, not null.
        this.setConditionGroups((ConditionGroup[]) cg_list.toArray(new ConditionGroup[cg_list.size()]));
    }

    /**
     * 将自定义分组写到xml。
     */
    public void writeXML(PrintWriter writer) {
        writer.print("<Attr");
        writer.print(" other=\"" + other + "\"");

        // The label is written only for TOGETHER and is skipped only when it equals "Others"
        // exactly; readXML then keeps the field's default.
        if (other == TOGETHER && !odisplay.equals("Others")) {
            writer.print(" odisplay=\"" + BaseXMLUtils.xmlAttrEncode(odisplay) + "\"");
        }
        
        // force and more are written only when they differ from their defaults, false and true,
        // which readXML keeps when the attributes are absent.
        if (force == true) {
        	writer.print(" force=\"" + force + "\"");
        }

        if (more == false) {
        	writer.print(" more=\"" + more + "\"");
        }

        writer.print(" />");
        
        // conditionGroups may be null on a newly constructed grouper; then no group is written.
        for (int i = 0; conditionGroups != null && i < conditionGroups.length; i++) {
            writer.println("<ConditionListGroup>");
            conditionGroups[i].writeXML(writer);
            writer.println("</ConditionListGroup>");
        }
    }
    
    /**
     * Clone.
     * @return the copy
     * @throws CloneNotSupportedException Clone Not Supported Exception
     */
    public Object clone() throws CloneNotSupportedException {
    	// super.clone cannot reach this class's private fields, so the copy shares the same
    	// conditionGroups array and its ConditionGroup objects.
    	return super.clone();
    }
}
