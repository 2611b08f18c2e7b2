/*
 * Holds one header or footer as three ordered element lists (left, center and right, kept by
 * ReportHFCore) plus an optional background, and paints it onto a page. Every add method only
 * builds an element of the matching kind and hands it to addHFElement, which picks the list by a
 * SwingConstants alignment and inserts at the given index or at the end. At paint time
 * toPaintableList walks the three lists, wraps each element in a paintable and assigns its
 * position line by line, with new-line elements ending lines. paint then draws the background and
 * those paintables inside the target rectangle, and page numbers are written into the stored
 * elements during each paint.
 */
package com.fr.report;

import com.fr.base.FRFont;
import com.fr.base.background.Background;
import com.fr.report.core.ReportHFCore;
import com.fr.report.core.headerfooter.DateHFElement;
import com.fr.report.core.headerfooter.HFElement;
import com.fr.report.core.headerfooter.HFPaintable;
import com.fr.report.core.headerfooter.ImageHFElement;
import com.fr.report.core.headerfooter.ImageHFPaintable;
import com.fr.report.core.headerfooter.NewLineHFElement;
import com.fr.report.core.headerfooter.NumberOfPageHFElement;
import com.fr.report.core.headerfooter.PageNumberHFElement;
import com.fr.report.core.headerfooter.TextHFElement;
import com.fr.report.core.headerfooter.TextHFPaintable;
import com.fr.report.core.headerfooter.TimeHFElement;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingConstants;

/**
 * 报表的页眉页脚
 */
public class ReportHF extends ReportHFCore {
	/**
	 * Optional background drawn under all elements; null makes paint skip it, and clone copies it
	 * separately when it is set.
	 */
	private Background background = null;

	/**
	 * 取页眉页脚的背景显示
	 */
	public Background getBackground() {
		return background;
	}

	/**
	 * 设置页眉页脚的背景显示
	 */
	public void setBackground(Background cr) {
		this.background = cr;
	}

	/**
	 * 加一个靠左对齐的文本到页眉页脚中
	 * 
	 * @param text 要显示的文本
	 * @param frFont 字体
	 */
	public void addLeftText(String text, FRFont frFont) {
		// Every one-argument add method passes index -1, which addHFElement treats as "append to
		// the end of this alignment's list".
		addLeftText(-1, text, frFont);
	}

	/**
	 * 加一个靠左对齐的文本到页眉页脚中
	 * 
	 * @param index 要显示的位置
	 * @param text 要显示的文本
	 * @param frFont 字体
	 */
	public void addLeftText(int index, String text, FRFont frFont) {
		addHFElement(SwingConstants.LEFT, index, new TextHFElement(text, frFont));
	}

	/**
	 * 加一个居中对齐的文本到页眉页脚中
	 * 
	 * @param text 要显示的文本
	 * @param frFont 字体
	 */
	public void addCenterText(String text, FRFont frFont) {
		addCenterText(-1, text, frFont);
	}

	/**
	 * 加一个居中对齐的文本到页眉页脚中
	 * 
	 * @param index 要显示的位置
	 * @param text 要显示的文本
	 * @param frFont 字体
	 */
	public void addCenterText(int index, String text, FRFont frFont) {
		addHFElement(SwingConstants.CENTER, index, new TextHFElement(text, frFont));
	}

	/**
	 * 加一个靠右对齐的文本到页眉页脚中
	 * 
	 * @param text 要显示的文本
	 * @param frFont 字体
	 */
	public void addRightText(String text, FRFont frFont) {
		addRightText(-1, text, frFont);
	}

	/**
	 * 加一个靠右对齐的文本到页眉页脚中
	 * 
	 * @param index 要显示的位置
	 * @param text 要显示的文本
	 * @param frFont 字体
	 */
	public void addRightText(int index, String text, FRFont frFont) {
		addHFElement(SwingConstants.RIGHT, index, new TextHFElement(text, frFont));
	}

	/**
	 * 加一个靠左对齐的页码
	 * 
	 * @param frFont 字体
	 */
	public void addLeftPageNumber(FRFont frFont) {
		addLeftPageNumber(-1, frFont);
	}

	/**
	 * 加一个靠左对齐的页码
	 * 
	 * @param index 要显示的位置
	 * @param frFont 字体
	 */
	public void addLeftPageNumber(int index, FRFont frFont) {
		addHFElement(SwingConstants.LEFT, index, new PageNumberHFElement(frFont));
	}

	/**
	 * 加一个居中对齐的页码
	 * 
	 * @param frFont 字体
	 */
	public void addCenterPageNumber(FRFont frFont) {
		addCenterPageNumber(-1, frFont);
	}

	/**
	 * 加一个居中对齐的页码
	 * 
	 * @param index 要显示的位置
	 * @param frFont 字体
	 */
	public void addCenterPageNumber(int index, FRFont frFont) {
		addHFElement(SwingConstants.CENTER, index, new PageNumberHFElement(frFont));
	}

	/**
	 * 加一个靠右对齐的页码
	 * 
	 * @param frFont 字体
	 */
	public void addRightPageNumber(FRFont frFont) {
		addRightPageNumber(-1, frFont);
	}

	/**
	 * 加一个靠右对齐的页码
	 * 
	 * @param index 要显示的位置
	 * @param frFont 字体
	 */
	public void addRightPageNumber(int index, FRFont frFont) {
		addHFElement(SwingConstants.RIGHT, index, new PageNumberHFElement(frFont));
	}

	/**
	 * 加一个靠左对齐的总页码
	 * 
	 * @param frFont 字体
	 */
	public void addLeftNumberOfPage(FRFont frFont) {
		addLeftNumberOfPage(-1, frFont);
	}

	/**
	 * 加一个靠左对齐的总页码
	 * 
	 * @param index 要显示的位置
	 * @param frFont 字体
	 */
	public void addLeftNumberOfPage(int index, FRFont frFont) {
		// The number shown is filled in at paint time by createPaintable, which shows ??? when the
		// total page count passed to paint is negative.
		addHFElement(SwingConstants.LEFT, index, new NumberOfPageHFElement(frFont));
	}

	/**
	 * 加一个居中对齐的总页码
	 * 
	 * @param frFont 字体
	 */
	public void addCenterNumberOfPage(FRFont frFont) {
		addCenterNumberOfPage(-1, frFont);
	}

	/**
	 * 加一个居中对齐的总页码
	 * 
	 * @param index 要显示的位置
	 * @param frFont 字体
	 */
	public void addCenterNumberOfPage(int index, FRFont frFont) {
		addHFElement(SwingConstants.CENTER, index, new NumberOfPageHFElement(frFont));
	}

	/**
	 * 加一个靠右对齐的总页码
	 * 
	 * @param frFont 字体
	 */
	public void addRightNumberOfPage(FRFont frFont) {
		addRightNumberOfPage(-1, frFont);
	}

	/**
	 * 加一个靠右对齐的总页码
	 * 
	 * @param index 要显示的位置
	 * @param frFont 字体
	 */
	public void addRightNumberOfPage(int index, FRFont frFont) {
		addHFElement(SwingConstants.RIGHT, index, new NumberOfPageHFElement(frFont));
	}

	/**
	 * 加一个靠左对齐的换行
	 */
	public void addLeftNewLine() {
		addLeftNewLine(-1);
	}

	/**
	 * 加一个靠左对齐的换行
	 * 
	 * @param index 要显示的位置
	 */
	public void addLeftNewLine(int index) {
		// New-line elements are never drawn; they only end the current line so later elements of
		// the same alignment move down.
		addHFElement(SwingConstants.LEFT, index, new NewLineHFElement());
	}

	/**
	 * 加一个居中对齐的换行
	 */
	public void addCenterNewLine() {
		addCenterNewLine(-1);
	}

	/**
	 * 加一个居中对齐的换行
	 * 
	 * @param index 要显示的位置
	 */
	public void addCenterNewLine(int index) {
		addHFElement(SwingConstants.CENTER, index, new NewLineHFElement());
	}

	/**
	 * 加一个靠右对齐的换行
	 */
	public void addRightNewLine() {
		addRightNewLine(-1);
	}

	/**
	 * 加一个靠右对齐的换行
	 * 
	 * @param index 要显示的位置
	 */
	public void addRightNewLine(int index) {
		addHFElement(SwingConstants.RIGHT, index, new NewLineHFElement());
	}

	/**
	 * 加一个靠左对齐的图片
	 * 
	 * @param image 图片
	 */
	public void addLeftImage(Image image) {
		addLeftImage(-1, image);
	}

	/**
	 * 加一个靠左对齐的图片
	 * 
	 * @param index 要显示的位置
	 * @param image 要显示的图片
	 */
	public void addLeftImage(int index, Image image) {
		addHFElement(SwingConstants.LEFT, index, new ImageHFElement(image));
	}

	/**
	 * 加一个居中对齐的图片
	 * 
	 * @param image 图片
	 */
	public void addCenterImage(Image image) {
		addCenterImage(-1, image);
	}

	/**
	 * 加一个居中对齐的图片
	 * 
	 * @param index 要显示的位置
	 * @param image 要显示的图片
	 */
	public void addCenterImage(int index, Image image) {
		addHFElement(SwingConstants.CENTER, index, new ImageHFElement(image));
	}

	/**
	 * 加一个靠右对齐的图片
	 * 
	 * @param image 图片
	 */
	public void addRightImage(Image image) {
		addRightImage(-1, image);
	}

	/**
	 * 加一个靠右对齐的图片
	 * 
	 * @param index 要显示的位置
	 * @param image 要显示的图片
	 */
	public void addRightImage(int index, Image image) {
		addHFElement(SwingConstants.RIGHT, index, new ImageHFElement(image));
	}

	/**
	 * 加一个靠左对齐的日期
	 * 
	 * @param frFont 字体
	 * @param df 日期格式
	 */
	public void addLeftDate(FRFont frFont, DateFormat df) {
		addLeftDate(-1, frFont, df);
	}

	/**
	 * 加一个靠左对齐的日期
	 * 
	 * @param index 要显示的位置
	 * @param frFont 字体
	 * @param df 日期格式
	 */
	public void addLeftDate(int index, FRFont frFont, DateFormat df) {
		addHFElement(SwingConstants.LEFT, index, new DateHFElement(frFont, df));
	}

	/**
	 * 加一个居中对齐的日期
	 * 
	 * @param frFont 字体
	 * @param df 日期格式
	 */
	public void addCenterDate(FRFont frFont, DateFormat df) {
		addCenterDate(-1, frFont, df);
	}

	/**
	 * 加一个居中对齐的日期
	 * 
	 * @param index 要显示的位置
	 * @param frFont 字体
	 * @param df 日期格式
	 */
	public void addCenterDate(int index, FRFont frFont, DateFormat df) {
		addHFElement(SwingConstants.CENTER, index, new DateHFElement(frFont, df));
	}

	/**
	 * 加一个靠右对齐的日期
	 * 
	 * @param frFont 字体
	 * @param df 日期格式
	 */
	public void addRightDate(FRFont frFont, DateFormat df) {
		addRightDate(-1, frFont, df);
	}

	/**
	 * 加一个靠右对齐的日期
	 * 
	 * @param index 要显示的位置
	 * @param frFont 字体
	 * @param df 日期格式
	 */
	public void addRightDate(int index, FRFont frFont, DateFormat df) {
		addHFElement(SwingConstants.RIGHT, index, new DateHFElement(frFont, df));
	}

	/**
	 * 加一个靠左对齐的时间
	 * 
	 * @param frFont 字体
	 * @param df 日期格式
	 */
	public void addLeftTime(FRFont frFont, DateFormat df) {
		addLeftTime(-1, frFont, df);
	}

	/**
	 * 加一个靠左对齐的时间
	 * 
	 * @param index 要显示的位置
	 * @param frFont 字体
	 * @param df 日期格式
	 */
	public void addLeftTime(int index, FRFont frFont, DateFormat df) {
		addHFElement(SwingConstants.LEFT, index, new TimeHFElement(frFont, df));
	}

	/**
	 * 加一个居中对齐的时间
	 * 
	 * @param frFont 字体
	 * @param df 日期格式
	 */
	public void addCenterTime(FRFont frFont, DateFormat df) {
		addCenterTime(-1, frFont, df);
	}

	/**
	 * 加一个居中对齐的时间
	 * 
	 * @param index 要显示的位置
	 * @param frFont 字体
	 * @param df 日期格式
	 */
	public void addCenterTime(int index, FRFont frFont, DateFormat df) {
		addHFElement(SwingConstants.CENTER, index, new TimeHFElement(frFont, df));
	}

	/**
	 * 加一个靠右对齐的时间
	 * 
	 * @param frFont 字体
	 * @param df 日期格式
	 */
	public void addRightTime(FRFont frFont, DateFormat df) {
		addRightTime(-1, frFont, df);
	}

	/**
	 * 加一个靠右对齐的时间
	 * 
	 * @param index 要显示的位置
	 * @param frFont 字体
	 * @param df 日期格式
	 */
	public void addRightTime(int index, FRFont frFont, DateFormat df) {
		addHFElement(SwingConstants.RIGHT, index, new TimeHFElement(frFont, df));
	}

	/**
	 * RIGHT and CENTER select their own lists and any other position value falls through to the
	 * left list. An index of -1, or one not below the list size, appends; for example, with three
	 * entries index 1 inserts before the old second entry, while index 5 appends at position 3.
	 */
	private void addHFElement(int position, int index, HFElement hfElement) {
		if (position == SwingConstants.RIGHT) {
			if ((index != -1) && (index < getRightList().size())) {
				getRightList().add(index, hfElement);
			} else {
				getRightList().add(hfElement);
			}
		} else if (position == SwingConstants.CENTER) {
			if ((index != -1) && (index < getCenterList().size())) {
				getCenterList().add(index, hfElement);
			} else {
				getCenterList().add(hfElement);
			}
		} else {
			if ((index != -1) && (index < getLeftList().size())) {
				getLeftList().add(index, hfElement);
			} else {
				getLeftList().add(hfElement);
			}
		}

	}

	/**
	 * Layout positions come out relative to (0,0), so the graphics copy is clipped to
	 * paintRectangle and moved to its top-left corner; hfWidth, not the rectangle width, decides
	 * where centered and right-aligned lines start.
	 */
	public void paint(Graphics2D g2d, Rectangle2D paintRectangle, int hfWidth, int hfHeight, int pageNumber,
			int totalPageNumber) {
		List hfPaintableList = toPaintableList(hfWidth, hfHeight, pageNumber, totalPageNumber);

		//重新创建对象绘图,避免对外界的影响
		g2d = (Graphics2D) g2d.create();
		// Clipping before translating keeps the clip in the caller's coordinates; anything laid
		// out beyond the rectangle, such as a line wider than it, is cut off.
		g2d.clip(paintRectangle);
		g2d.translate(paintRectangle.getX(), paintRectangle.getY());

		//绘背景
		if (background != null) {
			// The background fills the whole rectangle at the translated origin and is drawn
			// first, so elements appear on top of it.
			background.paint(g2d, new Rectangle2D.Double(0, 0, paintRectangle.getWidth(), paintRectangle.getHeight()));
		}

		//绘输出数据
		for (int i = 0; i < hfPaintableList.size(); i++) {
			HFPaintable hfPaintable = (HFPaintable) hfPaintableList.get(i);

			hfPaintable.paint(g2d);
		}

		//释放绘图资源
		g2d.dispose();
	}

	/**
	 * Each alignment starts at y = 0 and stacks its lines downward on its own. A line's height is
	 * that of its tallest element, and a new line with nothing before it advances by its own
	 * height. New-line elements get a paintable that is discarded, so the result holds only
	 * drawable items.
	 */
	private List toPaintableList(int hfWidth, int hfHeight, int pageNumber, int totalPageNumber) {
		List hfPaintableList = new ArrayList();

		double locationX = 0;
		double locationY = 0;
		// Paintables of the current line that no new-line element has ended yet; used for the line
		// height and, for center and right, for the line width.
		ArrayList tmpLineList = new ArrayList();

		//1靠左
		List list = getLeftList();
		for (int i = 0; i < list.size(); i++) {
			HFElement hfElement = (HFElement) list.get(i);
			HFPaintable hfPaintable = createPaintable(hfElement, pageNumber, totalPageNumber);

			// Left items can be placed at once at the running x, because left alignment does not
			// depend on the line's total width.
			hfPaintable.setPaintLocation(new Point2D.Double(locationX, locationY));

			// This also runs for a new-line element, but x is reset to 0 just below.
			locationX += hfElement.getSize().getWidth();

			if (hfElement instanceof NewLineHFElement) {
				//遇到换行
				locationX = 0;

				// Example: elements of heights 12 and 18 followed by a new line advance y by 18; a
				// second new line right after adds its own height.
				if (tmpLineList.size() <= 0) {
					locationY += hfElement.getSize().getHeight();
				} else {
					double maxHeight = 0;
					for (int j = 0; j < tmpLineList.size(); j++) {
						HFPaintable tmpPaintable = (HFPaintable) tmpLineList.get(j);

						maxHeight = Math.max(maxHeight, tmpPaintable.getHFElement().getSize().getHeight());
					}

					locationY += maxHeight;
				}

				tmpLineList.clear();
			} else {
				tmpLineList.add(hfPaintable);
				hfPaintableList.add(hfPaintable);
			}
		}

		//2居中
		locationX = 0;
		locationY = 0;
		tmpLineList = new ArrayList();

		list = getCenterList();
		for (int i = 0; i < list.size(); i++) {
			HFElement hfElement = (HFElement) list.get(i);
			HFPaintable hfPaintable = createPaintable(hfElement, pageNumber, totalPageNumber);

			// Center items wait in tmpLineList and get positions only when their line ends,
			// because the start x depends on the whole line's width. They are already in the
			// result list, so positioning them later updates those same objects.
			if (hfElement instanceof NewLineHFElement) {
				//遇到换行
				if (tmpLineList.size() > 0) {
					locationX = 0;

					double allSize = 0;
					for (int j = 0; j < tmpLineList.size(); j++) {
						HFPaintable tmpPaintable = (HFPaintable) tmpLineList.get(j);

						allSize += tmpPaintable.getHFElement().getSize().getWidth();
					}

					// The cast applies to the difference before the integer division: with hfWidth
					// 200 and widths 30 and 25, the start is (int)145.0 / 2 = 72. A line wider
					// than hfWidth gets a negative start.
					locationX = (int) (hfWidth - allSize) / 2;

					for (int j = 0; j < tmpLineList.size(); j++) {
						HFPaintable tmpPaintable = (HFPaintable) tmpLineList.get(j);
						tmpPaintable.setPaintLocation(new Point2D.Double(locationX, locationY));

						locationX += tmpPaintable.getHFElement().getSize().getWidth();
					}
				}

				if (tmpLineList.size() <= 0) {
					locationY += hfElement.getSize().getHeight();
				} else {
					double maxHeight = 0;
					for (int j = 0; j < tmpLineList.size(); j++) {
						HFPaintable tmpPaintable = (HFPaintable) tmpLineList.get(j);

						maxHeight = Math.max(maxHeight, tmpPaintable.getHFElement().getSize().getHeight());
					}

					locationY += maxHeight;
				}

				tmpLineList.clear();
			} else {
				tmpLineList.add(hfPaintable);
				hfPaintableList.add(hfPaintable);
			}
		}

		// Elements after the last new line, or a list with no new line at all, still form a line,
		// which is placed at the current y.
		if (tmpLineList.size() > 0) {
			//遇到页末,处理未尽事宜
			locationX = 0;

			double allSize = 0;
			for (int j = 0; j < tmpLineList.size(); j++) {
				HFPaintable tmpPaintable = (HFPaintable) tmpLineList.get(j);

				allSize += tmpPaintable.getHFElement().getSize().getWidth();
			}

			locationX = (int) (hfWidth - allSize) / 2;

			for (int j = 0; j < tmpLineList.size(); j++) {
				HFPaintable tmpPaintable = (HFPaintable) tmpLineList.get(j);

				tmpPaintable.setPaintLocation(new Point2D.Double(locationX, locationY));

				locationX += tmpPaintable.getHFElement().getSize().getWidth();
			}

			tmpLineList.clear();
		}

		//3靠右
		locationY = 0;
		list = getRightList();
		for (int i = 0; i < list.size(); i++) {
			HFElement hfElement = (HFElement) list.get(i);
			HFPaintable hfPaintable = createPaintable(hfElement, pageNumber, totalPageNumber);

			if (hfElement instanceof NewLineHFElement) {
				//遇到换行
				if (tmpLineList.size() > 0) {
					locationX = 0;

					double allSize = 0;
					for (int j = 0; j < tmpLineList.size(); j++) {
						HFPaintable tmpPaintable = (HFPaintable) tmpLineList.get(j);

						allSize += tmpPaintable.getHFElement().getSize().getWidth();
					}

					// Right-aligned lines end exactly at hfWidth: widths 30 and 20 with hfWidth
					// 200 are placed at x 150 and 180, with no integer rounding as in the center
					// case.
					locationX = hfWidth - allSize;

					for (int j = 0; j < tmpLineList.size(); j++) {
						HFPaintable tmpPaintable = (HFPaintable) tmpLineList.get(j);
						tmpPaintable.setPaintLocation(new Point2D.Double(locationX, locationY));

						locationX += tmpPaintable.getHFElement().getSize().getWidth();
					}
				}

				if (tmpLineList.size() <= 0) {
					locationY += hfElement.getSize().getHeight();
				} else {
					double maxHeight = 0;
					for (int j = 0; j < tmpLineList.size(); j++) {
						HFPaintable tmpPaintable = (HFPaintable) tmpLineList.get(j);

						maxHeight = Math.max(maxHeight, tmpPaintable.getHFElement().getSize().getHeight());
					}

					locationY += maxHeight;
				}

				tmpLineList.clear();
			} else {
				tmpLineList.add(hfPaintable);
				hfPaintableList.add(hfPaintable);
			}
		}

		// The trailing right-aligned line, which has no closing new line, is placed the same way
		// at the current y.
		if (tmpLineList.size() > 0) {
			//遇到页末,处理未尽事宜
			locationX = 0;

			double allSize = 0;
			for (int j = 0; j < tmpLineList.size(); j++) {
				HFPaintable tmpPaintable = (HFPaintable) tmpLineList.get(j);

				allSize += tmpPaintable.getHFElement().getSize().getWidth();
			}

			locationX = hfWidth - allSize;

			for (int j = 0; j < tmpLineList.size(); j++) {
				HFPaintable tmpPaintable = (HFPaintable) tmpLineList.get(j);

				tmpPaintable.setPaintLocation(new Point2D.Double(locationX, locationY));

				locationX += tmpPaintable.getHFElement().getSize().getWidth();
			}

			tmpLineList.clear();
		}

		return hfPaintableList;
	}

	/**
	 * Writes the current page number, and the total page count (or ??? when it is negative), into
	 * the stored element itself, so the element keeps the text of the last painted page. Image
	 * elements get an image paintable and text elements a text paintable. Any other type gets a
	 * text paintable around a new TextHFElement built with no arguments.
	 */
	private HFPaintable createPaintable(HFElement hfElement, int pageNumber, int totalPageNumber) {
		if (hfElement instanceof PageNumberHFElement) {
			((PageNumberHFElement) hfElement).setText(pageNumber + "");
		} else if (hfElement instanceof NumberOfPageHFElement) {
			((NumberOfPageHFElement) hfElement).setText(totalPageNumber < 0 ? "???" : totalPageNumber + "");
		}

		if (hfElement instanceof ImageHFElement) {
			return new ImageHFPaintable((ImageHFElement) hfElement);
		} else if (hfElement instanceof TextHFElement) {
			return new TextHFPaintable((TextHFElement) hfElement);
		} else {
			//非法类型的页眉页脚元素
			return new TextHFPaintable(new TextHFElement());
		}
	}

	/**
	 * super.clone copies the ReportHFCore state; the background is cloned as well, so changing the
	 * copy's background leaves this one unchanged.
	 */
	public Object clone() throws CloneNotSupportedException {
		ReportHF newReportHF = (ReportHF) super.clone();

		if (getBackground() != null) {
			newReportHF.setBackground((Background) getBackground().clone());
		}

		return newReportHF;
	}
}
