/*
 * Stores four from/to index ranges, each in its own FT object: repeated header rows, repeated
 * footer rows, repeated header columns and repeated footer columns; -1 marks an end that is not
 * set. Getters and setters read or change one end of one range. readXML and writeXML map each
 * range to a child element HR, FR, HC or FC with optional F and T attributes. Only non-negative
 * ends are written, and only attributes present are read, so an end that is not set keeps whatever
 * value the reader already holds. clone copies each FT so the copy's ranges are independent.
 */
package com.fr.report;

import com.fr.base.BaseUtils;
import com.fr.base.core.FT;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/******************************************************************
 * <B>报表页面属性</B>
 */
public class ReportPageAttr implements Serializable, Cloneable {
	private static final long serialVersionUID = -4674402126987186258L;
	private FT repeatHeaderRowFT = new FT(-1, -1);//设置的重复的头
	private FT repeatFooterRowFT = new FT(-1, -1);//设置的重复的尾
	/**
	 * Column ranges use the same -1 default as the row ranges.
	 */
	private FT repeatHeaderColumnFT = new FT(-1, -1);
	private FT repeatFooterColumnFT = new FT(-1, -1);

	/**
	 * 取行的重复表头从
	 */
	public int getRepeatHeaderRowFrom() {
		return repeatHeaderRowFT.getFrom();
	}

	/**
	 * 设置行的重复表头从
	 */
	public void setRepeatHeaderRowFrom(int repeatHeaderRowFrom) {
		// Each setter changes one end only; nothing here checks that from is not greater than to
		// or that values are non-negative.
		repeatHeaderRowFT.setFrom(repeatHeaderRowFrom);
	}

	/**
	 * 取行的重复表头到
	 */
	public int getRepeatHeaderRowTo() {
		return repeatHeaderRowFT.getTo();
	}

	/**
	 * 设置行的重复表头到
	 */
	public void setRepeatHeaderRowTo(int repeatHearerRoTo) {
		repeatHeaderRowFT.setTo(repeatHearerRoTo);
	}

	/**
	 * 取行的重复表尾从
	 */
	public int getRepeatFooterRowFrom() {
		return repeatFooterRowFT.getFrom();
	}

	/**
	 * 设置行的重复表尾从
	 */
	public void setRepeatFooterRowFrom(int repeatFooterRowFrom) {
		repeatFooterRowFT.setFrom(repeatFooterRowFrom);
	}

	/**
	 * 取行的重复表尾到
	 */
	public int getRepeatFooterRowTo() {
		return repeatFooterRowFT.getTo();
	}

	/**
	 * 设置行的重复表尾到
	 */
	public void setRepeatFooterRowTo(int repeatFooterRowTo) {
		repeatFooterRowFT.setTo(repeatFooterRowTo);
	}

	/**
	 * 取列的重复表头从
	 */
	public int getRepeatHeaderColumnFrom() {
		return repeatHeaderColumnFT.getFrom();
	}

	/**
	 * 设置列的重复表头从
	 */
	public void setRepeatHeaderColumnFrom(int repeatHeaderColumnFrom) {
		repeatHeaderColumnFT.setFrom(repeatHeaderColumnFrom);
	}

	/**
	 * 取列的重复表头到
	 */
	public int getRepeatHeaderColumnTo() {
		return repeatHeaderColumnFT.getTo();
	}

	/**
	 * 设置列的重复表头到
	 */
	public void setRepeatHeaderColumnTo(int repeatHeaderColumnTo) {
		repeatHeaderColumnFT.setTo(repeatHeaderColumnTo);
	}

	/**
	 * 取列的重复表尾从
	 */
	public int getRepeatFooterColumnFrom() {
		return repeatFooterColumnFT.getFrom();
	}

	/**
	 * 设置列的重复表尾从
	 */
	public void setRepeatFooterColumnFrom(int repeatFooterColumnFrom) {
		repeatFooterColumnFT.setFrom(repeatFooterColumnFrom);
	}

	/**
	 * 取列的重复表尾到
	 */
	public int getRepeatFooterColumnTo() {
		return repeatFooterColumnFT.getTo();
	}

	/**
	 * 设置列的重复表尾到
	 */
	public void setRepeatFooterColumnTo(int repeatFooterColumnTo) {
		repeatFooterColumnFT.setTo(repeatFooterColumnTo);
	}

	/**
	 * 输入XML
	 */
	public void readXML(Element element) {
		// Only direct children are visited; text nodes and element names other than the four tags
		// are skipped. When getAttrValue returns null, that end is left unchanged. A non-numeric
		// value makes Integer.parseInt throw NumberFormatException, and any ranges read before it
		// stay set.
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				Element tmpElem = (Element) node;
				String name = tmpElem.getNodeName();
				if ("HR".equals(name)) {//Repeat Header Row
					String tmpVal;

					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "F")) != null) {
						setRepeatHeaderRowFrom(Integer.parseInt(tmpVal));
					}

					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "T")) != null) {
						setRepeatHeaderRowTo(Integer.parseInt(tmpVal));
					}
				} else if ("FR".equals(name)) {//Repeat Footer Row
					String tmpVal;

					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "F")) != null) {
						setRepeatFooterRowFrom(Integer.parseInt(tmpVal));
					}

					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "T")) != null) {
						setRepeatFooterRowTo(Integer.parseInt(tmpVal));
					}
				} else if ("HC".equals(name)) {
					String tmpVal;

					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "F")) != null) {
						setRepeatHeaderColumnFrom(Integer.parseInt(tmpVal));
					}

					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "T")) != null) {
						setRepeatHeaderColumnTo(Integer.parseInt(tmpVal));
					}
				} else if ("FC".equals(name)) {
					String tmpVal;

					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "F")) != null) {
						setRepeatFooterColumnFrom(Integer.parseInt(tmpVal));
					}

					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "T")) != null) {
						setRepeatFooterColumnTo(Integer.parseInt(tmpVal));
					}
				}
			}
		}
	}

	/**
	 * 输出XML
	 */
	public void writeXML(PrintWriter writer) {
		// Each range becomes one empty element carrying only its non-negative ends; for example,
		// from 2 and to -1 give <HR F="2" />, and a range with both ends negative writes nothing.
		// The output has no line breaks, and any enclosing element is left to the caller.
		StringBuffer sb = new StringBuffer();
		//Row Header
		if (repeatHeaderRowFT.getFrom() >= 0) {
			sb.append(" F=\"").append(repeatHeaderRowFT.getFrom()).append("\"");
		}
		if (repeatHeaderRowFT.getTo() >= 0) {
			sb.append(" T=\"").append(repeatHeaderRowFT.getTo()).append("\"");
		}
		if (sb.length() > 0) {
			writer.write("<HR" + sb + " />");
		}
		//Row Footer
		sb = new StringBuffer();
		if (repeatFooterRowFT.getFrom() >= 0) {
			sb.append(" F=\"").append(repeatFooterRowFT.getFrom()).append("\"");
		}
		if (repeatFooterRowFT.getTo() >= 0) {
			sb.append(" T=\"").append(repeatFooterRowFT.getTo()).append("\"");
		}
		if (sb.length() > 0) {
			writer.write("<FR" + sb + " />");
		}
		//Column Header
		sb = new StringBuffer();
		if (repeatHeaderColumnFT.getFrom() >= 0) {
			sb.append(" F=\"").append(repeatHeaderColumnFT.getFrom()).append("\"");
		}
		if (repeatHeaderColumnFT.getTo() >= 0) {
			sb.append(" T=\"").append(repeatHeaderColumnFT.getTo()).append("\"");
		}
		if (sb.length() > 0) {
			writer.write("<HC" + sb + " />");
		}
		//Column Footer
		sb = new StringBuffer();
		if (repeatFooterColumnFT.getFrom() >= 0) {
			sb.append(" F=\"").append(repeatFooterColumnFT.getFrom()).append("\"");
		}
		if (repeatFooterColumnFT.getTo() >= 0) {
			sb.append(" T=\"").append(repeatFooterColumnFT.getTo()).append("\"");
		}
		if (sb.length() > 0) {
			writer.write("<FC" + sb + " />");
		}
	}

	/**
	 * clone
	 */
	public Object clone() throws CloneNotSupportedException {
		// super.clone alone would leave both objects sharing the same FT instances, so a setter
		// called on one would change the other.
		ReportPageAttr newReportPageAttr = (ReportPageAttr) super.clone();

		//重新克隆FT对象
		newReportPageAttr.repeatHeaderRowFT = (FT) repeatHeaderRowFT.clone();
		newReportPageAttr.repeatFooterRowFT = (FT) repeatFooterRowFT.clone();
		newReportPageAttr.repeatHeaderColumnFT = (FT) repeatHeaderColumnFT.clone();
		newReportPageAttr.repeatFooterColumnFT = (FT) repeatFooterColumnFT.clone();

		return newReportPageAttr;
	}
}
