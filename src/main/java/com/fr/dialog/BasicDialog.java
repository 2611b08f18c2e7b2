/*
 * Wraps any BasicPane in a modal BaseDialog with the pane in the centre, OK and Cancel below, and
 * the window centred. OK is blocked whenever the pane's checkValid throws.
 */
package com.fr.dialog;

import com.fr.cell.GUIUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JPanel;

/**
 * 基本的对话框
 */
public class BasicDialog extends BaseDialog {

    private BasicPane basicPane;

    public static BasicDialog showWindow(Window window,
            BasicPane basicPane,
            String title,
            int width, int height) {
        // Any Window that is not a Frame is cast to Dialog to pick the matching constructor.
        if (window instanceof Frame) {
            return new BasicDialog((Frame) window, basicPane, title, width, height);
        } else {
            return new BasicDialog((Dialog) window, basicPane, title, width, height);
        }
    }

    /** 创建一个对话框 */
    protected BasicDialog(Frame parent, BasicPane basicPane, String title, int width, int height) {
        super(parent);
        // The pane and size must be set before initComponents, which adds the pane and centres the
        // window using the current size.
        this.basicPane = basicPane;
        setTitle(title);
        setSize(width, height);

        initComponents();
    }

    /** 创建一个对话框 */
    protected BasicDialog(Dialog parent, BasicPane basicPane, String title, int width, int height) {
        super(parent);
        this.basicPane = basicPane;
        setTitle(title);
        setSize(width, height);

        initComponents();
    }

    protected void initComponents() {
        super.initComponents();

        JPanel contentPane = (JPanel) getContentPane();

        contentPane.setLayout(new BorderLayout(0, 4));
        contentPane.add(this.basicPane, BorderLayout.CENTER);
        contentPane.add(createControlButtonPane(), BorderLayout.SOUTH);

        setModal(true);

        GUIUtils.centerWindow(this);
    }

    /**
     * With no pane there is nothing to check, so OK always proceeds.
     */
    public void checkValid() throws Exception {
        if (this.basicPane != null) {
            this.basicPane.checkValid();
        }
    }

    public BasicPane getBasicPane() {
        return basicPane;
    }
}
