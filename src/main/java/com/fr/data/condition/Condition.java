/*
 * Declares the filter contract: test one value, or pick matching row indices from table data, each
 * with a Calculator; conditions must also be cloneable.
 */
package com.fr.data.condition;

import com.fr.data.TableData;
import com.fr.report.script.Calculator;

/**
 * <p/>
 * 过滤条件接口.
 */
public interface Condition {

    String XML_TAG = "Condition";

    boolean eval(Object entryValue, Calculator calculator);

    int[] evalTableData(TableData data, int[] rows, Calculator calculator);

    Object clone() throws CloneNotSupportedException;

}
