package com.fr.cell;

import com.fr.cell.core.GUICoreUtils;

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
        // The null first argument gives no reference component; only the window is handed over.
        GUICoreUtils.setWindowCenter(null, window);
    }
}
