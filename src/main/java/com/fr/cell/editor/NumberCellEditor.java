/*
 * Edits a grid cell that holds a number. A JNumberField is loaded from the cell's value, styled
 * from the cell's style and scaled by the report pane's zoom. The typed result is converted back
 * into a Double, or the original value is kept. getCellEditorComponent must run before the key
 * listener or getCellEditorValue are used, because it stores the grid and the original value.
 * Losing focus commits the edit through stopCellEditing. Escape restores the original text. Enter,
 * Tab, Up and Down are handed back to the grid.
 */
package com.fr.cell.editor;

import com.fr.base.FRFont;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.cell.Grid;
import com.fr.cell.core.JNumberField;
import com.fr.report.CellElement;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * NumberCellEditor类负责定制单元格Editor，进行和用户的交互。
 *
 * 支持"数字"风格的单元格编辑。
 * 具有格式检测功能，防止非法输入。
 */
public class NumberCellEditor extends AbstractCellEditor {

    /**
     * 表格.
     */
    private Grid grid;

    /**
     * 数字文本输入域.
     */
    private JNumberField numberField;

    /**
     * 原始单元格内容.
     */
    private Object oldValue = "";

    /**
     * 构造函数
     */
    public NumberCellEditor() {
        this(new JNumberField());
    }

    /**
     * 决定使用哪个控件作为编辑栏。
     *
     * @param numberField 文本输入框.（本类参数稍有不同，为NumberField）
     */
    public NumberCellEditor(JTextField numberField) {
        // A plain JTextField cannot enforce the number limits, so any other field type is ignored
        // and a new JNumberField is used instead.
        if (numberField instanceof JNumberField) {
            this.numberField = (JNumberField)numberField;
        } else {
            this.numberField = new JNumberField();
        }

        this.numberField.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 1));

        // Typing widens the field; navigation keys are forwarded to the grid.
        this.numberField.addKeyListener(textKeyListener);

        // Any focus loss commits the edit, including focus moved away by the forwarded navigation
        // keys.
        this.numberField.addFocusListener(new FocusAdapter(){
            public void focusLost(FocusEvent evt) {
                stopCellEditing();
            }
        });

        // numberField接管Tab和方向键.
        this.numberField.setFocusTraversalKeysEnabled(false);
    }

    /**
     * The integer and decimal digit limits live in the number field; these accessors only delegate
     * to it.
     */
    public int getMaxIntegerLength() {
        return numberField.getMaxIntegerLength();
    }

    public void setMaxIntegerLength(int maxIntegerLength) {
        numberField.setMaxIntegerLength(maxIntegerLength);
    }

    public int getMaxDecimalLength() {
        return numberField.getMaxDecimalLength();
    }

    public void setMaxDecimalLength(int maxDecimalLength) {
        numberField.setMaxDecimalLength(maxDecimalLength);
    }

    /**
     * 返回当前编辑值.
     *
     * @return 当前值.
     * @throws java.lang.Exception When something wrong...
     */
    public Object getCellEditorValue() throws Exception {
        // 文本框的内容, 没有改变，就直接返回原始内容.
        if (!numberField.isContentChanged())
            return oldValue;

        // The code treats Double.MAX_VALUE from the field as a failed parse, not as a real number.
        double numValue = numberField.getValue();
        
        // 如果解析失败: 用户什么也没输入时返回输入的文本, 否则返回原始内容.
        if (numValue == Double.MAX_VALUE) {
            String textValue = numberField.getTextValue();

            // Blank or whitespace-only text is returned as that string so the cell can be cleared.
            // Other unparsable text keeps the original cell value.
            if (textValue != null && textValue.trim().length() == 0)
                return textValue;
            else
                return oldValue;
        }
        
        // A parsed number is always returned as a Double, even when the cell held an Integer.
        return new Double(numValue);
    }

    /**
     * 创建编辑控件.
     *
     * @param grid Grid.
     * @param cellElement 当前单元格对象.
     * @return 编辑控件.
     */
    public Component getCellEditorComponent(Grid grid,
                                            CellElement cellElement) {
        // Kept for the key listener, which dispatches events to this grid.
        this.grid = grid;

        Object value = null;

        if (cellElement != null)
            value = cellElement.getValue();

        // Recorded before the field is filled so later calls can compare against it and Escape can
        // restore it.
        oldValue = value;

        // 如果单元格对象的内容是数字, 则使用它, 否则置空.
        if (value != null && value instanceof Number)
            numberField.setValue(((Number)value).doubleValue());
        else
            numberField.setText("");

        Style style = null;

        if (cellElement != null) {
            style = cellElement.getStyle();
        }

        // 设置横向对齐和字体.
        adjustTextStyle(grid, style, value);

        return numberField;
    }

    /**
     * 设置横向对齐和字体.
     *
     * @param grid 表格.
     * @param style 风格.
     * @param value 值.
     */
    void adjustTextStyle(Grid grid, Style style, Object value) {
        if (style == null)
            style = Style.DEFAULT_STYLE;

        // Only LEFT, CENTER and RIGHT are honored; any other alignment value falls back to LEFT.
        int horizontalAlignment = style.getHorizontalAlignment();

        // 其他对齐方式按左对齐处理.
        if (horizontalAlignment == SwingConstants.LEFT)
            numberField.setHorizontalAlignment(SwingConstants.LEFT);
        else if (horizontalAlignment == SwingConstants.CENTER)
            numberField.setHorizontalAlignment(SwingConstants.CENTER);
        else if (horizontalAlignment == SwingConstants.RIGHT)
            numberField.setHorizontalAlignment(SwingConstants.RIGHT);
        else
            numberField.setHorizontalAlignment(SwingConstants.LEFT);

        FRFont frFont = style.getFRFont();

        // The font size follows the report pane zoom and is truncated to an int: size 10 at scale
        // 1.25 gives 12, and at 1.5 gives 15.
        numberField.setFont(new Font(frFont.getFontName(),
                                 frFont.getStyle(),
                                 (int)(frFont.getSize() * grid.getReportPane().getScale())));
        numberField.setForeground(style.getFRFont().getForeground());

        // Only a solid colour background carries over; any other background kind shows white.
        if (style.getBackground() instanceof ColorBackground)
            numberField.setBackground(((ColorBackground)style.getBackground()).getColor());
        else
            numberField.setBackground(Color.white);
    }

    /**
     * Grows the field to its preferred width as text is typed. The width never shrinks below the
     * current size, and the height is left unchanged.
     */
    private void adjustTextFieldSize() {
        Dimension textSize = numberField.getSize();
        Dimension textPrefSize = numberField.getPreferredSize();

        // 宽度不能缩小.
        numberField.setSize((int)Math.max(textSize.getWidth(), textPrefSize.getWidth()), (int)textSize.getHeight());
    }

    /**
     * 一个经过调整的KeyListener.
     */
    private KeyListener textKeyListener = new KeyListener() {
        public void keyTyped(KeyEvent e) {
            adjustTextFieldSize();
        }

        public void keyPressed(KeyEvent evt) {
            int code = evt.getKeyCode();

            // The original value is turned back into text by string concatenation, and the key is
            // consumed so the grid does not also see Escape.
            if (code == KeyEvent.VK_ESCAPE) {
                numberField.setText(oldValue + "");
                evt.consume();
            } else if (code == KeyEvent.VK_ENTER ||
                code == KeyEvent.VK_TAB ||
                code == KeyEvent.VK_UP ||
                code == KeyEvent.VK_DOWN) {

                // 先转移焦点, 然后向其转发事件.
                grid.requestFocus();
                // The same key event is re-sent to the grid so it can move the selection after the
                // editor gives up focus.
                grid.dispatchEvent(evt);
            }
        }

        public void keyReleased(KeyEvent evt) {
        }
    };
}
