/*
 * Holds sheet-level settings: a direction byte, start and end indices, the comma-separated indices
 * to copy, the maximum and actual row or column counts for a new sheet, and whether blank pages
 * show. readXML fills the fields from attributes of a DOM element, and writeXML prints them back
 * as one WorkSheetAttr element. Both skip values equal to the field defaults, so a fresh instance
 * reads back what was written.
 */
package com.fr.report;

import com.fr.base.BaseUtils;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * 操作sheet的属性。
 *
 */

public class WorkSheetAttr implements Cloneable, Serializable {
    /**
     * 方向。
     */
    private byte direction = 2;

    /**
     * 开始的索引值
     */
    private int startIndex = -1;

    /**
     * 截止的索引值,根据这个索引值，看那些行或列没有插入或删除。
     */
    private int endIndex = -1;

    /**
     * 要操作的行或列，以逗号为分隔符，如果没有只操作一个的话，就应该是
     * startIndex+1</br>
     * 如果有多个的话，就是startIndex+x(1/2/3/4...).
     */
    private String indexsToCopy = "";

    /**
     * 因为当前sheet 的页面的行或列溢出，求出要生成新sheet时，新sheet的最大行或者列数
     */
    private int maxCount = -1;

    /**
     * 因为当前sheet 的页面的行或列溢出，求出要生成新sheet时，新sheet的行或者列数
     */
    private int count = -1;
    
    /** 是否显示空白页，默认值为false */
    private boolean isShowBlank = false;

    public WorkSheetAttr() {
    }

    public byte getDirection() {
        return direction;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public String getIndexsToCopy() {
        return indexsToCopy;
    }

    public void setIndexsToCopy(String indexsToCopy) {
        this.indexsToCopy = indexsToCopy;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * 是否显示空白sheet.
     */
    public boolean isShowBlank() {
        return isShowBlank;
    }

    public void setShowBlank(boolean showBlank) {
        this.isShowBlank = showBlank;
    }

    /**
     * 读取XML信息。
     */
    public void readXML(Element elem) {
        // Each attribute is optional, and a missing one leaves its field unchanged, so reading
        // into a new instance restores the defaults that writeXML leaves out. Numeric text that
        // does not parse throws NumberFormatException.
        String tmpVal = null;
        if ((tmpVal = BaseUtils.getAttrValue(elem, "direction")) != null) {
            direction = Byte.parseByte(tmpVal);
        }
        if ((tmpVal = BaseUtils.getAttrValue(elem, "indexsToCopy")) != null) {
            indexsToCopy = tmpVal;
        }
        if ((tmpVal = BaseUtils.getAttrValue(elem, "start")) != null) {
            startIndex = Integer.parseInt(tmpVal);
        }
        if ((tmpVal = BaseUtils.getAttrValue(elem, "end")) != null) {
            endIndex = Integer.parseInt(tmpVal);
        }
        if ((tmpVal = BaseUtils.getAttrValue(elem, "maxRowOrColumn")) != null) {
            maxCount = Integer.parseInt(tmpVal);
        }
        if ((tmpVal = BaseUtils.getAttrValue(elem, "columnOrRowCount")) != null) {
            count = Integer.parseInt(tmpVal);
        }
        if ((tmpVal = BaseUtils.getAttrValue(elem, "isShowBlank")) != null) {
            // new Boolean(String) is true only for "true" in any case; any other text gives false.
            isShowBlank = new Boolean(tmpVal).booleanValue();
        }
    }

    /**
     * 写入xml。
     */
    public void writeXML(PrintWriter dod) {
        // Writes one self-closing element on its own line, adding each attribute only when its
        // field differs from the default. For example, start 3 with all else default prints
        // <WorkSheetAttr start="3" />.
        dod.print("<WorkSheetAttr");
        if (direction != 2) {
            dod.print(" direction=\"" + direction + "\"");
        }
        // indexsToCopy must not be null here because length() is called on it; an empty string is
        // left out.
        if (indexsToCopy.length() > 0) {
            dod.print(" indexsToCopy=\"" + indexsToCopy + "\"");
        }
        // -1 marks an unset index or count, and any value below 0 is likewise not written.
        if (startIndex > -1) {
            dod.print(" start=\"" + startIndex + "\"");
        }
        if (endIndex > -1) {
            dod.print(" end=\"" + endIndex + "\"");
        }
        if (maxCount > -1) {
            dod.print(" maxRowOrColumn=\"" + maxCount + "\"");
        }
        if (count > -1) {
            dod.print(" columnOrRowCount=\"" + count + "\"");
        }
        if (isShowBlank) {
            dod.print(" isShowBlank=\"" + isShowBlank + "\"");
        }
        dod.println(" />");
    }

    /**
     * Every field is a primitive or an immutable String, so the shallow Object.clone gives an
     * independent copy.
     */
    public Object clone() throws CloneNotSupportedException {
        WorkSheetAttr worksheetAttr = (WorkSheetAttr) super.clone();
        return worksheetAttr;
    }
}
