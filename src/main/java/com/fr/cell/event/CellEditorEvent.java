/*
 * Marks a cell editor event, carrying only its source object.
 */
package com.fr.cell.event;

import java.util.EventObject;

/**
 * CellEditorEvent类代表单元格编辑器的事件。
 *
 */
public class CellEditorEvent extends EventObject {

    public CellEditorEvent(Object source) {
        super(source);
    }
}
