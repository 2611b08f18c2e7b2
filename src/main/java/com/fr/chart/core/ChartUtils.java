/*
 * Static helpers for chart rendering: measuring and drawing text in an optionally bordered, scaled
 * box, drawing gradient-shaded bars and cylinders, choosing legend labels, fetching a chart's
 * table data, and expanding cell-reference strings into lists of cells. The methods keep no state
 * of their own. The drawing methods change the caller's Graphics2D directly. getTextDimension pads
 * each side by one more than the border line size that paintText insets its text by. The paintText
 * overloads all funnel into the two-scale version, and convertStringToColumnRow hands each
 * comma-separated piece to dealStringWithOutComma.
 */
package com.fr.chart.core;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.core.BaseCoreConstants;
import com.fr.base.core.GraphHelper;
import com.fr.chart.Chart;
import com.fr.chart.ChartDescriptor;
import com.fr.chart.style.ChartStyle;
import com.fr.chart.style.PieChartStyle;
import com.fr.data.ChartData;
import com.fr.data.DatasourceManager;
import com.fr.data.TableData;
import com.fr.data.core.DataUtils;
import com.fr.data.core.define.ChartDataDefinition;
import com.fr.data.impl.NameTableData;
import com.fr.util.Utils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.Dimension2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class ChartUtils {

	/**
	 * Rebuilds the double from its raw sign, exponent and mantissa bits as sign * mantissa *
	 * 2^(exponent - 1075). For 1.0 the exponent field is 1023 and the mantissa gets the implicit
	 * bit 2^52, so 2^52 * 2^-52 gives back 1.0.
	 */
	public static double fixDoubleValue(double oldDoubleValue) {
		// 同java.lang.Double的longBitsToDouble(long bits)静态方法,注释解说
		long bits = Double.doubleToRawLongBits(oldDoubleValue);
		int s = ((bits >> 63) == 0) ? 1 : -1;
		int e = (int) ((bits >> 52) & 0x7ffL);
		// A zero exponent field marks a subnormal, which has no implicit leading bit, so its
		// stored mantissa is shifted left instead of having bit 52 set.
		long m = (e == 0) ? (bits & 0xfffffffffffffL) << 1 : (bits & 0xfffffffffffffL) | 0x10000000000000L;
		return s * m * Math.pow(2, e - 1075);
	}

	/**
	 * 获取列表中的真实对象.
	 * 
	 * @param index
	 *            列表下标/索引
	 * @param objArray
	 *            对象列表
	 * @return 获取下标对应的对象
	 */
	public static Object getObject(int index, Object[] objArray) {
		if ((objArray != null) && (objArray.length > 0)) {
			// Wraps the index so palettes shorter than the data repeat: index 7 over 3 entries
			// picks entry 1. Java's % keeps the sign, so the index must not be negative.
			int newIdx = index % objArray.length;
			return objArray[newIdx];
		} else
			return null;
	}

	/**
	 * 根据字符串,坐标轴字体,判断字符串显示出来的大小.
	 * 
	 * @param text
	 *            字符串
	 * @param frFont
	 *            文字字体
	 * @param isVerticalText
	 *            是否垂直显示字符串
	 * @param rotation
	 *            表示字符串旋转角度
	 * @param borderStyle
	 *            是否给空间加上边框
	 * @return 字符串绘画需要的大小
	 */
	@SuppressWarnings("static-access")
	public static Dimension2D getTextDimension(String text, FRFont frFont, int isVerticalText, int rotation,
			int borderStyle) {
		if (text != null && text.length() > 0) {
			Dimension2D stringDimension;
			// Vertical text is laid out one character per line. The string is measured rotated 90
			// degrees, then the measured height divided by the character count becomes the column
			// width, and the measured width times the count becomes the column height.
			if (isVerticalText == 1) {
				stringDimension = GraphHelper.stringDimension(text, frFont, 90, BaseCoreConstants.DEFAULT_FRC);
				int textLength = text.length();
				stringDimension.setSize(stringDimension.getHeight() / textLength, stringDimension.getWidth() * textLength);
			} else {
				stringDimension = GraphHelper.stringDimension(text, frFont, rotation, BaseCoreConstants.DEFAULT_FRC);
			}
			// Pads both axes by (border size + 1) * 2, so a border of size 1 adds 4 to the width
			// and 4 to the height.
			int borderLineSize = GraphHelper.getLineStyleSize(borderStyle);
			stringDimension.setSize(stringDimension.getWidth() + (borderLineSize + 1) * 2, stringDimension.getHeight()
					+ (borderLineSize + 1) * 2);
			return stringDimension;
		}
		// Null or empty text takes no space and gets no border padding.
		return new Dimension(0, 0);
	}

	/**
	 * 绘制旋转文字.
	 * 
	 * @param g
	 *            Graphics画笔
	 * @param textBounds
	 *            文字所在的矩形区域
	 * @param text
	 *            字符
	 * @param frFont
	 *            字体
	 * @param isVerticalText
	 *            是否垂直显示字符
	 * @param rot
	 *            旋转角度
	 */
	public static void paintText(java.awt.Graphics2D g, java.awt.geom.Rectangle2D textBounds, String text,
			com.fr.base.background.Background background, com.fr.base.FRFont frFont, int isVerticalText, int rot,
			int borderStyle, java.awt.Color borderColor) {
		// Draws at natural size by passing a scale of 1.
		paintText(g, textBounds, text, background, frFont, isVerticalText, rot, borderStyle, borderColor, 1);
	}

	/**
	 * 绘制旋转文字.
	 * 
	 * @param g
	 *            Graphics画笔
	 * @param textBounds
	 *            文字所在的矩形区域
	 * @param text
	 *            字符
	 * @param frFont
	 *            字体
	 * @param isVerticalText
	 *            是否垂直显示字符
	 * @param rot
	 *            旋转角度
	 */
	public static void paintText(java.awt.Graphics2D g, java.awt.geom.Rectangle2D textBounds, String text,
			com.fr.base.background.Background background, com.fr.base.FRFont frFont, int isVerticalText, int rot,
			int borderStyle, java.awt.Color borderColor, double scale) {
		paintText(g, textBounds, text, background, frFont, isVerticalText, rot, borderStyle, borderColor, scale, scale);
	}

	/**
	 * 绘制旋转文字.
	 * 
	 * @param g
	 *            Graphics画笔
	 * @param textBounds
	 *            文字所在的矩形区域
	 * @param text
	 *            字符
	 * @param frFont
	 *            字体
	 * @param isVerticalText
	 *            是否垂直显示字符
	 * @param rot
	 *            旋转角度
	 */
	public static void paintText(java.awt.Graphics2D g, java.awt.geom.Rectangle2D textBounds, String text,
			com.fr.base.background.Background background, com.fr.base.FRFont frFont, int isVerticalText, int rot,
			int borderStyle, java.awt.Color borderColor, double sx, double sy) {
		if (text != null && text.length() > 0) {
			Graphics2D g2d = g;
			// Scales textBounds about its own centre. For example, x 10, width 100 and sx 0.5 give
			// x = 10 + 50 - 25 = 35 and width 50.
			Rectangle2D textArea = new Rectangle2D.Double(textBounds.getX()  + textBounds.getWidth() / 2.0 - textBounds.getWidth() / 2.0 * sx, textBounds.getY() + textBounds.getHeight() / 2.0 - textBounds.getHeight() / 2.0 * sy, textBounds.getWidth() * sx, textBounds.getHeight() * sy);

			// Clip, paint, font and stroke are saved here and restored at the end, because all
			// drawing below happens in the caller's Graphics2D.
			Shape oldClip = g2d.getClip();
			g2d.clip(textArea);
			g2d.translate(textArea.getX(), textArea.getY());
			Stroke oldStroke = g2d.getStroke();
			Paint oldPaint = g2d.getPaint();
			Font oldFont = g2d.getFont();

			if (background != null) {
				background.paint(g2d, new Rectangle2D.Double(0, 0, textArea.getWidth(), textArea.getHeight()));
			}

			int borderLineSize = GraphHelper.getLineStyleSize(borderStyle);
			// The border is drawn before scaling, in unscaled local units. The clip is then
			// narrowed inside the border so that text cannot paint over it.
			if (borderStyle != 0) {
				g2d.setPaint(borderColor);
				GraphHelper.drawRect(g2d, 0, 0, textArea.getWidth() - borderLineSize, textArea.getHeight()
						- borderLineSize, borderStyle);
				g2d.clip(new Rectangle2D.Double(borderLineSize, borderLineSize, textArea.getWidth() - borderLineSize * 2,
						textArea.getHeight() - borderLineSize * 2));
			}
			g2d.setFont(frFont);
			g2d.setPaint(frFont.getForeground());

			// Scaling is applied last, so text offsets and the rotation centre below are in
			// unscaled textBounds units.
			g2d.scale(sx, sy);
			// Rotation applies only to horizontal text. Vertical text always stacks upright
			// characters. The rotated string is centred on the middle of the box.
			if (rot != 0 && isVerticalText == 0) {
				GraphHelper.drawRotatedString(g2d, text, textBounds.getWidth() / 2.0, textBounds.getHeight() / 2.0, -rot);
			} else {
				FontMetrics fontMetrics = g2d.getFontMetrics();
				int fontAscent = fontMetrics.getAscent();
				if (isVerticalText == 1) {
					// The buffer holds one character at a time. Character i is drawn with its
					// baseline at (border + ascent) * (i + 1).
					StringBuffer tmpBuffer = new StringBuffer();
					for (int i = 0; i < text.length(); i++) {
						char tmpChar = text.charAt(i);
						tmpBuffer.append(tmpChar);
						GraphHelper.drawString(g2d, tmpBuffer.toString(), borderLineSize, (borderLineSize + fontAscent)
								* (i + 1));
						tmpBuffer.delete(0, 1);
					}
				} else {
					GraphHelper.drawString(g2d, text, borderLineSize, borderLineSize + fontAscent);
				}
			}

			g2d.setFont(oldFont);
			g2d.setPaint(oldPaint);
			g2d.setStroke(oldStroke);
			// The scale is undone before the translate and the clip. The saved clip is then set
			// back under the original transform, so it lands where it came from.
			g2d.scale(1/sx, 1/sy);

			g2d.translate(-textArea.getX(), -textArea.getY());
			g2d.setClip(oldClip);
		}
	}

	/**
	 * 计算Series的Label.
	 * 
	 * @param chartData
	 *            图表数据
	 * @param chartDescriptor
	 *            图表描述器
	 * @return series标题名称
	 */
	public static Object[] caculateLegendLabelArray(ChartData chartData, ChartDescriptor chartDescriptor) {
		ChartStyle tmpChartStyle = chartDescriptor.getChartStyle();
		Object[] legendLabelArray;
		// Pie charts label their legend by category, one entry per slice. Every other style labels
		// it by series.
		if (tmpChartStyle instanceof PieChartStyle) {
			legendLabelArray = new Object[chartData.getCategoryLabelCount()];
			for (int i = 0; i < chartData.getCategoryLabelCount(); i++) {
				legendLabelArray[i] = chartData.getCategoryLabel(i);
			}
		} else {
			legendLabelArray = new Object[chartData.getSeriesCount()];
			for (int i = 0; i < chartData.getSeriesCount(); i++) {
				legendLabelArray[i] = chartData.getSeriesLabel(i);
			}
		}
		return legendLabelArray;
	}

	/**
	 * 画三维柱形.
	 * 
	 * @param g2d
	 *            画笔
	 * @param x
	 *            坐标x
	 * @param y
	 *            坐标y
	 * @param width
	 *            宽度
	 * @param height
	 *            高度
	 * @param color
	 *            颜色
	 */
	public static void draw3DRectangle(Graphics2D g2d, double x, double y, double width, double height, Color color,
			boolean transparency, boolean isHorizontal) {
		// A null colour falls back to the first chart palette colour. The same rule applies in the
		// other 3D methods.
		if(color == null) {
			color = ChartCoreConstants.CHART_COLOR_ARRAY[0];
		}
		Color hlColor = color.brighter();
		
		// Horizontal bars shade across the height: the top third fades from the colour to its
		// brighter tint, and the lower two thirds fade back. A height of 90 gives bands 0 to 30
		// and 30 to 90.
		if(isHorizontal) {
			// The transparent case leaves g2d at 0.7 alpha after return.
			if (transparency) {
				// 上
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7F));
				g2d.setPaint(new GradientPaint((float) x, (float) y, color, (float) x, (float) (y + height / 3.0), hlColor));
				GraphHelper.fillRect(g2d, x, y, width, height / 3.0);
				// 下
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7F));
				g2d.setPaint(new GradientPaint((float) x, (float) (y + height / 3.0), hlColor, (float) x, (float) (y + height), color));
				GraphHelper.fillRect(g2d, x, y + height / 3.0, width, 2.0 * height / 3.0);
			} else {
				// 上
				g2d.setPaint(new GradientPaint((float) x, (float) y, color, (float) x, (float) (y + height / 3.0 + 1), hlColor));
				GraphHelper.fillRect(g2d, x, y, width, height / 3.0 + 1);
				// 下
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
				g2d.setPaint(new GradientPaint((float) x, (float) (y + height / 3.0), hlColor, (float) x, (float) (y + height), color));
				GraphHelper.fillRect(g2d, x, y + height / 3.0, width, 2.0 * height / 3.0);
			}
		} else {
			if (transparency) {
				// 左
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7F));
				g2d.setPaint(new GradientPaint((float) x, (float) y, color, (float) (x + width / 3), (float) y, hlColor));
				GraphHelper.fillRect(g2d, x, y, width / 3, height);
				// 右
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7F));
				g2d.setPaint(new GradientPaint((float) (x + width / 3), (float) y, hlColor, (float) (x + width), (float) y, color));
				GraphHelper.fillRect(g2d, x + width / 3, y, 2.0 * width / 3, height);
			} else {
				// 左
				g2d.setPaint(new GradientPaint((float) x, (float) y, color, (float) (x + width / 3 + 1), (float) y, hlColor));
				GraphHelper.fillRect(g2d, x, y, width / 3 + 1, height);
				// 右
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
				g2d.setPaint(new GradientPaint((float) (x + width / 3), (float) y, hlColor, (float) (x + width), (float) y, color));
				GraphHelper.fillRect(g2d, x + width / 3, y, 2.0 * width / 3, height);
			}
		}
	}

	public static void draw3DEllipse(Graphics2D g2d, double x, double y, double width, double height, Color color,
			boolean isTransparency, boolean isHorizontal) {
		if (color == null) {
			color = ChartCoreConstants.CHART_COLOR_ARRAY[0];
		}
		color.brighter();
		
		Rectangle2D rect = new Rectangle2D.Double(x, y + height / 2, width, height / 2);
		Area rectArea = new Area(rect);
		Ellipse2D ellipse = new Ellipse2D.Double(x,	y, width, height);
		Area ellipseArea = new Area(ellipse);
		ellipseArea.intersect(rectArea);
	
		// Only vertical mode paints anything: with isHorizontal true, nothing is drawn.
		if(!isHorizontal) {
			if (!isTransparency) {
				g2d.setPaint(color);
				g2d.fill(new Ellipse2D.Double(x, y, width, height));
				
			} else {
				g2d.setPaint(color);
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7F));
				g2d.fill(new Ellipse2D.Double(x, y, width, height));
			}
		}
	}
	
	/**
	 * 画三维的柱子.
	 * 
	 * @param g2d
	 *            画笔
	 * @param x
	 *            二维的坐标x
	 * @param y
	 *            二维的坐标y
	 * @param width
	 *            二维的宽度
	 * @param height
	 *            二维的高度
	 * @param color
	 *            二维色彩
	 */
	public static void draw3DCylinder(Graphics2D g2d, double x, double y, double width, double height, Color color,
			boolean isTransparency, boolean isHorizontal) {
		if (color == null) {
			color = ChartCoreConstants.CHART_COLOR_ARRAY[0];
		}
		// The bottom cap is centred on the bar's bottom edge and is width / 4 tall. For width 40
		// it spans y + height - 5 to y + height + 5. It is drawn first, so the body hides its
		// upper half.
		draw3DEllipse(g2d, x, y + height - width / 8.0, width, width / 4.0, color, false, isHorizontal);
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
		// The body is always drawn opaque, whatever isTransparency is.
		draw3DRectangle(g2d, x, y, width, height, color, false, isHorizontal);
		g2d.setPaint(color);
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
		// The top cap is drawn last, centred on the top edge, so it sits over the body.
		g2d.fill(new Ellipse2D.Double(x, y - width / 8.0, width, width / 4.0));
	}

	/**
	 * 返回当前图形的TableData.
	 * 
	 * @param chart
	 *            图表
	 * @return 图表默认的TableData
	 */
	public static TableData getTableDataOfChart(Chart chart) {
		// Returns null for charts that are not ChartPainter, and also for definitions that are not
		// ChartDataDefinition.
		if (!(chart instanceof ChartPainter)) {
			return null;
		}
		ChartPainter chartPainter = (ChartPainter) chart;
		TableData tableData = null;
		if (chartPainter.getDefinition() instanceof ChartDataDefinition) {
			tableData = ((ChartDataDefinition) chartPainter.getDefinition()).getTableData();
		}

		if (tableData != null) {
			// A named table data is swapped for a fresh clone from the datasource manager and
			// written back into the definition. If cloning throws, the warning is logged and the
			// definition keeps its table data.
			if (tableData instanceof NameTableData) {
				DatasourceManager datasourceManager = FRContext.getDatasourceManager();

				TableData clonedTableData = null;
				try {
					clonedTableData = DataUtils.getClonedTableData(datasourceManager, ((NameTableData) tableData)
							.getName());
					((ChartDataDefinition) chartPainter.getDefinition()).setTableData(clonedTableData);
				} catch (Exception e) {
					FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
				}
				// If cloning threw, this returns null even though the definition still holds the
				// named table data.
				return clonedTableData;
			}
			return tableData;
		}
		return tableData;
	}

	/**
	 * 将传入的String转为ColumnRow数组.
	 * 
	 * @param string
	 *            String
	 * @return ColumnRow数组
	 */
	public static ColumnRow[] convertStringToColumnRow(String string) {
		// Null or blank input gives an empty array, never null.
		if (string == null || string.trim().length() == 0) {
			return new ColumnRow[0];
		}
		List list = new ArrayList();
		// Each comma-separated piece adds its cells to one shared list. A cell that appears in
		// several pieces is kept once, at its first position.
		String[] strArraySplitComma = Utils.splitString(string.trim(), ',');
		if (strArraySplitComma != null && strArraySplitComma.length > 0) {
			for (int i = 0; i < strArraySplitComma.length; i++) {
				dealStringWithOutComma(list, strArraySplitComma[i]);
			}
		}
		return (ColumnRow[]) list.toArray(new ColumnRow[list.size()]);
	}

	/**
	 * Expands one comma-free piece into cells and appends the ones not yet in the list.
	 */
	private static void dealStringWithOutComma(List tmpList, String string) {
		String[] strArraySplitColon = string.trim().split(":");
		// A colon range may list more than two endpoints. The expanded rectangle is the bounding
		// box of all the endpoints that parse to a real column and row. Endpoints with a column or
		// row of -1 are ignored.
		if (strArraySplitColon != null && strArraySplitColon.length > 1) {
			int columnBegin = -1;
			int columnEnd = -1;
			int rowBegin = -1;
			int rowEnd = -1;
			for (int i = 0; i < strArraySplitColon.length; i++) {
				ColumnRow tmpColumnRow = BaseUtils.convertCellStringToColumnRow(strArraySplitColon[i].trim());
				if (tmpColumnRow.getColumn() != -1 && tmpColumnRow.getRow() != -1) {
					if (columnBegin == -1) {
						columnBegin = tmpColumnRow.getColumn();
						columnEnd = tmpColumnRow.getColumn();
						rowBegin = tmpColumnRow.getRow();
						rowEnd = tmpColumnRow.getRow();
					} else {
						columnBegin = Math.min(columnBegin, tmpColumnRow.getColumn());
						columnEnd = Math.max(columnEnd, tmpColumnRow.getColumn());
						rowBegin = Math.min(rowBegin, tmpColumnRow.getRow());
						rowEnd = Math.max(rowEnd, tmpColumnRow.getRow());
					}
				}

			}
			// Cells are added row by row, and left to right within each row. Corners at columns 0
			// to 1 and rows 0 to 1 yield (0,0), (1,0), (0,1), (1,1).
			for (int tmpRow = rowBegin; tmpRow <= rowEnd; tmpRow++) {
				for (int tmpColumn = columnBegin; tmpColumn <= columnEnd; tmpColumn++) {
					ColumnRow tmpColumnRow = ColumnRow.valueOf(tmpColumn, tmpRow);
					if (!tmpList.contains(tmpColumnRow)) {
						tmpList.add(tmpList.size(), tmpColumnRow);
					}
				}
			}
		} else {
			// A single cell is added without the -1 check that the range branch applies.
			ColumnRow tmpColumnRow = BaseUtils.convertCellStringToColumnRow(string.trim());
			if (!tmpList.contains(tmpColumnRow)) {
				tmpList.add(tmpList.size(), tmpColumnRow);
			}
		}
	}

}
