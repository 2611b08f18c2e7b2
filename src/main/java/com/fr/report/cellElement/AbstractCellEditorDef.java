/*
 * Base for cell editor definitions: it carries one allowBlank flag, returns a new
 * GeneralCellEditor on each createCellEditor call, paints nothing, and stores the flag as an
 * Attributes element.
 */
package com.fr.report.cellElement;

import com.fr.base.BaseUtils;
import com.fr.base.Style;
import com.fr.cell.editor.CellEditor;
import com.fr.cell.editor.GeneralCellEditor;

import java.awt.Graphics;
import java.io.PrintWriter;

import org.w3c.dom.Element;

public abstract class AbstractCellEditorDef implements CellEditorDef {

	private boolean allowBlank = true;

	public AbstractCellEditorDef() {
	}

	public boolean isAllowBlank() {
		return allowBlank;
	}

	public void setAllowBlank(boolean allowBlank) {
		this.allowBlank = allowBlank;
	}

	public CellEditor createCellEditor() {
		return new GeneralCellEditor();
	}

	public void paint(Graphics g, double width, double height, Style style) {
	}

	public void readXML(Element ce) {
		// Only the exact string "false" clears the flag. A missing attribute or any other text,
		// even "FALSE", leaves it true.
		allowBlank = !"false".equals(BaseUtils.getAttrValue(ce, "allowBlank"));
	}

	public void writeXML(PrintWriter dod) {
		dod.println("<Attributes allowBlank=\"" + isAllowBlank() + "\" />");
	}

	public Object clone() throws CloneNotSupportedException {
		AbstractCellEditorDef abstractcelleditordef = (AbstractCellEditorDef) super
				.clone();
		return abstractcelleditordef;
	}
}
