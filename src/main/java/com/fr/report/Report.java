package com.fr.report;

import com.fr.base.XMLable;
import com.fr.data.Dictionary;
import com.fr.data.TableData;
import com.fr.data.UpdateInsertRow;
import com.fr.report.io.ReportExportAttr;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.NameSpace;
import com.fr.report.write.ValueVerifier;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * 电子表格。
 * <p/>
 * Report与Excel中的Sheet对应(注:这里称为Report是为了体现出这是一个报表,不是简单的表格)。<br>
 * Report由<code>单元格</code>组成<br>
 * Report具有<code>行</code>和<code>列</code>的概念<br>
 * <p/>
 */
public interface Report extends XMLable {

    /**
     * 单元格遍历
     *
     * @return 返回单元格遍历
     */
    Iterator cellIterator();

    /**
     * Get the cell elements in row <code>row</code>
     *
     * @param row row index
     * @return iterator
     */
    Iterator getRow(int row);

    /**
     * Get the cell elements in column <code>column</code>
     *
     * @param column column index
     * @return iterator
     */
    Iterator getColumn(int column);

    /**
     * 在(column1, row1)单元格和(column2, row2)单元格之间的cell
     *
     * @param column1 列1
     * @param row1    行1
     * @param column2 列2
     * @param row2    行2
     * @return 单元格遍历
     */
    Iterator intersect(int column1, int row1, int column2, int row2);

    /**
     * 返回WorkBook
     * 每个Report都属于一个WorkBook
     *
     * @return workbook
     */
    WorkBook getWorkBook();

    /**
     * 设置WorkBook
     *
     * @param workbook 被设置的workbook
     */
    void setWorkBook(WorkBook workbook);

    /**
     * 每个Report都拥有自己的NameSpace,名称空间.
     *
     * @return 每个Report都拥有的NameSpace
     */
    NameSpace getNameSpace();

    /**
     * 用一个NameSpace来替换
     *
     * @param nameSpace 用来替换原来的NameSpace
     */
    void setNameSpace(NameSpace nameSpace);

    /**
     * 返回数据集的名称遍历。
     *
     * @return 数据集的名称遍历。 Iterator
     */
    Iterator getTableDataNameIterator();

    /**
     * 通过数据集名称返回相应的数据集。
     *
     * @param name 名称
     * @return 数据集
     */
    TableData getTableData(String name);

    /**
     * 放入一个数据集
     *
     * @param name   被放入数据集的名称
     * @param tabled 要放数据集
     */
    void putTableData(String name, TableData tabled);

    /**
     * 重新命名tableData
     *
     * @param oldName 旧的名称
     * @param newName 新的名称
     * @return 是否重命名成功
     */
    boolean renameTableData(String oldName, String newName);

    /**
     * 移除根据name移除
     *
     * @param name 被移除的名称
     */
    void removeTableData(String name);

    /**
     * 移除所有tableData
     */
    void clearAllTableData();

    /**
     * 返回报表输出的参数设置，包括Excel输出等。
     *
     * @return 参数设置
     */
    ReportExportAttr getReportExportAttr();

    /**
     * 设置报表输出参数设置。
     *
     * @param rea 报表输出参数
     */
    void setReportExportAttr(ReportExportAttr rea);

    /**
     * 返回报表的数据字典遍历
     *
     * @return 数据字典遍历
     */
    Iterator getDictionaryNameIterator();

    /**
     * 通过名称查找数据字典
     *
     * @param dict 数据字典的名称
     * @return 数据字典名称所对应的数据字典
     */
    Dictionary getDictionary(String dict);

    /**
     * 根据数据字典名称放入一个数据字典
     *
     * @param name   数据字典的名称
     * @param dictio 数据字典
     */
    void putDictionary(String name, Dictionary dictio);

    /**
     * 重新命名Dictionary
     *
     * @param oldName 旧的名称
     * @param newName 新命名的名称
     * @return 是否重命名成功
     */
    boolean renameDictionary(String oldName, String newName);

    /**
     * 根据数据字典的名称移除数据字典
     *
     * @param dict 被移除的数据字典的名称
     */
    void removeDictionary(String dict);

    /**
     * 移除所有数据字典
     */
    void clearAllDictionary();

    /**
     * 返回ReportSettings
     *
     * @return ReportSettings
     */
    ReportSettings getReportSettings();

    /**
     * 设置一个reportSettings
     *
     * @param reportSettings 设置的reportSettings
     */
    void setReportSettings(ReportSettings reportSettings);

    /**
     * 返回对象页面的属性
     *
     * @return 页面的属性
     */
    ReportPageAttr getReportPageAttr();

    /**
     * 设置页面的属性
     *
     * @param reportPageAttr 页面的属性
     */
    void setReportPageAttr(ReportPageAttr reportPageAttr);

    /**
     * 返回GUI的属性
     * 如,是否可编辑,提示文字,冻结行列等
     *
     * @return GUI
     */
    ReportGUIAttr getReportGUIAttr();

    /**
     * 设置GUI的属性
     * 如,是否可编辑,提示文字,冻结行列等
     *
     * @param reportGUIAttr GUI的属性
     */
    void setReportGUIAttr(ReportGUIAttr reportGUIAttr);

    /**
     * 返回报表的Web属性.
     *
     * @return Web属性
     */
    ReportWebAttr getReportWebAttr();

    /**
     * 用一个web属性来替换reportWebAttr
     *
     * @param reportWebAttr 构建报表的WEB属性
     */
    void setReportWebAttr(ReportWebAttr reportWebAttr);

    /**
     * 返回填报属性
     *
     * @return 填报属性
     */
    ReportWriteAttr getReportWriteAttr();

    /**
     * 替换一个填报属性
     *
     * @param reportWriteAttr 填报属性
     */
    void setReportWriteAttr(ReportWriteAttr reportWriteAttr);

    /**
     * 返回参数属性
     *
     * @return 参数属性
     */
    ReportParameterAttr getReportParameterAttr();

    /**
     * 设置一个参数属性来替换原来的参数属性。
     *
     * @param reportParameterAttr 参数属性
     */
    void setReportParameterAttr(ReportParameterAttr reportParameterAttr);

    /**
     * 返回Header.
     *
     * @param pageType 页面类型
     * @return Header
     */
    ReportHF getHeader(int pageType);

    /**
     * 返回Footer.
     *
     * @param pageType 页面类型
     * @return Footer
     */
    ReportHF getFooter(int pageType);

    /**
     * 给报表指定页面设置个Header
     *
     * @param pageType 一个整数作为页面类型
     *                 pageType = 1 代表首页
     *                 pageType = 2 代表末页
     *                 pageType = 3 代表奇数页
     *                 pageType = 4 代表偶数页
     *                 pageType = 0(默认) 代表普通页面
     * @param hf       用来替代的header,这是一个ReportHF类型的
     */
    void setHeader(int pageType, ReportHF hf);

    /**
     * 给报表指定页面设置个Footer
     *
     * @param pageType 一个整数作为页面类型
     *                 pageType = 1 代表首页
     *                 pageType = 2 代表末页
     *                 pageType = 3 代表奇数页
     *                 pageType = 4 代表偶数页
     *                 pageType = 0(默认) 代表普通页面
     * @param hf       用来替代的footer,这是一个ReportHF类型的
     */
    void setFooter(int pageType, ReportHF hf);

    /**
     * 返回(column, row)位置上的CellElement
     *
     * @param column column号
     * @param row    row号
     * @return Column和Row所对应的CellElement
     */
    CellElement getCellElement(int column, int row);

    /**
     * 将指定的CellElement加入到报表中
     *
     * @param ele 指定的CellElement
     */
    void addCellElement(CellElement ele);

    /**
     * 添加CellElement
     *
     * @param ce 被添加的CellElement
     * @param b  是否进行覆盖
     */
    void addCellElement(CellElement ce, boolean b);

    /**
     * 获取单元格的值
     *
     * @param column 列号
     * @param row    行号
     * @return 单元格的值
     */
    Object getCellValue(int column, int row);

    /**
     * 给单元格设置值
     *
     * @param column 列号
     * @param row    行号
     * @param value  要设置的值
     */
    void setCellValue(int column, int row, Object value);

    /**
     * 移出一个指定的CellElement
     *
     * @param ce 指定的CellElement
     * @return true移除成功
     */
    boolean removeCellElement(CellElement ce);

    /**
     * 移除(column, row)位置上的CellElement
     *
     * @param column 列号
     * @param row    行号
     * @return 指定的CellElement
     */
    CellElement removeCellElement(int column, int row);

    /**
     * 移除所有的CellElement
     */
    void removeAllCellElements();

    /**
     * 为报表添加合并单元格
     *
     * @param top   顶边
     * @param left  左边
     * @param down  底边
     * @param right 右边
     */
    void merge(int top, int left, int down, int right);

    /**
     * 在column位置上添加一列
     *
     * @param column 指定一列
     */
    void insertColumn(int column);

    /**
     * 在row位置上添加一行
     *
     * @param row 指定的行号
     */
    void insertRow(int row);

    /**
     * 把column这一列remove掉
     *
     * @param column 被remove的那一列
     */
    void removeColumn(int column);

    /**
     * 把row这一行remove掉
     *
     * @param row 那一行
     */
    void removeRow(int row);

    /**
     * 通过名称得到Float
     *
     * @param name 名称
     * @return float
     */
    FloatElement getFloatElement(String name);

    /**
     * 根据名称移除float
     *
     * @param name 移除float的名称
     * @return 被移除的FloatElement
     */
    FloatElement removeFloatElement(String name);

    /**
     * 根据FloatElement移除FloatElement
     *
     * @param fe FloatElement
     * @return true移除成功
     */
    boolean removeFloatElement(FloatElement fe);

    /**
     * 移除所有的FloatElement
     */
    void removeAllFloatElements();

    /**
     * 返回float遍历
     *
     * @return float遍历
     */
    Iterator floatIterator();

    /**
     * 添加一个FloatElement
     *
     * @param floatElement FloatElement
     */
    void addFloatElement(FloatElement floatElement);

    /**
     * 返回报表的参数
     *
     * @return 返回parameter
     * @throws Exception 异常
     */
    Parameter[] getParameters()
            throws Exception;

    /**
     * 返回报表的一些XML配置参数设置。
     *
     * @return xml
     */
    XMLable getXMLable();

    /**
     * 设置报表的XML配置参数
     *
     * @param x XML配置参数
     */
    void setXMLable(XMLable x);

    /**
     * 返回报表的临时对象
     *
     * @return Object
     */
    Object getTemporaryObject();

    /**
     * 临时对象重新赋值
     *
     * @param obj Object
     */
    void setTemporaryObject(Object obj);

    /**
     * 返回paginateScript脚本
     *
     * @return paginateScript脚本
     */
    String getPaginateScript();

    /**
     * 设置paginateScript脚本
     *
     * @param s paginateScript脚本
     */
    void setPaginateScript(String s);

    /**
     * @param row 行
     * @return 行高
     */
    int getRowHeight(int row);

    /**
     * @param row    行
     * @param height 高
     */
    void setRowHeight(int row, int height);

    /**
     * @param column 列
     * @return 列宽
     */
    int getColumnWidth(int column);

    /**
     * 替换列宽
     *
     * @param column 列
     * @param width  列宽
     */
    void setColumnWidth(int column, int width);

    /**
     * @param elem FloatElement
     */
    void bringFloatElementToFront(FloatElement elem);

    /**
     * @param elem FloatElement
     */
    void sendFloatElementToBack(FloatElement elem);

    /**
     * @param elem FloatElement
     */
    void bringFloatElementForward(FloatElement elem);

    /**
     * @param elem FloatElement
     */
    void sendFloatElementBackward(FloatElement elem);

    /**
     * 获得列数
     *
     * @return 列数
     */
    int getColumnCount();

    /**
     * 获得行数
     *
     * @return 行数
     */
    int getRowCount();

    /**
     * 是否自动重算
     *
     * @return 自动重算
     */
    boolean isAutoRecalculate();

    /**
     * 自动重算
     *
     * @param b 自动重算
     */
    void setAutoRecalculate(boolean b);

    /**
     * 重算
     *
     * @param para parameters的map
     */
    void recalculate(Map para);

    /**
     * 执行
     *
     * @param map Map
     * @return report
     */
    Report execute(Map map);

    /**
     * 执行填报
     *
     * @param map Map
     * @return report
     */
    Report execute4Write(Map map);

    /**
     * 生成报表这个分页迭代器
     *
     * @return iterator
     */
    Iterator generateReportPageIterator();

    /**
     * 缩小行高
     */
    void shrinkToFitRowHeight();

    /**
     * 检测数据是否与验证类型相符
     *
     * @return 校验值
     */
    ValueVerifier[] checkValueVerifiers();

    /**
     * 处理更新插入行
     *
     * @param updateInsertRow UpdateInsertRow
     * @return UpdateInsertRow数组
     */
    UpdateInsertRow[] dealWithUpdateInsertRow(UpdateInsertRow updateInsertRow);

    /**
     * 读取XML
     *
     * @param e XML的节点元素
     */
    void readXML(Element e);

    /**
     * 输出XML
     *
     * @param writer writer
     */
    void writeXML(PrintWriter writer);

    /**
     * 克隆
     *
     * @return 克隆的对象
     * @throws CloneNotSupportedException 不支持克隆
     */
    Object clone()
            throws CloneNotSupportedException;
}
