package com.fr.web.schedule;

import com.fr.base.XMLable;

import java.io.Serializable;

/**
 * 计算任务运行频率。
 *
 */
public interface Frequency extends Serializable, Cloneable, XMLable {
	
	/**
	 * 得到运行频率的cron表达式，字段依次为：Second   Minute  Hour   Day-of-Month   Month Day-of-Week	
	 * @return 运行频率的Cron表达式
	 */
	public String getCronExpression();
	/**
	 * 得到运行频率
	 * @return 运行频率的显示文本
	 */
	public String getDisplayText();
	
}
