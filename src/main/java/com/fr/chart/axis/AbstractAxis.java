/*
 * Base class for chart axes. It holds an axis's style settings (title, line colour, label font and
 * rotation, staggering, tick-mark style, wanted label count) and the layout and drawing logic
 * shared by the four axis positions. getMaxSpace and getTitleSpace measure how much room the axis
 * needs across its length. paint draws the line, ticks, a chosen subset of labels and the title
 * into given bounds. Tick and label positions come either from equal slots or from PlotUtils
 * working on data values. readXML and writeXML store the settings as attributes and child elements
 * with matching names, and clone deep-copies the title, font and format.
 */
package com.fr.chart.axis;

import com.fr.base.BaseUtils;
import com.fr.base.DefaultValues;
import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.list.IntList;
import com.fr.chart.Title;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.plot.PlotUtils;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 坐标轴 ,通用的
 *
 */
public abstract class AbstractAxis implements Axis {
	//标题
	private Title title = new Title();
	//////	轴线样式
	//坐标轴线的颜色，
	private Color axisLineColor = Color.black;
	//坐标轴是否显示刻度标签
	private boolean labelVisible = true;
	//坐标轴标签文字样式
	private FRFont labelFont;
	//坐标轴标签文字是否竖排
	private int isVerticalText = 0;
	///标签文字方向
	private int textDirection = 0;
	///标签文字旋转角度
	private int labelRotation = 0;
	//坐标轴标签的显示格式
	private Format lableFormat = null;
	//坐标轴刻度显示的方式
	private int tickMarkType = 1;
	/**
	 * Pixel sizes used both when reserving space in getMaxSpace and getTitleSpace and when placing
	 * parts in paint; TICKMARK_LENGTH is how far each tick extends from the axis line.
	 */
	public static final int LINE_SIZE = 1;
	public static final int LINE_LABEL_GAP = 4;
	public static final int LABEL_TITLE_GAP = 1;
	public static final int TICKMARK_LENGTH = 4;

	//坐标轴文字是否错开显示
	private boolean isStagger = false;

	/**
	 * Number of labels to draw. It is read by refreshPaintedLabelNum, where -1 (and any value
	 * outside 1..label count) means draw every label. writeXML omits the count while it is -1.
	 */
	private int labelNumber = -1;

	/**
	 * The label font starts as a copy of the context's default font at construction time; the
	 * title starts as a fresh Title, so neither is null until a setter or readXML replaces it.
	 */
	protected AbstractAxis() {
		DefaultValues defaultValues = FRContext.getDefaultValues();
		labelFont = defaultValues.getFRFont();
	}

	public Title getTitle() {
		return title;
	}

	public void setTitle(Title title) {
		this.title = title;
	}

	public void setLabelNumber(int number) {
		labelNumber = number;
	}

	public int getLabelNumber() {
		return labelNumber;
	}

	public Color getAxisLineColor() {
		return axisLineColor;
	}

	public void setAxisLineColor(Color axisLineColor) {
		this.axisLineColor = axisLineColor;
	}

	public boolean isLabelVisible() {
		return labelVisible;
	}

	public void setLabelVisible(boolean labelVisible) {
		this.labelVisible = labelVisible;
	}

	public FRFont getLabelFont() {
		return labelFont;
	}

	public void setLabelFont(FRFont labelFont) {
		this.labelFont = labelFont;
	}

	public void setIsVerticalText(int isVerticalText) {
		this.isVerticalText = isVerticalText;
	}

	public int getIsVerticalText() {
		return this.isVerticalText;
	}

	public void setTextDirection(int textDirection) {
		this.textDirection = textDirection;
	}

	public int getTextDirection() {
		return textDirection;
	}

	public int getLabelRotation() {
		return labelRotation;
	}

	public void setLabelRotation(int labelRotation) {
		this.labelRotation = labelRotation;
	}

	public Format getLabelFormat() {
		return lableFormat;
	}

	public void setLabelFormat(Format lableFormat) {
		this.lableFormat = lableFormat;
	}

	public int getTickMarkType() {
		return tickMarkType;
	}

	public void setTickMarkType(int tickMarkType) {
		this.tickMarkType = tickMarkType;
	}

	public void setIsStagger(boolean isStagger) {
		this.isStagger = isStagger;
	}

	public boolean isStagger() {
		return isStagger;
	}

	/**
	 * Hooks whose values are passed to PlotUtils.caculateAxisPosition when positions come from
	 * data; subclasses override them to supply a fixed minimum and maximum, and these defaults
	 * report none.
	 */
	protected boolean hasCustomMMValue() {
		return false;
	}

	protected double getMinValue() {
		return 0.0D;
	}

	protected double getMaxValue() {
		return 0.0D;
	}

	/**
	 * Returns 0 when there is no title text. Positions 1 and 3 (horizontal axes) need the title's
	 * height plus LABEL_TITLE_GAP; positions 2 and 4 (vertical axes) need its width plus the gap.
	 * Any other position returns 0.
	 */
	public double getTitleSpace(int position) {
		if (this.getTitle() == null || this.getTitle().getText() == null || this.getTitle().getText().length() <= 0) {
			return 0.0D;
		}
		switch (position) {
			case 1:
			case 3: {
				return ChartUtils.getTextDimension(this.title.getText(), this.title.getFRFont(),
						this.title.getIsVerticalText(), this.title.getRotation(), this.title.getBorderStyle()).getHeight()
						+ LABEL_TITLE_GAP;
			}
			case 2:
			case 4: {
				return ChartUtils.getTextDimension(title.getText(), title.getFRFont(), title.getIsVerticalText(),
						title.getRotation(), title.getBorderStyle()).getWidth()
						+ LABEL_TITLE_GAP;
			}
		}
		return 0.0D;
	}

	/**
	 * 获得坐标轴的显示占用的空间(垂直于坐标轴方向)
	 * @param position 坐标轴位置
	 * @param axisLabelList 坐标轴数据(一般是字符串)
	 * @param isIncludeTitle 坐标轴的空间是否包括标题的空间
	 * @return 坐标轴的显示占用的空间
	 */
	public double getMaxSpace(int position, List axisLabelList, boolean isIncludeTitle) {
		// The size is built up from three parts: the tallest or widest label, then the title, then
		// the axis line. Example, horizontal, staggered, labels 12 and 14 high, title 16 high: 14
		// × 1.5 = 21, plus 4 gives 25, plus 17 gives 42, plus 1 gives 43.
		double maxSpace = 0.0D;
		switch (position) {
			case 1:
			case 3: {
				//坐标轴刻度标签显示需要的空间
				if (isLabelVisible()) {
					// Each label is turned into text with "" + item, so a null entry is measured
					// as the text "null"; the widest or tallest one sets the size.
					for (int i = 0; i < axisLabelList.size(); i++) {
						maxSpace = Math.max(ChartUtils.getTextDimension("" + axisLabelList.get(i), getLabelFont(),
								getIsVerticalText(), getLabelRotation(), 0).getHeight(), maxSpace);
					}
					// Staggered labels alternate between two rows, so the label band is made half
					// as deep again as one row.
					if (isStagger) {
						maxSpace = maxSpace * 1.5;
					}
					maxSpace += LINE_LABEL_GAP;
				}

				//坐标轴标题显示需要的空间
				if (getTitle() != null && getTitle().getText() != null && getTitle().getText().length() > 0 && isIncludeTitle) {
					// The title is added only when the caller asks for it; paint calls with false
					// to get the label band alone.
					maxSpace += ChartUtils.getTextDimension(title.getText(), title.getFRFont(), title.getIsVerticalText(),
							title.getRotation(), title.getBorderStyle()).getHeight()
							+ LABEL_TITLE_GAP;
				}
				break;
			}
			case 2:
			case 4: {
				//坐标轴刻度标签显示需要的空间
				if (isLabelVisible()) {
					for (int i = 0; i < axisLabelList.size(); i++) {
						maxSpace = Math.max(ChartUtils.getTextDimension("" + axisLabelList.get(i), getLabelFont(),
								getIsVerticalText(), getLabelRotation(), 0).getWidth(), maxSpace);
					}
					if (isStagger) {
						maxSpace = maxSpace * 1.5;
					}
					maxSpace += LINE_LABEL_GAP;
				}

				//坐标轴标题显示需要的空间
				if (getTitle() != null && getTitle().getText() != null && getTitle().getText().length() > 0 && isIncludeTitle) {
					maxSpace += ChartUtils.getTextDimension(this.title.getText(), this.title.getFRFont(),
							this.title.getIsVerticalText(), this.title.getRotation(), this.title.getBorderStyle()).getWidth()
							+ LABEL_TITLE_GAP;
				}
				break;
			}
		}

		// Added even when labels are hidden and there is no title, so an unknown position or an
		// empty axis still reports 1.
		maxSpace += LINE_SIZE;
		return maxSpace;
	}

	/**
	 * 绘制坐标轴
	 * @param g 画笔
	 * @param availableBounds 可以显示坐标轴的空间，包括标题和标示符号
	 * @param position 坐标轴显示的位置
	 * @param axisLabelList 坐标轴标签对象（一般是字符串），包括X、Y、Z3个轴上的
	 * @param isOnlyLineAreaType 是否是线图或面积图，只有线图或面积图可以从数据的最小值开始绘制坐标
	 */
	public void paint(Graphics2D g, Rectangle2D availableBounds, int position, List axisLabelList,
					  boolean isOnlyLineAreaType) {
		// Shortcut for a flat axis: no 3D offset and no second line for negative values.
		paint(g, availableBounds, position, axisLabelList, isOnlyLineAreaType, false, 0.0D);

	}

	/**
	 * 绘制坐标轴
	 * @param g 画笔
	 * @param availableBounds 可以显示坐标轴的空间，包括标题和标示符号
	 * @param position 坐标轴显示的位置
	 * @param axisLabelList 坐标轴标签对象（一般是字符串），包括X、Y、Z3个轴上的
	 * @param isStartFromZero 是否是线图或面积图，只有线图或面积图可以从数据的最小值开始绘制坐标
	 * @param is3D 是否为3D坐标
	 * @param addOffsetX 平面和3D的切换的偏移量
	 */
	public void paint(Graphics2D g, Rectangle2D availableBounds, int position,
					  List axisLabelList, boolean isStartFromZero, boolean is3D, double addOffsetX) {
		// Shortcut that keeps the 3D offset but sets no negative-value line.
		paint(g, availableBounds, position, axisLabelList, isStartFromZero, is3D, addOffsetX, false, 0.0D);
	}

	/**
	 * 绘制坐标轴
	 * @param g 画笔
	 * @param availableBounds 可以显示坐标轴的空间，包括标题和标示符号
	 * @param position 坐标轴显示的位置
	 * @param axisLabelList 坐标轴标签对象（一般是字符串），包括X、Y、Z3个轴上的
	 * @param isStartFromZero 是否是线图或面积图，只有线图或面积图可以从数据的最小值开始绘制坐标
	 * @param is3D 是否为3D坐标
	 * @param addOffsetX 平面和3D的切换的偏移量
	 * @param hasAnyMinusValue Y坐标的数据中是否有负值
	 * @param minusValue 如果Y坐标的数据中有负值，那么负值所占的空间大小
	 */
	public void paint(Graphics2D g, Rectangle2D availableBounds, int position,
					  List axisLabelList, boolean isStartFromZero, boolean is3D, double addOffsetX, boolean hasAnyMinusValue, double minusValue) {

		//如果坐标轴可以绘制的空间没有,那么就不显示
		if (availableBounds.getWidth() <= 0.0D || availableBounds.getHeight() <= 0.0D) {
			// Nothing is drawn and no graphics copy is made when either side of the bounds is zero
			// or negative.
			return;
		}

		// The offset and negative-value space only matter in the matching mode; zeroing them here
		// lets every drawing call below add them unconditionally.
		if (!is3D) {
			addOffsetX = 0.0D;
		}

		if (!hasAnyMinusValue) {
			minusValue = 0.0D;
		}

		//标签缩放的参考尺寸
		int normalSize = 120;
		//如果错行显示
		double maxSpace = 0.0D;
		// These steps undo getMaxSpace's scaling to get roughly one label row, which staggered odd
		// labels are pushed by half of. Example, staggered with labels 10 high: 10 × 1.5 + 4 + 1 =
		// 20, minus 4 gives 16, divided by 1.5 gives about 10.7, so the offset is about 5.3.
		maxSpace = getMaxSpace(position, axisLabelList, false);
		maxSpace -= LINE_LABEL_GAP;
		maxSpace /= 1.5;

		// All drawing goes to a copy, so the translation and colour changes below never reach the
		// caller's Graphics; the copy is disposed at the end.
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.translate(availableBounds.getX(), availableBounds.getY());

		double[] tickMarkPointArray, labelPointArray;

		List axisPaintList = new ArrayList();

		// Each case places the axis line on the edge of the bounds that faces the plot. Case 3
		// uses the top edge with labels below and the title at the bottom. Case 2 uses the right
		// edge with labels left and the title at the left. Case 1 uses the bottom edge with labels
		// above and the title at the top. Case 4 uses the left edge with labels right and the
		// title at the right.
		switch (position) {
			case 3: {
				g2d.setColor(getAxisLineColor());
				// In 3D mode the whole axis shifts left and down by addOffsetX. With negative
				// values, a second parallel line is drawn minusValue further down.
				GraphHelper.drawLine(g2d, 0.0D - addOffsetX, addOffsetX, availableBounds.getWidth() - addOffsetX, addOffsetX);
				if (hasAnyMinusValue) {
					GraphHelper.drawLine(g2d, 0.0D - addOffsetX, addOffsetX + minusValue, availableBounds.getWidth() - addOffsetX, addOffsetX + minusValue);
				}
				if (axisLabelList.size() > 0) {
					//是否从轴绝对零点开始绘制
					if (isStartFromZero) {
						//axisPaintList 在该函数中被 改变
						PlotUtils.caculateAxisPosition(position, axisLabelList, axisPaintList, availableBounds.getWidth(),
								true, hasCustomMMValue(), getMinValue(), getMaxValue());
						// After PlotUtils has put one Double position per label into
						// axisPaintList, the label list is passed to reverseAxisLabelList. The
						// vertical cases 2 and 4 do not make this call.
						PlotUtils.reverseAxisLabelList(axisLabelList);
						tickMarkPointArray = new double[axisLabelList.size()];
						labelPointArray = new double[axisLabelList.size()];
						for (int i = 0; i < axisLabelList.size(); i++) {
							tickMarkPointArray[i] = ((Double) axisPaintList.get(i)).doubleValue();
							labelPointArray[i] = tickMarkPointArray[i];
						}
					} else {
						// Without data positions each label gets an equal slot. Ticks mark the
						// slot borders, so there is one more tick than labels, and labels sit at
						// slot centres. Example, width 300 and 3 labels: ticks at 0, 100, 200, 300
						// and labels at 50, 150, 250.
						tickMarkPointArray = new double[axisLabelList.size() + 1];
						labelPointArray = new double[axisLabelList.size()];
						double space = availableBounds.getWidth() / axisLabelList.size();
						double halfSpace = space / 2.0D;
						for (int i = 0; i < labelPointArray.length; i++) {
							tickMarkPointArray[i] = space * i;
							labelPointArray[i] = space * i + halfSpace;
						}
						// The last border is set to the exact width rather than space × n.
						tickMarkPointArray[tickMarkPointArray.length - 1] = availableBounds.getWidth();
					}
					//绘制刻度线
					if (getTickMarkType() == 1
							|| getTickMarkType() == 3) {
						// Tick type 1 draws ticks on the side away from the labels, type 2 on the
						// label side, and type 3 draws both. This loop starts at index 1, so the
						// tick at the first position is not drawn on this side.
						for (int i = 1; i < tickMarkPointArray.length; i++) {
							GraphHelper.drawLine(g2d, tickMarkPointArray[i] - addOffsetX, -TICKMARK_LENGTH + addOffsetX, tickMarkPointArray[i] - addOffsetX, addOffsetX);
							if (hasAnyMinusValue) {
								GraphHelper.drawLine(g2d, tickMarkPointArray[i] - addOffsetX, -TICKMARK_LENGTH + addOffsetX + minusValue, tickMarkPointArray[i] - addOffsetX, addOffsetX + minusValue);
							}
						}
					}
					// Label-side ticks for types 2 and 3. With negative values, the tick on the
					// second line spans from above that line to below it.
					if (getTickMarkType() == 2
							|| getTickMarkType() == 3) {
						for (int i = 0; i < tickMarkPointArray.length; i++) {
							GraphHelper.drawLine(g2d, tickMarkPointArray[i] - addOffsetX, addOffsetX, tickMarkPointArray[i] - addOffsetX, TICKMARK_LENGTH + addOffsetX);
							if (hasAnyMinusValue) {
								GraphHelper.drawLine(g2d, tickMarkPointArray[i] - addOffsetX, -TICKMARK_LENGTH + addOffsetX + minusValue, tickMarkPointArray[i] - addOffsetX, TICKMARK_LENGTH + addOffsetX + minusValue);
							}
						}
					}

					//绘制标签
					if (isLabelVisible()) {
						g2d.setFont(getLabelFont());
						g2d.setColor(getLabelFont().getForeground());
						//获得需要绘制的所有标签的编号
						IntList neededNumList = new IntList();
						// Fills neededNumList with the indexes of the labels to draw, based on
						// labelNumber.
						refreshPaintedLabelNum(axisLabelList, neededNumList, labelPointArray.length);
						String tmpLabel;
						int i = 0;
						for (int j = 0; j < neededNumList.size(); j++) {
							i = neededNumList.get(j);
							// This case converts with "" + item; the other cases cast each item to
							// String, so they need String entries.
							tmpLabel = "" + axisLabelList.get(i);
							Dimension2D tmpStringDimension = ChartUtils.getTextDimension(tmpLabel, getLabelFont(), getIsVerticalText(), getLabelRotation(), 0);
							//如果是错行显示
							double scal = Math.min(Math.sqrt(availableBounds.getWidth() / normalSize), 1.0D);
							// Labels are centred on their point, truncated to a whole pixel, and
							// start 4 pixels below the line (the same value as LINE_LABEL_GAP).
							// Odd-indexed labels of a staggered axis drop a further half row.
							if (isStagger && (i % 2 == 1)) {
								ChartUtils.paintText(g2d, new Rectangle2D.Double((int) labelPointArray[i] - tmpStringDimension.getWidth() / 2.0D - addOffsetX, 4.0D + addOffsetX + minusValue + maxSpace / 2.0D, tmpStringDimension.getWidth(), tmpStringDimension.getHeight()), tmpLabel, null, getLabelFont(), getIsVerticalText(), getLabelRotation(), 0, null, scal);
							} else {
								ChartUtils.paintText(g2d, new Rectangle2D.Double((int) labelPointArray[i] - tmpStringDimension.getWidth() / 2.0D - addOffsetX, 4.0D + addOffsetX + minusValue, tmpStringDimension.getWidth(), tmpStringDimension.getHeight()), tmpLabel, null, getLabelFont(), getIsVerticalText(), getLabelRotation(), 0, null, scal);
							}
						}
					}
				}
				//paint the title of axis
				if (getTitle() != null && getTitle().getText() != null && getTitle().getText().length() > 0) {
					Dimension2D titleAvailableDimension = ChartUtils.getTextDimension(this.title.getText(),
							this.title.getFRFont(), this.title.getIsVerticalText(),
							this.title.getRotation(), title.getBorderStyle());
					// The title is centred horizontally along the bottom of the bounds and scaled
					// like the labels.
					double scal = Math.min(1.0, Math.sqrt(availableBounds.getWidth() / normalSize));
					ChartUtils.paintText(g2d,
							new Rectangle2D.Double((availableBounds.getWidth() - titleAvailableDimension.getWidth()) / 2.0,
									availableBounds.getHeight() - titleAvailableDimension.getHeight() - LABEL_TITLE_GAP + addOffsetX,
									titleAvailableDimension.getWidth(), titleAvailableDimension.getHeight()),
							this.title.getText(), this.title.getBackground(), this.title.getFRFont(),
							this.title.getIsVerticalText(), this.title.getRotation(), this.title.getBorderStyle(),
							this.title.getBorderColor(), scal);
				}

				break;
			}
			case 2: {
				g2d.setColor(getAxisLineColor());
				// The vertical axis runs down the right edge. Its 3D shift moves it left and down,
				// and the negative-value line sits minusValue further left.
				GraphHelper.drawLine(g2d, availableBounds.getWidth() - addOffsetX, addOffsetX, availableBounds.getWidth() - addOffsetX, availableBounds.getHeight() + addOffsetX);
				if (hasAnyMinusValue) {
					GraphHelper.drawLine(g2d, availableBounds.getWidth() - addOffsetX - minusValue, addOffsetX, availableBounds.getWidth() - addOffsetX - minusValue, availableBounds.getHeight() + addOffsetX);
				}
				if (axisLabelList.size() > 0) {
					if (isStartFromZero) {
						// Positions come from the data along the height, and the label list is
						// left in its order.
						PlotUtils.caculateAxisPosition(position, axisLabelList, axisPaintList, availableBounds.getHeight(), true, hasCustomMMValue(), getMinValue(), getMaxValue());

						tickMarkPointArray = new double[axisLabelList.size()];
						labelPointArray = new double[axisLabelList.size()];
						for (int i = 0; i < axisLabelList.size(); i++) {
							tickMarkPointArray[i] = ((Double) axisPaintList.get(i)).doubleValue();
							labelPointArray[i] = tickMarkPointArray[i];
						}
					} else {
						tickMarkPointArray = new double[axisLabelList.size() + 1];
						labelPointArray = new double[axisLabelList.size()];
						double space = availableBounds.getHeight() / axisLabelList.size();
						double halfSpace = space / 2.0D;
						for (int i = 0; i < labelPointArray.length; i++) {
							tickMarkPointArray[i] = space * i;
							labelPointArray[i] = space * i + halfSpace;
						}
						tickMarkPointArray[tickMarkPointArray.length - 1] = availableBounds.getHeight();
					}

					//绘制刻度线
					if (getTickMarkType() == 1
							|| getTickMarkType() == 3) {
						// Type 1 ticks point right, away from the labels. This loop stops before
						// the last position, so the tick at the bottom border is not drawn on this
						// side.
						for (int i = 0; i < tickMarkPointArray.length - 1; i++) {
							GraphHelper.drawLine(g2d, availableBounds.getWidth() - addOffsetX,
									tickMarkPointArray[i] + addOffsetX,
									availableBounds.getWidth() + TICKMARK_LENGTH - addOffsetX,
									tickMarkPointArray[i] + addOffsetX);
							if (hasAnyMinusValue) {
								GraphHelper.drawLine(g2d, availableBounds.getWidth() - addOffsetX - minusValue,
										tickMarkPointArray[i] + addOffsetX,
										availableBounds.getWidth() + TICKMARK_LENGTH - addOffsetX - minusValue,
										tickMarkPointArray[i] + addOffsetX);
							}
						}
					}
					if (getTickMarkType() == 2
							|| getTickMarkType() == 3) {
						// Type 2 ticks point left toward the labels and cover every position.
						for (int i = 0; i < tickMarkPointArray.length; i++) {
							GraphHelper.drawLine(g2d, availableBounds.getWidth() - addOffsetX,
									tickMarkPointArray[i] + addOffsetX,
									availableBounds.getWidth() - TICKMARK_LENGTH - addOffsetX,
									tickMarkPointArray[i] + addOffsetX);
							if (hasAnyMinusValue) {
								GraphHelper.drawLine(g2d, availableBounds.getWidth() - addOffsetX - minusValue,
										tickMarkPointArray[i] + addOffsetX,
										availableBounds.getWidth() - TICKMARK_LENGTH - addOffsetX - minusValue,
										tickMarkPointArray[i] + addOffsetX);
							}
						}
					}
					//绘制标签
					if (isLabelVisible()) {
						g2d.setFont(getLabelFont());
						g2d.setColor(getLabelFont().getForeground());
						String tmpLabel;

						//获得需要绘制的所有标签的编号
						IntList neededNumList = new IntList();
						refreshPaintedLabelNum(axisLabelList, neededNumList, labelPointArray.length);

						int i = 0;
						for (int j = 0; j < neededNumList.size(); j++) {
							i = neededNumList.get(j);
							tmpLabel = (String) axisLabelList.get(i);
							Dimension2D tmpStringDimension = ChartUtils.getTextDimension(tmpLabel, getLabelFont(), getIsVerticalText(), getLabelRotation(), 0);

							//如果是错行显示
							double scal = Math.min(Math.sqrt(availableBounds.getHeight() / normalSize), 1.0D);
							if (isStagger && (i % 2 == 1)) {

								// Labels are right-aligned to end 4 pixels left of the line, minus
								// minusValue, and vertically centred on their point. Odd-indexed
								// labels of a staggered axis move half a row further left.
								ChartUtils.paintText(g2d, new Rectangle2D.Double(availableBounds.getWidth() - minusValue - 4.0D - tmpStringDimension.getWidth() - addOffsetX - maxSpace / 2.0D, labelPointArray[i] - tmpStringDimension.getHeight() / 2.0D + addOffsetX, tmpStringDimension.getWidth(), tmpStringDimension.getHeight()), tmpLabel, null, getLabelFont(), getIsVerticalText(), getLabelRotation(), 0, null, scal);

							} else {
								ChartUtils.paintText(g2d, new Rectangle2D.Double(availableBounds.getWidth() - minusValue - 4.0D - tmpStringDimension.getWidth() - addOffsetX, labelPointArray[i] - tmpStringDimension.getHeight() / 2.0D + addOffsetX, tmpStringDimension.getWidth(), tmpStringDimension.getHeight()), tmpLabel, null, getLabelFont(), getIsVerticalText(), getLabelRotation(), 0, null, scal);
							}
						}
					}
				}
				//paint the title of axis
				if (getTitle() != null && getTitle().getText() != null && getTitle().getText().length() > 0) {
					Dimension2D titleAvailableDimension = ChartUtils.getTextDimension(this.title.getText(),
							this.title.getFRFont(), this.title.getIsVerticalText(),
							this.title.getRotation(), this.title.getBorderStyle());

					// The title sits at the left edge, vertically centred, and is scaled by the
					// axis height with the same rule as the labels.
					double scal = Math.min(1.0, Math.sqrt(availableBounds.getHeight() / normalSize));
					ChartUtils.paintText(g2d, new Rectangle2D.Double(0.0D - addOffsetX, (availableBounds.getHeight() - titleAvailableDimension.getHeight()) / 2.0D, titleAvailableDimension.getWidth(), titleAvailableDimension.getHeight()), this.title.getText(), this.title.getBackground(), this.title.getFRFont(), this.title.getIsVerticalText(), this.title.getRotation(), this.title.getBorderStyle(), this.title.getBorderColor(), scal);
				}
				break;
			}
			case 1: {
				g2d.setColor(this.getAxisLineColor());
				// This position ignores the 3D offset and the negative-value settings and draws
				// only at the bottom edge.
				GraphHelper.drawLine(g2d, 0.0D, availableBounds.getHeight(), availableBounds.getWidth(), availableBounds.getHeight());
				if (axisLabelList.size() > 0) {
					if (isStartFromZero) {

						// The height-derived positions are computed along the width, and the label
						// list is then passed to reverseAxisLabelList as in case 3.
						PlotUtils.caculateAxisPosition(position, axisLabelList, axisPaintList, availableBounds.getWidth(), true, hasCustomMMValue(), getMinValue(), getMaxValue());
						PlotUtils.reverseAxisLabelList(axisLabelList);
						tickMarkPointArray = new double[axisLabelList.size()];
						labelPointArray = new double[axisLabelList.size()];
						for (int i = 0; i < axisLabelList.size(); i++) {
							tickMarkPointArray[i] = ((Double) axisPaintList.get(i)).doubleValue();
							labelPointArray[i] = tickMarkPointArray[i];
						}
					} else {
						tickMarkPointArray = new double[axisLabelList.size() + 1];
						labelPointArray = new double[axisLabelList.size()];
						double space = availableBounds.getWidth() / axisLabelList.size();
						double halfSpace = space / 2.0D;
						for (int i = 0; i < labelPointArray.length; i++) {
							tickMarkPointArray[i] = space * i;
							labelPointArray[i] = space * i + halfSpace;
						}
						tickMarkPointArray[tickMarkPointArray.length - 1] = availableBounds.getWidth();
					}

					//绘制刻度线
					if (getTickMarkType() == 1
							|| getTickMarkType() == 3) {
						// Type 1 ticks point down, away from the labels, and cover every position
						// in this case.
						for (int i = 0; i < tickMarkPointArray.length; i++) {
							GraphHelper.drawLine(g2d, tickMarkPointArray[i], availableBounds.getHeight(), tickMarkPointArray[i], availableBounds.getHeight() + TICKMARK_LENGTH);
						}
					}
					// Type 2 ticks point up toward the labels.
					if (getTickMarkType() == 2 || getTickMarkType() == 3) {
						for (int i = 0; i < tickMarkPointArray.length; i++) {
							GraphHelper.drawLine(g2d, tickMarkPointArray[i], availableBounds.getHeight(), tickMarkPointArray[i], availableBounds.getHeight() - TICKMARK_LENGTH);
						}
					}

					//绘制标签
					if (isLabelVisible()) {
						g2d.setFont(getLabelFont());
						g2d.setColor(getLabelFont().getForeground());
						String tmpLabel;

						//获得需要绘制的所有标签的编号
						IntList neededNumList = new IntList();
						refreshPaintedLabelNum(axisLabelList, neededNumList, labelPointArray.length);

						int i = 0;
						for (int j = 0; j < neededNumList.size(); j++) {
							i = neededNumList.get(j);
							tmpLabel = (String) axisLabelList.get(i);

							Dimension2D tmpStringDimension = ChartUtils.getTextDimension(tmpLabel, getLabelFont(), getIsVerticalText(), getLabelRotation(), 0);
							//如果是错行显示
							double scal = Math.min(Math.sqrt(availableBounds.getWidth() / normalSize), 1.0D);
							if (isStagger && (i % 2 == 1)) {
								// Staggered odd labels are moved a further half row up, away from
								// the axis line.
								ChartUtils.paintText(g2d, new Rectangle2D.Double((int) labelPointArray[i] - tmpStringDimension.getWidth() / 2.0D, availableBounds.getHeight() - tmpStringDimension.getHeight() - 4.0D - maxSpace / 2.0D, tmpStringDimension.getWidth(), tmpStringDimension.getHeight()), tmpLabel, null, getLabelFont(), getIsVerticalText(), getLabelRotation(), 0, null, scal);
							} else {
								ChartUtils.paintText(g2d, new Rectangle2D.Double((int) labelPointArray[i] - tmpStringDimension.getWidth() / 2.0D, availableBounds.getHeight() - tmpStringDimension.getHeight() - 4.0D, tmpStringDimension.getWidth(), tmpStringDimension.getHeight()), tmpLabel, null, getLabelFont(), getIsVerticalText(), getLabelRotation(), 0, null, scal);
							}
						}
					}
				}

				if (getTitle() != null && getTitle().getText() != null && getTitle().getText().length() > 0) {
					Dimension2D titleAvailableDimension = ChartUtils.getTextDimension(this.title.getText(),
							this.title.getFRFont(), this.title.getIsVerticalText(),
							this.title.getRotation(), this.title.getBorderStyle());
					// The title is centred at the top edge and drawn without a scale argument,
					// unlike cases 2 and 3.
					ChartUtils.paintText(g2d,
							new Rectangle2D.Double((availableBounds.getWidth() - titleAvailableDimension.getWidth()) / 2.0,
									0.0D,
									titleAvailableDimension.getWidth(),
									titleAvailableDimension.getHeight()),
							this.title.getText(), this.title.getBackground(), this.title.getFRFont(),
							this.title.getIsVerticalText(), this.title.getRotation(), this.title.getBorderStyle(), this.title.getBorderColor());
				}
				break;
			}
			case 4: {
				g2d.setColor(this.getAxisLineColor());
				// The axis line runs down the left edge. The 3D offset and negative-value settings
				// are ignored here.
				GraphHelper.drawLine(g2d, 0.0D, 0.0D, 0.0D, availableBounds.getHeight());

				if (axisLabelList.size() > 0) {
					if (isStartFromZero) {
						PlotUtils.caculateAxisPosition(position, axisLabelList, axisPaintList, availableBounds.getHeight(), true, hasCustomMMValue(), getMinValue(), getMaxValue());

						tickMarkPointArray = new double[axisLabelList.size()];
						labelPointArray = new double[axisLabelList.size()];
						for (int i = 0; i < axisLabelList.size(); i++) {
							tickMarkPointArray[i] = ((Double) axisPaintList.get(i)).doubleValue();
							labelPointArray[i] = tickMarkPointArray[i];
						}
					} else {
						tickMarkPointArray = new double[axisLabelList.size() + 1];
						labelPointArray = new double[axisLabelList.size()];
						double space = availableBounds.getHeight() / axisLabelList.size();
						double halfSpace = space / 2.0D;
						for (int i = 0; i < labelPointArray.length; i++) {
							tickMarkPointArray[i] = space * i;
							labelPointArray[i] = space * i + halfSpace;
						}
						tickMarkPointArray[tickMarkPointArray.length - 1] = availableBounds.getHeight();
					}

					//绘制刻度线
					if (getTickMarkType() == 1
							|| getTickMarkType() == 3) {
						for (int i = 0; i < tickMarkPointArray.length; i++) {
							// Type 1 ticks point left, away from the labels; type 2 ticks point
							// right toward them.
							GraphHelper.drawLine(g2d, 0.0D, tickMarkPointArray[i], -TICKMARK_LENGTH, tickMarkPointArray[i]);
						}
					}
					if (getTickMarkType() == 2 || getTickMarkType() == 3) {
						for (int i = 0; i < tickMarkPointArray.length; i++) {
							GraphHelper.drawLine(g2d, 0.0D, tickMarkPointArray[i], TICKMARK_LENGTH, tickMarkPointArray[i]);
						}
					}

					//绘制坐标轴标签
					if (isLabelVisible()) {
						g2d.setFont(getLabelFont());
						g2d.setColor(getLabelFont().getForeground());

						//获得需要绘制的所有标签的编号
						IntList neededNumList = new IntList();
						refreshPaintedLabelNum(axisLabelList, neededNumList, labelPointArray.length);
						String tmpLabel;
						int i = 0;
						for (int j = 0; j < neededNumList.size(); j++) {
							i = neededNumList.get(j);
							tmpLabel = (String) axisLabelList.get(i);
							Dimension2D tmpStringDimension = ChartUtils.getTextDimension(tmpLabel, getLabelFont(), getIsVerticalText(), getLabelRotation(), 0);
							//如果是错行显示
							double scal = Math.min(Math.sqrt(availableBounds.getHeight() / normalSize), 1.0D);
							if (isStagger && (i % 2 == 1)) {
								// Labels start 4 pixels right of the line and are centred
								// vertically on a truncated point. Odd-indexed labels of a
								// staggered axis move half a row further right.
								ChartUtils.paintText(
										g2d,
										new Rectangle2D.Double(
												4.0D + maxSpace / 2.0D,
												(int) labelPointArray[i] - tmpStringDimension.getHeight() / 2.0D,
												tmpStringDimension.getWidth(),
												tmpStringDimension.getHeight()),
										tmpLabel,
										null, getLabelFont(), getIsVerticalText(),
										getLabelRotation(),
										0,
										null,
										scal);
							} else {
								ChartUtils.paintText(
										g2d,
										new Rectangle2D.Double(
												4.0D,
												(int) labelPointArray[i] - tmpStringDimension.getHeight() / 2.0D,
												tmpStringDimension.getWidth(),
												tmpStringDimension.getHeight()),
										tmpLabel,
										null,
										getLabelFont(),
										getIsVerticalText(),
										getLabelRotation(),
										0,
										null,
										scal);
							}
						}
					}
				}

				if (getTitle() != null && getTitle().getText() != null && getTitle().getText().length() > 0) {
					Dimension2D titleAvailableDimension = ChartUtils.getTextDimension(this.title.getText(),
							this.title.getFRFont(), this.title.getIsVerticalText(),
							this.title.getRotation(), this.title.getBorderStyle());
					// The title is right-aligned against the far edge and centred vertically,
					// drawn without a scale argument.
					ChartUtils.paintText(g2d,
							new Rectangle2D.Double(availableBounds.getWidth() - titleAvailableDimension.getWidth(),
									(availableBounds.getHeight() - titleAvailableDimension.getHeight()) / 2.0,
									titleAvailableDimension.getWidth(),
									titleAvailableDimension.getHeight()),
							this.title.getText(),
							this.title.getBackground(),
							this.title.getFRFont(), this.title.getIsVerticalText(), this.title.getRotation(), this.title.getBorderStyle(), this.title.getBorderColor());
				}
				break;
			}
		}

		// Releases the copy made before drawing; the early return above happens before the copy
		// exists, so it has nothing to release.
		g2d.dispose();
	}

	public Object clone() throws CloneNotSupportedException {
		// The title, font and format are cloned so edits on the copy do not reach this axis.
		AbstractAxis axis = (AbstractAxis) super.clone();
		if (getTitle() != null) {
			axis.setTitle((Title) getTitle().clone());
		}
		if (getLabelFont() != null) {
			axis.setLabelFont((FRFont) getLabelFont().clone());
		}
		if (getLabelFormat() != null) {
			axis.setLabelFormat((Format) getLabelFormat().clone());
		}
		return axis;
	}

	public void readXML(Element element) {
		String tmpVal;
		// Each attribute is applied only when present, so missing attributes keep the values from
		// the constructor or earlier calls.
		if ((tmpVal = BaseUtils.getAttrValue(element, "axisLineColor")) != null) {
			// The colour is a signed integer in the form written by Color.getRGB; true keeps its
			// alpha byte. A non-numeric value throws NumberFormatException, as do the other
			// integer attributes.
			this.setAxisLineColor(new Color(Integer.parseInt(tmpVal), true));
		}
		if ((tmpVal = BaseUtils.getAttrValue(element, "labelVisible")) != null) {
			// Boolean.valueOf gives true only for "true" in any letter case; any other text turns
			// the flag off.
			setLabelVisible(Boolean.valueOf(tmpVal).booleanValue());
		}
		if ((tmpVal = BaseUtils.getAttrValue(element, "stagger")) != null) {
			setIsStagger(Boolean.valueOf(tmpVal).booleanValue());
		}
		if ((tmpVal = BaseUtils.getAttrValue(element, "isVerticalText")) != null) {
			this.setIsVerticalText(Integer.parseInt(tmpVal));
		}
		if ((tmpVal = BaseUtils.getAttrValue(element, "textDirection")) != null) {
			this.setTextDirection(Integer.parseInt(tmpVal));
		}
		if ((tmpVal = BaseUtils.getAttrValue(element, "labelRotation")) != null) {
			this.setLabelRotation(Integer.parseInt(tmpVal));
		}
		if ((tmpVal = BaseUtils.getAttrValue(element, "tickMarkType")) != null) {
			this.setTickMarkType(Integer.parseInt(tmpVal));
		}

		// Only element children are read. Each recognised name replaces one setting, so if a name
		// repeats, the last one wins; unknown names are skipped.
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				Element tmpElem = (Element) node;
				String name = tmpElem.getNodeName();
				// A Title child replaces the title with a fresh object read from it.
				if (name.equals("Title")) {
					Title title = new Title();
					title.readXML(tmpElem);
					setTitle(title);
				} else if (BaseXMLUtils.isFRFontTagName(name)) {
					setLabelFont(BaseXMLUtils.readFRFont(tmpElem));
				} else if (name.equals("Format")) {
					setLabelFormat(ReportXMLUtils.readFormat(tmpElem));
				} else if (name.equals("AxisLabelCount")) {
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "value")) != null) {
						setLabelNumber(Integer.parseInt(tmpVal));
					}
				}
			}

		}
	}

	public void writeXML(PrintWriter writer) {
		if (this.getAxisLineColor() != null) {
			// Written as the signed ARGB integer from getRGB, which readXML parses back with
			// alpha.
			writer.print(" axisLineColor=\"" + this.getAxisLineColor().getRGB() + "\"");
		}
		// The output starts with attributes and ends the start tag with ">". The element name must
		// therefore already be written, and the closing tag must be written after this method
		// returns.
		writer.println(" labelVisible=\"" + isLabelVisible() + "\""
				+" stagger=\"" + isStagger() + "\""
				+ " isVerticalText=\"" + getIsVerticalText() + "\""
				+ " textDirection=\"" + getTextDirection() + "\""
				+ " labelRotation=\"" + getLabelRotation() + "\""
				+ " tickMarkType=\"" + getTickMarkType() + "\"" + ">");
		// The count is written only when set, so readXML on the output leaves it at its default of
		// -1.
		if (getLabelNumber() > -1) {
			writer.println("<AxisLabelCount value=\"" + getLabelNumber() + "\" />");
		}
		if (getTitle() != null) {
			getTitle().writeXML(writer);
		}

		if (getLabelFormat() != null) {
			ReportXMLUtils.writeFormat(writer, getLabelFormat());
		}
		if (getLabelFont() != null) {
			BaseXMLUtils.writeFRFont(writer, getLabelFont());
		}

	}

	/**
	 * 根据期望绘制的标签数量，计算需要绘制的标签的编号
	 * @param axisLabelList 输入的坐标轴列表
	 * @param neededNumList 用于存放需要绘制的标签编号
	 * @param totalLabelNum 标签的总数
	 */
	protected void refreshPaintedLabelNum(List axisLabelList, IntList neededNumList, int totalLabelNum) {
		// The result goes into the caller's neededNumList in ascending order. totalLabelNum is the
		// number of label points, one per label.
		int number = getLabelNumber();

		//如果设定不绘制坐标刻度标签
		if (number == 0) {
			// This only rebinds the local parameter. The caller's list stays empty, so a count of
			// 0 draws no labels.
			neededNumList = null;
		} else if ((number == 1) && (number <= totalLabelNum)) {
			// A count of 1 picks the middle label. Example: 5 labels give round(2.5) − 1 = 2, and
			// 4 labels give round(2.0) − 1 = 1.
			neededNumList.add(Math.round(totalLabelNum / 2.0f) - 1);
			//如果设定只绘制两个坐标刻度标签
		} else if ((number == 2) && (number <= totalLabelNum)) {
			neededNumList.add(0);
			neededNumList.add(totalLabelNum - 1);
			//如果设定绘制多个坐标刻度标签
		} else if ((number > 2) && (number <= totalLabelNum)) {
			// Spacing is the total divided by the count and rounded. Example: 10 labels with a
			// count of 3 give a step of 3, so indexes 0, 3 and 6; with a count of 4, round(2.5) =
			// 3 gives 0, 3, 6 and 9.
			int incr = Math.round((float) totalLabelNum / (float) number);
			int i;
			for (i = 0; i < number; i++) {
				// Steps past the end are clamped to the last index, which can repeat it. Example:
				// 9 labels with a count of 6 give a step of 2, so indexes 0, 2, 4, 6, 8 and 8.
				if (i * incr >= totalLabelNum) {
					neededNumList.add(totalLabelNum - 1);
				} else {
					neededNumList.add(i * incr);
				}
			}
			//如果设定绘制超过数据的标签数量
		} else {
			// Used for the default -1, negative counts and counts larger than the total: every
			// label index is listed.
			for (int i = 0; i < totalLabelNum; i++) {
				neededNumList.add(i);
			}
		}
	}

}
