/*
 * Shows a modal 600 by 460 style editor whose body is a ReportStylePane and whose OK and Cancel
 * come from BaseDialog. Callers move style data in and out through populate and update, both
 * delegated to the pane, and the inherited result code records whether OK was chosen. The pane
 * adds a preview box with a right-click menu that saves the edited style under a new global name
 * in the configuration manager.
 */
package com.fr.dialog;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.ComparatorUtils;
import com.fr.cell.GUIUtils;
import com.fr.cell.ReportPane;
import com.fr.cell.core.GUICoreUtils;
import com.fr.dialog.core.StylePane;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class StyleDialog extends BaseDialog {
	
    
    private ReportStylePane stylePane;
    
    public static StyleDialog showWindow(Window window) {
        if (window instanceof Frame) {
            return new StyleDialog((Frame)window);
        } else {
            return new StyleDialog((Dialog)window);
        }
    }
    
    /**
     * 构造函数
     */
    public StyleDialog(Frame frame) {
        super(frame);
        initComponents();
    }
    
    /**
     * 构造函数
     */
    public StyleDialog(Dialog dialog) {
        super(dialog);

        initComponents();
    }
    
    /**
     * Runs once from each constructor. The base setup must come first so the pane and buttons land
     * in the BorderLayout it installs.
     */
    protected void initComponents() {
        super.initComponents();
        
        JPanel defaultPane = (JPanel) getContentPane();
        
        
        this.stylePane = new ReportStylePane();
        
        defaultPane.add(stylePane,BorderLayout.CENTER);
        defaultPane.add(createControlButtonPane(),BorderLayout.SOUTH);

        this.setTitle(Inter.getLocText("Style"));
        this.setSize(600,460);
        this.setModal(true);
        GUIUtils.centerWindow(this);
    }
    
    
    public void populate(ReportPane reportPane) {
        this.stylePane.populate(reportPane);
    }

    public boolean update(ReportPane reportPane) {
    	
    	return this.stylePane.update(reportPane);
    }
    
    /**
     * Lays the inherited StylePane parts out with the preview at the top and the tabs filling the
     * rest. The popup and save logic act on the style state kept by StylePane.
     */
    static class ReportStylePane extends StylePane {

        private PreivewArea previewArea;
        private JPanel previewPane;
        
        public ReportStylePane() {
            super();


            this.setLayout(new BorderLayout());
            this.previewPane = new JPanel(new BorderLayout());
            this.add(previewPane, BorderLayout.NORTH);
            this.previewPane.setBorder(BorderFactory.createTitledBorder(new StringBuffer().append(
                    Inter.getLocText("Preview")).append(":").toString()));
            this.previewArea = this.getPreviewArea();
            this.previewPane.add(previewArea,BorderLayout.CENTER);
            this.previewArea.addMouseListener(new MouseAdapter(){
                //鼠标右击事件，弹出菜单
                public void mousePressed(MouseEvent evt) {
                    // Only a right-button press opens the menu; other buttons are ignored.
                    if (!SwingUtilities.isRightMouseButton(evt)) {
                        return;
                    }
                    JPopupMenu popupMenu = new JPopupMenu();
                    JMenuItem menuItem = new JMenuItem(Inter.getLocText("Save_As_Global_Style"));
                    popupMenu.add(menuItem);
                    menuItem.addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e) {
                            String name = JOptionPane.showInputDialog(ReportStylePane.this.getParent(),Inter.getLocText("Input_The_Name_Of_Gloabel_Style"));
                            // Cancelling the prompt gives null and an empty entry gives ""; both
                            // end here without saving, while a name made only of spaces is
                            // accepted.
                            if(name == null || ComparatorUtils.equals(name,"")){
                                //为空时什么都不做
                                return;
                            }
                            // Existing names are never overwritten. A new name stores the style
                            // built by update from oldStyle, and a taken name only shows a
                            // warning.
                            if(FRContext.getConfigManager().getStyle(name) == null){
                                FRContext.getConfigManager().putStyle(name,ReportStylePane.this.update(ReportStylePane.this.oldStyle));
                            }else{
                                JOptionPane.showMessageDialog(ReportStylePane.this.getParent(),
				                            new StringBuffer().append(Inter.getLocText("This_Name_Has_Exsit")).append("!").toString(),
				                            Inter.getLocText("Warning"),JOptionPane.WARNING_MESSAGE);
                            }
                        }
                    });
                    // The menu is placed 1 pixel left of and 8 pixels below the press coordinates,
                    // with this pane as the invoker.
                    GUICoreUtils.showPopupMenu(popupMenu,ReportStylePane.this,evt.getX() - 1,evt.getY() + 8);
                }
            });
            JTabbedPane mainTabbedPane = new JTabbedPane();
            this.add(mainTabbedPane, BorderLayout.CENTER);
            // Only the Format tab gets a real editor from StylePane; the other four get new empty
            // panels, and tabChangeActionListener from StylePane handles switching.
            mainTabbedPane.addTab(Inter.getLocText("Format"),this.getFormatPane());
            mainTabbedPane.addTab(Inter.getLocText("Alignment"),new JPanel());
            mainTabbedPane.addTab(Inter.getLocText("Sytle-FRFont"),new JPanel());
            mainTabbedPane.addTab(Inter.getLocText("Border"),new JPanel());
            mainTabbedPane.addTab(Inter.getLocText("Background"),new JPanel());
            mainTabbedPane.addChangeListener(tabChangeActionListener);
        }
        
        
    }

}
