/*
 * Turns the report parts of a template into XML text and reads them back, each writeXxx producing
 * the elements its readXxx expects. Cells and index-style references share the
 * SynchronizedStyleList of the current thread. Writing a cell or style reference puts a style
 * index into the text, and reading one takes the style at that index, so the list must be filled
 * on the reading thread before such references are read. Values go through writeObject and
 * readObject, which pick a form from the value's kind and rebuild it from the "t" attribute. Parts
 * with several implementations go through writeClassElement and readClassElement, which record the
 * class name and recreate it by reflection in newInstance.
 */
package com.fr.report.io.xml;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.Style;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.ObjectXML;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.BarcodeAttr;
import com.fr.report.cellElement.CellEditorDef;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.Present;
import com.fr.report.cellElement.TextFormat;
import com.fr.report.cellElement.core.CustomGrouper;
import com.fr.report.cellElement.core.FunctionGrouper;
import com.fr.report.cellElement.core.RecordGrouper;
import com.fr.report.highlight.BackgroundHighlightAction;
import com.fr.report.highlight.ColWidthHighlightAction;
import com.fr.report.highlight.DefaultHighlight;
import com.fr.report.highlight.FRFontHighlightAction;
import com.fr.report.highlight.ForegroundHighlightAction;
import com.fr.report.highlight.Highlight;
import com.fr.report.highlight.HighlightAction;
import com.fr.report.highlight.PageHighlightAction;
import com.fr.report.highlight.RowHeightHighlightAction;
import com.fr.report.highlight.ValueHighlightAction;
import com.fr.report.javaScript.JavaScript;
import com.fr.report.painter.BarcodePainter;
import com.fr.report.painter.ImagePainter;
import com.fr.report.parameter.Parameter;
import com.fr.report.parameter.ParameterProcessor;
import com.fr.report.parameter.UnitProcessor.UnitProcessor;

import java.awt.Color;
import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reading and writing the report parts of a template (.cpt) as XML.
 * Every writeXxx has a readXxx that reads back what it wrote:
 * <ul>
 * <li>a cell is &lt;C c r [cs] [rs] [s]&gt;, s being the index of its style in the StyleList
 * (SynchronizedStyleList of the thread) that the template writer puts after the report;</li>
 * <li>a value is &lt;O [t] [class]&gt;, t naming its type (a string has none);</li>
 * <li>a style is &lt;Style&gt; with its alignment attributes and FRFont, Background, Border and
 * Format children, or &lt;Style index&gt; referring to the StyleList;</li>
 * <li>the parts that have several implementations (present, editor, highlight, hyperlink,
 * grouper, processors) are an element with the implementation's class and its own XML inside.</li>
 * </ul>
 */
public class ReportXMLUtils {

    /**
     * Marks a password encoded by passwordString; text without it is a plain password.
     */
    private static final String PASSWORD_PREFIX = "___";
    /**
     * XOR keys used in turn by character position, cycling after the last; passwordString and
     * unPasswordString must index this same table the same way, or decoding gives other
     * characters.
     */
    private static final int[] PASSWORD_MASK = {19, 78, 10, 15, 100, 213, 43, 23};

    /**
     * Only static methods; the class is never instantiated.
     */
    private ReportXMLUtils() {
    }

    /*---------------------------------- report, cells, floats ----------------------------------*/

    /**
     * Creates the report of the class named in a template; an unknown class gives a WorkSheet.
     */
    public static Report readReportFromClassName(String className) {
        try {
            // Looks the name up through FRCoreContext; a missing class throws and ends in the
            // catch below, so the caller still gets a report.
            Class reportClass = FRCoreContext.classForName(className);
            // The check makes the cast below unable to fail; a class that is not a Report falls
            // through to the warning and the WorkSheet.
            if (Report.class.isAssignableFrom(reportClass)) {
                return (Report)reportClass.newInstance();
            }
            FRContext.getLogger().log(Level.WARNING, "Not a report class: " + className);
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        // Reached on a failed lookup, a failed instantiation or a non-report class.
        return new WorkSheet();
    }

    /**
     * Writes a cell: its position, spans and style index as attributes, its content inside.
     */
    public static void writeCellElement(PrintWriter writer, CellElement cellElement) {
        // Column and row are always written; spans are left out when they are 1, so a cell
        // spanning two columns and one row writes only cs="2".
        writer.print("<C c=\"" + cellElement.getColumn() + "\" r=\"" + cellElement.getRow() + "\"");
        if (cellElement.getColumnSpan() != 1) {
            writer.print(" cs=\"" + cellElement.getColumnSpan() + "\"");
        }
        if (cellElement.getRowSpan() != 1) {
            writer.print(" rs=\"" + cellElement.getRowSpan() + "\"");
        }
        Style style = cellElement.getStyle();
        // The default style is left out: a cell read without "s" gets the default style.
        if (style != null && !ComparatorUtils.equals(style, Style.DEFAULT_STYLE)) {
            // The index comes from the current thread's list, which adds the style when it is new;
            // the list written after the report must be taken from this same thread or the indexes
            // point at other styles.
            writer.print(" s=\"" + SynchronizedStyleList.getSynchronizedStyleList(Thread.currentThread()).indexOfStyle(style) + "\"");
        }
        writer.println(">");
        // The cell writes its own content between the tags; this method only supplies the
        // position, span and style attributes.
        cellElement.writeXML(writer);
        writer.println("</C>");
    }

    /**
     * Reads the cells of a CellElementList into the report.
     */
    public static void readReportCellElementList(Element element, Report report) {
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element)node;
                String tmpName = tmpElem.getNodeName();
                // Both the short name C and the older CellElement are accepted; text nodes and
                // children with other names are skipped.
                if ("C".equals(tmpName) || "CellElement".equals(tmpName)) {
                    CellElement cellElement = new CellElement();
                    cellElement.readXML(tmpElem);
                    // Cells are added in document order, one per matching child.
                    report.addCellElement(cellElement, true);
                }
            }
        }
    }

    /**
     * Wraps the float element's own XML in the FloatElement tag that readReportFloatElementList
     * looks for.
     */
    public static void writeFloatElement(PrintWriter writer, FloatElement floatElement) {
        writer.println("<FloatElement>");
        floatElement.writeXML(writer);
        writer.println("</FloatElement>");
    }

    /**
     * Reads the float elements of a FloatElementList into the report.
     */
    public static void readReportFloatElementList(Element element, Report report) {
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element)node;
                // Only FloatElement children are read; any other child or text node is ignored.
                if ("FloatElement".equals(tmpElem.getNodeName())) {
                    FloatElement floatElement = new FloatElement();
                    floatElement.readXML(tmpElem);
                    report.addFloatElement(floatElement);
                }
            }
        }
    }

    /**
     * Reads the attributes of the old CellExpandAttr element (full attribute names) into the
     * given attribute.
     */
    public static void readOldCellExpandAttr(Element element, CellExpandAttr cellExpandAttr) {
        String tmpVal;
        if ((tmpVal = BaseUtils.getAttrValue(element, "direction")) != null) {
            // Direction and extendable are parsed as ints and narrowed to byte; a value that is
            // not a number throws NumberFormatException to the caller.
            cellExpandAttr.setDirection((byte)Integer.parseInt(tmpVal));
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "extendable")) != null) {
            cellExpandAttr.setExtendable((byte)Integer.parseInt(tmpVal));
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "extendIsCover")) != null) {
            // Only "true" in any case turns cover on; any other text turns it off.
            cellExpandAttr.setExtendIsCover("true".equalsIgnoreCase(tmpVal));
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "multipleNumber")) != null) {
            cellExpandAttr.setMultipleNumber(Integer.parseInt(tmpVal));
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "leftParentColumnRow")) != null) {
            // Setting a parent position also clears the default-parent flag, so the cell keeps the
            // explicit parent rather than a computed one; an absent attribute leaves both
            // untouched.
            cellExpandAttr.setLeftParentColumnRow(BaseUtils.convertCellStringToColumnRow(tmpVal));
            cellExpandAttr.setLeftParentDefault(false);
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "upParentColumnRow")) != null) {
            cellExpandAttr.setUpParentColumnRow(BaseUtils.convertCellStringToColumnRow(tmpVal));
            cellExpandAttr.setUpParentDefault(false);
        }
    }

    /*---------------------------------------- styles -------------------------------------------*/

    /**
     * Writes the whole style.
     */
    public static void writeStyle(PrintWriter writer, Style style) {
        // All twelve alignment and spacing attributes are always written, so readFullStyle finds
        // each of them.
        writer.print("<Style horizontal_alignment=\"" + style.getHorizontalAlignment() + "\""
                + " vertical_alignment=\"" + style.getVerticalAlignment() + "\""
                + " textStyle=\"" + style.getTextStyle() + "\""
                + " verticalText=\"" + style.getVerticalText() + "\""
                + " textDirection=\"" + style.getTextDirection() + "\""
                + " rotation=\"" + style.getRotation() + "\""
                + " imageLayout=\"" + style.getImageLayout() + "\""
                + " paddingLeft=\"" + style.getPaddingLeft() + "\""
                + " paddingRight=\"" + style.getPaddingRight() + "\""
                + " spacingBefore=\"" + style.getSpacingBefore() + "\""
                + " spacingAfter=\"" + style.getSpacingAfter() + "\""
                + " lineSpacing=\"" + style.getLineSpacing() + "\"");
        writer.println(">");
        // Font and background are written only when set; on reading, an absent child leaves the
        // default style's value.
        if (style.getFRFont() != null) {
            BaseXMLUtils.writeFRFont(writer, style.getFRFont());
        }
        if (style.getBackground() != null) {
            BaseXMLUtils.writeBackground(writer, style.getBackground());
        }
        // The Border element and all four sides are always written, even for sides with no line.
        writer.print("<Border>");
        writeBorderSide(writer, "Top", style.getBorderTop(), style.getBorderTopColor());
        writeBorderSide(writer, "Bottom", style.getBorderBottom(), style.getBorderBottomColor());
        writeBorderSide(writer, "Left", style.getBorderLeft(), style.getBorderLeftColor());
        writeBorderSide(writer, "Right", style.getBorderRight(), style.getBorderRightColor());
        writer.println("</Border>");
        if (style.getFormat() != null) {
            writeFormat(writer, style.getFormat());
        }
        writer.println("</Style>");
    }

    /**
     * Writes one border side as an empty element named after the side; readFullStyle maps the name
     * back to its slot.
     */
    private static void writeBorderSide(PrintWriter writer, String side, int lineStyle, Color color) {
        writer.print("<" + side + " style=\"" + lineStyle + "\"");
        if (color != null) {
            // getRGB keeps the alpha in the high byte, so opaque red is written as color="-65536";
            // readFullStyle rebuilds it with new Color(value, true) to keep that alpha.
            writer.print(" color=\"" + color.getRGB() + "\"");
        }
        writer.print(" />");
    }

    /**
     * Writes a reference to the style: its index in the thread's style list, the style being
     * added to the list when it is new.
     */
    public static void writeIndexStyle(PrintWriter writer, Style style) {
        // The style gets an index whether or not it was in the list before, so the reference
        // always resolves on the same thread's list.
        int index = SynchronizedStyleList.getSynchronizedStyleList(Thread.currentThread()).indexOfStyle(style);
        writer.println("<Style index=\"" + index + "\" />");
    }

    /**
     * Reads a Style element: a reference to the thread's style list when it has an index, else the
     * whole style.
     */
    public static Style readStyle(Element element) {
        String tmpVal;
        // An index attribute wins over any other attribute or child in the element.
        if ((tmpVal = BaseUtils.getAttrValue(element, "index")) != null) {
            return SynchronizedStyleList.getSynchronizedStyleList(Thread.currentThread()).getStyle(Integer.parseInt(tmpVal));
        }
        return readFullStyle(element);
    }

    /**
     * Reads a style written by writeStyle; attributes and children that are absent keep the
     * values of the default style.
     */
    public static Style readFullStyle(Element element) {
        // Each derive call returns a new style whose result is kept, so the styles are built by
        // replacement and attributes never applied are those of Style.getInstance.
        Style style = Style.getInstance();
        String tmpVal;
        // A non-numeric attribute throws NumberFormatException out of this method.
        if ((tmpVal = BaseUtils.getAttrValue(element, "horizontal_alignment")) != null) {
            style = style.deriveHorizontalAlignment(Integer.parseInt(tmpVal));
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "vertical_alignment")) != null) {
            style = style.deriveVerticalAlignment(Integer.parseInt(tmpVal));
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "textStyle")) != null) {
            style = style.deriveTextStyle(Integer.parseInt(tmpVal));
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "verticalText")) != null) {
            style = style.deriveVerticalText(Integer.parseInt(tmpVal));
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "textDirection")) != null) {
            style = style.deriveTextDirection(Integer.parseInt(tmpVal));
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "rotation")) != null) {
            style = style.deriveRotation(Integer.parseInt(tmpVal));
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "imageLayout")) != null) {
            style = style.deriveImageLayout(Integer.parseInt(tmpVal));
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "paddingLeft")) != null) {
            style = style.derivePaddingLeft(Integer.parseInt(tmpVal));
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "paddingRight")) != null) {
            style = style.derivePaddingRight(Integer.parseInt(tmpVal));
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "spacingBefore")) != null) {
            style = style.deriveSpacingBefore(Integer.parseInt(tmpVal));
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "spacingAfter")) != null) {
            style = style.deriveSpacingAfter(Integer.parseInt(tmpVal));
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "lineSpacing")) != null) {
            style = style.deriveLineSpacing(Integer.parseInt(tmpVal));
        }

        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element)node;
                String tmpName = tmpElem.getNodeName();
                // Font tag names are checked through BaseXMLUtils, so every name it accepts is
                // read here.
                if (BaseXMLUtils.isFRFontTagName(tmpName)) {
                    style = style.deriveFRFont(BaseXMLUtils.readFRFont(tmpElem));
                } else if ("Background".equals(tmpName)) {
                    style = style.deriveBackground(BaseXMLUtils.readBackground(tmpElem));
                } else if ("Format".equals(tmpName)) {
                    style = style.deriveFormat(readFormat(tmpElem));
                } else if ("Border".equals(tmpName)) {
                    // The four sides start from the style's current borders, so a side missing
                    // from the Border element keeps its earlier value.
                    int[] lineStyles = new int[]{style.getBorderTop(), style.getBorderBottom(),
                            style.getBorderLeft(), style.getBorderRight()};
                    Color[] colors = new Color[]{style.getBorderTopColor(), style.getBorderBottomColor(),
                            style.getBorderLeftColor(), style.getBorderRightColor()};
                    NodeList sideList = tmpElem.getChildNodes();
                    for (int j = 0; j < sideList.getLength(); j++) {
                        Node sideNode = sideList.item(j);
                        if (!(sideNode instanceof Element)) {
                            continue;
                        }
                        Element sideElem = (Element)sideNode;
                        String side = sideElem.getNodeName();
                        // Top, Bottom, Left and Right map to slots 0 to 3, the same order as
                        // deriveBorder's arguments; any other child name gives -1 and is skipped.
                        int k = "Top".equals(side) ? 0 : "Bottom".equals(side) ? 1
                                : "Left".equals(side) ? 2 : "Right".equals(side) ? 3 : -1;
                        if (k < 0) {
                            continue;
                        }
                        if ((tmpVal = BaseUtils.getAttrValue(sideElem, "style")) != null) {
                            lineStyles[k] = Integer.parseInt(tmpVal);
                        }
                        if ((tmpVal = BaseUtils.getAttrValue(sideElem, "color")) != null) {
                            colors[k] = new Color(Integer.parseInt(tmpVal), true);
                        }
                    }
                    // The border is applied once, after all sides of the element have been read.
                    style = style.deriveBorder(lineStyles[0], colors[0], lineStyles[1], colors[1],
                            lineStyles[2], colors[2], lineStyles[3], colors[3]);
                }
            }
        }
        return style;
    }

    /**
     * Writes a format: its class, and its pattern as text for decimal and date formats.
     */
    public static void writeFormat(PrintWriter writer, Format format) {
        // A null format writes no element, so the style reads back with no format.
        if (format == null) {
            return;
        }
        writer.print("<Format class=\"" + format.getClass().getName() + "\">");
        String pattern = null;
        // Only decimal and date formats carry a pattern; DecimalFormat("#,##0.00") writes
        // "#,##0.00" as CDATA, while other formats write just their class.
        if (format instanceof DecimalFormat) {
            pattern = ((DecimalFormat)format).toPattern();
        } else if (format instanceof SimpleDateFormat) {
            pattern = ((SimpleDateFormat)format).toPattern();
        }
        if (pattern != null) {
            writeCDATA(writer, pattern);
        }
        writer.println("</Format>");
    }

    public static Format readFormat(Element element) {
        String className = BaseUtils.getAttrValue(element, "class");
        String pattern = ObjectXML.getText(element);
        // Without a class there is nothing to rebuild, whatever the text holds.
        if (className == null) {
            return null;
        }
        // Matching is by the end of the name, so a class whose name ends in DecimalFormat comes
        // back as a plain DecimalFormat built from the pattern.
        if (className.endsWith("DecimalFormat")) {
            return new DecimalFormat(pattern);
        }
        if (className.endsWith("SimpleDateFormat")) {
            return new SimpleDateFormat(pattern);
        }
        // The dot makes only a class whose simple name is exactly TextFormat match; it gives the
        // shared instance.
        if (className.endsWith(".TextFormat")) {
            return TextFormat.getInstance();
        }
        // Other classes are created by reflection; anything created that is not a Format, or
        // nothing at all, gives null.
        Object format = newInstance(className);
        return format instanceof Format ? (Format)format : null;
    }

    /*---------------------------------------- values -------------------------------------------*/

    /**
     * Writes a value as an O element; nothing is written for null.
     */
    public static void writeObject(PrintWriter writer, Object value) {
        // Nothing is written for null, so readers see no O element and keep their own default.
        if (value == null) {
            return;
        }
        // The checks run in order and the first match wins; for example an object that is both
        // XMLable and Serializable is written as XMLable.
        if (value instanceof String) {
            // A string carries no t attribute; readObject returns the text of an element that has
            // neither t nor class.
            writer.print("<O>");
            writeCDATA(writer, (String)value);
            writer.println("</O>");
        } else if (value instanceof Integer) {
            // Numbers and booleans are written as their toString text, for example 1.5 as <O
            // t="D">1.5</O>, which readObject turns back with new Double("1.5").
            writeSimpleObject(writer, "I", value.toString());
        } else if (value instanceof Long) {
            writeSimpleObject(writer, "L", value.toString());
        } else if (value instanceof Double) {
            writeSimpleObject(writer, "D", value.toString());
        } else if (value instanceof Float) {
            writeSimpleObject(writer, "F", value.toString());
        } else if (value instanceof Short) {
            writeSimpleObject(writer, "Short", value.toString());
        } else if (value instanceof Byte) {
            writeSimpleObject(writer, "Byte", value.toString());
        } else if (value instanceof BigDecimal) {
            writeSimpleObject(writer, "BigDecimal", value.toString());
        } else if (value instanceof BigInteger) {
            writeSimpleObject(writer, "BigInteger", value.toString());
        } else if (value instanceof Boolean) {
            writeSimpleObject(writer, "B", value.toString());
        } else if (value instanceof Date) {
            // The time in milliseconds, so nothing depends on a date format or a time zone.
            String type = value instanceof java.sql.Timestamp ? "Timestamp"
                    : value instanceof java.sql.Time ? "Time"
                    : value instanceof java.sql.Date ? "SqlDate" : "Date";
            // For example new Date(0) is written as <O t="Date">0</O>; the subtype name makes
            // readObject rebuild the same java.sql class.
            writeSimpleObject(writer, type, String.valueOf(((Date)value).getTime()));
        } else if (value instanceof Formula) {
            writer.print("<O t=\"Formula\">");
            ((Formula)value).writeXML(writer);
            writer.println("</O>");
        } else if (value instanceof Image) {
            writer.println("<O t=\"Image\">");
            ObjectXML.writeImage(writer, (Image)value);
            writer.println("</O>");
        } else if (value instanceof ImagePainter) {
            ImagePainter imagePainter = (ImagePainter)value;
            // The layout is written as an attribute and the image only when there is one;
            // readObject returns an ImagePainter only when asked to keep the layout.
            writer.println("<O t=\"ImagePainter\" layout=\"" + imagePainter.getLayout() + "\">");
            if (imagePainter.getImage() != null) {
                ObjectXML.writeImage(writer, imagePainter.getImage());
            }
            writer.println("</O>");
        } else if (value instanceof BarcodePainter) {
            // A computed barcode has no empty constructor: its text and attribute are written.
            BarcodePainter barcodePainter = (BarcodePainter)value;
            writer.print("<O t=\"BarcodePainter\"");
            if (barcodePainter.getText() != null) {
                // The text is encoded for use inside an attribute value; without text the
                // attribute is left out and the painter reads back with null text.
                writer.print(" text=\"" + BaseXMLUtils.xmlAttrEncode(barcodePainter.getText()) + "\"");
            }
            writer.println(">");
            if (barcodePainter.getBarcodeAttr() != null) {
                barcodePainter.getBarcodeAttr().writeXML(writer);
            }
            writer.println("</O>");
        } else if (value instanceof XMLable) {
            // The class name is what readObject uses to create the object again before it reads
            // its own XML.
            writer.println("<O t=\"XMLable\" class=\"" + value.getClass().getName() + "\">");
            ((XMLable)value).writeXML(writer);
            writer.println("</O>");
        } else if (value instanceof Serializable) {
            try {
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                ObjectOutputStream oout = new ObjectOutputStream(bout);
                // The whole object graph is serialized to bytes; readObject rebuilds it only when
                // each class in the stream passes isAllowedSerializedClass, else it gives null.
                oout.writeObject(value);
                oout.close();
                writer.print("<O t=\"Serializable\">");
                ObjectXML.writeByteArray(writer, bout.toByteArray());
                writer.println("</O>");
            } catch (Exception e) {
                // An object that cannot be serialized is kept as its text.
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                // The fallback writes the text as a plain string, so the value reads back as a
                // String, not as its own type.
                writeObject(writer, value.toString());
            }
        } else {
            // Objects of any other kind are kept as their text and likewise read back as a String.
            writeObject(writer, value.toString());
        }
    }

    /**
     * The text is written without escaping; callers pass only number, boolean or millisecond text,
     * which has no markup characters.
     */
    private static void writeSimpleObject(PrintWriter writer, String type, String text) {
        writer.println("<O t=\"" + type + "\">" + text + "</O>");
    }

    public static Object readObject(Element element) {
        // Without layout keeping, an ImagePainter value reads back as its plain Image.
        return readObject(element, false, null);
    }

    /**
     * Reads the value of an O element.
     *
     * @param keepImageLayout true where the value is read for a cell that takes over an image's
     *                        layout: with the cell given, an image written with its layout
     *                        (ImagePainter) comes back as an ImagePainter, which the cell turns into
     *                        the image and its style's image layout; otherwise the image alone.
     * @param cellElement     the cell the value is read for, or null.
     * @return the value; null when the O element holds nothing that can be rebuilt.
     */
    public static Object readObject(Element element, boolean keepImageLayout, CellElement cellElement) {
        String type = BaseUtils.getAttrValue(element, "t");
        String className = BaseUtils.getAttrValue(element, "class");
        // An element with a class but no t is the older form of an XMLable value; one with neither
        // is a string and its text is returned untrimmed.
        if (type == null) {
            if (className != null) {
                type = "XMLable";
            } else {
                return ObjectXML.getText(element);
            }
        }
        try {
            if ("XMLable".equals(type)) {
                // A null from newInstance is returned as null; an object that is not XMLable is
                // returned without reading anything into it.
                Object value = newInstance(className);
                if (value instanceof XMLable) {
                    ((XMLable)value).readXML(element);
                }
                return value;
            }
            if ("Formula".equals(type)) {
                Formula formula = new Formula();
                formula.readXML(element);
                return formula;
            }
            if ("Image".equals(type)) {
                // Only a direct Image child is looked at; without one the value is null.
                Element imageElem = firstChild(element, "Image");
                return imageElem == null ? null : ObjectXML.readImage(imageElem);
            }
            if ("ImagePainter".equals(type)) {
                Element imageElem = firstChild(element, "Image");
                Image image = imageElem == null ? null : ObjectXML.readImage(imageElem);
                // Unless the caller keeps layouts for a cell, the layout attribute is dropped and
                // only the image returned.
                if (!keepImageLayout || cellElement == null) {
                    return image;
                }
                ImagePainter imagePainter = new ImagePainter();
                imagePainter.setImage(image);
                String tmpVal;
                if ((tmpVal = BaseUtils.getAttrValue(element, "layout")) != null) {
                    imagePainter.setLayout(Integer.parseInt(tmpVal));
                }
                return imagePainter;
            }
            if ("BarcodePainter".equals(type)) {
                BarcodeAttr barcodeAttr = new BarcodeAttr();
                Element attrElem = firstChild(element, "BarcodeAttr");
                if (attrElem != null) {
                    barcodeAttr.readXML(attrElem);
                }
                // A missing BarcodeAttr child leaves a new default attribute; a missing text
                // attribute gives null text.
                return new BarcodePainter(barcodeAttr, BaseUtils.getAttrValue(element, "text"));
            }
            if ("Serializable".equals(type)) {
                // resolveClass runs for each class named in the stream, including classes of
                // fields and array elements, before any is loaded; a rejected name throws
                // InvalidClassException, which the catch below turns into null.
                ObjectInputStream oin = new ObjectInputStream(new ByteArrayInputStream(ObjectXML.readByteArray(element))) {
                    protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!isAllowedSerializedClass(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "Class not allowed in a template value");
                        }
                        return super.resolveClass(desc);
                    }
                };
                Object value = oin.readObject();
                oin.close();
                return value;
            }

            // The text is trimmed so whitespace around it is ignored; text that does not parse as
            // the named type throws and ends as null.
            String text = ObjectXML.getText(element).trim();
            if ("I".equals(type)) {
                return new Integer(text);
            } else if ("L".equals(type)) {
                return new Long(text);
            } else if ("D".equals(type)) {
                return new Double(text);
            } else if ("F".equals(type)) {
                return new Float(text);
            } else if ("Short".equals(type)) {
                return new Short(text);
            } else if ("Byte".equals(type)) {
                return new Byte(text);
            } else if ("BigDecimal".equals(type)) {
                return new BigDecimal(text);
            } else if ("BigInteger".equals(type)) {
                return new BigInteger(text);
            } else if ("B".equals(type)) {
                // Any text other than "true" in any case reads as false.
                return Boolean.valueOf(text);
            } else if ("Date".equals(type)) {
                // Dates are rebuilt from milliseconds, matching what writeObject writes for each
                // of the four date kinds.
                return new Date(Long.parseLong(text));
            } else if ("Timestamp".equals(type)) {
                return new java.sql.Timestamp(Long.parseLong(text));
            } else if ("Time".equals(type)) {
                return new java.sql.Time(Long.parseLong(text));
            } else if ("SqlDate".equals(type)) {
                return new java.sql.Date(Long.parseLong(text));
            }
            // An unknown t gives the element's text as it stands, untrimmed.
            return ObjectXML.getText(element);
        } catch (Exception e) {
            // Any failure in the branches above is logged and the value becomes null.
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        return null;
    }

    /*-------------------------------------- parameters -----------------------------------------*/

    public static void writeParameter(PrintWriter writer, Parameter parameter) {
        // Wraps the parameter's own XML in the tag readParameters selects by.
        writer.println("<" + Parameter.XML_TAG + ">");
        parameter.writeXML(writer);
        writer.println("</" + Parameter.XML_TAG + ">");
    }

    public static Parameter readParameter(Element element) {
        // Each call builds a new Parameter filled only from this element.
        Parameter parameter = new Parameter();
        parameter.readXML(element);
        return parameter;
    }

    /**
     * Writes the parameters in a Parameters element; the element is written for null or no
     * parameters too, and reads back as no parameters.
     */
    public static void writeParameters(PrintWriter writer, Parameter[] parameters) {
        writer.println("<" + Parameter.ARRAY_XML_TAG + ">");
        if (parameters != null) {
            for (int i = 0; i < parameters.length; i++) {
                // Null entries are skipped, so {p1, null, p2} reads back as an array of two.
                if (parameters[i] != null) {
                    writeParameter(writer, parameters[i]);
                }
            }
        }
        writer.println("</" + Parameter.ARRAY_XML_TAG + ">");
    }

    /**
     * The Parameter children of the element, in order; never null.
     */
    public static Parameter[] readParameters(Element element) {
        List parameterList = new ArrayList();
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            // Only children named Parameter.XML_TAG are read; others and text nodes are skipped.
            if (node instanceof Element && Parameter.XML_TAG.equals(node.getNodeName())) {
                parameterList.add(readParameter((Element)node));
            }
        }
        // With no matching children the result is an empty array, not null.
        return (Parameter[])parameterList.toArray(new Parameter[parameterList.size()]);
    }

    public static void writeParameterProcessor(PrintWriter writer, ParameterProcessor processor) {
        // The processor is written under the tag PP with its class; a null processor writes
        // nothing.
        writeClassElement(writer, "PP", processor);
    }

    public static ParameterProcessor readParameterProcessor(Element element) {
        Object processor = readClassElement(element);
        // A class that cannot be created, or is not a ParameterProcessor, gives null.
        return processor instanceof ParameterProcessor ? (ParameterProcessor)processor : null;
    }

    public static void writeUnitProcessor(PrintWriter writer, UnitProcessor processor) {
        // Same as the parameter processor, under the tag UP.
        writeClassElement(writer, "UP", processor);
    }

    public static UnitProcessor readUnitProcessor(Element element) {
        Object processor = readClassElement(element);
        // Null for a missing class, a failed creation or an object of another type.
        return processor instanceof UnitProcessor ? (UnitProcessor)processor : null;
    }

    /*------------------------------ cell parts with several kinds ------------------------------*/

    public static void writePresent(PrintWriter writer, Present present) {
        // Written under the Present tag with the implementation's class and, when it is XMLable,
        // its own XML.
        writeClassElement(writer, "Present", present);
    }

    public static Present readPresent(Element element) {
        Object present = readClassElement(element);
        // Null for a missing class, a failed creation or an object that is not a Present.
        return present instanceof Present ? (Present)present : null;
    }

    public static void writeCellEditorDef(PrintWriter writer, CellEditorDef cellEditorDef) {
        // Written under the CellEditorDef tag that readCellEditorDef2CellElement selects by.
        writeClassElement(writer, "CellEditorDef", cellEditorDef);
    }

    public static CellEditorDef readCellEditorDef(Element element) {
        Object cellEditorDef = readClassElement(element);
        // Null for a missing class, a failed creation or an object that is not a CellEditorDef.
        return cellEditorDef instanceof CellEditorDef ? (CellEditorDef)cellEditorDef : null;
    }

    /**
     * An editor definition held inside a CellGUIAttr element is given to the cell.
     */
    public static void readCellEditorDef2CellElement(Element element, CellElement cellElement) {
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            // Each CellEditorDef child is applied in turn, so when several can be read the last
            // one stays on the cell.
            if (node instanceof Element && "CellEditorDef".equals(node.getNodeName())) {
                CellEditorDef cellEditorDef = readCellEditorDef((Element)node);
                // A definition that cannot be read leaves the cell's current editor in place.
                if (cellEditorDef != null) {
                    cellElement.setCellEditorDef(cellEditorDef);
                }
            }
        }
    }

    public static void writeJavaScript(PrintWriter writer, JavaScript javaScript) {
        // Null writes nothing, so the reader finds no element and the cell keeps no script.
        if (javaScript == null) {
            return;
        }
        // The implementation's class is recorded so readJavaScript can create it again.
        writer.println("<JavaScript class=\"" + javaScript.getClass().getName() + "\">");
        javaScript.writeXML(writer);
        writer.println("</JavaScript>");
    }

    /**
     * Reads a JavaScript or Hyperlink element; a class of the older hyperlink package is looked up
     * by its short name in com.fr.report.javaScript.
     */
    public static JavaScript readJavaScript(Element element) {
        String className = BaseUtils.getAttrValue(element, "class");
        if (className == null) {
            return null;
        }
        Object javaScript = null;
        try {
            // The class is first tried by its full name as written.
            javaScript = FRCoreContext.classForName(className).newInstance();
        } catch (Exception e) {
            // On failure only the simple name is kept and looked up in the current package; for
            // example pkg.Foo becomes com.fr.report.javaScript.Foo.
            String shortName = className.substring(className.lastIndexOf('.') + 1);
            javaScript = newInstance("com.fr.report.javaScript." + shortName);
        }
        // An object of another type, or none, gives null without calling readXML.
        if (!(javaScript instanceof JavaScript)) {
            return null;
        }
        ((JavaScript)javaScript).readXML(element);
        return (JavaScript)javaScript;
    }

    public static void writeHighlight(PrintWriter writer, Highlight highlight) {
        // Written with its class and, when XMLable, its own XML under the Highlight tag.
        writeClassElement(writer, "Highlight", highlight);
    }

    /**
     * Reads a Highlight element; one without a class is a DefaultHighlight.
     */
    public static Highlight readHighlight(Element element) {
        Object highlight;
        // An element without a class is read as a DefaultHighlight from its own content.
        if (BaseUtils.getAttrValue(element, "class") == null) {
            highlight = new DefaultHighlight();
            ((DefaultHighlight)highlight).readXML(element);
        } else {
            highlight = readClassElement(element);
        }
        // A created object of another type gives null.
        return highlight instanceof Highlight ? (Highlight)highlight : null;
    }

    /**
     * Reads a HighlightAction element written by DefaultHighlight.
     */
    public static HighlightAction readHighlightAction(Element element) {
        // Null for a missing class, a failed creation or an object that is not a HighlightAction.
        Object action = readClassElement(element);
        return action instanceof HighlightAction ? (HighlightAction)action : null;
    }

    /**
     * Turns the older DefaultAttr element of a highlight into actions on the cell: its
     * Background, font, O (value) children and its foreground, rowHeight, columnWidth and page
     * attributes.
     */
    public static void readOldDefaultHighlight(Element element, DefaultHighlight highlight) {
        String tmpVal;
        // Attribute actions are added first, in this order, then one action per child in document
        // order.
        if ((tmpVal = BaseUtils.getAttrValue(element, "foreground")) != null) {
            // The colour is parsed with its alpha, as border colours are.
            highlight.addHighlightAction(new ForegroundHighlightAction(new Color(Integer.parseInt(tmpVal), true), 0));
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "rowHeight")) != null) {
            highlight.addHighlightAction(new RowHeightHighlightAction(Integer.parseInt(tmpVal)));
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "columnWidth")) != null) {
            highlight.addHighlightAction(new ColWidthHighlightAction(Integer.parseInt(tmpVal)));
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "page")) != null) {
            highlight.addHighlightAction(new PageHighlightAction(Integer.parseInt(tmpVal)));
        }
        // Children other than Background, a font, O or Object are ignored.
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (!(node instanceof Element)) {
                continue;
            }
            Element tmpElem = (Element)node;
            String tmpName = tmpElem.getNodeName();
            if ("Background".equals(tmpName)) {
                highlight.addHighlightAction(new BackgroundHighlightAction(BaseXMLUtils.readBackground(tmpElem), 0));
            } else if (BaseXMLUtils.isFRFontTagName(tmpName)) {
                FRFont frFont = BaseXMLUtils.readFRFont(tmpElem);
                highlight.addHighlightAction(new FRFontHighlightAction(frFont, 0));
            } else if ("O".equals(tmpName) || "Object".equals(tmpName)) {
                // The value is read without keeping an image layout, so an ImagePainter value
                // becomes its plain image.
                highlight.addHighlightAction(new ValueHighlightAction(readObject(tmpElem)));
            }
        }
    }

    public static void writeXMLRecordGrouper(PrintWriter writer, RecordGrouper grouper) {
        // Written under the tag RG with its class; the reader also accepts RG elements without a
        // class.
        writeClassElement(writer, "RG", grouper);
    }

    /**
     * Reads a grouper element (RG, or the older GC and SpecifiedGroupAttr); without a class the
     * older elements hold a custom grouping and RG the default grouper.
     */
    public static RecordGrouper readXMLRecordGrouper(Element element) {
        Object grouper;
        // With a class, the grouper is recreated by reflection and reads its own XML.
        if (BaseUtils.getAttrValue(element, "class") != null) {
            grouper = readClassElement(element);
        } else {
            // Without a class, RG holds a FunctionGrouper and the older GC and SpecifiedGroupAttr
            // names hold a CustomGrouper.
            grouper = "RG".equals(element.getNodeName()) ? (RecordGrouper)new FunctionGrouper() : new CustomGrouper();
            ((RecordGrouper)grouper).readXML(element);
        }
        // Anything that is not a RecordGrouper, including a failed creation, becomes a new
        // FunctionGrouper, so the result is never null.
        return grouper instanceof RecordGrouper ? (RecordGrouper)grouper : new FunctionGrouper();
    }

    /*--------------------------------------- passwords -----------------------------------------*/

    /**
     * Encodes a password for a file: each character is masked and written as four hex digits,
     * after a marker. unPasswordString reverses it; null and "" give "".
     */
    public static String passwordString(String password) {
        // Empty input gives an empty string without the prefix, so unPasswordString returns it
        // unchanged.
        if (password == null || password.length() == 0) {
            return "";
        }
        // The prefix marks the text as encoded; a three-character password becomes the prefix plus
        // twelve hex digits, fifteen characters in all.
        StringBuffer sb = new StringBuffer(PASSWORD_PREFIX);
        for (int i = 0; i < password.length(); i++) {
            // Character i uses mask entry i % 8, so the ninth character (i = 8) uses entry 0
            // again; a char XOR a small entry stays within 16 bits.
            String hex = Integer.toHexString(password.charAt(i) ^ PASSWORD_MASK[i % PASSWORD_MASK.length]);
            // Left padding to four digits keeps a fixed width, so a masked value of 0x4b is
            // written as "004b" and the decoder can cut every four digits.
            for (int k = hex.length(); k < 4; k++) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Decodes a password written by passwordString; text that is not in that form is a plain
     * password and is returned as it is.
     */
    public static String unPasswordString(String text) {
        // Text is decoded only when it has the prefix and a multiple of four digits after it;
        // "___" plus eight digits is eleven characters, (11 - 3) % 4 = 0, and gives two
        // characters.
        if (text == null || !text.startsWith(PASSWORD_PREFIX)
                || (text.length() - PASSWORD_PREFIX.length()) % 4 != 0) {
            return text;
        }
        StringBuffer sb = new StringBuffer();
        try {
            // n counts decoded characters so each one is unmasked with the same entry
            // passwordString used at that position.
            for (int i = PASSWORD_PREFIX.length(), n = 0; i < text.length(); i += 4, n++) {
                int c = Integer.parseInt(text.substring(i, i + 4), 16);
                sb.append((char)(c ^ PASSWORD_MASK[n % PASSWORD_MASK.length]));
            }
        } catch (NumberFormatException e) {
            // A group that is not hex means the text was not encoded, so it is returned whole.
            return text;
        }
        return sb.toString();
    }

    /*---------------------------------------- helpers ------------------------------------------*/

    /**
     * Writes an element holding the object's class and, when it is XMLable, its own XML.
     */
    private static void writeClassElement(PrintWriter writer, String tagName, Object obj) {
        // Null writes no element; the matching reader then finds none and the caller keeps its
        // default.
        if (obj == null) {
            return;
        }
        writer.println("<" + tagName + " class=\"" + obj.getClass().getName() + "\">");
        // An object that is not XMLable keeps only its class and reads back as a freshly
        // constructed instance.
        if (obj instanceof XMLable) {
            ((XMLable)obj).writeXML(writer);
        }
        writer.println("</" + tagName + ">");
    }

    /**
     * Creates the object of the element's class and lets it read the element when it is XMLable;
     * null when there is no class or it cannot be created.
     */
    private static Object readClassElement(Element element) {
        String className = BaseUtils.getAttrValue(element, "class");
        if (className == null) {
            return null;
        }
        // Creation goes through newInstance, so a class with only a String constructor is created
        // with "".
        Object obj = newInstance(className);
        // The object reads the same element that carries the class attribute, matching what
        // writeClassElement put inside it.
        if (obj instanceof XMLable) {
            ((XMLable)obj).readXML(element);
        }
        return obj;
    }

    /**
     * An instance by the empty constructor, or else by a constructor taking one String (given
     * ""); null, logged, when neither works.
     */
    private static Object newInstance(String className) {
        try {
            Class clazz = FRCoreContext.classForName(className);
            try {
                // The empty constructor is tried first; any failure, including a missing one,
                // falls to the String constructor.
                return clazz.newInstance();
            } catch (Exception e) {
                Constructor constructor = clazz.getConstructor(new Class[]{String.class});
                // Both constructors failing, or the class not being found, ends in the outer
                // catch: logged and null.
                return constructor.newInstance(new Object[]{""});
            }
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, "Cannot create " + className + ": " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * Whether a class (or array of it) may be rebuilt from a serialized value: primitives and
     * classes of the java and com.fr packages.
     */
    public static boolean isAllowedSerializedClass(String name) {
        String n = name;
        boolean array = false;
        // Leading '[' marks array dimensions and is stripped; "[[I" becomes "I".
        while (n.startsWith("[")) {
            n = n.substring(1);
            array = true;
        }
        // A single letter left after the brackets is a primitive element type, so primitive arrays
        // of any depth are allowed.
        if (array && n.length() == 1) {
            return true;
        }
        // Object arrays name their element as L...; so "[Ljava.lang.String;" is checked as
        // java.lang.String.
        if (array && n.startsWith("L") && n.endsWith(";")) {
            n = n.substring(1, n.length() - 1);
        }
        // Names are matched by prefix only, so any class under java. or com.fr. passes and every
        // other is refused.
        return n.startsWith("java.") || n.startsWith("com.fr.");
    }

    /**
     * Looks only at direct children, not deeper descendants, and returns the first with the name
     * or null.
     */
    private static Element firstChild(Element element, String tagName) {
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element && tagName.equals(node.getNodeName())) {
                return (Element)node;
            }
        }
        return null;
    }

    /**
     * Writes text as CDATA; a "]]>" inside is split over two sections.
     */
    private static void writeCDATA(PrintWriter writer, String text) {
        writer.print("<![CDATA[");
        // "a]]>b" is written as <![CDATA[a]]]]><![CDATA[>b]]>; the first section yields "a]]" and
        // the second ">b", so a parser reads back "a]]>b".
        writer.print(text.replaceAll("\\]\\]>", "]]]]><![CDATA[>"));
        writer.print("]]>");
    }
}
