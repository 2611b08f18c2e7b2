/*
 * Stores a cell's attribute values in a sparse array indexed by each CellElementAttribute key's
 * idx, with size counting the non-null slots. put with null removes the value. EMPTY_ATTR is a
 * shared empty instance that rejects put and stays the same object through clone and
 * deserialization. clone copies the array, cloning FCloneable values and sharing the rest.
 */
package com.fr.report.cellElement.core;

import com.fr.base.FCloneable;

import java.io.InvalidObjectException;
import java.io.Serializable;

/**
 * 格子属性集合.
 */
public class EM implements Serializable, Cloneable {
	private static final long serialVersionUID = -4670506674032047134L;
	
	/** 空的属性. */
	public static EM EMPTY_ATTR = new EM() {

		private static final long serialVersionUID = 4811251772990761188L;

		public int size() {
			return 0;
		}

		public Object get(CellElementAttribute key) {
			return null;
		}

		public void put(CellElementAttribute key, Object val) {
			throw new UnsupportedOperationException();
		}

		public void remove(CellElementAttribute key) {

		}

		/**
		 * 读取对象.
		 * @return 对象
		 * @throws InvalidObjectException 对象不合法异常
		 */
		private Object readResolve() throws InvalidObjectException {
			return EMPTY_ATTR;
		}

		/**
		 * 只返回空属性对象本身.
		 * @return 空属性对象
		 * @throws CloneNotSupportedException 不支持克隆
		 */
		@Override
		public Object clone() throws CloneNotSupportedException {
			return EMPTY_ATTR;
		}
	};

	/** 值数组. */
	protected Object[] valArray;
	/** 数量. */
	protected int size;

	/**
	 * 构造函数
	 */
	public EM() {
		valArray = new Object[0];

		size = 0;
	}

	/**
	 * 大小.
	 * @return 大小
	 */
	public int size() {
		return size;
	}
	/**
	 * 根据键获取值.
	 * @param key 键
	 * @return 值
	 */
	public Object get(CellElementAttribute key) {

		int idx = key.idx;
		// Keys past the end read as null, because the array only grows as far as the highest index
		// put.
		return valArray.length > idx ? valArray[idx] : null;
	}

	/**
	 * 根据键添加值.
	 * @param key 键
	 * @param val 值
	 */
	public void put(CellElementAttribute key, Object val) {

		if (val != null) {
			Object obj = get(key);
			// Replacing an existing value leaves size unchanged.
			if (obj != null) {
				valArray[key.idx] = val;
			} else {
				// The array grows to exactly idx + 1 with no spare room. Example: on an empty map,
				// a put at idx 3 gives length 4 and size 1, and a later put at idx 1 needs no
				// growth and raises size to 2.
				ensureCapacity(key.idx + 1);
				valArray[key.idx] = val;
				size++;
			}
		} else {
			remove(key);
		}
	}

	/**
	 * 删除属性.
	 * @param key 键
	 */
	public void remove(CellElementAttribute key) {

		Object obj = get(key);

		if (obj != null) { // 之前没有值,不需要处理
			valArray[key.idx] = null;
			size--;
		}
	}

	/**
	 * 按最小容量给当前对象确定容量.
	 * @param min 最小容量
	 */
	private void ensureCapacity(int min) {

		if (valArray.length < min) {
			Object[] oldVal = valArray;
			valArray = new Object[min];
			System.arraycopy(oldVal, 0, valArray, 0, oldVal.length);
		}
	}

	/**
	 * 克隆.
	 * @return 克隆的对象
	 * @throws CloneNotSupportedException 对象不支持克隆
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		EM em = (EM) super.clone();
		em.valArray = new Object[valArray.length];
		// 只克隆FCloneable的值,其他的直接引用
		for (int i = 0; i < valArray.length; i++) {
			Object attr = valArray[i];
			if (attr instanceof FCloneable) {
				em.valArray[i] = ((FCloneable) valArray[i]).clone();
			} else {
				em.valArray[i] = valArray[i];
			}
		}
		return em;
	}
}
