/*
 * Wraps an iterator and carries a size given by the caller; iteration is passed through unchanged,
 * and size is never checked or updated, even after remove.
 */
package com.fr.base.core;

import java.util.Iterator;

/**
 * 知道元素总数的迭代器: 包装另一个迭代器, 并记下它将给出的元素个数.
 */
public class SizeIterator implements Iterator {
    private int size;
    private Iterator iterator;

    public SizeIterator(int size, Iterator iterator) {
        this.size = size;
        this.iterator = iterator;
    }

    /**
     * 元素总数
     */
    public int getSize() {
        return size;
    }

    public boolean hasNext() {
        return iterator.hasNext();
    }

    public Object next() {
        return iterator.next();
    }

    public void remove() {
        iterator.remove();
    }
}
