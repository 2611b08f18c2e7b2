package com.fr.cell.core;

import com.fr.util.Utils;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * 只能输入数字的文本框. 整数部分和小数部分的位数受限, 最小值小于0时才能输入负号.
 * Text that would break these rules is refused with a beep as it is typed.
 */
public class JNumberField extends JTextField {

    /**
     * The defaults match the no-argument constructor: 32 integer digits, 16 decimal digits, and no
     * practical range limit.
     */
    private int maxIntegerLength = 32;
    private int maxDecimalLength = 16;
    private double minValue = -Double.MAX_VALUE;
    private double maxValue = Double.MAX_VALUE;

    /**
     * True once the user has changed the text since the last setText or setValue.
     */
    private boolean contentChanged = false;

    /**
     * While true the document changes come from setText, not from the user.
     */
    private boolean settingText = false;

    public JNumberField() {
        this(32, 16, -Double.MAX_VALUE, Double.MAX_VALUE);
    }

    /**
     * @param maxIntegerLength 整数部分的最大位数
     * @param maxDecimalLength 小数部分的最大位数, 0表示不能输入小数
     * @param minValue         最小值
     * @param maxValue         最大值
     */
    public JNumberField(int maxIntegerLength, int maxDecimalLength, double minValue, double maxValue) {
        this.maxIntegerLength = maxIntegerLength;
        this.maxDecimalLength = maxDecimalLength;
        this.minValue = minValue;
        this.maxValue = maxValue;

        // The listener is added after setDocument, because a listener added before it would sit on
        // the replaced document.
        setDocument(new NumberDocument());
        getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                markChanged();
            }

            public void removeUpdate(DocumentEvent e) {
                markChanged();
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
    }

    public int getMaxIntegerLength() {
        return maxIntegerLength;
    }

    public void setMaxIntegerLength(int maxIntegerLength) {
        // Changing a limit does not recheck the text already in the field.
        this.maxIntegerLength = maxIntegerLength;
    }

    public int getMaxDecimalLength() {
        return maxDecimalLength;
    }

    public void setMaxDecimalLength(int maxDecimalLength) {
        this.maxDecimalLength = maxDecimalLength;
    }

    /**
     * 用户是否修改过内容.
     */
    public boolean isContentChanged() {
        return contentChanged;
    }

    /**
     * Setting the text from code resets the changed flag. Text the field does not accept leaves
     * the field empty.
     */
    public void setText(String text) {
        // The flag is cleared in finally, so a failing setText cannot leave later user edits
        // uncounted.
        settingText = true;
        try {
            super.setText(text);
        } finally {
            settingText = false;
        }
        // The flag is reset after the text is in, so the remove and insert events of setText leave
        // it false.
        contentChanged = false;
    }

    /**
     * 设置数值. Whole numbers are shown without a decimal part: 12.0 shows as 12.
     */
    public void setValue(double value) {
        setText(Utils.doubleToString(value));
    }

    /**
     * 返回数值. 文本不是数字, 或者超出最小值和最大值的范围时, 返回Double.MAX_VALUE.
     */
    public double getValue() {
        String text = getTextValue();
        if (text == null || text.trim().length() == 0) {
            // Double.MAX_VALUE is the "no value" result for empty, unparsable and out-of-range
            // text alike.
            return Double.MAX_VALUE;
        }
        double value;
        try {
            value = Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return Double.MAX_VALUE;
        }
        // The range is checked only here, not while typing. With minValue 10, "5" can stand in the
        // field as a step towards "50".
        if (value < minValue || value > maxValue) {
            return Double.MAX_VALUE;
        }
        return value;
    }

    /**
     * 返回文本框中的文本.
     */
    public String getTextValue() {
        return getText();
    }

    private void markChanged() {
        if (!settingText) {
            contentChanged = true;
        }
    }

    /**
     * Whether text may stand in the field while it is typed: an optional minus sign (only when
     * negative values are allowed), at most maxIntegerLength digits, and, when decimals are
     * allowed, a point followed by at most maxDecimalLength digits. "", "-" and "3." are accepted
     * as unfinished input.
     */
    private boolean isAcceptableText(String text) {
        int index = 0;
        int length = text.length();
        // Example with maxIntegerLength 3 and maxDecimalLength 2: "-12.5" passes when minValue <
        // 0, ".5" passes, and "1234" and "1.234" fail.
        if (index < length && text.charAt(index) == '-') {
            if (minValue >= 0) {
                return false;
            }
            index++;
        }
        int integerCount = 0;
        while (index < length && Character.isDigit(text.charAt(index))) {
            integerCount++;
            index++;
        }
        if (integerCount > maxIntegerLength) {
            return false;
        }
        if (index == length) {
            return true;
        }
        // With maxDecimalLength 0, even "3." is refused.
        if (text.charAt(index) != '.' || maxDecimalLength <= 0) {
            return false;
        }
        index++;
        int decimalCount = 0;
        while (index < length && Character.isDigit(text.charAt(index))) {
            decimalCount++;
            index++;
        }
        return index == length && decimalCount <= maxDecimalLength;
    }

    /**
     * 检查输入的文档.
     */
    private class NumberDocument extends PlainDocument {

        public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
            // Null or empty inserts change nothing and do not beep.
            if (str == null || str.length() == 0) {
                return;
            }
            String oldText = getText(0, getLength());
            // The text is checked as it would stand after the insert. A refused paste such as
            // "12a" inserts nothing at all.
            String newText = oldText.substring(0, offset) + str + oldText.substring(offset);
            if (!isAcceptableText(newText)) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }
            super.insertString(offset, str, a);
        }
    }
}
