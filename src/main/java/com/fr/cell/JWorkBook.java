/*
 * Shows a WorkBook in a spreadsheet pane, one sheet at a time, in the inherited grid, row and
 * column headers and corner. The bottom strip holds four tab-scroll buttons, a painted sheet tab
 * strip (TabPane) and the horizontal scroll bar, all in one split pane. The shared field
 * scrollIndex names the first tab that is painted and hit-tested. The scroll buttons move it, and
 * setReport resets it. TabPane selects a sheet on press, offers insert, remove and rename on right
 * click, and reorders the selected sheet when a drag is released. Each sheet position has a
 * ReportPaneEditState that is handed the pane through backupJWorkBook and popupJWorkBook around
 * switches.
 */
package com.fr.cell;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.GraphHelper;
import com.fr.cell.core.DynamicScrollBar;
import com.fr.cell.core.GUICoreUtils;
import com.fr.cell.core.RGridLayout;
import com.fr.cell.core.ReportPaneEditState;
import com.fr.cell.core.layout.LayoutFactory;
import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.SheetUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class JWorkBook extends ReportPane {

    /**
     * One ReportPaneEditState per sheet position, created lazily by TabPane.mousePressed. Once
     * filled it holds one entry more than there are sheets, and its indices follow sheet positions
     * through insert and remove.
     */
    List reportPaneEditStateList=new ArrayList();
    
    /**
     * First tab drawn and hit-tested. It is -1 until a report is set, and setReport makes it 0.
     * The scroll buttons keep it between 0 and the sheet count minus one.
     */
    int scrollIndex=-1;

    /**
     * Split pane with the tab controls on the left and the horizontal scroll bar on the right.
     * setDividerLocation moves its divider.
     */
    private  JSplitPane splitpane;

    TabPane tabPane;
    
    /**
     * When false, TabPane presses and the scroll buttons return at once. The sheet list menu opens
     * only from those buttons, so it is blocked too.
     */
    boolean switchable = true;
    
    public boolean isSwitchable() {
		return switchable;
	}

	public void setSwitchable(boolean switchable) {
		this.switchable = switchable;
	}

	public JWorkBook() {
        // An empty workbook component opens with one empty sheet.
        initComponents();
        WorkBook wb = new WorkBook();
        wb.addReport(new WorkSheet());
        this.setWorkBook(wb);
        this.undoRecord();
    }

    /**
     * Same order as the empty constructor. A null workbook leaves the report unset, because
     * setReport returns early, but undoRecord still runs.
     */
    public JWorkBook(WorkBook wb) {
        initComponents();
        this.setWorkBook(wb);
        this.undoRecord();
    }

    /**
     * Grid parts are created only where still null, so parts assigned before this call are kept.
     * Each part is then bound to this pane and added under the name RGridLayout places it by.
     */
    protected void initComponents() {
        this.setLayout(new RGridLayout());
        
        if (grid == null) {
			grid = new Grid();
		}
		if (gridColumn == null) {
			gridColumn = new GridColumn();
		}
		if (gridRow == null) {
			gridRow = new GridRow();
		}
		if (gridCorner == null) {
			gridCorner = new GridCorner();
		}

		grid.setReportPane(this);
		gridColumn.setReportPane(this);
		gridRow.setReportPane(this);
		gridCorner.setReportPane(this);
		// The scroll bars are always created fresh here, unlike the grid parts above.
		verScrollBar = new DynamicScrollBar(JScrollBar.VERTICAL, this);
		horScrollBar = new DynamicScrollBar(JScrollBar.HORIZONTAL, this);
		this.add("GridCorner", gridCorner);//左上角的区域
        this.add("GridColumn", gridColumn);//上边显示表头数字的区域
        this.add("GridRow", gridRow);//显示表头左边中文数字序号的区域
        this.add("Grid", grid);//主要显示文件内容的区域
        
        this.add("VerScrollBar", verScrollBar);//grid右边的竖向滚动
        
        JPanel controlTabPane = new JPanel();
        controlTabPane.setLayout(LayoutFactory.createBorderLayout());
        //屏幕底部控制结果区域最左边的选择页面按钮
        JToolBar buttonControlPane = new JToolBar();
        buttonControlPane.setFloatable(false);
        buttonControlPane.setRollover(true);
        controlTabPane.add(buttonControlPane, BorderLayout.WEST);
        // A one-row grid of four cells gives the first, left, right and last buttons equal width.
        buttonControlPane.setLayout(new GridLayout(1, 4, 0, 0));
        firstButton = new JButton(BaseUtils.readIcon("/com/fr/cell/images/tabscroll/first.png"));
        leftButton = new JButton(BaseUtils.readIcon("/com/fr/cell/images/tabscroll/left.png"));
        rightButton = new JButton(BaseUtils.readIcon("/com/fr/cell/images/tabscroll/right.png"));
        lastButton = new JButton(BaseUtils.readIcon("/com/fr/cell/images/tabscroll/last.png"));
        buttonControlPane.add(firstButton);
        buttonControlPane.add(leftButton);
        buttonControlPane.add(rightButton);
        buttonControlPane.add(lastButton);
        // All four buttons share one listener, which tells them apart by the event source.
        firstButton.addMouseListener(scrollListener);
        leftButton.addMouseListener(scrollListener);
        rightButton.addMouseListener(scrollListener);
        lastButton.addMouseListener(scrollListener);
        Dimension pSize = new Dimension(18, 18);
        firstButton.setPreferredSize(pSize);
        leftButton.setPreferredSize(pSize);
        rightButton.setPreferredSize(pSize);
        lastButton.setPreferredSize(pSize);
        
        // The painted tab strip takes the center, between the buttons and the split divider.
        tabPane = new TabPane(this);
        controlTabPane.add(tabPane, BorderLayout.CENTER);

        //adjust the size
        controlTabPane.setPreferredSize(new Dimension(480, 18));
        //adjust the size
        splitpane =
                new JSplitPane(
                        JSplitPane.HORIZONTAL_SPLIT,
                        controlTabPane,
                        horScrollBar);
        // The split pane occupies the layout slot named for the horizontal scroll bar, so the tab
        // controls share that row with it.
        this.add("HorScrollBar", splitpane);
        splitpane.setBorder(null);
        splitpane.setDividerSize(6);
        // The divider starts at three quarters of the split pane's preferred width. A preferred
        // width of 600 puts it at 450.
        splitpane.setDividerLocation(
                splitpane.getPreferredSize().width * 3 / 4);
                
        initInputActionMap();
          
        // 这里把它的minimumSize设为0
        this.setMinimumSize(new Dimension(0, 0));
                
    }

    public void setDividerLocation(int loc) {
    	splitpane.setDividerLocation(loc);
    }

    /**
     * 获得JWorkBook对应的WorkBook模板 
     * @return
     */
    public WorkBook getWorkBook(){
    	// Casts the current report, so a non-WorkBook passed to setReport(Report) makes this throw
    	// ClassCastException.
    	return (WorkBook)getReport();
    }

    /**
     * 设置JWorkBook对应的WorkBook模板 
     */
    public void setWorkBook(WorkBook wb){
    	this.setReport(wb);
    }
    
    /*
     * 设置当前Report
     */
    public void setReport(Report rpt) {
        // A null report is ignored and the previous one stays shown. Resetting scrollIndex to 0
        // makes the tab strip start at the first sheet for every new report.
        if (rpt == null)
            return;
        scrollIndex = 0;        
        super.setReport(rpt);
    }
    
    /**
     * Returns null when the workbook has no selected sheet (index -1).
     */
    public String getSelectedSheetName(){
    	WorkBook workBook = (WorkBook)this.getReport();
    	int selectIndex = workBook.getSelectedIndex();
    	if(selectIndex == -1){
    	    return null;
    	}
    	return workBook.getSheetName(selectIndex);
    }
    
    /**
     * Recalculates only when the workbook has automatic recalculation on. A failure is logged as a
     * warning, and the listeners are still notified and the pane repainted.
     */
    public void fireReportDataChanged() {
        WorkBook wb = (WorkBook)getReport();
        if (wb != null && wb.isAutoRecalculate()) {
            try {
                ReportHelper.recalculate(wb, true);
            } catch (Throwable e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(),e);
            }
        }
        
        if(isSupportDefaultParentCalculate())
        {
        	SheetUtils.calculateReportDefaultParent(wb);
        }
        fireReportDataChangeListener();
        this.repaint();
    }

    /**
     * 表名等工作簿本身的改变: 不重算, 只通知监听者(给文件脏数据标记)并重画标签.
     */
    public void fireEdited() {
        fireReportDataChangeListener();
        this.repaint();
    }

    /**
     * 工作表删除后重新划分标签条: 删除位置(仍是选中下标)的编辑状态去掉, 使编辑状态与表的位置
     * 对齐; 第一个显示的标签回到已有的表中.
     */
    void initDivideLines() {
        WorkBook wb = getWorkBook();
        int n = wb.getReportCount();
        // A state list once filled holds one state more than the sheets, so a longer one still
        // holds the state of the removed sheet.
        if (reportPaneEditStateList.size() > n + 1) {
            reportPaneEditStateList.remove(wb.getSelectedIndex());
        }
        // Clamps the strip start into the remaining sheets. With scrollIndex 4 and 3 sheets left
        // it becomes 2. With no sheets it becomes 0.
        scrollIndex = Math.max(0, Math.min(scrollIndex, n - 1));
    }

    /**
     * 让grid显示工作簿当前选中的表: 选中下标超出时选中最后一张表, 并恢复这张表的编辑状态.
     */
    void syncWorkBookToGrid() {
        // After the last of 3 sheets (index 2) is removed, the count is 2, so the selection moves
        // to index 1.
        WorkBook wb = getWorkBook();
        if (wb.getSelectedIndex() >= wb.getReportCount()) {
            wb.setSelectedIndex(wb.getReportCount() - 1);
        }
        // The base setReport keeps the tab strip where initDivideLines left it.
        super.setReport(wb);
        // The state list may still be empty if no tab was ever pressed, so a state is restored
        // only when one exists at the selected index.
        if (wb.getSelectedIndex() < reportPaneEditStateList.size()) {
            ((ReportPaneEditState)reportPaneEditStateList.get(wb.getSelectedIndex())).popupJWorkBook(this);
        }
    }
    
    JButton firstButton;
    JButton leftButton;
    JButton rightButton;
    JButton lastButton;   
    /**
     * A left press moves only scrollIndex and repaints the tab strip; the selected sheet is
     * unchanged. A right press lists every sheet by name in a menu.
     */
    private MouseListener scrollListener = new MouseAdapter() {
        public void mousePressed(MouseEvent evt){
        	
        	if(!switchable){
    			return;
    		}
        	
            if (SwingUtilities.isLeftMouseButton(evt)) {
                WorkBook wb = (WorkBook)getReport();
                int reportCount = wb.getReportCount();
                
                if(reportCount < 0) return;

                Object src = evt.getSource();
                // First sets 0, last sets count minus one, and left and right step by one within
                // that range. With 5 sheets, right from 3 goes to 4 and then stays at 4.
                if (src.equals(firstButton)) {
                    scrollIndex = 0;
                } else if (src.equals(leftButton)) {
                    if (scrollIndex > 0) {
                        -- scrollIndex;
                    }
                } else if (src.equals(rightButton)) {
                    if (scrollIndex < reportCount-1) {
                        ++ scrollIndex;
                    }
                } else if (src.equals(lastButton)) {
                    scrollIndex = reportCount-1;
                }

                tabPane.repaint();
            }
            // Checked separately from the left button, so both branches run only if the event
            // reports both buttons.
            if(SwingUtilities.isRightMouseButton(evt)){       
        	    JPopupMenu reportListPopupMenu= new JPopupMenu();
        	    WorkBook wb = (WorkBook)getReport();

        	    int reportCount=wb.getReportCount();
        	    for(int i=0; i<reportCount; i++){
        		    String reportName=wb.getSheetName(i);
        		    JMenuItem reportItem=new JMenuItem(reportName);
        		    reportListPopupMenu.add(reportItem);
        		    reportItem.addActionListener(reportListItemListener);
        		    // The action command carries the sheet index as text, which
        		    // reportListItemListener parses back into the index to select.
        		    reportItem.setActionCommand(""+i);
        		}
        	    // show the menu above the clicked point
                Dimension size = reportListPopupMenu.getPreferredSize();
        	    // The menu opens one pixel right of the click, with its bottom edge just above the
        	    // click point.
        	    reportListPopupMenu.show((Component)evt.getSource(), evt.getX()+1, evt.getY()-1-size.height);
        	}
        }
    };
    
    /**
     * Selects the sheet chosen from the list menu. The base setReport is called directly, so
     * scrollIndex is kept and the chosen tab may lie outside the painted strip. Unlike a tab
     * press, no ReportPaneEditState is backed up or restored.
     */
    ActionListener reportListItemListener=new ActionListener(){

        public void actionPerformed(ActionEvent evt) {
    	    String tmp=evt.getActionCommand();
    	    int index=Integer.parseInt(tmp);
    	    WorkBook wb = (WorkBook)getReport();
            // stop cell editing
            getGrid().stopEditing();
    	    wb.setSelectedIndex(index);
            JWorkBook.super.setReport(wb);
    	    tabPane.repaint();
    	}
    	
    };
    
    /**
     * Pairs a sheet name with its painted tab width. paintComponent rebuilds the list of these on
     * every paint, and the drag code reads the widths by sheet position.
     */
    private class WorkBookNameAndWidth{
    	
    	private String workBookName;
    	private int workBookWidth;
    	
    	public WorkBookNameAndWidth(String name,int width){
    		this.workBookName = name;
    		this.workBookWidth = width;
    	}

		public String getWorkBookName() {
			return workBookName;
		}

		public void setWorkBookName(String workBookName) {
			this.workBookName = workBookName;
		}

		public int getWorkBookWidth() {
			return workBookWidth;
		}

		public void setWorkBookWidth(int workBookWidth) {
			this.workBookWidth = workBookWidth;
		}
    }

    /**
     * Static nested component that reaches the workbook and the shared scrolling and edit state
     * only through jWorkBook.
     */
    static class TabPane extends JComponent implements MouseListener,
                                                        MouseMotionListener {
        /**
         * True when the last press hit no tab. The popup menu actions read it later to choose
         * between appending a sheet and inserting one, and to disable remove and rename.
         */
        boolean isBlank;

		private int[] xyPressedCoordinate;
		private int[] xyReleasedCoordinate;
		/**
		 * Tab widths for all sheets from index 0, including those scrolled off, each computed as
		 * stringWidth plus two margins minus one.
		 */
		private List workSheetWidthList;
		/**
		 * Points collected while dragging. paintComponent draws a ghost tab at the newest point.
		 */
		private List linearray;
		/**
		 * Set on every release and never set back to false, so after the first release each paint
		 * clears the drag points once it has drawn the newest one.
		 */
		private boolean isReleased;
		/**
		 * True only when the last press passed the switchable and scrollIndex checks.
		 * mouseReleased reorders sheets only then.
		 */
		private boolean isPressed;
		
		final JWorkBook jWorkBook;

		public TabPane(JWorkBook jwb){
        	this.jWorkBook = jwb;
        	xyPressedCoordinate = new int[]{0,0};
        	xyReleasedCoordinate = new int[]{0,0};
        	workSheetWidthList = new ArrayList();
        	linearray = new ArrayList();
        	isReleased = false;
        	this.addMouseListener(this);
            this.addMouseMotionListener(this);       	
        }
        
        /**
         * Records every drag point, even after a rejected press, and repaints so the ghost tab
         * follows the mouse.
         */
        public void mouseDragged(MouseEvent e) {
        	this.linearray.add(e.getPoint());
        	this.repaint();
    	}
    	
    	public void mouseMoved(MouseEvent e){
    		
    	}
        
    	public void paintComponent(Graphics g){
    		super.paintComponent(g);
            
    		Graphics2D g2d = (Graphics2D)g;
    		FontMetrics fm = GraphHelper.getFontMetrics(this.getFont());
            double x=0.0, y=0.0;
            final int margin = fm.charWidth('M');
            int a = fm.getAscent();
            double thisHeight = getSize().getHeight() - 1; 
            WorkBook wb = (WorkBook)jWorkBook.getReport();
            
            // Widths are recomputed on each paint so that renamed, inserted or removed sheets are
            // reflected before any drag math reads them.
            workSheetWidthList.clear();
            for(int i=0;i<wb.getReportCount();i++){
            	String name=wb.getSheetName(i);
            	// With an 'M' width of 10 and a name 37 pixels wide, the tab is 37 + 20 - 1 = 56
            	// pixels.
            	int sw=fm.stringWidth(name)+margin*2-1;
            	workSheetWidthList.add(jWorkBook.new WorkBookNameAndWidth(name,sw));
            }
            
            // Nothing is painted when scrollIndex is -1 or points past the last sheet, as it can
            // after a removal until initDivideLines clamps it.
            if (jWorkBook.scrollIndex >= 0 && jWorkBook.scrollIndex < wb.getReportCount()) {
	            int currentIndex = wb.getSelectedIndex();
	            int n = wb.getReportCount();
	            for (int i = jWorkBook.scrollIndex; i < n; ++i) {
	                String name = wb.getSheetName(i);
	                Color color;
	                if (i == currentIndex) {
	                    color = UIManager.getColor("TabbedPane.highlight");
	                } else {
	                    color = UIManager.getColor("TabbedPane.background");
	                }
	                int stringWidth = fm.stringWidth(name);
	                int addtion = margin*2-1;
	                int width = stringWidth + addtion;
	                int note = 6;
	                // Five corners: top-left, down the left edge to a 6-pixel slant at the
	                // bottom-left, along the bottom, and up the right edge. With x 0, width 56 and
	                // height 17 they are (0,0), (0,11), (6,17), (56,17) and (56,0).
	                double[] xPoints={x,x,x+note,x+width,x+width};
	                double[] yPoints={y,thisHeight-note,thisHeight, thisHeight,y};
	               
	               // Tab Page Shadow
	                g2d.setPaint(color);
	                GeneralPath outerPath = new GeneralPath(GeneralPath.WIND_EVEN_ODD,
	                        xPoints.length);
	                outerPath.moveTo((float) xPoints[0], (float) yPoints[0]);
	                for (int n1 = 1; n1 < xPoints.length; n1++) {
	                    outerPath.lineTo((float) xPoints[n1], (float) yPoints[n1]);
	                }
	                outerPath.closePath();
	                g2d.fill(outerPath);

	                // Tab Page Outline
	                g2d.setPaint( UIManager.getColor("TabbedPane.darkShadow"));
	                // Only the first visible tab draws its left edge. Each later tab sits one
	                // pixel right of the previous tab's right edge.
	                if (i == jWorkBook.scrollIndex) {
	                    g2d.draw(new Line2D.Double(xPoints[0], yPoints[0], xPoints[1], yPoints[1]));
	                }
	                g2d.draw(new Line2D.Double(xPoints[1], yPoints[1], xPoints[2], yPoints[2]));
	                g2d.draw(new Line2D.Double(xPoints[2], yPoints[2], xPoints[3], yPoints[3]));
	                g2d.draw(new Line2D.Double(xPoints[3], yPoints[3], xPoints[4], yPoints[4]));
	                // The selected tab has no top edge, which leaves it open toward the grid
	                // above.
	                if (i != currentIndex) {
	                    g2d.draw(new Line2D.Double(xPoints[4], yPoints[4], xPoints[0],yPoints[0]));
	                }
	                
	               // highlight the left edge of unselected tabs
	                if(i != currentIndex){
		                g2d.setPaint( UIManager.getColor("TabbedPane.selected"));
		                // The highlight runs one pixel inside the outline. On the first visible
		                // tab it moves one pixel right to clear the left edge drawn there.
		                double[] innerXPoints={x,x,x+note};
		                double[] innerYPoints={1,thisHeight-note-1,thisHeight-1};
		                if (i == jWorkBook.scrollIndex) {
		                    innerXPoints[0]+=1;
		                    innerXPoints[1]+=1;
		                }
		                g2d.draw(new Line2D.Double(innerXPoints[0], innerYPoints[0], innerXPoints[1], innerYPoints[1]));
		                g2d.draw(new Line2D.Double(innerXPoints[1], innerYPoints[1], innerXPoints[2], innerYPoints[2]));
	                }
	                
    	        g2d.setPaint(getForeground());
                g2d.drawString(name, (int) x + margin, a);
	            // The step per tab is stringWidth plus two margins, the same step mousePressed
	            // uses for hit-testing, so presses map onto the painted tabs.
	            x += width+1;	                
	            }
            }
            g2d.setPaint(UIManager.getColor("TabbedPane.darkShadow"));
            // Continues the top border from the end of the last tab to the right edge of the
            // strip.
            g2d.draw(new Line2D.Double(x, y, getSize().getWidth(), y));

    		
            // currentX adds the widths of all sheets before the selected one from index 0,
            // ignoring scrollIndex and the one-pixel gaps. ses is then the press offset within
            // that sum, and the ghost keeps this offset from the mouse. With widths 56 and 60, the
            // third sheet selected and a press at x 130, ses is 14. A drag point at x 200 then
            // draws the ghost from 186.
            if(!linearray.isEmpty()){
            	g2d.setPaint(UIManager.getColor("TabbedPane.darkShadow"));
            	Point pp = (Point)linearray.get(linearray.size()-1);
            	int eachMeetWidth;//被拖动页的宽度
            	int pxy[]=this.getPressedXY();//pressed point
            	int currentX=0;
            	int selectedIndex = wb.getSelectedIndex();
            	eachMeetWidth=((WorkBookNameAndWidth)workSheetWidthList.get(wb.getSelectedIndex())).workBookWidth;
            	
        		for(int i=0;i<wb.getSelectedIndex();i++){        					
        				currentX+= ((WorkBookNameAndWidth)workSheetWidthList.get(i)).workBookWidth;       					
        		}
            	int ses=pxy[0]-currentX;//分离的距离

        		int xPoints[]={(int)pp.getX()-ses,(int)pp.getX()-ses,
            			(int)pp.getX()+5-ses,(int)pp.getX()-ses+eachMeetWidth,(int)pp.getX()+eachMeetWidth-ses};
            	// The ghost's slant begins at two thirds of the height and is 5 pixels wide.
            	int yPoints[]={0,(int)thisHeight*2/3,(int)thisHeight,(int)thisHeight,0};
            	
            	g2d.drawPolygon(xPoints, yPoints, 5);
            	//重绘文字
    	        g2d.setPaint(getForeground());
    	        
                String name=wb.getSheetName(wb.getSelectedIndex());
                g2d.drawString(name, (int) pp.getX()-ses + margin, a);
            }
            
            if(this.isReleased){
            	linearray.clear();
            }
        }

    	/**
    	 * Returns the live array, which setPressedXY overwrites in place.
    	 */
    	public int[] getPressedXY() {
    		return xyPressedCoordinate;
    	}

    	public void setPressedXY(int x,int y) {
    		this.xyPressedCoordinate[0] = x;
    		this.xyPressedCoordinate[1] = y;
    	}
    	

    	public int[] getReleasedXY() {
    		return xyReleasedCoordinate;
    	}

    	public void setReleasedXY(int x, int y) {
    		this.xyReleasedCoordinate[0] = x;
    		this.xyReleasedCoordinate[1] = y;
    	}
    	
    	public void mouseClicked(MouseEvent e) {
        }

        /**
         * isPressed is cleared first, so every early return leaves the following release without a
         * drag reorder.
         */
        public void mousePressed(MouseEvent evt) {
            isPressed = false;
            
        	if(!jWorkBook.switchable){
    			return;
    		}
        	
            WorkBook wb = (WorkBook)jWorkBook.getReport();
            if (jWorkBook.scrollIndex < 0 || jWorkBook.scrollIndex >= wb.getReportCount()) {
                return;
            }
           
            int evtX = evt.getX();
            int evtY = evt.getY();
            this.setPressedXY(evtX, evtY);
            isPressed = true;
            
            isBlank = true;
            
            FontMetrics fm = GraphHelper.getFontMetrics(this.getFont());
            int x = 0;
            final int margin = fm.charWidth('M');
           
            int n = wb.getReportCount();
            // Fills the list up to one more entry than the sheet count. An empty list with 3
            // sheets gets entries for i = 3, 2, 1 and 0, four in all.
            if(jWorkBook.reportPaneEditStateList.size()<n){
                for(int i=n-jWorkBook.reportPaneEditStateList.size();i>=0;i--){
                    jWorkBook.reportPaneEditStateList.add(new ReportPaneEditState());
                }
            }
            // The sheet shown before this press hands its pane state to its own entry before any
            // switch.
            ReportPaneEditState state=(ReportPaneEditState)jWorkBook.reportPaneEditStateList.get(wb.getSelectedIndex());
            state.backupJWorkBook(jWorkBook);
            
            // Hit-test from the first visible tab. With a margin of 10 and names 36 and 40 pixels
            // wide, the tabs cover 0..55 and 56..115, so a press at 70 selects sheet
            // scrollIndex+1. A press past the last tab leaves isBlank true and the selection
            // unchanged.
            for (int i = jWorkBook.scrollIndex; i < n; ++i) {
                String name = wb.getSheetName(i);
                int stringWidth = fm.stringWidth(name);
               
                int width = stringWidth + margin*2;
                if (evtX >= x && evtX < x+width) {
                	jWorkBook.getGrid().stopEditing(); 
                	wb.setSelectedIndex(i);
                    state=(ReportPaneEditState)jWorkBook.reportPaneEditStateList.get(i);
                    // The newly selected sheet's state is restored into the pane and then backed
                    // up again.
                    state.popupJWorkBook(jWorkBook);
                    state.backupJWorkBook(jWorkBook);
                    isBlank = false;
                    jWorkBook.repaint(40);
                    break;
                }
                x=x+width;
            }
           
            // The menu is built after the hit-test, so its actions work on the tab just pressed or
            // on the empty strip.
            if (SwingUtilities.isRightMouseButton(evt)) {              	
                JPopupMenu tabPopupMenu = new JPopupMenu();
                JMenuItem insertMI = new JMenuItem(Inter.getLocText("Insert"));
                insertMI.setIcon(BaseUtils.readIcon("/com/fr/cell/images/control/add.png"));
                tabPopupMenu.add(insertMI);
                // On the empty strip the new sheet is appended, selected, and given a fresh state
                // at the end of the list. On a tab it is added at the selected position while the
                // selected index stays the same.
                insertMI.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
                        WorkBook wb = (WorkBook)jWorkBook.getReport();
						int n = wb.getReportCount();
						WorkSheet ws = new WorkSheet();
						ReportPaneEditState state = (ReportPaneEditState)jWorkBook.reportPaneEditStateList.get(wb.getSelectedIndex());
                        state.backupJWorkBook(jWorkBook);
						if (isBlank) {//点在了option条
							wb.addReport(n, ws);
                            wb.setSelectedIndex(n);
                            
                            state=new ReportPaneEditState();
                            jWorkBook.reportPaneEditStateList.add(state);
                            state.popupJWorkBook(jWorkBook);
                            state.backupJWorkBook(jWorkBook);
						} else {
	                        wb.addReport(wb.getSelectedIndex(), ws);
	                        jWorkBook.reportPaneEditStateList.add(wb.getSelectedIndex(), state);
	                        state.popupJWorkBook(jWorkBook);
                            state.backupJWorkBook(jWorkBook);
						}
                        // The insert recalculates and notifies listeners, and validate lays out
                        // the pane again for the changed workbook.
                        jWorkBook.fireReportDataChanged();
                        jWorkBook.validate();
                        jWorkBook.repaint(100);
					}
                });

                JMenuItem removeMI = new JMenuItem(Inter.getLocText("Remove"));
                removeMI.setIcon(BaseUtils.readIcon("/com/fr/cell/images/control/remove.png"));
                tabPopupMenu.add(removeMI);
                // Remove is disabled on the empty strip and when only one sheet is left, so this
                // menu never empties the workbook.
                if (isBlank || wb.getReportCount() <= 1) {
                    removeMI.setEnabled(false);
                }
                removeMI.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
						int n = JOptionPane.showConfirmDialog(
								jWorkBook.getTopLevelAncestor(),
								Inter.getLocText("ConfirmRemoveWorksheet") + Inter.getLocText("Question"),								
								Inter.getLocText("Remove"),
								JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE,
								null);
                        if (n != JOptionPane.YES_OPTION) { // ask user!
                            return;
                        }
                        WorkBook wb = (WorkBook)jWorkBook.getReport();
						// stop cell editing
                        jWorkBook.getGrid().stopEditing();
                        
                        // The order matters. initDivideLines reads the selected index while it
                        // still names the removed position, syncWorkBookToGrid then clamps the
                        // selection, and only then are listeners notified.
                        wb.removeReport(wb.getSelectedIndex());
                                                
                        //刷新grid
                        jWorkBook.initDivideLines();
                        jWorkBook.syncWorkBookToGrid();
                        jWorkBook.fireReportDataChanged();
                        
                        repaint(40);
					}
                });

                JMenuItem renameMI = new JMenuItem(Inter.getLocText("Rename"));
                renameMI.setIcon(BaseUtils.readIcon("/com/fr/cell/images/control/rename.png"));
                tabPopupMenu.add(renameMI);
                // Rename needs a pressed tab, since it renames the selected sheet.
                if (isBlank) {
                    renameMI.setEnabled(false);
                }
                renameMI.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        WorkBook wb = (WorkBook)jWorkBook.getReport();
                        int index = wb.getSelectedIndex();
                        String oldName = wb.getSheetName(index);
                        String newName = JOptionPane.showInputDialog(
                                jWorkBook.getTopLevelAncestor(),
                                Inter.getLocText("Sheet-Input_or_modify_worksheet_name")+":" // 输入或修改表(格)名字
                            ,
                            oldName);
                        // A cancelled dialog returns null and leaves the name unchanged.
                        if (newName == null) {
                            return;
                        }
                        String suffix = ";";
                        if(newName.contains(suffix)){
                        	JOptionPane.showMessageDialog(TabPane.this,
                                    Inter.getLocText("Sheetname_Cannot_Have_Semicolon"),
                                    Inter.getLocText("Warning"),
                                    JOptionPane.WARNING_MESSAGE,
                                    null);
                            return;
                        }
                        // setSheetName returns false when the name is refused, and a warning is
                        // shown. fireEdited still runs in both cases.
                        if (!wb.setSheetName(index, newName)) {
                            JOptionPane.showMessageDialog(TabPane.this,
		                    Inter.getLocText("Name_already_exists"), 
		                    Inter.getLocText("Rename"), 
		                    JOptionPane.WARNING_MESSAGE);
                        }
                        // 给予文件脏数据标记(以显示表名的改变)
                        jWorkBook.fireEdited();
                    }
                });

                // The menu opens one pixel up and left of the press point.
                GUICoreUtils.showPopupMenu(tabPopupMenu, this, evtX -1, evtY -1);
            }
        }

        /**
         * isReleased and the release point are recorded even for rejected presses. The reorder
         * runs only for an accepted press.
         */
        public void mouseReleased(MouseEvent evt) {
        	isReleased = true;
        	this.setReleasedXY(evt.getX(), evt.getY());
        	if(!isPressed){
        		return;
        	}
        	isPressed = false;
        	// A release at the exact press point is not a drag. A moved release reorders sheets only
        	// once it passes the middle of a neighbouring tab.
        	if(this.getPressedXY()[0]!=this.getReleasedXY()[0] || this.getPressedXY()[1]!=this.getReleasedXY()[1]){
        		WorkBook wb = (WorkBook)jWorkBook.getReport();
	            // The selected sheet's pane state is backed up before the sheets move.
	            ReportPaneEditState state=(ReportPaneEditState)jWorkBook.reportPaneEditStateList.get(wb.getSelectedIndex());
	            state.backupJWorkBook(jWorkBook);
	            int movrRighttDistance = 0;
	            
	            // Moving right swaps the selected sheet with the next one and subtracts that
	            // neighbour's width while the distance passes half of the next tab. A 70 px drag past
	            // a 59 px tab leaves 11 px, short of half a 59 px tab, so it swaps once.
	            movrRighttDistance=this.getReleasedXY()[0]-this.getPressedXY()[0];
	            	if(movrRighttDistance>0){
	            		// The last sheet cannot move further right.
	            		if(wb.getSelectedIndex()>= wb.getReportCount()-1){
	            			return;
	            		}
	            		
	            		while(movrRighttDistance*2>((WorkBookNameAndWidth)workSheetWidthList.get(wb.getSelectedIndex()+1)).workBookWidth){
              				int i=wb.getSelectedIndex();
	            			wb = exchangeWorkSheet(wb, wb.getSelectedIndex(), wb.getSelectedIndex()+1);
	        				wb.setSelectedIndex(wb.getSelectedIndex()+1);
	        				// Ends once the moved sheet reaches the last position, so the loop
	        				// never reads a width past the end. With 4 sheets and the sheet at 1,
	        				// the first swap leaves it at 2 (i = 1 is not above 1). The next swap
	        				// leaves it at 3 (i = 2 is above 1), so it is selected and the loop
	        				// stops.
	        				if(i>wb.getReportCount()-3){
	        					wb.setSelectedIndex(wb.getReportCount()-1);
	        					break;
	        				}
	        				// Widths come from the last paint and are indexed by sheet positions
	        				// from before the swaps.
	        				movrRighttDistance-=((WorkBookNameAndWidth)workSheetWidthList.get(i+1)).workBookWidth;
	            		}
	            		return;
	            	}else{
	            		// Mirror of the right move: while twice the leftward distance exceeds the
	            		// width of the previous tab, the sheet swaps with it, and that width is
	            		// added back.
	            		int movrLefttDistance = 0;
	            			movrLefttDistance=this.getReleasedXY()[0]-this.getPressedXY()[0];
		            		if(movrLefttDistance<0){
		            		if(wb.getSelectedIndex()<=0){
		            			return;
		            		}

		            		while(-movrLefttDistance*2>((WorkBookNameAndWidth)workSheetWidthList.get(wb.getSelectedIndex()-1)).workBookWidth){
	            				int i=wb.getSelectedIndex();
		            			wb = exchangeWorkSheet(wb, wb.getSelectedIndex(), wb.getSelectedIndex()-1);
		        				wb.setSelectedIndex(wb.getSelectedIndex()-1);
		        				// A swap from index 1 lands at 0, so the loop stops there and
		        				// selects the first sheet.
		        				if(i<2){
		        					wb.setSelectedIndex(0);
		        					break;
		        				}
		        				movrLefttDistance+=((WorkBookNameAndWidth)workSheetWidthList.get(i-1)).workBookWidth;
		            		}
		            	}
	            	}
        		}
        	}

        public void mouseEntered(MouseEvent e) {
        }
        public void mouseExited(MouseEvent e) {
        }
        
        /**
         * Swaps the sheets and their names at two positions and returns the same workbook. The
         * first position is replaced before the second, and each is removed and then re-added at
         * the same index, so the sheet count and all other positions stay as they were.
         */
        private WorkBook exchangeWorkSheet(WorkBook wb, int index1, int index2){
        	
        	WorkSheet ws1 = new WorkSheet();
        	String str1;
        	WorkSheet ws2 = new WorkSheet();
        	String str2;
        	ws1 = (WorkSheet)wb.getReport(index1);
            str1 = wb.getSheetName(index1);
            ws2 = (WorkSheet)wb.getReport(index2);
            str2 = wb.getSheetName(index2);
        	wb.removeReport(index1);
    		wb.addReport(index1, str2, ws2);
    		wb.setSheetName(index1, str2);
    		wb.removeReport(index2);
    		wb.addReport(index2, ws1);
    		wb.setSheetName(index2, str1);
        
    		return wb;
        }
    }
}
