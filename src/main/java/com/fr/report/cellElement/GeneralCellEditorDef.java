/*
 * General editing style with no settings of its own; each createCellEditor call returns a new
 * general editor.
 */
package com.fr.report.cellElement;

import com.fr.cell.editor.CellEditor;
import com.fr.cell.editor.GeneralCellEditor;

/**
 * 通用编辑风格.
 */

public class GeneralCellEditorDef extends AbstractCellEditorDef {

    /**
      * 创建一个CellEditor
      *
      * @return CellEditor
      */
    public CellEditor createCellEditor() {
        return new GeneralCellEditor();
    }

}
