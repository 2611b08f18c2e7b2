/*
 * Describes how a report cell binds to one column of a named data set. It holds the column, an
 * optional filter condition, a record grouper that splits rows into groups, sort settings, an
 * optional record-count selection and a result formula. readXML rebuilds these from child
 * elements, and writeXML emits them in a form readXML accepts, leaving out defaults. clone gives
 * the copy its own column, condition, grouper and select count, and toString renders a short
 * label.
 */
package com.fr.report.cellElement.core;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;
import com.fr.data.condition.Condition;
import com.fr.data.core.DataUtils;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.io.xml.ReportXMLUtils;

import java.io.PrintWriter;
import java.util.Comparator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DSColumn implements XMLable {
	private String dsName;
	private TableDataColumn column;
	private boolean reselect = false;
	private Condition condition;
	private RecordGrouper grouper;
	private int order = 0;
	private String sortFormula = null;
	/**
	 * writeXML emits this only when it implements XMLable, so a comparator of another kind is not
	 * written to the XML.
	 */
	private Comparator sortComparator = null;
	private SelectCount selectCount = null;
	private String result = null;

	public String getDSName() {
		return this.dsName;
	}

	public void setDSName(String dsName) {
		this.dsName = dsName;
	}

	public String getColumnName() {
		return TableDataColumn.getColumnName(this.column);
	}

	public void setColumnName(String columnName) {
		this.column = TableDataColumn.createColumn(columnName);
	}

	public TableDataColumn getColumn() {
		return this.column;
	}

	public void setColumn(TableDataColumn column) {
		this.column = column;
	}

	public Condition getCondition() {
		return this.condition;
	}

	public void setCondition(Condition liteCondition) {
		this.condition = liteCondition;
	}

	public RecordGrouper getGrouper() {
		// Created lazily so callers always get a grouper; a new FunctionGrouper starts in
		// GROUPING_MODE.
		if (grouper == null) {
			grouper = new FunctionGrouper();
		}
		return grouper;
	}

	public void setGrouper(RecordGrouper grouper) {
		this.grouper = grouper;
	}

	public int getOrder() {
		return this.order;
	}

	public void setOrder(int sort) {
		this.order = sort;
	}

	public String getSortFormula() {
		return this.sortFormula;
	}

	public void setSortFormula(String sortFormula) {
		this.sortFormula = sortFormula;
	}

	public Comparator getSortComparator() {
		return this.sortComparator;
	}

	public void setSortComparator(Comparator sortComparator) {
		this.sortComparator = sortComparator;
	}

	public boolean isReselect() {
		return this.reselect;
	}

	public void setReselect(boolean reselect) {
		this.reselect = reselect;
	}
	
	public SelectCount getSelectCount() {
		return this.selectCount;
	}
	
	public void setSelectCount(SelectCount selectCount) {
		this.selectCount = selectCount;
	}

	public String getResult() {
		return this.result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String toString() {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append(dsName).append('.');
		if (reselect) {
			sbuf.append("(R)");
		}
		// Reads the grouper field directly rather than getGrouper, so a null grouper falls to the
		// G(...) label, as does a FunctionGrouper in GROUPING_MODE or CONTINUUM_MODE. Example:
		// dsName ds1, reselect true and a list-mode FunctionGrouper give ds1.(R)S(<column>).
		if (grouper instanceof FunctionGrouper
				&& ((FunctionGrouper) grouper).getDivideMode() == FunctionGrouper.LIST_MODE) {
			sbuf.append("S(").append(column).append(")");
		} else if (grouper instanceof MonoGrouper) {
			sbuf.append("S(").append(column).append(")");
		} else if (grouper instanceof SummaryGrouper) {
			sbuf.append(DataUtils.getFunctionDisplayName(((SummaryGrouper) grouper).getFunction())).append("(").append(column)
					.append(")");
		} else if (grouper instanceof IndexGrouper) {
			sbuf.append(column);
		} else {
			sbuf.append("G").append("(").append(column).append(")");
		}
		return sbuf.toString();
	}

	public Object clone() throws CloneNotSupportedException {
		// super.clone copies every field by reference, including sortComparator and the strings;
		// the nested objects below are then replaced by their own clones.
		DSColumn c = (DSColumn) super.clone();
		if (this.column != null) {
			c.column = (TableDataColumn) this.column.clone();
		}
		if (this.condition != null) {
			c.condition = (Condition) this.condition.clone();
		}
		if (this.grouper != null) {
			c.grouper = (RecordGrouper) this.grouper.clone();
		}
		if (this.selectCount != null) {
			c.selectCount = (SelectCount) this.selectCount.clone();
		}
		return c;
	}

	/**
	 * 读取XML.
	 * 
	 * @param element
	 *            XML元素.
	 */
	public void readXML(Element element){
		// Each recognised child overwrites its fields, so when two elements set the same thing the
		// later one wins. Condition and LineJoinConditions both set the condition, and Complex,
		// RG, GC and SpecifiedGroupAttr all set the grouper. Unknown elements are ignored, and
		// fields without an element keep their current values.
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				Element tmpElem = (Element) node;
				String tmpName = tmpElem.getNodeName();
				String tmpVal = null;
				if ("Attributes".equals(tmpName)) {
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "dbName")) != null) {
						// Attributes读取dsName.
						setDSName(tmpVal);
					}
					// dsName is checked after dbName, so if both attributes are present dsName
					// wins.
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "dsName")) != null) {
						// Attributes读取dsName.
						setDSName(tmpVal);
					}
					// The column comes from the same Attributes element, matching writeXML, which
					// writes the column attributes into that tag.
					column = TableDataColumn.readXML(tmpElem);
				} else if ("Condition".equals(tmpName)) {
					condition = DataXMLUtils.readXMLCondition(tmpElem);
				} else if (tmpName.equals("Complex")) {
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "order")) != null) {
						this.setOrder(Integer.parseInt(tmpVal));
					}
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "reselect")) != null) {
						this.setReselect(tmpVal.equalsIgnoreCase("true"));
					}
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "type")) != null) {
						// 1 gives a grouping-mode FunctionGrouper, 2 a list-mode one and 3 a
						// SummaryGrouper; any other number leaves the grouper unchanged.
						switch (Integer.parseInt(tmpVal)) {
						case 1:
							this.setGrouper(new FunctionGrouper());
							break;
						case 2:
							FunctionGrouper f = new FunctionGrouper();
							f.setDivideMode(FunctionGrouper.LIST_MODE);
							this.setGrouper(f);
							break;
						case 3:
							this.setGrouper(new SummaryGrouper());
							break;
						}
					}
					// Read after type, so a function attribute replaces whatever type chose with a
					// SummaryGrouper using that function.
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "function")) != null) {
						SummaryGrouper g = new SummaryGrouper();
						g.setFunction(DataXMLUtils.readXMLDataFunction(tmpVal));
						this.setGrouper(g);
					}
				} else if ("Result".equals(tmpName)) {
					this.result = BaseUtils.getElementValue(tmpElem);
				} else if ("SortFormula".equals(tmpName)) {
					this.sortFormula = BaseUtils.getElementValue(tmpElem);
					// When the element has no text value, the formula comes from an Object or O
					// child instead. A Formula gives its content, anything else gives its string
					// form, and the last such child wins.
					if (sortFormula == null) {
						NodeList tmpNodeList = tmpElem.getChildNodes();
						for (int ti = 0; ti < tmpNodeList.getLength(); ti++) {
							node = tmpNodeList.item(ti);
							if (node instanceof Element) {
								tmpElem = (Element) node;
								tmpName = tmpElem.getNodeName();
								if ("Object".equals(tmpName) || "O".equals(tmpName)) {
									Object obj = ReportXMLUtils.readObject(tmpElem);
									if (obj instanceof Formula) {
										sortFormula = ((Formula) obj).getContent();
									} else {
										sortFormula = obj + "";
									}
								}
							}
						}
					}
				} else if ("Comparator".equals(tmpName)) {
					sortComparator = DataXMLUtils.readXMLComparator(tmpElem);
				} else if ("SelectCount".equals(tmpName)) {
					selectCount = new SelectCount();
					selectCount.readXML(tmpElem);
				} else if ("RG".equals(tmpName)) {
					this.grouper = ReportXMLUtils.readXMLRecordGrouper(tmpElem);
				} else if ("Object".equals(tmpName) || "O".equals(tmpName)) {
					// 这是旧的结构
					this.result = ((Formula) ReportXMLUtils.readObject(tmpElem)).getContent();
				} else if (tmpName.equals("LineJoinConditions")) {
					this.condition = DataXMLUtils.readOldLineJionConditionListToLiteCondition(tmpElem);
				} else if ("GC".equals(tmpName)) {
					// 这是旧的结构
					this.setGrouper(ReportXMLUtils.readXMLRecordGrouper(tmpElem));
				} else if ("SpecifiedGroupAttr".equals(tmpName)) {
					// 这是旧的结构
					this.setGrouper(ReportXMLUtils.readXMLRecordGrouper(tmpElem));
				}
			}
		}
		// 默认的grouper
		if (this.grouper == null) {
			// Guarantees a grouper after reading, so a document without one groups like the
			// getGrouper default.
			this.grouper = new FunctionGrouper();
		}
	}

	/**
	 * 写入XML.
	 * 
	 * @param writer
	 *            XML写入器.
	 */
	public void writeXML(PrintWriter writer){
		// The tag is left open so TableDataColumn.writeXML can append the column's attributes to
		// it before it is closed.
		writer.print("<Attributes dsName=\"" + BaseXMLUtils.xmlAttrEncode(getDSName()) + "\"");
		TableDataColumn.writeXML(writer, column);
		writer.println(" />");
		// 保存condition
		DataXMLUtils.writeXMLCondition(writer, condition);
		StringBuffer sb = new StringBuffer();
		// Complex is emitted only when order is non-zero or reselect is true, since readXML's
		// defaults already give 0 and false. Example: order 2 with reselect false writes <Complex
		// order="2" />.
		if (this.getOrder() != 0) {
			sb.append(" order=\"").append(this.getOrder()).append("\"");
		}
		if (this.isReselect()) {
			sb.append(" reselect=\"true\"");
		}
		if (sb.toString().length() > 0) {
			writer.print("<Complex");
			writer.print(sb);
			writer.println(" />");
		}

		if (grouper != null) {
			ReportXMLUtils.writeXMLRecordGrouper(writer, grouper);
		}
		// An empty formula is treated like null and not written.
		if (this.sortFormula != null && this.sortFormula.length() > 0) {
			writer.print("<SortFormula><![CDATA[" + this.sortFormula + "]]></SortFormula>");
		}

		// write XMLable comparator.
		if (this.sortComparator instanceof XMLable) {
			DataXMLUtils.writeXMLComparator(writer, sortComparator);
		}
		// 如果有选择的记录集条数，保存它.
		if (this.selectCount != null) {
			selectCount.writeXML(writer);
		}
		if (this.result != null) {
			writer.print("<Result><![CDATA[" + this.result + "]]></Result>");
		}
	}
}
