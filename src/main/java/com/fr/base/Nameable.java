package com.fr.base;

/**
 * 有名字的对象.
 */
public interface Nameable {

	/**
	 * 返回名字.
	 *
	 * @return 名字
	 */
	public String getName();

	/**
	 * 设置名字.
	 *
	 * @param name 名字
	 */
	public void setName(String name);
}
