/*
 * Describes a weekly run time: a day of week numbered 1 for Sunday through 7 for Saturday, plus
 * hour, minute and second. These are rendered as a six-field cron expression and saved as
 * attributes of one Attr element.
 */
package com.fr.web.schedule;

import com.fr.base.BaseUtils;
import com.fr.base.Inter;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 按周定义时间，DayOfWeek分为[1,7]hour为[0,23],minute和second为[0,59]。目前不支持间隔的写法。
 * 
 *
 */
public class FrequencyWeek extends AbstractFrequency {

	private static final long serialVersionUID = -3370447951284224187L;
	/**
	 * Defaults to 1, which getCronExpression maps to SUN.
	 */
	private int dayOfWeek = 1;
	private int hour = 0;
	private int minute = 0;
	private int second = 0;

	/**
	 * 定义周几（[1,7]）。
	 * @return 周几
	 */
	public int getDayOfWeek() {
		return dayOfWeek;
	}

	/**
	 * 定义周几（[1,7]）。
	 * @param week 周几
	 */
	public void setDayOfWeek(int week) {
		this.dayOfWeek = week;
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
		String dayOfWeek = "";
		// The number becomes a day name: 1 through 6 map to SUN through FRI, and every other
		// value, including 7, 0 or 8, falls through to SAT.
		if(getDayOfWeek() == 1) dayOfWeek = "SUN";
		else if (getDayOfWeek() == 2) dayOfWeek = "MON";
		else if (getDayOfWeek() == 3) dayOfWeek = "TUE";
		else if (this.dayOfWeek == 4) dayOfWeek = "WED";
		else if (getDayOfWeek() == 5) dayOfWeek = "THU";
		else if (this.dayOfWeek == 6) dayOfWeek = "FRI";
		else dayOfWeek = "SAT";
		// Day-of-month is "?" because day-of-week is set. For dayOfWeek 2, hour 9, minute 15 and
		// second 0 the result is "0 15 9 ? * MON".
		return getSecond() + " " + getMinute() + " " + getHour() + " ? * " + dayOfWeek; 
	}
	
	public String getDisplayText() {
		return Inter.getLocText("Schedule-Weekly");
	}
	
	/**
	 * fetch info from the configuration element.
	 * @param elem the configuration element.
	 */
	public void readXML(Element elem) {
		NodeList nodeList = elem.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i ++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				Element tmpElem = (Element)node;
				String name = tmpElem.getTagName();
						
			    // A missing attribute keeps its current value, and no range is checked. A
			    // non-numeric value throws NumberFormatException out of readXML after any earlier
			    // fields have already been set.
			    if("Attr".equals(name))	{
					String tmpVal = null;
			    	if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "dayOfWeek")) != null) {
			    		setDayOfWeek(Integer.parseInt(tmpVal));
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
		// dayOfWeek is written as its number, not the day name, so readXML can parse it back with
		// Integer.parseInt.
		writer.println("<Attr dayOfWeek=\"" + dayOfWeek + "\"" 
				+ " hour=\"" + hour + "\"" 
				+ " minute=\"" + minute + "\"" 
				+ " second=\"" + second + "\" />");
	}
}
