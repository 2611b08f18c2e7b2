/*
 * Static helpers that read and set a cell's dictionary or barcode through its Present object. Each
 * setter either updates the existing present in place, clears it when given null, or replaces it
 * with a new present of the matching type.
 */
package com.fr.report.cellElement.core;

import com.fr.data.Dictionary;
import com.fr.report.CellElement;
import com.fr.report.cellElement.BarcodeAttr;
import com.fr.report.cellElement.BarcodePresent;
import com.fr.report.cellElement.DictPresent;
import com.fr.report.cellElement.Present;

/**
 * 单元格帮助类
 */
public class CellUtils {

    private CellUtils() {
    }

    /**
     * Gives null when the cell's present is not a DictPresent.
     */
    public static Dictionary getDictionary(CellElement cell) {
        Present pst = cell.getPresent();

        if (pst instanceof DictPresent) {
            return ((DictPresent) pst).getDictionary();
        }

        return null;
    }

    public static void setDictionary(CellElement cell, Dictionary dict) {
        Present present = cell.getPresent();

        if (present instanceof DictPresent) {
            // A null dictionary clears the whole present rather than storing null inside it.
            if (dict == null) {
                cell.setPresent(null);
            } else {
                ((DictPresent) present).setDictionary(dict);
            }
        } else if (dict != null) {
            // Any other present, such as a barcode, is replaced; a null dictionary on a
            // non-dictionary present leaves the cell unchanged.
            cell.setPresent(new DictPresent(dict));
        }
    }
    
    
    
    
    
    /**
     * Gives null when the cell's present is not a BarcodePresent.
     */
    public static BarcodeAttr getBarcodeAttr(CellElement cell) {
        Present pst = cell.getPresent();

        if (pst instanceof BarcodePresent) {
            return ((BarcodePresent) pst).getBarcode();
        }

        return null;
    }

    public static void setBarcodeAttr(CellElement cell, BarcodeAttr bar) {
        Present present = cell.getPresent();

        if (present instanceof BarcodePresent) {
            if (bar == null) {
                cell.setPresent(null);
            } else {
                ((BarcodePresent) present).setBarcode(bar);
            }
        } else if (bar != null) {
            // Any other present, such as a dictionary, is replaced; null on a non-barcode present
            // changes nothing.
            cell.setPresent(new BarcodePresent(bar));
        }
    }
}
