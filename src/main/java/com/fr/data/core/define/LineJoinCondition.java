package com.fr.data.core.define;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.core.Compare;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.ReportCoreConstants;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 过滤数据的Join条件 <br/>
 *  
 * 
 */
public class LineJoinCondition implements Cloneable, Serializable, XMLable {
	
  
	//default 为常规条件
	public static int Default = 0;
	//formula为公式条件，比方 field1 <> field2 这样的
	public static int Formula = 1;
	//条件类型：常规条件或公式条件
	private int type = Default;
	
	/** join字段 -- 表示是and 还是 or */
	private int join;

    /** 选择字段 -- 表示在那一列上执行过滤 */
    private SelectionColumn selectionColumn;

	/** 过滤条件 -- 表示对列上的满足条件的值进行过滤 */
	private Compare condition;
	
	//公式
	private Formula formula;

    /**
     * 默认构造函数.
     */
    public LineJoinCondition() {

    }

    /**
     * 构造函数.
     * @param join 逻辑操作
     * @param selectionColumn 函数
     * @param op 操作码
     * @param value 值
     */
    public LineJoinCondition(
        int join, SelectionColumn selectionColumn, int op, Object value) {

        this.join = join;
        this.selectionColumn = selectionColumn;
        this.condition = new Compare(op, value);
        type = Default;
    }
    
    /**
     * Builds a Formula condition; selectionColumn and condition stay null.
     */
    public LineJoinCondition(int join, Formula formula){
    	this.join = join;
    	this.formula = formula;
    	type = Formula;
    }

    /**
     * 获得逻辑操作.
     * @return 逻辑操作
     */
    public int getJoin() {

        return this.join;
    }

    /**
     * 获得列函数.
     * @return 列函数
     */
    public SelectionColumn getSelectionColumn() {

        return this.selectionColumn;
    }
    
    /**
     * 设置列函数
     * 
     */
    public void setSelectionColumn(SelectionColumn sc){
    	this.selectionColumn = sc;
    }


	/**
	 * 获取过滤条件
	 * @return 过滤条件
	 */
	public Compare getCondition() {

		return this.condition;
	}
	
	public Formula getFormula(){
		return this.formula;
	}
	
	public int getType(){
		return this.type;
	}


    /**
     * 设置数据
     * @param value 数据
     */
	public void setValue(Object value) {
		this.condition.setValue(value);
	}

    public String toString() {
        if (this.type == Formula) {
            return this.formula == null ? "" : this.formula.getContent();
        }
        
        return (this.selectionColumn.getName() + " "
                + ReportCoreConstants.conditionToString(this.getCondition()));
    }

    /**
     * 读取xml文件.
     * @param element xml元素
     */
    public void readXML(Element element) {

        String tmpVal;
        if((tmpVal = BaseUtils.getAttrValue(element, "join")) != null) {
            this.join = Integer.parseInt(tmpVal);
        }
        
        if ((tmpVal = BaseUtils.getAttrValue(element, "type")) != null) {
			this.type = Integer.parseInt(tmpVal);
        }

        NodeList nodeList = element.getChildNodes();
        for(int i=0; i<nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if(node instanceof Element) {
                Element tmpElem = (Element)node;
                String tmpNodeName = tmpElem.getNodeName();
                if(tmpNodeName.equals("SelectionColumn")) {
                    this.selectionColumn = new SelectionColumn();
                    this.selectionColumn.readXML(tmpElem);
                }
				else if ("Compare".equals(tmpNodeName) || tmpNodeName.equals("Condition")) {
					this.condition = new Compare(0, "");
					this.condition.readXML(tmpElem);
				}
                else if(tmpNodeName.equals("Formula")){
                	this.formula = new Formula(BaseUtils.getElementValue(tmpElem));
                }
            }
        }
    }

    /**
     * xml输出.
     * @param writer xml输出流
     */
    public void writeXML(PrintWriter writer) {
        writer.println("<LineJoinCondition join=\"" + this.getJoin() + "\"" + " type=\"" + this.getType() + "\">");
        if(this.getSelectionColumn() != null) {
            this.getSelectionColumn().writeXML(writer);
        }
        if(this.getCondition() != null) {
            this.getCondition().writeXML(writer);
        }
        if(this.getFormula() != null){
        	writer.println("<Formula>");
        	// Formula text goes in CDATA so operators like < and > need no escaping; text
        	// containing "]]>" would still break it.
        	writer.println("<![CDATA[" + this.getFormula().getContent() + "]]>");
        	writer.println("</Formula>");
        }
        writer.println("</LineJoinCondition>");
    }

    /**
     * 克隆
     * @return 克隆所得
     */
    public Object clone() throws CloneNotSupportedException {
        
        LineJoinCondition newLineCondition = (LineJoinCondition)super.clone();
        // super.clone already copies type; the mutable members are cloned so the copy shares none
        // of them.
        newLineCondition.type = this.type;
        if(this.selectionColumn != null) {
		    newLineCondition.selectionColumn = (SelectionColumn)this.selectionColumn.clone();
        }
        if(this.condition != null) {
		    newLineCondition.condition = (Compare)this.condition.clone();
        }
        if(this.formula != null) {
		    newLineCondition.formula = (Formula)this.formula.clone();
        }
        return newLineCondition;
    }

    /**
     * Compares join, type, selection column, condition and formula; a null member equals only
     * a null member.
     */
    public boolean equals(Object otherObject)
    {
       // a quick test to see if the objects are identical
       if (this == otherObject) return true;

       // must return false if the explicit parameter is null
       if (otherObject == null) return false;

       // if the classes don't match, they can't be equal
       if (getClass() != otherObject.getClass()) return false;

       // now we know otherObject is a non-null 
       LineJoinCondition other = (LineJoinCondition)otherObject;

       // test whether the fields have identical values
       return join == other.getJoin() && getType() == other.getType()
          && ComparatorUtils.equals(getSelectionColumn(), other.getSelectionColumn())
          && ComparatorUtils.equals(getCondition(), other.getCondition())
          && ComparatorUtils.equals(getFormula(), other.getFormula());
    }
}
