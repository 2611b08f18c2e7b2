package com.fr.report.core;

import java.io.Serializable;

/**
 * 在内部中以为整型数据存储集合的视图
 * 
 */

public class DynamicCellViewList implements Cloneable, Serializable {
	/**
	 * Indexes beyond the stored array read as defaultValue, so the array needs to hold only up to
	 * the last value that differs from it.
	 */
	private int[] intArray;
	private int defaultValue = 1;
	
	public DynamicCellViewList(int defaultValue) {
		this(defaultValue, 10);//10是一个合适的数字
	}

	/**
	 * Keeps the given array itself, so later changes on either side are shared.
	 */
	public DynamicCellViewList(int defaultValue, int[] initialArray) {
		this.defaultValue = defaultValue;
		this.intArray = initialArray;
	}

	public DynamicCellViewList(int defaultValue, int initialCapacity) {
		super();
		if (initialCapacity < 0) {
			throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
		}

		this.defaultValue = defaultValue;
		this.intArray = createIntArray(initialCapacity);
	}

	/**
	 * 修整数组,以使得当前默认值,有指定初始化容量
	 */
	public void trimToSize() {
		// Drops trailing entries equal to the default. For example, [3,1,1] with default 1 becomes
		// [3]. Reads are unchanged, because get returns the default past the end.
		int lastIndex = intArray.length - 1;

		for (; lastIndex >= 0; lastIndex--) {
			if (intArray[lastIndex] != defaultValue) {
				break;
			}
		}

		if (lastIndex < intArray.length - 1) {
			int[] oldArray = intArray;
			intArray = createIntArray(lastIndex + 1);
			System.arraycopy(oldArray, 0, intArray, 0, intArray.length);
		}
	}

	/**
	 * 返回集合中的默认值
	 * 
	 * @return 默认数值
	 */
	public double getDefaultValue() {
		return defaultValue;
	}

	/**
	 * 设置集合中的默认值
	 * 
	 * @param defaultValue 默认值
	 */
	public void setDefaultValue(int defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * 返回动态数组中最后一个数据点的位置
	 * 
	 * @return 位置
	 */
	public int getLastIndex() {
		// Trims first, so this is the last index holding a non-default value, or -1 when every
		// value is the default.
		this.trimToSize();
		return intArray.length - 1;
	}

	/**
	 * 取得第几个元素的值, 如果位置大于当前实际的索引长度, 则直接返回默认值
	 * 
	 * @param index 元素的索引
	 * @return 值
	 */
	public int get(int index) {
		if (index < 0 || index > intArray.length - 1) {
			return defaultValue;
		}
		return intArray[index];
	}

	/**
	 * 设置第几个元素的值
	 * 
	 * @param index 第几个元素
	 * @param doubleValue 值
	 */
	public void set(int index, int doubleValue) {
		// Negative indexes are ignored. Writing past the end grows the array and fills the new
		// slots with the default.
		if (index < 0) {
			return;
		}
		checkIntArrayBounds(index);
		intArray[index] = doubleValue;
	}

	/**
	 * 在第几点索引前插入i(=1)个元素
	 * 
	 * @param index 第几个元素位置
	 */
	public void insert(int index) {
		insert(index, 1);
	}

	/**
	 * 在第几点索引前插入i个元素
	 * 
	 * @param index 第几个元素
	 * @param count 插入元素的个数
	 */
	public void insert(int index, int count) {
		// An index past the end grows the array first, so the gap reads as the default. The
		// inserted slots hold the default, and later values shift right by count.
		if (index < 0 || count <= 0) {
			return;
		}
		checkIntArrayBounds(index);

		int[] oldArray = intArray;
		intArray = new int[oldArray.length + count];
		for (int i = index; i < index + count; i++) {
			intArray[i] = defaultValue;
		}
		System.arraycopy(oldArray, 0, intArray, 0, index);
		System.arraycopy(oldArray, index, intArray, index + count, oldArray.length - index);
	}

	/**
	 * 删除第几位置的元素
	 * 
	 * @param index 第几个元素
	 */
	public void remove(int index) {
		// Out-of-range indexes are ignored.
		if (index < 0 || index > intArray.length - 1) {
			return;
		}

		int[] oldArray = intArray;
		intArray = new int[intArray.length - 1];
		System.arraycopy(oldArray, 0, intArray, 0, index);
		System.arraycopy(oldArray, index + 1, intArray, index, oldArray.length - (index + 1));
	}

	/**
	 * 删除第几位置的元素范围
	 * 
	 * @param fromIndex 起始元素
	 * @param toIndex 结束元素(包含)
	 */
	public void removeRange(int fromIndex, int toIndex) {
		// Both ends are inclusive, and fromIndex == toIndex is ignored. For example, [a,b,c,d]
		// with (1,2) becomes [a,d].
		if (fromIndex < 0 || toIndex < 0 || fromIndex >= intArray.length || toIndex >= intArray.length || fromIndex >= toIndex) {
			return;
		}

		int[] oldArray = intArray;
		intArray = new int[oldArray.length - (toIndex - fromIndex + 1)];
		System.arraycopy(oldArray, 0, intArray, 0, fromIndex);
		System.arraycopy(oldArray, toIndex + 1, intArray, fromIndex, oldArray.length - (toIndex + 1));
	}

	/**
	 * 把所有元素值都设置为默认值
	 */
	public void reset() {
		for (int i = 0; i < intArray.length; i++) {
			intArray[i] = defaultValue;
		}
	}

	/**
	 * 返回从0-0到0-endIndex的范围合计值
	 * 
	 * @param endIndex 结束点
	 * @return 范围合计值
	 */
	public double getRangeValueFromZero(int endIndex) {
		return getRangeValue(0, endIndex);
	}

	/**
	 * 返回从fromIndex到toIndex的范围合计值
	 * 
	 * @param fromIndex 起始点
	 * @param toIndex 结束点
	 * @return 范围合计值
	 */
	public double getRangeValue(int fromIndex, int toIndex) {
		// Sums the half-open range [from, to); reversed arguments give the negative sum. With
		// [2,3,4], (0,2) is 5 and (2,0) is -5.
		double tmpSum = 0;
		int startIndex = Math.min(fromIndex, toIndex);
		int endIndex = Math.max(fromIndex, toIndex);
		for (int i = startIndex; i < endIndex; i++) {
			tmpSum += this.get(i);
		}
		return (fromIndex <= toIndex) ? tmpSum : -tmpSum;
	}

	/**
	 * 从零开始返回该值落在哪一个列/行索引位置
	 * 
	 * @param value 指定值
	 * @return 落在之内的元素的位置
	 */
	public int getValueIndex(double value) {
		return getValueIndex(value, 0);
	}

	/**
	 * 从指定索引开始返回该值大于该范围合计值的第一个点
	 * 
	 * @param value 指定值
	 * @param index 起始位置
	 * @return 大于指定值的范围内的第一个元素
	 */
	public int getValueIndex(double value, int index) {
		// Returns the first index at which the running sum from index exceeds value. With [2,3,4],
		// value 4 gives 1, since 2+3 = 5 > 4.
		double tmpSum = 0;
		int i = index;
		while (true) {
			tmpSum += this.get(i);
			if (tmpSum > value) {
				return i;
			}
			i++;
		}
	}
	/**
	 * Checks if the given index is in range. If not, grows the array to the
	 * requested size.
	 * 
	 * @param index the given index
	 */
	private void checkIntArrayBounds(int index) {
		// Doubles the length, with a minimum of 10. For example, from length 0, index 25 grows the
		// array to 10, 20, then 40.
		while (index >= intArray.length) {
			doubleIntArray();
		}
	}
	
	private int[] createIntArray(int size) {
		int[] tmpIntArray = new int[size];
		for (int i = 0; i < tmpIntArray.length; i++) {
			tmpIntArray[i] = defaultValue;
		}
		return tmpIntArray;
	}

	private void doubleIntArray() {
		int[] oldArray = intArray;
		intArray = new int[Math.max(10, oldArray.length * 2)];
		System.arraycopy(oldArray, 0, intArray, 0, oldArray.length);
		for (int i = oldArray.length; i <  intArray.length; i++) {
			intArray[i] = defaultValue;
		}

	}
	/**
	 * 克隆对象, 内部的整型数组也会被复制
	 * 
	 * @return 克隆到的DynamicCellViewList对象
	 * @throws CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {

		this.trimToSize();//这样在读取数组长度的时候能是最小的\快的
		DynamicCellViewList newDynamicValueList = (DynamicCellViewList) super.clone();
		int[] newArray = new int[intArray.length];
		System.arraycopy(intArray, 0, newArray, 0, newArray.length);

		newDynamicValueList.intArray = newArray;
		return newDynamicValueList;
	}
	

}
