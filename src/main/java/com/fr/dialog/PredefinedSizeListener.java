/*
 * Copies the paper size chosen in the predefined combo box into the width and height spinners,
 * converted to the same unit the renderer shows, and then selects the predefined radio button.
 */
package com.fr.dialog;

import com.fr.base.FRContext;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.report.PaperSize;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Locale;

class PredefinedSizeListener implements ItemListener {

    private final PageSetupDialog.PagePane pagePane;

    PredefinedSizeListener(PageSetupDialog.PagePane pagePane) {

        this.pagePane = pagePane;
    }

    public void itemStateChanged(ItemEvent evt) {
        // No event state is checked, so this runs on both the deselect and select events of a
        // change, each time reading the current selection.
        PaperSize paperSize = (PaperSize) pagePane.predefinedComboBox.getSelectedItem();
        
        Locale locale = FRContext.getLocale(); 

        if (pagePane.pageSetupDialog.useLocale) {
            if (ComparatorUtils.equals(Locale.CHINA, locale)) {
                pagePane.paperWidthSpinner.setValue(new Double(BaseCoreUtils.convertInchesToMillimeters(paperSize.getWidth())));
                pagePane.paperHeightSpinner.setValue(new Double(BaseCoreUtils.convertInchesToMillimeters(paperSize.getHeight())));
            } else {
                pagePane.paperWidthSpinner.setValue(new Double(paperSize.getWidth()));
                pagePane.paperHeightSpinner.setValue(new Double(paperSize.getHeight()));
            }
        } else {
            pagePane.paperWidthSpinner.setValue(new Double(BaseCoreUtils.convertInchesToMillimeters(paperSize.getWidth())));
            pagePane.paperHeightSpinner.setValue(new Double(BaseCoreUtils.convertInchesToMillimeters(paperSize.getHeight())));
        }
        // This runs after the spinner updates, so the predefined button is the last selection made
        // here.
        pagePane.predefinedRadioButton.setSelected(true);
    }
}
