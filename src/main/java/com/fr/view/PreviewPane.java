/*
 * Shows executed report pages a window at a time and prints them. The print methods take a report,
 * a page list or a page iterator; a report is cloned, filled with parameters the user enters, and
 * executed into a page iterator. Pages are pulled from that iterator into reportPageList only as
 * paging or printing needs them, and currentIndex tracks the window shown. The page setup, print
 * setup and print buttons share pageFormat, pageFormatFromPrintSetup, currentReport and
 * parameterMap, so print setup changes what a later print uses.
 */
package com.fr.view;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.GraphHelper;
import com.fr.base.dav.Env;
import com.fr.cell.core.layout.LayoutFactory;
import com.fr.dialog.PageSetupDialog;
import com.fr.dialog.core.ParameterInputDialog;
import com.fr.report.Margin;
import com.fr.report.PaperSize;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.ReportSettings;
import com.fr.report.core.ReportHelper;
import com.fr.report.parameter.Parameter;
import com.fr.view.core.InnerPreviewPane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

public class PreviewPane extends JPanel {
    /**
     * Number of pages shown at once; changing it does not redraw the window already shown.
     */
    private int showPageCount = 1;
    private PageFormat pageFormat = new PageFormat();
    // Set once the print setup dialog has chosen the page format that printing uses.
    private boolean pageFormatFromPrintSetup = false;
    private JButton nextButton;
    private JButton previousButton;
    private JButton pagesetupButton;
    private JButton printButton;
    private JButton printSetupButton;

    /**
     * Draws the pages of the current window; showNextPage and showPreviousPage hand it an array,
     * and print(Iterator) passes null to blank it.
     */
    InnerPreviewPane innerPreviewPane;
    /**
     * The report as passed to print(Report); page setup writes its changes here too, so they
     * outlive the working clone.
     */
    Report backupReport;
    /**
     * Working clone that is executed; stays null when pages come from a list or iterator, which
     * keeps page setup disabled.
     */
    Report currentReport;

    /**
     * Source of pages not yet fetched into reportPageList.
     */
    private Iterator reportPageIterator = null;
    /**
     * Pages fetched so far, in order; it grows only, and is cleared when a new print call starts.
     */
    private List reportPageList = new ArrayList();
    /**
     * One past the start of the shown window plus showPageCount, i.e. start + showPageCount; on
     * the last, partial window it can be larger than reportPageList.size().
     */
    private int currentIndex = 0;
    /**
     * Parameter values of the last run, reused when page setup executes the report again.
     */
    Map parameterMap = Collections.EMPTY_MAP;

    public PreviewPane() {
        super();
        this.setLayout(LayoutFactory.createBorderLayout());
        JPanel controlPane = new JPanel();
        this.add(controlPane, BorderLayout.NORTH);
        controlPane.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 2));

        //添加翻页
        previousButton = new JButton(Inter.getLocText("PrintP-Previous"));
        controlPane.add(previousButton);
        previousButton.setMnemonic('P');
        // The listener fields are declared further down, but field initializers run before the
        // constructor body, so they are already set here.
        previousButton.addActionListener(previousActionListener);
        nextButton = new JButton(Inter.getLocText("PrintP-Next"));
        controlPane.add(nextButton);
        nextButton.setMnemonic('N');
        nextButton.addActionListener(nextActionListener);

        //添加页面设置
        pagesetupButton = new JButton(Inter.getLocText("PrintP-PageSetup"));
        controlPane.add(pagesetupButton);
        pagesetupButton.setMnemonic('S');
        pagesetupButton.addActionListener(pageSetupActionListener);
        //添加打印
        printButton = new JButton(Inter.getLocText("PrintP-Print") + "...");
        controlPane.add(printButton);
        printButton.setMnemonic('T');
        printButton.addActionListener(printActionListener);
        //添加打印设置
        printSetupButton = new JButton(Inter.getLocText("B-PrintSetup") + "...");
        controlPane.add(printSetupButton);
        printSetupButton.setMnemonic('P');
        printSetupButton.addActionListener(printSetupActionListener);

        //预览区
        innerPreviewPane = new InnerPreviewPane();
        innerPreviewPane.addMouseListener(marginMouseInputListener);
        innerPreviewPane.addMouseMotionListener(marginMouseInputListener);
        this.add(new JScrollPane(innerPreviewPane), BorderLayout.CENTER);
    }


    public int getShowPageCount() {
        return showPageCount;
    }

    public void setShowPageCount(int showPageCount) {
        this.showPageCount = showPageCount;
    }

    //翻页 监听
    private ActionListener nextActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            showNextPage();
        }
    };

    private ActionListener previousActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            showPreviousPage();
        }
    };

    //页面设置 监听
    private ActionListener pageSetupActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            // Return value 0 is taken as confirmation; only then are the changes applied.
            PageSetupDialog pageSetupDialog = PageSetupDialog.showWindow(SwingUtilities.getWindowAncestor(PreviewPane.this));

            pageSetupDialog.populate(currentReport);

            pageSetupDialog.setVisible(true);
            int returnVal = pageSetupDialog.getReturnValue();
            if (returnVal == 0) {
                // Updating both reports keeps the setup when print(Report) is called again with
                // the same backup.
                pageSetupDialog.update(currentReport);
                pageSetupDialog.update(backupReport);
                // Cached formula results are cleared so the run under the new settings computes
                // them again, then the preview restarts at the first page.
                ReportHelper.clearFormulaResult(currentReport);
                print(currentReport.execute(parameterMap).generateReportPageIterator());
            }


        }
    };

    //打印 监听
    private ActionListener printActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            // Pulls every remaining page from the iterator so the whole report prints, not only
            // the pages already viewed.
            while (reportPageIterator.hasNext()) {
                reportPageList.add(reportPageIterator.next());
            }
            // Without a print setup, the format comes from the report settings with the imageable
            // area covering the whole sheet and no margins.
            if (!pageFormatFromPrintSetup) {
                ReportSettings reportSettings = currentReport.getReportSettings();
                int orientation = reportSettings.getOrientation();
                PaperSize paperSize = reportSettings.getPaperSize();
                Paper paper = pageFormat.getPaper();
                // java.awt.print.Paper works in 1/72 inch units, so the paper size is read as
                // inches; a width of 8.5 becomes 612.
                paper.setSize(paperSize.getWidth() * 72, paperSize.getHeight() * 72);
                paper.setImageableArea(0, 0, paperSize.getWidth() * 72, paperSize.getHeight() * 72);
                pageFormat.setPaper(paper);
                // Orientation value 1 maps to landscape; any other value maps to portrait.
                if (orientation == 1) {
                    pageFormat.setOrientation(PageFormat.LANDSCAPE);
                } else {
                    pageFormat.setOrientation(PageFormat.PORTRAIT);
                }
            }

            try {
                GraphHelper.print(reportPageList.iterator(), pageFormat);
            } catch (PrinterException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                JOptionPane.showMessageDialog(PreviewPane.this, e.getMessage());
            }

        }
    };

    //打印设置 监听
    private ActionListener printSetupActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            PrintService printService = null;

            if (printService == null) {
                printService = PrintServiceLookup.lookupDefaultPrintService();
            }

            PrinterJob printerJob = PrinterJob.getPrinterJob();
            try {
                printerJob.setPrintService(printService);
            } catch (PrinterException pe) {
                System.out.println(pe);
            }
            // The dialog opens with the report's paper size, margins and orientation already set.
            ReportSettings reportSettings = currentReport.getReportSettings();
            int orientation = reportSettings.getOrientation();
            PaperSize paperSize = reportSettings.getPaperSize();
            Margin margin = reportSettings.getMargin();
            Paper paper = pageFormat.getPaper();
            paper.setSize(paperSize.getWidth() * 72, paperSize.getHeight() * 72);
            // Imageable width is paper width minus left and right margins; 8.5 wide with 1 inch
            // margins gives 612 − 72 − 72 = 468.
            paper.setImageableArea(margin.getLeft() * 72, margin.getTop() * 72, paperSize.getWidth() * 72 - margin.getLeft() * 72 - margin.getRight() * 72, paperSize.getHeight() * 72 - margin.getTop() * 72 - margin.getBottom() * 72);
            pageFormat.setPaper(paper);
            if (orientation == 1) {
                pageFormat.setOrientation(PageFormat.LANDSCAPE);
            } else {
                pageFormat.setOrientation(PageFormat.PORTRAIT);
            }

            // The returned format replaces the field, so later prints use the size and orientation
            // chosen here.
            pageFormat = printerJob.pageDialog(pageFormat);  //调用pageDialog方法
            paper = pageFormat.getPaper();
            // The margins from the dialog are then dropped: the imageable area is reset to the
            // full sheet.
            paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
            pageFormat.setPaper(paper);
            // From here on the print button keeps this format rather than rebuilding it from the
            // report settings.
            pageFormatFromPrintSetup = true;
        }
    };

    //check button if enabled
    private void checkButtonEnabled() {
        // Everything except page setup starts disabled and is turned on by the tests below.
        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
        printButton.setEnabled(false);
        printSetupButton.setEnabled(false);

        // Previous is possible only when a window before the current one exists, i.e. currentIndex
        // is past the first window (currentIndex > showPageCount).
        if (currentIndex > showPageCount) {
            previousButton.setEnabled(true);
        }
        // Works because showNextPage fetches one page beyond the window; with 2 per window and 5
        // pages, after the first window currentIndex is 2 and the list holds 3, so next is
        // enabled.
        if (currentIndex < reportPageList.size()) {
            nextButton.setEnabled(true);
        }
        if (currentReport != null) {
            pagesetupButton.setEnabled(true);
        } else {
            pagesetupButton.setEnabled(false);
        }

        if (reportPageList.size() > 0) {
            printButton.setEnabled(true);
            printSetupButton.setEnabled(true);
        }
    }


    //show previous page
    private void showPreviousPage() {
        // Steps currentIndex back one window and shows the pages from currentIndex −
        // showPageCount; with 2 per window, 5 pages and currentIndex 6, it becomes 4 and shows
        // pages 2 and 3.
        if (currentIndex <= showPageCount) return;
        currentIndex -= showPageCount;
        ReportPage[] reportPages = new ReportPage[Math.min(showPageCount, reportPageList.size() - (currentIndex - showPageCount))];
        for (int i = 0; i < reportPages.length; i++) {
            reportPages[i] = (ReportPage)reportPageList.get(i + currentIndex - showPageCount);
        }
        innerPreviewPane.print(reportPages);
        checkButtonEnabled();
    }

    private void showNextPage() {
        //fetch the pages to show plus one more, so it is known whether a next page exists
        for (int i = 0; i < showPageCount + 1; i++) {
            if (reportPageIterator.hasNext()) {
                reportPageList.add(reportPageIterator.next());
            } else {
                break;
            }
        }
        // An iterator with no pages leaves the preview blank and the buttons disabled.
        if (reportPageList.size() <= 0) return;
        ReportPage[] reportPages = null;
        // Reached only when the last, partial window has already been shown; it shows that same
        // window again and leaves currentIndex as it is.
        if (currentIndex > reportPageList.size()) {
            reportPages = new ReportPage[reportPageList.size() - (currentIndex - showPageCount)];
            for (int i = 0; i < reportPages.length; i++) {
                reportPages[i] = (ReportPage)reportPageList.get(i + currentIndex - showPageCount);
            }
        } else {
            // Otherwise shows the next window, shortened to the pages that remain, and moves
            // currentIndex forward by a whole window.
            reportPages = new ReportPage[Math.min(showPageCount, reportPageList.size() - currentIndex)];
            for (int i = 0; i < reportPages.length; i++) {
                reportPages[i] = (ReportPage)reportPageList.get(i + currentIndex);
            }
            currentIndex += showPageCount;
        }
        innerPreviewPane.print(reportPages);
        checkButtonEnabled();
    }

    //execute report and print the result
    public void print(Report report) {
        // The caller's report is kept unchanged; parameters and execution apply to the clone.
        backupReport = report;
        Env currentEnv = FRContext.getCurrentEnv();
        try {
            currentReport = (Report)report.clone();
            Parameter[] reportParameters = currentEnv.getReportParameters(currentReport);

            //先克隆下参数
            Parameter[] parameters = new Parameter[reportParameters.length];
            for (int i = 0; i < reportParameters.length; i++) {
                parameters[i] = (Parameter)reportParameters[i].clone();
            }

            if (parameters != null && parameters.length > 0) {
                ParameterInputDialog parameterInputDialog = ParameterInputDialog.showWindow(SwingUtilities.getWindowAncestor(this), parameters);
                int returnValue = parameterInputDialog.getReturnValue();
                // Values are applied only when the dialog returns 0; otherwise each parameter's
                // existing value goes into the map.
                if (returnValue == 0) {
                    parameterInputDialog.update();
                }
            }

            parameterMap = new HashMap();
            for (int i = 0; i < parameters.length; i++) {
                parameterMap.put(parameters[i].getName(), parameters[i].getValue());
            }
            ReportHelper.clearFormulaResult(currentReport);
            Report executedReport = currentEnv.executeReport(currentReport, parameterMap);
            print(executedReport.generateReportPageIterator());
        } catch (Exception exp) {
            // Any failure in cloning, parameter input or execution is logged and thrown again as
            // an unchecked exception.
            FRContext.getLogger().log(Level.SEVERE, exp.getMessage(), exp);
            throw new RuntimeException(exp.getMessage(), exp);
        }
    }

    public void print(List reportPageList) {
        print(reportPageList.iterator());
    }

    public void print(Iterator reportPageIterator) {
        // Resets all paging state before showing the first window, so a new source never mixes
        // with the pages of an earlier one.
        this.reportPageIterator = reportPageIterator;
        currentIndex = 0;
        reportPageList.clear();
        innerPreviewPane.print((ReportPage)null);
        checkButtonEnabled();
        showNextPage();
    }

    /**
     * Added to the inner preview as both a mouse and a motion listener in the constructor; it is
     * given this pane.
     */
    MouseInputListener marginMouseInputListener = new MarginMouseListener(this);

}
