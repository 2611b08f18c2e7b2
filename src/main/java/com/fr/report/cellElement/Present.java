package com.fr.report.cellElement;

import com.fr.base.XMLable;
import com.fr.report.script.Calculator;

/**
 * 展现形式的接口.
 */

public interface Present extends XMLable{
    /**
     * 根据值计算成展现值.
     */
    Object present(Object value, Calculator calculator);
}
