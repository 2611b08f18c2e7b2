package com.fr.base;

/**
 * 能被复制的对象. clone 是 public 的, 所以只凭这个接口就可以复制对象.
 */
public interface FCloneable extends Cloneable {

	/**
	 * 复制对象.
	 *
	 * @return 复制出来的对象
	 * @throws CloneNotSupportedException 对象不支持复制
	 */
	public Object clone() throws CloneNotSupportedException;
}
