package com.fr.cell;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * GUI的工具方法.
 */
public class GUIUtils {

    private GUIUtils() {
    }

    /**
     * 将窗口放到屏幕中央.
     * The window keeps its current size; a window larger than the screen is placed at the screen's
     * top-left corner.
     *
     * @param window 窗口
     */
    public static void centerWindow(Window window) {
        Rectangle screenBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        Dimension size = window.getSize();
        int x = screenBounds.x + Math.max(0, (screenBounds.width - size.width) / 2);
        int y = screenBounds.y + Math.max(0, (screenBounds.height - size.height) / 2);
        window.setLocation(x, y);
    }
}
