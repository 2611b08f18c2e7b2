package com.fr.data.util.function;

import java.io.Serializable;

/**
 * 数据函数: 逐个接受数据(addData), 最后给出汇总结果(getResult).
 * 
 * @see AbstractDataFunction
 */
public interface DataFunction extends Cloneable, Serializable {

	/**
	 * 清空已接受的数据.
	 */
	public void reset();

	/**
	 * 接受下一个数据.
	 * @param data 数据
	 */
	public void addData(Object data);

	/**
	 * 返回汇总结果.
	 */
	public Object getResult();

	/**
	 * 克隆, 克隆出来的函数不带已接受的数据.
	 */
	public Object clone() throws CloneNotSupportedException;
}
