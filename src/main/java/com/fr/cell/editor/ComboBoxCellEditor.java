package com.fr.cell.editor;

import com.fr.base.KeyValuePair;
import com.fr.base.core.ComparatorUtils;
import com.fr.cell.Grid;
import com.fr.report.CellElement;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;

/**
 * 下拉框单元格编辑器. 选项是字典的键值对, 下拉框显示值, 单元格保存键.
 */
public class ComboBoxCellEditor extends AbstractCellEditor {

    private Grid grid;

    private JComboBox comboBox;

    private Object oldValue = null;

    /**
     * True while getCellEditorComponent selects the cell's item, so that selection does not
     * count as the user's choice.
     */
    private boolean populating = false;

    /**
     * @param keyValuePairs 选项, 每一项为KeyValuePair
     */
    public ComboBoxCellEditor(Object[] keyValuePairs) {
        this.comboBox = new JComboBox(keyValuePairs);
        // As a cell editor the box reports a choice only when it is made (mouse click or Enter),
        // not while the arrow keys move through the list.
        this.comboBox.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);

        // A choice commits the edit.
        this.comboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // setSelectedIndex in getCellEditorComponent fires action events. Without this
                // guard, opening the editor would commit it at once.
                if (!populating) {
                    stopCellEditing();
                }
            }
        });

        // With the list closed, Enter and Tab end the edit and go on to the grid, which moves the
        // selection; Escape drops the edit.
        this.comboBox.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                // While the list is open, the keys belong to the list.
                if (comboBox.isPopupVisible()) {
                    return;
                }
                int code = evt.getKeyCode();
                if (code == KeyEvent.VK_ESCAPE) {
                    evt.consume();
                    cancelCellEditing();
                } else if (code == KeyEvent.VK_ENTER || code == KeyEvent.VK_TAB) {
                    // Focus goes to the grid first, so focusLost commits the choice. The grid then
                    // handles the key and moves the selection.
                    grid.requestFocus();
                    grid.dispatchEvent(evt);
                }
            }
        });

        this.comboBox.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                // A temporary focus loss, such as switching windows, leaves the edit running.
                if (!evt.isTemporary()) {
                    stopCellEditing();
                }
            }
        });

        // Without this, Tab would move the focus before the key listener sees it.
        this.comboBox.setFocusTraversalKeysEnabled(false);
    }

    /**
     * The item whose key equals the cell's value is selected; with no such item nothing is.
     */
    public Component getCellEditorComponent(Grid grid, CellElement cellElement) {
        this.grid = grid;
        // The cell's value is kept to give back when nothing gets chosen.
        this.oldValue = cellElement == null ? null : cellElement.getValue();

        populating = true;
        try {
            // Clearing first keeps an unmatched value from showing the previous edit's choice.
            comboBox.setSelectedIndex(-1);
            for (int i = 0; i < comboBox.getItemCount(); i++) {
                Object item = comboBox.getItemAt(i);
                if (item instanceof KeyValuePair
                        && ComparatorUtils.equals(((KeyValuePair) item).getKey(), oldValue)) {
                    comboBox.setSelectedIndex(i);
                    break;
                }
            }
        } finally {
            populating = false;
        }
        return comboBox;
    }

    /**
     * The key of the chosen item; with nothing chosen the cell keeps its value.
     */
    public Object getCellEditorValue() throws Exception {
        Object selected = comboBox.getSelectedItem();
        if (selected instanceof KeyValuePair) {
            return ((KeyValuePair) selected).getKey();
        }
        // With nothing chosen, the cell's value is left unchanged.
        if (selected == null) {
            return oldValue;
        }
        // An item that is not a KeyValuePair is stored as it is.
        return selected;
    }
}
