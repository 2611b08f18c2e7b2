package com.fr.report.core.headerfooter;

import com.fr.report.parameter.Parameter;

/**
 * headerfooter element showing a parameter. It is only read from old templates:
 * HFElementXML turns it into a FormulaHFElement that refers to the parameter by name.
 * 
 */
public class ParameterHFElement extends TextHFElement {
    private Parameter parameter = null;

    public ParameterHFElement() {
        super();
    }

    /**
     * Set while an old template is read, before HFElementXML turns the element into a
     * FormulaHFElement.
     */
    public void setParameter(Parameter parameter) {
        this.parameter = parameter;
    }
}
