/*
 * Shows a cell value by evaluating a stored formula with the value bound to the calculator
 * variable "$$$". An empty formula or a null value falls back to the superclass. An evaluation
 * error is logged, and the value is returned as it is. Only the formula text is saved, as a
 * Content element.
 */
package com.fr.report.cellElement;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.parser.UtilEvalError;

import java.io.PrintWriter;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 公式格式.
 */
public class FormulaPresent extends AbstractPresent {
    /**
     * Starts as "" and the setter turns null into "", so writeXML can call length() on it.
     */
    private String formulaContent = "";

    public FormulaPresent(){
        ;
    }
    
    public FormulaPresent(String formulaContent){
        this.setFormulaContent(formulaContent);
    }
    
    /**
     * @return Returns the formula content.
     */
    public String getFormulaContent() {
        return formulaContent;
    }
    
    /**
     * @param formulaContent The formula content to set.
     */
    public void setFormulaContent(String formulaContent) {
        if (formulaContent == null) {
            formulaContent = "";
        }
        this.formulaContent = formulaContent;
    }


    public Object present(Object value, Calculator calculator) {
        // An empty formula means no transformation, so presentation is left to the superclass.
        if (formulaContent == null || formulaContent.length() == 0 || value == null) {
            return super.present(value, calculator);
        }

        // A formula cell is presented through its computed result, not its text.
        if (value instanceof Formula) {
            value = ((Formula)value).getResult();
        }

        // The value is bound before evaluation so the formula can refer to it: with "=$$$*100" and
        // value 0.5, "$$$*100" is evaluated and gives 50. A leading "=" is removed before
        // evaluation.
        calculator.set("$$$", value);

        try {
            return calculator.eval(formulaContent.startsWith("=") ? formulaContent.substring(1): formulaContent);
        } catch (UtilEvalError utilEvalError) {
            // On an evaluation error, the value bound to "$$$" is returned.
            FRContext.getLogger().log(Level.WARNING, utilEvalError.getMessage(), utilEvalError);
            return value;
        }
    }

    /**
     * Reads the <code>Object</code> from the   <code>NodeList</code>.
     * @param   element the Dom element
     */
    public void readXML(Element element) {
        NodeList nodeList = element.getChildNodes();
        for (int i=0; i< nodeList.getLength(); i++){
            Node node = nodeList.item(i);
            if (!(node instanceof Element)){
                continue;
            }
            Element tmpElem = (Element)node;
            String name = tmpElem.getNodeName();
            if ("Content".equals(name)){
                String tmpVal = null;
                if ((tmpVal = BaseUtils.getElementValue(tmpElem)) != null){
                    // A Content element without a value leaves the current formula unchanged.
                    this.formulaContent = tmpVal;
                }
            }
        }
    }




    /**
     * Writes the <code>Object</code> to the <code>PrintWriter</code>.
     * @param   writer the writer
     */
    public void writeXML(PrintWriter writer) {
        // Empty content writes nothing, so reading the XML back keeps the default "".
        if (this.formulaContent.length() > 0){
            writer.print("<Content><![CDATA[");
            writer.print(this.formulaContent);
            writer.print("]]></Content>");
        }
    }



}
