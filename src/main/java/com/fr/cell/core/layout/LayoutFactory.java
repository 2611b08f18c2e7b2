/*
 * Builds the BorderLayout used across the interface, with no gaps between its regions.
 */
package com.fr.cell.core.layout;

import java.awt.BorderLayout;

/**
 * 创建界面中统一使用的布局.
 */
public class LayoutFactory {

    private LayoutFactory() {
    }

    /**
     * 创建一个没有间隙的BorderLayout.
     *
     * @return BorderLayout
     */
    public static BorderLayout createBorderLayout() {
        return new BorderLayout(0, 0);
    }
}
