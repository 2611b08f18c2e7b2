/*
 * Keeps the cell editor listeners in an EventListenerList and tells them when an edit is stopped
 * or canceled. Subclasses supply the editing component and the value, and they call
 * stopCellEditing or cancelCellEditing to end an edit.
 */
package com.fr.cell.editor;

import com.fr.cell.event.CellEditorEvent;
import com.fr.cell.event.CellEditorListener;

import javax.swing.event.EventListenerList;

/**
 * 单元格编辑器的基类, 管理监听器并发出编辑结束和取消的通知.
 */
public abstract class AbstractCellEditor implements CellEditor {

    private EventListenerList listenerList = new EventListenerList();

    public AbstractCellEditor() {
    }

    /**
     * Tells the listeners that the edit is finished. They read the value with getCellEditorValue.
     */
    public boolean stopCellEditing() {
        // This base class never refuses to stop; it returns true after every listener has run.
        fireEditingStopped();
        return true;
    }

    public void cancelCellEditing() {
        fireEditingCanceled();
    }

    public void addCellEditorListener(CellEditorListener l) {
        listenerList.add(CellEditorListener.class, l);
    }

    public void removeCellEditorListener(CellEditorListener l) {
        listenerList.remove(CellEditorListener.class, l);
    }

    protected void fireEditingStopped() {
        Object[] listeners = listenerList.getListenerList();
        CellEditorEvent evt = null;
        // The list holds the listener class and the listener in alternate slots, so stepping down
        // by two from the end visits the listeners, the most recently added first. One event is
        // made only when the first listener is reached and is shared by the rest; with no
        // listeners, no event is made.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CellEditorListener.class) {
                if (evt == null) {
                    evt = new CellEditorEvent(this);
                }
                ((CellEditorListener) listeners[i + 1]).editingStopped(evt);
            }
        }
    }

    protected void fireEditingCanceled() {
        Object[] listeners = listenerList.getListenerList();
        CellEditorEvent evt = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CellEditorListener.class) {
                if (evt == null) {
                    evt = new CellEditorEvent(this);
                }
                ((CellEditorListener) listeners[i + 1]).editingCanceled(evt);
            }
        }
    }
}
