package com.fr.data.util;

import com.fr.base.FComparator;

/**
 * 比较器的基类: 先处理 null (null 排在最前), 其余交给子类的 innerCompare.
 */
public abstract class AbstractComparator implements FComparator {

    /**
     * 比较两个对象
     * @param obj1 对象一
     * @param obj2 对象二
     * @return 负数, 0, 正数 分别表示 obj1 小于, 等于, 大于 obj2
     */
    public int compare(Object obj1, Object obj2) {
        // The same reference, two nulls included, counts as equal without reaching innerCompare.
        if (obj1 == obj2) {
            return 0;
        }
        if (obj1 == null) {
            return -1;
        }
        if (obj2 == null) {
            return 1;
        }
        // Both values are non-null here, as innerCompare requires.
        return innerCompare(obj1, obj2);
    }

    /**
     * 内部比较两个非null对象
     * @param obj1 对象一
     * @param obj2 对象二
     */
    protected abstract int innerCompare(Object obj1, Object obj2);
}
