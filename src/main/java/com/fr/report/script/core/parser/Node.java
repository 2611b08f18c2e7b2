package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;

import java.io.Serializable;
import java.util.List;

/**
 * A node of the formula syntax tree.
 * 
 * Node classes implement this interface directly to specify their evaluation
 * methods.
 **/
public interface Node extends Serializable {

    /**
     * Evaluates this subtree against the given calculator and reports failures as UtilEvalError.
     */
    public abstract Object eval(Calculator calculator) throws UtilEvalError;

    public abstract List relatedColumnRowList();
    
    public abstract String exString(Calculator calculator);
}
