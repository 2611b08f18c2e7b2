/*
 * Lays a string out over a sequence of BiasLineSpan segments and draws it, one piece of text per
 * segment. initial breaks the text by font width, preferring to break at spaces, and appends each
 * piece to a per-thread list shared by every BiasLine on that thread. For each piece it records
 * its list position, which also picks its span, and its width. paintBiasLine then draws the stored
 * pieces at their spans, so initial must run before painting.
 */
package com.fr.report.painter;

import com.fr.base.FRFont;
import com.fr.base.Style;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.GraphHelper;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 斜杠内容的分行
 */
class BiasLine
        implements Cloneable, Serializable {
    private Point2D startPoint;
    private BiasLineSpan[] biasSpanInBiasLine;  //斜向上面的分行
    private String[] textInLine;                //斜向上面的返回字符串
    private BiasLineElement[] lineElement;

    /**
     * Each thread has its own list, and every BiasLine laid out on that thread appends to it.
     * textIndexes hold positions in it, and entries stay between calls.
     */
    private static final ThreadLocal stringInLine = new ThreadLocal() {
        protected Object initialValue() {
            return new ArrayList();
        }
    };    //临时链表类型.

    private String text;                       //斜向上的文本
    private Float[] textWidthInLine;    //每行文本的宽度
    /**
     * Each value is a position in the thread's shared list and also the index of the span its
     * piece is drawn on.
     */
    private Integer[] textIndexes;

    private Style style;

    /**
     * 构造
     */
    BiasLine(String text, Style style) {
        this.text = text;
        setStyle(style);
    }


    /**
     * 初始化
     * @param biasLineSpan biasLineSpan[]
     */
    public void initial(BiasLineSpan[] biasLineSpan) {

        List currentIndexList = new ArrayList();
        List currentWidthList = new ArrayList();

        // A null style is replaced by Style.DEFAULT_STYLE and kept.
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }

        FRFont frFont = getStyle().getFRFont();
        FontMetrics cellFM = GraphHelper.getFontMetrics(frFont);

        // Layout runs only while the shared list holds fewer entries than there are spans. It
        // continues from the span at the list's current size, so text laid out earlier on this
        // thread uses up spans first.
        if (biasLineSpan.length != 0 && getStringInLine().size() < biasLineSpan.length) {

            //平均值是  0     1     2
            //          aaa   bcd   efghi

            int index1 = 0, index2 = 0;
            double lineAllowedWidth = biasLineSpan[getStringInLine().size()].getLineWidth();
            // index1 marks where the current piece starts, index2 the last space or cut point, and
            // tmpWidth the width already used on the current span.
            double tmpWidth = 0D;
            int i = 0;
            for (i = 0; i < text.length(); i++) {

                if (getStringInLine().size() >= biasLineSpan.length) {
                    break;
                }
                //lineAllowedWidth是线的宽度.tmpWidth表示当前行已经花费的宽度.
                if (text.charAt(i) == ' ') {
                    index2 = i;
                    if (tmpWidth + cellFM.charWidth(' ') <= lineAllowedWidth) {
                        tmpWidth += cellFM.charWidth(' ');
                    } else {
                        // A space that does not fit ends the piece just before it; the next piece
                        // starts with that space and its width.
                        currentIndexList.add(new Integer(getStringInLine().size()));
                        getStringInLine().add(text.substring(index1, index2));
                        index1 = index2;
                        currentWidthList.add(new Float(tmpWidth));
                        tmpWidth = cellFM.charWidth(' ');
                        if (getStringInLine().size() < biasLineSpan.length) {
                            lineAllowedWidth = biasLineSpan[getStringInLine().size()].getLineWidth();
                        }
                    }
                } else if (tmpWidth + cellFM.charWidth(text.charAt(i)) <= lineAllowedWidth) {
                    tmpWidth += cellFM.charWidth(text.charAt(i));
                } else {
                    // needToCut stays true unless the current piece has a non-space before index2,
                    // that is, an earlier word break to fall back on.
                    boolean needToCut = true;
                    for (int j = index1; j < index2; j++) {
                        if (text.charAt(j) != ' ') {
                            needToCut = false;
                            break;
                        }
                    }
                    // With a word break and a further span available, the overflowing word is
                    // measured up to its next space or the end of the text. If it fits on the next
                    // span, the piece ends after the last space and the word moves down; otherwise
                    // the cut falls at the current character.
                    if (!needToCut && getStringInLine().size() + 1 < biasLineSpan.length) {
                        double tmpWidthInWordBeforeCurrentIndex = cellFM.stringWidth(text.substring(index2 + 1, i));             //保存一下这个字符的宽度
                        double allowedLineWidthNextLine = biasLineSpan[getStringInLine().size() + 1].getLineWidth();    //下面一行的宽度是多少

                        int tmpIndex = i;
                        for (; tmpIndex < text.length(); tmpIndex++) {
                            if (text.charAt(tmpIndex) == ' ') {
                                break;
                            }
                        }
                        // With two spans 30 wide, 10-unit characters and an empty list, "ab cd"
                        // puts "ab " (width 30) on span 0 when 'c' overflows, because "cd" at 20
                        // fits on span 1; "cd" is added after the loop.
                        if (cellFM.stringWidth(text.substring(index2 + 1, tmpIndex)) < allowedLineWidthNextLine) {
                            currentIndexList.add(new Integer(getStringInLine().size()));
                            getStringInLine().add(text.substring(index1, index2 + 1));
                            currentWidthList.add(new Float(cellFM.stringWidth(text.substring(index1, index2 + 1))));
                            index1 = index2 + 1;
                            tmpWidth = cellFM.stringWidth(text.substring(index2 + 1, i + 1));
                            // The size+1 test above guarantees the new list size is still below
                            // the span count, so this index is in range.
                            lineAllowedWidth = biasLineSpan[getStringInLine().size()].getLineWidth();
                            continue;
                        } else {
                            //下面新起一行.
                            index2 = i;
                            currentIndexList.add(new Integer(getStringInLine().size()));
                            getStringInLine().add(text.substring(index1, index2));
                            index1 = index2;
                            currentWidthList.add(new Float(tmpWidth));
                            tmpWidth = cellFM.charWidth(text.charAt(i));
                            if (getStringInLine().size() < biasLineSpan.length) {
                                lineAllowedWidth = biasLineSpan[getStringInLine().size()].getLineWidth();
                            }
                            continue;
                        }
                    }
                    // With no word break, or no further span, the piece is cut right before the
                    // overflowing character, which starts the next piece.
                    index2 = i;
                    currentIndexList.add(new Integer(getStringInLine().size()));
                    getStringInLine().add(text.substring(index1, index2));
                    index1 = index2;
                    currentWidthList.add(new Float(tmpWidth));
                    tmpWidth = cellFM.charWidth(text.charAt(i));
                    if (getStringInLine().size() < biasLineSpan.length) {
                        lineAllowedWidth = biasLineSpan[getStringInLine().size()].getLineWidth();
                    }
                }
            }
            // The rest of the text is added only if a span remains, the loop ran to the end and at
            // least the first remaining character fits; otherwise the tail is not placed.
            if (getStringInLine().size() < biasLineSpan.length && i >= text.length() && index1 < text.length() && cellFM.charWidth(text.charAt(index1)) <= lineAllowedWidth) {
                currentIndexList.add(new Integer(getStringInLine().size()));
                getStringInLine().add(text.substring(index1, text.length()));
                currentWidthList.add(new Float(tmpWidth));
            }
        }
        // The lists are copied into arrays of equal length, so textIndexes, textWidthInLine,
        // biasSpanInBiasLine and textInLine stay aligned index by index. With no spans, or no room
        // left, all four are empty.
        textIndexes = new Integer[currentIndexList.size()];
        textWidthInLine = new Float[currentWidthList.size()];

        //将链表中的值复制到数组
        for (int i = 0; i < currentIndexList.size(); i++) {
            textIndexes[i] = new Integer(((Integer) currentIndexList.get(i)).intValue());
        }

        for (int i = 0; i < currentWidthList.size(); i++) {
            textWidthInLine[i] = new Float(((Float) currentWidthList.get(i)).floatValue());
        }

        biasSpanInBiasLine = new BiasLineSpan[textIndexes.length];
        textInLine = new String[textIndexes.length];

        for (int i = 0; i < textIndexes.length; i++) {
            biasSpanInBiasLine[i] = biasLineSpan[textIndexes[i].intValue()];
            textInLine[i] = (String) getStringInLine().get(textIndexes[i]);
        }
    }


    /**
     * 画BiasLine
     * @param g Graphics2D
     * @param isCenter 是否居中
     */
    public void paintBiasLine(Graphics2D g, boolean isCenter) {
        // Draws on a copy of the graphics context, so the font and paint changes do not reach the
        // caller's Graphics2D.
        Graphics2D g2d = (Graphics2D) g.create();

        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }

        FRFont frFont = style.getFRFont();

        if (!ComparatorUtils.equals(frFont, g2d.getFont())) {
            g2d.setFont(frFont);
        }

        Color foreground = frFont.getForeground();

        if (!ComparatorUtils.equals(foreground, g2d.getPaint())) {
            g2d.setPaint(foreground);
        }

        g2d.setBackground(Color.BLACK);
        FontMetrics cellFM = GraphHelper.getFontMetrics(frFont);

        float leading = cellFM.getLeading();
        float ascent = cellFM.getAscent();
        float lineHeight = cellFM.getHeight();

        // x is the span's start, or, when centred, the midpoint of start and end minus half the
        // piece width: start 0, end 100 and width 40 give 30. y adds the ascent, so each span's
        // start point is the top of its text.
        for (int i = 0; i < textInLine.length; i++) {
            if (isCenter) {
                g2d.drawString(textInLine[i], ((float) biasSpanInBiasLine[i].getStartPoint().getX() + (float) biasSpanInBiasLine[i].getEndPoint().getX() - textWidthInLine[i].floatValue()) / 2, ((float) biasSpanInBiasLine[i].getStartPoint().getY() + ascent));
            } else {
                g2d.drawString(textInLine[i], (float) biasSpanInBiasLine[i].getStartPoint().getX(), ((float) biasSpanInBiasLine[i].getStartPoint().getY() + ascent));
            }
        }
    }

    public BiasLineElement[] getLineElement() {
        return lineElement;
    }

    public void setLineElement(BiasLineElement[] lineElement) {
        this.lineElement = lineElement;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Returns the calling thread's list, creating an empty one on first use.
     */
    public static ArrayList getStringInLine() {
        return (ArrayList) stringInLine.get();
    }

    /**
     * Replaces the calling thread's list; positions recorded against the old list no longer refer
     * to it.
     */
    public static void setStringInLine(ArrayList stringInLine) {
        BiasLine.stringInLine.set(stringInLine);
    }

    public Float[] getTextWidthInLine() {
        return textWidthInLine;
    }

    public void setTextWidthInLine(Float[] textWidthInLine) {
        this.textWidthInLine = textWidthInLine;
    }

    public Integer[] getTextIndexes() {
        return textIndexes;
    }

    public void setTextIndexes(Integer[] textIndexes) {
        this.textIndexes = textIndexes;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }


    /**
     * 为了静态值
     */
    static {
        // Clears the list only for the thread that loads the class; other threads start from their
        // own empty list.
        getStringInLine().clear();
    }

    /**
     * 克隆
     */
    public Object clone()
            throws CloneNotSupportedException {
        // Shallow copy: the clone shares its arrays and style with the original.
        BiasLine biasLine = (BiasLine) super.clone();
        return biasLine;
    }

}
