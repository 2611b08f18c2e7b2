/*
 * Signals that a grid selection changed, carrying only the source object.
 */
package com.fr.cell.event;

import java.util.EventObject;

/**
 * GridSelectionChangeEvent类代表表格的选区发生改变。
 *
 */
public class GridSelectionChangeEvent extends EventObject {

    public GridSelectionChangeEvent(Object source) {
        super(source);
    }
}
