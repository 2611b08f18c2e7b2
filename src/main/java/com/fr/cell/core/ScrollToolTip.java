/*
 * Shows a Swing tooltip that switches to a scrollable, read-only HTML text pane when its normal
 * size would pass 320 pixels wide or 200 high. It also shrinks the size it reports so the tooltip
 * window stays bounded.
 */
package com.fr.cell.core;

import com.fr.cell.core.layout.LayoutFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolTip;
import javax.swing.UIManager;

/**
 * 定制的ToolTip，可以自动加载滚动条，并且自动调整大小。
 *
 */
public class ScrollToolTip extends JToolTip {
    /**
     * 获得大小
     * @return 大小
     */
    public Dimension getPreferredSize() {
        Dimension preferredSize = super.getPreferredSize();
        // Below both limits the tooltip keeps the normal JToolTip rendering and size.
        if (preferredSize.width > 320 || preferredSize.height > 200) {
            setLayout(LayoutFactory.createBorderLayout());
            setBorder(BorderFactory.createEmptyBorder());
            JTextPane jTextPane = new JTextPane();
            jTextPane.setContentType("text/html");
            jTextPane.setEditable(false);
            jTextPane.setCaretPosition(0);
            jTextPane.setBackground(UIManager.getColor("ToolTip.background"));
            jTextPane.setForeground(UIManager.getColor("ToolTip.foreground"));
            jTextPane.setText(getTipText());
            add(new JScrollPane(jTextPane), BorderLayout.CENTER);
            // The width caps at 300, or else grows by 50; the height caps at 200, or else grows by
            // 50. For example, 400x120 becomes 300x170, and 250x250 becomes 300x200.
            preferredSize = new Dimension(preferredSize.width > 300 ? 300 : preferredSize.width + 50, preferredSize.height > 200 ? 200: preferredSize.height + 50);
            doLayout();
        }
        return preferredSize;
    }
}
