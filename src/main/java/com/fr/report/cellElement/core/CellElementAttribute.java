/*
 * Defines a fixed set of named cell-attribute keys, each a single instance registered at class
 * load in a static list whose position becomes its idx. After deserialization readResolve maps
 * each key back to the registered instance by idx, so keys can be compared by identity. Reordering
 * or removing constants would shift idx values and make stored keys resolve to other attributes.
 */
package com.fr.report.cellElement.core;

import java.io.InvalidObjectException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 单元格元素属性。属性为此类，注意：只能add，不能删除，要不readResolve会错位
 */
public final class CellElementAttribute implements Serializable {
	private static final long serialVersionUID = 6783784688480538373L;
	/**
	 * This list must be declared before the constants, because static initializers run in textual
	 * order and each constructor adds to it.
	 */
	private static List attributes = new ArrayList(); //attributes
	
	public static final CellElementAttribute CELLEXPANDATTR = new CellElementAttribute("cellExpandAttr");
	public static final CellElementAttribute PRESENT = new CellElementAttribute("present");
	public static final CellElementAttribute HIGHLIGHTGROUP = new CellElementAttribute("highlightGroup");
	public static final CellElementAttribute CELLWRITEATTR = new CellElementAttribute("cellWriteAttr");
	public static final CellElementAttribute PAGE = new CellElementAttribute("page");
	public static final CellElementAttribute CELLGUIATTR = new CellElementAttribute("cellGUIAttr");
	public static final CellElementAttribute CELLEDITORDEF = new CellElementAttribute("cellEditorDef");
	public static final CellElementAttribute NAMEHYPERLINKGROUP = new CellElementAttribute("nameHyperlinkGroup");
	public static final CellElementAttribute SCRIPT = new CellElementAttribute("script");
	public static final CellElementAttribute NOTE = new CellElementAttribute("note");
	public static final CellElementAttribute DEL = new CellElementAttribute("del");
	public static final CellElementAttribute ORIGINAL = new CellElementAttribute("original");
	
	protected int idx;
    private String name;

	/**
	 * Construct.
	 */
    private CellElementAttribute(String name) {
    	this.name = name;
    	
    	// idx is the list size before adding, so CELLEXPANDATTR gets 0 and ORIGINAL gets 11.
    	idx = attributes.size();
    	attributes.add(this);
    }
    
	/**
	 * override toString.
	 */
	public String toString() {
		return this.name;
	}
	
	/**
	 * 初始化成单例.
	 * @return 对象
	 */
	private Object readResolve() throws InvalidObjectException {
		// Only the serialized idx is used; the stored name is ignored.
		return attributes.get(idx);
	}
}
