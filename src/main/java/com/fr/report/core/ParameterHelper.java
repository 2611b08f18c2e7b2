/*
 * Prepares and gathers report parameters. It fills a request parameter map with the report's
 * default values and passes it through the report's parameter processor. It splits query text on
 * [?name|default?] markers into text fragments and Parameter objects. It also collects parameters
 * from the report's own attributes, from table data and dictionaries reached through cells, float
 * elements and charts, and from the global configuration. refreshParameterProcessor combines these
 * collectors to drop unit processors whose target parameter no longer exists, and the collectors
 * share a name-to-TableData map that each step reads and extends.
 */
package com.fr.report.core;

import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.chart.core.ChartPainter;
import com.fr.data.Dictionary;
import com.fr.data.TableData;
import com.fr.data.core.define.ChartDataDefinition;
import com.fr.data.impl.NameDictionary;
import com.fr.data.impl.NameTableData;
import com.fr.data.impl.TableDataDictionary;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.ReportParameterAttr;
import com.fr.report.cellElement.core.CellUtils;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.parameter.CustomParameterProcessor;
import com.fr.report.parameter.Parameter;
import com.fr.report.parameter.ParameterProcessor;
import com.fr.web.ConfigManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParameterHelper {
    // 过滤[??]中间的内容，必须要有??
    private final static Pattern defaultParaPattern = Pattern.compile("\\[\\?[^\\]\\?]*\\?\\]");

    /**
     * Every member is static, so no instance is ever created.
     */
    private ParameterHelper() {
    }

    /**
     * Returns null when either argument is null; otherwise it changes the given map in place
     * before any processor runs. A failure while reading the report parameters is only logged, and
     * the processor step still runs.
     */
    public static Map preparedParaMap(Map parameterMap, Report report) {
        if (report == null || parameterMap == null) {
            return null;
        }

        try {
            Parameter[] parameters = FRContext.getCurrentEnv().getReportParameters(report);
            for (int i = 0; i < parameters.length; i++) {
                // containsKey keeps every caller-supplied entry, even one mapped to null, so
                // defaults only fill names that are absent.
                if (!parameterMap.containsKey(parameters[i].getName())) {
                    parameterMap.put(parameters[i].getName(), parameters[i].getValue());
                }
            }
        } catch (Exception exp) {
            FRContext.getLogger().log(Level.SEVERE, exp.getMessage(), exp);
        }

        ReportParameterAttr reportParameterAttr = report.getReportParameterAttr();

        if (reportParameterAttr != null && reportParameterAttr.getParameterProcessor() != null) {
            // The processor's result replaces the map, so the returned map may not be the one
            // passed in.
            parameterMap = reportParameterAttr.getParameterProcessor().process(parameterMap);
        }
        return parameterMap;
    }

    /**
     * 从查询语句和参数中共通的那块中抽象出 参数列表。
     *
     * @param queryText 查询语句表达式
     * @return 参数数组
     */
    public static Parameter[] analyzeParametersFromQuery(String queryText, List queryFragList) {
        // Uses parameter type 0.
        return analyzeParametersFromQuery(queryText, queryFragList, 0);
    }

    /**
     * 从查询语句和参数中共通的那块中抽象出 参数列表。
     *
     * @param queryText 查询语句表达式
     * @param type      参数类型
     * @return 参数数组
     */
    public static Parameter[] analyzeParametersFromQuery(String queryText, List queryFragList, int type) {
        // Example: "a=[?x|1?] and b=[?x?]" gives the fragments "a=", "[?x?]", " and b=", "[?x?]",
        // "" and a single parameter, x, with default "1". start marks the end of the previous
        // marker, so the text between markers becomes a fragment.
        List paraList = new ArrayList();
        Matcher matcher = defaultParaPattern.matcher(queryText);

        int start = 0, end = 0;
        while (matcher.find()) {
            end = matcher.start();

            String tmpText = queryText.substring(start, end);
            if (queryFragList != null && tmpText != null && tmpText.length() > 0) {
                queryFragList.add(tmpText);
            }

            start = matcher.end();

            String group = matcher.group();
            // Strips every '[', '?' and ']' in the match, which leaves only the name and the
            // optional "|default" part.
            String trueStr = group.replaceAll("[\\[\\?\\?\\]]", "");
            // Only the first two pieces are used, so "[?x|1|2?]" gets default "1". For "[??]" the
            // name is empty, and the marker is skipped without adding either a fragment or a
            // parameter.
            String[] paraStrs = trueStr.split("\\|");

            if (paraStrs != null && paraStrs.length >= 0 && paraStrs[0].length() > 0) {
                // Removes carriage returns, line feeds, commas and spaces from the name, so "a, b"
                // becomes "ab".
                String paraName = paraStrs[0].replaceAll("[\\r\\n, \\n]*", "");

                boolean contained = false;
                // Linear scan by name, so the first occurrence of a name keeps its default and
                // later defaults are ignored.
                for (int i = 0; i < paraList.size(); i++) {
                    Parameter tmpPara = (Parameter) paraList.get(i);
                    if (ComparatorUtils.equals(paraName, tmpPara.getName())) {
                        contained = true;
                        break;
                    }
                }

                Parameter para = null;
                if (paraStrs.length == 1) {
                    para = new Parameter(paraName, "");
                } else {
                    para = new Parameter(paraName, paraStrs[1]);
                }
                para.setType(type);

                // The fragment is rebuilt from the cleaned name without the default, so joining
                // the fragments drops every "|default" part and any stripped whitespace.
                if (queryFragList != null) {
                    queryFragList.add(new StringBuffer().append("[?").append(paraName).append("?]").toString());
                }

                if (!contained) {
                    paraList.add(para);
                }
            }
        }

        if (queryFragList != null) {
            // The trailing text is always appended, even when empty, so the list ends with the
            // remainder after the last marker.
            queryFragList.add(queryText.substring(start, queryText.length()));
        }

        return (Parameter[]) paraList.toArray(new Parameter[paraList.size()]);
    }

    /**
     * Appends the configured global parameters without checking for names already in the list.
     */
    public static void addGlobal_ParameterToList(List parameterList) {
        ConfigManager reportServerManager = FRContext.getConfigManager();

        Parameter[] globeParameters = reportServerManager.getGlobal_Parameters();
        if (globeParameters != null) {
            parameterList.addAll(Arrays.asList(globeParameters));
        }
    }

    /**
     * 把自定义的(ReportParameterAttr)report参数加到parameterList 里面去
     * @param parameterList 参数列表
     * @param attr  从哪个report里面加
     * @param addProcPara 是否加ReportProcessorParameter参数
     */
    public static void addReportParameterAttrToList(List parameterList, ReportParameterAttr attr, boolean addProcPara) {
        // A null attribute adds nothing. Processor parameters are added only for a
        // CustomParameterProcessor, and its null entries are skipped.
        if (attr == null) {
            return;
        }
        int count = attr.getParameterCount();
        for (int i = 0; i < count; i++) {
            parameterList.add(attr.getParameter(i));
        }

        if (addProcPara) {
            ParameterProcessor pp = attr.getParameterProcessor();
            if (pp instanceof CustomParameterProcessor) {
                Parameter[] processorParameters = ((CustomParameterProcessor) pp).getParameters();
                if (processorParameters != null && processorParameters.length > 0) {
                    for (int i = 0; i < processorParameters.length; i++) {
                        if (processorParameters[i] != null) {
                            parameterList.add(processorParameters[i]);
                        }
                    }
                }
            }
        }
    }

    /*
     * 把report里面的参数都添加到parameterList中去
     * addTableDataToReport, 从给定的list中找到report中和它们对应的tabledata, 该值为true的话，将再添加到report中
     */
    public static void addTableDataParameterToList(List parameterList, Report report, boolean addTableDataToReport) throws Exception {
        // The map is first seeded with the report's own table data, so a definition already stored
        // under a name wins over the placeholders that cells, charts and dictionaries would add
        // later.
        if (report == null) {
            return;
        }

        Map collectedTableDataMap = new HashMap();
        // 将report里面存有的tableData先加到一个map里面
        java.util.Iterator it = report.getTableDataNameIterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            collectedTableDataMap.put(name, report.getTableData(name));
        }

        Map collectedDictMap = new HashMap();
        it = report.getDictionaryNameIterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            collectedDictMap.put(name, report.getDictionary(name));
        }

        // 由于单元格和浮动元素的TableData还没有被添加到parameterList中去，此时先去掉report中的table data
        if (addTableDataToReport) {

            // Clearing happens only when writing back. Every entry collected above is put back in
            // the loops below, so the report ends with its own entries plus those discovered.
            report.clearAllTableData();
            report.clearAllDictionary();
        }

        /* --------------------------------------------------
         * 遍历单元格
         * --------------------------------------------------
         */
        Iterator ceIt = report.cellIterator();
        while (ceIt.hasNext()) {
            CellElement ce = (CellElement) ceIt.next();

            Object value = ce.getValue();
            collectValueTableData(value, collectedTableDataMap);
            // Only NameDictionary instances are collected here, and one only when the report has
            // no dictionary of that name.
            Dictionary dict = CellUtils.getDictionary(ce);

            if (dict instanceof NameDictionary) {
                String name = ((NameDictionary) dict).getName();
                if (collectedDictMap.get(name) == null) {
                    collectedDictMap.put(name, dict);
                }

            }
        }

        /* --------------------------------------------------
         * 遍历浮动元素
         * --------------------------------------------------
         */
        Iterator feIt = report.floatIterator();
        while (feIt.hasNext()) {
            FloatElement fe = (FloatElement) feIt.next();

            Object value = fe.getValue();
            collectValueTableData(value, collectedTableDataMap);
        }

        /* --------------------------------------------------
         * 处理dictionary, 里面的tabledata如果和前面的同名则使用前面的
         * --------------------------------------------------
         */
        it = collectedDictMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry en = (Map.Entry) it.next();
            String name = (String) en.getKey();
            Dictionary dict = (Dictionary) en.getValue();

            // Dictionaries are handled before the table data loop because addDictParameterToList
            // can register new named table data in the map, whose parameters the final loop then
            // gathers.
            addDictParameterToList(dict, collectedTableDataMap, parameterList);

            if (addTableDataToReport) {
                report.putDictionary(name, dict);
            }
        }

        /* --------------------------------------------------
		 * 参数放入到parameterList中去
         * --------------------------------------------------
		 */
        Iterator keyIterator = collectedTableDataMap.keySet().iterator();
        while (keyIterator.hasNext()) {
            String tableDataName = (String) keyIterator.next();
            TableData tableData = (TableData) collectedTableDataMap.get(tableDataName);

            if (addTableDataToReport) {
                report.putTableData(tableDataName, tableData);
            }

            // Parameters from every collected table data are appended, with nulls skipped. Names
            // are not deduplicated against earlier entries.
            addParametersToParameterList(parameterList, tableData.getParameters());
        }
    }

    /**
     * Builds the full list of names reachable by the report, then removes the unit processors
     * keyed by a name that is not in it. The report's table data is not rewritten because false is
     * passed.
     */
    public static void refreshParameterProcessor(Report report) {
        if (report == null || report.getReportParameterAttr() == null) {
            return;
        }
        ReportParameterAttr attr = report.getReportParameterAttr();
        if (attr.getParameterProcessor() instanceof CustomParameterProcessor) {
            List parameterList = new ArrayList();
            // false leaves out the processor's own parameters, so a unit processor keyed only by
            // such a parameter is removed.
            ParameterHelper.addReportParameterAttrToList(parameterList, report.getReportParameterAttr(), false);
            try {
                ParameterHelper.addTableDataParameterToList(parameterList, report, false);
            } catch (Exception e) {
                // On failure the unit processors are left untouched, since the gathered parameters
                // may be incomplete.
                e.printStackTrace();
                return;
            }
            ParameterHelper.addGlobal_ParameterToList(parameterList);
            CustomParameterProcessor customParameterProcessor = (CustomParameterProcessor) attr.getParameterProcessor();

            Map unitProcessorMap = customParameterProcessor.getUnitProcessorMap();
            Iterator iterator = unitProcessorMap.entrySet().iterator();
            // Names are collected first and removed after the scan, because removing entries while
            // iterating the entry set would break the iterator.
            List removeList = new ArrayList();
            while (iterator.hasNext()) {
                Map.Entry en = (Map.Entry) iterator.next();
                String targetParaName = (String) en.getKey();
                boolean exsit = false;
                for (int i = 0; i < parameterList.size(); i++) {
                    // Case-sensitive exact match; the scan goes on after a hit but the result is
                    // the same.
                    if (((Parameter) parameterList.get(i)).getName().equals(targetParaName)) {
                        exsit = true;
                    }
                }
                if (!exsit) {
                    removeList.add(targetParaName);
                }
            }
            for (int i = 0; i < removeList.size(); i++) {
                unitProcessorMap.remove(removeList.get(i));
            }
        }
    }


    /**
     * Adds entries but never replaces one. A DSColumn gets a new NameTableData placeholder for its
     * data set name, and a chart contributes its table data only when it is a NameTableData.
     */
    public static void collectValueTableData(Object value, Map collectedTableDataMap) {
        if (value instanceof DSColumn) {
            DSColumn dsColumn = (DSColumn) value;
            String tableDataName = dsColumn.getDSName();
            TableData tableData = (TableData) collectedTableDataMap.get(tableDataName);
            if (tableData == null) {
                collectedTableDataMap.put(tableDataName, new NameTableData(tableDataName));
            }

        } else if (value instanceof ChartPainter) {
            ChartPainter chartPainter = (ChartPainter) value;
            TableData tableData = null;

            if (chartPainter.getDefinition() instanceof ChartDataDefinition) {
                tableData = ((ChartDataDefinition) chartPainter.getDefinition()).getTableData();
            }

            if (tableData != null && tableData instanceof NameTableData) {
                String tableDataName = ((NameTableData) tableData).getName();
                if (collectedTableDataMap.get(tableDataName) == null) {
                    collectedTableDataMap.put(tableDataName, tableData);
                }
            }
        }
    }

    /**
     * Only a TableDataDictionary has any effect. A named reference is either registered in the map
     * or bound to the instance already collected under that name. Any other table data has its
     * parameters appended at once, and null entries are kept because addAll does not filter them.
     */
    public static void addDictParameterToList(Dictionary dict, Map collectedTableDataMap, List parList) throws Exception {
        if (dict == null) {
            return;
        }

        if (dict instanceof TableDataDictionary) {
            TableDataDictionary tableDataDict = (TableDataDictionary) dict;
            TableData td = tableDataDict.getTableData();

            if (td instanceof NameTableData) {
                String name = ((NameTableData) td).getName();
                TableData tableData = (TableData) collectedTableDataMap.get(name);

                // Registering the reference lets the caller's final loop gather its parameters
                // and, on write-back, store it in the report.
                if (tableData == null) {
                    collectedTableDataMap.put(name, td);
                } else {
                    // 设置已收集的同名TableData进Dictionary
                    tableDataDict.setTableData(tableData);
                }
            } else if (td != null) {
                // 把参数放到parList中
                Parameter[] p_array = td.getParameters();
                if (p_array != null) {
                    parList.addAll(Arrays.asList(p_array));
                }
            }
        }
    }

    /**
     * 把非空的参数加到parameterList中
     *
     * @param parameterList List
     * @param parameters Parameter[]
     */
    public static void addParametersToParameterList(List parameterList, Parameter[] parameters) {
        if (parameters == null) {
            return;
        }
        for (int i = 0; i < parameters.length; i++) {
            Parameter parameter = parameters[i];
            if (parameter != null) {
                parameterList.add(parameter);
            }
        }
    }

    /**
     * Returns null for null input. A null slot becomes a new default Parameter, so the copy has
     * the same length and no null entries.
     */
    public static Parameter[] cloneParameters(Parameter[] parameters) throws CloneNotSupportedException {
        if (parameters == null) {
            return null;
        }
        Parameter[] newParameters = new Parameter[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            Parameter tmpParameter = parameters[i];
            if (tmpParameter == null) {
                newParameters[i] = new Parameter();
            } else {
                newParameters[i] = (Parameter) tmpParameter.clone();
            }
        }
        return newParameters;
    }
}
