/*
 * Holds one template path and an ordered list of Parameter objects for a reportlet, and checks
 * whether that path names a file that can be opened for reading. The parameter list changes
 * through the add, set and clear methods, and its indexes follow insertion order.
 */
package com.fr.web.schedule;

import com.fr.report.parameter.Parameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reportlet 对象，保存模板地址和参数。
 */
public class ReportTaskReportlet {

    //模板路径
    private String infileTemplate = null;

    //参数列表
    private List reportletParameterList = new ArrayList();

    /**
     * 根据模板路径创建 Reportlet
     *
     * @param infileTemplate 模板路径
     */
    public ReportTaskReportlet(String infileTemplate) {
        this.setInfileTemplate(infileTemplate);
        reportletParameterList.clear();
    }

    /**
     * 获取文件地址
     *
     * @return 模板路径
     */
    public String getInfileTemplate() {
        return infileTemplate;
    }

    /**
     * 设置文件地址
     *
     * @param infileTemplate 模板路径
     */
    public void setInfileTemplate(String infileTemplate) {
        this.infileTemplate = infileTemplate;
    }

    /**
     * 文件地址是否正确
     *
     * @return 正确返回真
     */
    public boolean isTemplateValid() {
        // A valid template is a file that can be opened: a FileInputStream is created and closed
        // at once, and a missing file, a directory or an unreadable file surfaces as an
        // IOException, which yields false. infileTemplate must be non-null, because new File(null)
        // throws NullPointerException.
        File templateFile = new File(infileTemplate);
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(templateFile);
        } catch (IOException e) {
            return false;
        }

        try {
            // A failure while closing is only printed; the file was already opened, so the method
            // still reports true.
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * 获取reportlet参数的个数
     *
     * @return 个数
     */
    public int getReportletParameterCount() {
        return reportletParameterList.size();
    }

    /**
     * 获取参数
     *
     * @param index 索引
     * @return 参数的值
     */
    public Parameter getReportletParameter(int index) {
        return (Parameter) reportletParameterList.get(index);
    }

    /**
     * 添加Parameter
     *
     * @param parameter 参数
     */
    public void addReportletParameter(Parameter parameter) {
        reportletParameterList.add(parameter);
    }

    /**
     * 设置Parameter
     *
     * @param index     索引
     * @param parameter 参数
     */
    public void setReportletParameter(int index, Parameter parameter) {
        // Replaces an existing entry, so the list size stays the same; an index outside 0 to count
        // minus one throws IndexOutOfBoundsException.
        reportletParameterList.set(index, parameter);
    }

    /**
     * 清楚所有的注册的Parameter。
     */
    public void clearReportletParameters() {
        reportletParameterList.clear();
    }
}
