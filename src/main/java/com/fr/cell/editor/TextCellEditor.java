/*
 * Keeps typed input as the exact String, never turning it into a formula or a number.
 */
package com.fr.cell.editor;

/**
 * 文本单元格编辑器: 输入的内容总是作为文本保存, 不转换为数字或公式.
 */
public class TextCellEditor extends GeneralCellEditor {

    public TextCellEditor() {
        super();
    }

    protected Object textToValue(String text) {
        return text;
    }
}
