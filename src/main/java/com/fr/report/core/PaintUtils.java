/*
 * Static helpers that paint report cells and floating elements onto a Graphics2D, in a space whose
 * origin is the element's top-left corner. The usual order is background, then content, then
 * border, so border lines sit on top. Content is dispatched by type: Painter, Image and SubReport
 * values draw themselves, and anything else is turned into text by valueToText. That text is laid
 * out by paintCellStyleString, which splits it with getLineTextList or getLineTextList_Vertical
 * and may resize the font to fit. The grid variant also draws small corner triangles as state
 * markers and may draw digit-only text as a barcode, while a font-attribute cache and a scratch
 * rectangle are kept in static fields across calls.
 */
package com.fr.report.core;

import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.BaseCoreConstants;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.GraphHelper;
import com.fr.data.condition.ListCondition;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.cellElement.BarcodeAttr;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.CellUtils;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.SubReport;
import com.fr.report.core.barcode.BarCodeUtils;
import com.fr.report.core.barcode.BarcodeException;
import com.fr.report.core.barcode.BarcodeImpl;
import com.fr.report.script.core.FunctionHelper;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TransformAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

/**
 * Has only static members; the private constructor below keeps it from being instantiated.
 */
public class PaintUtils {
    /**
     * Leg length in pixels of the triangular markers in grid cell corners; the second top-left
     * marker is shifted right by one multiple of it so the two sit side by side.
     */
    public static final int Cell_Mark_Size = 6;
    /**
     * Fill colors for the corner markers in paintGridCellContent: highlight group at top-left,
     * present next to it, pagination at top-right, editor at bottom-left, and filtered data column
     * at bottom-right.
     */
    public static final Color Cell_HightLight_Mark_Color = Color.RED;
    public static final Color Cell_Present_Mark_Color = Color.CYAN;
    public static final Color Cell_Pagination_Mark_Color = Color.GREEN;
    public static final Color Cell_Write_Mark_Color = Color.BLUE;
    public static final Color Cell_ConditionFilter_Mark_Color = Color.ORANGE;
    
    private PaintUtils() {

    }

    /**
     * Caches one attribute map per font, keyed by the font; the code here only ever adds entries,
     * so it holds every distinct font passed to createFontAttributeMap. Hashtable synchronizes
     * each get and put.
     */
    private static Hashtable fontAttributeMapCache = new Hashtable();

    /**
     * Scratch rectangle reused by paintBackground(Graphics2D, Style, double, double) instead of
     * allocating one per call; each call overwrites it, so its bounds only mean something during
     * that call.
     */
    private static Rectangle2D tempRectangle2D = new Rectangle2D.Double(0d, 0d, 0d, 0d);

    /**
     * Paints a whole cell in the box (0,0,width,height), background then content then border. The
     * cell must not be null, because its style and value are read without a check.
     */
    public static void paintCellElement(Graphics2D g2d, CellElement cell, int width, int height) {
        paintBackground(g2d, cell.getStyle(), width, height);

        paintContent(g2d, cell.getValue(), cell.getStyle(), width, height);

        paintBorder(g2d, cell.getStyle(), width, height);
    }

    /**
     * Paints a grid cell as background, corner markers, then content, with no border. Unlike
     * paintContent it leaves a Formula value as it is, prefixes the text with an expand-direction
     * arrow, may draw a barcode, and stores the style returned by paintCellStyleString back on the
     * cell so that a fitted font size persists.
     */
    public static void paintGridCellContent(Graphics2D g2d, CellElement cell, int width, int height) {
        paintBackground(g2d, cell.getStyle(), width, height);

        int cell_mark_size = Cell_Mark_Size;
        // Counts the markers already drawn at the top-left so that each later one starts one
        // marker width further right.
        int left_up_count = 0;
        
        // corner marks: highlight and present are placed side by side at the top left
        if (cell.getHighlightGroup() != null && cell.getHighlightGroup().size() > 0) {
            // Every marker saves the current paint and restores it afterwards, so the marker color
            // does not carry over into the text drawn later.
            Paint oldPaint = g2d.getPaint();
            
            g2d.setPaint(Cell_HightLight_Mark_Color);
            
            // Right triangle with legs on the top and left edges, points (0,0), (0,6) and (6,0) at
            // the default mark size.
            GeneralPath polyline = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
            polyline.moveTo ((float) 0.0, (float) 0.0);
            polyline.lineTo ((float) 0.0, (float) cell_mark_size);
            polyline.lineTo ((float) cell_mark_size, (float) 0.0);
            
        	GraphHelper.fill(g2d, polyline);
        	
        	g2d.setPaint(oldPaint);
        
        	left_up_count ++;
        }
        
        // Drawn after the highlight marker so that it can be offset; with one highlight present,
        // its points are (6,0), (6,6) and (12,0).
        if (cell.getPresent() != null) {
        	Paint oldPaint = g2d.getPaint();
            
            g2d.setPaint(Cell_Present_Mark_Color);
            
            GeneralPath polyline = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
            polyline.moveTo ((float) (0 + left_up_count*cell_mark_size), (float) 0.0);
            polyline.lineTo ((float) (0 + left_up_count*cell_mark_size), (float) 6.0);
            polyline.lineTo ((float) (cell_mark_size + left_up_count*cell_mark_size), (float) 0.0);
            
        	GraphHelper.fill(g2d, polyline);
        	
        	g2d.setPaint(oldPaint);
        
        	left_up_count ++;
        }
    	
    	// Shown when any of the four page-break flags on the cell's page attribute is set; the
    	// triangle sits against the top-right corner with its right angle at (width,0).
    	if (cell.getCellPageAttr() != null && (cell.getCellPageAttr().isPageAfterColumn() || cell.getCellPageAttr().isPageBeforeColumn()
    					|| cell.getCellPageAttr().isPageAfterRow() || cell.getCellPageAttr().isPageBeforeRow())) {
    		Paint oldPaint = g2d.getPaint();
            g2d.setPaint(Cell_Pagination_Mark_Color);
            GeneralPath polyline = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
            polyline.moveTo ((float) (width), (float) 0.0);
            polyline.lineTo ((float) (width), (float) cell_mark_size);
            polyline.lineTo ((float) (width - cell_mark_size), (float) 0.0);
            
        	GraphHelper.fill(g2d, polyline);
        	
        	g2d.setPaint (oldPaint);
    	}
        // Bottom-left triangle for cells that have an editor definition, with points (0,height),
        // (7,height) and (0,height-7), so it is one pixel larger than the top markers.
        if (cell.getCellEditorDef() != null) {
        	Paint oldPaint = g2d.getPaint ();
        	g2d.setPaint (Cell_Write_Mark_Color);
        	
        	GeneralPath polyline = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
        	 polyline.moveTo ((float) (0), (float) height);
             polyline.lineTo ((float) (cell_mark_size + 1), (float) height);
             polyline.lineTo ((float) 0, (float) (height - 1 - cell_mark_size));
            
        	GraphHelper.fill(g2d, polyline);
        	
        	g2d.setPaint (oldPaint);
        }

        // The markers above depend only on cell attributes, so they are drawn even for an empty
        // cell; a null value stops painting at this point.
        Object value = cell.getValue();
        if (value == null) {
            return;
        }
        
        // A data column with a filter condition gets an orange bottom-right marker. A
        // ListCondition counts only if it has at least one join condition, so an empty list
        // condition shows no marker.
        if (value instanceof DSColumn 
                && ((DSColumn) value).getCondition() != null 
                && (!(((DSColumn) value).getCondition() instanceof ListCondition) || ((ListCondition) ((DSColumn) value).getCondition()).getJoinConditionCount() != 0)){
        	Paint oldPaint = g2d.getPaint ();
        	g2d.setPaint (Cell_ConditionFilter_Mark_Color);
        	
        	GeneralPath polyline = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
        	 polyline.moveTo ((float) (width), (float) height);
             polyline.lineTo ((float) (width - 1 - cell_mark_size), (float) height);
             polyline.lineTo ((float) (width), (float) (height - 1 - cell_mark_size));
            
        	GraphHelper.fill(g2d, polyline);
        	
        	g2d.setPaint (oldPaint);
        }

        // The style is used without a null check below, since getImageLayout and getFormat are
        // called on it directly.
        Style style = cell.getStyle();
        // An uploaded image is replaced by its Image so that the Image branch paints it.
        if (value instanceof UploadedImage) {
            value = ((UploadedImage) value).getImage();
        }
        if (value instanceof Painter) {
            ((Painter) value).paint(g2d, width, height, style);
        } else if( value instanceof Image){
        	    GraphHelper.paintImage(g2d, width, height, (Image)value, style, style.getImageLayout(), width, height);
        } else if (value instanceof SubReport) {
            ((SubReport) value).paint(g2d, width, height);
        } else {
            // Every other value, including Formula objects, is formatted by valueToText, which
            // gives a Formula with a null result its content string.
            String text = valueToText(value, style.getFormat());

            // Expand direction 0 prefixes a downward arrow and direction 1 a rightward arrow,
            // while other directions add nothing; for example, text Name with direction 1 becomes
            // the rightward arrow followed by Name.
            CellExpandAttr cellExpandAttr = cell.getCellExpandAttr();
            if (cellExpandAttr != null) {
                if (cellExpandAttr.getDirection() == 0) {
                    text = new StringBuffer().append('\u2193').append(text)
                            .toString();
                } else if (cellExpandAttr.getDirection() == 1) {
                    text = new StringBuffer().append('\u2192').append(text)
                            .toString();
                }
            }
            // The barcode path is taken only when the cell has a barcode attribute and the whole
            // text is one or more ASCII digits. An arrow prefix added above makes the match fail,
            // so expanded cells are painted as text.
            BarcodeAttr barcodeAttr = CellUtils.getBarcodeAttr(cell);
            if ((barcodeAttr != null) && (text.matches("\\d+"))) {
                paintBarcode(g2d, width, height, text, style, barcodeAttr);
            } else {
                // paintCellStyleString may return a style with a resized font; writing it back to
                // the cell keeps that size for later paints.
                cell.setStyle(paintCellStyleString(g2d, width, height, text,
                        style));
            }
        }
    }

    /**
     * Same layer order as paintCellElement, applied to a floating element in the box
     * (0,0,width,height).
     */
    public static void paintFloatElement(Graphics2D g2d, FloatElement flotEl, int width, int height) {
        paintBackground(g2d, flotEl.getStyle(), width, height);

        paintContent(g2d, flotEl.getValue(), flotEl.getStyle(), width, height);

        paintBorder(g2d, flotEl.getStyle(), width, height);

    }

    /**
     * Paints a floating element at paintRectangle's position in the caller's space. clipRectangle
     * is taken relative to paintRectangle's top-left and limits which part of the element is
     * drawn.
     */
    public static void paintFloatElement(Graphics2D g2d, FloatElement flotEl, Rectangle paintRectangle, Rectangle clipRectangle) {
        paintBackground(g2d, flotEl.getStyle(), paintRectangle, clipRectangle);

        paintContent(g2d, flotEl.getValue(), flotEl.getStyle(), paintRectangle, clipRectangle);

        paintBorder(g2d, flotEl.getStyle(), paintRectangle, clipRectangle);
    }

    /**
     * Unwraps a Formula to its result and an UploadedImage to its image, then dispatches on the
     * type. The style returned by paintCellStyleString is discarded here, so a fitted font is not
     * kept. A null value paints nothing, a null style falls back to Style.DEFAULT_STYLE, and a
     * Formula with a null result paints as empty text.
     */
    public static void paintContent(Graphics2D g2d, Object value, Style style, int width, int height) {
        if (value == null) {
            return;
        }
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }

        if (value instanceof Formula) {
            value = ((Formula) value).getResult();
        }

        if (value instanceof UploadedImage) {
            value = ((UploadedImage) value).getImage();
        }

        if (value instanceof Painter) {
            ((Painter) value).paint(g2d, width, height, style);
        } else if (value instanceof Image){
        	GraphHelper.paintImage(g2d, width, height, (Image)value, style, style.getImageLayout(), width, height);
        }else if (value instanceof SubReport) {
            ((SubReport) value).paint(g2d, width, height);
        } else {
            String text = valueToText(value, style.getFormat());
            paintCellStyleString(g2d, width, height, text, style);
        }
    }

    /**
     * Same dispatch as the width and height overload, but drawing happens inside a translated and
     * clipped graphics state that is undone before returning.
     */
    public static void paintContent(Graphics2D g2d, Object value, Style style, Rectangle paintRectangle, Rectangle clipRectangle) {
        if (value == null) {
            return;
        }
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }

        if (value instanceof Formula) {
            value = ((Formula) value).getResult();
        }

        if (value instanceof UploadedImage) {
            value = ((UploadedImage) value).getImage();
        }

        // The clip is saved before translating; getClip and setClip work in the current user
        // space, so the restore further down happens only after translating back.
        Shape oldClip = g2d.getClip();

        // Moves the origin to the element's corner so that content draws from (0,0) as in the
        // other overloads.
        g2d.translate(paintRectangle.getX(), paintRectangle.getY());

        // clip intersects with the existing clip instead of replacing it, so drawing stays inside
        // both the caller's clip and clipRectangle, now in element-local coordinates.
        g2d.clip(clipRectangle);

        if (value instanceof Painter) {
            ((Painter) value).paint(g2d, paintRectangle.getWidth(), paintRectangle.getHeight(), style);
        } else if (value instanceof SubReport) {
            ((SubReport) value).paint(g2d, paintRectangle.getWidth(), paintRectangle.getHeight());
        }  else if (value instanceof Image){
        	    // The double sizes are truncated to int, so a fractional width such as 80.9 paints
        	    // the image as 80 pixels wide.
        	    GraphHelper.paintImage(g2d, (int)paintRectangle.getWidth(), (int)paintRectangle.getHeight(), (Image)value, style, style.getImageLayout(), (int)paintRectangle.getWidth(), (int)paintRectangle.getHeight());
        }else {
            String text = valueToText(value, style.getFormat());
            // Uses the int width and height fields directly, which gives the same sizes as the
            // truncated getters above.
            paintCellStyleString(g2d, paintRectangle.width, paintRectangle.height, text, style);
        }

        // Reverses the translation before the clip is restored, so setClip gets the saved clip in
        // the space it was read in.
        g2d.translate(-paintRectangle.getX(), -paintRectangle.getY());

        g2d.setClip(oldClip);
    }

    /**
     * Fills (0,0,width,height) with the style's background. A null style or a null background
     * paints nothing.
     */
    public static void paintBackground(Graphics2D g2d, Style style, double width, double height) {
        if (style == null) {
            return;
        }

        Background background = style.getBackground();
        if (background != null) {
            // The scratch rectangle is set on each call, so a Background sees the correct bounds
            // only while its paint call runs.
            tempRectangle2D.setRect(0d, 0d, width, height);

            background.paint(g2d, tempRectangle2D);
        }
    }
    
    /**
     * Unlike the other overloads this one does not translate; it fills only the visible part,
     * which is clipRectangle shifted by paintRectangle's origin. For example, paint (100,50,80,20)
     * with clip (10,0,30,20) fills (110,50,30,20). clipRectangle must be non-null, and a null
     * style falls back to the default style.
     */
    public static void paintBackground(Graphics2D g2d, Style style, Rectangle paintRectangle, Rectangle clipRectangle) {
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }

        Background background = style.getBackground();
        if (background != null) {
        	background.paint(g2d, new Rectangle(paintRectangle.x + clipRectangle.x, paintRectangle.y + clipRectangle.y, clipRectangle.width , clipRectangle.height ));
        }
    }


    /**
     * Draws each side whose line style is non-zero, in that side's color, and leaves the last
     * color set on g2d. Horizontal lines are extended by half the left and right line sizes, and
     * vertical lines by half the top and bottom sizes, so the corners close.
     */
    public static void paintBorder(Graphics2D g2d, Style style, double width, double height) {
        if (style == null) {
            return;
        }

        // Half line sizes use integer division; a side whose line style size is 3 extends its
        // neighbours by 1, and a size of 1 extends them by 0.
        int left = 0;
        int right = 0;
        if (style.getBorderLeft() != 0) {
            int borderLeftSize = GraphHelper.getLineStyleSize(style.getBorderLeft());
            left = borderLeftSize / 2;
        }
        if (style.getBorderRight() != 0) {
            int borderRightSize = GraphHelper.getLineStyleSize(style.getBorderRight());
            right = borderRightSize / 2;
        }
        int top = 0;
        int bottom = 0;
        if (style.getBorderTop() != 0) {
            int bSize = GraphHelper.getLineStyleSize(style.getBorderTop());
            top = bSize / 2;
        }
        if (style.getBorderBottom() != 0) {
            int bSize = GraphHelper.getLineStyleSize(style.getBorderBottom());
            bottom = bSize / 2;
        }

        if (style.getBorderTop() != 0) {
            g2d.setPaint(style.getBorderTopColor());
            // The top line runs from -left to width+right at y=0; with left=1 and right=1 on a
            // 100-wide cell it spans x -1 to 101.
            GraphHelper.drawLine(g2d, 0 - left, 0d, width + right, 0d, style.getBorderTop());
        }
        if (style.getBorderLeft() != 0) {
            g2d.setPaint(style.getBorderLeftColor());
            GraphHelper.drawLine(g2d, 0d, 0 - top, 0d, height + bottom, style.getBorderLeft());
        }
        if (style.getBorderBottom() != 0) {
            g2d.setPaint(style.getBorderBottomColor());
            GraphHelper.drawLine(g2d, 0 - left, height, width + right, height, style.getBorderBottom());
        }
        if (style.getBorderRight() != 0) {
            g2d.setPaint(style.getBorderRightColor());
            GraphHelper.drawLine(g2d, width, 0 - top, width, height + bottom, style.getBorderRight());
        }

    }

    /**
     * Borders the visible part of the element: the rectangle (0,0,width,height) intersected with
     * clipRectangle, so a partly clipped element also gets lines along the clip edges. For
     * example, paint (100,50,80,20) with clip (10,0,30,20) draws the box (110,50,30,20) in the
     * caller's space. A null clip uses the whole element.
     */
    public static void paintBorder(Graphics2D g2d, Style style, Rectangle paintRectangle, Rectangle clipRectangle) {
        g2d.translate(paintRectangle.getX(), paintRectangle.getY());


        Rectangle realPaintRect = new Rectangle(0, 0, paintRectangle.width, paintRectangle.height);
        if (clipRectangle != null) {
            realPaintRect = realPaintRect.intersection(clipRectangle);
        }

        // The second translation moves the origin to the visible part's corner, so the side
        // drawing below can work from (0,0) just as the width and height overload does.
        g2d.translate(realPaintRect.getX(), realPaintRect.getY());

        // A null style is replaced only after the translations, which are undone at the end
        // regardless of the style.
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }

        // Half line sizes are computed the same way as in the width and height overload, so
        // corners overlap by the same amounts.
        int left = 0;
        int right = 0;
        if (style.getBorderLeft() != 0) {
            int borderLeftSize = GraphHelper.getLineStyleSize(style.getBorderLeft());
            left = borderLeftSize / 2;
        }
        if (style.getBorderRight() != 0) {
            int borderRightSize = GraphHelper.getLineStyleSize(style.getBorderRight());
            right = borderRightSize / 2;
        }
        int top = 0;
        int bottom = 0;
        if (style.getBorderTop() != 0) {
            int bSize = GraphHelper.getLineStyleSize(style.getBorderTop());
            top = bSize / 2;
        }
        if (style.getBorderBottom() != 0) {
            int bSize = GraphHelper.getLineStyleSize(style.getBorderBottom());
            bottom = bSize / 2;
        }


        if (style.getBorderTop() != 0) {
            g2d.setPaint(style.getBorderTopColor());
            GraphHelper.drawLine(g2d, 0 - left, 0d, realPaintRect.getWidth() + right, 0d, style.getBorderTop());
        }
        if (style.getBorderLeft() != 0) {
            g2d.setPaint(style.getBorderLeftColor());
            GraphHelper.drawLine(g2d, 0d, 0 - top, 0d, realPaintRect.getHeight() + bottom, style.getBorderLeft());
        }
        if (style.getBorderBottom() != 0) {
            g2d.setPaint(style.getBorderBottomColor());
            GraphHelper.drawLine(g2d, 0 - left, realPaintRect.getHeight(), realPaintRect.getWidth() + right, realPaintRect.getHeight(), style.getBorderBottom());
        }
        if (style.getBorderRight() != 0) {
            g2d.setPaint(style.getBorderRightColor());
            GraphHelper.drawLine(g2d, realPaintRect.getWidth(), 0 - top, realPaintRect.getWidth(), realPaintRect.getHeight() + bottom, style.getBorderRight());
        }

        // The translations are undone in the reverse order they were applied, leaving g2d's
        // transform as the caller passed it.
        g2d.translate(-realPaintRect.getX(), -realPaintRect.getY());
        g2d.translate((-1) * paintRectangle.getX(), (-1) * paintRectangle.getY());

    }

    /**
     * Converts a value to display text. A null value gives the empty string, no format gives
     * Utils.objectToString, and any formatting failure falls back to Utils.objectToString as well.
     */
    public static String valueToText(Object value, Format format) {
        Object valueToPaint = value;
        String text = null;

        if (value != null) {

            // A Formula is formatted through its result; when ReportHelper.isNull reports the
            // result as null, the formula's content string is returned at once without any
            // formatting.
            if (value instanceof Formula) {
                Formula formula = (Formula) value;
                if (ReportHelper.isNull(formula.getResult())) {
                    return formula.getContent();
                }
                valueToPaint = formula.getResult();
            }

            if (format != null) {
                // Date formats take Date values as they are; other values are parsed from their
                // toString form before being formatted.
                if (format instanceof DateFormat) {
                    if (valueToPaint instanceof Date) {
                        try {
                            text = format.format(valueToPaint);
                        } catch (Exception exp) {
                            text = Utils.objectToString(valueToPaint);
                        }
                    } else {
                        // The string is first parsed with FunctionHelper.Date_FORMAT and then, if
                        // that fails, with Date_FORMAT1; if both fail, the plain string is used.
                        try {
                            text = format.format(FunctionHelper.Date_FORMAT.parse(valueToPaint.toString()));
                        } catch (ParseException pe) {
                            try {
                                text = format.format(FunctionHelper.Date_FORMAT1.parse(valueToPaint.toString()));
                            } catch (ParseException pe1) {
                                text = Utils.objectToString(valueToPaint);
                            }
                        }
                    }
                } else if (format instanceof NumberFormat) {
                    // Number values are formatted via doubleValue, so every Number subtype goes
                    // through the same double overload of NumberFormat.
                    if (valueToPaint instanceof Number) {
                        try {
                            Number realNumber = (Number) valueToPaint;

                            double dou = realNumber.doubleValue();

                            text = ((NumberFormat) format).format(dou);
                        } catch (Exception exp) {
                            text = Utils.objectToString(valueToPaint);
                        }
                    } else {
                        // The plain string is assigned before parsing, so text that is not numeric
                        // keeps it because the empty catch leaves it unchanged; for example, 12.5
                        // is reformatted, while abc stays abc.
                        text = Utils.objectToString(valueToPaint);
                        try {
                            text = ((NumberFormat) format).format(Double.parseDouble(text));
                        } catch (Exception exp) {
                        }
                    }
                } else {
                    // Any other Format is applied to the raw value, with the plain string as the
                    // fallback if it throws.
                    try {
                        text = format.format(valueToPaint);
                    } catch (Exception exp) {
                        text = Utils.objectToString(valueToPaint);
                    }

                }
            } else {
                text = Utils.objectToString(valueToPaint);
            }
        } else {
            text = "";
        }

        return text;
    }
    /**
     * Only ASCII letters count, so accented, Cyrillic or CJK characters never join a word and
     * getLineTextList may break a line between any two of them.
     */
    public static boolean isLetter(char curChar) {
        if ((curChar >= 'A' && curChar <= 'Z') || (curChar >= 'a' && curChar <= 'z')) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Splits text into the lines that paintCellStyleString draws, measured with the style font.
     * Null or empty text gives an empty list, and a rotated style gives the whole text as a single
     * line. Both a real newline and the two-character sequence backslash followed by n force a
     * break.
     */
    public static List getLineTextList(String text, Style style, double paintWidth) {
        List lineTextList = new ArrayList();
        if (text == null || text.length() <= 0) {
            return lineTextList;
        }
        
        style = style == null ? Style.DEFAULT_STYLE : style;

        if (style.getRotation() != 0) {
            lineTextList.add(text);
            return lineTextList;
        }

        FRFont frFont = style.getFRFont();
        FontMetrics fontMetrics = GraphHelper.getFontMetrics(frFont);

        // Any non-zero text style skips width wrapping, so lines break only at the two break forms
        // and a lone backslash is kept. A final empty segment is dropped; for example, a,
        // backslash-n, b, newline gives [a, b].
        if (style.getTextStyle() != 0) {
        	
        	StringBuffer tmpTextBuf = new StringBuffer();
            
            for (int t = 0; t < text.length(); t++) {
                char tmpChar = text.charAt(t);
                
                if (tmpChar == '\\') {
                    if (t + 1 < text.length()
                            && text.charAt(t + 1) == 'n') {
                        t++;

                        lineTextList.add(tmpTextBuf.toString());
                        tmpTextBuf.delete(0, tmpTextBuf.length());
                    } else {
                        tmpTextBuf.append(tmpChar);
                    }
                } else if (tmpChar == '\n') {
                    lineTextList.add(tmpTextBuf.toString());
                    tmpTextBuf.delete(0, tmpTextBuf.length());
                } else {
                    tmpTextBuf.append(tmpChar);
                }
            }
            
            if (tmpTextBuf.length() > 0) {
                lineTextList.add(tmpTextBuf.toString());
                tmpTextBuf.delete(0, tmpTextBuf.length());
            }
				
			return lineTextList;
		}

        // The available width excludes the left and right padding; nothing here guards against it
        // being zero or negative.
        double width = paintWidth - style.getPaddingLeft() - style.getPaddingRight();
        StringBuffer lineTextBuf = new StringBuffer();
        int lineTextWidth = 0;
        StringBuffer wordBuf = new StringBuffer();
        int wordWidth = 0;
        // Consecutive ASCII letters build up one word in wordBuf, and any other character starts a
        // new one-character word. Before a word moves into the line, the line is flushed if line
        // plus word would exceed the width. For example, with width 30 and 10-pixel characters, ab
        // cd gives [ab followed by a space, cd].
        for (int t = 0; t < text.length(); t++) {
            if (t != 0 && PaintUtils.isLetter(text.charAt(t)) && PaintUtils.isLetter(text.charAt(t - 1))) {
                // A word that would grow past the whole width is cut here: the current line, if
                // any, and the partial word are each emitted as their own line, and the word
                // restarts with this letter.
                if (wordWidth + fontMetrics.charWidth(text.charAt(t)) > width) {
                    if (lineTextWidth > 0) {
                        lineTextList.add(lineTextBuf.toString());
                        lineTextBuf.delete(0, lineTextBuf.length());
                        lineTextWidth = 0;
                    }
                    lineTextList.add(wordBuf.toString());
                    wordBuf.delete(0, wordBuf.length());
                    wordWidth = 0;
                }
                wordBuf.append(text.charAt(t));
                wordWidth += fontMetrics.charWidth(text.charAt(t));
            } else {
                // At a break, the pending word either joins the line or, when the two together
                // overflow and the line is non-empty, becomes a line of its own. The break
                // character itself is never kept.
                if (text.charAt(t) == '\n') {
                    if (lineTextWidth + wordWidth > width && lineTextBuf.length() > 0) {
                        lineTextList.add(lineTextBuf.toString());
                        lineTextList.add(wordBuf.toString());
                    } else {
                        lineTextBuf.append(wordBuf);
                        lineTextList.add(lineTextBuf.toString());
                    }

                    lineTextBuf.delete(0, lineTextBuf.length());
                    lineTextWidth = 0;

                    wordBuf.delete(0, wordBuf.length());
                    wordWidth = 0;
                } else if (text.charAt(t) == '\\' && t + 1 < text.length() && text.charAt(t + 1) == 'n') {
                    t++;
                    if (lineTextWidth + wordWidth > width && lineTextBuf.length() > 0) {
                        lineTextList.add(lineTextBuf.toString());
                        lineTextList.add(wordBuf.toString());
                    } else {
                        lineTextBuf.append(wordBuf);
                        lineTextList.add(lineTextBuf.toString());
                    }

                    lineTextBuf.delete(0, lineTextBuf.length());
                    lineTextWidth = 0;

                    wordBuf.delete(0, wordBuf.length());
                    wordWidth = 0;
                } else {

                    // Two consecutive backslashes collapse to one: the first is skipped and the
                    // second becomes the one-character word.
                    if (text.charAt(t)== '\\' && t+1< text.length() && text.charAt(t+1)=='\\') t++;

                    if (lineTextWidth + wordWidth > width && lineTextBuf.length() > 0) {
                        lineTextList.add(lineTextBuf.toString());
                        lineTextBuf.delete(0, lineTextBuf.length());
                        lineTextWidth = 0;
                    }
                    // The previous word joins the line only now, after the overflow check, so a
                    // line can hold a word only when it fits beside the words already there.
                    lineTextBuf.append(wordBuf);
                    lineTextWidth += wordWidth;

                    wordBuf.delete(0, wordBuf.length());
                    wordWidth = 0;
                    wordBuf.append(text.charAt(t));
                    wordWidth = fontMetrics.charWidth(text.charAt(t));

                }
            }
        }
        // The final flush follows the same rule, so non-empty text always yields at least one
        // line; text ending in a newline yields an empty last line, for example a then newline
        // gives [a, empty].
        if (lineTextWidth + wordWidth > width && lineTextBuf.length() > 0) {
            lineTextList.add(lineTextBuf.toString());
            lineTextList.add(wordBuf.toString());
        } else {
            lineTextBuf.append(wordBuf);
            lineTextList.add(lineTextBuf.toString());
        }


        return lineTextList;
    }
    
    /**
     * For vertical text, lays characters out in columns that fit paintHeight, then transposes the
     * columns into horizontal rows so the row painter can draw them. Any other style is handed to
     * getLineTextList, with paintHeight used as the width.
     */
    public static List getLineTextList_Vertical(String text, Style style, double paintHeight) {
        if (style.getVerticalText() != 1) {
            return getLineTextList(text, style, paintHeight);
        }

        List lineTextList = new ArrayList();
        if (text == null || text.length() <= 0) {
            return lineTextList;
        }

        if (style == null) {
            style = Style.DEFAULT_STYLE;
            return getLineTextList(text, style, paintHeight);
        }

        if (style.getRotation() != 0) {
            lineTextList.add(text);
            return lineTextList;
        }

        // Holds one string per column; maxVerticalTextLength records the longest column seen and
        // sets how many rows the transposition produces.
        List verticalTextList = new ArrayList();
        int maxVerticalTextLength = 0;

        FRFont frFont = style.getFRFont();
        FontMetrics cellFM = GraphHelper.getFontMetrics(frFont);

        // Each character adds one font line height to the column, whatever its own glyph height
        // is.
        int eachHeight = cellFM.getHeight();
        int textStyle = style.getTextStyle();

        // Text style 0 wraps columns by height against paintHeight minus the left and right
        // padding. Leading spaces are kept until the first non-space character, and every later
        // space is dropped.
        if (textStyle == 0) {
            double defaultCellHeight = paintHeight - style.getPaddingLeft() - style.getPaddingRight();
            boolean isStartWithSpace = true;
            int tmpVerticalTextLength = 0;

            int verticalTextHeight = 0;
            StringBuffer verticalTextBuf = new StringBuffer();
            for (int t = 0; t < text.length(); t++) {
                char tmpChar = text.charAt(t);
                if (tmpChar == ' ' && !isStartWithSpace) {
                    continue;
                } else if (tmpChar == '\n') {
                    verticalTextList.add(verticalTextBuf.toString());
                    verticalTextBuf.delete(0, verticalTextBuf.length());
                    verticalTextHeight = 0;
                    tmpVerticalTextLength = 0;
                } else {
                    if (tmpChar != ' ') {
                        isStartWithSpace = false;
                    }

                    // Backslash followed by n ends the column exactly as a newline does, while a
                    // lone backslash is kept as an ordinary character.
                    if (tmpChar == '\\') {
                        if (t + 1 < text.length() && text.charAt(t + 1) == 'n') {
                            t++;

                            verticalTextList.add(verticalTextBuf.toString());
                            verticalTextBuf.delete(0, verticalTextBuf.length());
                            verticalTextHeight = 0;
                            tmpVerticalTextLength++;
                            maxVerticalTextLength = Math.max(maxVerticalTextLength, tmpVerticalTextLength);
                            tmpVerticalTextLength = 0;
                            continue;
                        } else {
                            verticalTextBuf.append(tmpChar);
                            verticalTextHeight += eachHeight;
                            tmpVerticalTextLength++;
                            maxVerticalTextLength = Math.max(maxVerticalTextLength, tmpVerticalTextLength);
                        }
                    } else {
                        verticalTextBuf.append(tmpChar);
                        verticalTextHeight += eachHeight;
                        tmpVerticalTextLength++;
                        maxVerticalTextLength = Math.max(maxVerticalTextLength, tmpVerticalTextLength);
                    }


                    // When a column overflows, its last character moves to start the next column.
                    // For example, with line height 10 and available height 25, abcd gives the
                    // columns ab and cd.
                    if (verticalTextHeight > defaultCellHeight) {
                        verticalTextList.add(verticalTextBuf.substring(0, verticalTextBuf.length() - 1));
                        verticalTextBuf.delete(0, verticalTextBuf.length() - 1);
                        verticalTextHeight = eachHeight;

                        maxVerticalTextLength = Math.max(maxVerticalTextLength, tmpVerticalTextLength - 1);
                        tmpVerticalTextLength = 1;
                    }
                }
            }
            // The last column is always added, even when it is empty.
            verticalTextList.add(verticalTextBuf.toString());
        } else {
        	// Other text styles place every kept character in one column, dropping newlines and
        	// backslash-n pairs without breaking, so the row count equals the number of kept
        	// characters.
        	StringBuffer verticalTextBuf = new StringBuffer();
            for (int t = 0; t < text.length(); t++) {
                if (t < text.length()) {
                    char tmpChar = text.charAt(t);
                    if (tmpChar != '\n') {
                        if (tmpChar == '\\') {
                            if (t + 1 < text.length()
                                    && text.charAt(t + 1) == 'n') {
                                t++;
                            } else {
                                verticalTextBuf.append(tmpChar);
                                maxVerticalTextLength++;
                            }
                        } else {
                            verticalTextBuf.append(tmpChar);
                            maxVerticalTextLength++;
                        }
                    }
                }
            }
            verticalTextList.add(verticalTextBuf.toString());
            verticalTextBuf.delete(0, verticalTextBuf.length());
        }

        // Row i takes the i-th character of each column; text direction 1 reads the columns first
        // to last, and any other direction last to first. For example, the columns ab and cd give
        // the rows ca and db in reverse order.
        for (int i = 0; i < maxVerticalTextLength; i++) {
        	StringBuffer lineTextBuf = new StringBuffer();
            if (style.getTextDirection() == 1) {
                for (int vc = 0; vc < verticalTextList.size(); vc++) {
                    if (((String) verticalTextList.get(vc)).length() > i) {
                        char tmpChar = ((String) verticalTextList.get(vc)).charAt(i);
                        lineTextBuf.append(tmpChar);
                        // A character whose measured width is exactly 6 gets one space after it,
                        // and a column too short for this row adds two spaces so that later
                        // columns stay in place.
                        if (cellFM.charWidth(tmpChar) == 6) {
                            lineTextBuf.append(' ');
                        }
                    } else {
                        lineTextBuf.append(' ');
                        lineTextBuf.append(' ');
                    }
                }
            } else {
                for (int vc = verticalTextList.size() - 1; vc >= 0; vc--) {
                    if (((String) verticalTextList.get(vc)).length() > i) {
                        char tmpChar = ((String) verticalTextList.get(vc)).charAt(i);
                        lineTextBuf.append(tmpChar);
                        if (cellFM.charWidth(tmpChar) == 6) {
                            lineTextBuf.append(' ');
                        }
                    } else {
                        lineTextBuf.append(' ');
                        lineTextBuf.append(' ');
                    }
                }
            }
            lineTextList.add(lineTextBuf.toString());
        }

        return lineTextList;
    }
    
    /**
     * Estimates width as the formatted value's string width in the cell font plus 4; the height
     * argument is not read. A null cell gives 0, and padding, wrapping and rotation are not taken
     * into account.
     */
    public static double getPreferredWidth(CellElement cell,int height){
        if(cell == null){
            return 0;
        }
        Object value = cell.getValue();
        if (value instanceof Formula) {
            value = ((Formula) value).getResult();
        }
        Style style = cell.getStyle();
        String text = PaintUtils.valueToText(value, style.getFormat());
        FRFont frFont = style.getFRFont();
        FontMetrics cellFM = GraphHelper.getFontMetrics(frFont);
        double preferredWidth = cellFM.stringWidth(text) + 4;
        return preferredWidth;
    }
    
    /**
     * Unwraps a Formula, using empty text when its result is null, formats the value with the cell
     * style, and measures it with the overload below.
     */
    public static int analyzeCellElementPreferredHeight(CellElement cellElement, int paintWidth) {

        Object value = cellElement.getValue();
        Style style = cellElement.getStyle();
        if (value instanceof Formula) {
            if (((Formula) value).getResult() != null) {
                value = ((Formula) value).getResult();
            } else {
                value = "";
            }
        }

        String text = valueToText(value, style.getFormat());
        return analyzeCellElementPreferredHeight(text, style, paintWidth);
    }
    
    /**
     * Rotated text returns the height of the rotated string's bounding box under the default
     * render context. Otherwise the height is the number of lines from getLineTextList times the
     * font line height, so 3 lines at height 14 give 42; empty text gives 0, and spacing is not
     * included, unlike paintCellStyleString.
     */
    public static int analyzeCellElementPreferredHeight(String text, Style style, int paintWidth) {
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }

        if (text != null && text.length() > 0) {
            if (style.getRotation() != 0) {
                return (int) GraphHelper.stringDimension(text, style.getFRFont(), -style.getRotation(), BaseCoreConstants.DEFAULT_FRC).getHeight();
            }

            List lineTextList = PaintUtils.getLineTextList(text, style, paintWidth);
            FRFont frFont = style.getFRFont();
            FontMetrics cellFM = GraphHelper.getFontMetrics(frFont);
            double textHeight = cellFM.getHeight();
            return (int) textHeight * lineTextList.size();
        }

        return 0;
    }
    
    /**
     * Computes, without drawing, the style that paintCellStyleString ends up with. Text style 2
     * resizes the font until the widest line fits the padded width, and text style 3 resizes it
     * until the re-wrapped lines fit the height. Size changes in steps of 1 within 1 to 100, and
     * reaching a bound returns the input style; other text styles come back unchanged.
     */
    public static Style modCellStyleString(int width, int height, String text, Style style) {
        List lineTextList;
        if (style.getVerticalText() == 1) {
            lineTextList = getLineTextList_Vertical(text, style, height);
        } else {
            lineTextList = getLineTextList(text, style, width);
        }

        if (style.getTextStyle() == 2) {
            FRFont newFRFont = style.getFRFont();

            // The widest line is found once at the starting size, and only that sample line is
            // measured again while resizing.
            int maxTextWidth = 0;
            String examle_text = "";
            for (int i = 0; i < lineTextList.size(); i++) {
                if (GraphHelper.getFontMetrics(newFRFont).stringWidth((String) lineTextList.get(i)) > maxTextWidth) {
                    examle_text = (String) lineTextList.get(i);
                    maxTextWidth = GraphHelper.getFontMetrics(newFRFont).stringWidth((String) lineTextList.get(i));
                }
            }

            if (maxTextWidth > 0) {
                // Shrinks one size at a time until the sample fits; for example, a 130-pixel
                // sample in a 100-pixel padded width keeps stepping down until it measures 100 or
                // less.
                if (maxTextWidth > width - style.getPaddingLeft() - style.getPaddingRight()) {
                    do {
                        if (newFRFont.getSize() <= 1) {
                            return style;
                        }
                        newFRFont = newFRFont.applySize(newFRFont.getSize() - 1);
                        maxTextWidth = GraphHelper.getFontMetrics(newFRFont).stringWidth(
                                examle_text);
                    } while (maxTextWidth
                            > width - style.getPaddingLeft() - style.getPaddingRight());

                    style = style.deriveFRFont(newFRFont);
                } else {
                    if (maxTextWidth < width - style.getPaddingLeft() - style.getPaddingRight()) {
                        // Grows while the sample still fits and then steps back one size, leaving
                        // the largest size whose sample fits the padded width.
                        do {
                            if (newFRFont.getSize() >= 100) {
                                return style;
                            }
                            newFRFont = newFRFont.applySize(
                                    newFRFont.getSize() + 1);
                            maxTextWidth = GraphHelper.getFontMetrics(newFRFont).stringWidth(
                                    examle_text);
                        } while (maxTextWidth <= width - style.getPaddingLeft() - style.getPaddingRight());
                        newFRFont = newFRFont.applySize(newFRFont.getSize() - 1);
                        maxTextWidth = GraphHelper.getFontMetrics(newFRFont).stringWidth(
                                examle_text);

                        style = style.deriveFRFont(newFRFont);
                    }
                }
            }
        } else if (style.getTextStyle() == 3) {
            // Each line is re-wrapped by getLineTextList using a style derived from the default
            // style, carrying only the candidate font and text style 0, so the real style's
            // padding is not applied when wrapping.
            FRFont newFRFont = style.getFRFont();
            List newLineTextList = new ArrayList();
            Style tmpStyle = Style.DEFAULT_STYLE;
            tmpStyle = tmpStyle.deriveTextStyle(0);

            int newTextHeight = GraphHelper.getFontMetrics(newFRFont).getHeight();
            for (int i = 0; i < lineTextList.size(); i++) {
                tmpStyle = tmpStyle.deriveFRFont(newFRFont);
                List tmpLineTextList = PaintUtils.getLineTextList((String) lineTextList.get(i), tmpStyle, width);
                for (int j = 0; j < tmpLineTextList.size(); j++) {
                    newLineTextList.add((String) tmpLineTextList.get(j));
                }
            }

            // The fit test is the number of wrapped lines times the font line height against the
            // full height, with no padding or spacing.
            if (newLineTextList.size() * newTextHeight > height) {
                do {
                    if (newFRFont.getSize() <= 1) {
                        return style;
                    }
                    newFRFont = newFRFont.applySize(newFRFont.getSize() - 1);

                    newLineTextList.clear();
                    for (int i = 0; i < lineTextList.size(); i++) {
                        tmpStyle = tmpStyle.deriveFRFont(newFRFont);
                        List tmpLineTextList = PaintUtils.getLineTextList((String) lineTextList.get(i), tmpStyle, width);
                        for (int j = 0; j < tmpLineTextList.size(); j++) {
                            newLineTextList.add((String) tmpLineTextList.get(j));
                        }
                    }

                    newTextHeight = GraphHelper.getFontMetrics(newFRFont).getHeight();
                } while (newLineTextList.size() * newTextHeight > height);

                style = style.deriveFRFont(newFRFont);
            } else {
                if (newLineTextList.size() * newTextHeight < height) {
                    do {
                        if (newFRFont.getSize() >= 100) {
                            return style;
                        }
                        newFRFont = newFRFont.applySize(newFRFont.getSize() + 1);

                        newLineTextList.clear();
                        for (int i = 0; i < lineTextList.size(); i++) {
                            tmpStyle = tmpStyle.deriveFRFont(newFRFont);
                            List tmpLineTextList = PaintUtils.getLineTextList((String) lineTextList.get(i), tmpStyle, width);
                            for (int j = 0; j < tmpLineTextList.size(); j++) {
                                newLineTextList.add((String) tmpLineTextList.get(j));
                            }
                        }

                        newTextHeight = GraphHelper.getFontMetrics(newFRFont).getHeight();
                    } while (newLineTextList.size() * newTextHeight <= height);
                    // Steps back from the first size that overflowed to the last size that fit.
                    newFRFont = newFRFont.applySize(newFRFont.getSize() - 1);

                    style = style.deriveFRFont(newFRFont);

                    newLineTextList.clear();
                    for (int i = 0; i < lineTextList.size(); i++) {
                        tmpStyle = tmpStyle.deriveFRFont(newFRFont);
                        List tmpLineTextList = PaintUtils.getLineTextList((String) lineTextList.get(i), tmpStyle, width);
                        for (int j = 0; j < tmpLineTextList.size(); j++) {
                            newLineTextList.add((String) tmpLineTextList.get(j));
                        }
                    }

                    newTextHeight = GraphHelper.getFontMetrics(newFRFont).getHeight();
                }
            }
        }
        
        return style;
    }
    /**
     * Draws text in the box (0,0,width,height) and returns the style actually used, which differs
     * from the input only when text style 2 or 3 resized the font. Null text returns the style as
     * given, and a null style is replaced by the default style. The style font and foreground stay
     * set on g2d afterwards.
     */
    public static Style paintCellStyleString(Graphics2D g2d, int width, int height, String text, Style style) {
        if (text == null || text.length() < 0) {
            return style;
        }

        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }

        FontRenderContext fontRenderContext = g2d.getFontRenderContext();

        FRFont frFont = style.getFRFont();
        // Only Locale.ENGLISH itself matches, since Locale.equals also compares country and
        // variant. Text that starts with an arrow is then drawn in the logical Dialog font,
        // keeping the original style and size.
        Locale locale = FRContext.getLocale();
        if (Locale.ENGLISH.equals(locale) && (text.startsWith("↓") || text.startsWith("→"))) {
            frFont = FRFont.getInstance("Dialog", frFont.getStyle(), frFont.getSize());
        }

        // Font and paint are set only when they differ from g2d's current values.
        if (!ComparatorUtils.equals(frFont, g2d.getFont())) {
            g2d.setFont(frFont);
        }

        Color foreground = frFont.getForeground();
        if (!ComparatorUtils.equals(foreground, g2d.getPaint())) {
            g2d.setPaint(foreground);
        }

        // Read after setFont, so these metrics belong to the font chosen above.
        FontMetrics cellFM = g2d.getFontMetrics();
        int horizontalAlignment = style.getHorizontalAlignment();

        // Rotated horizontal text is drawn as one string centred in the box. Alignment moves the
        // centre only when the rotated bounding box is smaller than the box: 2 puts it half a box
        // width from the left, and 4 from the right less left padding times cos. For example,
        // width 100, box width 40, padding 2 and rotation 90 give x=80.
        if (style.getRotation() != 0 && style.getVerticalText() == 0) {
            Map attributeMap = PaintUtils.createFontAttributeMap(frFont);
            AffineTransform trans = new AffineTransform();
            trans.rotate(-Math.toRadians(style.getRotation()));
            attributeMap.put(TextAttribute.TRANSFORM, new TransformAttribute(trans));
            
            double textX = ((double)width) / 2;
            double textY = ((double)height) / 2;
            
            Dimension2D textDimension = GraphHelper.stringDimension(text, style.getFRFont(), -style.getRotation(), fontRenderContext);
            if (textDimension.getWidth() < width) {
                if (horizontalAlignment == 2) {
                    textX =  textDimension.getWidth() / 2;
                } else if (horizontalAlignment == 4) {
                    textX = width - textDimension.getWidth() / 2 - style.getPaddingLeft() * Math.cos(Math.toRadians(style.getRotation()));
                }
            }

            // Vertical alignment 1 and 3 work the same way against the top and bottom edges, using
            // sin of the rotation for the padding offset.
            if (textDimension.getHeight() < height) {
                if (style.getVerticalAlignment() == 1) {
                    textY =  textDimension.getHeight() / 2;
                } else if (style.getVerticalAlignment() == 3) {
                    textY = height - textDimension.getHeight() / 2 - style.getPaddingLeft() * Math.sin(Math.toRadians(style.getRotation()));
                }
            }

            GraphHelper.drawRotatedString(g2d, text,  textX, textY, -style.getRotation());
        } else {
        	// Vertical text goes through the column transposition and everything else through
        	// width wrapping; both return the rows drawn below.
        	List lineTextList;
        	if (style.getVerticalText() == 1) {
        		lineTextList = getLineTextList_Vertical(text, style, height);
            } else {
                lineTextList = getLineTextList(text, style, width);
            }
        	
            // Nothing is drawn for a non-positive width or an empty line list, and the style is
            // returned as given.
            if (width <= 0 || lineTextList.size() == 0) {
                return style;
            }
            
            int textAscent = cellFM.getAscent();
            int textHeight = cellFM.getHeight();

            int textY = 0;
            // The total height adds spacing before and after plus one line spacing per line. For
            // example, 3 lines of height 14 with spacing 2, 2 and 1 give 42+4+3=49.
            int textAllHeight = textHeight * lineTextList.size();
            
            int spacingBefore = style.getSpacingBefore();
            int spacingAfter = style.getSpacingAfter();
            int lineSpacing = style.getLineSpacing();
            textAllHeight += (spacingBefore + spacingAfter + lineSpacing * lineTextList.size());
            // Alignment 0 centres only when the text fits, so with height 60 and total 49 the top
            // is 5; alignment 3 aligns to the bottom and can go negative, pushing the first lines
            // above the box, while alignment 1 and other values start at the top.
            if (style.getVerticalAlignment() != 1) {
                if (style.getVerticalAlignment() == 0) {
                    if (height > textAllHeight) {
                        textY = (height - textAllHeight) / 2;
                    }
                }
                else if (style.getVerticalAlignment() == 3) {
                    textY = height - textAllHeight;
                }
            }
            // textY is a baseline, so the ascent is added; the first line also gets spacing before
            // and one line spacing.
            textY += textAscent;
            textY +=  spacingBefore + lineSpacing;

            // Text style 2 fits the font so the widest line matches the padded width, as
            // modCellStyleString does, then draws the lines at that size. The lines are not
            // re-wrapped at the new size.
            if (style.getTextStyle() == 2) {
                FRFont newFRFont = frFont;
                // This is the font set on g2d above, and it is restored once the lines are drawn.
                Font oldFRFont = (Font)g2d.getFont();
                int maxTextWidth = 0;
                String examle_text = "";
                for (int i = 0; i < lineTextList.size(); i++) {
                    // The widest line is chosen with the metrics of the starting font.
                    if (cellFM.stringWidth((String) lineTextList.get(i)) > maxTextWidth) {
                        examle_text = (String) lineTextList.get(i);
                        maxTextWidth = cellFM.stringWidth((String) lineTextList.get(i));
                    }
                }

                // reaching the font size limit leaves style and font unchanged
                fitWidth:
                if (maxTextWidth > 0) {
                    if (maxTextWidth > width - style.getPaddingLeft() - style.getPaddingRight()) {
                        do {
                            if (newFRFont.getSize() <= 1) {
                                break fitWidth;
                            }
                            newFRFont = newFRFont.applySize(newFRFont.getSize() - 1);
                            maxTextWidth = GraphHelper.getFontMetrics(newFRFont).stringWidth(
                                    examle_text);
                        } while (maxTextWidth
                                > width - style.getPaddingLeft() - style.getPaddingRight());
                        style = style.deriveFRFont(newFRFont);
                        if (!ComparatorUtils.equals(newFRFont, g2d.getFont())) {
                            g2d.setFont(newFRFont);
                        }
                    } else {
                        if (maxTextWidth < width - style.getPaddingLeft() - style.getPaddingRight()) {
                            do {
                                if (newFRFont.getSize() >= 100) {
                                    break fitWidth;
                                }
                                newFRFont = newFRFont.applySize(
                                        newFRFont.getSize() + 1);
                                maxTextWidth = GraphHelper.getFontMetrics(newFRFont).stringWidth(
                                        examle_text);
                            } while (maxTextWidth <= width - style.getPaddingLeft() - style.getPaddingRight());
                            newFRFont = newFRFont.applySize(newFRFont.getSize() - 1);
                            maxTextWidth = GraphHelper.getFontMetrics(newFRFont).stringWidth(
                                    examle_text);

                            style = style.deriveFRFont(newFRFont);
                            if (!ComparatorUtils.equals(newFRFont, g2d.getFont())) {
                                g2d.setFont(newFRFont);
                            }
                        }
                    }
                }
                
                // For alignments 1, 0 and 3 the top is recomputed from the new line height,
                // without the spacing before and after used earlier.
                int newTextHeight = g2d.getFontMetrics(newFRFont).getHeight();
                if (style.getVerticalAlignment() == 1) {
                    textY = 0;
                } else if (style.getVerticalAlignment() == 0) {
                    if (height > newTextHeight * lineTextList.size()) {
                        textY = (height - newTextHeight * lineTextList.size()) / 2;
                    } else {
                    	textY = 0;
                    }
                } else if (style.getVerticalAlignment() == 3) {
                    textY = height - newTextHeight * lineTextList.size();
                }
                textY += g2d.getFontMetrics().getAscent();
                for (int i = 0; i < lineTextList.size(); i++) {
                    // Alignment 2 and any unlisted value start at the left padding. Alignment 0
                    // centres within width minus right padding, so width 100, right padding 2 and
                    // a 40-pixel line give (100-40-2)/2=29, and alignment 4 ends the line at the
                    // right padding.
                    double textX = style.getPaddingLeft();
                    int textWidth = g2d.getFontMetrics().stringWidth((String) lineTextList.get(i));
                    if (horizontalAlignment != 2) {
                        if (horizontalAlignment == 0) {
                            textX = ((width - textWidth - style.getPaddingRight()) / 2.0);
                        } else if (horizontalAlignment == 4) {
                            textX = width - style.getPaddingRight() - textWidth;
                        }
                    }
                    
                    // Alignment 6 spreads characters so the first starts at the left padding and
                    // the last ends at the right padding; the gap uses integer division. For
                    // example, width 100, paddings 2 and 2, abcd with a last character 8 wide:
                    // 88/3=29, so x is 2, 31, 60, 89.
                    if (horizontalAlignment == 6) {
                        String lineText = (String) lineTextList.get(i);
                        double charSpace = lineText.length() < 2 ? 0 : (width  - style.getPaddingLeft() - style.getPaddingRight() - g2d.getFontMetrics().charWidth(lineText.charAt(lineText.length() - 1))) / (lineText.length() - 1);
                        for (int charIndex = 0; charIndex < lineText.length(); charIndex++) {
                            char tmpChar = lineText.charAt(charIndex);
                            String tmpString = new String(new StringBuffer().append(tmpChar));
                            double charX = style.getPaddingLeft() + charIndex * charSpace;

                            GraphHelper.drawString(g2d, tmpString, charX, textY);
                        }
                    } else {
                        GraphHelper.drawString(g2d, (String) lineTextList.get(i), textX, textY);
                    }
                    // Each following baseline moves down by the new line height plus the line
                    // spacing.
                    textY += newTextHeight;
                    textY += lineSpacing;
                }
                
                g2d.setFont(oldFRFont);
            } else if (style.getTextStyle() == 3) {
                FRFont newFRFont = frFont;
                
                Font oldFRFont = (Font)g2d.getFont();
                g2d.setFont(newFRFont);
                
                List newLineTextList = new ArrayList();
                Style tmpStyle = Style.DEFAULT_STYLE;
                tmpStyle = tmpStyle.deriveTextStyle(0);

                // The search starts from the line height of the font chosen above.
                int newTextHeight = textHeight;
                for (int i = 0; i < lineTextList.size(); i++) {
                    tmpStyle = tmpStyle.deriveFRFont(newFRFont);
                    List tmpLineTextList = PaintUtils.getLineTextList((String) lineTextList.get(i), tmpStyle, width);
                    for (int j = 0; j < tmpLineTextList.size(); j++) {
                        newLineTextList.add((String) tmpLineTextList.get(j));
                    }
                }

                // reaching the font size limit leaves style unchanged
                fitHeight:
                if (newLineTextList.size() * newTextHeight > height) {
                    do {
                        if (newFRFont.getSize() <= 1) {
                            break fitHeight;
                        }
                        newFRFont = newFRFont.applySize(newFRFont.getSize() - 1);

                        newLineTextList.clear();
                        for (int i = 0; i < lineTextList.size(); i++) {
                            tmpStyle = tmpStyle.deriveFRFont(newFRFont);
                            List tmpLineTextList = PaintUtils.getLineTextList((String) lineTextList.get(i), tmpStyle, width);
                            for (int j = 0; j < tmpLineTextList.size(); j++) {
                                newLineTextList.add((String) tmpLineTextList.get(j));
                            }
                        }
                        
                        // The font is set on g2d at each step, so the metrics read later belong to
                        // the latest candidate; if the loop stops at a bound, g2d keeps that last
                        // candidate even though the style is unchanged.
                        g2d.setFont(newFRFont);
                        newTextHeight = g2d.getFontMetrics(newFRFont).getHeight();
                    } while (newLineTextList.size() * newTextHeight > height);

                    style = style.deriveFRFont(newFRFont);
                } else {
                    if (newLineTextList.size() * newTextHeight < height) {
                        do {
                            if (newFRFont.getSize() >= 100) {
                                break fitHeight;
                            }
                            newFRFont = newFRFont.applySize(newFRFont.getSize() + 1);

                            newLineTextList.clear();
                            for (int i = 0; i < lineTextList.size(); i++) {
                                tmpStyle = tmpStyle.deriveFRFont(newFRFont);
                                List tmpLineTextList = PaintUtils.getLineTextList((String) lineTextList.get(i), tmpStyle, width);
                                for (int j = 0; j < tmpLineTextList.size(); j++) {
                                    newLineTextList.add((String) tmpLineTextList.get(j));
                                }
                            }

                            g2d.setFont(newFRFont);                            
                            newTextHeight = g2d.getFontMetrics(newFRFont).getHeight();
                        } while (newLineTextList.size() * newTextHeight <= height);
                        // After stepping back to the last size that fit, the lines and line height
                        // are recomputed, because the drawing below uses them.
                        newFRFont = newFRFont.applySize(newFRFont.getSize() - 1);

                        style = style.deriveFRFont(newFRFont);

                        newLineTextList.clear();
                        for (int i = 0; i < lineTextList.size(); i++) {
                            tmpStyle = tmpStyle.deriveFRFont(newFRFont);
                            List tmpLineTextList = PaintUtils.getLineTextList((String) lineTextList.get(i), tmpStyle, width);
                            for (int j = 0; j < tmpLineTextList.size(); j++) {
                                newLineTextList.add((String) tmpLineTextList.get(j));
                            }
                        }
                        g2d.setFont(newFRFont);
                        newTextHeight = g2d.getFontMetrics(newFRFont).getHeight();
                    }
                }

                // Vertical placement uses the count of re-wrapped lines and ignores the spacing
                // before and after.
                if (style.getVerticalAlignment() == 1) {
                    textY = 0;
                } else if (style.getVerticalAlignment() == 0) {
                    if (height > newTextHeight * newLineTextList.size()) {
                        textY = (height - newTextHeight * newLineTextList.size()) / 2;
                    } else {
                        textY = 0;
                    }
                    
                } else if (style.getVerticalAlignment() == 3) {
                    textY = height - newTextHeight * newLineTextList.size();
                }
                textY += g2d.getFontMetrics().getAscent();
                
                
                for (int i = 0; i < newLineTextList.size(); i++) {
                    double textX = style.getPaddingLeft();
                    int textWidth = g2d.getFontMetrics().stringWidth((String) newLineTextList.get(i));
                    if (horizontalAlignment != 2) {
                        if (horizontalAlignment == 0) {
                            textX = ((width - textWidth - style.getPaddingRight()) / 2.0);
                        } else if (horizontalAlignment == 4) {
                            textX = width - style.getPaddingRight() - textWidth;
                        }
                    }
                    
                    if (horizontalAlignment == 6) {
                        String lineText = (String) newLineTextList.get(i);
                        double charSpace = lineText.length() < 2 ? 0 : (width  - style.getPaddingLeft() - style.getPaddingRight() - g2d.getFontMetrics().charWidth(lineText.charAt(lineText.length() - 1))) / (lineText.length() - 1);
                        for (int charIndex = 0; charIndex < lineText.length(); charIndex++) {
                            char tmpChar = lineText.charAt(charIndex);
                            String tmpString = new String(new StringBuffer().append(tmpChar));
                            double charX = style.getPaddingLeft() + charIndex * charSpace;

                            GraphHelper.drawString(g2d, tmpString, charX, textY);
                        }
                    } else {
                        GraphHelper.drawString(g2d, (String) newLineTextList.get(i), textX, textY);
                    }
                    textY += newTextHeight;
                    textY += lineSpacing;
                }
                
                // Restores the font found when this branch started, which is the style font set
                // near the top of the method.
                g2d.setFont(oldFRFont);
            } else {
                // Other text styles draw the rows as wrapped, using the metrics and line height of
                // the style font.
                for (int i = 0; i < lineTextList.size(); i++) {
                    String paint_str = (String) lineTextList.get(i);
                    int textWidth = cellFM.stringWidth(paint_str);

                    // Marks a row wider than the padded width; only alignment 6 with text style 1
                    // acts on it.
                    boolean textLonger = false;
                    if (textWidth > width - style.getPaddingLeft() - style.getPaddingRight()) {
                        textLonger = true;
                    }
                    
                    int textX = style.getPaddingLeft();
                    if (horizontalAlignment != 2) {
                        if (horizontalAlignment == 0) {
                            // Centring here uses integer division on the full width and ignores
                            // both paddings.
                            textX = (width - textWidth) / 2;
                        } else if (horizontalAlignment == 4) {
                            textX = width - style.getPaddingRight() - textWidth;
                            
                            // When FRCoreContext.TMAP maps the current thread to TRUE and the font
                            // name matches the one compared here, right-aligned text moves left
                            // one pixel per three characters, so 10 characters shift it by 3.
                            if(Boolean.TRUE == FRCoreContext.TMAP.get(Thread.currentThread())){	
                				if(ComparatorUtils.equals(frFont.getFontName(),"Tahoma")){
                					textX -= paint_str.length() / 3;
                				}
                            }
                        }
                    }

                    // Characters are spread with text style 0, or with text style 1 when the row
                    // fits. With text style 1 only the first row is drawn, and rows from explicit
                    // breaks are skipped.
                    if ( (horizontalAlignment == 6 && style.getTextStyle() == 0)
                          || (horizontalAlignment == 6 && style.getTextStyle() == 1
                            && !textLonger) ){
                        String lineText = paint_str;
                        double charSpace = lineText.length() < 2 ? 0 : (width  - style.getPaddingLeft() - style.getPaddingRight() - cellFM.charWidth(lineText.charAt(lineText.length() - 1))) / (lineText.length() - 1);
                        for (int charIndex = 0; charIndex < lineText.length(); charIndex++) {
                            char tmpChar = lineText.charAt(charIndex);
                            String tmpString = new String(new StringBuffer().append(tmpChar));
                            double charX = style.getPaddingLeft() + charIndex * charSpace;
                            if (style.getTextStyle() != 1 || i == 0) {
                            	GraphHelper.drawString(g2d, tmpString, charX, textY);
                            }
                        }
                    } else if (horizontalAlignment == 6 && style.getTextStyle() == 1
                            && textLonger){
                        String lineText = paint_str;
                        StringBuffer strBuff = new StringBuffer();
                        for (int charIndex = 0; charIndex < lineText.length(); charIndex++) {
                            strBuff.append(lineText.charAt(charIndex));
                            int buffWidth = cellFM.stringWidth(new String(strBuff));
                            if (buffWidth > width) {
                                char[] tmpChars = new char[charIndex];
                                strBuff.getChars(0, charIndex, tmpChars, 0);
                                
                                GraphHelper.drawString(g2d, new String(tmpChars), textX, textY);
                                break;
                            }
                        }
                    } else {
                    	GraphHelper.drawString(g2d, paint_str, textX, textY);
                    }
                    // Each following baseline moves down by the style font's line height plus the
                    // line spacing.
                    textY += textHeight;
                    textY += lineSpacing;
                }
            }
        }
        
        return style;
    }
    
    /**
     * Returns the attribute map cached for this font, built from Font.getAttributes on first use.
     * Lookups use Font equality, so equal fonts share one map. The cached instance itself is
     * returned, so a strikethrough flag set here, or any entry a caller adds, stays in the cache.
     */
    public static Map createFontAttributeMap(Font font){
        Map returnFontAttributeMap = (Map)fontAttributeMapCache.get(font);
        if(returnFontAttributeMap == null){
            returnFontAttributeMap = font.getAttributes();
            fontAttributeMapCache.put(font,returnFontAttributeMap);
        }
        if(font instanceof FRFont) {
        		FRFont frFont = (FRFont)font;
        		if(frFont.isStrikethrough()) {
        			returnFontAttributeMap.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
        		}
        }
        return returnFontAttributeMap;
    }
    /**
     * Builds a barcode for the text. If its attributes reject the text, it retries with default
     * attributes and no text, and only if that also fails does it log a warning and draw nothing.
     * The style font and foreground are applied, and the background color is applied only for a
     * plain color background.
     */
    public static void paintBarcode(Graphics2D g2d, int width, int height, String text,
            Style style, BarcodeAttr barcodeAttr) {
        BarcodeImpl barcodeImpl;
        try {
            barcodeImpl = BarCodeUtils.getBarcodeImpl(barcodeAttr, text);
        } catch (BarcodeException exp) {
            try {
                barcodeImpl = BarCodeUtils.getBarcodeImpl(new BarcodeAttr(), null);
            } catch (BarcodeException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                return;
            }
        }

        if (style.getFRFont() != null) {
            barcodeImpl.setFont(style.getFRFont());
            barcodeImpl.setForeground(style.getFRFont().getForeground());
        }

        Background background = style.getBackground();
        if (background != null) {
            if (background instanceof ColorBackground) {
                barcodeImpl.setBackground(((ColorBackground) background).getColor());
            }
        }

        // Centres the barcode in the box; for example, width 200 and a barcode 120 wide give x=40,
        // and a barcode wider than the box gets a negative offset, overhanging both sides equally.
        int pointX = (width - barcodeImpl.getWidth())/2;
        int pointY = (height - barcodeImpl.getHeight())/2;
        barcodeImpl.draw(g2d, pointX, pointY);
    }
}
