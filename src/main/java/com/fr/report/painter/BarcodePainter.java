/*
 * Paints a barcode for a text value and its BarcodeAttr inside a cell-sized area. paint gets a
 * BarcodeImpl from BarCodeUtils for this painter and copies the font, the foreground and a plain
 * background colour from the Style onto it. It then draws the barcode centred; the style's borders
 * play no part.
 */
package com.fr.report.painter;

import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.report.cellElement.BarcodeAttr;
import com.fr.report.core.barcode.BarCodeUtils;
import com.fr.report.core.barcode.BarcodeException;
import com.fr.report.core.barcode.BarcodeImpl;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.logging.Level;

/**
 * <p>
 * 条形码Painter.没有用到style的边框.
 */
public class BarcodePainter extends AbstractPainter {
    private String text;
    
    private BarcodeAttr barcodeAttr;
    
    public BarcodePainter(BarcodeAttr barcodeAttr, String text) {
        this.barcodeAttr = barcodeAttr;
        this.text = text;
    }
    
    /**
     * 返回条形码属性.
     * 
     * @return 返回条形码属性.
     * @see BarcodeAttr
     */
    public BarcodeAttr getBarcodeAttr() {
        return barcodeAttr;
    }

    /**
     * 设置条形码属性.
     * 
     * @param barcodeAttr 条形码属性.
     * @see BarcodeAttr
     */
    public void setBarcodeAttr(BarcodeAttr barcodeAttr) {
        this.barcodeAttr = barcodeAttr;
    }


    /**
     * 返回条形码值.
     * 
     * @return 返回条形码值.
     * @see BarcodeAttr
     */
    public String getText() {
        return text;
    }

    /**
     * 设置条形码值.
     * 
     * @param text 条形码值
     * @see BarcodeAttr
     */
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void paint(Graphics g, double width, double height, Style style) {
        try{
            BarcodeImpl barcodeImpl = BarCodeUtils.getBarcodeImpl(this);
            // Without an FRFont, the barcode keeps its own font and foreground.
            if(style.getFRFont() != null) {
                barcodeImpl.setFont(style.getFRFont());
                barcodeImpl.setForeground(style.getFRFont().getForeground());
            }
            Background background = style.getBackground();
            // Only a ColorBackground sets the barcode background; other background kinds have no
            // effect.
            if(background != null && background instanceof ColorBackground) {
                barcodeImpl.setBackground(((ColorBackground)background).getColor());
            }
            
            // Centres the barcode: a 100 by 40 area with a 60 by 20 barcode places it at (20, 10).
            // A barcode larger than the area gets a negative offset, and the int cast drops any
            // fraction.
            double pointX = (width - barcodeImpl.getWidth()) / 2.0;
            double pointY = (height - barcodeImpl.getHeight()) / 2.0;
            
            // The Graphics passed in must be a Graphics2D, or the cast fails.
            barcodeImpl.draw((Graphics2D)g, (int)pointX, (int)pointY);
        }catch (BarcodeException exp) {
            // A BarcodeException is logged as a warning instead of reaching the caller.
            FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
        }
    }
    
    /**
     * toString
     * @return 返回空串
     */
    public String toString() {   
        return "";
    }
    
    /**
     * clone
     * @return Object
     * @throws CloneNotSupportedException 
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

 
}
