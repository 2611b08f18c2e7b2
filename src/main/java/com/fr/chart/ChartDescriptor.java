/*
 * Keeps one chart's user settings: chart styles by index, fill colors, line markers, a hot
 * hyperlink, and runtime-only shape and location maps. Getters fall back to style index 0 or to
 * the ChartCoreConstants arrays when an index has no entry. createPlot builds the Plot subclass
 * that matches the index-0 style. readXML and writeXML round-trip the styles, colors, markers and
 * hyperlink, while readObject and writeObject carry the shape map through Java serialization.
 * clone copies the styles, colors and markers but shares the shape lists and the hyperlink.
 */
package com.fr.chart;

import com.fr.base.BaseUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.serializable.ShapeSerializable;
import com.fr.chart.core.ChartCoreConstants;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.core.ShapeKey;
import com.fr.chart.plot.CategoryPlot;
import com.fr.chart.plot.MeterPlot;
import com.fr.chart.plot.PiePlot;
import com.fr.chart.plot.Plot;
import com.fr.chart.plot.RadarPlot;
import com.fr.chart.plot.StockPlot;
import com.fr.chart.plot.XYScatterPlot;
import com.fr.chart.style.BarChartStyle;
import com.fr.chart.style.CategoryChartStyle;
import com.fr.chart.style.ChartStyle;
import com.fr.chart.style.MeterChartStyle;
import com.fr.chart.style.PieChartStyle;
import com.fr.chart.style.RadarChartStyle;
import com.fr.chart.style.StockChartStyle;
import com.fr.chart.style.XYScatterChartStyle;
import com.fr.chart.style.marker.Marker;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.javaScript.JavaScript;

import java.awt.Color;
import java.awt.Shape;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 该类主要处理用户在配置图表变量,通过该类将图表的Style和Color，Marker的用户自定义改动生成可做XML输出的map,并能从XML文件中读取还原。
 */

public class ChartDescriptor implements Cloneable, Serializable {

    public static final String XML_TAG = "ChartDescriptor";
    
    /**
     * Index 0 is the main style: getChartStyle() and createPlot read it, and any other index with
     * no entry falls back to it.
     */
    private Map chartStyleMap_DEC;// 用户自定义维护混合图表类型的数据Map,key为0时维护混合图表自定义
    
    /**
     * The constructor seeds it with every CHART_COLOR_ARRAY entry keyed by position, so writeXML
     * writes those defaults even if the user changed nothing.
     */
    private Map chartFillMap_DEC;//图表填充颜色的自定义Map
    
    private Map lineMarkerMap_DEC;//折线图数据点样式的自定义Map
    
    /**
     * Because it is transient, defaultWriteObject skips it, and writeObject and readObject write
     * and read it by hand.
     */
    private transient Map shapeMap_DEC;//直接跟报表块中要画的散点图一一对应,一个散点图对应一个shapeKey,Map的key为一个ShapeKey，value为list,list里面放的是当前散点的坐标
    
    public static final String PlotSegs = "PlotSegs";
    /**
     * writeXML writes it as a HotHyperlink element, and clone shares the same object rather than
     * copying it.
     */
    private JavaScript hotHyperlink;//图表热点链接
    /**
     * It is transient and writeObject does not write it, so after deserialization the field is
     * null because field initializers do not run then; the two location methods re-create it for
     * that reason.
     */
    private transient Map locationMap = new HashMap();
 
    /**
     * Styles start empty, so getChartStyle returns the default until one is set; fills and markers
     * start with key i holding the constant array's element i, for example CHART_COLOR_ARRAY[2]
     * under key 2.
     */
    public ChartDescriptor() {
        chartStyleMap_DEC = new HashMap();
        shapeMap_DEC = new HashMap();
        
        chartFillMap_DEC = new HashMap();
        for (int i = 0; i < ChartCoreConstants.CHART_COLOR_ARRAY.length; i++) {
            chartFillMap_DEC.put(new Integer(i),ChartCoreConstants.CHART_COLOR_ARRAY[i]);   
        }
        
        lineMarkerMap_DEC = new HashMap();
        for (int i = 0; i < ChartCoreConstants.LINE_MARKER_ARRAY.length; i++) {
            lineMarkerMap_DEC.put(new Integer(i),ChartCoreConstants.LINE_MARKER_ARRAY[i]);
        }
    }
    
    /**
     * 获取默认Style,实际上是获取index为0的
     * @return Style 0的Style
     */
    public ChartStyle getChartStyle() {
    	return getChartStyle(0);
    }
    
    
    /**
     * 获取指定Style,从0开始
     * @param index Style的index
     * @return 指定Style
     */
    public ChartStyle getChartStyle(int index) {
    	// Fallback has at most one extra step: with only {0: bar} stored, getChartStyle(3) returns
    	// bar; with an empty map, getChartStyle(3) calls getChartStyle(0), which returns
    	// DEFAULT_CHART_CHART_STYLE.
    	ChartStyle chartStyle = (ChartStyle) chartStyleMap_DEC.get(new Integer(index));
    	if (chartStyle == null) {
    		// A missing index of 0 or below returns the default straight away, so the fallback
    		// call below never recurses on index 0.
    		if (index <= 0) {
    			return ChartCoreConstants.DEFAULT_CHART_CHART_STYLE;
    		}
    		
    		return getChartStyle(0);
    	} else {
    		return chartStyle;
    	}
    }
    
    
    /**
     * 获得ChartStyleMap的size
     * @return ChartStyleMap的size
     */
    public int getChartStyleCount() {
        // It counts only the entries set explicitly, so it is 0 on a new descriptor even though
        // getChartStyle still returns the default style.
        return chartStyleMap_DEC.size();
    }
    
    /**
     * 设置ChartStyle 等同于设置index为0的ChartStyle
     * @param chartStyle chartStyle
     */
    public void setChartStyle(ChartStyle chartStyle) {
        setChartStyle(0, chartStyle);
    }
    
    /**
     * 设置Style,从0开始计算位置
     * @param index chartStyle的index
     * @param chartStyle chartStyle
     */
    public void setChartStyle(int index, ChartStyle chartStyle) {
    	// Passing null removes the entry, so later lookups of this index fall back to index 0 or
    	// to the default.
    	if (chartStyle == null) {
    		chartStyleMap_DEC.remove(new Integer(index));
    	} else {
    		chartStyleMap_DEC.put(new Integer(index), chartStyle);
    	}
    }
    
    /**
     * 设置图表热点链接
     * @param hyperlink 链接
     */
    public void setHotHyperlink(JavaScript hyperlink){
    	hotHyperlink = hyperlink;
    }
    
    /**
     * 获得图表热点链接
     * @return 图表热点链接
     */
    public JavaScript getHotHyperlink(){
      return hotHyperlink;
    }
    /**
     * 根据键值获得相应的颜色
     * @param index 颜色的键值
     * @return 相应于键值的颜色
     */
    public Color getChartFill(int index) {
        Color chartFill = (Color) chartFillMap_DEC.get(new Integer(index));
        if (chartFill == null) {
            // An index with no entry is resolved against the constant color array through
            // ChartUtils.getObject.
            return (Color) ChartUtils.getObject(index,ChartCoreConstants.CHART_COLOR_ARRAY);
        } else {
            return chartFill;
        }
    }

    /**
     * 用户自定义的颜色Map. XMLFileReport需要
     * @return 用户配置的颜色map
     */
    public Map getChartFillMap_DEC() {
        // The map returned is the live one, so changes made by the caller go straight into this
        // descriptor and into what writeXML writes.
        return chartFillMap_DEC;
    }
    
    /**
     * 设置指定idx的图表填充颜色. 从0开始
     * @param index 索引器
     * @param chartFill 颜色
     */
    public void setChartFill(int index, Color chartFill) {
        // Overwrites any earlier color for the index; unlike setLineMarker there is no removal
        // branch here.
        this.chartFillMap_DEC.put(new Integer(index), chartFill);
    }
    
    /**
     * 获取指定index的Marker
     * @param index 索引
     * @return Marker
     */
    public Marker getLineMarker(int index) {
        Marker lineMarker = (Marker) lineMarkerMap_DEC.get(new Integer(index));
        if (lineMarker == null) {
            // An index with no entry is resolved against the constant marker array, the same way
            // getChartFill handles colors.
            return (Marker) ChartUtils.getObject(index,ChartCoreConstants.LINE_MARKER_ARRAY);
        }
        return lineMarker;
    }
    
    /**
     * 用户自定义的折线图标签Map. XMLFileReport需要
     * @return 用户配置的折线图标签map
     */
    public Map getLineMarkerMap_DEC() {
        // The live map is returned, not a copy.
        return lineMarkerMap_DEC;
    }

    /**
     * 设置指定index的LineMarker
     * @param index 索引
     * @param marker LineMarker
     */
    public void setLineMarker(int index, Marker marker) {
    	// null removes the entry, so getLineMarker falls back to LINE_MARKER_ARRAY for this index.
    	if (marker == null) {
    	    lineMarkerMap_DEC.remove(new Integer(index));
    	} else {
    	    lineMarkerMap_DEC.put(new Integer(index), marker);
    	}
    }
    
    /**
     * 加跟某个series相应的图形list, 如果已经有了对应一样的series，则覆盖
     * @param shapeKey  key 
     * @param list 图形数组
     */
    public void setShapeMap(ShapeKey shapeKey, List list){
    	// Whether an entry is replaced depends on ShapeKey equality.
    	shapeMap_DEC.put(shapeKey,list);
    }
    
    /**
     * 清除所有Shape
     */
    public void clearShapMap(){
    	shapeMap_DEC.clear();
    }
    
    /**
     * 返回shapeMap的Map对象
     * @return 自定义数据散点图的位置信息
     */
    public Map getShapeMap(){
    	// The live map is returned; a deserialized descriptor whose stream flag was false holds
    	// null here.
    	return shapeMap_DEC;
    }
    
    public void addLocationArea(String key, List locationList) {
    	// Needed after deserialization, which leaves the transient locationMap null.
    	if (locationMap == null) {
    		locationMap = new HashMap();
    	}
    	locationMap.put(key, locationList);
    }
    
    public List getLocationArea(String key) {
    	if (locationMap == null) {
    		locationMap = new HashMap();
    	}
    	// Returns null when no list was added under the key.
    	return (List)locationMap.get(key);
    }
    
    /**
     * 工厂方法,根据ChartStyle返回对应的Plot
     * @return Plot
     */
    public Plot createPlot()  {
        // Only the index-0 style decides the plot, and the first instanceof test that matches
        // wins; any style not listed, including the constant default unless it is one of these
        // types, gets a CategoryPlot.
        ChartStyle chartStyle = getChartStyle();
        if (chartStyle instanceof CategoryChartStyle) {
            return new CategoryPlot(this);
        } else if (chartStyle instanceof PieChartStyle) {
            return new PiePlot(this);
        } else if (chartStyle instanceof XYScatterChartStyle) {
            return new XYScatterPlot(this);
        } else if (chartStyle instanceof RadarChartStyle) {
            return new RadarPlot(this);
        } else if (chartStyle instanceof StockChartStyle) {
            return new StockPlot(this);
        } else if (chartStyle instanceof MeterChartStyle) {
            return new MeterPlot(this);
        } else {
            return new CategoryPlot(this);
        }
    }
    
    /**
     * 反序列化
     * @param s  反序列化的输入流
     * @throws ClassNotFoundException
     * @throws IOException
     */
    private void readObject(ObjectInputStream s)
            throws ClassNotFoundException, IOException {
        // After the default fields, the stream holds a boolean flag, then the entry count, then
        // for each entry the key, the list length and the list elements; if the flag is false,
        // shapeMap_DEC stays null.
        s.defaultReadObject();
        if(s.readBoolean()){
        	shapeMap_DEC = new HashMap();
        	int mapSize = s.readInt();
        	if(mapSize > 0){
        		for(int i = 0; i < mapSize; i ++){
        			Object key = s.readObject();
        			List shapeObjList = new ArrayList();
        			int shapeListObjLength = s.readInt();
        			for(int j = 0; j < shapeListObjLength; j ++){
        				Object shapeObj = s.readObject();
        				// Elements wrapped by writeObject are unwrapped back to Shape, and any
        				// other object is stored unchanged, as the inline note says.
        				if(shapeObj instanceof ShapeSerializable){
        					shapeObjList.add(((ShapeSerializable)shapeObj).getShape());
        				}else{ //以免之前的定义文件对象不是ShapeSerializable对象，而是Shape对象
        					shapeObjList.add(shapeObj);
        				}
        			}
        			shapeMap_DEC.put(key, shapeObjList);
        		}
        	}
        }
    }
    
	/** 
	 * 实现Serializable接口
	 * @param stream ObjectOutputStream
	 * @throws IOException
	 */
	private void writeObject(ObjectOutputStream stream) throws IOException {
		// The order of writes here must match the reads in readObject exactly, or deserialization
		// will read the wrong values.
		stream.defaultWriteObject();
		// Records whether a shape map follows, which readObject checks before reading anything
		// further.
		stream.writeBoolean(shapeMap_DEC != null);
		if(shapeMap_DEC != null){
			stream.writeInt(shapeMap_DEC.size());
	    	Iterator keysetIterator = shapeMap_DEC.keySet().iterator();
	    	while(keysetIterator.hasNext()){
	    		Object keyValue = keysetIterator.next();
	    		Object shapeListObj = shapeMap_DEC.get(keyValue);
				stream.writeObject(keyValue);
				if(shapeListObj instanceof List){
					List shapeObjList = (List)shapeListObj;
		    		stream.writeInt(shapeObjList.size());
					for(int i = 0; i < shapeObjList.size(); i ++){
						Object shapeObj = shapeObjList.get(i);
						// java.awt.Shape does not extend Serializable, so each Shape is wrapped in
						// ShapeSerializable before it is written.
						if(shapeObj instanceof Shape){
							stream.writeObject(new ShapeSerializable((Shape)shapeObj));
						}else{
							stream.writeObject(shapeObj);
						}
					}					
				}else{
					stream.writeObject(shapeListObj);
				}
	    	}
		}
	}
    
    
    /**
     * 深度克隆ChartDescription对象
     * @return 克隆得到的ChartDescription
     * @throws CloneNotSupportedException 克隆过程中错误
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone makes a shallow copy, so every field not reassigned below, locationMap
        // included, keeps the same object as the original.
        ChartDescriptor newChartDescriptor = (ChartDescriptor) super.clone();
        // 克隆chartStyleMap_DEC
        Map newChartStyleHash = new HashMap();
        Iterator oldKeys = chartStyleMap_DEC.keySet().iterator();
        while (oldKeys.hasNext()) {
            Object oldIntegerKey = oldKeys.next();
            // Each style is copied through its own clone, so changing a style on the copy leaves
            // the original unchanged.
            newChartStyleHash.put(oldIntegerKey, ((ChartStyle) chartStyleMap_DEC
                    .get(oldIntegerKey)).clone());
        }
        newChartDescriptor.chartStyleMap_DEC = newChartStyleHash;
        
        // 克隆shapeMap_DEC
        Map newShapeHash = new HashMap();
        oldKeys = shapeMap_DEC.keySet().iterator();
        while (oldKeys.hasNext()) {
            Object oldIntegerKey = oldKeys.next();
            // The map is new, but each value is the same list object, so changing a shape list is
            // seen by both descriptors.
            newShapeHash.put(oldIntegerKey, shapeMap_DEC.get(oldIntegerKey));                                                             
        }
        newChartDescriptor.shapeMap_DEC = newShapeHash;
        
        // 克隆chartFillMap_DEC
        Map newChartFillHash = new HashMap();                                            
        oldKeys = chartFillMap_DEC.keySet().iterator();
        while (oldKeys.hasNext()) {
            Object integerKey = oldKeys.next();
            Color color = (Color) chartFillMap_DEC.get(integerKey);
            // getRGB together with hasAlpha=true keeps the alpha channel in the copied color.
            newChartFillHash.put(integerKey, new Color(color.getRGB(), true));
        }
        newChartDescriptor.chartFillMap_DEC = newChartFillHash;
            
        // 克隆lineMarkerMap_DEC
        Map newLineMarkerHash = new HashMap();
        oldKeys = lineMarkerMap_DEC.keySet().iterator();
        while (oldKeys.hasNext()) {
            Object integerKey = oldKeys.next();
            Marker marker = (Marker) lineMarkerMap_DEC.get(integerKey);
            newLineMarkerHash.put(integerKey, marker.clone());
        }
        newChartDescriptor.lineMarkerMap_DEC = newLineMarkerHash;
        
        //热点链接不做深克隆
        newChartDescriptor.hotHyperlink = hotHyperlink;
        return newChartDescriptor;
    }
    
    /**
     * 从XML中读取报表的图表列表信息的数据
     * @param element XMLable
     */
    public void readXML(Element element) {
        // Only direct child elements are read, and the maps are not cleared first, so entries from
        // the XML are merged into the constructor defaults, overwriting them at matching indices.
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i ++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String name = tmpElem.getNodeName();
                // If several Hyperlink or JavaScript children are present, the last one read is
                // the one kept.
                if(name.equals("HotHyperlink")){
                	NodeList nodeList1 = tmpElem.getChildNodes();
                	for(int j = 0; j < nodeList1.getLength(); j++){
                	    Node node1 = nodeList1.item(j);
                	    if(node1 instanceof Element){
                	        Element tmpElem1 = (Element)node1;
                	        String name1 = tmpElem1.getNodeName();
                	        if("Hyperlink".equals(name1) || "JavaScript".equals(name1)){
                	            setHotHyperlink(ReportXMLUtils.readJavaScript(tmpElem1));
                	        }
                	    }
                	}
                }
                // -1 marks a missing index attribute, so elements such as HotHyperlink are not
                // treated as styles, colors or markers; an explicit index="-1" is skipped the same
                // way, and a non-numeric index throws NumberFormatException.
                int index = -1;
                String tmpVal;
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "index")) != null) {
                    index = Integer.parseInt(tmpVal);
                }
                if (index != -1) {
                	if (name.equals("Style")) {
                        setChartStyle(index, readChartStyle(tmpElem));
                    } else if (name.equals("Color")) {
                        if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "color")) != null) {
                            // The attribute is the signed ARGB int written by getRGB; for example
                            // -16776961 is 0xFF0000FF, read as opaque blue.
                            setChartFill(index, new Color(Integer.parseInt(tmpVal), true));
                        }
                    } else if (name.equals("Marker")) {
                        Marker marker = null;
                        if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "class")) != null) {
                            try {
                                // Only the class name is stored, so the marker is rebuilt with its
                                // no-arg constructor; any failure becomes a RuntimeException that
                                // stops the read.
                                marker = (Marker) FRCoreContext.classForName(tmpVal).newInstance();
                            } catch (Exception nExp) {
                                throw new RuntimeException(nExp.getMessage(), nExp);
                            }
                        }
                        if (marker != null) {
                            setLineMarker(index, marker);
                        }
                    }
                }
            }
        }
    }

    
    /**
     * 从XML中读取chartStyle
     * @param element Xml文件node
     * @return ChartStyle
     */
    private ChartStyle readChartStyle(Element element) {
        ChartStyle tmpChartStyle = null;
        String tmpVal;
        //class名称的转换代码，用来解析以前版本的class名称,兼容以前版本
        if ((tmpVal = BaseUtils.getAttrValue(element, "class")) != null) {
        	// Older style class names are rewritten to the current ones before the class is
        	// loaded.
        	if(tmpVal.equals("com.fr.chart.style.BarStyle")){
           		tmpVal = "com.fr.chart.style.BarChartStyle";
        	}else if(tmpVal.equals("com.fr.chart.style.LineStyle")){
           		tmpVal = "com.fr.chart.style.LineChartStyle";
        	}else if(tmpVal.equals("com.fr.chart.style.AreaStyle")){
           		tmpVal = "com.fr.chart.style.AreaChartStyle";
        	}else if(tmpVal.equals("com.fr.chart.style.PieStyle")){
           		tmpVal = "com.fr.chart.style.PieChartStyle";
        	}else if(tmpVal.equals("com.fr.chart.style.XYScatterStyle")){
           		tmpVal = "com.fr.chart.style.XYScatterChartStyle";
        	}else if(tmpVal.equals("com.fr.chart.style.RadarStyle")){
           		tmpVal = "com.fr.chart.style.RadarChartStyle";
        	}else if(tmpVal.equals("com.fr.chart.style.StockStyle")){
           		tmpVal = "com.fr.chart.style.StockChartStyle";
        	}
        	
            try {
                // Loads the style class by name and calls its no-arg constructor; a missing or
                // unusable class becomes a RuntimeException that stops the read.
                tmpChartStyle = (ChartStyle) FRCoreContext.classForName(tmpVal).newInstance();
            } catch (Exception nExp) {
                throw new RuntimeException(nExp.getMessage(), nExp);
            }
        }

        // A Style element with no class attribute is read as a BarChartStyle.
        if (tmpChartStyle == null) {
            tmpChartStyle = new BarChartStyle();
        }
        // The new style reads its own settings from the same Style element, which is where
        // writeXML puts them.
        tmpChartStyle.readXML(element);
        return tmpChartStyle;
    }
    


    /**
     * 将配置写出为XML
     * @param writer 
     */
    public void writeXML(PrintWriter writer) {
        // Entries come out in HashMap iteration order, which is not guaranteed; readXML does not
        // rely on element order. The shape and location maps are not written.
        writer.println("<ChartDescriptor>");
        
        Iterator keys = chartStyleMap_DEC.keySet().iterator();
        while (keys.hasNext()) {
        	Integer keyInteger = (Integer) keys.next();
            // The fully qualified class name lets readChartStyle create the same style type when
            // the file is read back.
            writer.println("<Style index=\"" + keyInteger.intValue() + "\"" + " class=\"" + ((ChartStyle) chartStyleMap_DEC.get(keyInteger)).getClass().getName()  + "\">");
            ((ChartStyle) chartStyleMap_DEC.get(keyInteger)).writeXML(writer);
            writer.println("</Style>");
        }
        
        keys = chartFillMap_DEC.keySet().iterator();
        while (keys.hasNext()) {
            Integer keyInteger = (Integer) keys.next();
            Color color = (Color) chartFillMap_DEC.get(keyInteger);
            // getRGB writes alpha and color as one signed int, which readXML turns back into a
            // Color with new Color(int, true).
            writer.println("<Color index=\"" + keyInteger.intValue() + "\"" + " color=\"" + color.getRGB() + "\" />");
        }
        
        keys = lineMarkerMap_DEC.keySet().iterator();
        while (keys.hasNext()) {
            Integer keyInteger = (Integer) keys.next();
            Marker marker = (Marker) lineMarkerMap_DEC.get(keyInteger);
            // Only the marker's class is written, so it comes back from readXML as a default
            // instance of that class.
            writer.println("<Marker index=\"" + keyInteger.intValue() + "\"" + " class=\"" + marker.getClass().getName() + "\" />");
        }

        JavaScript hotHyper = getHotHyperlink();
        if(hotHyper != null){
            writer.println("<HotHyperlink>");
            // The hyperlink is wrapped in HotHyperlink because readXML looks for Hyperlink or
            // JavaScript children only inside that element.
            ReportXMLUtils.writeJavaScript(writer, hotHyper);
            writer.println("</HotHyperlink>");
        }
        
        writer.println("</ChartDescriptor>");
    }
    
}
