/*
 * Cell highlight contract: eval tests a cell, action applies the effects; instances are XMLable.
 */
package com.fr.report.highlight;

import com.fr.base.XMLable;
import com.fr.report.CellElement;
import com.fr.report.script.Calculator;

public interface Highlight extends XMLable {

    boolean eval(CellElement currentCellElement, Calculator calculator);

    void action(CellElement currentCellElement, Calculator calculator);

}
