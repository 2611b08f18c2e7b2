/*
 * Reacts to every edit of a watched document by selecting the custom size radio button when both
 * size spinners hold values above zero, and deselecting it otherwise.
 */
package com.fr.dialog;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class SizeFieldListener implements DocumentListener {

    private final PageSetupDialog.PagePane pagePane;

    SizeFieldListener(PageSetupDialog.PagePane pagePane) {

        this.pagePane = pagePane;
    }

    public void insertUpdate(DocumentEvent e) {
        fireTextEvent();
    }

    public void removeUpdate(DocumentEvent e) {
        fireTextEvent();
    }

    public void changedUpdate(DocumentEvent e) {
        fireTextEvent();
    }

    private void fireTextEvent() {
        // A zero or negative width or height, for example 0 x 297, passes false.
        pagePane.customRadioButton.setSelected(
                ((Number) pagePane.paperWidthSpinner.getValue()).doubleValue() > 0
                        &&
                        ((Number) pagePane.paperHeightSpinner.getValue()).doubleValue() > 0);
    }
}
