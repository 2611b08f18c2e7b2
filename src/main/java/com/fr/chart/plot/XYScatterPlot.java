/*
 * Draws a scatter chart in which y positions scale against a value axis that can span negative and
 * positive ranges, while x positions step evenly by category index. paint lays out the axis
 * rectangles inside the plot bounds and moves a child graphics context onto the zero line of the y
 * axis. It then paints the background, grid and border relative to that line, plots each series
 * through paintPoint, and optionally joins each series' points with a path. paintPoint draws the
 * marker and value text and returns the point's hit area, which paint stores in the descriptor's
 * shape map. The axes are painted last, over the plot area.
 */
package com.fr.chart.plot;

import com.fr.base.core.DoubleDimension2D;
import com.fr.base.core.GraphHelper;
import com.fr.chart.ChartDescriptor;
import com.fr.chart.axis.CategoryAxis;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.core.ShapeKey;
import com.fr.chart.style.XYScatterChartStyle;
import com.fr.chart.style.marker.Marker;
import com.fr.data.ChartData;
import com.fr.util.Utils;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.text.Format;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class XYScatterPlot extends AbstractPlot {
	public XYScatterPlot(ChartDescriptor chartDescriptor) {
		super(chartDescriptor);
	}

	public void paint(Graphics2D g, Rectangle2D plotBounds, ChartData chartData) {
        // All drawing goes to copies of g, so the translations made here never reach the caller's
        // context; both copies are disposed before returning.
        Graphics2D g2d=(Graphics2D)g.create();
        // startPoint accumulates the absolute offset of the plot context, so hit areas recorded in
        // paintPoint are in g's coordinate space rather than the translated one.
        Dimension2D startPoint= new DoubleDimension2D(plotBounds.getX(),plotBounds.getY());
        g2d.translate(plotBounds.getX(),plotBounds.getY());
        XYScatterChartStyle xyScatterStyle=(XYScatterChartStyle)getChartDescriptor().getChartStyle();//传过来的Chart风格.
        CategoryAxis xAxis=xyScatterStyle.getXAxis();//X轴
		ValueAxis yAxis=xyScatterStyle.getYAxis();//Y轴

        //X轴的处理
        Format yAxisFormate=yAxis.getLabelFormat();
        List xAxisLabelList=new ArrayList();
        List xAxisValueList=new ArrayList();
        PlotUtils.refreshXYScatterAxisList(xAxisLabelList,xAxisValueList,chartData,xAxis.getLabelFormat(),0.0);//根据图表数据结构,和轴的样式计算轴显示的列表
        // Only the label list is reversed; the value list keeps its order, and its first entry is
        // later read as the x maximum.
        Collections.reverse(xAxisLabelList);
        boolean valueType=PlotUtils.isNonDateType(chartData);
        //Y轴的处理
        List yAxisLabelList=new ArrayList();
        List yAxisValueList=new ArrayList();
        PlotUtils.refreshValueAxisList(yAxisLabelList,yAxisValueList,chartData,yAxis.getLabelFormat(),0.0);//根据图表数据结构,和轴的样式计算轴显示的列表

        double xAxisHeight=xAxis.getMaxSpace(3,xAxisLabelList,true);//X轴的高
        double yAxisWidth=yAxis.getMaxSpace(2,yAxisLabelList,true);//Y轴的宽
        double yLabelFontHeight=GraphHelper.getFontMetrics(yAxis.getLabelFont()).getHeight();


        // The x axis gets the width left over beside the y axis; the y axis gets the height left
        // over above the x axis.
        double xAxisWidth=plotBounds.getWidth()-yAxisWidth;//X轴的宽度
        double yAxisHeight=plotBounds.getHeight()-xAxisHeight;//Y轴的高度
        //先把X 轴 Y轴的位置都放到height 所在的位置,再根据左右值的线的出现位置加以调整.
        Rectangle2D xAxisBounds= new Rectangle2D.Double(yAxisWidth,
                                                        plotBounds.getHeight()-xAxisHeight+yLabelFontHeight/2,
                                                        xAxisWidth,xAxisHeight);
		// 默认Y轴开始于0在图形画出的时候是显示在Shape图形Plot区域的左侧,所以Y轴的大小是Plot的高度
		Rectangle2D yAxisBounds=new Rectangle2D.Double(0,yLabelFontHeight/2,yAxisWidth,yAxisHeight);
        // The y value list runs from the largest value at index 0 to the smallest at the end.
        // indexOf gives -1 when zero is absent, so this branch is skipped only when zero is the
        // last entry; it moves the x axis so its top edge sits on the zero line.
        int zeroIndex=yAxisValueList.indexOf(new Double(0));//画0轴
        if(zeroIndex<yAxisValueList.size()-1){
            double xAxisTitleHeight= xAxis.getTitleSpace(3);//标题的高度
            if(xAxisTitleHeight!=0){//有标题
                yAxisHeight=plotBounds.getHeight() - xAxisTitleHeight - yLabelFontHeight;//轴的高度(减掉标题高度和 LabelFont的高度)
                yAxisBounds.setRect(yAxisBounds.getX(),yAxisBounds.getY(),yAxisBounds.getWidth(),yAxisHeight);
            }else{
                yAxisHeight=plotBounds.getHeight()-yLabelFontHeight;
                yAxisBounds.setRect(yAxisBounds.getX(),yAxisBounds.getY(),yAxisBounds.getWidth(),yAxisHeight);
            }
            // Example: for values [100, 50, 0, -50], zeroIndex is 2, so the part below zero is
            // (4-1-2)/3, one third of the y axis height. With a 300 px y axis, no title and a 12
            // px label font, that gives 100 + 6 = 106.
            xAxisHeight=yAxisBounds.getHeight() * (yAxisValueList.size() - 1 - zeroIndex) / (yAxisValueList.size() - 1) + (xAxisTitleHeight + yLabelFontHeight / 2);
            xAxisBounds.setRect(xAxisBounds.getX(), plotBounds.getHeight() - xAxisHeight, xAxisBounds.getWidth(), xAxisHeight);
        }

        Graphics2D g2dPlot=(Graphics2D)g2d.create();//画 Plot的Runtime

        startPoint.setSize(startPoint.getWidth()+xAxisBounds.getX(),
                           startPoint.getHeight()+xAxisBounds.getY());
        // From here on, y = 0 in g2dPlot is the zero line: positive values are drawn at negative y
        // (upwards) and negative values at positive y.
        g2dPlot.translate(xAxisBounds.getX(), xAxisBounds.getY());//translate到y=0点的位置.
        double maxValue=((Number)yAxisValueList.get(0)).doubleValue();//最大值Number
        double minValue=((Number)yAxisValueList.get(yAxisValueList.size()-1)).doubleValue();//最小值
        // yAxisHeight is split in proportion to the positive and negative ranges. Max 100, min -50
        // and height 300 give 200 px above and 100 px below the zero line.
        double maxPlusHeight = Math.abs(yAxisHeight * maxValue/ (maxValue+Math.abs(minValue))) ;//最大的正值对应的Height(这个会有正负的区别)
        double maxMinusHeight = Math.abs(yAxisHeight * minValue/ (maxValue+Math.abs(minValue)));//最小的负值对应的Height.(这个会有正负的区别)

        //绘制chart Plot的背景.
        if(xyScatterStyle.getPlotBackground()!=null){
            // The background starts at the top of the positive range and spans the whole y axis
            // height.
            xyScatterStyle.getPlotBackground().paint(g2dPlot,
                                                     new Rectangle2D.Double(0, -maxPlusHeight, xAxisBounds.getWidth(), yAxisHeight));
        }
        //绘制chart Plot的网格.最大的值位于Plot的上层,所以是从上到下的顺序
        if(xyScatterStyle.getPlotGridLineStyle()!= 0){
            g2dPlot.setPaint(xyScatterStyle.getPlotGridLineColor());
            for(int i=0;i<yAxisValueList.size();i++){
                double tmpValue= ((Double)yAxisValueList.get(i)).doubleValue();
                if(tmpValue>=0){
                    double tmpHeight= Math.abs(yAxisHeight * tmpValue/ (maxValue+Math.abs(minValue))) ;//该值对应的Height
                    GraphHelper.drawLine(g2dPlot, 0, -tmpHeight,
                            xAxisBounds.getWidth(), -tmpHeight,
                            xyScatterStyle.getPlotGridLineStyle());
                }else{
                    double tmpHeight= Math.abs(yAxisHeight * tmpValue/ (maxValue+Math.abs(minValue))) ;//该值对应的Height
                    GraphHelper.drawLine(g2dPlot, 0, tmpHeight,
                            xAxisBounds.getWidth(), tmpHeight,
                            xyScatterStyle.getPlotGridLineStyle());
                }

            }
        }
        //绘制chart Plot的边框,
        if(xyScatterStyle.getPlotBorderLineStyle()!= 0){
        	g2dPlot.setPaint(xyScatterStyle.getPlotBorderLineColor());
            // The border encloses exactly the positive and negative ranges around the zero line.
            GraphHelper.drawRect(g2dPlot,0,  -maxPlusHeight,
                            xAxisBounds.getWidth(),  maxPlusHeight+maxMinusHeight,
                            xyScatterStyle.getPlotBorderLineStyle());
        }
        //X轴的刻度间隔
        double xMaxValue=((Number)xAxisValueList.get(0)).doubleValue();
        double xMinValue=((Number)xAxisValueList.get(xAxisValueList.size()-1)).doubleValue();
        double centValue=(xMaxValue-xMinValue)/(xAxisValueList.size()-1);
        // Points are placed by category index, not by x value: each category gets an equal slot of
        // width/(n-1). startX begins at one slot, so the first point sits one slot right of the
        // axis start.
        double xCentWidth=xAxisBounds.getWidth()/(xAxisValueList.size()-1);

        GeneralPath lineGeneralPath=new GeneralPath();
        // For date data, innerMin is subtracted from each value below, so heights are measured
        // from the earliest date; numeric data are used as they are.
        long innerMin= PlotUtils.getMindate(chartData);//Date数据取的最小值
        boolean dataType=PlotUtils.isNonDateType(chartData);
        for(int i=0;i<chartData.getSeriesCount();i++){
            Paint markerPaint=getChartDescriptor().getChartFill(i);//点的样式
            Marker tmpMarker=getChartDescriptor().getLineMarker(i);
            double startX=xCentWidth;
            double startY=0;//从Y=0开始find.
            // The path object is shared by all series, so reset clears the previous series'
            // points.
            lineGeneralPath.reset();
            boolean theFirstPoint=true;

            for(int j=0;j<chartData.getCategoryLabelCount();j++){
            	ShapeKey shapeKey = new ShapeKey();
                Number tmpNumber=chartData.getValueAt(i,j);
                // A null value draws nothing, but startX still advances, so the gap keeps its slot
                // while the line joins the neighbouring points across it.
                if(tmpNumber!=null){
                    double tmpValue=tmpNumber.doubleValue();
                    shapeKey.setYValue(tmpValue);
                    shapeKey.setXLabel(chartData.getCategoryLabel(j));
                    shapeKey.setSeries(chartData.getSeriesLabel(i));
                    shapeKey.setChartStyle(xyScatterStyle);
                    if(!dataType)
                        tmpValue=tmpValue- innerMin;
                    List valueList;
                    if(tmpValue>0){
                        // Positive values scale by maxPlusHeight / maxValue; for example 50 gives
                        // 200 * 50 / 100 = 100 px above the zero line.
                        startY=Math.abs(maxPlusHeight * tmpValue/maxValue);
                        valueList = paintPoint(g2dPlot,xyScatterStyle,
                        tmpNumber,markerPaint,tmpMarker,startX,-startY,valueType,yAxisFormate, startPoint);                      //画点
                        // The first non-null point of a series starts the path with moveTo, and
                        // every later point is joined with lineTo.
                        if(j!=0&&(!theFirstPoint)){
                            lineGeneralPath.lineTo((float)startX,(float)-startY);
                        }else{
                            lineGeneralPath.moveTo((float)startX,(float)-startY);
                        }
                    }else{
                        // Zero and negative numeric values go below the line; -25 with min -50 and
                        // 100 px below gives 50. Date values at or below innerMin sit on the zero
                        // line.
                        if(dataType){
                            if(minValue!=0)
                                startY= Math.abs(maxMinusHeight * tmpValue/minValue);//startY=0点加上负值的位置
                            else
                                startY=0;
                        }else
                            startY=0;
                        valueList = paintPoint(g2dPlot,xyScatterStyle,
                        tmpNumber,markerPaint,tmpMarker,startX,startY,valueType,yAxisFormate, startPoint);                      //画点
                        if(j!=0&&(!theFirstPoint)){
                            lineGeneralPath.lineTo((float)startX,(float)startY);
                        }else{
                            lineGeneralPath.moveTo((float)startX,(float)startY);
                        }
                    }
                    // The hit area is stored under a key that holds the raw value, the category
                    // label, the series label and the style.
                    getChartDescriptor().setShapeMap(shapeKey,valueList);
                    if(theFirstPoint)
                        theFirstPoint=false;
                }
                startX+=xCentWidth;
            }
            // The line is drawn after all of the series' markers, so it lies over them.
            if(xyScatterStyle.isShowLine()){
            	g2dPlot.setPaint(markerPaint);
            	GraphHelper.draw(g2dPlot, lineGeneralPath, 1);
            }
        }
        g2dPlot.dispose();//释放PLOT的runtime
		// The axes are painted on g2d, which is offset only by the plot origin, and after the plot
		// content, so they cover it.
		xAxis.paint(g2d, xAxisBounds,3,xAxisLabelList,true);
		yAxis.paint(g2d, yAxisBounds,2,yAxisLabelList,true);
        g2d.dispose();
	}
                                    //画点
	private ArrayList paintPoint(Graphics2D g2d,XYScatterChartStyle style,Number valueNumber,Paint markerPaint,Marker marker,double startX,double startY,boolean dataType,Format yStyleFormat, Dimension2D startPoint) {
        // Points within one marker size of the zero line, above or below it, are placed one marker
        // size above it; the line path built in paint still uses the unadjusted y.
        if(Math.abs(startY)<style.getMarkerSize())
            startY=-1*style.getMarkerSize();//如果点过于贴近0值,拉到0值上面
        // The returned list holds one double[]; its coordinates after the leading entry are
        // shifted by startPoint into g's coordinate space.
        ArrayList location=new ArrayList();

        if(style.isShowMarker()){
            g2d.setPaint(markerPaint);
            marker.paint(g2d,startX,startY,style.getMarkerSize());
            // With a marker, the area spans markerSize on either side of startX and runs from
            // startY to startY + markerSize; without one, it is a one-pixel square at the rounded
            // position.
            location.add(new double[]{1,startX-style.getMarkerSize() + startPoint.getWidth() ,startY+style.getMarkerSize() + startPoint.getHeight(),
                    startX+style.getMarkerSize() + startPoint.getWidth(),startY + startPoint.getHeight()});
        }else
            location.add(new double[]{1, Math.round((float)startX) + startPoint.getWidth(),Math.round((float)startY)+1 + startPoint.getHeight(),
                       Math.round((float)startX) + 1 + startPoint.getWidth(),Math.round((float)startY + startPoint.getHeight())});    // 小点;

        if(style.isShowValues()){
            String valueString;
            if(style.getValuesFormat()!=null){
                // dataType here receives paint's valueType. Numeric values are formatted directly,
                // while date values are rebuilt from the original millisecond number, without
                // innerMin subtracted, and cut to at most 10 characters.
                if(dataType){
                    valueString=style.getValuesFormat().format(valueNumber);
                }else{
                    if(yStyleFormat!=null){
                        valueString="" + yStyleFormat.format(new Date(valueNumber.longValue()));
                        valueString=valueString.substring(0, Math.min(10, valueString.length()));
                    }else
                    	valueString=Utils.objectToString(new Date(valueNumber.longValue())).substring(0, 10);
                }
            }else{
                if(dataType){
                    valueString=Utils.objectToString(valueNumber);
                }else{
                    valueString=Utils.objectToString(new Date(valueNumber.longValue()));
                }
            }
            Dimension2D titleDimension= ChartUtils.getTextDimension(valueString, style.getValuesFRFont(), style.getIsVerticalText(), style.getValuesRotation(), style.getValuesBorderStyle());
            // The text box starts one marker size to the right of the point and is centred
            // vertically on it.
            double stringX=startX+style.getMarkerSize();
            double stringY=startY-titleDimension.getHeight()/2;
            ChartUtils.paintText(g2d, new Rectangle2D.Double(stringX, stringY, titleDimension.getWidth(), titleDimension.getHeight()), valueString, style.getValuesBackground(), style.getValuesFRFont(), style.getIsVerticalText(), style.getValuesRotation(), style.getValuesBorderStyle(),style.getValuesBorderColor());}
        return location;
    }
}
