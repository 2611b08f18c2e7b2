/*
 * Picks one item by position. For an FArray it returns the element at a 1-based index. For any
 * other value it returns the character of its text at a 0-based index. Exactly two arguments and
 * an Integer index are required, and any other input or an out-of-range index gives ERROR_VALUE.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;

/**
 * INDEXOF(String,index) 在字符串中返回第index个字符, index从0开始
 * 当第一个参数是数组时，返回第index个元素, index从1开始
 */
public class INDEXOF extends AbstractFunction {
    /**
     * 构造函数
     */
    public INDEXOF() {
        super();
    }

    public Object run(Object[] args) {
        if (args.length < 2 || args.length > 2) {
            return Primitive.ERROR_VALUE;
        }
        Object objectPara = args[0];
        Object objectIndex = args[1];
        Object result = null;
        // The text is taken before any type checks, so it is computed even when the first argument
        // is an array.
        String strPara = objectPara.toString();
        char[] charPara;

        // Only Integer is accepted, so a Long index or a Double such as 1.0 returns ERROR_VALUE.
        if (objectIndex instanceof Integer) {
            int index = ((Integer) objectIndex).intValue();

            if (objectPara instanceof FArray) {
                FArray array = (FArray) objectPara;
                // 数组的index从1开始, 内部处理时, 从0开始
                if (index >= 1 && index <= array.length()) {
                    // INDEXOF(array, 1) returns elementAt(0), and INDEXOF(array, 0) is out of
                    // range.
                    return array.elementAt(index - 1);
                } else {
                    return Primitive.ERROR_VALUE;
                }
            }

            charPara = strPara.toCharArray();
            // INDEXOF("abc", 0) gives 'a', and index 3 is out of range.
            if (index >= 0 && index < charPara.length) {
                result = charPara[index];
                return new Character(((Character) result).charValue());

            } else {
                // 越界
                return Primitive.ERROR_VALUE;
            }

        } else {
            return Primitive.ERROR_VALUE;
        }
    }
}
