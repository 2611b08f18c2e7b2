/*
 * Maps a Java color int to the index of the nearest color in the POI HSSF palette and caches each
 * result, besides holding two scale constants.
 */
package com.fr.report.io.core;

import org.apache.poi.hssf.util.HSSFColor;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * 颜色转化成excel颜色.
 */
public class ExcelUtils {
    // Excel的缩放比例
    public static final double AJUST_WIDTH = 34.6;

    public static final double AJUST_HEIGHT = 15.207675329298683;
    /**
     * Caches each input color, as a decimal string, to its chosen index, also as a string. There
     * is one entry per distinct color, and entries are never removed.
     */
    private static Hashtable colorHash = new Hashtable();
    private static Hashtable hssfColorIndexHash = HSSFColor.getIndexHash();

    public static short transColor(int iColor) {
        Object obj = null;
        if ((obj = colorHash.get(String.valueOf(iColor))) == null) {
            Color color = new Color(iColor, true);
            double dMin = Double.MAX_VALUE;

            int r = color.getRed();
            int g = color.getGreen();
            int b = color.getBlue();
            // Stays 0 if the palette is empty.
            int iResult = 0;

            Iterator it = hssfColorIndexHash.keySet().iterator();
            while (it.hasNext()) {
                Integer tmpObj = (Integer)it.next();
                int i = tmpObj.intValue();
                HSSFColor hssfc = (HSSFColor)hssfColorIndexHash.get(tmpObj);
                // 不能直接拿hssfc.getIndex()和i相比较,两个index对应的颜色不一定.
                short[] iexColor = hssfc.getTriplet(); // 这里不能用getIndex
                // Squared RGB distance, with alpha ignored. For example, an input of (250,0,0)
                // measured against a palette color of (255,0,0) gives 25.
                double d = Math.pow((r - iexColor[0]), 2) + Math.pow((g - iexColor[1]), 2) + Math.pow((b - iexColor[2]), 2);
                if (d < dMin) {
                    dMin = d;
                    iResult = i;
                    //　相等的时候, 不再继续循环了
                    if (dMin == 0.0) {
                        break;
                    }
                }
            }
            colorHash.put(String.valueOf(iColor),
                    String.valueOf(iResult));
            return (short)iResult;
        } else {
            return Short.valueOf((String)obj).shortValue();
        }
    }
}
