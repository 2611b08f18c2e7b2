/*
 * Paints a white area with one sample cell inset by GAP on every side, drawing the style's
 * background, a localized sample word and then the borders, so the borders sit on top.
 */
package com.fr.dialog;

import com.fr.base.Inter;
import com.fr.base.Style;
import com.fr.report.core.PaintUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
 * 样式的预览区: 用样式画出一段示例文字, 包括背景和边框.
 */
public class PreivewArea extends JComponent {

    private static final int GAP = 10;

    private Style style = Style.DEFAULT_STYLE;

    public PreivewArea() {
        setPreferredSize(new Dimension(200, 70));
    }

    /**
     * 设置要预览的样式, 并重画.
     */
    public void setStyle(Style style) {
        this.style = style == null ? Style.DEFAULT_STYLE : style;
        repaint();
    }

    public void paintComponent(Graphics g) {
        // A copy of the graphics is used and disposed in finally, so the translate and clip do not
        // reach the caller's graphics.
        Graphics2D g2d = (Graphics2D) g.create();
        try {
            int width = getWidth();
            int height = getHeight();
            g2d.setPaint(Color.white);
            g2d.fill(new Rectangle2D.Double(0, 0, width, height));

            // The sample cell sits inside a margin so that its borders are seen whole.
            int cellWidth = width - GAP * 2;
            int cellHeight = height - GAP * 2;
            // At the preferred 200 by 70 the cell is 180 by 50; a side of 20 pixels or less leaves
            // only the white fill.
            if (cellWidth <= 0 || cellHeight <= 0) {
                return;
            }
            g2d.translate(GAP, GAP);
            // The clip reaches half a gap past the cell on each side, so border lines drawn over
            // the cell edge stay visible.
            g2d.clipRect(-GAP / 2, -GAP / 2, cellWidth + GAP, cellHeight + GAP);
            PaintUtils.paintBackground(g2d, style, cellWidth, cellHeight);
            PaintUtils.paintContent(g2d, Inter.getLocText("Preview"), style, cellWidth, cellHeight);
            PaintUtils.paintBorder(g2d, style, cellWidth, cellHeight);
        } finally {
            g2d.dispose();
        }
    }
}
