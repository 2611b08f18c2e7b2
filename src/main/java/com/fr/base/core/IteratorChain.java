/*
 * Joins an array of iterators into one that gives all elements of the first, then of the next, and
 * so on. hasNext moves currentIndex past null or exhausted iterators, next reads from the iterator
 * it stopped on, and remove acts on whichever iterator produced the last element.
 */
package com.fr.base.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * 把几个迭代器依次连成一个迭代器. 为null的迭代器被跳过.
 */
public class IteratorChain implements Iterator {
    private Iterator[] iterators;
    private int currentIndex = 0;
    /**
     * Stays null until the first next, so calling remove before that throws IllegalStateException.
     */
    private Iterator lastUsed = null;

    public IteratorChain(Iterator[] iterators) {
        this.iterators = iterators == null ? new Iterator[0] : iterators;
    }

    public boolean hasNext() {
        while (currentIndex < iterators.length) {
            Iterator it = iterators[currentIndex];
            if (it != null && it.hasNext()) {
                return true;
            }
            currentIndex++;
        }
        return false;
    }

    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        lastUsed = iterators[currentIndex];
        return lastUsed.next();
    }

    /**
     * 删除上一次next给出的元素.
     */
    public void remove() {
        if (lastUsed == null) {
            throw new IllegalStateException();
        }
        lastUsed.remove();
    }
}
