package com.fr.report.io.xml;

import com.fr.base.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The styles of the template being read or written, one list per thread.
 * Cells and float elements refer to a style by its index in this list; the list itself is
 * written once after the report (StyleList) and read before the report.
 */
public class SynchronizedStyleList {

    /**
     * Entries are keyed by Thread and stay until removeSynchronizedCellStyleList is called, so the
     * reader and the writer remove their entry when done.
     */
    private static Hashtable threadStyleHash = new Hashtable();

    private List styleList = new ArrayList();
    /**
     * Style to its Integer index, so that an equal style written twice gets one index.
     */
    private Map styleIndexMap = new HashMap();

    public static SynchronizedStyleList getSynchronizedStyleList(Thread thread) {
        // Creates the thread's list on first request; the same Thread then gets that list until it
        // is removed.
        SynchronizedStyleList synStyleList = (SynchronizedStyleList)threadStyleHash.get(thread);
        if (synStyleList == null) {
            synStyleList = new SynchronizedStyleList();
            threadStyleHash.put(thread, synStyleList);
        }
        return synStyleList;
    }

    public static SynchronizedStyleList removeSynchronizedCellStyleList(Thread thread) {
        // Returns null when the thread never had a list.
        return (SynchronizedStyleList)threadStyleHash.remove(thread);
    }

    private SynchronizedStyleList() {
    }

    public synchronized int getStyleCount() {
        return styleList.size();
    }

    /**
     * Returns null for an index out of range.
     */
    public synchronized Style getStyle(int index) {
        if (index < 0 || index >= styleList.size()) {
            return null;
        }
        return (Style)styleList.get(index);
    }

    /**
     * Appends a style read from the StyleList; it always takes the next index, even when an equal
     * style is already in the list, so the indexes the cells refer to stay as they were written.
     */
    public synchronized void addStyle(Style style) {
        // A null style is never put in the map but still takes its list slot, and an equal style
        // seen again keeps the index it first got, so indexOfStyle returns the earliest one.
        if (style != null && !styleIndexMap.containsKey(style)) {
            styleIndexMap.put(style, new Integer(styleList.size()));
        }
        styleList.add(style);
    }

    /**
     * The index of the style to write, the style being added to the list when it is new.
     */
    public synchronized int indexOfStyle(Style style) {
        Integer index = (Integer)styleIndexMap.get(style);
        // Unlike addStyle, a null style is mapped here too, so later null lookups reuse its index.
        if (index == null) {
            // A new style gets the current size as its index; with three styles listed it becomes
            // index 3.
            index = new Integer(styleList.size());
            styleIndexMap.put(style, index);
            styleList.add(style);
        }
        return index.intValue();
    }
}
