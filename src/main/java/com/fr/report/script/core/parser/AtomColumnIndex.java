package com.fr.report.script.core.parser;

import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.script.Calculator;

/**
 * FineReport公式的列索引
 */
public class AtomColumnIndex extends Atom {
    private int index;

    /**
     * 创建列索引
     *
     * @param index 索引
     */
    AtomColumnIndex(int index) {
        this.index = index;
    }

    /**
     * 获取索引
     *
     * @return 索引
     */
    public int getIndex() {
        return this.index;
    }

    /**
     * 计算公式
     *
     * @param calculator 计算器
     * @return 公式计算的返回值
     * @throws UtilEvalError 处理异常
     */
    public Object eval(Calculator calculator) throws UtilEvalError {
        // The index is wrapped directly into a column object. The calculator is not consulted.
        return TableDataColumn.createColumn(index);
    }

    /**
     * The index is printed after a hash sign, so index 3 prints as "#3".
     */
    public String toString() {
        return "#" + index;
    }
}
