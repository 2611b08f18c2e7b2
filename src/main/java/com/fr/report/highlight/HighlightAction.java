package com.fr.report.highlight;

import com.fr.base.XMLable;
import com.fr.report.CellElement;
import com.fr.report.script.Calculator;

/**
 * One effect of a highlight (colour, font, size, value...) applied to a cell whose condition holds.
 */
public interface HighlightAction extends XMLable {

    /**
     * Changes currentCellElement by this effect, with calculator handed in for any evaluation the
     * effect needs.
     */
    void action(CellElement currentCellElement, Calculator calculator);

}
