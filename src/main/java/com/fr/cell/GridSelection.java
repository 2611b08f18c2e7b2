package com.fr.cell;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A class representing a rectangle area on Grid.
 */
public class GridSelection implements Cloneable, Serializable {

    public static final int CELL = 0;
    public static final int FLOAT = 1;

    private int type = CELL;
    private Rectangle editRectangle;

    private List cellRectangleList;
    private List floatNameList;

    /**
     * Constructor
     */
    public GridSelection() {
        editRectangle = new Rectangle(0, 0, 1, 1);

        cellRectangleList = new ArrayList();
        floatNameList = new ArrayList();

        // The list starts with one rectangle so getFirstCellRectangle and getLastCellRectangle
        // work on a fresh selection, and clearCellRectangles keeps it.
        cellRectangleList.add(new Rectangle(0, 0, 1, 1));
    }

    /**
     * Return the type.
     *
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * Set the type.
     *
     * @param type the type
     */
    public void setType(int type) {
        this.type = type;
        // Any type other than FLOAT takes the else branch and drops all float names. FLOAT resets
        // the edit cell to (0,0,1,1) and trims the cell list to its first rectangle.
        if (this.type == FLOAT) {
            setEditBounds(0, 0, 1, 1);
            clearCellRectangles();
        } else {
            clearAllFloatName();
        }
    }

    /**
     * Return the edit rectangle.
     *
     * @return the edit rectangle
     */
    public Rectangle getEditRectangle() {
        return editRectangle;
    }

    /**
     * Set bounds of edit cell.
     *
     * @param column column at left upconer.
     * @param row row at left upconer.
     * @param columnSpan column span.
     * @param rowSpan row span.
     */
    public void setEditBounds(int column, int row, int columnSpan, int rowSpan) {
        editRectangle.setBounds(column, row, columnSpan, rowSpan);
    }
    
    /**
     * Set bounds of  cell. Only one cell
     *
     * @param column column at left upconer.
     * @param row row at left upconer.
     * @param columnSpan column span.
     * @param rowSpan row span.
     */
    public void setOnlyCellBounds(int column, int row, int columnSpan, int rowSpan){
    	// The first rectangle object is reused rather than replaced, so a caller holding it sees
    	// the new bounds. A new one is made only when the list is empty.
    	Rectangle onlyRectangle = null;
    	if(cellRectangleList.size() > 0){
    		onlyRectangle = (Rectangle)cellRectangleList.get(0);
    	}else{
    		onlyRectangle = new Rectangle();
    	}

    	cellRectangleList.clear();
    	onlyRectangle.setBounds(column,row,columnSpan,rowSpan);
    	cellRectangleList.add(onlyRectangle);
    }

    /**
     * get First cell rectangle.
     *
     * @return Rectangle
     */
    public Rectangle getFirstCellRectangle() {
        // This throws IndexOutOfBoundsException if clearAllCellRectangles has emptied the list.
        return (Rectangle) cellRectangleList.get(0);
    }

    /**
     * get Last cell rectangle.
     *
     * @return Rectangle
     */
    public Rectangle getLastCellRectangle() {
        return (Rectangle) cellRectangleList.get(cellRectangleList.size() - 1);
    }

    /**
     * Add a cell rectangle to the grid selection model.
     * If the cell rectangle is equal to a rectangle in the list, move the rectangle in the list to the list end.
     */
    public void addCellRectangle(Rectangle cellRectangle) {
        // Matching uses Rectangle.equals, which compares bounds. An equal rectangle is removed and
        // the given instance is appended, so the last entry is the most recently added.
        int index = cellRectangleList.indexOf(cellRectangle);
        if (index != -1) {
            cellRectangleList.remove(index);
        }
        cellRectangleList.add(cellRectangle);
    }

    /**
     * Return the number of cell rectangles this selection holds.
     *
     * @return the number of cell rectangles this selection holds
     */
    public int getCellRectangleCount() {
        return cellRectangleList.size();
    }

    /**
     * Get a cell rectangle by a specific index.
     *
     * @param index the index of the cell rectangle in the list
     * @return the cell rectangle
     */
    public Rectangle getCellRectangle(int index) {
        return (Rectangle) cellRectangleList.get(index);
    }

    /**
     * Clear rectangle list except the first rectangle.
     */
    public void clearCellRectangles() {
        // The loop stops above index 0 and always keeps the first rectangle. Removing from the end
        // avoids shifting the remaining elements.
        for (int i = cellRectangleList.size() - 1; i > 0; i--) {
            cellRectangleList.remove(i);
        }
    }

    /**
     * Clear all rectangles in the list.
     */
    public void clearAllCellRectangles() {
        for (int i = cellRectangleList.size() - 1; i >= 0; i--) {
            cellRectangleList.remove(i);
        }
    }

    /**
     * Check whether cell(column,row) is contained by one of these cell rectangles.
     *
     * @param column column
     * @param row    row
     * @return true if contained or false
     */
    public boolean containsCell(int column, int row) {
        for (int i = 0; i < cellRectangleList.size(); i++) {
            Rectangle tmpRectangle = (Rectangle) cellRectangleList.get(i);
            // The column is the x coordinate and the row is y. Bounds are half-open, so (2,3,2,1)
            // holds columns 2 and 3 of row 3 only.
            if (tmpRectangle.contains(column, row)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Add a float name.
     *
     * @param name the float name
     */
    public void addFloatName(String name) {
        floatNameList.add(name);
    }

    /**
     * Return number of float names.
     *
     * @return number of float names.
     */
    public int getFloatNameCount() {
        return floatNameList.size();
    }

    /**
     * Return a float name.
     *
     * @param index the index of the float
     * @return float name
     */
    public String getFloatName(int index) {
        return (String) floatNameList.get(index);
    }

    /**
     * Return the last float name.
     *
     * @return the last float name
     */
    public String getLastFloatName() {
        // With no names this asks for index -1 and throws.
        return getFloatName(getFloatNameCount() - 1);
    }

    /**
     * Remove a float name..
     *
     * @param name the float name
     */
    public void removeFloatName(String name) {
        // Duplicates are allowed, and only the first matching occurrence is removed.
        floatNameList.remove(name);
    }

    /**
     * Remove all float names.
     */
    public void clearAllFloatName() {
        floatNameList.clear();
    }

    /**
     * Return whether contains the float name
     *
     * @param name the float name to check
     * @return whether contains the float name
     */
    public boolean containFloatName(String name) {
        return floatNameList.contains(name);
    }

    /**
     * Clone this selection.
     *
     * @return the copy of this selection
     * @throws CloneNotSupportedException if this instance's class does not implement Cloneable
     */
    public Object clone() throws CloneNotSupportedException {
        // The copy gets its own editRectangle, cell rectangles and both lists.
        GridSelection cloned = (GridSelection) super.clone();
        cloned.editRectangle = (Rectangle) editRectangle.clone();
        cloned.cellRectangleList = new ArrayList();
        for (int i = 0; i < cellRectangleList.size(); i++) {
            cloned.cellRectangleList.add(((Rectangle) cellRectangleList.get(i)).clone());
        }
        cloned.floatNameList = new ArrayList(floatNameList);
        return cloned;
    }

}
