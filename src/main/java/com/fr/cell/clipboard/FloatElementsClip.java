/*
 * Collects copied float elements in the order they are added and reads them back by index. clone
 * gives a copy that holds its own list of each element's clone() result.
 */
package com.fr.cell.clipboard;

import com.fr.report.FloatElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 复制到剪贴板的悬浮元素. 元素的行列号是相对于最左上元素的偏移.
 */
public class FloatElementsClip implements Cloneable, Serializable {

    private List floatElementList = new ArrayList();

    public FloatElementsClip() {
    }

    public void addFloatElement(FloatElement floatElement) {
        floatElementList.add(floatElement);
    }

    public int getFloatElementCount() {
        return floatElementList.size();
    }

    public FloatElement getFloatElement(int index) {
        return (FloatElement) floatElementList.get(index);
    }

    /**
     * The copy holds clones of the elements, so a paste can move them without touching the clip.
     */
    public Object clone() throws CloneNotSupportedException {
        FloatElementsClip cloned = (FloatElementsClip) super.clone();
        // super.clone copies only the list reference. Without a fresh list, the copy and the
        // original would add to and read from the same list.
        cloned.floatElementList = new ArrayList();
        for (int i = 0; i < floatElementList.size(); i++) {
            cloned.floatElementList.add(((FloatElement) floatElementList.get(i)).clone());
        }
        return cloned;
    }
}
