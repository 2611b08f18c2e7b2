package com.fr.data.util;

public class DefaultComparator extends AbstractComparator{

    /**
     * 内部比较两个对象
     * @param obj1 对象一
     * @param obj2 对象二
     */
    protected int innerCompare(Object obj1, Object obj2){
        // Ordering is left entirely to ComparatorUtils.compare.
        return com.fr.base.core.ComparatorUtils.compare(obj1, obj2);
    }

}
