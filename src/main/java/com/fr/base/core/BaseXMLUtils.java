/*
 * Converts report objects to and from XML: whole files, backgrounds, fonts, texture paints and
 * rectangles, plus an attribute encoder and a name-based key generator. For whole files the work
 * is handed off: writeXMLFile writes a UTF-8 header and passes a PrintWriter to an XMLFileWriter,
 * while readXMLFile parses the stream and passes the root element to an XMLFileReader. Each write
 * method prints attributes that its matching read method parses back, so names and formats must
 * stay in step between the pair; for example, colors travel as the signed ARGB int from
 * Color.getRGB. Read methods keep a default whenever an attribute is absent.
 */
package com.fr.base.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.ImageBackground;
import com.fr.base.background.PatternBackground;
import com.fr.base.background.TextureBackground;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XMLUtils
 */
public class BaseXMLUtils {
    /**
     * Private constructor; the class offers only static helpers.
     */
    private BaseXMLUtils() {
    }

    /**
     * Row 0 holds the entities and row 1 the characters they stand for, matched by index;
     * xmlAttrEncode passes the whole table to BaseCoreUtils.encodeString.
     */
    private static final String[][] decodeArray = {
            {"&amp;", "&lt;", "&gt;", "&apos;", "&quot;"},
            {"&", "<", ">", "'", "\""}
    };


    /**
     * 把XML文件的的内容写XML流
     *
     * @param out        输出流
     * @param fileWriter 表示把该fileWriter对应的XML内容写入XML流
     */
    public static void writeXMLFile(final OutputStream out, final XMLFileWriter fileWriter) {
        PrintWriter writer;
        // If the UTF-8 writer can't be made, the failure is logged and a writer with the
        // platform's default charset is used instead.
        try {
            writer = new PrintWriter(
                    new OutputStreamWriter(out, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            writer = new PrintWriter(out);
        }
        // The XML declaration is written before any content, because XML requires it to come
        // first.
        writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        fileWriter.writeFileContent(writer);
        writer.flush();
        // Closing the PrintWriter also closes the caller's OutputStream, so the stream can't be
        // written to afterwards.
        writer.close();
    }


    /**
     * 解析XML输入流的的内容
     *
     * @param in         输入流
     * @param fileReader 用来解析XML文件的
     * @return 解析结果
     * @throws Exception 无法解析或文件内容错误时
     */
    public static Object readXMLFile(final InputStream in, final XMLFileReader fileReader) throws Exception {

        // Parses as UTF-8, the same encoding writeXMLFile writes.
        Document doc = BaseCoreUtils.parseXML(in, "UTF-8");

        // Each check below turns bad input into an Exception before the reader runs, so
        // readFileContent always receives a non-null root element.
        if (doc == null) {
            throw new Exception("Can't parse template file.");
        }

        Element docElem = doc.getDocumentElement();
        if (docElem == null) {
            throw new Exception("Error template file.");
        }

        String nodeName = docElem.getNodeName();
        if (nodeName == null) {
            throw new Exception("Error template file.");
        }

        return fileReader.readFileContent(docElem);

    }

    /**
     * 把Background转化为java对象
     *
     * @param element xml对象描述
     * @return background实例
     */
    public static Background readBackground(final Element element) {
        // The type is chosen first by the name attribute, for the four built-in types. Only if
        // none matched is a class attribute used: it names a Background subclass, which is built
        // with its no-arg constructor. Returns null for NullBackground, for class="null", or when
        // neither attribute gives an instance.
        String tmpVal;
        Background background = null;

        if ((tmpVal = BaseUtils.getAttrValue(element, "name")) != null) {

            if (tmpVal.equals("NullBackground")) {
                return null;
            }

            if (tmpVal.equals("ColorBackground")) {
                background = ColorBackground.getInstance();
            } else if (tmpVal.equals("TextureBackground")) {
                background = new TextureBackground();
            } else if (tmpVal.equals("PatternBackground")) {
                background = new PatternBackground();
            } else if (tmpVal.equals("ImageBackground")) {
                background = new ImageBackground();
            }
        }

        if (background == null && (tmpVal = BaseUtils.getAttrValue(element, "class")) != null) {

            if (tmpVal.equals("null")) {
                return null;
            }

            // Names in the old package are rewritten before loading, so com.fr.report.background.X
            // becomes com.fr.base.background.X.
            tmpVal = Utils.replaceAllString(tmpVal, "com.fr.report.background", "com.fr.base.background");

            try {
                Class backgroundClass = FRCoreContext.classForName(tmpVal);
                // The isAssignableFrom check keeps an unrelated class from being cast. Such a
                // class, a missing class or a failed newInstance is only logged and leaves
                // background null.
                if (backgroundClass != null && Background.class.isAssignableFrom(backgroundClass)) {
                    background = (Background) backgroundClass.newInstance();
                } else {
                    FRContext.getLogger().log(Level.SEVERE,
                            new StringBuffer().append("Load class with name: ").append(tmpVal).toString());
                }
            } catch (Exception exp) {
                FRContext.getLogger().log(Level.SEVERE,
                        new StringBuffer().append("Load class with name: ").append(tmpVal).toString(), exp);
            }
        }

        if (background == null) {
            return background;
        }

        // Type-specific attributes and child elements are applied after creation; a missing
        // attribute keeps whatever the new instance already holds.
        if (background instanceof ColorBackground) {
            if ((tmpVal = BaseUtils.getAttrValue(element, "color")) != null) {
                // The ColorBackground is replaced, not changed: a new instance is fetched for the
                // parsed color. The true flag keeps the alpha byte, so -16777216 (0xFF000000)
                // reads back as opaque black.
                background = ColorBackground.getInstance(new Color(Integer.parseInt(tmpVal), true));
            }
        } else if (background instanceof TextureBackground) {
            TextureBackground textureBackground = (TextureBackground) background;
            NodeList nodeList = element.getChildNodes();

            // Every TexturePaint child is read in turn, so if several appear, the last one wins.
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);

                if (node instanceof Element) {
                    Element tmpElem = (Element) node;
                    String name = tmpElem.getNodeName();

                    if (name.equals("TexturePaint")) {
                        textureBackground.setTexturePaint(readTexturePaint(tmpElem));
                    }
                }
            }
        } else if (background instanceof PatternBackground) {

            PatternBackground patternBackground = (PatternBackground) background;

            if ((tmpVal = BaseUtils.getAttrValue(element, "patternIndex")) != null) {
                patternBackground.setPatternIndex(Integer.parseInt(tmpVal));
            }

            if ((tmpVal = BaseUtils.getAttrValue(element, "foreground")) != null) {
                patternBackground.setForeground(new Color(Integer.parseInt(tmpVal), true));
            }

            if ((tmpVal = BaseUtils.getAttrValue(element, "background")) != null) {
                patternBackground.setBackground(new Color(Integer.parseInt(tmpVal), true));
            }

        } else if (background instanceof ImageBackground) {

            ImageBackground imageBackground = (ImageBackground) background;
            if ((tmpVal = BaseUtils.getAttrValue(element, "specifiedImageWidth")) != null) {
                imageBackground.setSpecifiedImageWidth(Double.parseDouble(tmpVal));
            }
            if ((tmpVal = BaseUtils.getAttrValue(element, "specifiedImageHeight")) != null) {
                imageBackground.setSpecifiedImageHeight(Double.parseDouble(tmpVal));
            }
            if ((tmpVal = BaseUtils.getAttrValue(element, "layout")) != null) {
                imageBackground.setLayout(Integer.parseInt(tmpVal));
            }

            NodeList nodeList = element.getChildNodes();
            // As with textures, every Image child is applied and the last one wins.
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node instanceof Element) {
                    Element tmpElem = (Element) node;
                    String name = tmpElem.getNodeName();
                    if (name.equals("Image")) {
                        imageBackground.setImage(ObjectXML.readImage(tmpElem));
                    }
                }
            }
        }

        return background;

    }


    /**
     * 把Background转化为xml
     *
     * @param writer     输入流
     * @param background Background
     */
    public static void writeBackground(final PrintWriter writer, final Background background) {
        // The open tag is left unclosed so each branch can add its own attributes. A null
        // background becomes a self-closed NullBackground element, which readBackground turns back
        // into null.
        writer.print("<Background");
        if (background == null) {
            writer.println(" name=\"NullBackground\" />");
            return;
        }

        if (background instanceof ColorBackground) {
            writer.println(" name=\"ColorBackground\"");

            ColorBackground colorBackground = (ColorBackground) background;
            if (colorBackground.getColor() != null) {
                writer.println(new StringBuffer()
                        .append(" color=\"").append(colorBackground.getColor().getRGB()).append("\">")
                        .toString());
            } else {
                // With no color, the attribute is left out, so readBackground keeps the plain
                // ColorBackground.getInstance() result.
                writer.println(">");
            }
        } else if (background instanceof TextureBackground) {
            writer.println(" name=\"TextureBackground\"");
            TextureBackground textureBackground = (TextureBackground) background;

            // The tag is closed before the child TexturePaint element, which readBackground then
            // finds among the child nodes.
            writer.println(">");
            if (textureBackground.getTexturePaint() != null) {
                writeTexturePaint(writer, textureBackground.getTexturePaint());
            }

        } else if (background instanceof PatternBackground) {
            writer.println(" name=\"PatternBackground\"");
            PatternBackground patternBackground = (PatternBackground) background;

            // patternIndex is always written, while the foreground and background colors appear
            // only when set.
            writer.print(new StringBuffer()
                    .append(" patternIndex=\"").append(patternBackground.getPatternIndex()).append("\"")
                    .toString());

            if (patternBackground.getForeground() != null) {
                writer.print(new StringBuffer()
                        .append(" foreground=\"").append(patternBackground.getForeground().getRGB()).append("\"")
                        .toString());
            }

            if (patternBackground.getBackground() != null) {
                writer.print(new StringBuffer()
                        .append(" background=\"").append(patternBackground.getBackground().getRGB()).append("\"")
                        .toString());
            }
            writer.println(">");

        } else if (background instanceof ImageBackground) {
            writer.println(" name=\"ImageBackground\"");
            ImageBackground imageBackground = (ImageBackground) background;

            writer.println(new StringBuffer()
                    .append(" specifiedImageWidth=\"").append(imageBackground.getSpecifiedImageWidth()).append("\"")
                    .toString());

            writer.println(new StringBuffer()
                    .append(" specifiedImageHeight=\"").append(imageBackground.getSpecifiedImageHeight()).append("\"")
                    .toString());

            writer.println(new StringBuffer()
                    .append(" layout=\"").append(imageBackground.getLayout()).append("\">")
                    .toString());

            if (imageBackground.getImage() != null) {
                ObjectXML.writeImage(writer, imageBackground.getImage());
            }

        } else {
            // Any other Background subclass is saved by class name only, without its own fields;
            // readBackground rebuilds it with the no-arg constructor.
            writer.println(new StringBuffer()
                    .append(" class=\"").append(background.getClass().getName()).append("\">")
                    .toString());
        }

        // Every non-null branch reaches this closing tag, which pairs with the open tag that each
        // branch closed with ">".
        writer.println("</Background>");

    }


    public static FRFont readFRFont(Element tag) {

        // Starts from name, style and size, which default to an empty name and 0. It then applies
        // each optional attribute through an apply call and assigns the result back to frFont.
        String tmpVal;
        String name = "";
        int style = 0;
        int size = 0;

        if ((tmpVal = BaseUtils.getAttrValue(tag, "name")) != null) {
            name = tmpVal;
        }

        if ((tmpVal = BaseUtils.getAttrValue(tag, "style")) != null) {
            style = Integer.parseInt(tmpVal);
        }

        if ((tmpVal = BaseUtils.getAttrValue(tag, "size")) != null) {
            size = Integer.parseInt(tmpVal);
        }

        FRFont frFont = FRFont.getInstance(name, style, size);

        if ((tmpVal = BaseUtils.getAttrValue(tag, "foreground")) != null) {
            frFont = frFont.applyForeground(new Color(Integer.parseInt(tmpVal), true));
        }

        if ((tmpVal = BaseUtils.getAttrValue(tag, "underline")) != null) {
            frFont = frFont.applyUnderline(Integer.parseInt(tmpVal));
        }

        if ((tmpVal = BaseUtils.getAttrValue(tag, "isStrikethrough")) != null) {
            // Boolean.valueOf gives true only for "true", in any letter case; any other text gives
            // false.
            frFont = frFont.applyStrikethrough(Boolean.valueOf(tmpVal));
        }

        if ((tmpVal = BaseUtils.getAttrValue(tag, "isShadow")) != null) {
            frFont = frFont.applyShadow(Boolean.valueOf(tmpVal));
        }

        if ((tmpVal = BaseUtils.getAttrValue(tag, "isSuperscript")) != null) {
            frFont = frFont.applySuperscript(Boolean.valueOf(tmpVal));
        }

        if ((tmpVal = BaseUtils.getAttrValue(tag, "isSubscript")) != null) {
            frFont = frFont.applySubscript(Boolean.valueOf(tmpVal));
        }

        return frFont;
    }

    public static void writeFRFont(PrintWriter writer, FRFont frFont) {
        writer.print("<FRFont");

        // name, style and size are always written. The other attributes appear only when they
        // differ from black, 0 or false, so readFRFont finds them absent and skips them.
        writer.print(new StringBuffer()
                .append(" name=\"").append(frFont.getName()).append("\"")
                .toString());

        writer.print(new StringBuffer()
                .append(" style=\"").append(frFont.getStyle()).append("\"")
                .toString());

        writer.print(new StringBuffer()
                .append(" size=\"").append(frFont.getSize()).append("\"")
                .toString());

        if (frFont.getForeground() != null && !frFont.getForeground().equals(Color.black)) {
            writer.print(new StringBuffer()
                    .append(" foreground=\"").append(frFont.getForeground().getRGB()).append("\"")
                    .toString());
        }

        if (frFont.getUnderline() != 0) {
            writer.print(new StringBuffer()
                    .append(" underline=\"").append(frFont.getUnderline()).append("\"")
                    .toString());
        }

        if (frFont.isStrikethrough()) {
            writer.print(new StringBuffer()
                    .append(" isStrikethrough=\"").append(frFont.isStrikethrough()).append("\"")
                    .toString());
        }

        if (frFont.isShadow()) {
            writer.print(new StringBuffer()
                    .append(" isShadow=\"").append(frFont.isShadow()).append("\"")
                    .toString());
        }

        if (frFont.isSuperscript()) {
            writer.print(new StringBuffer()
                    .append(" isSuperscript=\"").append(frFont.isSuperscript()).append("\"")
                    .toString());
        }

        if (frFont.isSubscript()) {
            writer.print(new StringBuffer()
                    .append(" isSubscript=\"").append(frFont.isSubscript()).append("\"")
                    .toString());
        }
        writer.println(" />");

    }

    public static boolean isFRFontTagName(String tagName) {

        if (tagName == null) {
            return false;
        }

        // Matching is exact and case-sensitive, so "frfont" returns false.
        return tagName.equals("CellFont") || tagName.equals("ReportFont") || tagName.equals("FRFont");

    }

    public static void writeTexturePaint(PrintWriter writer, TexturePaint texturePaint) {
        writer.println("<TexturePaint>");

        // The anchor rectangle is written before the image; readTexturePaint accepts them in
        // either order.
        Rectangle2D anchorRec = texturePaint.getAnchorRect();

        writer.println(new StringBuffer()
                .append("<Rectangle2D x=\"").append(anchorRec.getX()).append("\"")
                .append(" y=\"").append(anchorRec.getY()).append("\"")
                .append(" width=\"").append(anchorRec.getWidth()).append("\"")
                .append(" height=\"").append(anchorRec.getHeight()).append("\" />")
                .toString());

        ObjectXML.writeImage(writer, texturePaint.getImage());
        writer.println("</TexturePaint>");

    }


    public static TexturePaint readTexturePaint(Element parentElem) {

        // Both parts start null and stay null if the matching child is missing. Child elements may
        // come in any order, and a later duplicate replaces an earlier one.
        Rectangle2D anchorRect = null;
        BufferedImage bufferedImage = null;

        NodeList nodeList = parentElem.getChildNodes();

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);

            if (node instanceof Element) {
                Element tmpElem = (Element) node;

                String name = tmpElem.getNodeName();
                String tmpVal;

                if (name.equals("Rectangle2D")) {
                    double x = 0, y = 0, width = 0, height = 0;

                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "x")) != null) {
                        x = Double.parseDouble(tmpVal);
                    }

                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "y")) != null) {
                        y = Double.parseDouble(tmpVal);
                    }

                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "width")) != null) {
                        width = Double.parseDouble(tmpVal);
                    }

                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "height")) != null) {
                        height = Double.parseDouble(tmpVal);
                    }

                    // Missing coordinates default to 0; for example, <Rectangle2D width="8"
                    // height="8" /> gives an 8 by 8 anchor at the origin.
                    anchorRect = new Rectangle2D.Double(x, y, width, height);

                } else if (name.equals("Image")) {
                    // The decoded Image is converted because TexturePaint's constructor takes a
                    // BufferedImage.
                    bufferedImage = GraphHelper.createBufferedImageFromImage(ObjectXML.readImage(tmpElem));
                }

            }

        }

        return new TexturePaint(bufferedImage, anchorRect);
    }


    /**
     * 把整数字符串转化成Rectangle对象.
     *
     * @param recText 整数字符串
     * @return Rectangle对象
     */
    public static Rectangle readRectangle(String recText) {
        // Only text with exactly four comma-separated parts fills the rectangle; for example,
        // "10,20,300,40" gives x 10, y 20, width 300 and height 40. Any other count, or a null
        // split result, returns an all-zero Rectangle, and a non-integer part throws
        // NumberFormatException.
        Rectangle rec = new Rectangle();
        String[] recTextArray = Utils.splitString(recText, ",");
        if (recTextArray != null && recTextArray.length == 4) {
            rec.x = Integer.parseInt(recTextArray[0]);
            rec.y = Integer.parseInt(recTextArray[1]);
            rec.width = Integer.parseInt(recTextArray[2]);
            rec.height = Integer.parseInt(recTextArray[3]);
        }

        return rec;
    }


    /**
     * 把Rectangle对象转化成字符串.
     *
     * @param rec Rectangle对象
     * @return 整数字符串
     */
    public static String getRectangleText(Rectangle rec) {
        // Writes the same comma order that readRectangle expects, so the two round-trip; for
        // example, x 1, y 2, width 3, height 4 gives "1,2,3,4".
        return new StringBuffer()
                .append(rec.x).append(",")
                .append(rec.y).append(",")
                .append(rec.width).append(",")
                .append(rec.height)
                .toString();
    }


    public static String xmlAttrEncode(String str) {
        // Each special character is replaced by its entity, for example & becomes &amp; and <
        // becomes &lt;.
        return BaseCoreUtils.encodeString(str, decodeArray);
    }

    /**
     * 根据name生成文件唯一密钥
     *
     * @param name 名字
     * @return 密钥
     */
    public static String generateTextKey(String name) {
        // Hashes the UTF-8 bytes with MD5 and builds a 24-character key from chosen bytes of the
        // 16-byte digest. The key has four groups split by dashes: 4 letters, 5 characters, 8
        // characters and 4 digits. Any exception is printed and "" is returned.
        try {
            byte[] nameBytes = name.getBytes("UTF-8");
            StringBuffer theKey = new StringBuffer();
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(nameBytes);
            byte[] td = md.digest();
            int n = 0;
            for (int i = 2; i <= 5; i++) {
                n = td[i] & 0xff;
                // n % 25 + 65 maps a byte to a letter from A to Y; for example, byte 0xC8 (200)
                // gives 200 % 25 = 0, which is 'A'.
                theKey.append(((char) (n % 25 + 65)));
            }
            theKey.append("-");
            for (int i = 7; i <= 11; i++) {
                n = td[i] & 0xff;
                // Byte 9 gives one hex digit, 0 to f, while bytes 7, 8, 10 and 11 give decimal
                // digits; for example, 0x2B (43) gives 3.
                if (i == 9) {
                    theKey.append(Integer.toHexString(n % 16));
                } else {
                    theKey.append(n % 10);
                }
            }
            theKey.append("-");
            // The third group starts with a letter from byte 15, then three digits from bytes 14
            // down to 12, then four hex digits from bytes 6 down to 3.
            n = td[15] & 0xff;
            theKey.append(((char) (n % 25 + 65)));
            for (int i = 14; i >= 12; i--) {
                n = td[i] & 0xff;
                theKey.append(n % 10);
            }
            for (int i = 6; i >= 3; i--) {
                n = td[i] & 0xff;
                theKey.append(Integer.toHexString(n % 16));
            }
            theKey.append("-");
            for (int i = 4; i >= 1; i--) {
                n = td[i] & 0xff;
                theKey.append(n % 10);
            }

            // Upper-casing turns the hex digits a to f into A to F and leaves letters and digits
            // unchanged.
            return theKey.toString().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

}
