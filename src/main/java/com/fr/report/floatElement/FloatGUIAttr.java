package com.fr.report.floatElement;

import com.fr.report.write.Note;

import java.io.Serializable;

/**
 * Float element gui attr
 * 
 * GUI attributes of FloatElement, including tool tip, hide on paper etc.
 */
public class FloatGUIAttr implements Cloneable, Serializable {
    /** Whether float element is editable */
    private boolean isEditable = true;

    /** Float element's tool tip */
    private String tooltipText = null;

    /** Whether hide this flaot element */
    private boolean hideOnDesign = false;

    /**
     * Independent of hideOnDesign, so an element can be shown at design time and hidden on paper,
     * or the reverse.
     */
    private boolean hideOnPrint = false;

    /** Float element is the backgroud of target paper */
    private boolean isPrintBackground = false;

    /** The note of this float element */
    private Note note = null;

    /**
     * Return whether the float element is editable.
     *
     * @return Return true if the float element is editable, otherwise false.
     */
    public boolean isEditable() {
        return this.isEditable;
    }

    /**
     * Set float element editable.
     *
     * @param editable True for editable else false.
     */
    public void setEditable(boolean editable) {
        this.isEditable = editable;
    }

    /**
     * Return the tool tip.
     *
     * @return The tool tip.
     */
    public String getTooltipText() {
        return this.tooltipText;
    }

    /**
     * Set the tool tip.
     *
     * @param tooltipText The tool tip.
     */
    public void setTooltipText(String tooltipText) {
        this.tooltipText = tooltipText;
    }

    /**
     * Return whether hide float element on design.
     *
     * @return Return ture if hide float element on design, otherwise false.
     */
    public boolean isHideOnDesign() {
        return this.hideOnDesign;
    }

    /**
     * Set hide float element on design or not.
     *
     * @param hideOnDesign True for hide on design.
     */
    public void setHideOnDesign(boolean hideOnDesign) {
        this.hideOnDesign = hideOnDesign;
    }

    /**
     * Return whether hide float element on print.
     *
     * @return True if hind on print, otherwise false.
     */
    public boolean isHideOnPrint() {
        return this.hideOnPrint;
    }

    /**
     * Set hide on print.
     *
     * @param hideOnPrint True for hide on print.
     */
    public void setHideOnPrint(boolean hideOnPrint) {
        this.hideOnPrint = hideOnPrint;
    }

    /**
     * Return whether print float element as background.
     *
     * @return True if print float element as background.
     */
    public boolean isPrintBackground() {
        return this.isPrintBackground;
    }

    /**
     * Set print float element as backgournd.
     *
     * @param printBackground True for print float element as backgournd
     */
    public void setPrintBackground(boolean printBackground) {
        this.isPrintBackground = printBackground;
    }

    /**
     * Return the note of the float element.
     *
     * @return The node of the float element.
     */
    public Note getNote() {
        return this.note;
    }

    /**
     * Set note.
     *
     * @param note The note.
     */
    public void setNote(Note note) {
        this.note = note;
    }


    /**
     * Float element clone.
     *
     * @return A clone object of float element.
     * @throws CloneNotSupportedException If clone not supported.
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the flags and shares the tooltip string, which is immutable. Only the
        // note is cloned, so the copy and the original never share a Note. A null note stays null
        // in the copy. Any new mutable field would also need copying here, or the clones would
        // share it.
        FloatGUIAttr newCellGUIAttr = (FloatGUIAttr) super.clone();

        if (this.getNote() != null) {
            newCellGUIAttr.setNote((Note) this.getNote().clone());
        }

        return newCellGUIAttr;
    }
}
