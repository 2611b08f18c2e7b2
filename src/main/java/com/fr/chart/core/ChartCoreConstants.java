/*
 * Shared chart constants: a default chart style, layout gaps and widths, a series colour palette,
 * three marker sequences, an XML tag name, and fixed colours and distances. All fields are static
 * and built once when the class loads, so every reader gets the same array and object instances.
 */
package com.fr.chart.core;

import com.fr.chart.style.BarChartStyle;
import com.fr.chart.style.ChartStyle;
import com.fr.chart.style.marker.CircleFilledMarker;
import com.fr.chart.style.marker.CircleMarker;
import com.fr.chart.style.marker.CrossMarker;
import com.fr.chart.style.marker.DiamondFilledMarker;
import com.fr.chart.style.marker.DiamondMarker;
import com.fr.chart.style.marker.DowJonesMarker;
import com.fr.chart.style.marker.Marker;
import com.fr.chart.style.marker.MinusSignMarker;
import com.fr.chart.style.marker.NullMarker;
import com.fr.chart.style.marker.PlusSignMarker;
import com.fr.chart.style.marker.SquareFilledMarker;
import com.fr.chart.style.marker.SquareMarker;
import com.fr.chart.style.marker.StarMarker;
import com.fr.chart.style.marker.TriangleFilledMarker;
import com.fr.chart.style.marker.TriangleMarker;
import com.fr.chart.style.marker.XMarker;

import java.awt.Color;
import java.io.Serializable;

/**
 * Has no instance fields, so a serialized instance carries no data; the constants are read
 * statically.
 */
public class ChartCoreConstants implements Serializable {

    /**
     * One BarChartStyle instance, created at class load and shared by every reader of this field.
     */
    public static final ChartStyle DEFAULT_CHART_CHART_STYLE = new BarChartStyle();
    public static final int ELEMENT_GAP = 4;
    public static final int LEGEND_ICON_WIDTH = 11;
    public static final int LEGEND_HOR_GAP = 5;
    public static final int LEGEND_HOR_GAP2 = 2;
    public static final int LEGEND_VER_GAP = 2;
    public static final int TEXT_WIDTH_GAP = 1;

    /**
     * Holds 40 colours in fixed order; an index of 40 or more throws
     * ArrayIndexOutOfBoundsException unless the caller wraps it, for example with index %
     * CHART_COLOR_ARRAY.length.
     */
    public static final Color[] CHART_COLOR_ARRAY =
            new Color[]{
                    new Color(192, 69, 26),
                    new Color(65, 191, 33),
                    new Color(28, 151, 192),
                    new Color(186, 146, 13),
                    new Color(50, 84, 4),
                    new Color(139, 40, 0),
                    new Color(192, 116, 26),
                    new Color(33, 191, 111),
                    new Color(28, 163, 191),
                    new Color(119, 186, 13),
                    new Color(182, 203, 4),
                    new Color(0x96, 0x50, 0x50),
                    new Color(0x9c, 0x9c, 0xdb),
                    new Color(0x4d, 0x55, 0x85),
                    new Color(0xcb, 0xdb, 0x9c),
                    new Color(100, 120, 58),
                    new Color(227, 203, 148),
                    new Color(227, 186, 84),
                    new Color(140, 109, 52),
                    new Color(0xe3, 0x94, 0x9b),
                    new Color(0xd4, 0x63, 0x6b),
                    new Color(0xab, 0x4b, 0x4b),
                    new Color(0x85, 0x3c, 0x3c),
                    new Color(0xdb, 0x9c, 0xd4),
                    new Color(0xcc, 0x6c, 0x6c),
                    new Color(0x7d, 0x43, 0x74),
                    new Color(0x50, 0x4d, 0x85),
                    new Color(0xbf, 0xdb, 0x9c),
                    new Color(123, 163, 83),
                    new Color(163, 83, 131),
                    new Color(0x99, 0x00, 0x89),
                    new Color(0x3a, 0x99, 0x22),
                    new Color(0x9e, 0x35, 0x35),
                    new Color(180, 204, 106),
                    new Color(139, 163, 83),
                    new Color(100, 120, 58),
                    new Color(227, 203, 148),
                    new Color(0x9c, 0x9c, 0xdb),
                    new Color(0x74, 0x74, 0xb5),
                    new Color(0x4d, 0x55, 0x85)
            };
    /**
     * Holds 13 markers; LINE_MARKER_ARRAY2 below holds the same marker types in the same order
     * behind a leading NullMarker, so index i here matches index i + 1 there.
     */
    public static final Marker[] LINE_MARKER_ARRAY = new Marker[]{
            new DiamondFilledMarker(),
            new StarMarker(),
            new SquareFilledMarker(),
            new XMarker(),
            new TriangleFilledMarker(),
            new CrossMarker(),
            new PlusSignMarker(),
            new CircleFilledMarker(),
            new MinusSignMarker(),
            new DiamondMarker(),
            new SquareMarker(),
            new TriangleMarker(),
            new CircleMarker()
    };
    /**
     * Holds 14 entries with a NullMarker at index 0; for example index 3 here is
     * SquareFilledMarker, which is index 2 in LINE_MARKER_ARRAY. The instances are separate from
     * that array's, each made by its own new call.
     */
    public static final Marker[] LINE_MARKER_ARRAY2 = new Marker[]{
            new NullMarker(),
            new DiamondFilledMarker(),
            new StarMarker(),
            new SquareFilledMarker(),
            new XMarker(),
            new TriangleFilledMarker(),
            new CrossMarker(),
            new PlusSignMarker(),
            new CircleFilledMarker(),
            new MinusSignMarker(),
            new DiamondMarker(),
            new SquareMarker(),
            new TriangleMarker(),
            new CircleMarker()
    };

    public static final String TextAttributes_Tag = "TextAttributes";

    /**
     * Holds 15 markers sorted by class name with NullMarker first, and is the only array here with
     * DowJonesMarker. Its order differs from the line marker arrays, so an index taken from one
     * does not pick the same marker in another.
     */
    public static final Marker[] MarkerArray = new Marker[]{
            new NullMarker(),
            new CircleFilledMarker(),
            new CircleMarker(),
            new CrossMarker(),
            new DiamondFilledMarker(),
            new DiamondMarker(),
            new DowJonesMarker(),
            new MinusSignMarker(),
            new PlusSignMarker(),
            new SquareFilledMarker(),
            new SquareMarker(),
            new StarMarker(),
            new TriangleFilledMarker(),
            new TriangleMarker(),
            new XMarker()
    };
    public static final Color CHART_SHALLOW_COLOR = Color.BLACK;
    public static final Color CHART_DEFAUT_3D_COLOR = Color.LIGHT_GRAY;
    /**
     * new Color(int) reads the value as packed 0xRRGGBB with alpha fixed at 255; the border colour
     * below uses the same form.
     */
    public static final Color BG_COLOR = new Color(0xabdeef);
    public static final Color BG_BORDER_COLOR = new Color(0x52b9db);
    public static final Color ALERTATION_COLOR = Color.RED;
    /**
     * Declared double rather than int like the gaps above, so arithmetic with these stays in
     * floating point.
     */
    public static final double DISTANCE_BETWEEN_BAR_AND_BAR = 1.0;
    public static final double DISTANCE_BETWEEN_BAR_AND_TICKMARK = 4.0;
}
