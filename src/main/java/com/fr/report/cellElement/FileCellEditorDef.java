/*
 * File editing style with no settings beyond the ones it inherits.
 */
package com.fr.report.cellElement;

/**
 * 文件编辑风格.
 */

public class FileCellEditorDef extends AbstractCellEditorDef {

    public FileCellEditorDef (){
    }
}
