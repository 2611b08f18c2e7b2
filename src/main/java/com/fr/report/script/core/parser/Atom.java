package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;

import java.util.Collections;
import java.util.List;

/**
 * FineReport公式的原子
 */
public abstract class Atom extends AbstractNode {

    /**
     * 公式相关的扫描范围
     *
     * @return 扫描范围
     */
    public List relatedColumnRowList() {
        // Default for atoms that reference no cells. Cell-bearing atoms override this.
        return Collections.EMPTY_LIST;
    }

    /**
     * 扩展公式的字符串
     *
     * @param calculator 计算器
     * @return 扩展之后的字符串
     */
    public String exString(Calculator calculator) {
        // Unless overridden, the expanded text equals the plain text.
        return toString();
    }

}
