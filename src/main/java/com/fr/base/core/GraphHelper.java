/*
 * Java2D drawing helpers for report rendering. Numeric line styles become Strokes; strings are
 * drawn at a baseline, centred and rotated, or wrapped; images are laid out inside a clipped cell;
 * pages are collected into a Book and sent to a printer. Methods that take a Graphics cast it to
 * Graphics2D, so callers must pass a Java2D context. Drawing by line style saves and restores the
 * caller's Stroke, and image painting works on a copy of the Graphics, so neither leaves changed
 * state behind. Two static helpers are shared across threads: a measuring Graphics created on
 * first use under the class lock, and a Canvas that only serves as the MediaTracker's component.
 */
package com.fr.base.core;

import com.fr.base.Style;
import com.fr.report.ReportPage;

import java.awt.BasicStroke;
import java.awt.Canvas;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Dimension2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * Java2D绘图的辅助方法: 按线型画线和形状, 画字符串, 按布局画图片, 量字符串的大小, 打印等.
 * <p>
 * 线型(边框, 下划线, 图表的线)的取值:
 * 0 无, 1 细线, 2 中等粗细, 3 虚线, 4 细虚线, 5 粗线, 6 双线, 7 点线, 8 中等虚线,
 * 9 点划线, 10 中等点划线, 11 双点划线, 12 中等双点划线, 13 斜点划线, 14 长虚线.
 * <p>
 * 图片布局的取值: 0 平铺, 1 居中, 2 拉伸到整个区域, 3 默认(按样式的对齐放置, 没有样式时放在左上角).
 */
public class GraphHelper {
    /**
     * Layout 3 (default) has no constant; any value other than 0, 1 or 2 takes the alignment
     * branch in paintImage2.
     */
    private static final int LAYOUT_TILED = 0;
    private static final int LAYOUT_CENTER = 1;
    private static final int LAYOUT_EXTEND = 2;

    /**
     * 量字体用的Graphics, 使用时要同步.
     */
    private static Graphics2D measureGraphics = null;

    /**
     * 等待图片加载用的组件.
     */
    private static final Canvas TRACKER_COMPONENT = new Canvas();

    private GraphHelper() {
    }

    // ---------------------------------------------------------------- 线型

    /**
     * 线型的宽度(像素): 0无线为0, 细线类为1, 粗线为3, 其它为2.
     */
    public static int getLineStyleSize(int lineStyle) {
        // Unknown values such as -1 or 15 also fall to the default width of 2.
        switch (lineStyle) {
            case 0:
                return 0;
            case 1:
            case 3:
            case 4:
            case 7:
            case 14:
                return 1;
            case 5:
                return 3;
            default:
                return 2;
        }
    }

    /**
     * 线型对应的Stroke; 双线(6)另外处理, 这里给出它的外宽.
     */
    private static Stroke createStroke(int lineStyle) {
        // Style 1 and unknown styles get the 1-pixel solid default. Dash arrays alternate on and
        // off lengths; for example, style 9 {6,2,2,2} draws a 6-long dash, a gap of 2, a 2-long
        // dot and a gap of 2.
        switch (lineStyle) {
            case 2:
                return new BasicStroke(2);
            case 3:
                return dashStroke(1, new float[]{4, 2});
            case 4:
                return dashStroke(1, new float[]{2, 2});
            case 5:
                return new BasicStroke(3);
            case 6:
                return new BasicStroke(3);
            case 7:
                return dashStroke(1, new float[]{1, 2});
            case 8:
                return dashStroke(2, new float[]{6, 3});
            case 9:
                return dashStroke(1, new float[]{6, 2, 2, 2});
            case 10:
                return dashStroke(2, new float[]{6, 2, 2, 2});
            case 11:
                return dashStroke(1, new float[]{6, 2, 2, 2, 2, 2});
            case 12:
                return dashStroke(2, new float[]{6, 2, 2, 2, 2, 2});
            case 13:
                return dashStroke(2, new float[]{8, 2, 3, 2});
            case 14:
                return dashStroke(1, new float[]{8, 4});
            default:
                return new BasicStroke(1);
        }
    }

    private static Stroke dashStroke(float width, float[] dash) {
        // Butt caps keep each dash exactly its listed length, since round or square caps would
        // extend each dash by half the width. 10 is BasicStroke's default miter limit, and phase 0
        // starts each shape on a dash.
        return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f);
    }

    // ---------------------------------------------------------------- 画线和形状

    /**
     * 用Graphics当前的Stroke画线.
     */
    public static void drawLine(Graphics g, double x1, double y1, double x2, double y2) {
        ((Graphics2D) g).draw(new Line2D.Double(x1, y1, x2, y2));
    }

    /**
     * 按线型画线; 线型0不画.
     */
    public static void drawLine(Graphics g, double x1, double y1, double x2, double y2, int lineStyle) {
        // Delegating to draw keeps the handling of style 0 and double lines in one place.
        draw(g, new Line2D.Double(x1, y1, x2, y2), lineStyle);
    }

    /**
     * 用Graphics当前的Stroke画矩形的边.
     */
    public static void drawRect(Graphics g, double x, double y, double width, double height) {
        ((Graphics2D) g).draw(new Rectangle2D.Double(x, y, width, height));
    }

    /**
     * 按线型画矩形的边; 线型0不画.
     */
    public static void drawRect(Graphics g, double x, double y, double width, double height, int lineStyle) {
        draw(g, new Rectangle2D.Double(x, y, width, height), lineStyle);
    }

    public static void fillRect(Graphics g, double x, double y, double width, double height) {
        ((Graphics2D) g).fill(new Rectangle2D.Double(x, y, width, height));
    }

    /**
     * 用Graphics当前的Stroke画形状的边.
     */
    public static void draw(Graphics g, Shape shape) {
        ((Graphics2D) g).draw(shape);
    }

    /**
     * 按线型画形状的边; 线型0不画. 双线(6)画成相隔1像素的两条细线.
     */
    public static void draw(Graphics g, Shape shape, int lineStyle) {
        // A null shape also returns without drawing.
        if (lineStyle == 0 || shape == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        // The caller's Stroke is saved so it can be restored after either branch.
        Stroke oldStroke = g2d.getStroke();
        if (lineStyle == 6) {
            // The 3-wide outline spans ±1.5 around the path and the 1-wide outline spans ±0.5.
            // Their difference leaves two 1-pixel bands with a 1-pixel gap on the path, filled
            // with the current paint.
            Area outer = new Area(new BasicStroke(3).createStrokedShape(shape));
            outer.subtract(new Area(new BasicStroke(1).createStrokedShape(shape)));
            g2d.fill(outer);
        } else {
            g2d.setStroke(createStroke(lineStyle));
            g2d.draw(shape);
        }
        g2d.setStroke(oldStroke);
    }

    public static void fill(Graphics g, Shape shape) {
        ((Graphics2D) g).fill(shape);
    }

    /**
     * 画弧; 角度以度计, 与Graphics.drawArc相同.
     */
    public static void drawArc(Graphics g, double x, double y, double width, double height, double startAngle, double arcAngle) {
        ((Graphics2D) g).draw(new Arc2D.Double(x, y, width, height, startAngle, arcAngle, Arc2D.OPEN));
    }

    /**
     * 填充扇形; 角度以度计, 与Graphics.fillArc相同.
     */
    public static void fillArc(Graphics g, double x, double y, double width, double height, double startAngle, double arcAngle) {
        ((Graphics2D) g).fill(new Arc2D.Double(x, y, width, height, startAngle, arcAngle, Arc2D.PIE));
    }

    // ---------------------------------------------------------------- 字符串

    /**
     * 在基线(x, y)处画字符串; null不画.
     */
    public static void drawString(Graphics g, String str, double x, double y) {
        // An empty string is skipped as well.
        if (str == null || str.length() == 0) {
            return;
        }
        ((Graphics2D) g).drawString(str, (float) x, (float) y);
    }

    /**
     * 画旋转后的字符串: 字符串的中心在(x, y), 按rotation度旋转(Java2D的方向, 正值为顺时针).
     */
    public static void drawRotatedString(Graphics g, String str, double x, double y, double rotation) {
        if (str == null || str.length() == 0) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        AffineTransform oldTransform = g2d.getTransform();
        FontMetrics fm = g2d.getFontMetrics();
        // The Graphics's current font is used, so the font must be set before calling.
        double textWidth = fm.stringWidth(str);
        double ascent = fm.getAscent();
        double descent = fm.getDescent();

        // Translating before rotating makes the rotation pivot on (x, y).
        g2d.translate(x, y);
        g2d.rotate(Math.toRadians(rotation));
        // x = -textWidth/2 centres the text horizontally. A baseline at ascent -
        // (ascent+descent)/2 centres the box running from -ascent to +descent on 0. For example,
        // ascent 12 and descent 4 put the baseline at 4, and the box spans -8 to 8.
        g2d.drawString(str, (float) (-textWidth / 2), (float) (-(ascent + descent) / 2 + ascent));
        // Restoring the saved transform undoes both the translate and the rotate for the caller.
        g2d.setTransform(oldTransform);
    }

    /**
     * 在宽度width内自动换行画字符串, (x, y)为第一行的左上角. 遇到换行符也换行.
     */
    public static void drawAutoWrapString(Graphics g, String str, double x, double y, double width) {
        if (str == null || str.length() == 0) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        FontMetrics fm = g2d.getFontMetrics();
        List lines = new ArrayList();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Carriage returns are dropped, so "\r\n" counts as a single line break.
            if (c == '\r') {
                continue;
            }
            if (c == '\n') {
                // Each '\n' ends a line even when that line is empty, so blank lines keep their
                // height.
                lines.add(line.toString());
                line.setLength(0);
                continue;
            }
            line.append(c);
            // 至少放一个字符, 以免宽度太小时死循环
            if (line.length() > 1 && fm.stringWidth(line.toString()) > width) {
                // The overflowing character is removed and starts the next line, so wrapping is
                // per character, not per word. For example, if only "abc" fits, "abcd" becomes
                // "abc" and "d" begins the next line.
                line.setLength(line.length() - 1);
                lines.add(line.toString());
                line.setLength(0);
                line.append(c);
            }
        }
        // The last line is always added, so text ending in '\n' draws a trailing empty line.
        lines.add(line.toString());

        // y is the top of the first line, so the first baseline is one ascent lower; each later
        // line steps down by the font height.
        double baseline = y + fm.getAscent();
        for (int i = 0; i < lines.size(); i++) {
            drawString(g2d, (String) lines.get(i), x, baseline);
            baseline += fm.getHeight();
        }
    }

    /**
     * 字体的FontMetrics(不抗锯齿, 不用小数宽度, 与BaseCoreConstants.DEFAULT_FRC相同).
     */
    public static FontMetrics getFontMetrics(Font font) {
        synchronized (GraphHelper.class) {
            if (measureGraphics == null) {
                // A 1×1 image is enough to get a Graphics2D for measuring. It is created once and
                // reused by later calls.
                measureGraphics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
            }
            return measureGraphics.getFontMetrics(font);
        }
    }

    /**
     * 字符串的宽度.
     */
    public static double stringWidth(String str, Font font, FontRenderContext frc) {
        if (str == null || str.length() == 0) {
            return 0;
        }
        // getStringBounds gives a fractional width in the given FontRenderContext, whereas
        // FontMetrics.stringWidth returns an int.
        return font.getStringBounds(str, frc).getWidth();
    }

    /**
     * 字符串按rotation度旋转后所占矩形的大小. null字符串为0.
     */
    public static Dimension2D stringDimension(String str, Font font, int rotation, FontRenderContext frc) {
        if (str == null) {
            return new DoubleDimension2D(0, 0);
        }
        Rectangle2D bounds = font.getStringBounds(str, frc);
        double width = bounds.getWidth();
        double height = bounds.getHeight();
        // Multiples of 360, including negative ones since -360 % 360 is 0, skip the trigonometry.
        if (rotation % 360 == 0) {
            return new DoubleDimension2D(width, height);
        }
        double radians = Math.toRadians(rotation);
        double cos = Math.abs(Math.cos(radians));
        double sin = Math.abs(Math.sin(radians));
        // These are the bounds of the rotated rectangle, and the absolute cos and sin make every
        // quadrant work. For example, 100×20 at 90° gives 20×100, and at 45° gives about
        // 84.9×84.9.
        return new DoubleDimension2D(width * cos + height * sin, width * sin + height * cos);
    }

    // ---------------------------------------------------------------- 图片

    /**
     * 在(0, 0, width, height)内按布局画图片, 超出部分被裁掉.
     * specifiedWidth和specifiedHeight都大于0时, 比它们大的图片按比例缩小到其中; 否则用图片本来的大小.
     * 布局见类说明; 默认布局按style的水平(2左, 0中, 4右)和垂直(1上, 0中, 3下)对齐放置.
     */
    public static void paintImage(Graphics g, int width, int height, Image image, Style style, int layout,
                                  int specifiedWidth, int specifiedHeight) {
        // Zero offsets make this the unmoved case of paintImage2.
        paintImage2(g, width, height, image, style, layout, specifiedWidth, specifiedHeight, 0, 0);
    }

    /**
     * 同paintImage, 但图片的位置再移动(moveWidth, moveHeight).
     */
    public static void paintImage2(Graphics g, int width, int height, Image image, Style style, int layout,
                                   int specifiedWidth, int specifiedHeight, int moveWidth, int moveHeight) {
        // There is nothing to draw into an empty area.
        if (image == null || width <= 0 || height <= 0) {
            return;
        }
        // Waiting first makes the sizes below real, rather than -1 for an image that is still
        // loading.
        waitForImage(image);
        int imageWidth = image.getWidth(null);
        int imageHeight = image.getHeight(null);
        if (imageWidth <= 0 || imageHeight <= 0) {
            return;
        }

        double drawWidth = imageWidth;
        double drawHeight = imageHeight;
        // The image is scaled only when both limits are set and it exceeds one of them; smaller
        // images are never enlarged.
        if (specifiedWidth > 0 && specifiedHeight > 0
                && (imageWidth > specifiedWidth || imageHeight > specifiedHeight)) {
            // The smaller ratio keeps the aspect ratio and fits both limits. For example, a
            // 400×200 image with limits of 100×100 gives ratios 0.25 and 0.5, so the scale is 0.25
            // and the image is drawn at 100×50.
            double scale = Math.min((double) specifiedWidth / imageWidth, (double) specifiedHeight / imageHeight);
            // Each side is at least 1, so a very thin image still has a drawable size and the
            // tiling step stays positive.
            drawWidth = Math.max(imageWidth * scale, 1);
            drawHeight = Math.max(imageHeight * scale, 1);
        }

        // Working on a copy keeps the clip and translation off the caller's Graphics, and dispose
        // in finally releases it.
        Graphics2D g2d = (Graphics2D) g.create();
        try {
            // The clip is set before the translate, so it stays on the cell at (0, 0, width,
            // height) while the image moves.
            g2d.clipRect(0, 0, width, height);
            g2d.translate(moveWidth, moveHeight);
            if (layout == LAYOUT_EXTEND) {
                // Stretch ignores the scaled size and the aspect ratio and fills the whole area.
                drawImage(g2d, image, 0, 0, width, height);
            } else if (layout == LAYOUT_TILED) {
                // 移动后可见的区域为[-moveWidth, width - moveWidth), 从覆盖它左上角的那一块开始平铺
                double startX = Math.floor(-moveWidth / drawWidth) * drawWidth;
                // The same rule applies vertically. For example, with drawWidth 30 and moveWidth
                // 45, floor(-1.5)*30 = -60, so the first tile spans -60 to -30 and covers the
                // visible edge at -45.
                double startY = Math.floor(-moveHeight / drawHeight) * drawHeight;
                // The loops stop once a tile would start past the visible area, and the clip trims
                // the last row and column.
                for (double y = startY; y < height - moveHeight; y += drawHeight) {
                    for (double x = startX; x < width - moveWidth; x += drawWidth) {
                        drawImage(g2d, image, x, y, drawWidth, drawHeight);
                    }
                }
            } else if (layout == LAYOUT_CENTER) {
                // An image larger than the cell gets negative offsets and is clipped evenly on
                // both sides.
                drawImage(g2d, image, (width - drawWidth) / 2, (height - drawHeight) / 2, drawWidth, drawHeight);
            } else {
                double x = 0;
                double y = 0;
                if (style != null) {
                    int horizontal = style.getHorizontalAlignment();
                    // Horizontal 0 centres and 4 right-aligns; any other value, 2 included, stays
                    // at x = 0.
                    if (horizontal == 0) {
                        x = (width - drawWidth) / 2;
                    } else if (horizontal == 4) {
                        x = width - drawWidth;
                    }
                    int vertical = style.getVerticalAlignment();
                    // Vertical 0 centres and 3 bottom-aligns; any other value stays at the top.
                    if (vertical == 0) {
                        y = (height - drawHeight) / 2;
                    } else if (vertical == 3) {
                        y = height - drawHeight;
                    }
                }
                drawImage(g2d, image, x, y, drawWidth, drawHeight);
            }
        } finally {
            g2d.dispose();
        }
    }

    private static void drawImage(Graphics2D g2d, Image image, double x, double y, double width, double height) {
        AffineTransform transform = new AffineTransform();
        transform.translate(x, y);
        // Scaling by target size over natural size draws the image at exactly width×height; this
        // needs the natural size to be known, which the callers make sure of.
        transform.scale(width / image.getWidth(null), height / image.getHeight(null));
        // A null ImageObserver means no repaint callbacks, which relies on the image being loaded
        // beforehand.
        g2d.drawImage(image, transform, null);
    }

    /**
     * 等到图片加载完. null或已加载的图片立即返回.
     */
    public static void waitForImage(Image image) {
        // A BufferedImage already has its pixels in memory, so it needs no tracking.
        if (image == null || image instanceof BufferedImage) {
            return;
        }
        MediaTracker tracker = new MediaTracker(TRACKER_COMPONENT);
        tracker.addImage(image, 0);
        try {
            // This blocks until image 0 finishes loading, is aborted or fails, and does not report
            // which of these happened.
            tracker.waitForID(0);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers can see it; the image may then be
            // incomplete.
            Thread.currentThread().interrupt();
        }
        tracker.removeImage(image);
    }

    /**
     * 新建一个不透明的(RGB)图片, 可以写成jpg.
     */
    public static BufferedImage createBufferedImage(int width, int height) {
        // Sizes below 1 become 1, because BufferedImage rejects zero or negative dimensions.
        return new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_RGB);
    }

    /**
     * 把Image转成BufferedImage(ARGB). BufferedImage原样返回; null或没有大小的图片返回null.
     */
    public static BufferedImage createBufferedImageFromImage(Image image) {
        if (image == null) {
            return null;
        }
        if (image instanceof BufferedImage) {
            // A BufferedImage is returned as is, not copied, whatever its pixel type.
            return (BufferedImage) image;
        }
        waitForImage(image);
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        if (width <= 0 || height <= 0) {
            return null;
        }
        BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = bufferedImage.createGraphics();
        // The image is already loaded, so drawing it with a null observer copies all its pixels at
        // once, and the ARGB type keeps transparency.
        g2d.drawImage(image, 0, 0, null);
        g2d.dispose();
        return bufferedImage;
    }

    // ---------------------------------------------------------------- 打印

    /**
     * 系统中所有打印机的名字.
     */
    public static List getSystemPrinterNameList() {
        List nameList = new ArrayList();
        // A null flavor and null attributes list every print service.
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        // The null check also covers a lookup that returns no array.
        for (int i = 0; services != null && i < services.length; i++) {
            nameList.add(services[i].getName());
        }
        return nameList;
    }

    /**
     * 先显示打印对话框, 再打印迭代器中的各页(Printable, 如ReportPage).
     */
    public static void print(Iterator pageIterator, PageFormat pageFormat) throws PrinterException {
        print(pageIterator, true, null, pageFormat);
    }

    /**
     * 用默认打印机打印各页.
     */
    public static void print(Iterator pageIterator, boolean isShowDialog, PageFormat pageFormat) throws PrinterException {
        print(pageIterator, isShowDialog, null, pageFormat);
    }

    /**
     * 打印迭代器中的各页(Printable, 如ReportPage).
     *
     * @param isShowDialog 是否先显示打印对话框; 取消对话框就不打印
     * @param printerName  打印机的名字, null时用默认打印机
     * @param pageFormat   每页的格式; null时ReportPage按它自己的纸张大小打印, 其它页用默认格式
     * @throws PrinterException 找不到打印机或打印出错
     */
    public static void print(Iterator pageIterator, boolean isShowDialog, String printerName, PageFormat pageFormat)
            throws PrinterException {
        if (pageIterator == null) {
            return;
        }
        PrinterJob job = PrinterJob.getPrinterJob();
        // An empty name is treated like null and keeps the job's default printer.
        if (printerName != null && printerName.length() > 0) {
            PrintService service = findPrintService(printerName);
            if (service == null) {
                // An unknown name fails before any pages are collected, instead of printing to the
                // default printer.
                throw new PrinterException("No printer named \"" + printerName + "\".");
            }
            job.setPrintService(service);
        }

        Book book = new Book();
        while (pageIterator.hasNext()) {
            Object page = pageIterator.next();
            // Items that are not Printable are skipped without notice.
            if (!(page instanceof Printable)) {
                continue;
            }
            PageFormat format = pageFormat;
            if (format == null) {
                // Each ReportPage gets its own paper, so one Book can mix paper sizes.
                format = page instanceof ReportPage ? createPageFormat((ReportPage) page) : job.defaultPage();
            }
            book.append((Printable) page, format);
        }
        // With no printable pages the method returns without showing a dialog.
        if (book.getNumberOfPages() == 0) {
            return;
        }
        job.setPageable(book);
        // The Book is set before the dialog is shown, so the dialog knows the page count;
        // cancelling returns without printing.
        if (isShowDialog && !job.printDialog()) {
            return;
        }
        job.print();
    }

    private static PrintService findPrintService(String printerName) {
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        for (int i = 0; services != null && i < services.length; i++) {
            // The match ignores case, and the first matching service wins.
            if (printerName.equalsIgnoreCase(services[i].getName())) {
                return services[i];
            }
        }
        return null;
    }

    /**
     * 报表页的纸张: 页面按96像素每英寸画出, 打印时每像素为0.75点; 页边距由报表页自己画出.
     */
    private static PageFormat createPageFormat(ReportPage reportPage) {
        // For example, a page 794 pixels wide becomes 794 × 0.75 = 595.5 points.
        double paperWidth = reportPage.getPaperWidth() * 0.75;
        double paperHeight = reportPage.getPaperHeight() * 0.75;
        Paper paper = new Paper();
        paper.setSize(paperWidth, paperHeight);
        // The imageable area covers the whole sheet, because the margins are drawn by the page
        // itself.
        paper.setImageableArea(0, 0, paperWidth, paperHeight);
        PageFormat format = new PageFormat();
        format.setPaper(paper);
        // Portrait keeps the paper's width and height as set above.
        format.setOrientation(PageFormat.PORTRAIT);
        return format;
    }
}
