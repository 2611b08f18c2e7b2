/*
 * Exports a report as a template in which its data sources are stored inline. exportReport clones
 * the report, runs convertReportWithoutBook on every sheet of a workbook or on the report itself,
 * and then writes the clone through a TemplateExporter to this exporter's output stream. The
 * conversion gathers table data, makes dictionaries custom, swaps each table data for an embedded
 * copy under the same name, and embeds chart table data.
 */
package com.fr.report.io.core;

import com.fr.chart.Chart;
import com.fr.chart.core.ChartPainter;
import com.fr.chart.core.ChartUtils;
import com.fr.data.Dictionary;
import com.fr.data.TableData;
import com.fr.data.core.define.ChartDataDefinition;
import com.fr.data.impl.CustomDictionary;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.cellElement.CellEditorDef;
import com.fr.report.cellElement.ComboBoxCellEditorDef;
import com.fr.report.cellElement.core.CellUtils;
import com.fr.report.core.ParameterHelper;
import com.fr.report.core.ReportHelper;
import com.fr.report.io.AbstractExporter;
import com.fr.report.io.TemplateExporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 使用TemplateExporter导出报表，表格数据和字典以内置数据的形式保存在导出的文件中。
 */
public class EmbeddedTableDataExporter extends AbstractExporter {

	/**
	 * The path and File constructors open a FileOutputStream, which throws IOException if the file
	 * cannot be opened for writing.
	 */
	public EmbeddedTableDataExporter(String filePath) throws IOException{
		this(new File(filePath));
	}

	public EmbeddedTableDataExporter(File file) throws IOException {
		this(new FileOutputStream(file));
	}

	/**
	 * Passes no output stream to the superclass here.
	 */
	public EmbeddedTableDataExporter() {}

	public EmbeddedTableDataExporter(OutputStream outputStream){
		super(outputStream);
	}
	public void exportReport(Report report) throws Exception {
		// All of the conversion below is applied to the clone, and the clone is what gets written.
		Report clonedReport=(Report)report.clone();
		if (clonedReport instanceof WorkBook) {
			WorkBook workbook=(WorkBook)clonedReport;
			int reportCount=workbook.getReportCount();
			for (int i=0; i < reportCount; i++) {
				convertReportWithoutBook(workbook.getReport(i));
			}
		} else {
			convertReportWithoutBook(clonedReport);
		}
		// Runs only after every sheet has been converted, so the written template already holds
		// the embedded data.
		TemplateExporter reportExporter = new TemplateExporter(getOutputStream());
		reportExporter.exportReport(clonedReport);
	}

	private void convertReportWithoutBook(Report report) throws Exception{
		// Keyed by table data name, so any later entry put under an existing name replaces it
		// instead of adding a second one.
		Map tableDataMap=new HashMap();
		Iterator tableDataNameIterator=report.getTableDataNameIterator();
		while (tableDataNameIterator.hasNext()) {
			String tableDataName=(String)tableDataNameIterator.next();
			TableData tableData=report.getTableData(tableDataName);
			tableDataMap.put(tableDataName, tableData);
		}
		Iterator ceIt=report.cellIterator();
		while (ceIt.hasNext()) {
			CellElement ce=(CellElement)ceIt.next();
			Object value=ce.getValue();
			// Adds to the same map any table data reachable from the cell value, so those sources
			// are embedded along with the report-level ones.
			ParameterHelper.collectValueTableData(value, tableDataMap);
			// 把非自定义的字典转换成自定义字典
			Dictionary dict = CellUtils.getDictionary(ce);
			// Only non-custom dictionaries are converted; a null or already custom dictionary is
			// left as it is.
			if (dict != null && !(dict instanceof CustomDictionary)) {
				CellUtils.setDictionary(ce, CustomDictionary.customify(dict));
			}
			CellEditorDef def = ce.getCellEditorDef();
			if (def instanceof ComboBoxCellEditorDef) {
				Dictionary defDict = ((ComboBoxCellEditorDef)def).getDictionary();
				if (defDict != null && !(defDict instanceof CustomDictionary)) {
					((ComboBoxCellEditorDef)def).setDictionary(CustomDictionary.customify(defDict));
				}
			}
		}
		// Runs after the cell loop so that table data found in cell values is embedded too.
		// putTableData under the same name replaces the report's entry.
		Iterator entryIt=tableDataMap.entrySet().iterator();
		while (entryIt.hasNext()) {
			Map.Entry entry=(Map.Entry)entryIt.next();
			report.putTableData(entry.getKey().toString(),
					EmbeddedTableData.embedify((TableData)entry.getValue()));
		}
		//把在普通表格中用到了chart的表数据的数据也embedify起来
		List chartList = ReportHelper.getAllChartsOfReportWithOutWorkBook(report);
		if (chartList != null && chartList.size() > 0){
			for (int i = 0; i < chartList.size(); i++) {
				// Only chart entries that are ChartPainter instances have their table data
				// embedded.
				Object tmpObject = (Chart)chartList.get(i);
				if (tmpObject instanceof ChartPainter) {
					ChartPainter tmpChartPainter = (ChartPainter)tmpObject;
					TableData chartTableData = ChartUtils.getTableDataOfChart(tmpChartPainter);
					chartTableData = EmbeddedTableData.embedify(chartTableData);
					// The embedded copy is stored back only when the definition is a
					// ChartDataDefinition; otherwise it is dropped.
					if(tmpChartPainter.getDefinition() instanceof ChartDataDefinition) {
						// set twice, so old_TableData, which writeXML writes first, is the embedded data too
						((ChartDataDefinition)tmpChartPainter.getDefinition()).setTableData(chartTableData);
						((ChartDataDefinition)tmpChartPainter.getDefinition()).setTableData(chartTableData);
					}
				}
			}
		}
	}
}
