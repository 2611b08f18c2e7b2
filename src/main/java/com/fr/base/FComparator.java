package com.fr.base;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 可以保存在模板里的比较器, 例如数据函数(最大值, 最小值)所用的比较器.
 */
public interface FComparator extends Comparator, Serializable {
}
