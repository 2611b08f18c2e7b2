/*
 * Chart that picks its data from several sources in priority order. Data set on the Chart itself
 * comes first; otherwise model 0 gives design sample data. Any other model uses the data its
 * FilterDefinition creates, falling back to design data when no definition is set. The definition
 * is read from and written after the Chart XML, and cloning copies it along with the model.
 */
package com.fr.chart.core;

import com.fr.chart.Chart;
import com.fr.data.ChartData;
import com.fr.data.core.DesignModelChartData;
import com.fr.data.core.define.ChartDataDefinition;
import com.fr.data.core.define.FilterDefinition;
import com.fr.data.core.define.ReportDataDefinition;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ChartPainter extends Chart {

    public static final String XML_TAG = "ChartPainter";
    private FilterDefinition definition;
    /**
     * Defaults to 0, so a painter built with a definition still returns design data until setModel
     * is given another value.
     */
    private int model = 0;

    public ChartPainter() {

    }


    public ChartPainter(FilterDefinition definition) {
        this.setDefinition(definition);
    }

    public ChartData getChartData() {
        // Data held by Chart wins over both the model and the definition.
        if (super.getChartData() != null) {
            return super.getChartData();
        }
        // 模式 0 为设计模式, 使用设计用数据
        if (this.getModel() == 0) {
            return DesignModelChartData.getDesignChartData();
        } else {
            if (definition != null) {
                return definition.createChartData();
            } else {
                return DesignModelChartData.getDesignChartData();
            }
        }

    }

    public void setDefinition(FilterDefinition definition) {
        this.definition = definition;
    }

    public FilterDefinition getDefinition() {
        return this.definition;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public int getModel() {
        return this.model;
    }


    public void readXML(Element cptEle) {
        super.readXML(cptEle);
        NodeList nodeList = cptEle.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String name = tmpElem.getNodeName();
                // Each match replaces the definition, so if both child elements appear the later
                // one wins; with neither, the current definition is kept.
                if (name.equals("ChartDataDefinition")) {
                    ChartDataDefinition chartDataDefinition = new ChartDataDefinition();
                    chartDataDefinition.readXML(tmpElem);
                    this.setDefinition(chartDataDefinition);
                } else if (name.equals("ReportDataDefinition")) {
                    ReportDataDefinition reportDataDefinition = new ReportDataDefinition();
                    reportDataDefinition.readXML(tmpElem);
                    this.setDefinition(reportDataDefinition);
                }
            }
        }

    }

    public void writeXML(PrintWriter writer) {
        super.writeXML(writer);
        // A null definition writes nothing, and readXML then leaves the definition as it was.
        if (definition != null) {
            definition.writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ChartPainter newChartPainter = (ChartPainter) super.clone();
        // Set explicitly so the copy keeps the model whatever Chart.clone does with subclass
        // fields.
        newChartPainter.setModel(this.getModel());
        if (this.getDefinition() != null) {
            // The definition is cloned rather than shared, so the copy gets its own definition
            // object.
            newChartPainter.setDefinition((FilterDefinition) this.getDefinition().clone());
        }
        return newChartPainter;
    }
}
