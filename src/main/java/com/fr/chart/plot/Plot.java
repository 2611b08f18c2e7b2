package com.fr.chart.plot;

import com.fr.chart.ChartDescriptor;
import com.fr.data.ChartData;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * The base interface for all charts.
 */
public interface Plot {
    /**
     * Paints a chart.
     *
     * @param g2d        graphics context
     * @param bounds     chart bounds
     * @param chartData  chart data
     */
    void paint(Graphics2D g2d, Rectangle2D bounds, ChartData chartData);

    /**
     * Provides the descriptor whose style, fills and shape map a plot reads from and writes to
     * while painting.
     */
    ChartDescriptor getChartDescriptor();
}
