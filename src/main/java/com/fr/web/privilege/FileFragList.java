/*
 * Ordered collection of FileFrag values that ignores any addition already present under
 * FileFrag.equals.
 */
package com.fr.web.privilege;

import java.util.ArrayList;
import java.util.List;

/**
 * FileFrag的清单。添加时检查FileFrag是否已经存在，避免重复添加。
 */
public class FileFragList {

    private List ffList;

    public FileFragList() {
        ffList = new ArrayList();
    }

    public void addFileFrag(FileFrag ff) {
        // contains scans the list linearly, so each add costs time proportional to the list size.
        if (!ffList.contains(ff)) {
            ffList.add(ff);
        }
    }

    public FileFrag getFileFrag(int index) {
        // An out-of-range index returns null instead of throwing.
        if (index >= 0 && index < size()) {
            return (FileFrag) ffList.get(index);
        }
        return null;
    }

    public boolean contains(FileFrag fileFrag) {
        return ffList.contains(fileFrag);
    }

    public void clear() {
        ffList.clear();
    }

    public int size() {
        return ffList.size();
    }

    public boolean remove(FileFrag fileFrag) {
        return ffList.remove(fileFrag);
    }

    public FileFrag[] toArray() {
        // Returns a new array holding the current entries in list order.
        return (FileFrag[]) ffList.toArray(new FileFrag[ffList.size()]);
    }
    
}
