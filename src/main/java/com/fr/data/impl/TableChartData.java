/*
 * Builds chart categories, series and values from the rows of a TableData. The constructor picks
 * one of three layouts from how many change columns and summary columns it is given. The
 * constructor and its three private helpers only record column indices and summary functions;
 * nothing is read until a count, label or value getter first calls checkInData. checkInData scans
 * every row once and groups rows by their (category, series) pair in valueFunctionMap, giving each
 * pair its own clone of the summary function and feeding it the row's values, then releases the
 * table. Later getters look the pair up by position in the two label lists and return that
 * function's result.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.util.ListSet;
import com.fr.chart.plot.PlotUtils;
import com.fr.data.AbstractChartData;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;
import com.fr.data.util.SortOrder;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.NoneFunction;
import com.fr.util.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * 多层面类型的数据。
 * 用一个TableData变成另一个多层面的数据。
 * 可以支持多种情况。
 * (1)一个XLabel和多列数据作为Series，默认每列都做个Series会处理，显示的是列名。
 * (2)两个XLabel和一个数据作为XLabel,主XLabel对应XLabel,副XLabel对应Series。
 * (3)其他情况，Series为一个，名字就是选中的列名，但若设置函数，则为函数名[列名]
 */
public class TableChartData extends AbstractChartData {
	private TableData baseTableData; // the original table data

	private int categoryLabelIndex; // Chart Category轴：XLabel或YLabel
	private int seriesIndex; // Chart Series轴：XLabel或YLabel，第三种类型时等于summaryColumnIndex
	private int[] seriesIndexArray; //存储那些作为Series的列的索引，一般为一列，为了实现多列，数组
	/**
	 * Stays -1 unless set by secondChartData or thirdChartData; checkInData adds a row's value
	 * only when this index lies within the table's columns.
	 */
	private int summaryColumnIndex = -1; // Chart 学数据列, -1 for summary nothing
	private int[] summaryColumnIndexArray = {-1};   //存储那些作为学数据列的列的索引，一般为一列，为了实现多列，数组
	/**
	 * One function per summary column, used as a prototype: checkInData clones the matching one
	 * for each new pair instead of sharing it, so each pair accumulates on its own.
	 */
	private DataFunction[] summaryFunctionArray;  //作为学数据列的那些列各自对应的函数

	private ListSet categoryLabelListSet = new ListSet();	//取出那些Category(XLabel的值)
	private ListSet seriesLabelListSet = new ListSet();		//取出那些Series(YLabel的值)

	/**
	 * Filled by checkInData; key equality compares both labels, so rows with the same category and
	 * series feed the same function.
	 */
	private Map valueFunctionMap = new HashMap();		// <XlabelSeriesMultiKey, DataFunction>

	/**
	 * Set once checkInData has run and never cleared, so changes made through the setters after
	 * the first getter call do not rebuild the data.
	 */
	private boolean isCheckedIn = false; //是否调用了checkInData

	private boolean isthird = false; // 第三种类型

	/**
	 * Prefix for the placeholders ObjectName stores in place of null or blank values;
	 * getCategoryLabel turns labels with this prefix back into an empty string.
	 */
	private static final String NULL_VALUE = "_N_U_L_L_V_A_L_U_E_$";

	/**
	 * Appended to each placeholder and then incremented, so every blank value gets a distinct
	 * label; for example, the second blank seen becomes the prefix followed by 1.
	 */
	private int null_index = 0;

 /**
   * 当只选择要计算的列或不计算的列(Category轴的新值即Series，主XLabel的新值即Xlabel)
   * tableData, 原始数据
   * onChangeColumnIndexArray,　发生变化的列的集合，和下面的SortOrder一一对应
   * onChangeSortOrderArray,　要存储的排序
   * summaryColumnIndexArray, Chart 学数据列
   * summaryFunctionArray, 对于学数据列的函数
   */
  	public TableChartData(TableData tableData, int[] onChangeColumnIndexArray, SortOrder[] onChangeSortOrderArray, int[] summaryColumnIndexArray, DataFunction[] summaryFunctionArray) {
		// With either array empty no layout is set and summaryFunctionArray stays null, so
		// checkInData leaves every list empty and both counts are 0.
		if (onChangeColumnIndexArray.length <= 0 || summaryColumnIndexArray.length <= 0) {
			return;
		}

		// One change column with one summary column selects the third layout, and one change
		// column with several summary columns selects the first. Two or more change columns select
		// the second, which uses only the first two change columns and the first summary column
		// and function.
		if (onChangeColumnIndexArray.length == 1) {
			if (summaryColumnIndexArray.length == 1) {
				thirdChartData(tableData, onChangeColumnIndexArray[0], onChangeSortOrderArray[0], summaryColumnIndexArray[0], summaryFunctionArray[0]);
			} else {
				firstChartData(tableData, onChangeColumnIndexArray[0], onChangeSortOrderArray[0], summaryColumnIndexArray, summaryFunctionArray);
			}
  		} else {
			secondChartData(tableData, onChangeColumnIndexArray, onChangeSortOrderArray, summaryColumnIndexArray[0], summaryFunctionArray[0]);
  		}
	}

 /**
   * 得到基本数据
   * return 基本数据
   */
 	public TableData getBaseTableData() {
		return baseTableData;
 	}


  	/**
    *　第一个统计方案
    * 对应发生变化的列为一个即Category轴的新值即Series，summaryColumnIndexArray为多列
    * tableData, 原始数据
    * onChangeColumnIndex,　发生变化的列
    * onChangeSortOrder,　要存储的排序
    * summaryColumnIndexArray, Chart 学数据列
    * summaryFunctionArray, 对于学数据列的函数
    */
    private void firstChartData(TableData tableData, int onChangeColumnIndex, SortOrder onChangeSortOrder, int[] summaryColumnIndexArray, DataFunction[] summaryFunctionArray) {
       	this.baseTableData = tableData;
        setCategoryLabelIndex(onChangeColumnIndex);
       	// Each summary column also serves as its own series, so the series and summary index
       	// arrays are the same array; checkInData takes its multi-function branch when more than
       	// one function is given.
       	setSeriesIndexArray(summaryColumnIndexArray);
        setSummaryColumnIndexArray(summaryColumnIndexArray);
        setSummaryFunctionArray(summaryFunctionArray);
	}


   /**
    *　第二个统计方案
    * 对应发生变化的列为两个即XLabel1和XLabel2，分别为Xlabel和Series
    * tableData, 原始数据
    * onChangeColumnIndexArray,　发生变化的列的集合，和下面的SortOrder一一对应
    * onChangeSortOrderArray,　要存储的排序
    * summaryColumnIndex, Chart 学数据列
    * summaryFunction, 对于学数据列的函数
    */
    private void secondChartData(TableData tableData, int[] onChangeColumnIndexArray, SortOrder[] onChangeSortOrderArray, int summaryColumnIndex, DataFunction summaryFunction) {
	   this.baseTableData = tableData;
       setCategoryLabelIndex(onChangeColumnIndexArray[0]);
	   // Values of the second change column become series names, so each distinct value in it
	   // forms a separate series.
	   setSeriesIndex(onChangeColumnIndexArray[1]);
	   setSummaryColumnIndex(summaryColumnIndex);
	   setSummaryFunctionArray(new DataFunction[]{summaryFunction});
	}


    /**
    *　第三个统计方案
    * 对应发生变化的列为一个即Category轴的新值即Series
    * tableData, 原始数据
    * onChangeColumnIndex,　发生变化的列
    * onChangeSortOrder,　要存储的排序
    * summaryColumnIndex, Chart 学数据列
    * summaryFunction, 对于学数据列的函数
    */
    private void thirdChartData(TableData tableData, int onChangeColumnIndex, SortOrder onChangeSortOrder, int summaryColumnIndex, DataFunction summaryFunction) {
       isthird=true;
       this.baseTableData = tableData;
       setCategoryLabelIndex(onChangeColumnIndex);
       // The series index equals the summary column here, but checkInData ignores cell values for
       // the series name in this layout and builds one fixed name from the function and column
       // name.
       setSeriesIndex(summaryColumnIndex);
       setSummaryColumnIndex(summaryColumnIndex);
       setSummaryFunctionArray(new DataFunction[]{summaryFunction});
	}

   /**
    * 取得数据列表中x轴数据列的索引
    * return x轴数据列的索引
    */
	public int getCategoryLabelIndex() {
		return categoryLabelIndex;
	}

   /**
    * 设定数据列表中x轴数据列的索引
    * xlabelIndex X轴[类]的新数值
    */
	public void setCategoryLabelIndex(int xlabelIndex) {
		this.categoryLabelIndex = xlabelIndex;
	}

   /**
    * 取得数据列表中系列轴的数据列的索引
    * return 系列轴的数据列的索引
    */
    public int getSeriesIndex() {
    	return seriesIndex;
    }


   /**
    * 设定数据列表中系列轴的数据列的索引
    * seriesIndex 系列轴的新列索引
    */
    public void setSeriesIndex(int seriesIndex) {
    	this.seriesIndex = seriesIndex;
    }


   /**
    * 取得数据列表中系列轴的数据列的索引组
    * return 系列轴的数据列的索引组
    */
    public int[] getSeriesIndexArray() {
    	return seriesIndexArray;
    }


   /**
    * 设定数据列表中系列轴的数据列的索引组
    * 在二级轴中要考虑数组的维数和学数据索引数组的维数
    * seriesIndexArray 系列轴的数据列组的新索引
    */
    public void setSeriesIndexArray(int[] seriesIndexArray) {
    	this.seriesIndexArray = seriesIndexArray;
    }


   /**
    * 取得数据列表中学列的索引
    * return 学列的索引
    */
	public int getSummaryColumnIndex() {
		return summaryColumnIndex;
	}

   /**
    * 设定数据列表中学列的索引
    * 在二级轴中要考虑数组的维数和学数据索引数组的维数
    * summaryColumnIndex 学列列的新索引
    */
	public void setSummaryColumnIndex(int summaryColumnIndex) {
		this.summaryColumnIndex = summaryColumnIndex;
	}


   /**
    * 取得数据列表中学列的索引组
    * return 学列的索引组
    */
	public int[] getSummaryColumnIndexArray() {
		return summaryColumnIndexArray;
	}

   /**
    * 设定数据列表中学列的索引组
    * 在二级轴中要考虑数组的维数和学数据索引数组的维数
    * summaryColumnIndexArray 学列列的新索引组
    */
	public void setSummaryColumnIndexArray(int[] summaryColumnIndexArray) {
		this.summaryColumnIndexArray = summaryColumnIndexArray;
	}


   /**
    * 取得对学列进行的处理函数组
    * 在二级轴中要考虑数组的维数和学数据索引数组的维数
    * return 处理函数组
    */
	public DataFunction[] getSummaryFunctionArray() {
		return summaryFunctionArray;
	}

   /**
    * 设定对学列进行的处理函数组，空的函数以NoneFunction代替
    * 在二级轴中要考虑数组的维数和学数据索引数组的维数
    * summaryFunctionArray 新处理函数组
    */
	public void setSummaryFunctionArray(DataFunction[] summaryFunctionArray) {
		// Null entries are replaced with NoneFunction inside the caller's own array, so
		// checkInData can clone every entry and test for NoneFunction without null checks.
		int n = summaryFunctionArray.length;

		for (int i = 0; i < n; i++) {
			if (summaryFunctionArray[i] == null) {
				summaryFunctionArray[i] = new NoneFunction();
			}
		}

		this.summaryFunctionArray = summaryFunctionArray;
	}


   /**
    * 初始化数据
    * return 这个多层面的xlabel的数量
    */
	public int getCategoryLabelCount() {
		checkInData();
		if (categoryLabelListSet == null) {
			return 0;
		} else {
			return categoryLabelListSet.size();
		}
	}

   /**
    * 初始化数据
    * return 这个多层面的系列数量
    */
	public int getSeriesCount() {
		checkInData();
		if (seriesLabelListSet == null) {
			return 0;
		} else {
			// The third layout gives its series one fixed name, so the count is capped at one.
			if (isthird) {
				return Math.min(seriesLabelListSet.size(), 1);
			} else {
			    return seriesLabelListSet.size();
		    }

		}
	}


   /**
    * 初始化数据
    * return 指定xlabel名
    */
	public Object getCategoryLabel(int labelIndex) {
		checkInData();
		Object object = ((ObjectName) categoryLabelListSet.get(labelIndex)).getObjectThing();
		// Blank category values were stored as numbered placeholders; they are shown as an empty
		// string.
		return object.toString().startsWith(NULL_VALUE) ? "" : object;
	}


   /**
    * 初始化数据
    * return 指定系列名
    */
	public Object getSeriesLabel(int seriesIndex) {
		checkInData();
		return ((ObjectName) seriesLabelListSet.get(seriesIndex)).getObjectThing();
	}

   /**
    * 初始化数据
    * return 指定参数系列的指定xlabel的单元格值
    */
	private Object innerGetValueAt(int seriesIndex, int xlabelIndex) {
		checkInData();

		// the xlabel of series
		ObjectName  xlabelMultiName = (ObjectName) categoryLabelListSet.get(xlabelIndex);
		ObjectName  seriesMultiName = (ObjectName) seriesLabelListSet.get(seriesIndex);

		// A new key built from the looked-up labels still finds the stored function, because key
		// equality compares label contents, not identity.
		XlabelSeriesMultiKey xlabelSeriesMultiKey = getXlabelSeriesMultiKey(xlabelMultiName, seriesMultiName);
		DataFunction function = (DataFunction)valueFunctionMap.get(xlabelSeriesMultiKey);

		// A category that never occurred together with this series has labels but no function, so
		// it yields null here.
		if (function == null) {
			return null;
		}

		return function.getResult();
	}

   /**
    * 初始化数据
    * return 指定参数系列的指定xlabel的单元格值
    */
	public Number getValueAt(int seriesIndex, int xlabelIndex) {
		Object value = innerGetValueAt(seriesIndex, xlabelIndex);
		// Missing cells chart as 0 and numbers pass through. Anything else is parsed as a double,
		// so the string "12.5" gives 12.5; a value that fails to parse goes to
		// PlotUtils.dateToNumber.
		if (value == null) {
			return new Integer(0);
		} else if (value instanceof Number) {
			return (Number) value;
		}

		try {
			String valueStr = Utils.objectToString(value);
			Number result = Double.valueOf(valueStr);
			return result;
		} catch(Exception e) {
			return PlotUtils.dateToNumber(innerGetValueAt(seriesIndex, xlabelIndex));
		}

	}

   /**
    * 初始化数据
    * return 指定参数系列的指定xlabel的单元格值
    */
	public Object getRangeLabel(int seriesIndex, int xLabelIndex) {
		return innerGetValueAt(seriesIndex, xLabelIndex);
	}


	/**
	 * 初始化数据
	 */
	private void checkInData() {
		// do not check in more
		if (isCheckedIn) {
			return;
		}

		categoryLabelListSet.clear();
		seriesLabelListSet.clear();
		valueFunctionMap.clear();

		if (summaryFunctionArray == null) {
			isCheckedIn = true;
			return;
		}

		TableData baseTableData = getBaseTableData();

		try {
		    // A single function means the second or third layout: one category column, one series
		    // source and one summary column per row.
		    if (summaryFunctionArray.length == 1) {
				int rowCount = baseTableData.getRowCount();
				for (int i = 0; i < rowCount; i++) {
					Object xlabelValue = baseTableData.getValueAt(i, categoryLabelIndex);
					Object seriesValue = baseTableData.getValueAt(i, seriesIndex);
					// the xlabel MultiName of series
					ObjectName  xlabelMultiName = new ObjectName(xlabelValue);
					ObjectName  seriesMultiName = null;
					// In the third layout the series name is fixed. For a column Price it is the
					// function's display name followed by [Price], or just Price for NoneFunction,
					// so every row lands in the same series.
					if (isthird) {
			            StringBuffer seriesValueName = new StringBuffer();
		                if (!(summaryFunctionArray[0] instanceof NoneFunction)) {
		                    seriesValueName.append(DataUtils.getFunctionDisplayName(summaryFunctionArray[0]));
		                    seriesValueName.append("[");
	                    }
		                seriesValueName.append(baseTableData.getColumnName(seriesIndex));
	                    if (!(summaryFunctionArray[0] instanceof NoneFunction)) {
		                    seriesValueName.append("]");
	                    }

					    seriesMultiName = new ObjectName(seriesValueName.toString());
    				} else {
					    seriesMultiName = new ObjectName(seriesValue);
				    }

					XlabelSeriesMultiKey xlabelSeriesMultiKey = getXlabelSeriesMultiKey(xlabelMultiName, seriesMultiName);

					DataFunction function = (DataFunction)valueFunctionMap.get(xlabelSeriesMultiKey);
					// Labels are added only when a pair is first seen, and the function is a clone
					// of the prototype, so each pair keeps its own running result.
					if (function == null) {
						categoryLabelListSet.add(xlabelMultiName);
						seriesLabelListSet.add(seriesMultiName);
						try {
							function = (DataFunction)summaryFunctionArray[0].clone();
						} catch (CloneNotSupportedException cloneNotSupportedException) {
							// If cloning fails the row is skipped after its labels were already
							// added; the pair then has no function and getValueAt gives 0 for it.
							continue;
						}
						valueFunctionMap.put(xlabelSeriesMultiKey, function);
					}

					// Rows are still grouped when there is no valid summary column; their
					// functions just receive no data.
					if ((summaryColumnIndex >= 0) && (summaryColumnIndex < baseTableData.getColumnCount())) {
						try {
							function.addData(baseTableData.getValueAt(i, summaryColumnIndex));
						} catch (java.lang.NullPointerException exp) {
						}
					}
				 }
			} else {
				// First layout: each row adds one value to every summary column, and each column
				// is its own series named as in the third layout. summaryFunctionArray therefore
				// needs at least as many entries as seriesIndexArray.
				int seriesCount = seriesIndexArray.length;
				int rowCount = baseTableData.getRowCount();
				for (int j = 0; j < rowCount; j++) {
				    Object xlabelValue = baseTableData.getValueAt(j, categoryLabelIndex);
					// the xlabel MultiName of series
					ObjectName  xlabelMultiName = new ObjectName(xlabelValue);
					for (int i = 0; i < seriesCount; i++) {
					    StringBuffer seriesValueName = new StringBuffer();
		                if (!(summaryFunctionArray[i] instanceof NoneFunction)) {
		                    seriesValueName.append(DataUtils.getFunctionDisplayName(summaryFunctionArray[i]));
		                    seriesValueName.append("[");
	                    }
		                seriesValueName.append(baseTableData.getColumnName(seriesIndexArray[i]));
	                    if (!(summaryFunctionArray[i] instanceof NoneFunction)) {
		                    seriesValueName.append("]");
	                    }

					    ObjectName seriesMultiName = new ObjectName(seriesValueName.toString());
					    XlabelSeriesMultiKey xlabelSeriesMultiKey = getXlabelSeriesMultiKey(xlabelMultiName, seriesMultiName);

					    DataFunction function = (DataFunction)valueFunctionMap.get(xlabelSeriesMultiKey);

				    	if (function == null) {
					    	categoryLabelListSet.add(xlabelMultiName);
					    	seriesLabelListSet.add(seriesMultiName);
					    	try {
						    	function = (DataFunction)summaryFunctionArray[i].clone();
					    	} catch (CloneNotSupportedException cloneNotSupportedException) {
						    	continue;
					    	}
					    	valueFunctionMap.put(xlabelSeriesMultiKey, function);
				    	    }
					    	function.addData(baseTableData.getValueAt(j, seriesIndexArray[i]));
					   }
				    }
			     }
		} catch (TableDataException tableDataExp) {
			FRContext.getLogger().log(Level.WARNING, tableDataExp.getMessage(), tableDataExp);
		} finally {
			try {
				baseTableData.release();
			} catch (Exception e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}

		isCheckedIn = true;
	}

	// the map key of an x-label and a series
	private XlabelSeriesMultiKey getXlabelSeriesMultiKey(ObjectName XlabelMultiName,ObjectName SeriesMultiName) {
		return new XlabelSeriesMultiKey(XlabelMultiName, SeriesMultiName);
	}

	/**
	 * Wraps a label value for the label lists and map keys; equality and hash follow the wrapped
	 * value, which is never null because setObjectThing substitutes placeholders.
	 */
	class ObjectName implements Serializable {
		private Object objectThing;

		public ObjectName(Object thing) {
			setObjectThing(thing);
		}

		public Object getObjectThing() {
			return this.objectThing;
		}

		public  int hashCode() {
			return objectThing.hashCode();
		}

		// 空值以带序号的NULL_VALUE代替，使每个空值互不相等
		public void setObjectThing(Object _objectThing) {
		    // Whitespace-only strings count as blank too; the counter lives in the outer object,
		    // so numbering continues across every ObjectName it creates.
		    if ((_objectThing == null) || (_objectThing.toString().trim().length() == 0)) {
		        StringBuffer oSB = new StringBuffer(NULL_VALUE);
		        oSB.append(null_index);
			    null_index++;
			    this.objectThing = oSB.toString();
		    } else {
		        this.objectThing = _objectThing;
		    }
        }

		public boolean equals(Object object) {
            return ((object instanceof ObjectName) &&
               ComparatorUtils.equals(((ObjectName)object).getObjectThing(), this.getObjectThing()));
	}

		public String toString() {
			if (objectThing == null) {
				return "";
			} else {
				StringBuffer buf = new StringBuffer();
				buf.append(objectThing.toString());
				return buf.toString();
			}
		}
	}

	/**
	 * Map key pairing a category label with a series label. hashCode sums both labels' hashes and
	 * equals requires both to match, so keys built separately from equal values find the same
	 * function.
	 */
	class XlabelSeriesMultiKey implements Serializable {
		private ObjectName XlabelObjectName;  //被记录的画分图表的x轴的标题名
		private ObjectName SeriesMultiName;    //被记录的画分图表的图表的标题名

		public XlabelSeriesMultiKey(ObjectName XlabelMultiName,ObjectName SeriesMultiName) {
			setXlabelObjectName(XlabelMultiName);
			setSeriesMultiName(SeriesMultiName);
		}

		public ObjectName getXlabelObjectName() {
			return XlabelObjectName;
		}

		public void setXlabelObjectName(ObjectName XlabelMultiName) {
			XlabelObjectName = XlabelMultiName;
		}

		public ObjectName getSeriesMultiName() {
			return SeriesMultiName;
		}

		public void setSeriesMultiName(ObjectName SeriesMultiName) {
			this.SeriesMultiName = SeriesMultiName;
		}

		public int hashCode() {
			return XlabelObjectName.hashCode() + SeriesMultiName.hashCode();
		}

		public boolean equals(Object object) {
			if (!(object instanceof XlabelSeriesMultiKey)) {
				return false;
			}

			XlabelSeriesMultiKey newRowColMultiKey = (XlabelSeriesMultiKey) object;

			return (ComparatorUtils.equals(newRowColMultiKey.getXlabelObjectName(), this.getXlabelObjectName()) &&
				 ComparatorUtils.equals(newRowColMultiKey.getSeriesMultiName(), this.getSeriesMultiName()));
		}

		public String toString() {
			return new StringBuffer().
				append(getXlabelObjectName().toString()).
				append(" ").
				append(getSeriesMultiName().toString()).toString();
		}
	}
}
