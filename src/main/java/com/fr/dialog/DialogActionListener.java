package com.fr.dialog;

import java.util.EventListener;

/**
 * 对话框按钮的监听器: 确定、取消和帮助.
 */
public interface DialogActionListener extends EventListener {

    /**
     * 按了确定, 对话框已经关闭.
     */
    public void doOk();

    /**
     * 取消或关闭了对话框.
     */
    public void doCancel();

    /**
     * 按了帮助.
     */
    public void doHelp();
}
