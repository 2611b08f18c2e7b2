/*
 * Describes a chart's data as one table data source plus two lists of columns picked by name: the
 * "on change" columns, each with an optional sort order, and the summary columns, each with an
 * optional summary function. createChartData turns those names into column indexes of the current
 * table data and passes them as parallel arrays to TableChartData. readXML and writeXML persist
 * the same state. setTableData keeps the replaced source in old_TableData, and writeXML writes
 * that source in preference to the current one. clone copies the column arrays element by element
 * but shares both table data references.
 */
package com.fr.data.core.define;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.BaseXMLUtils;
import com.fr.data.ChartData;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.impl.TableChartData;
import com.fr.data.util.SortOrder;
import com.fr.data.util.function.DataFunction;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ChartDataDefinition implements FilterDefinition {

	public static final String XML_TAG = "ChartDataDefinition"; 
	/**
	 * TableData
	 */
	private TableData tableData;
	/**
	 * OnChangeColumnArray
	 */
	private SortColumn[] onChangeColumnArray;

	/**
	 * ChartSummaryColumnArray
	 */
	private ChartSummaryColumn[] chartSummaryColumnArray;
	
	/**
	 * Old TableData
	 */
	private TableData old_TableData = null;
	
	/**
	 * constructor
	 */
	public ChartDataDefinition() {
		
	}
	/**
	 * constructor
	 * @param tableData
	 * @param onChangeColumnArray
	 * @param chartSummaryColumnArray
	 */
	public ChartDataDefinition(
			TableData tableData, SortColumn[] onChangeColumnArray,
			ChartSummaryColumn[] chartSummaryColumnArray) {
		// The constructor goes through setTableData, so old_TableData stays null here because
		// tableData is still null when it is copied.
		this.setTableData(tableData);
		this.setOnChangeColumnArray(onChangeColumnArray);
		this.setChartSummaryColumnArray(chartSummaryColumnArray);
	}
	

	/**
	 * FilterDefinition Create Chart Data
	 * @return TableChartData
	 */
	public ChartData createChartData() {

		// headerList holds one name per table column, in column order, so a name's position in the
		// list is its column index. Each name is passed through DataUtils.getOnlyColumnName
		// together with the names collected so far.
		List headerList = new ArrayList();
		TableData tmpData = tableData;
		// Without table data no chart data is built, and the column arrays are not consulted at
		// all.
		if(tmpData == null) {
			return null;
		}
		try {
			int tableDataColumnCount = tmpData.getColumnCount();
			for(int i=0; i<tableDataColumnCount; i++) {
				String tmpColumnName = tmpData.getColumnName(i);
				headerList.add(DataUtils.getOnlyColumnName(headerList, tmpColumnName));
			}
		} catch (TableDataException e) {
			// If reading the columns fails, only a warning is logged. headerList keeps the names
			// read so far, and columns after the failure then fail the name lookups below.
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
		
		List onChangeColumnIndexList = new ArrayList();
		List onChangeSortOrderList = new ArrayList();
		
		if(onChangeColumnArray != null) {
			for(int i=0; i<onChangeColumnArray.length; i++) {
				SortColumn tmpRowColumn = onChangeColumnArray[i];
				// Columns whose name is not among the headers (indexOf gives -1) are skipped, so
				// the index list and the sort order list always grow together and stay aligned.
				// Example: headers [A, B, C] and on-change columns [C, X] give indexes [2] and C's
				// sort order only.
				int columnIndex = headerList.indexOf(tmpRowColumn.getName());
				if(columnIndex >= 0) {
					onChangeColumnIndexList.add(new Integer(columnIndex));
					onChangeSortOrderList.add(tmpRowColumn.getSortOrder());
				}
			}
		}
		
		List summaryColumnIndexList = new ArrayList();
		List summaryFunctionList = new ArrayList();
		
		if(chartSummaryColumnArray != null) {
			for(int i=0; i<chartSummaryColumnArray.length; i++) {
				ChartSummaryColumn chartSummaryColumn = chartSummaryColumnArray[i];
				// Matches summary columns the same way as above: unknown names are dropped, and
				// position i of the index list pairs with position i of the function list.
				int columnIndex = headerList.indexOf(chartSummaryColumn.getName());
				if(columnIndex >= 0) {
					summaryColumnIndexList.add(new Integer(columnIndex));
					summaryFunctionList.add(chartSummaryColumn.getFunction());
				}
			}
		}
		
		// Unboxes the collected Integer indexes into the int array that TableChartData takes.
		int[] onChangeColumnIndexArray = new int[onChangeColumnIndexList.size()];
		for(int i=0; i<onChangeColumnIndexArray.length; i++) {
			onChangeColumnIndexArray[i] = ((Integer)onChangeColumnIndexList.get(i)).intValue();
		}
		// A null sort order or null function is copied into these arrays as null.
		SortOrder[] onChangeSortOrderArray = new SortOrder[onChangeSortOrderList.size()];
		onChangeSortOrderList.toArray(onChangeSortOrderArray);
		
		int[] summaryColumnIndexArray = new int[summaryColumnIndexList.size()];
		for(int i=0; i<summaryColumnIndexArray.length; i++) {
			summaryColumnIndexArray[i] = ((Integer)summaryColumnIndexList.get(i)).intValue();
		}
		DataFunction[] summaryFunctionArray = new DataFunction[summaryFunctionList.size()];
		summaryFunctionList.toArray(summaryFunctionArray);
		
		// The arrays may be empty when no names matched, but they are never null here.
		return new TableChartData(tableData, onChangeColumnIndexArray, onChangeSortOrderArray, summaryColumnIndexArray, summaryFunctionArray);
	}


	/**
	 * get OnChangeColumnArray
	 * @return SortColumn[]
	 */
	public SortColumn[] getOnChangeColumnArray() {
		return onChangeColumnArray;
	}

	/**
	 * set OnChangeColumnArray
	 * @param onChangeColumnArray
	 */
	public void setOnChangeColumnArray(SortColumn[] onChangeColumnArray) {
		this.onChangeColumnArray = onChangeColumnArray;
	}

	/**
	 * get Chart Summary Column Array
	 * @return ChartSummaryColumn[]
	 */
	public ChartSummaryColumn[] getChartSummaryColumnArray() {
		return chartSummaryColumnArray;
	}

	/**
	 * set Chart Summary Column Array
	 * @param chartSummaryColumnArray
	 */
	public void setChartSummaryColumnArray(
			ChartSummaryColumn[] chartSummaryColumnArray) {
		this.chartSummaryColumnArray = chartSummaryColumnArray;
	}

	/**
	 * set TableData, keeping the previous one as old TableData
	 * @param tableData
	 */
	public void setTableData(TableData tableData) {
		// The value being replaced moves into old_TableData on every call, including calls made by
		// the constructor and readXML.
		this.old_TableData = this.tableData;
		this.tableData = tableData;
	}

	/**
	 * get TableData
	 * @return TableData
	 */
	public TableData getTableData() {
		return this.tableData;
	}
	
	/**
	 * Read XML
	 * @param parentElem
	 */
	public void readXML(Element parentElem) {
		
		// Columns are gathered into lists, and the arrays are replaced only after the whole
		// element has been scanned. If an exception stops the scan, the arrays keep their previous
		// values, but a TableData already read may have been applied.
		List onChangeColumnList = new ArrayList();
		List chartSummaryColumnList = new ArrayList();
		
		NodeList nodeList = parentElem.getChildNodes();
		for(int i=0; i<nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if(node instanceof Element) {

				Element tmpElem = (Element)node;
				String name = tmpElem.getNodeName();
				// All four element names are read the same way, and their SortColumn children are
				// merged into the single on-change list in document order.
				if(name.equals("RowColumnArray") || name.equals("ColumnColumnArray") || name.equals("ColColumnArray") || name.equals("OnChangeColumnArray")) {
					NodeList columnNodeList = tmpElem.getChildNodes();
					for(int j=0; j<columnNodeList.getLength(); j++) {
						Node columnNode = columnNodeList.item(j);
						if(columnNode instanceof Element) {
							Element tmpColumnElem = (Element)columnNode;
							String columnName = tmpColumnElem.getNodeName();
							if(columnName.equals("SortColumn")) {

								SortColumn newSortColumn = null;
								String tmpVal;
								// A SortColumn element without a name attribute is not added to
								// the list.
								if((tmpVal = BaseUtils.getAttrValue(tmpColumnElem, "name")) != null) {
									newSortColumn = new SortColumn(tmpVal);
								}
								NodeList orderNodeList = tmpColumnElem.getChildNodes();
								for(int k=0; k<orderNodeList.getLength(); k++) {
									Node orderNode = orderNodeList.item(k);
									if(orderNode instanceof Element) {
										Element tmpOrderElem = (Element)orderNode;
										String orderName = tmpOrderElem.getNodeName();
										if(orderName.equals("SortOrder")) {
											if((tmpVal = BaseUtils.getAttrValue(tmpOrderElem, "order")) != null) {
												// The order attribute must be an integer, otherwise
												// Integer.parseInt throws NumberFormatException.
												SortOrder sortOrder = new SortOrder(Integer.parseInt(tmpVal));
												newSortColumn.setSortOrder(sortOrder);
											}
										}
									}									
								}
								if(newSortColumn != null) {
									onChangeColumnList.add(newSortColumn);
								}
							}
						}
					}
				} else if(name.equals("ChartSummaryColumn")) {

					// ChartSummaryColumn elements directly under the parent are accepted as well
					// as those inside ChartSummaryColumnArray, and both go into the same list.
					ChartSummaryColumn newSummaryColumn = null;
					String tmpVal;
					
					if((tmpVal = BaseUtils.getAttrValue(tmpElem, "name")) != null) {
						newSummaryColumn = new ChartSummaryColumn(tmpVal);
					}
					if((tmpVal = BaseUtils.getAttrValue(tmpElem, "function")) != null) {
						try {
							// The function attribute holds what writeXML writes, the function's
							// class name. Any failure to turn it back into a DataFunction is
							// rethrown unchecked and ends the read.
							newSummaryColumn.setFunction(DataXMLUtils.readXMLDataFunction(tmpVal));
                        } catch (Exception exp) {
                            throw new RuntimeException(exp.getMessage(), exp);
                        }
					}
					
					if(newSummaryColumn != null) {
						chartSummaryColumnList.add(newSummaryColumn);
					}
				} else if(name.equals("ChartSummaryColumnArray")) {
					NodeList columnNodeList = tmpElem.getChildNodes();
					for(int j=0; j<columnNodeList.getLength(); j++) {
						Node columnNode = columnNodeList.item(j);
						if(columnNode instanceof Element) {
							Element tmpColumnElem = (Element)columnNode;
							String columnName = tmpColumnElem.getNodeName();
							if(columnName.equals("ChartSummaryColumn")) {
								ChartSummaryColumn newSummaryColumn = null;
								String tmpVal;
								if((tmpVal = BaseUtils.getAttrValue(tmpColumnElem, "name")) != null) {
									newSummaryColumn = new ChartSummaryColumn(tmpVal);
								}
								if((tmpVal = BaseUtils.getAttrValue(tmpColumnElem, "function")) != null) {
									try {
										newSummaryColumn.setFunction(DataXMLUtils.readXMLDataFunction(tmpVal));
	                                } catch (Exception exp) {
	                                    throw new RuntimeException(exp.getMessage(), exp);
	                                }
								}
								
								if(newSummaryColumn != null) {
									chartSummaryColumnList.add(newSummaryColumn);
								}
							}
						}
					}
				}
				else if("TableData".equals(name)){
					// A TableData element that yields null leaves the current table data as it is.
					TableData tableData = DataXMLUtils.readXMLTableData(tmpElem);
					if (tableData != null){
						this.setTableData(tableData);
					}
				}
			}
		}

		SortColumn[] onChangeColumnArray = new SortColumn[onChangeColumnList.size()];
		onChangeColumnList.toArray(onChangeColumnArray);
		// After reading, both arrays are non-null, and empty when the element had no matching
		// columns.
		this.setOnChangeColumnArray(onChangeColumnArray);

		ChartSummaryColumn[] chartSummaryColumnArray = new ChartSummaryColumn[chartSummaryColumnList.size()];
		chartSummaryColumnList.toArray(chartSummaryColumnArray);
		this.setChartSummaryColumnArray(chartSummaryColumnArray);
	}
	/**
	 * Write XML
	 * @param writer
	 */
	public void writeXML(PrintWriter writer) {
		
		writer.println("<" + XML_TAG + ">");
		
		// old_TableData takes precedence whenever it is non-null, and tableData is written only
		// when no earlier source was replaced.
		if(old_TableData != null){
			DataXMLUtils.writeXMLTableData(writer, old_TableData);
		}
		else if(tableData != null){
			DataXMLUtils.writeXMLTableData(writer, tableData);
		}
		
		if(onChangeColumnArray != null) {
			
			writer.println("<OnChangeColumnArray>");
			
			for(int i=0; i<onChangeColumnArray.length; i++) {
				// The column name goes through xmlAttrEncode. A column without a sort order gets
				// no SortOrder child and is read back with none set.
				writer.println("<SortColumn name=\"" + BaseXMLUtils.xmlAttrEncode(onChangeColumnArray[i].getName()) + "\">");
				if(onChangeColumnArray[i].getSortOrder() != null) {
					writer.println("<SortOrder order=\"" + onChangeColumnArray[i].getSortOrder().getOrder() + "\"" + " />");
				}
				writer.println("</SortColumn>");
			}
			
			writer.println("</OnChangeColumnArray>");
		}
		
		if(chartSummaryColumnArray != null) {
			writer.println("<ChartSummaryColumnArray>");
			
			for(int i=0; i<chartSummaryColumnArray.length; i++) {
				writer.print("<ChartSummaryColumn name=\"" + BaseXMLUtils.xmlAttrEncode(chartSummaryColumnArray[i].getName()) + "\"");
				
				if(chartSummaryColumnArray[i].getFunction() != null) {
					// Only the function's class name is stored, so readXML can restore the
					// function type but no other state held in the function object.
					writer.print(" function=\"" + chartSummaryColumnArray[i].getFunction().getClass().getName() + "\"");
				}
				
				writer.println(">");
				writer.println("</ChartSummaryColumn>");
			}

			writer.println("</ChartSummaryColumnArray>");
		}
		
		writer.println("</" + XML_TAG + ">");
	}

	/**
	 * Reset
	 */
	public void reset() {
		// Clears the source and both column arrays, leaving old_TableData as it was.
		this.tableData = null;
		this.onChangeColumnArray = null;
		this.chartSummaryColumnArray = null;
	}
	
	/**
	 * Clone
	 * @return Object
	 * @throws CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies the field references, so both table data references stay shared. Each
		// non-null column array is then replaced by a new array of cloned columns, so changing a
		// column in the copy leaves the original untouched.
		ChartDataDefinition newChartDataDefinition = (ChartDataDefinition)super.clone();
		
		if(getOnChangeColumnArray() != null) {
			SortColumn[] oldOnChangeColumnArray = getOnChangeColumnArray();
			SortColumn[] newOnChangeColumnArray = new SortColumn[oldOnChangeColumnArray.length];
			for(int i=0; i<newOnChangeColumnArray.length; i++) {
				newOnChangeColumnArray[i] = (SortColumn)oldOnChangeColumnArray[i].clone();
			}
			newChartDataDefinition.setOnChangeColumnArray(newOnChangeColumnArray);
		}

		if(getChartSummaryColumnArray() != null) {
			ChartSummaryColumn[] oldChartSummaryColumnArray = getChartSummaryColumnArray();
			ChartSummaryColumn[] newChartSummaryColumnArray = new ChartSummaryColumn[oldChartSummaryColumnArray.length];
			for(int i=0; i<newChartSummaryColumnArray.length; i++) {
				newChartSummaryColumnArray[i] = (ChartSummaryColumn)oldChartSummaryColumnArray[i].clone();
			}
			newChartDataDefinition.setChartSummaryColumnArray(newChartSummaryColumnArray);
		}
		
		return newChartDataDefinition;
	}
	
	
}
