package com.fr.cell.editor;

import com.fr.base.FRFont;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.cell.Grid;
import com.fr.report.CellElement;
import com.fr.report.cellElement.Formula;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * 通用的单元格编辑器. 在文本框中编辑, 文本以"="开头时成为公式, 能解析为数字时成为数字, 否则为文本.
 */
public class GeneralCellEditor extends AbstractCellEditor {

    private Grid grid;

    private JTextField textField;

    /**
     * The cell's value and its text when editing began. An unchanged text gives the old value
     * back, so values that are not text (a data column, an image, ...) survive opening the editor.
     */
    private Object oldValue = null;
    /**
     * The text to compare against starts empty, as it is for an empty cell.
     */
    private String oldText = "";

    public GeneralCellEditor() {
        this(new JTextField());
    }

    /**
     * @param textField 编辑用的文本框
     */
    public GeneralCellEditor(JTextField textField) {
        this.textField = textField;
        // The empty border adds one pixel on the left and right, so the text is not flush with the
        // cell edge.
        this.textField.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 1));

        // Enter, Tab and the up and down arrows end the edit and move the selection: focus goes
        // back to the grid first (its focusLost commits the value), then the key is handed to
        // the grid. Escape drops the edit.
        this.textField.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                int code = evt.getKeyCode();
                if (code == KeyEvent.VK_ESCAPE) {
                    // Consuming Escape keeps it from reaching anything else once the edit is
                    // dropped.
                    evt.consume();
                    cancelCellEditing();
                } else if (code == KeyEvent.VK_ENTER
                        || code == KeyEvent.VK_TAB
                        || code == KeyEvent.VK_UP
                        || code == KeyEvent.VK_DOWN) {
                    // Order matters: taking the focus commits the edit through focusLost before
                    // the grid moves the selection.
                    grid.requestFocus();
                    grid.dispatchEvent(evt);
                }
            }
        });

        // Leaving the field commits the edit.
        this.textField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                // Unlike the combo box editor, any focus loss commits here, even a temporary one.
                stopCellEditing();
            }
        });

        // The field handles Tab itself instead of moving the focus.
        this.textField.setFocusTraversalKeysEnabled(false);
    }

    public Component getCellEditorComponent(Grid grid, CellElement cellElement) {
        this.grid = grid;

        Object value = cellElement == null ? null : cellElement.getValue();
        this.oldValue = value;
        this.oldText = valueToText(value);
        this.textField.setText(this.oldText);

        Style style = cellElement == null ? Style.DEFAULT_STYLE : cellElement.getStyle();
        adjustTextStyle(grid, style);

        return this.textField;
    }

    public Object getCellEditorValue() throws Exception {
        String text = this.textField.getText();
        // The comparison is exact. Restoring the text by hand gives the old value back, while one
        // added space makes it new text.
        if (text.equals(this.oldText)) {
            return this.oldValue;
        }
        return textToValue(text);
    }

    /**
     * Turns the typed text into the cell value: "=..." becomes a Formula, a whole number an
     * Integer (a Long when it does not fit), another number a Double, anything else stays text.
     */
    protected Object textToValue(String text) {
        String trimText = text.trim();
        // A lone "=" stays text. The formula keeps the trimmed text with its "=".
        if (trimText.length() > 1 && trimText.startsWith("=")) {
            return new Formula(trimText);
        }
        // Examples: "+42" gives Integer 42, "3000000000" gives Long, and "99999999999999999999"
        // overflows a long and falls through to Double 1.0E20.
        if (trimText.matches("[-+]?\\d+")) {
            try {
                long longValue = Long.parseLong(trimText.startsWith("+") ? trimText.substring(1) : trimText);
                if (longValue >= Integer.MIN_VALUE && longValue <= Integer.MAX_VALUE) {
                    return new Integer((int) longValue);
                }
                return new Long(longValue);
            } catch (NumberFormatException e) {
                // Too long for a long: read below as a double.
            }
        }
        // ".5", "1." and "1e3" become Doubles. "NaN", "Infinity" and hex text stay text.
        if (trimText.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?")) {
            return Double.valueOf(trimText);
        }
        // The untrimmed text is returned, so text values keep their spaces.
        return text;
    }

    /**
     * The text shown in the field for a value: a formula shows its expression with the "=".
     */
    protected String valueToText(Object value) {
        if (value == null) {
            // A missing cell or value opens an empty field.
            return "";
        }
        if (value instanceof Formula) {
            return ((Formula) value).getContent();
        }
        return Utils.objectToString(value);
    }

    /**
     * 按单元格的样式设置文本框的对齐方式、字体和颜色. The font follows the pane's zoom.
     */
    private void adjustTextStyle(Grid grid, Style style) {
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }

        int horizontalAlignment = style.getHorizontalAlignment();
        // Only centre and right alignment carry over. Every other alignment shows left.
        if (horizontalAlignment == SwingConstants.CENTER) {
            textField.setHorizontalAlignment(SwingConstants.CENTER);
        } else if (horizontalAlignment == SwingConstants.RIGHT) {
            textField.setHorizontalAlignment(SwingConstants.RIGHT);
        } else {
            textField.setHorizontalAlignment(SwingConstants.LEFT);
        }

        FRFont frFont = style.getFRFont();
        // The size is truncated: 10 at scale 1.5 gives 15, and 11 gives 16.
        textField.setFont(new Font(frFont.getFontName(), frFont.getStyle(),
                (int) (frFont.getSize() * grid.getReportPane().getScale())));
        textField.setForeground(frFont.getForeground());

        if (style.getBackground() instanceof ColorBackground) {
            textField.setBackground(((ColorBackground) style.getBackground()).getColor());
        } else {
            // Backgrounds other than a plain colour show white while editing.
            textField.setBackground(Color.white);
        }
    }
}
