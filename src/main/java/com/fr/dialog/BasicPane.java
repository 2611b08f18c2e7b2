package com.fr.dialog;

import java.awt.Window;

import javax.swing.JPanel;

/**
 * 用于对话框的基本面板
 * 
 */
public class BasicPane extends JPanel {

    /**
     * showWindow
     * 显示一个WINDOW的对话框
     * 
     * @param Window window
     * 
     * @return BasicDialog | 生成的对话框对象
     */
    public BasicDialog showWindow(Window window) {
        // Uses no title and a size of 640x480.
        return showWindow(window, null,640, 480);
    }

    /**
     * showWindow
     * 显示一个Window的对话框
     * @param Window window
     * 
     * @param String title
     * @param int width
     * @param int height
     * 
     * @return BasicDialog | 生成的对话框对象
     */
    public BasicDialog showWindow(Window window, String title, int width, int height) {
        // The dialog comes back built, modal and centered but not visible; the caller shows it.
        return BasicDialog.showWindow(window, this, title, width, height);
    }

    /**
     * 对数据有效性进行检查.
     * 
     * @throws Exception
     */
    public void checkValid() throws Exception {
    }
}
