/*
 * Holds the left, center and right parts of a header or footer as three lists of HFElement items.
 * The setters store the given list itself and the getters return the live lists, so callers share
 * them. clone() gives the copy its own lists and its own element copies.
 */
package com.fr.report.core;

import com.fr.report.core.headerfooter.HFElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 报表的页眉页脚核心元素(header and footer)
 */
public class ReportHFCore implements Cloneable, Serializable {
    //左中右List分别放置左、中、右hfcomponent
    private List leftList = new ArrayList();

    private List centerList = new ArrayList();

    private List rightList = new ArrayList();

    public ReportHFCore() {
    }

    public List getLeftList() {
        return leftList;
    }

    public void setLeftList(List leftList) {
        this.leftList = leftList;
    }

    public List getCenterList() {
        return centerList;
    }

    public void setCenterList(List centerList) {
        this.centerList = centerList;
    }

    public List getRightList() {
        return rightList;
    }

    public void setRightList(List rightList) {
        this.rightList = rightList;
    }

    /**
     * Copies each list first so the copy has matching size, then replaces every slot with the
     * element's clone; an element that cannot be cloned stays shared with the original, and a
     * non-HFElement item makes the cast throw ClassCastException.
     */
    public Object clone() throws CloneNotSupportedException {
        ReportHFCore newReportHF = null;
        newReportHF = (ReportHFCore) super.clone();
        newReportHF.setLeftList(new ArrayList(this.getLeftList()));
        newReportHF.setCenterList(new ArrayList(this.getCenterList()));
        newReportHF.setRightList(new ArrayList(this.getRightList()));
        cloneFromOneListToAnother(this.getLeftList(), newReportHF.getLeftList());
        cloneFromOneListToAnother(this.getCenterList(), newReportHF.getCenterList());
        cloneFromOneListToAnother(this.getRightList(), newReportHF.getRightList());
        return newReportHF;
    }

    private void cloneFromOneListToAnother(List oldList, List newList) {
    	for (int i = 0; i < oldList.size(); i++) {
    		try {
				newList.set(i, ((HFElement)oldList.get(i)).clone());
			} catch (CloneNotSupportedException ignore) {
			}
    	}
    }
}
