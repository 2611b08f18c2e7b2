/*
 * Shows a report's paper size, orientation and margins in a modal dialog and writes them back. The
 * dialog decides the display unit and hands the report settings to its PagePane, which converts
 * each stored inch value with toUnit when filling a spinner and with toInches when reading one;
 * both ask isMillimeterUnit on every call. The unit labels and spinner steps, by contrast, are
 * fixed once when the pane is built. populate fills the controls from a report and update copies
 * them back.
 */
package com.fr.dialog;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.BaseCoreConstants;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.cell.GUIUtils;
import com.fr.report.Margin;
import com.fr.report.PaperSize;
import com.fr.report.Report;
import com.fr.report.ReportSettings;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * 页面设置对话框: 纸张大小(预定义或自定义)、纸张方向和页边距.
 * Sizes are shown in millimetres, or in inches when useLocale is on and the locale is not
 * Locale.CHINA; the report keeps them in inches.
 */
public class PageSetupDialog extends BaseDialog {

    /**
     * When true the unit follows the locale (see PaperSizeRenderer); otherwise millimetres.
     */
    boolean useLocale = false;

    /**
     * Built in initComponents; populate and update both delegate to it.
     */
    private PagePane pagePane;

    /**
     * 创建页面设置对话框. Any window that is not a Frame is taken as a Dialog. The dialog is modal
     * and not yet visible.
     */
    public static PageSetupDialog showWindow(Window window) {
        if (window instanceof Frame) {
            return new PageSetupDialog((Frame) window);
        } else {
            return new PageSetupDialog((Dialog) window);
        }
    }

    private PageSetupDialog(Frame parent) {
        super(parent);
        initComponents();
    }

    private PageSetupDialog(Dialog parent) {
        super(parent);
        initComponents();
    }

    protected void initComponents() {
        // The base class builds its part first; the content pane is then cast to JPanel, with the
        // page pane in the centre and the control buttons below.
        super.initComponents();

        JPanel contentPane = (JPanel) getContentPane();
        this.pagePane = new PagePane(this);
        contentPane.add(this.pagePane, BorderLayout.CENTER);
        contentPane.add(createControlButtonPane(), BorderLayout.SOUTH);

        setTitle(Inter.getLocText("PageSetup-Page_Setup"));
        setModal(true);
        // pack gives the window its final size before centerWindow positions it, so the centring
        // uses that size.
        pack();
        GUIUtils.centerWindow(this);
    }

    /**
     * 显示报表的页面设置.
     */
    public void populate(Report report) {
        ReportSettings reportSettings = report.getReportSettings();
        // A report without settings is shown through a fresh ReportSettings that is not attached
        // to the report; nothing is written until update.
        if (reportSettings == null) {
            reportSettings = new ReportSettings();
        }
        this.pagePane.populate(reportSettings);
    }

    /**
     * 把对话框中的设置写回报表.
     */
    public void update(Report report) {
        ReportSettings reportSettings = report.getReportSettings();
        // Unlike populate, update attaches the new settings to the report, so the values it writes
        // are kept.
        if (reportSettings == null) {
            reportSettings = new ReportSettings();
            report.setReportSettings(reportSettings);
        }
        this.pagePane.update(reportSettings);
    }

    /**
     * Whether sizes are shown in millimetres (otherwise in inches). Same rule as
     * PaperSizeRenderer and PredefinedSizeListener.
     */
    boolean isMillimeterUnit() {
        // With useLocale false this is true whatever the locale; with it true, only Locale.CHINA
        // keeps millimetres and any other locale switches to inches.
        return !useLocale || ComparatorUtils.equals(Locale.CHINA, FRContext.getLocale());
    }

    /**
     * 页面设置面板.
     */
    static class PagePane extends JPanel {

        /**
         * The owning dialog, asked for the unit each time a value is converted.
         */
        final PageSetupDialog pageSetupDialog;

        JRadioButton predefinedRadioButton;
        JRadioButton customRadioButton;
        JComboBox predefinedComboBox;
        JSpinner paperWidthSpinner;
        JSpinner paperHeightSpinner;

        private JRadioButton portraitRadioButton;
        private JRadioButton landscapeRadioButton;

        private JSpinner topMarginSpinner;
        private JSpinner bottomMarginSpinner;
        private JSpinner leftMarginSpinner;
        private JSpinner rightMarginSpinner;

        PagePane(PageSetupDialog pageSetupDialog) {
            this.pageSetupDialog = pageSetupDialog;
            this.setLayout(new BorderLayout(0, 4));
            this.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

            // The unit is read once here for the labels; toUnit and toInches ask again on every
            // conversion.
            String unitText = pageSetupDialog.isMillimeterUnit()
                    ? Inter.getLocText("PageSetup-mm") : Inter.getLocText("PageSetup-inches");

            // 纸张
            JPanel paperPane = new JPanel(new GridLayout(0, 1, 0, 2));
            paperPane.setBorder(BorderFactory.createTitledBorder(Inter.getLocText("PageSetup-Paper_Size")));
            this.add(paperPane, BorderLayout.NORTH);

            predefinedRadioButton = new JRadioButton(Inter.getLocText("PageSetup-Predefined"));
            customRadioButton = new JRadioButton(Inter.getLocText("PageSetup-Custom"));
            ButtonGroup paperButtonGroup = new ButtonGroup();
            paperButtonGroup.add(predefinedRadioButton);
            paperButtonGroup.add(customRadioButton);

            // The combo holds the paper size objects themselves, the second element of each row of
            // PaperSizeNameSizeArray; its renderer decides how each one is displayed.
            Object[] paperSizes = new Object[BaseCoreConstants.PaperSizeNameSizeArray.length];
            for (int i = 0; i < paperSizes.length; i++) {
                paperSizes[i] = BaseCoreConstants.PaperSizeNameSizeArray[i][1];
            }
            predefinedComboBox = new JComboBox(paperSizes);
            predefinedComboBox.setRenderer(new PaperSizeRenderer(this));
            paperPane.add(createFlowPane(new JComponent[]{predefinedRadioButton, predefinedComboBox}));

            paperWidthSpinner = createSizeSpinner();
            paperHeightSpinner = createSizeSpinner();
            paperPane.add(createFlowPane(new JComponent[]{customRadioButton,
                    new JLabel(Inter.getLocText("Width") + ":"), paperWidthSpinner,
                    new JLabel(Inter.getLocText("Height") + ":"), paperHeightSpinner,
                    new JLabel(unitText)}));

            // Choosing a paper copies its size into the spinners; typing a size selects custom.
            predefinedComboBox.addItemListener(new PredefinedSizeListener(this));
            SizeFieldListener sizeFieldListener = new SizeFieldListener(this);
            ((JSpinner.DefaultEditor) paperWidthSpinner.getEditor()).getTextField().getDocument().addDocumentListener(sizeFieldListener);
            ((JSpinner.DefaultEditor) paperHeightSpinner.getEditor()).getTextField().getDocument().addDocumentListener(sizeFieldListener);

            // 方向
            JPanel orientationPane = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 2));
            orientationPane.setBorder(BorderFactory.createTitledBorder(Inter.getLocText("PageSetup-Orientation")));
            portraitRadioButton = new JRadioButton(Inter.getLocText("PageSetup-Portrait"));
            landscapeRadioButton = new JRadioButton(Inter.getLocText("PageSetup-Landscape"));
            ButtonGroup orientationButtonGroup = new ButtonGroup();
            orientationButtonGroup.add(portraitRadioButton);
            orientationButtonGroup.add(landscapeRadioButton);
            orientationPane.add(portraitRadioButton);
            orientationPane.add(landscapeRadioButton);
            this.add(orientationPane, BorderLayout.CENTER);

            // 页边距
            JPanel marginPane = new JPanel(new GridLayout(2, 1, 0, 2));
            marginPane.setBorder(BorderFactory.createTitledBorder(Inter.getLocText("PageSetup-Margin") + " (" + unitText + ")"));
            topMarginSpinner = createSizeSpinner();
            bottomMarginSpinner = createSizeSpinner();
            leftMarginSpinner = createSizeSpinner();
            rightMarginSpinner = createSizeSpinner();
            marginPane.add(createFlowPane(new JComponent[]{
                    new JLabel(Inter.getLocText("PageSetup-Top") + ":"), topMarginSpinner,
                    new JLabel(Inter.getLocText("PageSetup-Bottom") + ":"), bottomMarginSpinner}));
            marginPane.add(createFlowPane(new JComponent[]{
                    new JLabel(Inter.getLocText("PageSetup-Left") + ":"), leftMarginSpinner,
                    new JLabel(Inter.getLocText("PageSetup-Right") + ":"), rightMarginSpinner}));
            this.add(marginPane, BorderLayout.SOUTH);
        }

        private JSpinner createSizeSpinner() {
            double step = pageSetupDialog.isMillimeterUnit() ? 1.0 : 0.1;
            // Values run from 0 to 100000 and step by 1 in millimetres or 0.1 in inches, by the
            // unit at the time the spinner is made; the editor shows at most two decimals and
            // drops trailing zeros, so 210.0 shows as 210.
            JSpinner spinner = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 100000.0, step));
            spinner.setEditor(new JSpinner.NumberEditor(spinner, "0.##"));
            ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setColumns(6);
            return spinner;
        }

        private static JPanel createFlowPane(JComponent[] components) {
            JPanel pane = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
            for (int i = 0; i < components.length; i++) {
                pane.add(components[i]);
            }
            return pane;
        }

        void populate(ReportSettings reportSettings) {
            PaperSize paperSize = reportSettings.getPaperSize();
            // A report without a paper size is shown as A4.
            if (paperSize == null) {
                paperSize = PaperSize.PAPERSIZE_A4;
            }
            // Sizes are stored in inches and converted to the display unit before they reach the
            // spinners.
            paperWidthSpinner.setValue(new Double(toUnit(paperSize.getWidth())));
            paperHeightSpinner.setValue(new Double(toUnit(paperSize.getHeight())));

            // A size that matches a predefined paper selects it (the item listener then selects the
            // predefined button); any other size is custom.
            int predefinedIndex = -1;
            // The first item that ComparatorUtils.equals accepts wins, because the loop breaks
            // there; with no match the index stays -1.
            for (int i = 0; i < predefinedComboBox.getItemCount(); i++) {
                if (ComparatorUtils.equals(paperSize, predefinedComboBox.getItemAt(i))) {
                    predefinedIndex = i;
                    break;
                }
            }
            if (predefinedIndex >= 0) {
                predefinedComboBox.setSelectedIndex(predefinedIndex);
                // The radio button is set after the spinners and the combo have changed, so its
                // state is the last word whatever those changes set off in their listeners.
                predefinedRadioButton.setSelected(true);
            } else {
                customRadioButton.setSelected(true);
            }

            // Only orientation 1 shows as landscape; every other value shows as portrait, and
            // update writes back only 1 or 0.
            if (reportSettings.getOrientation() == 1) {
                landscapeRadioButton.setSelected(true);
            } else {
                portraitRadioButton.setSelected(true);
            }

            Margin margin = reportSettings.getMargin();
            // Without a margin the four spinners keep whatever they held before, which is 0 on a
            // fresh pane.
            if (margin != null) {
                topMarginSpinner.setValue(new Double(toUnit(margin.getTop())));
                bottomMarginSpinner.setValue(new Double(toUnit(margin.getBottom())));
                leftMarginSpinner.setValue(new Double(toUnit(margin.getLeft())));
                rightMarginSpinner.setValue(new Double(toUnit(margin.getRight())));
            }
        }

        void update(ReportSettings reportSettings) {
            // A predefined paper is copied, so the shared constant is never changed later.
            Object selectedPaper = predefinedComboBox.getSelectedItem();
            // The combo's paper is used only when the predefined button is on and the item is a
            // PaperSize; otherwise the width and height spinners are converted back to inches and
            // stored as a new size.
            if (predefinedRadioButton.isSelected() && selectedPaper instanceof PaperSize) {
                PaperSize paperSize = (PaperSize) selectedPaper;
                reportSettings.setPaperSize(new PaperSize(paperSize.getWidth(), paperSize.getHeight()));
            } else {
                reportSettings.setPaperSize(new PaperSize(toInches(spinnerValue(paperWidthSpinner)),
                        toInches(spinnerValue(paperHeightSpinner))));
            }

            reportSettings.setOrientation(landscapeRadioButton.isSelected() ? 1 : 0);

            // A new Margin is always built from the four spinners, so a report that had none gets
            // one here; the arguments go in the order top, left, bottom, right.
            reportSettings.setMargin(new Margin(
                    toInches(spinnerValue(topMarginSpinner)),
                    toInches(spinnerValue(leftMarginSpinner)),
                    toInches(spinnerValue(bottomMarginSpinner)),
                    toInches(spinnerValue(rightMarginSpinner))));
        }

        private static double spinnerValue(JSpinner spinner) {
            // The model holds a Number, so it is read through Number rather than cast to a
            // concrete type.
            return ((Number) spinner.getValue()).doubleValue();
        }

        private double toUnit(double inches) {
            // Inches to the display unit: returned unchanged for inches, passed through
            // convertInchesToMillimeters for millimetres.
            return pageSetupDialog.isMillimeterUnit() ? BaseCoreUtils.convertInchesToMillimeters(inches) : inches;
        }

        private double toInches(double value) {
            // The inverse of toUnit, applied to every value read back from a spinner before it is
            // stored.
            return pageSetupDialog.isMillimeterUnit() ? FRCoreContext.convertChinaMillToInch(value) : value;
        }
    }
}
