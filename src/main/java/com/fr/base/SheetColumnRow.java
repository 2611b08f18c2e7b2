/*
 * A mutable triple of sheet index, column and row. Equality, hashing, toString and clone all work
 * on just these three ints.
 */
package com.fr.base;

import java.io.Serializable;

public class SheetColumnRow implements Serializable, Cloneable {
    private int sheetIndex;
    private int column;
    private int row;

    /**
     * Constructor
     */
    public SheetColumnRow() {
        // The default is sheet index -1 with column 0 and row 0.
        this(-1, 0, 0);
    }
   
    /**
     * Constructor
     * @param sheetIndex Sheet的Index
     * @param column Sheet的列
     * @param row Sheet的行
     */
    public SheetColumnRow(int sheetIndex, int column, int row) {
        this.sheetIndex = sheetIndex;
        this.column = column;
        this.row = row;
    }
    
    /**
     * 返回Sheet的Index
     */
    public int getSheetIndex() {
        return this.sheetIndex;
    }
    
   /**
    * 设置SheetIndex
    * @param sheetIndex Sheet的Index
    */
    public void setSheetIndex(int sheetIndex) {
        this.sheetIndex = sheetIndex;
    }
   
   /**
    * 返回列
    */
    public int getColumn() {
        return this.column;
    }
    
   /**
    * 设置列
    * @param column Sheet的列
    */
    public void setColumn(int column) {
        this.column = column;
    }
    
   /**
    * 返回行
    * @return row Sheet的行
    */
    public int getRow() {
        return this.row;
    }
    
   /**
    * 设置行
    * @param row Sheet的行
    */
    public void setRow(int row) {
        this.row = row;
    }
    
    public boolean equals(Object object) {
        // A subclass instance compares equal when its three values match.
        if (object!=null && object instanceof SheetColumnRow) {
            SheetColumnRow newSheetColumnRow = (SheetColumnRow) object;
            return (this.getSheetIndex() == newSheetColumnRow.getSheetIndex())
                && (this.getColumn() == newSheetColumnRow.getColumn())
                && (this.getRow() == newSheetColumnRow.getRow());
        } else {
            return false;
        }
    }

    public int hashCode(){
        int result = 17;
        // The 17/37 scheme keeps field order significant. For (0, 1, 2): 17*37 = 629, then 629*37
        // + 1 = 23274, then 23274*37 + 2 = 861140.
        result = 37*result + this.sheetIndex;
        result = 37*result + this.column;
        result = 37*result + this.row;
        return result;
    }
    
    public String toString() {
        // For (0, 1, 2) this gives "SheetIndex: 0  Column: 1  Row: 2", with two spaces between
        // parts.
        return new StringBuffer().append("SheetIndex: ").append(this.sheetIndex)
            .append("  Column: ").append(this.column)
            .append("  Row: ").append(this.row).toString(); 
    }
    
    public Object clone() throws CloneNotSupportedException{
        // Object.clone copies the three int fields, so the copy changes independently of the
        // original.
        return super.clone();
    }
}
