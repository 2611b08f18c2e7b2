/*
 * Base for highlight actions: action does nothing, and clone returns the shallow copy from
 * Object.clone.
 */
package com.fr.report.highlight;

import com.fr.report.CellElement;
import com.fr.report.script.Calculator;

public abstract class AbstractHighlightAction implements HighlightAction {

    public void action(CellElement currentCellElement, Calculator calculator) {
        // do nothing
    }

    public Object clone() throws CloneNotSupportedException{
        return super.clone();
    }

}
