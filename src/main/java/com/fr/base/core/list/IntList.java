/*
 * Stores ints in a growable array, where size marks how many leading slots are live. When the
 * array is full it grows by half plus one. Insert and remove shift the tail with arraycopy, and
 * clear only resets size. Static helpers build ranges, sorted unions and lists from arrays or
 * delimited strings.
 */
package com.fr.base.core.list;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 可增长的int列表, 不必把每个int包装成Integer.
 */
public class IntList implements Serializable {
    private static final long serialVersionUID = 1L;

    private int[] data;
    private int size = 0;

    public IntList() {
        this(10);
    }

    private IntList(int initialCapacity) {
        // Capacity never starts at zero, even when unionArray passes a total length of 0.
        this.data = new int[Math.max(initialCapacity, 1)];
    }

    /**
     * 保证容量至少为minCapacity.
     */
    private void ensureCapacity(int minCapacity) {
        if (minCapacity > data.length) {
            // Growth is 1.5 times plus one, e.g. 10 becomes 16; minCapacity wins when add(index,
            // value) jumps further ahead.
            int newCapacity = Math.max(data.length * 3 / 2 + 1, minCapacity);
            int[] newData = new int[newCapacity];
            System.arraycopy(data, 0, newData, 0, size);
            data = newData;
        }
    }

    private void checkIndex(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
    }

    public int size() {
        return size;
    }

    /**
     * 在末尾加上一个值.
     */
    public void add(int value) {
        ensureCapacity(size + 1);
        data[size++] = value;
    }

    /**
     * 在index处插入一个值, 其后的值往后移.
     * index超过当前长度时, 列表先用0补到index, 值就放在index处.
     */
    public void add(int index, int value) {
        if (index < 0) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
        // Slots between size and index may hold stale values left by clear or remove, so they are
        // zeroed first; e.g. size 2 with add(5, 7) gives [a, b, 0, 0, 0, 7] and size 6.
        if (index >= size) {
            ensureCapacity(index + 1);
            for (int i = size; i < index; i++) {
                data[i] = 0;
            }
            data[index] = value;
            size = index + 1;
            return;
        }
        ensureCapacity(size + 1);
        // Moves index..size-1 one slot to the right; arraycopy handles the overlapping ranges.
        System.arraycopy(data, index, data, index + 1, size - index);
        data[index] = value;
        size++;
    }

    public int get(int index) {
        checkIndex(index);
        return data[index];
    }

    /**
     * 把index处的值设为value, 返回原来的值.
     */
    public int set(int index, int value) {
        checkIndex(index);
        int old = data[index];
        data[index] = value;
        return old;
    }

    /**
     * 删除index处的值, 返回被删除的值.
     */
    public int remove(int index) {
        checkIndex(index);
        int old = data[index];
        // This is the number of values after index that shift left by one to close the gap; it is
        // zero when the last value is removed.
        int moved = size - index - 1;
        if (moved > 0) {
            System.arraycopy(data, index + 1, data, index, moved);
        }
        size--;
        return old;
    }

    public void clear() {
        // Capacity and old values stay in data, and later adds overwrite them.
        size = 0;
    }

    /**
     * value第一次出现的位置, 没有时返回-1.
     */
    public int indexOf(int value) {
        for (int i = 0; i < size; i++) {
            if (data[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 是否含有value.
     */
    public boolean contain(int value) {
        return indexOf(value) >= 0;
    }

    /**
     * 从小到大排序.
     */
    public void sort() {
        // Only the live range 0..size-1 is sorted; stale slots are left alone.
        Arrays.sort(data, 0, size);
    }

    /**
     * 删除与前一个值相等的值. 排序后调用即得到去重的列表.
     */
    public void removeEqual() {
        if (size <= 1) {
            return;
        }
        // newSize is the length of the kept prefix, and each value is compared with the last kept
        // one, so [1, 1, 2, 2, 3] becomes [1, 2, 3]. Unsorted input keeps repeats that are not
        // adjacent, such as [1, 2, 1].
        int newSize = 1;
        for (int i = 1; i < size; i++) {
            if (data[i] != data[newSize - 1]) {
                data[newSize++] = data[i];
            }
        }
        size = newSize;
    }

    public int[] toArray() {
        int[] res = new int[size];
        System.arraycopy(data, 0, res, 0, size);
        return res;
    }

    /**
     * 形如"[0, 4]"的字符串.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("[");
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(data[i]);
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * 0到n-1的数组.
     */
    public static int[] range(int n) {
        return range(0, n);
    }

    /**
     * from到to-1的数组; to不大于from时为空数组.
     */
    public static int[] range(int from, int to) {
        // A negative length is clamped to zero, so range(5, 2) is empty and range(2, 5) is [2, 3,
        // 4].
        int len = Math.max(to - from, 0);
        int[] res = new int[len];
        for (int i = 0; i < len; i++) {
            res[i] = from + i;
        }
        return res;
    }

    /**
     * 两个数组的并集, 从小到大排列, 没有重复值. null当作空数组.
     */
    public static int[] unionArray(int[] a, int[] b) {
        IntList list = new IntList((a == null ? 0 : a.length) + (b == null ? 0 : b.length));
        for (int i = 0; a != null && i < a.length; i++) {
            list.add(a[i]);
        }
        for (int i = 0; b != null && i < b.length; i++) {
            list.add(b[i]);
        }
        // Sorting first puts equal values next to each other, so removeEqual drops all duplicates;
        // e.g. [3, 1] and [1, 5] give [1, 3, 5].
        list.sort();
        list.removeEqual();
        return list.toArray();
    }

    /**
     * 把int数组转成Integer的列表.
     */
    public static List asList(int[] array) {
        List list = new ArrayList();
        for (int i = 0; array != null && i < array.length; i++) {
            list.add(new Integer(array[i]));
        }
        return list;
    }

    /**
     * 把用delim分隔的十进制数字串转成IntList, 如"3,1,9"得到[3, 1, 9].
     * 空的片段和不是整数的片段被跳过, 顺序和重复值保留.
     */
    public static IntList toIntListDecimal(String str, char delim) {
        IntList list = new IntList();
        if (str == null) {
            return list;
        }
        int start = 0;
        int len = str.length();
        // Using <= lets the piece after the final delimiter be read, e.g. "3,,x, 9" yields [3, 9],
        // skipping the empty piece and "x". An empty string makes one pass with an empty piece and
        // gives an empty list.
        while (start <= len) {
            int end = str.indexOf(delim, start);
            if (end < 0) {
                end = len;
            }
            String piece = str.substring(start, end).trim();
            if (piece.length() > 0) {
                try {
                    // parseInt also rejects values beyond the int range, so those pieces are
                    // skipped too.
                    list.add(Integer.parseInt(piece));
                } catch (NumberFormatException e) {
                    // 不是整数的片段被跳过
                }
            }
            start = end + 1;
        }
        return list;
    }

    /**
     * 同toIntListDecimal, 返回int数组.
     */
    public static int[] toIntArrayDecimal(String str, char delim) {
        return toIntListDecimal(str, delim).toArray();
    }
}
