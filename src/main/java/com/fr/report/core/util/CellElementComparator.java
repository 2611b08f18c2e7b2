/*
 * Orders cell elements by position, row then column or column then row, through two shared
 * instances from static getters. The private constructor means only these two exist, and rowFirst
 * never changes after construction, so one instance can serve any number of sorts.
 */
package com.fr.report.core.util;

import com.fr.report.CellElement;

import java.util.Comparator;

/**
 * Compare two cell elements' location
 * 
 */
public class CellElementComparator implements Comparator {
    /**
     * Row first comparator
     *
     */
    private boolean rowFirst = true;
    private static CellElementComparator COLUMN_FIRST = new CellElementComparator(false);
    private static CellElementComparator ROW_FIRST = new CellElementComparator(true);


    public static CellElementComparator getColumnFirstComparator() {
        return COLUMN_FIRST;
    }

    public static CellElementComparator getRowFirstComparator() {
        return ROW_FIRST;
    }

    private CellElementComparator(boolean rowFirst) {
        this.rowFirst = rowFirst;
    }


    /**
     * Compare two obj
     */
    public int compare(Object obj1, Object obj2) {
        // Anything that is not a CellElement, null included, returns 0 and so is treated as equal
        // to any other object.
        if (!(obj1 instanceof CellElement) || !(obj2 instanceof CellElement)) {
            return 0;
        }
        CellElement ce1 = (CellElement) obj1;
        CellElement ce2 = (CellElement) obj2;
        // Example: cell (row 2, col 5) against (row 3, col 0) gives -1 row-first, because row 2 is
        // smaller, but 1 column-first, because column 5 is larger; the same row and column give 0.
        if (this.rowFirst) {
            if (ce1.getRow() < ce2.getRow()) {
                return -1;

            }
            if (ce1.getRow() > ce2.getRow()) {
                return 1;

            }
            if (ce1.getColumn() < ce2.getColumn()) {
                return -1;

            }
            if (ce1.getColumn() > ce2.getColumn()) {
                return 1;

            }

        } else {
            if (ce1.getColumn() < ce2.getColumn()) {
                return -1;

            }
            if (ce1.getColumn() > ce2.getColumn()) {
                return 1;

            }
            if (ce1.getRow() < ce2.getRow()) {
                return -1;

            }
            if (ce1.getRow() > ce2.getRow()) {
                return 1;

            }

        }
        return 0;

    }

}
