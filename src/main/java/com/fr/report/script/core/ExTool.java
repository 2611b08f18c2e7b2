package com.fr.report.script.core;

import com.fr.report.script.core.parser.ColumnRowRange;

/**
 * 扩展公式时改写单元格区域的工具. Stored on the calculator under TAG; ColumnRowRange.exString
 * hands itself to it and uses the text it gives back (the expanded cells) in place of the range.
 */
public interface ExTool {
	/**
	 * 计算器属性的键
	 */
	public static final Object TAG = new Object();

	/**
	 * @param columnRow_range 原公式中的单元格区域
	 * @return 扩展之后代替该区域的文本
	 */
	public String ex(ColumnRowRange columnRow_range);
}
