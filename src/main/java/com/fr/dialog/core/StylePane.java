/*
 * Edits a cell style through format, alignment, font, border and background panes plus a live
 * preview. populate(Style) records the style as oldStyle, fills every control while the populating
 * flag silences their listeners, then snapshots the controls into populatedValues. update(Style)
 * takes a fresh snapshot and derives onto the given style only the attributes whose slot differs
 * from that first one; refreshPreview shows update(oldStyle). The ReportPane overloads pick the
 * style to show from the selection and apply update to each selected float element or cell.
 */
package com.fr.dialog.core;

import com.fr.base.FRFont;
import com.fr.base.Inter;
import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.StyleUtils;
import com.fr.cell.GridSelection;
import com.fr.cell.ReportPane;
import com.fr.cell.core.GUIConstants;
import com.fr.dialog.BasicPane;
import com.fr.dialog.PreivewArea;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.cellElement.TextFormat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 样式编辑面板: 格式、对齐、字体、边框和背景, 以及预览.
 * <p>
 * populate shows the style of the edit cell. update writes back only what was changed in the
 * pane, so the other attributes of each selected cell (a different font, say) are kept.
 */
public class StylePane extends BasicPane {

    /**
     * The style shown when the pane was populated; changes are measured against it.
     */
    protected Style oldStyle = Style.DEFAULT_STYLE;

    /**
     * Put on a tabbed pane that starts with placeholder tabs: the tab just selected gets its real
     * pane (format, alignment, font, border, background, in that order).
     */
    protected ChangeListener tabChangeActionListener = new ChangeListener() {
        public void stateChanged(ChangeEvent evt) {
            if (!(evt.getSource() instanceof JTabbedPane)) {
                return;
            }
            JTabbedPane tabbedPane = (JTabbedPane) evt.getSource();
            int index = tabbedPane.getSelectedIndex();
            JComponent[] panes = new JComponent[]{formatPane, alignmentPane, fontPane, borderPane, backgroundPane};
            // The real panes are read when the event fires, since they do not yet exist when this
            // listener is created; a tab past the fifth is left alone, and a tab that already
            // holds its real pane is not set again.
            if (index >= 0 && index < panes.length && tabbedPane.getComponentAt(index) != panes[index]) {
                tabbedPane.setComponentAt(index, panes[index]);
            }
        }
    };

    /**
     * Shows update(oldStyle) while the user edits, and the populated style itself right after
     * populate.
     */
    private PreivewArea previewArea;

    /**
     * True while populate fills the controls, so their listeners do not refresh the preview.
     */
    private boolean populating = false;

    // 格式
    private static final int FORMAT_GENERAL = 0;
    private static final int FORMAT_NUMBER = 1;
    private static final int FORMAT_CURRENCY = 2;
    private static final int FORMAT_PERCENT = 3;
    private static final int FORMAT_SCIENTIFIC = 4;
    private static final int FORMAT_DATE = 5;
    private static final int FORMAT_TIME = 6;
    private static final int FORMAT_TEXT = 7;
    /**
     * Row i holds the patterns offered for format type i, which is also the item index in
     * formatTypeComboBox; the general and text rows are empty.
     */
    private static final String[][] FORMAT_PATTERNS = new String[][]{
            {},
            {"0", "0.00", "#,##0", "#,##0.00"},
            {"\u00A4#,##0", "\u00A4#,##0.00"},
            {"0%", "0.00%"},
            {"0.00E00", "##0.0E0"},
            {"yyyy-MM-dd", "yyyy/MM/dd", "yyyy\u5e74MM\u6708dd\u65e5", "MM/dd/yyyy"},
            {"HH:mm:ss", "HH:mm", "yyyy-MM-dd HH:mm:ss"},
            {}
    };
    private JPanel formatPane;
    private JComboBox formatTypeComboBox;
    private JComboBox formatPatternComboBox;

    // 对齐
    private static final int[] HORIZONTAL_ALIGNMENTS = new int[]{2, 0, 4, 6};
    /**
     * In each of these tables entry i is the style value for item i of the matching combo;
     * populate shows the first item for a value the table lacks.
     */
    private static final int[] VERTICAL_ALIGNMENTS = new int[]{1, 0, 3};
    private static final int[] TEXT_STYLES = new int[]{
            Style.TextStyle_WrapText, Style.TextStyle_SingleLine,
            Style.TextStyle_SingleLineAdjustFont, Style.TextStyle_MultiLineAdjustFont};
    private JPanel alignmentPane;
    private JComboBox horizontalAlignmentComboBox;
    private JComboBox verticalAlignmentComboBox;
    private JComboBox textStyleComboBox;
    private JSpinner rotationSpinner;

    // 字体
    private static final int[] FONT_STYLES = new int[]{Font.PLAIN, Font.BOLD, Font.ITALIC, Font.BOLD | Font.ITALIC};
    private JPanel fontPane;
    private JComboBox fontNameComboBox;
    private JComboBox fontStyleComboBox;
    private JSpinner fontSizeSpinner;
    private ColorButton fontColorButton;
    private JCheckBox underlineCheckBox;
    private JCheckBox strikethroughCheckBox;

    // 边框
    private JPanel borderPane;
    private LineComboBox topLineComboBox;
    private LineComboBox bottomLineComboBox;
    private LineComboBox leftLineComboBox;
    private LineComboBox rightLineComboBox;
    private ColorButton borderColorButton;

    // 背景
    private JPanel backgroundPane;
    private JRadioButton noBackgroundRadioButton;
    private JRadioButton colorBackgroundRadioButton;
    private ColorButton backgroundColorButton;

    /**
     * Control values as populate set them: an attribute is written by update only when its
     * control no longer holds this value.
     */
    private Object[] populatedValues = new Object[0];

    public StylePane() {
        // The preview is made first because populate, called last, sets its style, and populate
        // needs every control to exist.
        previewArea = new PreivewArea();
        initFormatPane();
        initAlignmentPane();
        initFontPane();
        initBorderPane();
        initBackgroundPane();
        populate(Style.DEFAULT_STYLE);
    }

    public PreivewArea getPreviewArea() {
        return previewArea;
    }

    public JPanel getFormatPane() {
        return formatPane;
    }

    //==========================================================================
    // 构建

    private void initFormatPane() {
        formatPane = new JPanel(new BorderLayout(0, 4));
        formatPane.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        formatTypeComboBox = new JComboBox(new String[]{
                Inter.getLocText("StyleFormat-General"), Inter.getLocText("StyleFormat-Number"),
                Inter.getLocText("StyleFormat-Currency"), Inter.getLocText("StyleFormat-Percent"),
                Inter.getLocText("StyleFormat-Scientific"), Inter.getLocText("StyleFormat-Date"),
                Inter.getLocText("StyleFormat-Time"), Inter.getLocText("StyleFormat-Text")});
        formatPatternComboBox = new JComboBox();
        // Editable, so a pattern not in the list can be typed, or shown by populateFormat.
        formatPatternComboBox.setEditable(true);

        JPanel northPane = new JPanel(new GridLayout(2, 1, 0, 4));
        northPane.add(createLabelPane(Inter.getLocText("Type"), formatTypeComboBox));
        northPane.add(createLabelPane(Inter.getLocText("Format"), formatPatternComboBox));
        formatPane.add(northPane, BorderLayout.NORTH);

        formatTypeComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // Ignores the DESELECTED event that accompanies each change, so the list is
                // refilled once per change.
                if (evt.getStateChange() != ItemEvent.SELECTED) {
                    return;
                }
                // A new type offers its patterns and starts with the first one.
                String[] patterns = FORMAT_PATTERNS[formatTypeComboBox.getSelectedIndex()];
                // Clearing and refilling the list can fire the pattern combo's action listener;
                // during populate the populating flag keeps that from reaching the preview.
                formatPatternComboBox.removeAllItems();
                for (int i = 0; i < patterns.length; i++) {
                    formatPatternComboBox.addItem(patterns[i]);
                }
                // General and text have no patterns, so the pattern combo is disabled and left
                // empty, and createFormat does not read it for those types.
                formatPatternComboBox.setEnabled(patterns.length > 0);
                if (patterns.length > 0) {
                    formatPatternComboBox.setSelectedIndex(0);
                }
                refreshPreview();
            }
        });
        formatPatternComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                refreshPreview();
            }
        });
    }

    private void initAlignmentPane() {
        alignmentPane = new JPanel(new BorderLayout());
        alignmentPane.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        horizontalAlignmentComboBox = new JComboBox(new String[]{
                Inter.getLocText("StyleAlignment-Left"), Inter.getLocText("Center"),
                Inter.getLocText("StyleAlignment-Right"), Inter.getLocText("StyleAlignment-Distributed")});
        verticalAlignmentComboBox = new JComboBox(new String[]{
                Inter.getLocText("StyleAlignment-Top"), Inter.getLocText("Center"),
                Inter.getLocText("StyleAlignment-Bottom")});
        textStyleComboBox = new JComboBox(new String[]{
                Inter.getLocText("StyleAlignment-Wrap_Text"), Inter.getLocText("StyleAlignment-Single_Line"),
                Inter.getLocText("StyleAlignment-Single_Line_Adjust_Font"), Inter.getLocText("StyleAlignment-Multi_Line_Adjust_Font")});
        // Rotation is an integer from -90 to 90; populate clamps style values into this range.
        rotationSpinner = new JSpinner(new SpinnerNumberModel(0, -90, 90, 1));

        JPanel northPane = new JPanel(new GridLayout(4, 1, 0, 4));
        northPane.add(createLabelPane(Inter.getLocText("StyleAlignment-Horizontal"), horizontalAlignmentComboBox));
        northPane.add(createLabelPane(Inter.getLocText("StyleAlignment-Vertical"), verticalAlignmentComboBox));
        northPane.add(createLabelPane(Inter.getLocText("StyleAlignment-Text_Style"), textStyleComboBox));
        northPane.add(createLabelPane(Inter.getLocText("StyleAlignment-Text_Rotation"), rotationSpinner));
        alignmentPane.add(northPane, BorderLayout.NORTH);

        addPreviewListener(horizontalAlignmentComboBox);
        addPreviewListener(verticalAlignmentComboBox);
        addPreviewListener(textStyleComboBox);
        addPreviewListener(rotationSpinner);
    }

    private void initFontPane() {
        fontPane = new JPanel(new BorderLayout());
        fontPane.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        // Lists the installed font families; the combo is editable, so a family not installed can
        // still be shown or typed.
        fontNameComboBox = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        fontNameComboBox.setEditable(true);
        fontStyleComboBox = new JComboBox(new String[]{
                Inter.getLocText("FRFont-plain"), Inter.getLocText("FRFont-bold"),
                Inter.getLocText("FRFont-italic"), Inter.getLocText("FRFont-bolditalic")});
        // Integer sizes from 1 to 400, starting at 11 until populate sets one.
        fontSizeSpinner = new JSpinner(new SpinnerNumberModel(11, 1, 400, 1));
        fontColorButton = new ColorButton(Color.black);
        underlineCheckBox = new JCheckBox(Inter.getLocText("FRFont-Underline"));
        strikethroughCheckBox = new JCheckBox(Inter.getLocText("FRFont-Strikethrough"));

        JPanel northPane = new JPanel(new GridLayout(5, 1, 0, 4));
        northPane.add(createLabelPane(Inter.getLocText("FRFont-Family"), fontNameComboBox));
        northPane.add(createLabelPane(Inter.getLocText("FRFont-Style"), fontStyleComboBox));
        northPane.add(createLabelPane(Inter.getLocText("FRFont-Size"), fontSizeSpinner));
        northPane.add(createLabelPane(Inter.getLocText("FRFont-Foreground"), fontColorButton));
        JPanel effectPane = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        effectPane.add(underlineCheckBox);
        effectPane.add(strikethroughCheckBox);
        northPane.add(effectPane);
        fontPane.add(northPane, BorderLayout.NORTH);

        addPreviewListener(fontNameComboBox);
        addPreviewListener(fontStyleComboBox);
        addPreviewListener(fontSizeSpinner);
        addPreviewListener(fontColorButton);
        addPreviewListener(underlineCheckBox);
        addPreviewListener(strikethroughCheckBox);
    }

    private void initBorderPane() {
        borderPane = new JPanel(new BorderLayout());
        borderPane.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        // "None" (0) comes first, then the line styles of the border menus.
        int[] lineStyles = new int[GUIConstants.BorderlineStyleArray.length + 1];
        // The new array is one longer than the menu array, and its slot 0 keeps the int default.
        System.arraycopy(GUIConstants.BorderlineStyleArray, 0, lineStyles, 1, GUIConstants.BorderlineStyleArray.length);
        topLineComboBox = new LineComboBox(lineStyles);
        bottomLineComboBox = new LineComboBox(lineStyles);
        leftLineComboBox = new LineComboBox(lineStyles);
        rightLineComboBox = new LineComboBox(lineStyles);
        borderColorButton = new ColorButton(Color.black);

        JPanel northPane = new JPanel(new GridLayout(5, 1, 0, 4));
        northPane.add(createLabelPane(Inter.getLocText("StyleBorder-Top"), topLineComboBox));
        northPane.add(createLabelPane(Inter.getLocText("StyleBorder-Bottom"), bottomLineComboBox));
        northPane.add(createLabelPane(Inter.getLocText("StyleBorder-Left"), leftLineComboBox));
        northPane.add(createLabelPane(Inter.getLocText("StyleBorder-Right"), rightLineComboBox));
        northPane.add(createLabelPane(Inter.getLocText("Color"), borderColorButton));
        borderPane.add(northPane, BorderLayout.NORTH);

        addPreviewListener(topLineComboBox);
        addPreviewListener(bottomLineComboBox);
        addPreviewListener(leftLineComboBox);
        addPreviewListener(rightLineComboBox);
        addPreviewListener(borderColorButton);
    }

    private void initBackgroundPane() {
        backgroundPane = new JPanel(new BorderLayout());
        backgroundPane.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        noBackgroundRadioButton = new JRadioButton(Inter.getLocText("Background-Null"));
        colorBackgroundRadioButton = new JRadioButton(Inter.getLocText("Color"));
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(noBackgroundRadioButton);
        buttonGroup.add(colorBackgroundRadioButton);
        backgroundColorButton = new ColorButton(Color.white);

        JPanel northPane = new JPanel(new GridLayout(2, 1, 0, 4));
        northPane.add(noBackgroundRadioButton);
        JPanel colorPane = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        colorPane.add(colorBackgroundRadioButton);
        colorPane.add(backgroundColorButton);
        northPane.add(colorPane);
        backgroundPane.add(northPane, BorderLayout.NORTH);

        addPreviewListener(noBackgroundRadioButton);
        addPreviewListener(colorBackgroundRadioButton);
        // Picking a color means a color background.
        backgroundColorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Selecting the color radio here also makes update see the radio slot as changed,
                // so the background gets written.
                if (!populating) {
                    colorBackgroundRadioButton.setSelected(true);
                }
                refreshPreview();
            }
        });
    }

    private static JPanel createLabelPane(String text, JComponent component) {
        JPanel pane = new JPanel(new BorderLayout(6, 0));
        JLabel label = new JLabel(text + ":");
        // A fixed label width of 90 lines up the controls within each pane.
        label.setPreferredSize(new Dimension(90, label.getPreferredSize().height));
        pane.add(label, BorderLayout.WEST);
        pane.add(component, BorderLayout.CENTER);
        return pane;
    }

    /**
     * Hooks the event through which each control kind reports a new value; a component of any
     * other kind gets no listener.
     */
    private void addPreviewListener(Component component) {
        if (component instanceof JComboBox) {
            ((JComboBox) component).addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    refreshPreview();
                }
            });
        } else if (component instanceof JSpinner) {
            ((JSpinner) component).addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent evt) {
                    refreshPreview();
                }
            });
        } else if (component instanceof JButton || component instanceof JCheckBox || component instanceof JRadioButton) {
            ((AbstractButton) component).addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    refreshPreview();
                }
            });
        }
    }

    private void refreshPreview() {
        if (!populating) {
            // The preview applies the current changes to oldStyle, the populated style, not to
            // each selected cell.
            previewArea.setStyle(update(oldStyle));
        }
    }

    //==========================================================================
    // 读写

    /**
     * 显示报表当前选区的样式: the edit cell's, or the last selected float element's.
     */
    public void populate(ReportPane reportPane) {
        Report report = reportPane.getReport();
        GridSelection gridSelection = reportPane.getGridSelection();
        Style style = null;
        // A float selection shows the last selected float element, or the default style when none
        // is named; a cell selection shows the cell at the top-left of the edit rectangle, with x
        // as column and y as row.
        if (gridSelection.getType() == GridSelection.FLOAT) {
            if (gridSelection.getFloatNameCount() > 0) {
                FloatElement floatElement = report.getFloatElement(gridSelection.getLastFloatName());
                if (floatElement != null) {
                    style = floatElement.getStyle();
                }
            }
        } else {
            CellElement cellElement = report.getCellElement(gridSelection.getEditRectangle().x,
                    gridSelection.getEditRectangle().y);
            if (cellElement != null) {
                style = cellElement.getStyle();
            }
        }
        populate(style == null ? Style.DEFAULT_STYLE : style);
    }

    /**
     * 把修改过的样式属性写到选区中的每个单元格(没有单元格的位置新建单元格)或选中的悬浮元素.
     *
     * @return 是否有样式被修改
     */
    public boolean update(ReportPane reportPane) {
        Report report = reportPane.getReport();
        GridSelection gridSelection = reportPane.getGridSelection();
        boolean changed = false;
        // Each element's own style is passed to update(Style), so attributes the user left alone
        // keep each element's values, and an element counts as changed only when the result
        // differs.
        if (gridSelection.getType() == GridSelection.FLOAT) {
            for (int i = 0; i < gridSelection.getFloatNameCount(); i++) {
                FloatElement floatElement = report.getFloatElement(gridSelection.getFloatName(i));
                if (floatElement != null) {
                    Style newStyle = update(floatElement.getStyle());
                    if (!ComparatorUtils.equals(newStyle, floatElement.getStyle())) {
                        floatElement.setStyle(newStyle);
                        changed = true;
                    }
                }
            }
        } else {
            for (int i = 0; i < gridSelection.getCellRectangleCount(); i++) {
                Rectangle rectangle = gridSelection.getCellRectangle(i);
                // Columns run in the outer loop and rows in the inner one, over every position of
                // each selection rectangle.
                for (int column = rectangle.x; column < rectangle.x + rectangle.width; column++) {
                    for (int row = rectangle.y; row < rectangle.y + rectangle.height; row++) {
                        CellElement cellElement = report.getCellElement(column, row);
                        if (cellElement == null) {
                            // An empty position gets a new cell only when the changes make a
                            // non-default style: changing just the font size, say, creates one,
                            // while a pane with no changes leaves the position empty.
                            Style newStyle = update(Style.DEFAULT_STYLE);
                            if (!ComparatorUtils.equals(newStyle, Style.DEFAULT_STYLE)) {
                                cellElement = new CellElement(column, row);
                                cellElement.setStyle(newStyle);
                                report.addCellElement(cellElement);
                                changed = true;
                            }
                        } else if (cellElement.getColumn() == column && cellElement.getRow() == row) {
                            // A merged cell is styled once, at its own position.
                            Style newStyle = update(cellElement.getStyle());
                            if (!ComparatorUtils.equals(newStyle, cellElement.getStyle())) {
                                cellElement.setStyle(newStyle);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        if (changed) {
            // One repaint after all writes, and only when something changed.
            reportPane.repaint();
        }
        return changed;
    }

    /**
     * 显示一个样式.
     */
    public void populate(Style style) {
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }
        this.oldStyle = style;
        // The flag is cleared in finally, so a failure while filling cannot leave the listeners
        // silenced.
        populating = true;
        try {
            // Format is filled first; its type change refills the pattern list through the item
            // listener while populating is on.
            populateFormat(style.getFormat());

            // An unknown alignment or text style shows item 0, through Math.max(0, -1).
            horizontalAlignmentComboBox.setSelectedIndex(Math.max(0, indexOf(HORIZONTAL_ALIGNMENTS, style.getHorizontalAlignment())));
            verticalAlignmentComboBox.setSelectedIndex(Math.max(0, indexOf(VERTICAL_ALIGNMENTS, style.getVerticalAlignment())));
            textStyleComboBox.setSelectedIndex(Math.max(0, indexOf(TEXT_STYLES, style.getTextStyle())));
            // Rotation is clamped to the spinner range, so 120 shows as 90; because the snapshot
            // is taken from the controls, the style keeps 120 unless the user changes the
            // rotation.
            rotationSpinner.setValue(new Integer(Math.max(-90, Math.min(90, style.getRotation()))));

            FRFont frFont = style.getFRFont();
            fontNameComboBox.setSelectedItem(frFont.getFamily());
            fontStyleComboBox.setSelectedIndex(Math.max(0, indexOf(FONT_STYLES, frFont.getStyle())));
            // A size below 1 shows as 1, the spinner minimum; as with rotation, the style's own
            // size is kept unless the size is changed.
            fontSizeSpinner.setValue(new Integer(Math.max(1, frFont.getSize())));
            // A null font color shows black, and stays null in the style unless the color is
            // changed.
            fontColorButton.setColor(frFont.getForeground() == null ? Color.black : frFont.getForeground());
            // Any nonzero underline value checks the box; update writes back a plain on or off
            // only if the box changes.
            underlineCheckBox.setSelected(frFont.getUnderline() != 0);
            strikethroughCheckBox.setSelected(frFont.isStrikethrough());

            topLineComboBox.setSelectedLineStyle(style.getBorderTop());
            bottomLineComboBox.setSelectedLineStyle(style.getBorderBottom());
            leftLineComboBox.setSelectedLineStyle(style.getBorderLeft());
            rightLineComboBox.setSelectedLineStyle(style.getBorderRight());
            // Only the top border color is shown; a changed color is applied to all four sides by
            // update.
            borderColorButton.setColor(style.getBorderTopColor() == null ? Color.black : style.getBorderTopColor());

            Background background = style.getBackground();
            if (background instanceof ColorBackground) {
                colorBackgroundRadioButton.setSelected(true);
                backgroundColorButton.setColor(((ColorBackground) background).getColor());
            } else {
                noBackgroundRadioButton.setSelected(true);
                // With no color background the color button resets to white, so the chooser opens
                // on white next time.
                backgroundColorButton.setColor(Color.white);
            }
        } finally {
            populating = false;
        }
        // The snapshot is taken after populating is cleared and from the controls as filled, so
        // later comparisons are against what the user saw.
        populatedValues = currentValues();
        // The preview shows the populated style itself, not one rebuilt through update.
        previewArea.setStyle(style);
    }

    /**
     * 把面板上修改过的属性应用到样式上, 返回新的样式. Attributes not changed in the pane keep the
     * values of the given style.
     */
    public Style update(Style style) {
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }
        Object[] values = currentValues();

        // 格式
        if (isChanged(values, 0) || isChanged(values, 1)) {
            style = style.deriveFormat(createFormat());
        }
        // 对齐
        if (isChanged(values, 2)) {
            // The combo index is translated through the table, so the style gets the alignment
            // value, not the index.
            style = style.deriveHorizontalAlignment(HORIZONTAL_ALIGNMENTS[horizontalAlignmentComboBox.getSelectedIndex()]);
        }
        if (isChanged(values, 3)) {
            style = style.deriveVerticalAlignment(VERTICAL_ALIGNMENTS[verticalAlignmentComboBox.getSelectedIndex()]);
        }
        if (isChanged(values, 4)) {
            style = style.deriveTextStyle(TEXT_STYLES[textStyleComboBox.getSelectedIndex()]);
        }
        if (isChanged(values, 5)) {
            style = style.deriveRotation(((Number) rotationSpinner.getValue()).intValue());
        }
        // 字体
        if (isChanged(values, 6) && values[6] != null && values[6].toString().trim().length() > 0) {
            style = StyleUtils.setReportFontName(style, values[6].toString().trim());
        }
        if (isChanged(values, 7)) {
            style = StyleUtils.setReportFontStyle(style, FONT_STYLES[fontStyleComboBox.getSelectedIndex()]);
        }
        if (isChanged(values, 8)) {
            // Both spinners use integer models, so intValue loses nothing here.
            style = StyleUtils.setReportFontSize(style, ((Number) fontSizeSpinner.getValue()).intValue());
        }
        if (isChanged(values, 9)) {
            style = StyleUtils.setReportFontForeground(style, fontColorButton.getColor());
        }
        if (isChanged(values, 10)) {
            style = StyleUtils.setReportFontUnderline(style, underlineCheckBox.isSelected());
        }
        if (isChanged(values, 11)) {
            style = StyleUtils.setReportFontStrikethrough(style, strikethroughCheckBox.isSelected());
        }
        // 边框: a changed color goes to every side that has a line.
        boolean borderColorChanged = isChanged(values, 16);
        Color borderColor = borderColorButton.getColor();
        if (isChanged(values, 12) || borderColorChanged) {
            style = style.deriveBorderTop(isChanged(values, 12) ? topLineComboBox.getSelectedLineStyle() : style.getBorderTop(),
                    borderColorChanged ? borderColor : style.getBorderTopColor());
        }
        if (isChanged(values, 13) || borderColorChanged) {
            style = style.deriveBorderBottom(isChanged(values, 13) ? bottomLineComboBox.getSelectedLineStyle() : style.getBorderBottom(),
                    borderColorChanged ? borderColor : style.getBorderBottomColor());
        }
        if (isChanged(values, 14) || borderColorChanged) {
            style = style.deriveBorderLeft(isChanged(values, 14) ? leftLineComboBox.getSelectedLineStyle() : style.getBorderLeft(),
                    borderColorChanged ? borderColor : style.getBorderLeftColor());
        }
        if (isChanged(values, 15) || borderColorChanged) {
            style = style.deriveBorderRight(isChanged(values, 15) ? rightLineComboBox.getSelectedLineStyle() : style.getBorderRight(),
                    borderColorChanged ? borderColor : style.getBorderRightColor());
        }
        // 背景
        if (isChanged(values, 17) || isChanged(values, 18)) {
            if (colorBackgroundRadioButton.isSelected()) {
                style = style.deriveBackground(ColorBackground.getInstance(backgroundColorButton.getColor()));
            } else {
                style = style.deriveBackground(null);
            }
        }
        return style;
    }

    /**
     * The state of every control, in a fixed order that update relies on.
     */
    private Object[] currentValues() {
        // Slots: 0 and 1 format, 2 to 5 alignment and rotation, 6 to 11 font, 12 to 15 the top,
        // bottom, left and right lines, 16 border color, 17 and 18 background.
        return new Object[]{
                new Integer(formatTypeComboBox.getSelectedIndex()),
                formatPatternComboBox.getSelectedItem(),
                new Integer(horizontalAlignmentComboBox.getSelectedIndex()),
                new Integer(verticalAlignmentComboBox.getSelectedIndex()),
                new Integer(textStyleComboBox.getSelectedIndex()),
                rotationSpinner.getValue(),
                fontNameComboBox.getSelectedItem(),
                new Integer(fontStyleComboBox.getSelectedIndex()),
                fontSizeSpinner.getValue(),
                fontColorButton.getColor(),
                Boolean.valueOf(underlineCheckBox.isSelected()),
                Boolean.valueOf(strikethroughCheckBox.isSelected()),
                new Integer(topLineComboBox.getSelectedLineStyle()),
                new Integer(bottomLineComboBox.getSelectedLineStyle()),
                new Integer(leftLineComboBox.getSelectedLineStyle()),
                new Integer(rightLineComboBox.getSelectedLineStyle()),
                borderColorButton.getColor(),
                Boolean.valueOf(colorBackgroundRadioButton.isSelected()),
                backgroundColorButton.getColor()
        };
    }

    private boolean isChanged(Object[] values, int index) {
        // An index beyond the snapshot counts as changed, so before the first populate every
        // attribute would be written; after it, slots are compared with ComparatorUtils.equals.
        return index >= populatedValues.length || !ComparatorUtils.equals(values[index], populatedValues[index]);
    }

    /**
     * Linear search returning -1 when the value is absent; callers turn -1 into 0.
     */
    private static int indexOf(int[] array, int value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shows a format as its type and pattern. A format of another kind shows as general.
     */
    private void populateFormat(Format format) {
        int type = FORMAT_GENERAL;
        String pattern = null;
        // TextFormat is tested before the JDK formats; any other format, or null, shows as
        // general.
        if (format instanceof TextFormat) {
            type = FORMAT_TEXT;
        } else if (format instanceof SimpleDateFormat) {
            pattern = ((SimpleDateFormat) format).toPattern();
            // A date pattern counts as time only with an hour H and no day d: HH:mm is time, but
            // yyyy-MM-dd HH:mm:ss, though offered under time, shows as date.
            type = pattern.indexOf('H') >= 0 && pattern.indexOf('d') < 0 ? FORMAT_TIME : FORMAT_DATE;
        } else if (format instanceof DecimalFormat) {
            pattern = ((DecimalFormat) format).toPattern();
            // Checked in the order percent, exponent, currency sign, so a pattern holding both %
            // and E counts as percent.
            if (pattern.indexOf('%') >= 0) {
                type = FORMAT_PERCENT;
            } else if (pattern.indexOf('E') >= 0) {
                type = FORMAT_SCIENTIFIC;
            } else if (pattern.indexOf('\u00A4') >= 0) {
                type = FORMAT_CURRENCY;
            } else {
                type = FORMAT_NUMBER;
            }
        }
        // Selecting the type fills the pattern list (see its item listener).
        if (formatTypeComboBox.getSelectedIndex() == type) {
            formatTypeComboBox.setSelectedIndex(type == 0 ? 1 : 0);
        }
        formatTypeComboBox.setSelectedIndex(type);
        if (pattern != null) {
            // Set after the refill, which starts at the first pattern, and shown even when the
            // list lacks it because the combo is editable.
            formatPatternComboBox.setSelectedItem(pattern);
        }
    }

    /**
     * The format of the chosen type and pattern: none for general, TextFormat for text.
     */
    private Format createFormat() {
        int type = formatTypeComboBox.getSelectedIndex();
        Object patternObject = formatPatternComboBox.getSelectedItem();
        String pattern = patternObject == null ? "" : patternObject.toString();
        if (type == FORMAT_GENERAL) {
            // General returns null whatever the pattern combo holds.
            return null;
        }
        if (type == FORMAT_TEXT) {
            return TextFormat.getInstance();
        }
        try {
            if (type == FORMAT_DATE || type == FORMAT_TIME) {
                // An unreadable pattern makes either constructor throw IllegalArgumentException,
                // and the result is then null, the same as general.
                return new SimpleDateFormat(pattern);
            }
            return new DecimalFormat(pattern);
        } catch (IllegalArgumentException e) {
            // A pattern that cannot be read leaves the value unformatted.
            return null;
        }
    }

    /**
     * 选择颜色的按钮: shows its color and opens a color chooser when pressed.
     */
    private class ColorButton extends JButton {
        private Color color;

        ColorButton(Color color) {
            this.setPreferredSize(new Dimension(60, 20));
            setColor(color);
        }

        Color getColor() {
            return color;
        }

        void setColor(Color color) {
            this.color = color;
            // The background paints the color on the button; setColor fires no action, so populate
            // can set it without notifying listeners.
            this.setBackground(color);
        }

        /**
         * The chooser is asked before the action listeners run, so they see the new color.
         */
        protected void fireActionPerformed(ActionEvent evt) {
            // The chooser opens on the current color; cancelling returns null, and then the color
            // stays and no listener is told.
            Color newColor = JColorChooser.showDialog(this, Inter.getLocText("Color"), color);
            if (newColor == null) {
                return;
            }
            setColor(newColor);
            super.fireActionPerformed(evt);
        }
    }
}
