package com.fr.report.cellElement;

import com.fr.base.Painter;
import com.fr.cell.editor.CellEditor;

/**
 * 单元格编辑器的定义描述。
 *
 */

public interface CellEditorDef extends Painter {

	/**
	 * 创建一个编辑器，用于编辑当前对象。
	 * 
	 */
	public CellEditor createCellEditor();
}
