/*
 * Base for Swing dialogs that record an OK or Cancel result code and pass OK, Cancel and Help
 * events on to registered DialogActionListener objects. A subclass calls initComponents first,
 * then adds its content and the button row from createControlButtonPane. OK runs checkValid before
 * anything else, while Cancel, Escape and the close box all end in result 1 and a disposed window.
 */
package com.fr.dialog;

import com.fr.base.Inter;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public abstract class BaseDialog extends JDialog {

    /**
     * Result read after the dialog closes: 0 after a valid OK, 1 after any cancel or close.
     * Starting at 1 means a dialog closed some other way still reads as cancelled.
     */
    private int returnValue = 1;
    private JButton okButton, cancelButton, helpButton;
    /**
     * Listeners are notified in insertion order; null entries are skipped, and a listener added
     * twice is called twice.
     */
    private List listeners = new ArrayList();

    protected BaseDialog(Frame parent) {
        super(parent);
    }

    protected BaseDialog(Dialog parent) {
        super(parent);
    }

    /**
     * 初始化对话框.
     */
    protected void initComponents() {
        JPanel contentPane = (JPanel) getContentPane();

        contentPane.setBorder(BorderFactory.createEmptyBorder(2, 4, 4, 4));

        contentPane.setLayout(new BorderLayout(0, 4));
        // Two window-closing listeners end up registered, this one and the doCancel one below, so
        // the close box sets result 1 and also runs each listener's doCancel.
        applyClosingAction();
        applyEscapeAction();
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                doCancel();
            }
        });

        // The same "dialogExit" key was already bound by applyEscapeAction; this put replaces that
        // action, so Escape calls doCancel and notifies listeners instead of just closing.
        InputMap inputMapAncestor = contentPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actionMap = contentPane.getActionMap();
        inputMapAncestor.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "dialogExit"); // NON-NLS
        actionMap.put("dialogExit", new AbstractAction() { // NON-NLS
            public void actionPerformed(ActionEvent evt) {
                doCancel();
            }
        });
    }

    public void addDialogActionListener(DialogActionListener l) {
        this.listeners.add(l);
    }

    public void removeDialogActionListener(DialogActionListener l) {
        this.listeners.remove(l);
    }

    /**
     * 按钮面板
     */
    protected JPanel createControlButtonPane() {
        // The buttons are stored in fields here, so the overloads below and any later setText on
        // them rely on this method having run first.
        JPanel controlPane = new JPanel();
        controlPane.setLayout(new BorderLayout());
        JPanel buttonsPane = new JPanel();
        controlPane.add(buttonsPane, BorderLayout.EAST);
        // With one fixed row, GridLayout adds columns as needed, so showing the help button gives
        // three equal-width buttons with 6-pixel gaps.
        buttonsPane.setLayout(new GridLayout(1, 2, 6, 0));
        okButton = new JButton(Inter.getLocText("OK"));
        okButton.setMnemonic('O');
        buttonsPane.add(okButton);

        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doOK();
            }
        });

        cancelButton = new JButton(Inter.getLocText("Cancel"));
        cancelButton.setMnemonic('C');
        buttonsPane.add(cancelButton);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doCancel();
            }
        });
         
        helpButton = new JButton(Inter.getLocText("Help"));
        helpButton.setMnemonic('H');
        // The help button is always built and wired to doHelp, but it is only placed when a
        // subclass makes isShowHelpButton return true.
        if (isShowHelpButton()) {
            buttonsPane.add(helpButton);
        }
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doHelp();
            }
        });
        
        // Enter then presses OK, so it also goes through the validation in doOK.
        getRootPane().setDefaultButton(okButton);
        return controlPane;
    }

    protected JPanel createControlButtonPane(String okText) {
        JPanel controlPane = createControlButtonPane();
        if (okText != null) {
            this.okButton.setText(okText);
        }
        return controlPane;

    }

    protected JPanel createControlButtonPane(String okText, String cancelText) {
        JPanel controlPane = createControlButtonPane();
        if (okText != null) {
            this.okButton.setText(okText);
        }
        if (cancelText != null) {
            this.cancelButton.setText(cancelText);
        }
        return controlPane;

    }

    protected boolean isShowHelpButton() {
        return false;
    }
    
    /**
     * If checkValid throws, its message is shown and the dialog stays open with the result
     * unchanged and no listener called. Otherwise the result becomes 0 and the window is hidden
     * and disposed before each listener's doOk runs.
     */
    protected void doOK() {
        try {
            checkValid();
        } catch (Exception exp) {
            JOptionPane.showMessageDialog(this, exp.getMessage());
            return;
        }
        setReturnValue(0);
        dialogExit();

        int len = this.listeners.size();
        for (int i = 0; i < len; i++) {
            DialogActionListener l = (DialogActionListener) this.listeners.get(i);
            if (l != null) {
                l.doOk();
            }
        }
    }

    /**
     * Same order as doOK but with no validation: result 1, close, then each listener's doCancel.
     */
    protected void doCancel() {
        setReturnValue(1);
        dialogExit();

        int len = this.listeners.size();
        for (int i = 0; i < len; i++) {
            DialogActionListener l = (DialogActionListener) this.listeners.get(i);
            if (l != null) {
                l.doCancel();
            }
        }
    }

    /**
     * Only notifies listeners; the dialog stays open and the result is unchanged.
     */
    protected void doHelp() {
        int len = this.listeners.size();
        for (int i = 0; i < len; i++) {
            DialogActionListener l = (DialogActionListener) this.listeners.get(i);
            if (l != null) {
                l.doHelp();
            }
        }
      
    }

    /**
     * Empty by default, so OK always succeeds unless a subclass throws here.
     */
    public void checkValid() throws Exception {
    }

    final void dialogExit() {
        setVisible(false);
        dispose();
    }

    private void applyClosingAction() {
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                setReturnValue(1);
                dialogExit();
            }
        });
    }

    private void applyEscapeAction() {
        // 添加快捷键
        JPanel defaultPane = (JPanel) getContentPane();
        InputMap inputMapAncestor = defaultPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actionMap = defaultPane.getActionMap();
        inputMapAncestor.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "dialogExit"); // NON-NLS
        actionMap.put("dialogExit", new AbstractAction() { // NON-NLS
            public void actionPerformed(ActionEvent evt) {
                dialogExit();
            }
        });
    }

    public int getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(int returnValue) {
        this.returnValue = returnValue;
    }
}
