/*
 * Paints a cell divided by straight lines that fan out from one corner into zones, each holding
 * one piece of text. The text is split on '|' into textList, and setText also gives each divider a
 * default angle; generateLineEndList turns the angles into end points on the rectangle's edge for
 * a given size, and setAngle replaces one angle and its end point. paint runs these in order: it
 * computes the end points, overrides the angles when there are two or three zones, builds one
 * BiasZone per text piece, paints the zones and then draws the dividers. State is kept through XML
 * (direction flag plus raw text) or Java serialization, where the end points are written by hand.
 */
package com.fr.report.painter;

import com.fr.base.BaseUtils;
import com.fr.base.FRFont;
import com.fr.base.Style;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.list.IntList;
import com.fr.base.core.serializable.Point2DSerializable;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *
 *  a painter to paint bias string
 *
 *
 */

public class BiasTextPainter extends AbstractPainter {
    /**
     * Raw text with '|' between the pieces; paintBiasString draws nothing unless it contains at
     * least one '|'.
     */
    private String text;
    /**
     * One Double per divider in degrees (0-90), measured from the bottom or top edge at the origin
     * corner; holds one entry fewer than textList.
     */
    private List angleList;
    /**
     * End point of each divider, relative to the origin corner, in the same order as angleList;
     * filled only by generateLineEndList and setAngle.
     */
    private transient List lineEndList;
    private List textList;
    /**
     * One Boolean per divider: true when the line ends on the top or bottom edge, false when it
     * ends on the right edge.
     */
    private List isLargeDiagonal;
    /**
     * Passed to the middle zones; the constructor is the only place that assigns it.
     */
    private boolean isCenter;
    /**
     * True puts the origin at the bottom-left corner, with end points at negative y; false puts it
     * at the top-left corner, with positive y.
     */
    private boolean isBackSlash;

    /**
     * 存到线文件到序列化流时， Point2D是没有继承Serializable的.
     * */
    private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
        // The default fields come first, so readObject must read them in the same order
        // writeObject wrote them.
        s.defaultReadObject();

        int pointCount = s.readInt();
        // The field is transient, so the list is created here even when there are no points.
        if (lineEndList == null) {
            lineEndList = new ArrayList();
        }
        if (pointCount > 0) {
            // Replaces any points left from earlier state with the points in the stream.
            lineEndList.clear();
            for (int i = 0; i < pointCount; i++) {
                Object point2DSerializableObj = s.readObject();
                if (point2DSerializableObj != null) {
                    // A null entry is skipped, so the list can end up shorter than pointCount.
                    lineEndList.add(((Point2DSerializable)point2DSerializableObj).getPoint2D());
                }
            }
        }
    }

    /**
     * 存到线文件到序列化流时， Point2D是没有继承Serializable的.
     * */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.defaultWriteObject();

        // Writes a count and then each point wrapped in Point2DSerializable, the layout readObject
        // expects; lineEndList must not be null here.
        stream.writeInt(lineEndList.size());
        for (int i = 0; i < lineEndList.size(); i++) {
            Point2D tmpPoint2D = (Point2D)lineEndList.get(i);
            stream.writeObject(new Point2DSerializable(tmpPoint2D));
        }
    }

    /**
     * 初始化
     *@param text
     */
    public BiasTextPainter(String text){
        angleList = new ArrayList();
        lineEndList = new ArrayList();
        textList = new ArrayList();
        isLargeDiagonal = new ArrayList();
        this.isCenter = false;
        // Set before setText because the default angles depend on the direction.
        this.isBackSlash = true;

        setText(text);
    }

    /**
     * Rebuilds textList and angleList from the text. End points and diagonal flags are only
     * cleared, so generateLineEndList must run before they are read or before setAngle is called.
     * An empty piece, such as "a||b" or a trailing '|', becomes a single space. For "a|b|c" this
     * gives three pieces and two angles.
     */
    private void generateTextListAndAngleList(){
        angleList.clear();
        lineEndList.clear();
        textList.clear();
        isLargeDiagonal.clear();

        int lenth = getText().length();
        IntList splitIndex = new IntList();
        // splitIndex holds the start index of each piece: 0 first, then the position after each
        // '|'.
        splitIndex.add(0);

        for(int i = 0;i < lenth;i++){
            if(getText().charAt(i) == '|'){
                int start = splitIndex.get(splitIndex.size() - 1);
                // start equals i only when the current piece is empty, for example at a leading
                // '|' or a second '|' in a row.
                if(i != start) {
                    splitIndex.add(i + 1);
                    String tmp = getText().substring(start,i);
                    getTextList().add(tmp);
                } else{
                    splitIndex.add(i + 1);
                    getTextList().add(" ");
                }

            }
        }

        // If the text ends with '|', the last piece is empty and becomes a space.
        int lastIndex = splitIndex.get(splitIndex.size() - 1);
        if(lastIndex == lenth){
            getTextList().add(" ");
        } else {
            getTextList().add(getText().substring(splitIndex.get(splitIndex.size() - 1),lenth));
        }

        //计算每一栏内文字旋转的角度
        for(int i = 1;i < splitIndex.size();i++){
            // There is one angle per '|' (splitIndex.size() - 1 of them), spread evenly over 90
            // degrees.
            if(isBackSlash){
                // 90 / size is integer division; for "a|b|c" the size is 3, so the step is 30 and
                // the angles are 60 then 30 here, or 30 then 60 in the other branch; with size 7
                // the step is 12.
                getAngleList().add(new Double(90 / splitIndex.size() * (splitIndex.size() - i)));
            } else {
                getAngleList().add(new Double(90 / splitIndex.size() * i));
            }
        }
    }

    /**
     * 设置指定栏分割线的角度及，位置
     * @param index 栏位置
     * @param degree 角度（0-90）
     * @param length 矩形宽度
     * @param height 矩形高度
     */
    public void setAngle(int index,double degree,double length,double height){
        // The index must already exist in angleList, lineEndList and the diagonal list, which
        // means generateLineEndList has to run first. Example: length 100, height 50, 20 degrees:
        // tan20 ≈ 0.364 < 0.5, so the line ends on the right edge at (100, -36.4) when isBackSlash
        // is true.
        getAngleList().set(index,new Double(degree));
        double tan = height / length;
        double x;
        double y;
        // When the rectangle's diagonal is steeper than the line, the line leaves through the
        // right edge; otherwise it leaves through the top or bottom edge. At 45 degrees in a
        // 100×50 rectangle, 0.5 > 1 is false, so the end point is (50, ±50).
        if(tan > Math.tan(degree / 180 * Math.PI)){
            getLargeDiagonal().set(index,false);

            if(isBackSlash) {
                x = length;
                y = -length * Math.tan(degree / 180 * Math.PI);
            } else {
                x = length;
                y = length * Math.tan(degree / 180 * Math.PI);
            }
        } else {
            getLargeDiagonal().set(index,true);

            if(isBackSlash) {
                y = -height;
                x = height / Math.tan(degree / 180 * Math.PI);
            } else {
                y = height;
                x = height / Math.tan(degree / 180 * Math.PI);
            }
        }

        getLineEndList().set(index,new Point2D.Double(x, y));
    }

    /**
     * 根据给定的矩形的长和高计算，各分割线的位置
     * @param length 矩形长
     * @param height 矩形高
     */
    public void generateLineEndList(double length,double height){
        // Rebuilds every end point from the current angles using the same edge rule as setAngle,
        // but appends entries instead of replacing them; this is what sizes the lists that
        // setAngle later indexes.
        List endLineList = (List)getLineEndList();

        if (endLineList == null) {
            endLineList = new ArrayList();
            setLineEndList(endLineList);
        }

        endLineList.clear();
        getLargeDiagonal().clear();

        // A zero length makes tan infinite, so every line is then placed on the right edge, at x =
        // 0.
        double tan = height / length;

        for(int i = 0; i < getAngleList().size();i++){
            double x;
            double y;
            double angle = ((Double)getAngleList().get(i)).doubleValue() / 180 * Math.PI;

            if(tan > Math.tan(angle)){
                getLargeDiagonal().add(false);

                if(isBackSlash) {
                    x = length;
                    y = -length * Math.tan(angle);
                } else {
                    x = length;
                    y = length * Math.tan(angle);
                }
            } else {
                getLargeDiagonal().add(true);

                if(isBackSlash) {
                    y = -height;
                    x = height / Math.tan(angle);
                } else {
                    y = height;
                    x = height / Math.tan(angle);
                }
            }

            endLineList.add(new Point2D.Double(x, y));
        }

    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Changing the text discards any angles set earlier and rebuilds the defaults with the
        // current direction.
        this.text = text;
        generateTextListAndAngleList();
    }

    public List getAngleList() {
        return angleList;
    }

    public void setAngleList(List angleList) {
        this.angleList = angleList;
    }

    public List getLineEndList() {
       return lineEndList;
    }

    public void setLineEndList(List lineEndList) {
        this.lineEndList = lineEndList;
    }

     public List getTextList() {
        return textList;
    }

    public void setTextList(List textList) {
        this.textList = textList;
    }

    public List getLargeDiagonal() {
        return isLargeDiagonal;
    }

    public void setLargeDiagonal(List largeDiagonal) {
        isLargeDiagonal = largeDiagonal;
    }

    public void setIsBackSlash(boolean isBackSlash)
    {
        // Does not rebuild the default angles; call setText afterwards if they should follow the
        // new direction.
        this.isBackSlash = isBackSlash;
    }

    public boolean getIsBackSlash()
    {
        return this.isBackSlash;
    }
    public void paint(Graphics g, double width, double height, Style style) {
        Graphics2D g2d = (Graphics2D)g;

        // The same rectangle serves as both the paint area and the clip, so all drawing stays
        // within width × height from the origin.
        paintBiasString(g2d, new Rectangle2D.Double(0, 0, width, height),
                new Rectangle2D.Double(0, 0, width, height), text, style);
    }

    private void paintBiasString(Graphics2D g, Rectangle2D paintRectangle,
                           Rectangle2D clipRectangle, String text, Style style) {
        /**
         * 请至少包含一个'|'
         */
        if(text == null || text.indexOf("|") == -1){
            return;
        }

        // Works on a copy so that the clip, translation, hints, font and paint do not carry over
        // into the caller's Graphics.
        Graphics2D g2d = (Graphics2D)g.create();

        g2d.clip(clipRectangle);

        if(isBackSlash) {
            // Moves the origin to the bottom-left corner so that the negative-y end points rise
            // toward the top edge.
            g2d.translate(paintRectangle.getX(), paintRectangle.getY()+paintRectangle.getHeight());
        }else {
            g2d.translate(paintRectangle.getX(), paintRectangle.getY());
        }

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setStroke(g2d.getStroke());

        // Always true at this point, since the text contains at least one '|'.
        if (text.length() > 0) {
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

            // Must come before any setAngle call below, because setAngle uses set() on the lists
            // this fills.
            generateLineEndList(paintRectangle.getWidth(),paintRectangle.getHeight());

            // Equals the count of '|' plus one, so it is at least 2 here, and angleList has
            // zoneNumber - 1 entries.
            int zoneNumber = textList.size();     //存在的栏数
            BiasZone [] biasZones = new BiasZone[zoneNumber];

            boolean tmpIsCenter;
            double angle1,angle2;
            //zoneNumber = 2的情形
            if(zoneNumber == 2){
               tmpIsCenter = false;
               // With two zones, the single divider is replaced by the rectangle's own diagonal,
               // for example about 26.57 degrees for a 100×50 cell, so the line runs corner to
               // corner.
               setAngle(0,(Math.atan2(paintRectangle.getHeight(), paintRectangle.getWidth()) * 180 / Math.PI),
                                    paintRectangle.getWidth(),paintRectangle.getHeight());
               if(isBackSlash) {
                   biasZones[0] = new BiasZone(paintRectangle, 90D, ((Double)getAngleList().get(0)).doubleValue(),(String)getTextList().get(0),
                        style,1,tmpIsCenter,isBackSlash);
                   biasZones[1] = new BiasZone(paintRectangle,((Double)getAngleList().get(0)).doubleValue(), 0D,(String)getTextList().get(1),
                        style,2,tmpIsCenter,isBackSlash);
               } else {
                   biasZones[0] = new BiasZone(paintRectangle, 0D, ((Double)getAngleList().get(0)).doubleValue(),(String)getTextList().get(0),
                        style,1,tmpIsCenter,isBackSlash);
                   biasZones[1] = new BiasZone(paintRectangle,((Double)getAngleList().get(0)).doubleValue(), 90D,(String)getTextList().get(1),
                        style,2,tmpIsCenter,isBackSlash);
               }
            }
            //zoneNumber = 3的情形
            else if(zoneNumber == 3){
               if(isBackSlash) {
                  // For width 300 and height 150, angle2 = atan(100/300) ≈ 18.43 degrees, so it
                  // ends on the right edge at two-thirds of the height (y = -100), and angle1 = 90
                  // - atan(200/150) ≈ 36.87 degrees, so it ends on the top edge at x = 200,
                  // two-thirds of the width.
                  angle2 = 180 * (Math.atan((2 * paintRectangle.getHeight() / 3)/paintRectangle.getWidth())) / Math.PI ;
                  angle1 = 180 * (Math.PI / 2 - (Math.atan(2 * paintRectangle.getWidth() / 3/paintRectangle.getHeight()))) / Math.PI ;
                  setAngle(0,angle1,paintRectangle.getWidth(),paintRectangle.getHeight()) ;
                  setAngle(1,angle2,paintRectangle.getWidth(),paintRectangle.getHeight());
                  tmpIsCenter = false;

                  biasZones[0] = new BiasZone(paintRectangle, 90D, ((Double)getAngleList().get(0)).doubleValue(),(String)getTextList().get(0),
                  style,1,tmpIsCenter,isBackSlash);
                  biasZones[1] = new BiasZone(paintRectangle,((Double)getAngleList().get(0)).doubleValue(),((Double)getAngleList().get(1)).doubleValue(),(String)getTextList().get(1),
                  style,3,isCenter,isBackSlash);
                  biasZones[2] = new BiasZone(paintRectangle,((Double)getAngleList().get(1)).doubleValue(), 0D ,(String)getTextList().get(2),
                  style,2,tmpIsCenter,isBackSlash);
               } else {
                  // Same two lines as the other branch, with the angles swapped so that index 0 is
                  // still the line nearer the zone that starts at 0 degrees.
                  angle1 = 180 * (Math.atan((2 * paintRectangle.getHeight() / 3)/paintRectangle.getWidth())) / Math.PI ;
                  angle2= 180 * (Math.PI / 2 - (Math.atan(2 * paintRectangle.getWidth() / 3/paintRectangle.getHeight()))) / Math.PI ;
                  setAngle(0,angle1,paintRectangle.getWidth(),paintRectangle.getHeight()) ;
                  setAngle(1,angle2,paintRectangle.getWidth(),paintRectangle.getHeight());
                  tmpIsCenter = false;

                  biasZones[0] = new BiasZone(paintRectangle, 0D, ((Double)getAngleList().get(0)).doubleValue(),(String)getTextList().get(0),
                  style,1,tmpIsCenter,isBackSlash);
                  biasZones[1] = new BiasZone(paintRectangle,((Double)getAngleList().get(0)).doubleValue(),((Double)getAngleList().get(1)).doubleValue(),(String)getTextList().get(1),
                  style,3,isCenter,isBackSlash);
                  biasZones[2] = new BiasZone(paintRectangle,((Double)getAngleList().get(1)).doubleValue(), 90D ,(String)getTextList().get(2),
                  style,2,tmpIsCenter,isBackSlash);
               }

            } else {  //其它情形
               // For four or more zones the angles come from setText or setAngleList unchanged.
               // Each zone lies between neighbouring angles, and the outer zones are bounded by 90
               // and 0 degrees (or 0 and 90).
               if(isBackSlash) {
                  biasZones[0] = new BiasZone(paintRectangle, 90D, ((Double)getAngleList().get(0)).doubleValue(),(String)getTextList().get(0),
                        style,3,isCenter,isBackSlash);
                  biasZones[zoneNumber - 1] = new BiasZone(paintRectangle,((Double)getAngleList().get(getAngleList().size() - 1)).doubleValue(), 0D,(String)getTextList().get(getTextList().size() - 1),
                        style,3,isCenter,isBackSlash);

                  for(int i = 1;i < zoneNumber - 1;i++){
                      biasZones[i] =  new BiasZone(paintRectangle,((Double)getAngleList().get(i - 1)).doubleValue(), ((Double)getAngleList().get(i)).doubleValue(),
                                   (String)getTextList().get(i),style,3,isCenter,isBackSlash);
                  }
               } else {
                  biasZones[0] = new BiasZone(paintRectangle, 0D, ((Double)getAngleList().get(0)).doubleValue(),(String)getTextList().get(0),
                                                style,3,isCenter,isBackSlash);
                  biasZones[zoneNumber - 1] = new BiasZone(paintRectangle,((Double)getAngleList().get(getAngleList().size() - 1)).doubleValue(), 90D,(String)getTextList().get(getTextList().size() - 1),
                                                style,3,isCenter,isBackSlash);

                  for(int i = 1;i < zoneNumber - 1;i++){
                      biasZones[i] =  new BiasZone(paintRectangle,((Double)getAngleList().get(i - 1)).doubleValue(), ((Double)getAngleList().get(i)).doubleValue(),
                                       (String)getTextList().get(i),style,3,isCenter,isBackSlash);
                  }
               }
            }

            // Zones are painted before the dividers, so the lines are drawn on top of the text.
            for(int i = 0;i < zoneNumber;i++){
               biasZones[i].paintZone(g2d) ;
            }

            // Each divider runs from the origin corner to its end point in the translated space.
            for(int i = 0;i < getLineEndList().size();i++){
               Point2D tmpPoint = (Point2D)getLineEndList().get(i);
               g2d.draw(new Line2D.Double(0,0,tmpPoint.getX(),tmpPoint.getY()));
           }
        }
    }

    /**
     * Only the text and the direction are compared; angles changed through setAngle or
     * setAngleList do not affect equality.
     */
    public boolean equals(Object obj) {

        if (!(obj instanceof  BiasTextPainter)) {
            return false;
        }

        return ComparatorUtils.equals(getText(), ((BiasTextPainter)obj).getText())
                && ComparatorUtils.equals(new Boolean(getIsBackSlash()), new Boolean(((BiasTextPainter)obj).isBackSlash));
    }

    public String toString() {
        return "";
    }

    /**
     * Reads an IsBackSlash child and then takes the first CDATA section, or the first text node
     * that is not blank, as the text. The loop stops at that text, so an IsBackSlash element
     * placed after it is not read; writeXML writes the flag first. setText runs last, so the
     * default angles use the direction just read. If no text is found, it becomes "", and paint
     * then draws nothing.
     */
    public void readXML(Element element) {
        super.readXML(element);

        String value = "";

        NodeList nodeList = element.getChildNodes();
        int length = nodeList.getLength();

        for (int i = 0; i < length; i++) {
            Node child = nodeList.item(i);

            int nodeType = child.getNodeType();

            if (child instanceof Element) {
               Element tmpNode = (Element)child;
               String name = child.getNodeName();

               String  tmpVal;
               if (name.equals("IsBackSlash")) {

                   tmpVal = BaseUtils.getAttrValue(tmpNode, "value");

                   // When the value attribute is absent, the direction already set is kept.
                   if (tmpVal != null) {
                       setIsBackSlash(Boolean.valueOf(tmpVal).booleanValue());
                   }
               }
           }

            if (nodeType == Node.CDATA_SECTION_NODE) {
                value = child.getNodeValue();
                break;
            } else if (nodeType == Node.TEXT_NODE) {
                String tmpNodeValue = child.getNodeValue();
                if (tmpNodeValue.trim().length() > 0) {
                    value = tmpNodeValue;
                    break;
                }
            }
        }

        setText(value);
    }

    public void writeXML(PrintWriter writer) {

        super.writeXML(writer);
        // The flag is written before the text so that readXML reaches it before it breaks out of
        // its loop.
        writer.println("<IsBackSlash value=\"" + this.isBackSlash + "\"" + "/>");

        // The text is written unescaped inside CDATA so that its '|' separators and other
        // characters come back exactly as written.
        writer.print("<![CDATA[");
        writer.print(text);
        writer.println("]]>");
    }
}
