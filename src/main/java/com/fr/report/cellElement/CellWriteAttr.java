/*
 * Holds a cell's entry rules: an append type, a delete type, a default insert value, and three
 * lists of role names for writing, appending and deleting. Each role list stays null until its
 * first add, and until then the count and indexed getters report 0 and null. readXML fills the
 * fields from attributes and child elements and accepts several spellings of some names. writeXML
 * always emits a CellWriteAttr element, joining each non-empty list with the ".,;" separator that
 * readXML splits on.
 */
package com.fr.report.cellElement;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.report.io.xml.ReportXMLUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 输入属性类
 */
public class CellWriteAttr implements XMLable{

	/**
	 * 增加类型
	 */
	//当前显示
	public static final int APPEND_CURRENT = 0;
	
	//当前子显示
	public static final int APPEND_CHILD = 1;
	
	//不能追加
	public static final int APPEND_FALSE = 2;
	
	/**
	 * 删除类型.
	 */
	public static final int DELETE_FALSE = 0;
	/**
	 * Stored in delType; writeXML omits delType when it holds DELETE_FALSE (0), which is also its
	 * initial value.
	 */
	public static final int DELETE_TRUE  = 1;

	// ***********************************************************************************************************
	// 变量
	// **********************************************************************************************************
    
    private byte type = 2;
    /**
     * Starts at DELETE_FALSE; like type, it is held as a byte.
     */
    private byte delType = 0;  
    
    /**
     * Read through ReportXMLUtils from an Object or O child element and written back through
     * ReportXMLUtils; when it is null, nothing is written for it.
     */
    private Object defaultInsertValue = null;
    /**
     * Each list is created by its own add method on first use, so null and empty both mean no role
     * names.
     */
    private List	writableRoleNameList = null;
    private List	appendableRoleNameList = null;  
    private List	deletableRoleNameList = null;  	
	
    // ***********************************************************************************************************
    // get set
    // **********************************************************************************************************   
    
    /**
     * 返回增加的类型.
     * @return 增加类型.
     */
    public int getAppendType(){
    	// Starts at 2 (APPEND_FALSE); readXML can set it from appType, type or appendable.
    	return this.type;
	}
    
    public void setAppendType(int type) {
		// The cast keeps the low eight bits, so the APPEND_* constants are stored unchanged, while
		// 258, for example, would read back as 2.
		this.type = (byte)type;
	}  

	/**
	 * 返回默认插入值.
	 * @return 默认插入值.
	 */
    public Object getDefaultInsertValue() {
		return this.defaultInsertValue;
	}
    
	/**
	 * Set默认插入值.
	 * @param value value.
	 */
	public void setDefaultInsertValue(Object value) {		
		this.defaultInsertValue = value;
	}   

    public int getDeleteType(){
    	return this.delType;
    }
    
    public void setDeleteType(int deleteType){
    	this.delType = (byte)deleteType;
	}	

	// Writable Role Name.	
	public int getWritableRoleNameCount(){
		// A list that was never created counts as empty, so callers can loop from 0 to the count
		// without a null check.
		if (this.writableRoleNameList == null)
			return 0;
		return this.writableRoleNameList.size();
	}
	
	/**
	 * @param index index
	 * @return the writable role name 
	 */
	public String getWritableRoleName(int index){
		if (this.writableRoleNameList == null)
			return null;
		// When the list exists, an index outside 0..count-1 throws IndexOutOfBoundsException from
		// the list; when it does not, every index returns null.
		return (String)this.writableRoleNameList.get(index);
	}	
	
	/**
	 * 添加角色名
	 * @param roleName RoleName
	 */
	public void addWritableRoleName(String roleName){
		if (this.writableRoleNameList == null)
			this.writableRoleNameList = new ArrayList();
		// Duplicates and nulls are accepted and kept in order, and writeXML prints them in that
		// same order.
		this.writableRoleNameList.add(roleName);
	}
	
	/**
	 * 清角色名
	 */
	public void clearAllWritableRoleNames(){
		if (this.writableRoleNameList == null)
			return;
		// Empties the list but keeps it, so the count drops to 0 and a later add reuses the same
		// list.
		this.writableRoleNameList.clear();
	}

	// Appendable Role Name.
	public int getAppendableRoleNameCount(){
		if (this.appendableRoleNameList == null)
			return 0;
		return this.appendableRoleNameList.size();
	}
	
	/**
	 * @param index index
	 * @return the Appendable role name
	 */
	public String getAppendableRoleName(int index){
		if (this.appendableRoleNameList == null)
			return null;
		return (String)this.appendableRoleNameList.get(index);
	}	
	
	/**
	 * 添加角色名
	 * @param roleName RoleName
	 */
	public void addAppendableRoleName(String roleName){
		if (this.appendableRoleNameList == null)
			this.appendableRoleNameList = new ArrayList();
		this.appendableRoleNameList.add(roleName);
	}
	
	/**
	 * 清角色名
	 */
	public void clearAllAppendableRoleNames(){
		if (this.appendableRoleNameList == null)
			return;
		this.appendableRoleNameList.clear();
	}

	// Deletable Role Name.
	public int getDeletableRoleNameCount(){
		if (this.deletableRoleNameList == null)
			return 0;
		return this.deletableRoleNameList.size();
	}
	
	/**
	 * @param index index
	 * @return the Deletable  role name
	 */
	public String getDeletableRoleName(int index){
		if (this.deletableRoleNameList == null)
			return null;
		return (String)this.deletableRoleNameList.get(index);
	}	
	
	/**
	 * 添加角色名
	 * @param roleName RoleName
	 */
	public void addDeletableRoleName(String roleName){
		if (this.deletableRoleNameList == null)
			this.deletableRoleNameList = new ArrayList();
		this.deletableRoleNameList.add(roleName);
	}
	
	/**
	 * 清角色名
	 */
	public void clearAllDeletableRoleNames(){
		if (this.deletableRoleNameList == null)
			return;
		this.deletableRoleNameList.clear();
	}
	
    // ***********************************************************************************************************
    // Stream
    // **********************************************************************************************************

    /**
     * 读取XML文件
     * @param  element XML文件
     */
    public void readXML(Element element) {
        // Attributes are applied in the order appType, delType, type, appendable. When both
        // appType and type are present the type value wins, and appendable is applied last on top
        // of either.
        String tmpVal;
        
        
        if ((tmpVal = BaseUtils.getAttrValue(element,"appType")) != null) {
            this.setAppendType(Integer.parseInt(tmpVal));
        }
        
        if ((tmpVal = BaseUtils.getAttrValue(element,"delType")) != null) {
        	this.setDeleteType(Integer.parseInt(tmpVal));
        }
        
        if ((tmpVal = BaseUtils.getAttrValue(element,"type")) != null) {
            this.setAppendType(Integer.parseInt(tmpVal));
        }        

        if ((tmpVal = BaseUtils.getAttrValue(element,"appendable")) != null) {
        	if (Boolean.valueOf(tmpVal).booleanValue() == true) {
        		// appendable="true" changes only a type still at 2, setting it to 0, and leaves 0
        		// or 1 as they are. Any other text reads as false and forces 2; for example,
        		// type="1" appendable="true" leaves 1.
        		if (this.type == 2){//只有为不扩展时才改成当前行扩展
        			this.setAppendType(0);
        		}
        	}else{
            	this.setAppendType(2);
            }        	
        } 
        
        
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
        	Node node = nodeList.item(i);
        	if (node instanceof Element) {
        		Element tmpElem = (Element)node;
        		String tagName = tmpElem.getNodeName();
        		// Both tag names fill the same field; if more than one such child appears, the
        		// last one read replaces the earlier value.
        		if ("Object".equals(tagName) || "O".equals(tagName)) {
        			this.defaultInsertValue = ReportXMLUtils.readObject(tmpElem);
        		} else if ("ARoleNames".equals(tagName)) {
                    if((tmpVal = BaseUtils.getElementValue(tmpElem)) != null){	//存在	
	                    // String.split treats ".,;" as a regular expression in which the dot
	                    // matches any character; for text written by writeXML, such as "a.,;b", it
	                    // yields "a" and "b". The names are added to whatever the list already
	                    // holds, because nothing is cleared first.
	                    String [] roleNames = tmpVal.split(".,;");
	                    	
	                    if(roleNames != null && roleNames.length >0){
	                        int rLength = roleNames.length;
	                        for (int j = 0; j < rLength; j++){
	                            this.addAppendableRoleName(roleNames[j]);
	                        }
	                    }  
                    }                            
        		} else if ("DRoleNames".equals(tagName)) {
                    if((tmpVal = BaseUtils.getElementValue(tmpElem)) != null){	//存在	
	                    String [] roleNames = tmpVal.split(".,;");
	                    	
	                    if(roleNames != null && roleNames.length >0){
	                        int rLength = roleNames.length;
	                        for (int j = 0; j < rLength; j++){
	                            this.addDeletableRoleName(roleNames[j]);
	                        }
	                    }  
                    }                            
        		} else if ("WRoleNames".equals(tagName) ||"RoleNames".equals(tagName)) {
                    // Both WRoleNames and RoleNames fill the writable list, using the same
                    // splitting as the other two lists.
                    if((tmpVal = BaseUtils.getElementValue(tmpElem)) != null){	//存在	
	                    String [] roleNames = tmpVal.split(".,;");
	                    	
	                    if(roleNames != null && roleNames.length >0){
	                        int rLength = roleNames.length;
	                        for (int j = 0; j < rLength; j++){
	                            this.addWritableRoleName(roleNames[j]);
	                        }
	                    }  
                    }                            
        		}
        	}
        }
    }

    /**
     * 输出XML文件
     * @param  writer XML输出流
     */
    public void writeXML(PrintWriter writer) {
    	// Unlike the other attribute writers, this element is written even when every value is at
    	// its default, yielding a CellWriteAttr element with no attributes or children.
    	writer.print("<" + "CellWriteAttr");    	
        // Attributes are left out at their initial values (type 2, delType 0). The name written is
        // appType, which readXML reads before type.
        if (this.type != 2) {
        	writer.print(" appType=\"" + this.type + "\"");
        }

        if (this.delType != 0) {
        	writer.print(" delType=\"" + this.delType + "\"");
        }
   
        writer.println(">");
        if (this.defaultInsertValue != null) {
            // The value is written between the opening and closing tags; readXML reads it back
            // only from a child named Object or O.
            ReportXMLUtils.writeObject(writer, this.defaultInsertValue);
        }
        
        int rnCount = this.getWritableRoleNameCount();
        // Names are joined with ".,;" and no separator follows the last one, so roles A and B
        // become A.,;B, which readXML splits back into two names.
        if(rnCount >0){	            	
        	writer.println("<" + "WRoleNames" + ">");
	        writer.print("<![CDATA[");     
	        for (int j = 0; j < rnCount; j++){
	        	if(j != 0) {
	        		writer.print(".,;");
	        	}
	        	writer.print(this.getWritableRoleName(j));
	        }
	        writer.println("]]>");        	
	        writer.println("</" + "WRoleNames" + ">");
        }

        int apendableRNCount = this.getAppendableRoleNameCount();
        if(apendableRNCount >0){	            	
	        writer.println("<" + "ARoleNames" + ">");
		    writer.print("<![CDATA[");     
	        for (int j = 0; j < apendableRNCount; j++){
	        	if(j != 0) {
	        		writer.print(".,;");
	        	}
	        	writer.print(this.getAppendableRoleName(j));
	        }
	        writer.println("]]>");        	
	        writer.println("</" + "ARoleNames" + ">");
        }

        // Counts the deletable role names, which are written below as DRoleNames.
        int writableRNCount = this.getDeletableRoleNameCount();
        if(writableRNCount >0){	            	
	        writer.println("<" + "DRoleNames" + ">");
	        writer.print("<![CDATA[");     
	        for (int j = 0; j < writableRNCount; j++){
	        	if(j != 0) {
	        		writer.print(".,;");
	        	}
	        	writer.print(this.getDeletableRoleName(j));
	        }
	        writer.println("]]>");        	
	        writer.println("</" + "DRoleNames" + ">");
        }//DRoleNames  
        
        writer.println("</" + "CellWriteAttr" + ">");   
        
    }

    // ***********************************************************************************************************
    // Clone
    // **********************************************************************************************************

    public Object clone() throws CloneNotSupportedException {
        
        // The clone gets its own copies of the role name lists but shares defaultInsertValue with
        // the original.
        CellWriteAttr newCWrA = (CellWriteAttr)super.clone();
        if (this.writableRoleNameList != null)
        	newCWrA.writableRoleNameList = new ArrayList(this.writableRoleNameList);
        if (this.appendableRoleNameList != null)
        	newCWrA.appendableRoleNameList = new ArrayList(this.appendableRoleNameList);
        if (this.deletableRoleNameList != null)
        	newCWrA.deletableRoleNameList = new ArrayList(this.deletableRoleNameList);
    	return newCWrA;
        
    }

}
