package com.fr.report.core;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 动态数据集合类
 * 
 */

public class DynamicValueList implements Cloneable, Serializable {
	/**
	 * Indexes beyond the stored array read as defaultValue, so the array needs to hold only up to
	 * the last value that differs from it.
	 */
	private int[] intArray;
	private int defaultValue = 1;
	
	public DynamicValueList(int defaultValue) {
		this(defaultValue, 10);//10是一个合适的数字
	}
	
	public DynamicValueList(int defaultValue, int[] initialArray) {
		this.defaultValue = defaultValue;
		this.intArray = initialArray;
	}
	
	public DynamicValueList(int defaultValue, int initialCapacity) {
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
		// [3], and reads are unchanged.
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
	public int getDefaultValue() {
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
		// Trims first, so this is the last non-default index, or -1 when every value is the
		// default.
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
	 * @param intValue 值
	 */
	public void set(int index, int intValue) {
		if (index < 0) {
			return;
		}
		// Writing the default past the end is skipped, because get already returns it; this keeps
		// the array from growing.
		if (index >= intArray.length && intValue == defaultValue) {
		    return;
		}
		checkIntArrayBounds(index);
		intArray[index] = intValue;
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
		if (index < 0 || count <= 0) {
			return;
		}
		// An index past the end grows the array first, so the gap reads as the default. The
		// inserted slots hold the default.
		checkIntArrayBounds(index);

		int[] oldArray = intArray;
		intArray = new int[oldArray.length + count];
		Arrays.fill(intArray, index, index + count, defaultValue);
		System.arraycopy(oldArray, 0, intArray, 0, index);
		System.arraycopy(oldArray, index, intArray, index + count, oldArray.length - index);
	}
	
	/**
	 * 删除第几位置的元素
	 * 
	 * @param index 第几个元素
	 */
	public void remove(int index) {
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
		for (int i = 0; i < this.intArray.length; i++) {
			this.intArray[i] = defaultValue;
		}
	}
	
	/**
	 * 返回从0-0到0-endIndex的范围合计值
	 * 
	 * @param endIndex 结束点
	 * @return 范围合计值
	 */
	public int getRangeValueFromZero(int endIndex) {
		return getRangeValue(0, endIndex);
	}
	
	/**
	 * 返回从fromIndex到toIndex的范围合计值
	 * 
	 * @param fromIndex 起始点
	 * @param toIndex 结束点
	 * @return 范围合计值
	 */
	public int getRangeValue(int fromIndex, int toIndex) {
		// Sums the half-open range [from, to) without looping over unstored indexes: the stored
		// part is added directly, and the rest counts as defaultValue each. With [5,6] and default
		// 1, (0,5) is 5+6+3 = 14. Reversed arguments give the negative sum.
		int tmpSum = 0;
		int startIndex = Math.min(fromIndex, toIndex);
		int endIndex = Math.max(fromIndex, toIndex);
		// Negative indexes contribute nothing here.
		startIndex = Math.max(0, startIndex);
		int end = Math.min(endIndex, intArray.length);
		for (int i = startIndex; i < end; i++) {
			tmpSum += intArray[i];
		}
		if(endIndex > this.intArray.length) {
			tmpSum += (endIndex - Math.max(intArray.length, startIndex)) * defaultValue;
		}
		
		return (fromIndex <= toIndex) ? tmpSum : -tmpSum;
	}
	
	/**
	 * 从零开始返回该值落在哪一个列/行索引位置
	 * 
	 * @param value 指定值
	 * @return 落在之内的元素的位置
	 */
	public int getValueIndex(int value) {
		return getValueIndex(value, 0);		
	}
	
	/**
	 * 从指定索引开始返回该值大于该范围合计值的第一个点
	 * 
	 * @param value 指定值
	 * @param index 起始位置
	 * @return 大于指定值的范围内的第一个元素
	 */
	public int getValueIndex(int value, int index) {
		// Returns the first index at which the running sum from index exceeds value. With [2,3,4],
		// value 4 gives 1.
		int tmpSum = 0;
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
		// Doubles the length, with a minimum of 10; the new slots are filled with the default.
		while (index >= intArray.length) {
			duplicateIntArray();
		}
	}
	
	private int[] createIntArray(int size) {
		int[] tmpIntArray = new int[size];
		for (int i = 0; i < tmpIntArray.length; i++) {
			tmpIntArray[i] = defaultValue;
		}
		return tmpIntArray;
	}

	private void duplicateIntArray() {
		int[] oldArray = intArray;
		intArray = new int[Math.max(10, oldArray.length * 2)];
		System.arraycopy(oldArray, 0, intArray, 0, oldArray.length);
		Arrays.fill(intArray, oldArray.length, intArray.length, defaultValue);

	}
	/**
	 * 克隆对象, 内部的整型数组也会被复制
	 * 
	 * @return 克隆到的DynamicValueList对象
	 * @throws CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {

		// Trimming also changes this list, and the copy gets its own array.
		this.trimToSize();//这样在读取数组长度的时候能是最小的\快的
		DynamicValueList newDynamicValueList = (DynamicValueList) super.clone();
		newDynamicValueList.intArray = (int[])intArray.clone();		
		return newDynamicValueList;
	}
}
