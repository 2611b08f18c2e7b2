/*
 * Keeps a Set in insertion order by pairing an ArrayList, which gives order, size and get(index),
 * with a HashSet, which answers contains and rejects duplicates. add, remove, clear and the
 * iterator's remove change both, so they hold the same elements. The other Set operations come
 * from AbstractSet through iterator and size.
 */
package com.fr.base.core.util;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * 按加入的先后保存元素的Set: 同一个元素只保存一次, 还可以按位置取元素(get).
 */
public class ListSet extends AbstractSet implements Serializable {
    private static final long serialVersionUID = 1L;

    private List list = new ArrayList();
    private Set set = new HashSet();

    public ListSet() {
    }

    /**
     * 元素已存在时不加入, 返回false.
     */
    public boolean add(Object o) {
        if (set.contains(o)) {
            return false;
        }
        set.add(o);
        list.add(o);
        return true;
    }

    /**
     * 第index个元素.
     */
    public Object get(int index) {
        return list.get(index);
    }

    public boolean contains(Object o) {
        return set.contains(o);
    }

    public boolean remove(Object o) {
        if (!set.remove(o)) {
            return false;
        }
        // The list removal is a linear search for the first equal element, which is the only one,
        // since add keeps elements unique.
        list.remove(o);
        return true;
    }

    public int size() {
        return list.size();
    }

    public void clear() {
        list.clear();
        set.clear();
    }

    public Iterator iterator() {
        return new Iterator() {
            private int cursor = 0;
            private int lastIndex = -1;

            public boolean hasNext() {
                return cursor < list.size();
            }

            public Object next() {
                if (cursor >= list.size()) {
                    throw new NoSuchElementException();
                }
                lastIndex = cursor;
                return list.get(cursor++);
            }

            public void remove() {
                if (lastIndex < 0) {
                    throw new IllegalStateException();
                }
                Object o = list.remove(lastIndex);
                set.remove(o);
                // The cursor steps back to the removed slot because the following elements have
                // shifted down by one; for example, removing a from [a, b] leaves cursor 0
                // pointing at b.
                cursor = lastIndex;
                lastIndex = -1;
            }
        };
    }
}
