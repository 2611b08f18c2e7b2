package com.fr.report.cellElement;

/**
 * CheckBox单元格编辑属性定义类. 
 */
public class CheckBoxCellEditorDef extends ComboBoxCellEditorDef{

}
