/*
 * Keeps one session's report state: template paths, report objects, cached parameter maps, and
 * results that are computed lazily and cached. Submitted parameters are merged into the first
 * parameter map. getExecutedWorkBook runs report i with parameter map i and caches the merged
 * workbook. Pages are pulled on demand from one shared iterator over that workbook into
 * reportPageList. Images, serialized byte blobs and dictionaries are stored by position, so
 * callers can fetch them later by the index they got back. clearContent drops computed results so
 * the next access recomputes them, and release also empties the input lists.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.data.Dictionary;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.ReportParameterAttr;
import com.fr.report.ReportSettings;
import com.fr.report.ReportWebAttr;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.parameter.Parameter;
import com.fr.report.parameter.ParameterRef;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * 记录Session中的报表数据的类
 */
public class SessionIDInfor implements Serializable, Cloneable {
    private String remoteAddress = null;// 记录产生此数据的地址
    private long lastTime;// 记录最后一次访问此数据的时间点
    // ===========此处为Report相关的变量===========
    private List reportPathList = null;// 记录此Session中的报表文件路径
    private List reportList = null;// 记录此Session中的报表对象
    private List shownParameterList = null;// 记录需要显示的参数
    /**
     * The constructor replaces this initial list with its argument; entry i is the parameter map
     * used to execute report i.
     */
    private List paraMapList = new ArrayList<Map>();// 记录缓存此Session中的报表所需要的参数
    /**
     * Cache for getExecutedWorkBook; null means not yet computed or dropped by clearContent.
     */
    private WorkBook executedWorkBook;
    // ===========
    private boolean write = false;
    /**
     * Pages are added to reportPageList only from this iterator, so its position matches the list
     * size until clearReportPage or clearContent resets both.
     */
    private Iterator reportPageIterator = null;
    private List reportPageList = new ArrayList();
    /**
     * Cleared slots are overwritten with a placeholder image rather than removed, so indexes
     * returned earlier stay valid.
     */
    private List reportPageImageList = new ArrayList();
    /**
     * Parallel to serializableList: the same index gives the file name and its bytes.
     */
    private List sfilenameList = new ArrayList();
    private List serializableList = new ArrayList();
    private boolean isGenPDF4Print = false;
    private List dictList = new ArrayList();
    private List dictFilterList = new ArrayList();// 记录模板给字典的过滤公式, 只有这些公式会被计算

    /**
     * Lists are kept by reference, not copied, so later changes on either side are shared;
     * lastTime starts at construction time.
     */
    public SessionIDInfor(String remoteAddress, List reportPathList, List reportList, List paraMapList, boolean write) {
        this.lastTime = System.currentTimeMillis();
        this.remoteAddress = remoteAddress;
        this.reportPathList = reportPathList;
        this.reportList = reportList;
        this.paraMapList = paraMapList;
        this.write = write;
    }

    /**
     * Calling isShownParameterWindow here may build shownParameterList for the first time. Only
     * map index 0 receives the submitted values, and an empty list gets a new map first.
     */
    public void addParameterMap(Map parameterMap) {
        if (parameterMap == null) {
            return;
        }
        if (isShownParameterWindow() && shownParameterList.size() > 0) {
            // 将控件提交的显示结果值转换为参数值
            for (int i = 0; i < shownParameterList.size(); i++) {
                Parameter param = (Parameter) shownParameterList.get(i);
                String pName = param.getName();
                Object value = parameterMap.get(pName);
                if (value != null) {
                    // The caller's own map is rewritten, so the caller also sees the converted
                    // values.
                    parameterMap.put(pName, param.revertReality(value.toString()));
                }
            }
        }
        if (paraMapList.size() <= 0 || !(paraMapList.get(0) instanceof Map)) {
            Map paraMap = new HashMap();
            paraMapList.add(paraMap);
        }
        Map firstParaMap = (Map) paraMapList.get(0);
        // Submitted keys overwrite any cached value with the same name.
        firstParaMap.putAll(parameterMap);
    }

    /**
     * 初始化reportPageIterator
     */
    private void initReportPageIterator() {
        if (reportPageIterator == null) {
            // Forces report execution on first use, so page queries can trigger the full
            // computation.
            reportPageIterator = getExecutedWorkBook().generateReportPageIterator_2();
        }
    }

    // 下面是一些相关的getter和setter方法
    public String getRemoteAddress() {
        return remoteAddress;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public List getReportletPathList() {
        return reportPathList;
    }

    /**
     * Title fallback order: fr_filename from the first map that has it, then the report web
     * titles, then the global config title, then the template name, then localized text.
     */
    public String displayReportName() {
        String title = null;
        // 优先使用参数中的fr_filename作为报表名
        for (int i = 0; i < paraMapList.size(); i++) {
            Map paraMap = (Map) paraMapList.get(i);
            Object object = paraMap.get("fr_filename");
            if (object != null) {
                // A non-String fr_filename value makes this cast throw ClassCastException.
                title = (String) object;
                break;
            }
        }
        // The loop runs only while the title is still empty, so the first report with a non-empty
        // title wins.
        for (int i = 0; (title == null || title.length() == 0) && i < reportList.size(); i++) {
            ReportWebAttr reportWebAttr = ((Report) reportList.get(i)).getReportWebAttr();
            if (reportWebAttr != null) {
                title = reportWebAttr.getTitle();
            }
        }
        if (title == null || title.length() == 0) {
            title = FRContext.getConfigManager().getReportWebAttr().getTitle();
        }
        if (title == null || title.length() == 0) {
            title = getReportletName();
        }
        if (title == null || title.length() == 0) {
            title = Inter.getLocText("Reportlet");
        }
        return title;
    }

    /**
     * Example: "demo/sales.cpt" gives "sales". A path without ".cpt" keeps only the text after its
     * last dot, so "com.x.MyReport" gives "MyReport" and a path with no dot is returned unchanged.
     * With no paths the result is "Report".
     */
    public String getReportletName() {
        if (reportPathList != null && reportPathList.size() > 0) {
            String reportPath = (String) reportPathList.get(0);
            if (reportPath.toLowerCase().endsWith(".cpt")) {
                reportPath = reportPath.substring(0, reportPath.length() - 4);
                int lastXieIndex = reportPath.lastIndexOf("/");
                if (lastXieIndex != -1) {
                    reportPath = reportPath.substring(lastXieIndex + 1);
                }
            } else {
                int lastDotIndex = reportPath.lastIndexOf(".");
                if (lastDotIndex != -1) {
                    reportPath = reportPath.substring(lastDotIndex + 1);
                }
            }
            return reportPath;
        }
        return "Report";
    }

    /**
     * 将报表路径用"_"连接起来
     * @param reportPathList 报表路径
     * @return 连接后的报表路径
     */
    public static String getReportSettingReportPaths(List reportPathList) {
        // Example: ["a.cpt", "b.cpt"] gives "a.cpt_b.cpt"; an empty list gives "".
        StringBuffer reportPathSBuf = new StringBuffer();
        for (int i = 0; i < reportPathList.size(); i++) {
            if (i != 0) {
                reportPathSBuf.append("_");
            }
            reportPathSBuf.append(reportPathList.get(i));
        }
        return reportPathSBuf.toString();
    }

    /**
     * Returns the cached live list when it is non-empty, otherwise a new empty list.
     */
    public List getShownParameterList() {
        if (isShownParameterWindow()) {
            return shownParameterList;
        }
        return new ArrayList();
    }

    /**
     * Builds shownParameterList once. After the first call it is non-null, so later calls only
     * test its size, even when it stayed empty.
     */
    public boolean isShownParameterWindow() {
        if (shownParameterList == null) {
            shownParameterList = new ArrayList();
            // Builds a new workbook from the templates on every call.
            WorkBook workBook = this.getOriginalWorkBook();
            ReportParameterAttr reportParamAttr = workBook.getReportParameterAttr();
            if (reportParamAttr.isShowWindow()) {
                // 自定义参数窗口
                WorkSheet paramForm = reportParamAttr.getParameterForm();
                // In a user-defined form, ParameterRef cells are resolved against the parameters
                // of all reports and replaced in the form itself by the resolved Parameter.
                if (reportParamAttr.isUserDefineWindow() && paramForm != null) {
                    List originalParamList = this.getOriginalParametersList();
                    List tmpParamList = new ArrayList();
                    for (int i = 0; i < originalParamList.size(); i++) {
                        Parameter[] params = (Parameter[]) originalParamList.get(i);
                        for (int j = 0; j < params.length; j++) {
                            tmpParamList.add(params[j]);
                        }
                    }
                    Parameter[] allParameters = (Parameter[]) tmpParamList.toArray(new Parameter[tmpParamList.size()]);
                    Iterator cellItr = paramForm.cellIterator();
                    while (cellItr.hasNext()) {
                        CellElement cell = (CellElement) cellItr.next();
                        Object value = cell.getValue();
                        if (value instanceof ParameterRef) {
                            Parameter param = ((ParameterRef) value).toParameter(allParameters);
                            cell.setValue(param);
                            shownParameterList.add(param);
                        }
                    }
                    // Returns true here whether or not any cell held a ParameterRef.
                    return true;
                }
                // 系统默认参数窗口
                Set paramNameSet = new HashSet();
                List originalParamList = this.getOriginalParametersList();
                for (int i = 0; i < originalParamList.size(); i++) {
                    Parameter[] params = (Parameter[]) originalParamList.get(i);
                    for (int j = 0; j < params.length; j++) {
                        Parameter param = params[j];
                        String pName = param.getName();
                        // The name is recorded only for shown parameters, and it is recorded
                        // before the cached-value check. So a later duplicate is skipped even when
                        // the first one was left out because the session already had its value.
                        if (param.isShown() && paramNameSet.add(pName) && this.getRawParameterValue(param.getName()) == null) {
                            shownParameterList.add(param);
                        }
                    }
                }
            }
        }
        return shownParameterList.size() > 0;
    }

    /**
     * 取出原始定义在模板里的参数列表
     * @return 当前模板参数对象
     */
    public List getOriginalParametersList() {
        // One Parameter[] per report, in report order. A report whose getParameters throws is
        // logged and skipped, which shifts the indexes of the later reports.
        List originalParametersList = new ArrayList();
        for (int i = 0; i < reportList.size(); i++) {
            try {
                originalParametersList.add(((Report) reportList.get(i)).getParameters());
            } catch (Exception e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
        return originalParametersList;
    }

    /**
     * 取出模板里的参数列表，并填入缓存的参数值
     * @return 填入参数值后的参数对象
     */
    public List getRawParametersList() {
        // Pairs map i with the parameters of report i. Values are set on the arrays returned by
        // getParameters, and names missing from the map get null. There must be at least as many
        // parameter arrays as maps, or get(i) throws.
        List rawParametersList = new ArrayList();
        for (int i = 0; i < paraMapList.size(); i++) {
            Map paraMap = (Map) paraMapList.get(i);
            Parameter[] parameterArray = (Parameter[]) this.getOriginalParametersList().get(i);
            for (int j = 0; j < parameterArray.length; j++) {
                Parameter parameter = parameterArray[j];
                Object value = paraMap.get(parameter.getName());
                parameter.setValue(value);
            }
            rawParametersList.add(parameterArray);
        }
        return rawParametersList;
    }

    /**
     * Returns the first non-null value, searching the maps in list order.
     */
    private Object getRawParameterValue(Object key) {
        for (int i = 0; i < paraMapList.size(); i++) {
            Map paraMap = (Map) paraMapList.get(i);
            Object value = paraMap.get(key);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    public WorkBook getOriginalWorkBook() {
        WorkBook wb = new WorkBook();
        for (int i = 0; i < reportList.size(); i++) {
            addReportIntoWorkBook(wb, (Report) reportList.get(i), null);
        }
        return wb;
    }

    /**
     * Falls back to the global attributes when the first report has none or does not specify its
     * own toolbar.
     */
    public ReportWebAttr getReportWebAttr() {
        ReportWebAttr reportWebAttr = null;
        if (reportList.size() > 0) {
            reportWebAttr = ((Report) reportList.get(0)).getReportWebAttr();
        }
        if (reportWebAttr == null || !reportWebAttr.isSpecifiedToolbar()) {
            reportWebAttr = FRContext.getConfigManager().getReportWebAttr();
        }
        return reportWebAttr;
    }

    /**
     * Never returns null: missing settings become a default ReportSettings.
     */
    public ReportSettings getReportSettings() {
        ReportSettings rss = null;
        if (reportList.size() > 0) {
            rss = ((Report) reportList.get(0)).getReportSettings();
        }
        if (rss == null) {
            rss = new ReportSettings();
        }
        return rss;
    }

    // 下面是报表执行的运算方法
    public WorkBook getExecutedWorkBook() {
        // Computed once until clearContent. paraMapList must have at least as many entries as
        // reportList, or get(i) throws IndexOutOfBoundsException.
        if (executedWorkBook == null) {
            executedWorkBook = new WorkBook();
            // 填充数据的循环
            int len = reportList.size();
            for (int i = 0; i < len; i++) {
                Report rpt = (Report) reportList.get(i);
                Map paraMap = (Map) paraMapList.get(i);
                if (write) {
                    rpt = rpt.execute4Write(paraMap);
                } else {
                    rpt = rpt.execute(paraMap);
                }
                addReportIntoWorkBook(executedWorkBook, rpt, null);
            }
        }
        return executedWorkBook;
    }

    /**
     * 将report合并到workbook中
     */
    private void addReportIntoWorkBook(WorkBook workBook, Report report, String name) {
        // Nested workbooks are flattened and keep their sheet names. A plain report without a name
        // is named by the current sheet count, so the third sheet added becomes "2".
        if (report == null || workBook == null) {
            return;
        }
        if (report instanceof WorkBook) {
            for (int i = 0; i < ((WorkBook) report).getReportCount(); i++) {
                addReportIntoWorkBook(workBook, ((WorkBook) report).getReport(i), ((WorkBook) report).getSheetName(i));
            }
        } else {
            if (name == null) {
                name = workBook.getReportCount() + "";
            }
            workBook.addReport(name, report);
        }
    }

    // 下面是一些报表分页的存缓处理算法
    public boolean hasPreviousReportPage(int pageIndex) {
        // Initializes the page iterator first, which can execute the reports.
        initReportPageIterator();
        // 1 <= currentPage <= reportPageList.size()
        return pageIndex > 0 && pageIndex <= reportPageList.size();
    }

    public boolean hasNextReportPage(int pageIndex) {
        initReportPageIterator();
        // At the last cached index the answer depends on the iterator. For example, with nothing
        // cached, index -1 asks whether any page exists.
        if (pageIndex == reportPageList.size() - 1) {
            return reportPageIterator.hasNext();
        }
        return pageIndex < reportPageList.size() - 1;
    }

    public int getAccessedReportPageSize() {
        return reportPageList.size();
    }

    /**
     * Cached pages are returned directly. Otherwise every remaining page is drained and the index
     * is clamped, so asking for page 9 of 5 pages returns index 4. Total page counts are set only
     * on this draining path.
     */
    public IndexAndReportPage getIndexAndReportPage(int pageIndex) {
        if (pageIndex < 0) {
            return null;
        }
        initReportPageIterator();
        if (pageIndex < reportPageList.size()) {
            return new IndexAndReportPage(pageIndex, (ReportPage) reportPageList.get(pageIndex));
        }
        // 取出剩余的所有页
        while (reportPageIterator.hasNext()) {
            reportPageList.add(reportPageIterator.next());
        }
        // 页码超出时取最后一页
        if (pageIndex >= reportPageList.size()) {
            pageIndex = reportPageList.size() - 1;
        }
        // 设置每一页的总页数
        int totalPages = reportPageList.size();
        for (int i = 0; i < reportPageList.size(); i++) {
            ReportPage reportPage = (ReportPage) reportPageList.get(i);
            reportPage.setTotalPages(totalPages);
        }
        return new IndexAndReportPage(pageIndex, (ReportPage) reportPageList.get(pageIndex));
    }

    /**
     * The returned index is the handle for getReportPageImage.
     */
    public int addReportPageImage(Image image) {
        reportPageImageList.add(image);
        return reportPageImageList.size() - 1;
    }

    public Image getReportPageImage(int index) {
        return (Image) reportPageImageList.get(index);
    }

    /**
     * Slots are kept, not removed, so the indexes from addReportPageImage remain valid.
     */
    public void clearReportPageImages() {
        int pCount = reportPageImageList.size();
        for (int i = 0; i < pCount; i++) {
            reportPageImageList.set(i, NullImage.getNullImageInstance());
        }
    }

    /**
     * Both lists grow together, so the returned index works for getSerializableName and
     * getSerializable.
     */
    public int addSerializable(String filename, byte[] bytes) {
        sfilenameList.add(filename);
        serializableList.add(bytes);
        return serializableList.size() - 1;
    }

    public String getSerializableName(int index) {
        return (String) sfilenameList.get(index);
    }

    public byte[] getSerializable(int index) {
        return (byte[]) serializableList.get(index);
    }

    public void clearSerializable() {
        sfilenameList.clear();
        serializableList.clear();
    }

    /**
     * Keeps executedWorkBook, so the next page access builds a fresh iterator over the cached
     * result without re-executing.
     */
    public synchronized void clearReportPage() {
        if (reportPageList != null) {
            reportPageList.clear();
        }
        this.clearReportPageImages();
        reportPageIterator = null;
    }

    /**
     * Lookup uses equals via indexOf. An equal dictionary returns its existing index; otherwise it
     * is appended.
     */
    public int getDictionaryIndex(Dictionary dict, boolean add) {
        int idx = dictList.indexOf(dict);
        if (idx < 0) {
            dictList.add(dict);
            idx = dictList.size() - 1;
        }
        return idx;
    }

    /**
     * Keeps the filter list free of duplicates.
     */
    public void addDictionaryFilter(String filter) {
        if (!dictFilterList.contains(filter)) {
            dictFilterList.add(filter);
        }
    }

    public boolean containsDictionaryFilter(String filter) {
        return dictFilterList.contains(filter);
    }

    public Dictionary getDictionary(int index) {
        // Returns null for any index outside the list instead of throwing.
        return dictList.size() > index && index > -1 ? (Dictionary) dictList.get(index) : null;
    }

    public void clearDictList() {
        dictList.clear();
    }

    /**
     * Drops all computed output, including the executed workbook, so the next use re-executes the
     * reports; dictionaries and filters stay.
     */
    public synchronized void clearContent() {
        if (reportPageList != null) {
            reportPageList.clear();
        }
        clearReportPageImages();
        clearSerializable();
        reportPageIterator = null;
        executedWorkBook = null;
    }

    /**
     * Also clears the lists passed to the constructor, which the caller shares by reference.
     */
    public synchronized void release() {
        clearContent();
        clearDictList();
        reportPathList.clear();
        reportList.clear();
        if (shownParameterList != null) {
            shownParameterList.clear();
        }
        paraMapList.clear();
    }

    public Iterator toReportPageIterator() {
        return new SessionInfoReportPagesIterator(this);
    }

    public boolean isGenPDF4Print() {
        return isGenPDF4Print;
    }

    public void setGenPDF4Print(boolean isGenPDF4Print) {
        this.isGenPDF4Print = isGenPDF4Print;
    }

    /**
     * Adapts the page cache to Iterator. rowIndex is the next page to return, so hasNext checks
     * from the last returned index, rowIndex - 1. remove does nothing.
     */
    private static class SessionInfoReportPagesIterator implements Iterator {
        private int rowIndex = 0;
        private SessionIDInfor sessionIDInfor;

        public SessionInfoReportPagesIterator(SessionIDInfor sessionIDInfor) {
            this.sessionIDInfor = sessionIDInfor;
        }

        public boolean hasNext() {
            return sessionIDInfor.hasNextReportPage(rowIndex - 1);
        }

        public Object next() {
            // Past the end, getIndexAndReportPage clamps to the last page, so an extra next()
            // returns the last page again.
            return sessionIDInfor.getIndexAndReportPage(rowIndex++).getReportPage();
        }

        public void remove() {
        }
    }

    // 用于替换已清除的页面图片的空图片
    private static class NullImage extends Image {
        private static NullImage nullImage = null;

        /**
         * One shared placeholder instance, created lazily under the class lock; it reports zero
         * width and height and has no source.
         */
        public static synchronized NullImage getNullImageInstance() {
            if (nullImage == null) {
                nullImage = new NullImage();
            }
            return nullImage;
        }

        public void flush() {
        }

        public Graphics getGraphics() {
            return null;
        }

        public int getHeight(ImageObserver observer) {
            return 0;
        }

        public Object getProperty(String name, ImageObserver observer) {
            return null;
        }

        public ImageProducer getSource() {
            return null;
        }

        public int getWidth(ImageObserver observer) {
            return 0;
        }
    }

    /**
     * Returns the live list, so changes made by callers affect later execution and parameter
     * lookups.
     */
    public List getParaMapList() {
        return paraMapList;
    }
}
