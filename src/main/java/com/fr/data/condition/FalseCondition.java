/*
 * Records a link between a field of one data source and a field of another as four names. The
 * constructor and setData assign all four at once. toString renders the link as an equality; for
 * example, "A", "id", "B", "pid" gives "A.id=B.pid".
 */
package com.fr.data.condition;

public class FalseCondition {
	private String selfData;     //过滤数据 左
	private String selfField;
	private String fatherData;   //过滤数据 右
	private String fatherField;


	public FalseCondition(String selfData, String selfField, String fatherData, String fatherField) {
		setData(selfData, selfField, fatherData, fatherField);
	}

	/**
	 * 设置数据
	 * @param selfData 数据源左名字
	 * @param selfField 字段左名字
	 * @param fatherData 数据源右名字
	 * @param fatherField 字段右名字
	 */
	public void setData(String selfData, String selfField, String fatherData, String fatherField) {
		this.selfData = selfData;
		this.selfField = selfField;
		this.fatherData = fatherData;
		this.fatherField = fatherField;
	}

	public String getSelfData() {
		return selfData;
	}

	public String getSelfField() {
		return selfField;
	}

	public String getFatherData() {
		return fatherData;
	}

	public String getFatherField() {
		return fatherField;
	}

	public String toString() {
		return selfData + "." + selfField + "=" + fatherData + "." + fatherField;
	}
}
