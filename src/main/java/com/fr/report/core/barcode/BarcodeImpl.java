/*
 * Holds a grid of dark and light modules with fixed pixel sizes, works out the box needed for the
 * bars plus an optional caption, and paints both onto a Graphics2D. getWidth and getHeight measure
 * the caption with the shared font render context. draw reuses the same sizes so the background
 * fill, the centred bars and the centred text line up. Font and colours can be changed before
 * drawing, while the grid and sizes are fixed at construction.
 */
package com.fr.report.core.barcode;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

/**
 * 一个已编码的条形码: 若干行模块(一维码只有一行), 可选的可读文字画在条码下面.
 * 模块宽 moduleWidth 像素, 每行高 rowHeight 像素, 左右各留 quietZone 个模块的空白.
 * 
 * @see BarCodeUtils
 */
public class BarcodeImpl {
	/**
	 * Identity-transform, antialiased, fractional-metrics context used to measure the caption,
	 * both for sizing and for placing it.
	 */
	private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

	private boolean[][] modules;
	private int moduleWidth;
	private int rowHeight;
	private int quietZone;
	private String text;

	private Font font = new Font("SansSerif", Font.PLAIN, 10);
	private Color foreground = Color.black;
	private Color background = Color.white;

	/**
	 * @param modules 每行的模块, true 为条(深色)
	 * @param moduleWidth 模块宽度(像素)
	 * @param rowHeight 行高(像素)
	 * @param quietZone 左右空白的模块数
	 * @param text 画在条码下面的文字, null 时不画
	 */
	BarcodeImpl(boolean[][] modules, int moduleWidth, int rowHeight, int quietZone, String text) {
		this.modules = modules;
		// Sizes below 1 are raised to 1, so a zero or negative size still gives a visible module;
		// quietZone is kept as given.
		this.moduleWidth = Math.max(1, moduleWidth);
		this.rowHeight = Math.max(1, rowHeight);
		this.quietZone = quietZone;
		this.text = text;
	}

	public void setFont(Font font) {
		if (font != null) {
			this.font = font;
		}
	}

	public void setForeground(Color foreground) {
		if (foreground != null) {
			this.foreground = foreground;
		}
	}

	public void setBackground(Color background) {
		// Unlike the other setters, null is accepted here and means draw fills no background.
		this.background = background;
	}

	private int getColumnCount() {
		// Every row is taken to be as long as the first; with no rows the width is 0.
		return modules.length == 0 ? 0 : modules[0].length;
	}

	private int getBarsWidth() {
		// Example: 95 columns, quiet zone 10 and module width 2 give (95 + 20) * 2 = 230 pixels.
		return (getColumnCount() + 2 * quietZone) * moduleWidth;
	}

	private int getBarsHeight() {
		return modules.length * rowHeight;
	}

	private boolean hasText() {
		return text != null && text.length() > 0;
	}

	/**
	 * 宽度(像素): 条码加两边空白, 文字更宽时取文字宽度.
	 */
	public int getWidth() {
		int width = getBarsWidth();
		if (hasText()) {
			Rectangle2D bounds = font.getStringBounds(text, FRC);
			width = Math.max(width, (int)Math.ceil(bounds.getWidth()));
		}
		return width;
	}

	/**
	 * 高度(像素): 条码行高之和, 加上文字的高度.
	 */
	public int getHeight() {
		int height = getBarsHeight();
		if (hasText()) {
			LineMetrics lm = font.getLineMetrics(text, FRC);
			height += (int)Math.ceil(lm.getHeight());
		}
		return height;
	}

	/**
	 * 以 (x, y) 为左上角画条码.
	 */
	public void draw(Graphics2D g2d, int x, int y) {
		// Works on a copy so the colour and font set here stay off the caller's Graphics; the copy
		// is disposed at the end.
		Graphics2D g = (Graphics2D)g2d.create();
		int width = getWidth();
		if (background != null) {
			g.setColor(background);
			g.fillRect(x, y, width, getHeight());
		}

		g.setColor(foreground);
		// Bars are centred in the full width, so a wider caption adds half the extra before the
		// left quiet zone: width 300, bars 230, quietZone 10 and moduleWidth 2 give x + 35 + 20.
		int barsX = x + (width - getBarsWidth()) / 2 + quietZone * moduleWidth;
		for (int r = 0; r < modules.length; r++) {
			boolean[] row = modules[r];
			int rowY = y + r * rowHeight;
			int c = 0;
			while (c < row.length) {
				if (!row[c]) {
					c++;
					continue;
				}
				// 相邻的条合并成一个矩形
				int start = c;
				// Consecutive dark modules are filled as one rectangle; c stops on the first light
				// module or at the row end.
				while (c < row.length && row[c]) {
					c++;
				}
				g.fillRect(barsX + start * moduleWidth, rowY, (c - start) * moduleWidth, rowHeight);
			}
		}

		if (hasText()) {
			g.setFont(font);
			LineMetrics lm = font.getLineMetrics(text, FRC);
			Rectangle2D bounds = font.getStringBounds(text, FRC);
			float textX = (float)(x + (width - bounds.getWidth()) / 2);
			// The baseline is one ascent below the last row, so the top of the text meets the
			// bottom of the bars.
			float textY = y + getBarsHeight() + lm.getAscent();
			g.drawString(text, textX, textY);
		}
		g.dispose();
	}
}
