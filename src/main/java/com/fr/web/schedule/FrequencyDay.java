/*
 * Describes a daily run time by hour, minute and second and turns it into a six-field cron
 * expression that fires every day. The three fields are persisted as attributes of a single Attr
 * element, which readXML parses back.
 */
package com.fr.web.schedule;

import com.fr.base.BaseUtils;
import com.fr.base.Inter;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 按天定义时间，hour分[0,23],minute和second分为[0,59]，目前不支持间隔的写法。
 * 
 *
 */
public class FrequencyDay extends AbstractFrequency {

	private static final long serialVersionUID = -3142831723193246323L;
	/**
	 * The setters do not check the documented ranges, so out-of-range values reach the cron string
	 * unchanged.
	 */
	private int hour = 0;
	private int minute = 0;
	private int second = 0;
	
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
		// For hour 8, minute 30 and second 0 this yields "0 30 8 * * ?", firing at 08:30:00 every
		// day; day-of-week is "?" because day-of-month is already "*".
		return getSecond() + " " + getMinute() + " " + getHour() + " * * ?";
	}
	
	public String getDisplayText() {
		return Inter.getLocText("Schedule-Daily");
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
						
			    // Only Attr children are read, and a later Attr overrides an earlier one. A
			    // missing attribute keeps the current value, and a non-numeric one makes
			    // Integer.parseInt throw NumberFormatException.
			    if("Attr".equals(name))	{
					String tmpVal = null;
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
		writer.println("<Attr hour=\"" + hour + "\"" 
				+ " minute=\"" + minute + "\"" 
				+ " second=\"" + second + "\" />");
	}
}
