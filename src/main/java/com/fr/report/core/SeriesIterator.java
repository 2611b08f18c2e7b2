/*
 * Chains a list of iterators into one sequence, returning each iterator's elements in list order.
 * hasNext moves currentIndex past exhausted iterators, so next should follow a hasNext call. Past
 * the end, next returns null, and remove does nothing.
 */
package com.fr.report.core;

import java.util.Iterator;
import java.util.List;

public class SeriesIterator implements Iterator {

    /**
     * Stays -1 for an empty list, so hasNext returns false at once.
     */
    private int currentIndex = -1;

    private List iteratorList = null;

    public SeriesIterator(List iteratorList) {
        this.iteratorList = iteratorList;
        if(this.iteratorList.size() > 0)
            currentIndex = 0;
    }

    public boolean hasNext() {
        while(true){
            if(currentIndex < 0 || currentIndex >= iteratorList.size()){
                return false;
            }
            Iterator iterator = (Iterator) iteratorList.get(currentIndex);
            if (iterator.hasNext()) {
                return true;
            }
            currentIndex++;
        }
    }

    public Object next() {
        if(currentIndex < 0 || currentIndex >= iteratorList.size()){
            return null;
        }
        Iterator iterator = (Iterator) iteratorList.get(currentIndex);
        return iterator.next();

    }

    public void remove() {
    }
}
