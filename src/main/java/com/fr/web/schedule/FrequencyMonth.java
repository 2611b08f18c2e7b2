package com.fr.web.schedule;

import com.fr.base.BaseUtils;
import com.fr.base.Inter;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 按月定义时间，day分[1,31],hour为[0,23],Minute和Second为[0,59],目前不支持间隔的写法。
 * 
 */
public class FrequencyMonth extends AbstractFrequency {

	/**
	 * Fixed so serialized frequencies stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 9130613825318814556L;
	/**
	 * Day starts at 1, so the defaults fire at midnight on the 1st, giving "0 0 0 1 * ?".
	 */
	private int day = 1;
	private int hour = 0;
	private int minute = 0;
	private int second = 0;
	
	/**
	 * 定义天（[1,31]）。
	 * @return 天
	 */
	public int getDay() {
		return day;
	}

	/**
	 * 定义天（[1,31]）。
	 * @param day 天
	 */
	public void setDay(int day) {
		this.day = day;
	}

	/**
	 * 定义小时（[0,23]）。
	 * @return 小时
	 */
	public int getHour() {
		return hour;
	}

	/**
	 * 定义小时（[0,23]）。
	 * @param hour 小时
	 */
	public void setHour(int hour) {
		this.hour = hour;
	}

	/**
	 * 定义分钟（[0,59]）。
	 * @return 分钟
	 */
	public int getMinute() {
		return minute;
	}

	/**
	 * 定义分钟（[0,59]）。
	 * @param minute 分钟
	 */
	public void setMinute(int minute) {
		this.minute = minute;
	}

	/**
	 * 定义秒（[0,59]）。
	 * @return 秒
	 */
	public int getSecond() {
		return second;
	}

	/**
	 * 定义秒（[0,59]）。
	 * @param second 秒
	 */
	public void setSecond(int second) {
		this.second = second;
	}
	
	/**
	 * 
	 * @see com.fr.web.schedule.Frequency#getCronExpression()
	 */
	public String getCronExpression() {
		// Day-of-month is fixed, so day-of-week is "?". For example, day 15 at 6:00:00 gives "0 0
		// 6 15 * ?".
		return getSecond() + " " + getMinute() + " " + getHour() + " " + getDay() + " * ?";
	}
	
	public String getDisplayText() {
		return Inter.getLocText("Schedule-Monthly");
	}
	/**
	 * fetch info from the configuration element.
	 * @param elem the configuration element.
	 */
	public void readXML(Element elem) {
		// Only Attr children are read. A missing attribute keeps its current value, and a
		// non-numeric one throws NumberFormatException.
		NodeList nodeList = elem.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i ++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				Element tmpElem = (Element)node;
				String name = tmpElem.getTagName();
						
			    if("Attr".equals(name))	{
					String tmpVal = null;
			    	if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "day")) != null) {
			    		setDay(Integer.parseInt(tmpVal));
			    	}
			    	if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "hour")) != null) {
			    		setHour(Integer.parseInt(tmpVal));
			    	}
			    	if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "minute")) != null) {
			    		setMinute(Integer.parseInt(tmpVal));
			    	}
			    	if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "second")) != null) {
			    		setSecond(Integer.parseInt(tmpVal));
			    	}
				}
			}
		}
	}

	/**
	 * generate the configuration element.
	 * @param writer the output steam.
	 */
	public void writeXML(PrintWriter writer) {
		// Writes the same attribute names readXML reads, so the values round-trip.
		writer.println("<Attr day=\"" + day + "\"" 
				+ " hour=\"" + hour + "\"" 
				+ " minute=\"" + minute + "\"" 
				+ " second=\"" + second + "\" />");
	}
}
