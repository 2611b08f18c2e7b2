package com.fr.base.core;

import java.util.List;

/**
 * 把列表中的一个元素映射为另一个对象.
 */
public interface Mapper {
    /**
     * @param index 元素在列表中的位置
     * @param o     元素
     * @param l     元素所在的列表
     * @return 映射后的对象
     */
    public Object map(int index, Object o, List l);
}
