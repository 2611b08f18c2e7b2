/*
 * Lays out and paints a chart legend, and reads and writes its settings as XML. paint takes the
 * labels from ChartUtils and trims them to legendNum. It measures each label with the legend font
 * and wraps the items into rows (positions 1 and 3) or columns (any other position). It then
 * places the box on one edge of the chart bounds, shrinks the remaining area, and draws the
 * background, border, coloured icons and text. clone deep-copies the background and font, and
 * readXML accepts the attributes and child elements that writeXML produces.
 */
package com.fr.chart;

import com.fr.base.BaseUtils;
import com.fr.base.DefaultValues;
import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.GraphHelper;
import com.fr.chart.core.ChartUtils;
import com.fr.data.ChartData;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Legend for Chart Block
 */
public class Legend implements Cloneable, Serializable{

    public final static String XML_TAG = "Legend";
    private boolean isVisible = true;
    /**
     * Position 1 or 3 gives a horizontal row layout: 1 sits at the top and any other horizontal
     * value at the bottom. Position 2 gives a column at the left, and any other value, including
     * this default of 4, gives a column at the right.
     */
    private int position = 4;
    /**
     * A style of 0 skips the border entirely; otherwise GraphHelper.getLineStyleSize turns the
     * style into the line width used for padding and the inner clip.
     */
    private int borderStyle = 1;
    private Color borderColor = Color.black;
    private Color iconBorderColor = Color.black;
    private Background background = ColorBackground.getInstance(Color.white);
    private FRFont frFont;
    /**
     * Caps the number of items shown. Zero shows none, any negative value or a value at least the
     * label count shows all, and anything between shows the first legendNum labels.
     */
    private int legendNum = 10;

    public Legend() {
        DefaultValues defaultValues = FRContext.getDefaultValues();
        // The font starts from the global default values, so a Legend built before FRContext is
        // set up gets whatever those defaults are at that moment.
        frFont = defaultValues.getFRFont();
    }

    /**
     * Paint the legend, and return the rest available bounds.
     *
     * @param g           Graph to paint on
     * @param chartBounds Block bounds of the chart.
     * @param chartData   Chart Data
     * @param chartDescriptor
     *                    Chart Descriptor
     * @return java.awt.geom.Rectangle2D The available bounds after painting the legend.
     */
    public Rectangle2D paint(Graphics2D g, Rectangle2D chartBounds, ChartData chartData, ChartDescriptor chartDescriptor, double scale) {
        // listnum[0] holds the index of the first item that wrapped, or the label count plus one
        // if none did; listnum[1] counts the wraps.
        int[] listnum = {0, 0};
        // In the column layout, slot k holds the widest label width of column k-1, so the drawing
        // loop can step right by it after finishing a column; there are only 1000 slots.
        double[] everylistwidth = new double[1000];
        // An invisible legend paints nothing and hands back the chart bounds untouched.
        if (!isVisible) {
            return chartBounds;
        }

        // Scaling a copy keeps the caller's Graphics2D unscaled; every measurement below is in
        // unscaled units.
        g = (Graphics2D) g.create();
        g.scale(scale, scale);
        Rectangle2D legendBounds = new Rectangle2D.Double(chartBounds.getX(), chartBounds.getY(), 0, 0);
        // availableBounds is the same object as chartBounds, so each setRect on it below changes
        // the caller's rectangle too. Each legendBounds line must run before its availableBounds
        // line, which reads the same values.
        Rectangle2D availableBounds = chartBounds;

        Object[] legendLabelArray = null;
        Object[] tmpLegendLabelArray = ChartUtils.caculateLegendLabelArray(chartData, chartDescriptor);
        if (tmpLegendLabelArray != null) {
            int legendNum = this.legendNum;
            int lll = tmpLegendLabelArray.length;
            // Example with 25 labels: legendNum 10 keeps labels 0 to 9, while -1 or 30 keeps all
            // 25; legendNum 0 leaves the array null.
            if (legendNum <= -1 || legendNum >= lll) {
                legendLabelArray = new Object[tmpLegendLabelArray.length];
                System.arraycopy(tmpLegendLabelArray, 0, legendLabelArray, 0, tmpLegendLabelArray.length);
            } else if (legendNum > 0) {
                legendLabelArray = new Object[legendNum];
                System.arraycopy(tmpLegendLabelArray, 0, legendLabelArray, 0, legendNum);
            }
        }

        //caculate the preferred bounds
        if (legendLabelArray == null || legendLabelArray.length <= 0) {
            legendBounds = new Rectangle2D.Double(chartBounds.getX(), chartBounds.getY(), 80, 20);
            // An empty array lets the layout and drawing loops run with no items; the setRect
            // calls below still replace this 80 by 20 box.
            legendLabelArray = new Object[0];
        }
        // rowStart[i] marks item i as the first of a new row (horizontal) or column (vertical).
        boolean[] rowStart = new boolean[legendLabelArray.length];
        boolean isHorizental = false;
        if (position == 1 || position == 3) {
            isHorizental = true;
        }

        FontMetrics fontMetrics = g.getFontMetrics(frFont);
        int fontHeight = fontMetrics.getHeight();
        int fontAscent = fontMetrics.getAscent();
        int borderLineSize = GraphHelper.getLineStyleSize(borderStyle);
        if (isHorizental) {
            int totalHeight = fontHeight + borderLineSize * 2;
            // Width starts as a 5 pixel left margin plus both border sides. Height starts as one
            // text line plus both border sides.
            int totalWidth = 5 + borderLineSize * 2;

            for (int i = 0; i < legendLabelArray.length; i++) {
                String tmpLabel = "" + legendLabelArray[i];
                double tmpLabelWidth = GraphHelper.stringWidth(tmpLabel, frFont, g.getFontRenderContext());
                // Each item adds its text width plus 11 + 2 + 5; the compound assignment truncates
                // the double to int. Example: border 1 and a 40 pixel label give 7 + 58 = 65.
                totalWidth += tmpLabelWidth + 11 + 2 + 5;
                // Example: chart width 200, border 1, each label 50 wide (68 per item): the width
                // runs 75, 143, then 211 > 200. Item 2 starts a new row and the width restarts at
                // 7 + 68 = 75.
                if (totalWidth > chartBounds.getWidth()) {
                    rowStart[i] = true;

                    if (listnum[0] == 0) {
                        listnum[0] = i;
                    }
                    listnum[1]++;
                    totalWidth = 5 + borderLineSize * 2;
                    totalWidth += tmpLabelWidth + 11 + 2 + 5;
                }
            }
            // No wrap happened, so set a row length that no 1-based index can reach.
            if (listnum[0] == 0) {
                listnum[0] = legendLabelArray.length + 1;
            }
            if (listnum[1] != 0) {
                // Each extra row adds one line. Example: two wraps, fontHeight 14, border 1 give
                // 16 + 2 * 16 = 48. A wrapped legend spans the full chart width.
                totalHeight += listnum[1] * (fontHeight + borderLineSize * 2);
                totalWidth = (int) (chartBounds.getWidth());
            }

            if (position == 1) {
                // The x value centres totalWidth within the chart width. The remaining area then
                // moves down by the legend height plus a 4 pixel gap.
                legendBounds.setRect((chartBounds.getWidth() - totalWidth) / 2, chartBounds.getY(), totalWidth, totalHeight);
                availableBounds.setRect(availableBounds.getX(), availableBounds.getY() + totalHeight + 4, availableBounds.getWidth(), availableBounds.getHeight() - totalHeight - 4);
            } else {
                // The bottom placement puts y at the chart's bottom edge minus the legend height;
                // the remaining area keeps its top and loses the height plus 4.
                legendBounds.setRect((chartBounds.getWidth() - totalWidth) / 2, chartBounds.getHeight() - totalHeight + chartBounds.getY(), totalWidth, totalHeight);
                availableBounds.setRect(availableBounds.getX(), availableBounds.getY(), availableBounds.getWidth(), availableBounds.getHeight() - totalHeight - 4);
            }


        } else {
            int totalHeight = 2 + borderLineSize * 2;
            int oldAddHeight = 0;
            double maxWidth = 0;
            double addWidth = 0;
            // totalHeightL keeps the height of a finished column, while totalHeight keeps running
            // for the current one.
            int totalHeightL = 2 + borderLineSize * 2;
            for (int i = 0; i < legendLabelArray.length; i++) {
                String tmpLabel = "" + legendLabelArray[i];
                double tmpLabelWidth = GraphHelper.stringWidth(tmpLabel, frFont, g.getFontRenderContext());
                totalHeight += fontHeight + 2;
                maxWidth = Math.max(maxWidth, tmpLabelWidth);
                oldAddHeight = (fontHeight + 2);

                // Example: chart height 100, fontHeight 14, border 1: heights run 4, 20, 36, …
                // 100, 116. Item 6 goes over and starts a second column, with totalHeightL 100 and
                // totalHeight 16.
                if (totalHeight > chartBounds.getHeight()) {
                    rowStart[i] = true;
                    // addWidth sums the finished columns, each as its widest label plus 11 + 2 +
                    // 5.
                    addWidth += maxWidth + 11 + 2 + 5;
                    everylistwidth[listnum[1] + 1] = maxWidth;
                    maxWidth = tmpLabelWidth;
                    if (listnum[0] == 0) {
                        listnum[0] = i;
                    }
                    listnum[1]++;
                    // The wrapping item moves into the new column, so its own line height starts
                    // the new running total and is removed from the finished column. If a single
                    // line is taller than the chart, the total restarts at 0.
                    if (oldAddHeight <= chartBounds.getHeight()) {
                        totalHeightL = totalHeight - oldAddHeight;
                        totalHeight = oldAddHeight;
                    } else {
                        totalHeightL = totalHeight;
                        totalHeight = 0;
                    }
                }
            }
            // With no wrap the whole list is one column: its widest label goes in slot 0 and its
            // running height becomes the box height. With wraps, the box height is that of the
            // column finished at the last wrap.
            if (listnum[0] == 0) {
                listnum[0] = legendLabelArray.length + 1;
                everylistwidth[listnum[1]] = maxWidth;
                totalHeightL = totalHeight;
            }
            totalHeight = totalHeightL;
            maxWidth = maxWidth + addWidth;
            // Example: no wrap, widest label 60, border 1 give a width of 60 + 0 + 23 + 2 = 85.
            maxWidth += 23 + borderLineSize * 2;
            if (position == 2) {
                // The left placement puts x at the chart's left edge, and y adds (height -
                // totalHeight + minY) / 2 to the top. The remaining area shifts right by the width
                // plus 4.
                legendBounds.setRect(chartBounds.getX(), chartBounds.getY() + (chartBounds.getHeight() - totalHeight + chartBounds.getMinY()) / 2, maxWidth, totalHeight);
                availableBounds.setRect(availableBounds.getX() + maxWidth + 4, availableBounds.getY(), availableBounds.getWidth() - maxWidth - 4, availableBounds.getHeight());
            } else {
                // The right placement puts x at maxX minus the legend width; the remaining area
                // keeps its left edge and loses the width plus 4.
                legendBounds.setRect(chartBounds.getMaxX() - maxWidth, (chartBounds.getHeight() - totalHeight + chartBounds.getMinY()) / 2, maxWidth, totalHeight);
                availableBounds.setRect(availableBounds.getX(), availableBounds.getY(), availableBounds.getWidth() - maxWidth - 4, availableBounds.getHeight());
            }

        }

        //real paint the legend
        g = (Graphics2D) g.create();
        // After the translate and clip, all drawing below uses coordinates local to the legend box
        // and cannot spill outside it.
        g.translate(legendBounds.getX(), legendBounds.getY());
        g.clip(new Rectangle2D.Double(0, 0, legendBounds.getWidth(), legendBounds.getHeight()));
        // The background goes down first, so the border and items draw over it.
        if (this.background != null) {
            this.background.paint(g, new Rectangle2D.Double(0, 0, legendBounds.getWidth(), legendBounds.getHeight()));
        }
        if (this.borderStyle != 0) {
            g.setPaint(this.borderColor);
            // The rectangle is inset by the line size on the right and bottom so a thick line
            // stays inside the clip. Narrowing the clip afterwards keeps items from drawing over
            // the border.
            GraphHelper.drawRect(g, 0, 0, legendBounds.getWidth() - borderLineSize, legendBounds.getHeight() - borderLineSize, this.borderStyle);
            g.clip(new Rectangle2D.Double(borderLineSize, borderLineSize, legendBounds.getWidth() - borderLineSize * 2, legendBounds.getHeight() - borderLineSize * 2));
        }

        //Beginning to real paint the label.
        if (isHorizental) {
            double iconX = borderLineSize + 5;
            // The 11 pixel icon is centred on the text line using integer division. The text
            // starts 13 pixels right of the icon, at the font ascent.
            double iconY = borderLineSize - 2 + (fontHeight - 11) / 2;
            double textX = iconX + 11 + 2;
            double textY = borderLineSize + fontAscent - 2;

            for (int i = 0; i < legendLabelArray.length; i++) {

                // Each row holds the items that the layout above placed on it. An item whose next
                // item starts a new row is drawn, and then the cursor returns to the left edge one
                // line lower. With no wrap, every item takes this branch.
                if (i + 1 >= legendLabelArray.length || !rowStart[i + 1]) {
                    String tmpLabel = "" + legendLabelArray[i];
                    // Icon colours follow the label index, so item i always takes the descriptor's
                    // fill i whatever row it lands on.
                    g.setPaint(chartDescriptor.getChartFill(i));
                    GraphHelper.fillRect(g, iconX, iconY, 11, 11);
                    g.setPaint(this.iconBorderColor);
                    GraphHelper.drawRect(g, iconX, iconY, 10, 10, 1);
                    g.setFont(frFont);
                    g.setPaint(frFont.getForeground());
                    GraphHelper.drawString(g, tmpLabel, textX, textY);
                    double tmpLabelWidth = GraphHelper.stringWidth(tmpLabel, frFont, g.getFontRenderContext());

                    // The next icon starts 5 pixels after this text. Example: text at 19 with
                    // width 40 puts the next icon at 64 and its text at 77.
                    iconX = textX + 5 + tmpLabelWidth;
                    textX = iconX + 11 + 2;
                } else {
                    listnum[1]--;
                    String tmpLabel = "" + legendLabelArray[i];
                    g.setPaint(chartDescriptor.getChartFill(i));
                    GraphHelper.fillRect(g, iconX, iconY, 11, 11);
                    g.setPaint(this.iconBorderColor);
                    GraphHelper.drawRect(g, iconX, iconY, 10, 10, 1);
                    g.setFont(frFont);
                    g.setPaint(frFont.getForeground());
                    GraphHelper.drawString(g, tmpLabel, textX, textY);

                    // After the last item of a row, the cursor returns to the left margin and
                    // drops one line of fontHeight + 2.
                    iconX = borderLineSize + 5;
                    textX = iconX + 11 + 2;

                    textY += 2 + fontHeight;
                    iconY += 2 + fontHeight;
                }
            }

        } else {
            double iconX = borderLineSize + 5;
            double textX = iconX + 11 + 2;
            double textY = fontAscent;
            double iconY = 5 + (fontAscent - fontHeight) / 2;
            // column indexes everylistwidth: after finishing column 0, column becomes 1, and slot
            // 1 holds column 0's widest label.
            int column = 0;

            for (int i = 0; i < legendLabelArray.length; i++) {

                if (i + 1 >= legendLabelArray.length || !rowStart[i + 1]) {
                    String tmpLabel = "" + legendLabelArray[i];
                    g.setPaint(chartDescriptor.getChartFill(i));
                    GraphHelper.fillRect(g, iconX, iconY, 11, 11);
                    g.setPaint(this.iconBorderColor);
                    GraphHelper.drawRect(g, iconX, iconY, 10, 10, 1);
                    g.setFont(frFont);
                    g.setPaint(frFont.getForeground());
                    GraphHelper.drawString(g, tmpLabel, textX, textY);
                    // Items in the same column stack down by fontHeight + 2, matching the layout
                    // step.
                    textY += 2 + fontHeight;
                    iconY += 2 + fontHeight;
                } else {
                    listnum[1]--;
                    String tmpLabel = "" + legendLabelArray[i];
                    g.setPaint(chartDescriptor.getChartFill(i));
                    GraphHelper.fillRect(g, iconX, iconY, 11, 11);
                    g.setPaint(this.iconBorderColor);
                    GraphHelper.drawRect(g, iconX, iconY, 10, 10, 1);
                    g.setFont(frFont);
                    g.setPaint(frFont.getForeground());
                    GraphHelper.drawString(g, tmpLabel, textX, textY);
                    column++;
                    // Moves right by the finished column's widest label plus 16, then the next two
                    // lines send the cursor back to the top of the new column.
                    iconX += everylistwidth[column] + 11 + 5;
                    textX += everylistwidth[column] + 11 + 5;
                    textY = fontAscent;
                    iconY = 5 + (fontAscent - fontHeight) / 2;
                }
            }


        }
        g.dispose();
        // The returned rectangle is the caller's chartBounds object, reduced by the legend's size
        // plus gap.
        return availableBounds;
    }

    /**
     * Whether the legend is visible
     */
    public boolean isVisible() {
        return isVisible;
    }

    /**
     * Set whether the legend is visible
     */
    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    /**
     * The position of the legend
     *
     * @return Can be Constants.LEFT, Constants.RIGHT, Constants.TOP, Constants.BOTTOM
     */
    public int getPosition() {
        return position;
    }

    /**
     * Set the position of the legend
     *
     * @param position Can be Constants.LEFT, Constants.RIGHT, Constants.TOP or Constants.BOTTOM
     */
    public void setPosition(int position) {
        // No check is made, so any value other than 1, 2 or 3 puts the legend on the right.
        this.position = position;
    }

    /**
     * The border style.
     *
     * @return Can be Constants.LINE_NONE, Constants.LINE_THIN, Constants.LINE_MEDIUM, Constants.LINE_THICK
     */
    public int getBorderStyle() {
        return borderStyle;
    }

    /**
     * Set the border style
     *
     * @param borderStyle Can be Constants.LINE_NONE,Constants.LINE_THIN, Constants.LINE_MEDIUM, Constants.LINE_THICK
     */
    public void setBorderStyle(int borderStyle) {
        this.borderStyle = borderStyle;
    }

    /**
     * The color of the border
     */
    public Color getBorderColor() {
        return borderColor;
    }

    /**
     * Set the border color
     */
    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    /**
     * The color of the icon border
     */
    public Color getIconBorderColor() {
        return iconBorderColor;
    }

    /**
     * Set the color of the icon border
     */
    public void setIconBorderColor(Color iconBorderColor) {
        this.iconBorderColor = iconBorderColor;
    }

    /**
     * Return the background
     *
     * @return Background
     */
    public Background getBackground() {
        return background;
    }

    /**
     * Set the background
     */
    public void setBackground(Background background) {
        this.background = background;
    }

    /**
     * Return the font
     */
    public FRFont getFRFont() {
        return frFont;
    }

    /**
     * Set the maximum number of legend items to show; a negative value shows all.
     *
     * @param legendNum maximum number of legend items
     */
    public void setLegendNum(int legendNum) {
        this.legendNum = legendNum;
    }

    /**
     * Returns the maximum number of legend items to show
     *
     * @return int
     */
    public int getLegendNum() {
        return this.legendNum;
    }

    /**
     * Set the FR Font
     */
    public void setReportFont(FRFont frFont) {
        this.frFont = frFont;
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the fields; the background and font are then cloned so the two
        // legends do not share them, while the Color fields are shared.
        Legend newLegend = (Legend) super.clone();
        if (this.getBackground() != null) {
            newLegend.setBackground((Background) this.getBackground().clone());
        }
        if (this.getFRFont() != null) {
            newLegend.setReportFont((FRFont) this.getFRFont().clone());
        }
        return newLegend;
    }

    /**
     * Read the Legend from XML element.
     * @param element XML element
     */
    public void readXML(Element element) {
        String tmpVal;
        //read visible
        if ((tmpVal = BaseUtils.getAttrValue(element, "isVisible")) != null) {
            setVisible(Boolean.valueOf(tmpVal).booleanValue());
        }

        //read position
        if ((tmpVal = BaseUtils.getAttrValue(element, "position")) != null) {
            // Unlike legendNum, a malformed position lets Integer.parseInt throw
            // NumberFormatException out of readXML.
            setPosition(Integer.parseInt(tmpVal));
        }

        //read legendNum
        if ((tmpVal = BaseUtils.getAttrValue(element, "legendNum")) != null) {
            int legendNum = -1;
            try {
                int pInt = Integer.parseInt(tmpVal);
                // A malformed or negative value becomes -1 (show all). Example: "abc" and "-5"
                // give -1, while "7" gives 7.
                legendNum = (pInt >= 0) ? pInt : -1;
            } catch (NumberFormatException ex) {

            }
            setLegendNum(legendNum);
        }

        //read the iconBorderColor
        if ((tmpVal = BaseUtils.getAttrValue(element, "iconBorderColor")) != null) {
            // The value is the ARGB int that writeXML produces with getRGB; reading with hasalpha
            // true keeps transparency across the round trip.
            setIconBorderColor(new Color(Integer.parseInt(tmpVal), true));
        }
        // Only Border, Background and font elements are read, and others are ignored. A repeated
        // element overwrites the earlier one.
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String name = tmpElem.getNodeName();
                if (name.equals("Border")) {
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "style")) != null) {
                        setBorderStyle(Integer.parseInt(tmpVal));
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "color")) != null) {
                        setBorderColor(new Color(Integer.parseInt(tmpVal), true));
                    }
                } else if (name.equals("Background")) {
                    setBackground(BaseXMLUtils.readBackground(tmpElem));
                } else if (BaseXMLUtils.isFRFontTagName(name)) {
                    setReportFont(BaseXMLUtils.readFRFont(tmpElem));
                }
            }
        }
    }

    /**
     * Write the XML representing the legend.
     * @param writer print writer
     */
    public void writeXML(PrintWriter writer) {
        // The opening tag text "Legend" matches XML_TAG, and these attribute names are the ones
        // readXML looks up.
        writer.print("<Legend isVisible=\"" + isVisible() + "\"" + " position=\"" + getPosition() + "\"" + " legendNum=\"" + getLegendNum() + "\"");
        if (getIconBorderColor() != null) {
            // A null colour leaves out its attribute, so reading the XML back keeps the reader's
            // existing colour instead of null.
            writer.println(" iconBorderColor=\"" + getIconBorderColor().getRGB() + "\">");
        } else {
            writer.println(">");
        }
        writer.print("<Border style=\"" + getBorderStyle() + "\"");
        if (getBorderColor() != null) {
            writer.println(" color=\"" + getBorderColor().getRGB() + "\" />");
        } else {
            writer.println(" />");
        }

        // The background is handed to BaseXMLUtils even when null; the font is written only when
        // present.
        BaseXMLUtils.writeBackground(writer, getBackground());
        if (getFRFont() != null) {
            BaseXMLUtils.writeFRFont(writer, getFRFont());
        }

        writer.println("</" + XML_TAG + ">");
    }
}
