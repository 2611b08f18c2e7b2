/*
 * Abstract Swing table model whose rows live in a replaceable list; subclasses supply the columns
 * and cell values.
 */
package com.fr.cell.core;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 *
 * 带List实现一些常用操作的TableModel
 *
 */
public abstract class ListTableModel extends AbstractTableModel{

    private java.util.List list = new ArrayList();

    public void setList(java.util.List list){
        this.list = list;
    }

    public java.util.List getList(){
        return this.list;
    }

    /**
     * A null list is ignored; otherwise the row is removed and listeners get a full data-changed
     * event.
     */
    public void removeRow(int i){
        if(this.list != null){
            this.list.remove(i);

            this.fireTableDataChanged();
        }
    }
}
