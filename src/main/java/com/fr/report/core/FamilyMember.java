/*
 * A node linking a cell to its left parent, its up parent and a list of sons. Either parent may be
 * null.
 */
package com.fr.report.core;

import com.fr.report.CellElement;

import java.util.List;

class FamilyMember {

	CellElement current;
	
	FamilyMember leftParent;
	FamilyMember upParent;

	/**
	 * Not set by the constructor; it stays null until assigned.
	 */
	List sons;
	
	FamilyMember(CellElement current, FamilyMember left, FamilyMember up) {
		
		this.current = current;
		this.leftParent = left;
		this.upParent = up;
	}

	public String toString() {
		
		StringBuffer	sb = new StringBuffer();
		sb.append("{self:").append(current);
		if(leftParent != null)
			sb.append(", left:").append(leftParent.current);
		if(upParent != null)
			sb.append(", up:").append(upParent.current);
		
		sb.append("}");
		
		return sb.toString();
	}
}
