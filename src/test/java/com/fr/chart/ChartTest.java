/*
 * Paints charts of every chart style into BufferedImages and checks the pixels and the hotspot
 * shapes the plot records. It also covers value-axis tick lists, XML and template round trips, and
 * chart data computed from a report. setUpEnv points FRContext at a LocalEnv in a temp folder for
 * the whole class, and restoreEnv puts the previous env back. The helpers chain together: prices
 * gives sample data, chart wraps a style and data in a ChartPainter, paint draws it on white,
 * count tallies pixels near a colour, and hotspots reads the descriptor's shape map. Every test
 * paints before it reads hotspots.
 */
package com.fr.chart;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.InputSource;

import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.base.dav.Env;
import com.fr.base.dav.LocalEnv;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.core.ChartPainter;
import com.fr.chart.core.ShapeKey;
import com.fr.chart.plot.PlotUtils;
import com.fr.chart.style.AreaChartStyle;
import com.fr.chart.style.BarChartStyle;
import com.fr.chart.style.ChartStyle;
import com.fr.chart.style.HBarChartStyle;
import com.fr.chart.style.LineChartStyle;
import com.fr.chart.style.MeterChartStyle;
import com.fr.chart.style.MeterInterval;
import com.fr.chart.style.PieChartStyle;
import com.fr.chart.style.RadarChartStyle;
import com.fr.chart.style.StockChartStyle;
import com.fr.chart.style.XYScatterChartStyle;
import com.fr.chart.style.marker.*;
import com.fr.data.ChartData;
import com.fr.data.core.define.ChartDataDefinition;
import com.fr.data.core.define.ChartSummaryColumn;
import com.fr.data.core.define.ReportDataDefinition;
import com.fr.data.core.define.SortColumn;
import com.fr.data.impl.ArrayChartData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.NameTableData;
import com.fr.data.util.function.SumFunction;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.FunctionGrouper;
import com.fr.report.cellElement.core.SummaryGrouper;
import com.fr.report.io.TemplateExporter;
import com.fr.report.io.TemplateImporter;

/**
 * Charts painted from data made here, for every chart style.
 */
public class ChartTest {
	private static Env oldEnv;

	@BeforeClass
	public static void setUpEnv() {
		oldEnv = FRContext.getCurrentEnv();
		// A fixed folder under java.io.tmpdir, reused across runs. mkdirs leaves an existing
		// folder as it is.
		File dir = new File(System.getProperty("java.io.tmpdir"), "chart_test_env");
		dir.mkdirs();
		FRContext.setCurrentEnv(new LocalEnv(dir.getPath()));
	}

	@AfterClass
	public static void restoreEnv() {
		FRContext.setCurrentEnv(oldEnv);
	}

	/** Three series in the order a stock chart wants them: high, low, close. */
	static ArrayChartData prices() {
		// Each inner array is one series over categories a, b, c, so high is 30, 25, 28 and the
		// high of c is 28.
		return new ArrayChartData(new String[]{"high", "low", "close"}, new String[]{"a", "b", "c"}, new Object[][]{
				{new Integer(30), new Integer(25), new Integer(28)},
				{new Integer(10), new Integer(12), new Integer(9)},
				{new Integer(20), new Integer(18), new Integer(15)}});
	}

	/**
	 * Fresh instances on every call, so a test can change a style without affecting another test.
	 * Nine styles, one of each kind.
	 */
	static ChartStyle[] styles() {
		return new ChartStyle[]{new BarChartStyle(), new HBarChartStyle(), new LineChartStyle(), new AreaChartStyle(),
				new PieChartStyle(), new MeterChartStyle(), new RadarChartStyle(), new StockChartStyle(),
				new XYScatterChartStyle()};
	}

	static ChartPainter chart(ChartStyle style, ChartData data) {
		ChartPainter chart = new ChartPainter();
		chart.setChartData(data);
		chart.getChartDescriptor().setChartStyle(style);
		return chart;
	}

	/**
	 * The white fill lets count tell drawn pixels from the background. TYPE_INT_RGB has no alpha,
	 * so getRGB gives opaque colours.
	 */
	static BufferedImage paint(Chart chart, int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, width, height);
		chart.paint(g, width, height, Style.getInstance());
		g.dispose();
		return image;
	}

	/**
	 * Counts pixels in [x0,x1) x [y0,y1), clipped to the image, whose RGB lies within tolerance of
	 * color by Euclidean distance. E.g. with tolerance 10, (128,128,135) counts as Color.gray
	 * (128,128,128) because 0 + 0 + 49 <= 100.
	 */
	static int count(BufferedImage image, int x0, int y0, int x1, int y1, Color color, int tolerance) {
		int n = 0;
		for (int x = Math.max(0, x0); x < Math.min(x1, image.getWidth()); x++) {
			for (int y = Math.max(0, y0); y < Math.min(y1, image.getHeight()); y++) {
				int rgb = image.getRGB(x, y);
				int dr = ((rgb >> 16) & 255) - color.getRed(), dg = ((rgb >> 8) & 255) - color.getGreen(), db = (rgb & 255) - color.getBlue();
				if (dr * dr + dg * dg + db * db <= tolerance * tolerance) n++;
			}
		}
		return n;
	}

	/** The hotspots the plot recorded, by "category/series". */
	static Map hotspots(Chart chart) {
		Map res = new HashMap();
		for (Iterator it = chart.getChartDescriptor().getShapeMap().entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			ShapeKey key = (ShapeKey) e.getKey();
			// Only the last shape listed under a key is kept. Keys are built by string
			// concatenation, so null labels give "null/null", which emptyDataPaintsNoPlot expects.
			res.put(key.getXLabel() + "/" + key.getSeries(), ((List) e.getValue()).get(((List) e.getValue()).size() - 1));
		}
		return res;
	}

	@Test
	public void everyStyleDrawsItsDataWithTitleAndLegend() throws Exception {
		ChartStyle[] styles = styles();
		for (int i = 0; i < styles.length; i++) {
			String name = styles[i].getClass().getName();
			ChartPainter chart = chart(styles[i], prices());
			chart.getTitle().setText("Prices");
			BufferedImage image = paint(chart, 500, 300);
			// the title is drawn at the top middle
			assertTrue(name, count(image, 200, 0, 300, 25, Color.black, 100) > 10);
			// a pie colours its slices by category, the other plots their series
			Color high = chart.getChartDescriptor().getChartFill(styles[i] instanceof PieChartStyle ? 2 : 0);
			if (styles[i] instanceof MeterChartStyle) {
				// one dial per category, each with its needle
				assertEquals(name, 0, hotspots(chart).size());
				for (int k = 0; k < 3; k++) {
					// Meters record no hotspots. The 500 px width is split into three 166 px
					// bands, and each band needs more than 1000 near-gray pixels.
					assertTrue(name, count(image, k * 166, 40, k * 166 + 166, 300, Color.gray, 10) > 1000);
				}
				continue;
			}
			Map spots = hotspots(chart);
			// a stock chart keeps the high, low and close of a category under one hotspot key
			boolean perCategory = styles[i] instanceof PieChartStyle || styles[i] instanceof StockChartStyle;
			// 3 keys for pie and stock, and 3 categories x 3 series = 9 for the rest.
			assertEquals(name, perCategory ? 3 : 9, spots.size());
			// the legend on the right shows that colour
			assertTrue(name, count(image, 430, 0, 500, 300, high, 30) > 10);
			// The point check below runs only for bar, horizontal bar, line, pie, radar and
			// scatter.
			if (styles[i] instanceof AreaChartStyle || styles[i] instanceof StockChartStyle) {
				continue;
			}
			// the first series is drawn in its colour where the data puts it: the "high" of c
			double[] spot = (double[]) spots.get("c/high");
			int x, y;
			// When spot[0] is 2, the probe is 0.7 of the midpoint of points (3,4) and (5,6) plus
			// 0.3 of point (1,2). Otherwise it is the midpoint of (1,2) and (3,4). E.g. (100,100),
			// (200,100) and (200,200) give x = 200*0.7 + 100*0.3 = 170 and y = 150*0.7 + 100*0.3 =
			// 135.
			if (spot[0] == 2) {
				x = (int) ((spot[3] + spot[5]) / 2 * 0.7 + spot[1] * 0.3);
				y = (int) ((spot[4] + spot[6]) / 2 * 0.7 + spot[2] * 0.3);
			} else {
				x = (int) ((spot[1] + spot[3]) / 2);
				y = (int) ((spot[2] + spot[4]) / 2);
			}
			// The 13 x 13 box around the probe must hold at least one pixel within 80 of the fill
			// colour.
			assertTrue(name + " at " + x + "," + y, count(image, x - 6, y - 6, x + 7, y + 7, high, 80) > 0);
		}
	}

	@Test
	public void valueAxisRangeAndTicksComeFromTheData() throws Exception {
		List labels = new ArrayList(), values = new ArrayList();
		// Labels run from the top down. For prices (0 to 30) the step is 4 and the top is 32, the
		// first multiple of 4 above 30; values holds the matching numbers.
		PlotUtils.refreshValueAxisList(labels, values, prices(), null, 0);
		assertEquals("[32, 28, 24, 20, 16, 12, 8, 4, 0]", labels.toString());
		assertEquals(new Double(32), values.get(0));
		ArrayChartData mixed = new ArrayChartData(new String[]{"s"}, new String[]{"a", "b"},
				new Object[][]{{new Double(-5), new Double(3)}});
		// The same lists are passed in each time, so the method is expected to replace their
		// contents, not append to them.
		PlotUtils.refreshValueAxisList(labels, values, mixed, null, 0);
		// zero is always a tick, the ends reach past the data on both sides
		assertEquals("[4, 2, 0, -2, -4, -6]", labels.toString());
		// With 10 as the last argument, the same data gets ticks 10 apart.
		PlotUtils.refreshValueAxisList(labels, values, prices(), null, 10);
		assertEquals("[30, 20, 10, 0]", labels.toString());
		// an empty cell among dates leaves the date axis starting near the dates
		ArrayChartData dates = new ArrayChartData(new String[]{"s"}, new String[]{"a", "b", "c"},
				new Object[][]{{java.sql.Date.valueOf("2020-01-01"), null, java.sql.Date.valueOf("2020-03-01")}});
		PlotUtils.refreshValueAxisList(labels, values, dates, null, 0);
		assertTrue(labels.toString(), ((String) labels.get(labels.size() - 1)).startsWith("2019-12"));
		// The stacked variant, given a line chart's descriptor, must also keep the last label near
		// the first date.
		PlotUtils.refreshValueAxisStackList(labels, values, dates, null, chart(new LineChartStyle(), dates).getChartDescriptor(), 0);
		assertTrue(labels.toString(), ((String) labels.get(labels.size() - 1)).startsWith("2019-12"));
	}

	/** The middle rows of the runs of magenta rows between x0 and x1: the value labels, drawn in magenta. */
	static List magentaRuns(BufferedImage image, int x0, int x1) {
		List res = new ArrayList();
		// top holds the first row of the current run, or -1 outside a run. E.g. rows 10 to 14 on
		// and row 15 off give (10 + 15 - 1) / 2 = 12. A run still open at the bottom row is not
		// added.
		for (int y = 0, top = -1; y < image.getHeight(); y++) {
			boolean on = count(image, x0, y, x1, y + 1, Color.magenta, 120) > 0;
			if (on && top < 0) top = y;
			if (!on && top >= 0) res.add(new Integer((top + y - 1) / 2));
			if (!on) top = -1;
		}
		return res;
	}

	@Test
	public void stockValueLabelsSitOnTheirGridLinesAndCandlesInsideThePlot() throws Exception {
		// Rows are the series volume, open, high, low and close over categories a, b, c.
		Object[][] vohlc = {{new Integer(100), new Integer(200), new Integer(150)}, {new Integer(12), new Integer(20), new Integer(10)},
				{new Integer(34), new Integer(25), new Integer(28)}, {new Integer(10), new Integer(12), new Integer(9)},
				{new Integer(20), new Integer(18), new Integer(15)}};
		String[] series = {"volume", "open", "high", "low", "close"};
		// Runs only subType 1 and subType 3.
		for (int subType = 1; subType < 4; subType += 2) {
			StockChartStyle stock = new StockChartStyle();
			stock.setSubType(subType);
			// A magenta label font on both value axes lets magentaRuns find the tick labels apart
			// from the rest of the drawing.
			stock.getYAxis().setLabelFont(stock.getYAxis().getLabelFont().applyForeground(Color.magenta));
			stock.getY2Axis().setLabelFont(stock.getYAxis().getLabelFont());
			// open, high, low, close; then the same after the volume
			int from = subType == 1 ? 1 : 0;
			String[] names = new String[5 - from];
			Object[][] values = new Object[5 - from][];
			System.arraycopy(series, from, names, 0, names.length);
			System.arraycopy(vohlc, from, values, 0, names.length);
			BufferedImage image = paint(chart(stock, new ArrayChartData(names, new String[]{"a", "b", "c"}, values)), 500, 300);
			// the top of the plot, its grid lines and the category axis: dark rows on the pale plot, between two candles
			List lines = new ArrayList();
			for (int y = 0; y < 300; y++) {
				// Scans column 300; a row whose green byte is below 0xc0 counts as dark. White's
				// green bits are 0xff00, so white rows are skipped.
				if ((image.getRGB(300, y) & 0xff00) < 0xc000) lines.add(new Integer(y));
			}
			int top = ((Integer) lines.get(0)).intValue(), bottom = ((Integer) lines.get(lines.size() - 1)).intValue();
			// the labels of each value axis are spread evenly from the top of the plot to the category axis,
			// as the grid lines of the left one are
			List[] labels = {magentaRuns(image, 0, 60), magentaRuns(image, 400, 440)};
			// The left axis needs one label per dark row. The right axis has 5 labels with volume
			// included (subType 3) and none without it.
			assertEquals(lines.size(), labels[0].size());
			assertEquals(subType == 1 ? 0 : 5, labels[1].size());
			for (int axis = 0; axis < 2; axis++) {
				for (int k = 0; k < labels[axis].size(); k++) {
					// Label k of n is expected at top + (bottom - top) * k / (n - 1), within 2 px.
					// E.g. top 20, bottom 260 and n 5 give 20, 80, 140, 200, 260.
					double y = top + (bottom - top) * k / (labels[axis].size() - 1.0);
					assertEquals("subtype " + subType + " labels " + labels[axis] + ", lines " + lines,
							y, ((Integer) labels[axis].get(k)).intValue(), 2);
				}
			}
			// nothing is drawn above the plot: the highs and the candles are inside it
			assertEquals("subtype " + subType, (400 - 60) * top, count(image, 60, 0, 400, top, Color.white, 30));
		}
	}

	@Test
	public void categoriesAndValuesMapToPositions() throws Exception {
		ArrayChartData data = prices();
		for (int h = 0; h < 2; h++) {
			ChartPainter chart = chart(h == 0 ? (ChartStyle) new BarChartStyle() : new HBarChartStyle(), data);
			paint(chart, 500, 300);
			Map spots = hotspots(chart);
			double perUnit = -1, lastStart = -1;
			for (int c = 0; c < 3; c++) {
				for (int s = 0; s < 3; s++) {
					double[] bar = (double[]) spots.get(data.getCategoryLabel(c) + "/" + data.getSeriesLabel(s));
					double value = data.getValueAt(s, c).doubleValue();
					// Vertical bars take their length from y elements 4 and 2 and their start from
					// element 1. Horizontal bars take the length from x elements 3 and 1 and the
					// start from element 2.
					double length = h == 0 ? bar[4] - bar[2] : bar[3] - bar[1];
					double start = h == 0 ? bar[1] : bar[2];
					// bar length is proportional to the value
					if (perUnit < 0) perUnit = Math.abs(length) / value;
					assertEquals(perUnit * value, Math.abs(length), 1.0);
					// categories go left to right, or top to bottom; series side by side within one
					assertTrue(start > lastStart);
					lastStart = start;
				}
			}
		}
	}

	@Test
	public void pieSlicesAreProportionalFromTwelveOClock() throws Exception {
		ArrayChartData data = new ArrayChartData(new String[]{"share"}, new String[]{"a", "b", "c"},
				new Object[][]{{new Integer(10), new Integer(20), new Integer(30)}});
		ChartPainter chart = chart(new PieChartStyle(), data);
		paint(chart, 500, 300);
		Map spots = hotspots(chart);
		// Angles are measured from (slice[1], slice[2]) with screen y flipped, so 90 degrees is
		// straight up.
		double start = 90;
		for (int c = 0; c < 3; c++) {
			double[] slice = (double[]) spots.get(data.getCategoryLabel(c) + "/share");
			double from = Math.toDegrees(Math.atan2(slice[2] - slice[4], slice[3] - slice[1]));
			double to = Math.toDegrees(Math.atan2(slice[2] - slice[6], slice[5] - slice[1]));
			assertEquals(start, (from + 360) % 360, 1.0);
			// With shares 10, 20, 30 of 60, the sweeps must be 360*(c+1)/6 = 60, 120, 180. Adding
			// 720 and taking % 360 keeps the sweep in [0,360), and a sweep of 0 is read as a full
			// circle.
			double sweep = ((to - from) + 720) % 360;
			assertEquals(360.0 * (c + 1) / 6, sweep == 0 ? 360 : sweep, 1.0);
			// The next slice must start where this one ended.
			start = (to + 360) % 360;
		}
	}

	@Test
	public void emptyAndZeroCellsStillPaint() throws Exception {
		// a stock chart with an empty cell paints and keeps a hotspot per category
		ChartPainter stock = chart(new StockChartStyle(), new ArrayChartData(new String[]{"high", "low", "close"},
				new String[]{"a", "b", "c"}, new Object[][]{{new Integer(30), new Integer(25), new Integer(28)},
						{new Integer(10), null, new Integer(9)}, {new Integer(20), new Integer(18), new Integer(15)}}));
		paint(stock, 500, 300);
		assertEquals(3, hotspots(stock).size());
		// a pie whose values are all 0 still places its slices
		ChartPainter pie = chart(new PieChartStyle(), new ArrayChartData(new String[]{"share"}, new String[]{"a", "b"},
				new Object[][]{{new Integer(0), new Integer(0)}}));
		paint(pie, 500, 300);
		Map spots = hotspots(pie);
		assertEquals(2, spots.size());
		for (Iterator it = spots.values().iterator(); it.hasNext();) {
			double[] slice = (double[]) it.next();
			// No coordinate may be NaN, as a 0/0 share would give.
			for (int k = 0; k < slice.length; k++) {
				assertFalse(Arrays.toString(slice), Double.isNaN(slice[k]));
			}
		}
	}

	@Test
	public void meterIntervalsArePaintedAndKept() throws Exception {
		MeterChartStyle meter = new MeterChartStyle();
		// Interval from 0 to 100, with magenta given as its background colour, which the read-back
		// checks.
		meter.addInterval(new MeterInterval("low", 0, 100, Color.red, 2f, Color.magenta));
		ChartPainter chart = chart(meter, new ArrayChartData(new String[]{"v"}, new String[]{"speed"},
				new Object[][]{{new Integer(50)}}));
		BufferedImage image = paint(chart, 300, 300);
		// 0 to 400 over 270 degrees from the lower left: the first quarter of the range is on the left
		assertTrue(count(image, 0, 0, 150, 300, Color.magenta, 10) > 100);
		// The right half must hold no magenta pixel at all.
		assertEquals(0, count(image, 150, 0, 300, 300, Color.magenta, 10));

		ChartPainter back = new ChartPainter();
		// Parses the chart's own XML wrapped in a <C> root element and reads it into a fresh
		// ChartPainter.
		back.readXML(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
				new InputSource(new StringReader("<C>" + xml(chart) + "</C>"))).getDocumentElement());
		MeterInterval interval = ((MeterChartStyle) back.getChartDescriptor().getChartStyle()).getInterval(0);
		assertEquals("low", interval.getLabel());
		assertEquals(100, interval.getEndValue(), 0);
		assertEquals(Color.magenta, interval.getBackgroundColor());
		// Writing the read-back chart must reproduce exactly the same XML.
		assertEquals(xml(chart), xml(back));
	}

	@Test
	public void axisCopyHasItsOwnTitle() throws Exception {
		ValueAxis axis = new ValueAxis();
		axis.getTitle().setText("units");
		// The clone must not share the title: changing the copy's text leaves the original's as it
		// was.
		ValueAxis copy = (ValueAxis) axis.clone();
		copy.getTitle().setText("other");
		assertEquals("units", axis.getTitle().getTextObject());
	}

	@Test
	public void meterMinorTicksCountFromTheStartValue() throws Exception {
		// the same dial shifted by 100 draws its ticks in the same places
		BufferedImage[] images = new BufferedImage[2];
		for (int i = 0; i < 2; i++) {
			MeterChartStyle meter = new MeterChartStyle();
			// Start 0, end 400, value 200 against start 100, end 500, value 300: the same span and
			// the same relative position.
			meter.setStartValue(100 * i);
			meter.setEndValue(400 + 100 * i);
			meter.setTickColor(Color.green);
			meter.setTickLabelsVisible(false);
			images[i] = paint(chart(meter, new ArrayChartData(new String[]{"v"}, new String[]{"speed"},
					new Object[][]{{new Integer(200 + 100 * i)}})), 300, 300);
		}
		// Requires more than 100 green pixels, so the comparison below cannot pass on two blank
		// images.
		assertTrue(count(images[0], 0, 0, 300, 300, Color.green, 10) > 100);
		int differ = 0;
		// Compares green counts in 10 px horizontal bands and sums the absolute differences.
		for (int y = 0; y < 300; y += 10) {
			differ += Math.abs(count(images[0], 0, y, 300, y + 10, Color.green, 10)
					- count(images[1], 0, y, 300, y + 10, Color.green, 10));
		}
		// rounding may move a pixel or two
		assertTrue("" + differ, differ < 10);
	}

	/**
	 * Serialises the chart through writeXML into a string, for the round-trip comparisons.
	 */
	static String xml(ChartPainter chart) {
		StringWriter out = new StringWriter();
		PrintWriter writer = new PrintWriter(out);
		chart.writeXML(writer);
		writer.flush();
		return out.toString();
	}

	@Test
	public void emptyDataPaintsNoPlot() throws Exception {
		// Two empty inputs: no series and no categories, then one series with no categories.
		ChartData[] empty = {new ArrayChartData(new String[0], new String[0], new Object[0][0]),
				new ArrayChartData(new String[]{"s"}, new String[0], new Object[][]{{}})};
		ChartStyle[] styles = styles();
		for (int d = 0; d < empty.length; d++) {
			for (int i = 0; i < styles.length; i++) {
				ChartPainter chart = chart(styles[i], empty[d]);
				paint(chart, 400, 200);
				// a pie without series draws its no-data circle as the only hotspot
				boolean noDataCircle = d == 0 && styles[i] instanceof PieChartStyle;
				// Only the pie with no series may record a key, and that key is built from null
				// labels.
				assertEquals(styles[i].getClass().getName(), noDataCircle ? "[null/null]" : "[]",
						hotspots(chart).keySet().toString());
			}
		}
	}

	@Test
	public void markersAreDrawnAroundTheirPoint() throws Exception {
		Marker[] markers = {new CircleMarker(), new CircleFilledMarker(), new SquareMarker(), new SquareFilledMarker(),
				new DiamondMarker(), new DiamondFilledMarker(), new TriangleMarker(), new TriangleFilledMarker(),
				new CrossMarker(), new XMarker(), new PlusSignMarker(), new MinusSignMarker(), new StarMarker(),
				new DowJonesMarker(), new NullMarker()};
		int[] dark = new int[markers.length];
		for (int i = 0; i < markers.length; i++) {
			BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, 40, 40);
			g.setColor(Color.black);
			// Each marker is painted at (20,20) with size 6, in black on a 40 x 40 white image.
			markers[i].paint(g, 20, 20, 6);
			// Tolerance 200 counts dark greys as well as pure black.
			dark[i] = count(image, 0, 0, 40, 40, Color.black, 200);
			String name = markers[i].getClass().getName();
			// All dark pixels must lie in the box [13,28) on both axes, around the point (20,20).
			assertEquals(name, dark[i], count(image, 13, 13, 28, 28, Color.black, 200));
			// Only NullMarker may paint nothing.
			assertEquals(name, markers[i] instanceof NullMarker, dark[i] == 0);
			assertNotSame(markers[i], markers[i].clone());
		}
		// Indices 0 to 7 are taken in pairs; the second of each pair must paint more dark pixels
		// than the first.
		for (int i = 0; i < 8; i += 2) {
			assertTrue(markers[i + 1].getClass().getName(), dark[i + 1] > dark[i]);
		}
	}

	@Test
	public void chartCellsTakeTheirDataFromTheComputedReport() throws Exception {
		EmbeddedTableData sales = new EmbeddedTableData();
		sales.addColumn("region", String.class);
		sales.addColumn("amount", Integer.class);
		String[] regions = {"east", "west", "east", "north", "west"};
		for (int i = 0; i < regions.length; i++) {
			// Amount is i + 1 per row, so east sums to 1 + 3 = 4, west to 2 + 5 = 7 and north to
			// 4.
			sales.addRow(new ArrayList(Arrays.asList(new Object[]{regions[i], new Integer(i + 1)})));
		}
		WorkSheet sheet = new WorkSheet();
		sheet.putTableData("sales", sales);
		// a bar chart over the data set, grouped by region
		ChartPainter bar = new ChartPainter(new ChartDataDefinition(new NameTableData("sales"),
				new SortColumn[]{new SortColumn("region")},
				new ChartSummaryColumn[]{new ChartSummaryColumn("amount", new SumFunction())}));
		bar.getChartDescriptor().setChartStyle(new BarChartStyle());
		sheet.addCellElement(new CellElement(0, 0, bar));
		sheet.addCellElement(new CellElement(1, 0, "total"));
		// a pie over the expanded cells A2 and B2, its series named by B1
		DSColumn region = new DSColumn();
		region.setDSName("sales");
		region.setColumn(TableDataColumn.createColumn("region"));
		region.setGrouper(new FunctionGrouper());
		CellElement a2 = new CellElement(0, 1, region);
		CellExpandAttr down = new CellExpandAttr();
		down.setDirection((byte) 0);
		a2.setCellExpandAttr(down);
		sheet.addCellElement(a2);
		DSColumn amount = new DSColumn();
		amount.setDSName("sales");
		amount.setColumn(TableDataColumn.createColumn("amount"));
		SummaryGrouper sum = new SummaryGrouper();
		sum.setFunction(new SumFunction());
		amount.setGrouper(sum);
		sheet.addCellElement(new CellElement(1, 1, amount));
		ReportDataDefinition cells = new ReportDataDefinition();
		// Categories come from A2, the series name from B1 ("total") and the values from B2, the
		// cells built above.
		cells.setCategoryNameString("A2");
		cells.setSeriesNameString("B1");
		cells.setSeriesValueString("B2");
		cells.setSeriesPos(0);
		ChartPainter pie = new ChartPainter(cells);
		pie.getChartDescriptor().setChartStyle(new PieChartStyle());
		sheet.addCellElement(new CellElement(0, 2, pie));

		// Export, import and export again must give identical template text, so both chart
		// definitions survive the file format unchanged.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new TemplateExporter(out).exportReport(sheet);
		Report read = new TemplateImporter(new ByteArrayInputStream(out.toByteArray())).generateReport();
		ByteArrayOutputStream again = new ByteArrayOutputStream();
		new TemplateExporter(again).exportReport(read);
		assertEquals(new String(out.toByteArray(), "UTF-8"), new String(again.toByteArray(), "UTF-8"));

		// A2 expands into one row per region, which pushes the pie from row 2 to row 4 in the
		// result.
		Report result = read.execute(new HashMap());
		// Both charts must give the groups in the order east, west, north with sums 4, 7 and 4.
		String[] expected = {"east=4", "west=7", "north=4"};
		ChartData[] data = {((ChartPainter) result.getCellValue(0, 0)).getChartData(),
				((ChartPainter) result.getCellValue(0, 4)).getChartData()};
		for (int d = 0; d < 2; d++) {
			assertEquals(3, data[d].getCategoryLabelCount());
			assertEquals(1, data[d].getSeriesCount());
			for (int c = 0; c < 3; c++) {
				assertEquals(expected[c], data[d].getCategoryLabel(c) + "=" + data[d].getValueAt(0, c).intValue());
			}
		}
		// The pie's series name is the value of B1.
		assertEquals("total", data[1].getSeriesLabel(0));
		ChartPainter computedPie = (ChartPainter) result.getCellValue(0, 4);
		paint(computedPie, 400, 200);
		// Painting the computed pie gives one hotspot per region.
		assertEquals(3, hotspots(computedPie).size());
	}
}
