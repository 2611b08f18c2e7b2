package com.fr.chart.style;

import com.fr.base.FRFont;
import com.fr.base.background.Background;

import java.awt.Color;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.Format;

import org.w3c.dom.Element;

/**
 * 该接口定义所有风格类必须实现的方法。
 */
public interface ChartStyle extends Cloneable, Serializable {
	/**
	 * 是否显示值。
	 * @return boolean 是否显示值。
	 */
	public boolean isShowValues();

	/**
	 * 是否显示值。
	 * @param v 是否显示值。
	 */
	public void setShowValues(boolean v);

	/**
	 * 获取值显示格式。
	 * @return 返回值显示格式。
	 */
	public Format getValuesFormat();

	/**
	 * 设置值显示格式。
	 * @param fmt 值显示格式。
	 */
	public void setValuesFormat(Format fmt);

	/**
	 * 获取值的背景风格。
	 * @return 返回值的背景风格。
	 */
	public Background getValuesBackground();

	/**
	 * 设置值的背景风格。
	 * @param v 值的背景风格。
	 */
	public void setValuesBackground(Background v);

	/**
	 * 获取值的字体风格。
	 * @return 返回值的字体风格。
	 */
	public FRFont getValuesFRFont();

	/**
	 * 设置值的字体风格。
	 * @param v 值的字体风格。
	 */
	public void setValuesFRFont(FRFont v) ;

	/**
	 * 值的文本显示方向。
	 * @return 返回值的文本显示方向。
	 */
	public int getIsVerticalText();

	/**
	 * 值的文本显示方向。
	 * @param a 值的文本显示方向。
	 */
	public void setIsVerticalText(int a);

	/**
	 * 返回值的旋转角度。
	 * @return 值的旋转角度。
	 */
	public int getValuesRotation();

	/**
	 * 设置值的旋转角度。
	 * @param v 值的旋转角度。
	 */
	public void setValuesRotation(int v);

	/**
	 * 值的边框风格。
	 * @return 值的边框风格。
	 */
	public int getValuesBorderStyle();

	/**
	 * 值的边框风格。
	 * @param v 值的边框风格。
	 */
	public void setValuesBorderStyle(int v);

	/**
	 * 值的边框颜色。
	 * @return 值的边框颜色。
	 */
	public Color getValuesBorderColor();

	/**
	 * 值的边框颜色。
	 * @param v 值的边框颜色。
	 */
	public void setValuesBorderColor(Color v);

	/**
	 * 返回绘图区背景风格。
	 * @return 绘图区背景风格。
	 */
	public Background getPlotBackground();

	/**
	 * 设置绘图区背景风格。
	 * @param b 绘图区背景风格。
	 */
	public void setPlotBackground(Background b);

	/**
	 * 绘图区边框风格。
	 * @return  绘图区边框风格。
	 */
	public int getPlotBorderLineStyle();

	/**
	 * 设置 绘图区边框风格。
	 * @param i 绘图区边框风格。
	 */
	public void setPlotBorderLineStyle(int i);

	/**
	 * 绘图区边框颜色。
	 * @return 绘图区边框颜色。
	 */
	public Color getPlotBorderLineColor();

	/**
	 * 设置绘图区边框颜色。
	 * @param c 绘图区边框颜色。
	 */
	public void setPlotBorderLineColor(Color c);

	/**
	 * 是否需要浅色填充。
	 * @return 是否需要浅色填充。
	 */
	public boolean shownShallow();

	/**
	 * 是否需要浅色填充。
	 * @param s  是否需要浅色填充。
	 */
	public void setShownShallow(boolean s);

	/**
	 * 克隆。
	 * @return 克隆对象。
	 * @throws CloneNotSupportedException 克隆错误。
	 */
	public Object clone() throws CloneNotSupportedException;

	/**
	 * 从流中读入对象。
	 * @param ele XMLTag 输入流。
	 */
	public void readXML(Element ele);

	/**
	 * 输出到流中。
	 * @param writer XML 输出流writer。
	 */
	public void writeXML(PrintWriter writer);

}
