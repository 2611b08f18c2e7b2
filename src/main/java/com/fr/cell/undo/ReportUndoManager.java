/*
 * Delegates to UndoManager.addEdit while holding this manager's monitor.
 */
package com.fr.cell.undo;

import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * 报表状态管理器。
 *
 */
public class ReportUndoManager extends UndoManager {
    public synchronized boolean addEdit(UndoableEdit anEdit) {
        return super.addEdit(anEdit);
    }
}
