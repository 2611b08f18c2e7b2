package com.fr.web.core.chwriter;

import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.web.core.html.Tag;

/**
 * 单元格的WriterHtml接口 本接口一般在实现WriterHTML的类中使用到
 * <p/>
 * 一般实现该接口的类是通过实现cell2Tag来将CellElement转化成HTML标签.
 */
public interface CellHtmlWriter {

    /**
     * 将一个单元格写成BTag
     *
     * @param ce     单元格
     * @param report 单元格对应的report
     * @return 相应的html标签
     */
    public Tag cell2Tag(CellElement ce, Report report);

}
