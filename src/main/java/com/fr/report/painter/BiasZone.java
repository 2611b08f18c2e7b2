/*
 * Lays out and paints the text of one slanted part of a cell split by a diagonal. The constructor
 * stores geometry, text and style, then runs initialZone. initialZone splits the text on newlines
 * and builds horizontal row spans (BiasLineSpan) that fit between the zone edges and a slant given
 * in degrees. For the first two zone types it gives those spans to one BiasLine per text line.
 * paintZone then lets each BiasLine paint itself, or for the third type draws the whole text once
 * along the bisector of the two angles.
 */
package com.fr.report.painter;

import com.fr.base.FRFont;
import com.fr.base.Style;
import com.fr.base.core.GraphHelper;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The span and line arrays are rebuilt on each initialZone call, and the constructor always makes
 * one, so a new instance is ready to paint.
 */
class BiasZone implements Cloneable, Serializable {

    /**
     * 纸质倾斜行化成的棒组成
     */
    private BiasLine[] biasLine;

    /**
     * 分行的参数类
     */
    private BiasLineSpan[] biasLineSpan;

    /**
     * 纸质斜行框的位置和大小
     */
    private Rectangle2D paintRectangle;

    /**
     * 第一倾斜角
     */
    private double firstAngle;

    /**
     * 第二倾斜角
     */
    private double secondAngle;

    /**
     * 填写的斜行信息
     */
    private String text;

    /**
     * style
     */
    private Style style;

    /**
     * 纸质斜行的类型（或部分）
     */
    private final int typeOne = 1, typeTwo = 2, otherType = 3;
    /**
     * Type 1 lays rows against secondAngle and type 2 against firstAngle. Type 3 gets no spans and
     * is painted as one rotated string. Any other value matches no switch case, leaving
     * biasLineSpan as it was and biasLine empty.
     */
    private int zoneType = otherType;

    private boolean isCenter;

    private boolean isBackSlash; //true的话是/，方向为从上到下，否则为\

    /**
     * Only the width and height of paintRectangle are used, never its position.
     */
    BiasZone(Rectangle2D paintRectangle, double firstAngle, double secondAngle,
             String text, Style style, int zoneType, boolean isCenter, boolean isBackSlash) {
        this.paintRectangle = paintRectangle;
        this.firstAngle = firstAngle;
        this.secondAngle = secondAngle;
        this.text = text;
        this.style = style;
        this.isBackSlash = isBackSlash;
        setZoneType(zoneType);
        setCenter(isCenter);

        initialZone(getZoneType());
    }


    /**
     * Spans are laid out by the zoneType argument, but the text-writing step uses the stored
     * getZoneType(). The constructor passes the stored type, so both agree there.
     */
    public void initialZone(int zoneType) {

        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }
        FRFont frFont = style.getFRFont();
        FontMetrics cellFM = GraphHelper.getFontMetrics(frFont);

        double textLeading = cellFM.getLeading();               //返回基线间的建议间距.
        double textAscent = cellFM.getAscent();
        int textHeight = cellFM.getHeight();
        int spaceX = 3;                                          //小框的左右各3的空隙,上下暂未考虑

        double zoneWidth = paintRectangle.getWidth();
        double zoneHeight = paintRectangle.getHeight();

        List biasLineList = new ArrayList();
        /*对文字分行*/
        StringTokenizer tokenizer = new StringTokenizer(text, "\n", false);
        BiasLine.getStringInLine().clear();
        List tmpTextList = new ArrayList();
        tmpTextList.clear();

        /*存好要写的行*/
        for (; tokenizer.hasMoreTokens();) {
            tmpTextList.add(tokenizer.nextToken());
        }

        //求出文本的总高度和最大宽度!
        double totalBiasLineHeight = 0.0;
        double maxBiasLineWidth = 0.0;
        // Every line adds one full font height, so three lines of height 15 total 45. The widest
        // line sets the width used by the centred layouts.
        for (int i = 0; i < tmpTextList.size(); i++) {
                totalBiasLineHeight += textHeight;
                double tmpWidth = cellFM.stringWidth((String) tmpTextList.get(i));
                if (maxBiasLineWidth < tmpWidth) {
                    maxBiasLineWidth = tmpWidth;
                }
        }
        int tmpHeight = textHeight;
        List biasLineSpanList = new ArrayList();

        //分行，/
        if (isBackSlash){
            switch (zoneType) {
                case typeOne:
                    // y is negative, counted from -zoneHeight, and each row ends where the
                    // secondAngle slant crosses it. Rows 3 or fewer wide are skipped. For height
                    // 60, row height 15 and 45 degrees, the ends are x 44, 29 and 14 at y -60, -45
                    // and -30.
                    for (tmpHeight = textHeight; tmpHeight < zoneHeight; tmpHeight += textHeight) {
                        double endX = (zoneHeight - tmpHeight) / Math.tan(secondAngle / 180 * Math.PI);
                        if (spaceX < endX) {
                            biasLineSpanList.add(new BiasLineSpan(new Point2D.Double(1, tmpHeight - textHeight - zoneHeight )
                                    ,new Point2D.Double(endX-1 , tmpHeight - textHeight - zoneHeight)));
                        }
                    }
                    biasLineSpan = new BiasLineSpan[biasLineSpanList.size()];
                    for (int i = 0; i < biasLineSpan.length; i++) {
                        biasLineSpan[i] = (BiasLineSpan) biasLineSpanList.get(i);
                    }
                    break;
                case typeTwo:
                    biasLineSpanList.clear();
                    // Each row starts where the firstAngle slant reaches its height. Inserting at
                    // the front puts the highest, narrowest row first. For width 60, row height 15
                    // and 45 degrees, the starts are x 46, 31 and 16 at y -45, -30 and -15.
                    for (tmpHeight = textHeight; tmpHeight < zoneWidth * Math.tan(firstAngle / 180 * Math.PI); tmpHeight += textHeight) {
                        double startX = tmpHeight / Math.tan(firstAngle / 180 * Math.PI);
                        if (spaceX < startX) {
                            biasLineSpanList.add(0, new BiasLineSpan(new Point2D.Double(startX + 1, -tmpHeight), new Point2D.Double(zoneWidth-1, -tmpHeight)));
                        }
                    }
                    biasLineSpan = new BiasLineSpan[biasLineSpanList.size()];
                    for (int i = 0; i < biasLineSpan.length; i++) {
                        biasLineSpan[i] = (BiasLineSpan) biasLineSpanList.get(i);
                    }
                    break;
                case otherType:
                    biasLineSpanList.clear();
                    biasLineSpan = null;
                    break;
            }
        }   else {  // .\

            switch (zoneType) {
            case typeOne:
                biasLineSpanList.clear();
                //如果纸质斜行的位置为取中，则计算后重设paintRectangle的宽和高
                if (isCenter) {
                    double k = Math.tan((secondAngle/180)/2*Math.PI);//中间线的斜率
                    double centerX = paintRectangle.getWidth() / (k + 1);
                    double startY = 0;//斜线的起始点,因为终止点为(paintRectangle.getWidth()-3,tmpHeight)，已知主要保证文本显示完全，所以主要确定每一行字符串的起始坐标(x,y)
                    double startX = centerX - maxBiasLineWidth / 2;
                    double allowedHeight = (centerX - maxBiasLineWidth / 2) * Math.tan(secondAngle / 180 * Math.PI);//在cell高度有限，但宽度富余的情况，最能容纳的行高
                    if (allowedHeight > totalBiasLineHeight) {
                        startY = (allowedHeight - totalBiasLineHeight) / 2;
                    }
                   for (tmpHeight = textHeight; tmpHeight <= allowedHeight; tmpHeight += textHeight) { //当行高大于CELL的实际高度时，提前结束
                        biasLineSpanList.add(new BiasLineSpan(new Point2D.Double(startX, startY + tmpHeight - textHeight)
                                , new Point2D.Double(zoneWidth - spaceX, startY + tmpHeight - textHeight)));
                        }
                 } else {
                    // startX is taken at the row's lower edge, where the slant lies furthest
                    // right, while y is the row's top. This keeps the whole row clear of the
                    // slant, so rows narrow downward.
                    for (tmpHeight = textHeight; tmpHeight < zoneHeight; tmpHeight += textHeight) {//y值
                        double startX = tmpHeight / Math.tan(secondAngle / 180 * Math.PI);//x值
                        if (startX + spaceX < zoneWidth) {//筛除不在集合内的点
                            biasLineSpanList.add(new BiasLineSpan(new Point2D.Double(startX, tmpHeight - textHeight)
                                    , new Point2D.Double(zoneWidth - spaceX, tmpHeight - textHeight)));//因为y轴是向下为正的,一个LINE就是一行,共有N行 N=zoneHeight/tmpHeight
                        }
                    }
                 }
                biasLineSpan = new BiasLineSpan[biasLineSpanList.size()];
                for (int i = 0; i < biasLineSpan.length; i++) {
                    biasLineSpan[i] = (BiasLineSpan) biasLineSpanList.get(i);
                }
                break;
            case typeTwo:
                biasLineSpanList.clear();
                if(isCenter){
                    double k = Math.tan((45 + firstAngle / 2)/180 * Math.PI);//中间线的斜率
                    double centerX = paintRectangle.getHeight() / (k + 1);
                    double startY= 0;
                    double endX = centerX + maxBiasLineWidth/2;
                    double allowedHeight = (paintRectangle.getHeight()/Math.tan(firstAngle / 180 * Math.PI) -
                            (centerX + maxBiasLineWidth/2))*Math.tan(firstAngle / 180 * Math.PI);
                    startY = paintRectangle.getHeight() - allowedHeight;
                    if(allowedHeight > totalBiasLineHeight){
                        startY = (paintRectangle.getHeight()*2 - allowedHeight - totalBiasLineHeight)/2;
                    }
                    // Rows stop once every text line has one. With two lines of 15, the bottom
                    // reaches 45, which exceeds 30 + 3, so exactly two rows are made.
                    for (tmpHeight = textHeight; tmpHeight <= allowedHeight; ) { //直到行高大于CELL的实际高度时，提前结束
                     biasLineSpanList.add(new BiasLineSpan(new Point2D.Double(5, startY + tmpHeight - textHeight),
                                    new Point2D.Double(endX, startY + tmpHeight - textHeight)));
                     tmpHeight += textHeight;
                     if (tmpHeight > totalBiasLineHeight + 3) {
                             break;
                     }
                    }
               }  else {
                    // endX equals the row's y divided by tan(firstAngle), so upper rows are
                    // shorter. For height 60, row height 15 and 45 degrees, the rows are at y 45,
                    // 30 and 15 and end at x 44, 29 and 14.
                    for (tmpHeight = textHeight; tmpHeight < zoneHeight; tmpHeight += textHeight) {
                        double endX = (zoneHeight - tmpHeight) / Math.tan(firstAngle / 180 * Math.PI);
                        if (spaceX < endX) {
                            //biasLineSpanList 这所以用addFirst是因为要让最上方的处于第一个位置而不是最末位置。
                            biasLineSpanList.add(0, new BiasLineSpan(new Point2D.Double(5, zoneHeight - tmpHeight)
                                    , new Point2D.Double(endX - 1, zoneHeight - tmpHeight)));
                        }
                    }
                }
                biasLineSpan = new BiasLineSpan[biasLineSpanList.size()];
                for (int i = 0; i < biasLineSpan.length; i++) {
                    biasLineSpan[i] = (BiasLineSpan) biasLineSpanList.get(i);
                }
                break;
            case otherType:
                biasLineSpan = null;
                break;
            }
        }


        //开始写字
        if (getZoneType() == typeOne) {
            for (int i = 0; i < tmpTextList.size(); i++) {
                String tmpText = (String) tmpTextList.get(i);
                BiasLine tmp = new BiasLine(tmpText, style);
                biasLineList.add(tmp);
                tmp.initial(biasLineSpan);
            }
        }
        //倾斜角二的情形，因为越高占的位置越多，所以当文字一行行折过来的时候，有一种时机是折不下去了，得停下。
        //所以当在biasLineSpan的数组中割掉N个分行之后，再写上字，不让它越界。
        else if (getZoneType() == typeTwo) {
            int startIndex = 0;
            int biasLineSpanIndex = -1;
            for (int i =biasLineSpan.length - 1;i >= 0;i --){
                double tmpWidth = 0;
                int tmpIndex = i;
                boolean needToBreak = true;
                int k;
                for(int j = 0;j < tmpTextList.size();j ++){
                    needToBreak = true;
                    String tmpText = (String) tmpTextList.get(j);
                    double tmpTextWidth = cellFM.stringWidth(tmpText);
                    for (k=tmpIndex;k < biasLineSpan.length;k ++){
                        tmpWidth += biasLineSpan[k].getLineWidth();
                        if (tmpWidth > tmpTextWidth){
                            tmpIndex = k + 1;
                            tmpWidth = 0;
                            needToBreak = false;
                            if (j == tmpTextList.size() -1){
                                biasLineSpanIndex = i;
                            }
                            break;
                        }      //保持当前的tmpIndex值，寻找下一字符串的容身之地.
                    }
                    if (needToBreak) {
                        break;
                    }    // break出 j 的循环
                }
                if (biasLineSpanIndex != -1 ) {
                    break;
                }
            }
            // One extra span above the found start is kept, so the example keeps spans 2 and 3. If
            // no start fits (-1) or the start is 0, all spans are kept.
            if (biasLineSpanIndex > 0){
                startIndex = biasLineSpanIndex - 1;
            }
            BiasLineSpan[] tmpBiasLineSpan = new BiasLineSpan[biasLineSpan.length - startIndex];
            for (int j = startIndex;j < biasLineSpan.length;j ++){
                tmpBiasLineSpan[j - startIndex] = new BiasLineSpan(biasLineSpan[j].getStartPoint(),biasLineSpan[j].getEndPoint());
            }
            biasLineSpan = tmpBiasLineSpan;

            for (int i = 0; i < tmpTextList.size(); i++) {
                String tmpText = (String) tmpTextList.get(i);
                BiasLine tmp = new BiasLine(tmpText, style);
                biasLineList.add(tmp);
                tmp.initial(biasLineSpan);
            }
        }

        //各biasLine集合
        biasLine = new BiasLine[biasLineList.size()];
        for (int i = 0; i < biasLineList.size(); i++) {
            biasLine[i] = (BiasLine) biasLineList.get(i);
        }
    }

    /**
     * 画纸质
     */
    public void paintZone(Graphics2D g) {
        // Drawing on a copy from create() keeps the rotation used for the third type out of the
        // caller's Graphics2D.
        Graphics2D g2d = (Graphics2D) g.create();
        switch (getZoneType()) {

            case typeOne:
                for (int i = 0; i < biasLine.length; i++) {
                    biasLine[i].paintBiasLine(g2d, isCenter);
                }
                break;
            case typeTwo:
                for (int i = 0; i < biasLine.length; i++) {
                    biasLine[i].paintBiasLine(g2d, isCenter);
                }
                break;
            case otherType:
                if (style == null) {
                    style = Style.DEFAULT_STYLE;
                }
                FRFont frFont = style.getFRFont();
                FontMetrics cellFM = GraphHelper.getFontMetrics(frFont);

                double textHeight = cellFM.getHeight();                 //行高
                double textAscent = cellFM.getAscent();                 // 字符高度
                double startX, startY;

                if (isBackSlash ) {
                    // The band is rotated to the bisector and shifted up by half a line height, so
                    // it is centred on that bisector. startX is the distance along the bisector at
                    // which the band clears the first-angle side. For angles 60 and 30 with height
                    // 16, midAngle is 45 and startX = 8 / tan 15° ≈ 29.9. Adding the ascent turns
                    // the band top into the baseline.
                    double midAngle = ( firstAngle + secondAngle )/2;
                    startX = textHeight / 2.0 / Math.tan((firstAngle - midAngle )/ 180 * Math.PI);
                    startY = -textHeight / 2.0;
                    g2d.rotate(-Math.PI * midAngle / 180);//斜线角度
                    g2d.drawString(text, (float) startX, (float) (startY + textAscent));
                } else {
                    double midAngle = ( firstAngle + secondAngle )/2;
                    startX = textHeight / 2.0 / Math.tan((midAngle - firstAngle) / 180 * Math.PI);
                    startY = -textHeight / 2.0;
                    g2d.rotate(Math.PI * midAngle / 180);//斜线角度
                    g2d.drawString(text, (float) startX, (float) (startY + textAscent));
                }
                break;
            default:
                break;
        }
    }

    public BiasLine[] getBiasLine() {
        return this.biasLine;
    }

    public void setBiasLine(BiasLine[] biasLine) {
        this.biasLine = biasLine;
    }

    public BiasLineSpan[] getBiasLineSpan() {
        return this.biasLineSpan;
    }

    public void setBiasLineSpan(BiasLineSpan[] biasLineSpan) {
        this.biasLineSpan = biasLineSpan;
    }

    public int getZoneType() {
        return this.zoneType;
    }

    /**
     * Changing the type does not rebuild spans or lines; initialZone must run again.
     */
    public void setZoneType(int zoneType) {
        this.zoneType = zoneType;
    }

    public boolean isCenter() {
        return this.isCenter;
    }

    public void setCenter(boolean center) {
        this.isCenter = center;
    }
}
