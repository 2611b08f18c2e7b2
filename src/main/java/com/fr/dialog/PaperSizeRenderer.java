/*
 * Renders paper sizes in a list or combo box as their display name followed by width and height in
 * brackets. It chooses millimetres or inches from the owning page setup dialog's useLocale flag
 * and the current locale. It uses the same unit rule as PredefinedSizeListener, so the listed
 * sizes match the values the size spinners receive.
 */
package com.fr.dialog;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.BaseCoreConstants;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.report.PaperSize;
import com.fr.util.Utils;

import java.awt.Component;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * 纸张大小下拉框的渲染器，显示纸张名称和尺寸。
 */
class PaperSizeRenderer extends DefaultListCellRenderer {

    private final PageSetupDialog.PagePane pagePane;

    PaperSizeRenderer(PageSetupDialog.PagePane pagePane) {

        this.pagePane = pagePane;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

        // The superclass call sets colours, font and a default text from the value; that text is
        // kept for non-PaperSize values and for sizes not found in the table.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        if (value instanceof PaperSize) {
            PaperSize paperSize = (PaperSize) value;

            // Each table entry is read as a display name at index 0 and a PaperSize at index 1;
            // the first entry equal to the value wins and ends the search.
            for (int i = 0; i < BaseCoreConstants.PaperSizeNameSizeArray.length; i++) {
                Object[] tmpPaperSizeNameArray = BaseCoreConstants.PaperSizeNameSizeArray[i];
                if (ComparatorUtils.equals(paperSize, tmpPaperSizeNameArray[1])) {
                    StringBuffer sbuf = new StringBuffer(tmpPaperSizeNameArray[0].toString());
                    sbuf.append(" [");

                    Locale locale = FRContext.getLocale();

                    // Millimetres are used unless useLocale is set and the locale differs from
                    // Locale.CHINA. Only that case shows raw inch values, appended without
                    // Utils.doubleToString.
                    if (pagePane.pageSetupDialog.useLocale) {
                        if (ComparatorUtils.equals(Locale.CHINA, locale)) {
                            sbuf.append(Utils.doubleToString(BaseCoreUtils.convertInchesToMillimeters(paperSize.getWidth())));
                            sbuf.append("x");
                            sbuf.append(Utils.doubleToString(BaseCoreUtils.convertInchesToMillimeters(paperSize.getHeight())));
                            sbuf.append(" ");
                            sbuf.append(Inter.getLocText("PageSetup-mm"));
                        } else {
                            sbuf.append(paperSize.getWidth());
                            sbuf.append("x");
                            sbuf.append(paperSize.getHeight());
                            sbuf.append(" ");
                            sbuf.append(Inter.getLocText("PageSetup-inches"));
                        }
                    } else {
                        sbuf.append(Utils.doubleToString(BaseCoreUtils.convertInchesToMillimeters(paperSize.getWidth())));
                        sbuf.append("x");
                        sbuf.append(Utils.doubleToString(BaseCoreUtils.convertInchesToMillimeters(paperSize.getHeight())));
                        sbuf.append(" ");
                        sbuf.append(Inter.getLocText("PageSetup-mm"));
                    }
                    sbuf.append("]");
                    this.setText(sbuf.toString());
                    break;
                }
            }
        }
        return this;
    }
}
