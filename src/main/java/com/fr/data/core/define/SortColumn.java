/*
 * Pairs a column name with an optional sort order; equality compares both, and clone gives the
 * copy its own order object.
 */
package com.fr.data.core.define;

import com.fr.base.core.ComparatorUtils;
import com.fr.data.util.SortOrder;

import java.io.Serializable;

/**
 * 带排序方式的列(按列名)
 * 
 */
public class SortColumn implements Cloneable, Serializable {

	private String name = null;
	private SortOrder sortOrder = null;

	public SortColumn(String name) {
		this(name, null);
	}

	public SortColumn(String name, SortOrder sortOrder) {
		this.setName(name);
		this.setSortOrder(sortOrder);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public SortOrder getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(SortOrder sortOrder) {
		this.sortOrder = sortOrder;
	}

	/**
	 * 列名和排序方式都相同时相等.
	 */
	public boolean equals(Object obj) {
		if(!(obj instanceof SortColumn)) {
			return false;
		}
		SortColumn sortColumn = (SortColumn)obj;
		return ComparatorUtils.equals(sortColumn.getName(), getName())
			&& ComparatorUtils.equals(sortColumn.getSortOrder(), getSortOrder());
	}

	public int hashCode() {
		// Only the name is hashed, which stays consistent with equals: two columns that differ
		// only in order share a hash code.
		return getName() == null ? 0 : getName().hashCode();
	}

	/**
	 * 对象拷贝, 排序方式也拷贝一份.
	 * 
	 * @exception CloneNotSupportedException 克隆不支持
	 * @return 拷贝的对象
	 */
	public Object clone() throws CloneNotSupportedException {
		SortColumn newSortColumn = (SortColumn)super.clone();
		if(getSortOrder() != null) {
			// super.clone copies the field references, so the copy gets its own SortOrder built
			// from the same getOrder value instead of sharing this column's object; a null order
			// stays null in the copy.
			newSortColumn.setSortOrder(new SortOrder(getSortOrder().getOrder()));
		}
		return newSortColumn;
	}
}
