/*
 * Evaluates a single stored formula against the caller's parameter map and caches the result on
 * the formula itself. The formula is persisted as a Formula child element.
 */
package com.fr.report.parameter.UnitProcessor;

import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.ScriptUtils;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;

import java.io.PrintWriter;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 公式单元处理
 */
public class FormulaUnitProcessor extends AbstractUnitProcessor implements XMLable{
	
	private Formula formula = null; //缺省的Formula
	
	public FormulaUnitProcessor(){
		this(null);
	}
	
	public FormulaUnitProcessor(Formula formula){
		super();
		this.formula = formula;
	}

	public Object process(Map paramMap) {
		Calculator calculator = new Calculator();
		// A fresh calculator is made per call, so names resolve only from this paramMap.
		calculator.pushNameSpace(new ParameterMapNameSpace(paramMap));
        if(formula != null) {
        	try {
               	// A failure is logged, not thrown, and setResult is then skipped, so the formula
               	// keeps its earlier result and that is what gets returned.
               	formula.setResult(ScriptUtils.executeFormula(calculator, formula, null, null));

        	} catch (Throwable exp) {
                FRContext.getLogger().log(Level.SEVERE, exp.getMessage(), exp);
            }
        	
        	return formula.getResult();
        }
        
        // Without a formula there is nothing to evaluate.
        return null;
	}

	/**
	 * 获取Formula
	 */
	public Formula getFormula() {
		return this.formula;
	}

	/**
	 * 设置Formula
	 */
	public void setFormula(Formula formula) {
		this.formula = formula;
	}

	/**
	 * 返回实现的Parameter数组，这里返回一个空的Parameter[]
	 */
	public Parameter[] getParameters() {
		// Reports no parameters, so code that collects parameters from processors finds none here.
		return new Parameter[0];
	}

	public void readXML(Element element) {
		NodeList  nodeList =  element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++){
			Node node = nodeList.item(i);
			
		    if (node instanceof Element){
		    	Element elem = (Element) node;
		        String tmpTagName = elem.getTagName();

		        // Each Formula child replaces the previous one, so with several the last wins;
		        // with none the current formula is kept.
		        if (tmpTagName.equals("Formula")){
		        	formula = new Formula();
		            formula.readXML(elem);
		        }
		    }
		}
	}

	public void writeXML(PrintWriter writer) {
		// A null formula writes nothing, and reading that back leaves the formula as it was.
		if (formula != null){
			writer.print("<Formula>");
            formula.writeXML(writer);
            writer.print("</Formula>");
		}
		
	}
}
